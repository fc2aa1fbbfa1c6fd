import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the game in MicroEmulator (Headless, as Main starts it) and presses the
 * emulator's key codes on it.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int ROTATE_LEFT = '1', ROTATE_RIGHT = '3', STAR = '*', POUND = '#';
    static GameCanvas canvas;
    static boolean started;

    /**
     * Starts MicroEmulator once in this JVM, and the game again only after it ended, then waits
     * for its first screen.
     */
    static void launch() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "src/main/jad/tangram.jad", "Main"});
                }
            }).start();
        } else if (!(MIDletBridge.getCurrentMIDlet() instanceof Main)) {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        final GameCanvas old = canvas;
        until("the game starts", new Check() {
            public boolean ok() {
                return shown() != old && shown() instanceof GameCanvas;
            }
        });
        canvas = (GameCanvas) shown();
    }

    /**
     * What the running Main shows. Display.getDisplay is not called here: while Main.startApp
     * runs it, a second call from this thread may make a second Display, and the game's canvas
     * is then never seen.
     */
    static Displayable shown() {
        MIDletContext c = MIDletBridge.getMIDletContext();
        DisplayAccess d = c == null || !(c.getMIDlet() instanceof Main) ? null : c.getMIDletAccess().getDisplayAccess();
        return d == null ? null : d.getCurrent();
    }

    /** Ends the game with Exit, Yes, and starts it again, up to the language screen. */
    static void restart() {
        exit();
        launch();
        until("the language screen", state(1));
    }

    /** Ends the game with Exit, Yes. */
    static void exit() {
        menu();
        pick(canvas, "itemCount");
        until("the exit dialog", state(-7));
        key(FIRE);
        until("the MIDlet ends", new Check() {
            public boolean ok() {
                return !canvas.running && !(MIDletBridge.getCurrentMIDlet() instanceof Main);
            }
        });
    }

    /** The main menu, in English with sound on, whatever the game shows now. */
    static void menu() {
        if (canvas == null || !canvas.running) {
            launch();
            until("the language screen", state(1));
        }
        if (GameCanvas.currentState == 1) {
            while (canvas.menuIndex != 1) key(UP);
            key(FIRE);
            until("the sound question", state(9));
            key(FIRE);
            until("press a key", state(8));
        }
        if (((Integer) get(canvas, "screenMode")).intValue() == 52) key(SOFT_LEFT);
        GameCanvas.nextState = -4;
        until("the main menu", new Check() {
            public boolean ok() {
                return GameCanvas.currentState == -4 && !flag(canvas, "animating");
            }
        });
    }

    /** Moves the menu cursor (owner.menuIndex) to item n and presses fire; n may be a field name. */
    static void pick(Object owner, Object n) {
        int item = n instanceof String ? ((Integer) get(owner, (String) n)).intValue() : ((Integer) n).intValue();
        while (canvas.menuIndex != item) key(DOWN);
        key(FIRE);
    }

    /** From the main menu, the mode menu's item n, up to play with the page before it passed. */
    static PuzzleScreen play(int mode) {
        menu();
        pick(canvas, 1);
        until("the mode menu", new Check() {
            public boolean ok() {
                return GameCanvas.currentState == 5 && !flag(canvas, "animating");
            }
        });
        pick(canvas, mode);
        return engine();
    }

    static PuzzleScreen engine() {
        return GameCanvas.engine;
    }

    /** Waits for play (state 41) and passes the page shown before it. */
    static void startPlay() {
        until("play", new Check() {
            public boolean ok() {
                return GameCanvas.currentState == -5 && engine().state == 41;
            }
        });
        if (engine().tutorialShown[engine().mode - 1]) key(FIRE);
    }

    static Piece piece(int tray) {
        return ((Piece[]) get(engine(), "pieces"))[tray];
    }

    /** {variant, x, y} of the piece in tray slot `tray` in the solution of board n. */
    static int[] solution(int n, int tray) {
        int type = piece(tray).type;
        byte[] data = new byte[4200];
        try {
            DataInputStream in = new DataInputStream(Phone.class.getResourceAsStream("/boards.bin"));
            in.readFully(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        int at = (n - 1) * 21 + (type - 1) * 3;
        return new int[] {data[at], data[at + 1], data[at + 2]};
    }

    static int board() {
        return (engine().level - 1) * 20 + ((Integer) get(engine(), "subLevel")).intValue();
    }

    /** Selects tray slot `tray` and takes its piece. */
    static void take(final int tray) {
        while (((Integer) get(engine(), "selectedPiece")).intValue() != tray) key(RIGHT);
        key(FIRE);
        until("the piece is held", new Check() {
            public boolean ok() {
                return piece(tray).status == 1;
            }
        });
    }

    /** Turns the held piece to the variant and moves it to (x, y) with the keys. */
    static void turnAndMove(int tray, int variant, int x, int y) {
        while (piece(tray).variant != variant) key(ROTATE_RIGHT);
        for (int axis = 0; axis < 2; axis++) {
            final int target = axis == 0 ? x : y;
            final int t = tray;
            final boolean horizontal = axis == 0;
            while ((horizontal ? piece(tray).x : piece(tray).y) != target) {
                final boolean up = (horizontal ? piece(tray).x : piece(tray).y) < target;
                int code = horizontal ? (up ? RIGHT : LEFT) : (up ? DOWN : UP);
                press(code);
                until("the piece moves", new Check() {
                    public boolean ok() {
                        int at = horizontal ? piece(t).x : piece(t).y;
                        return up ? at >= target : at <= target;
                    }
                });
                canvas.keyReleased(code);
                frames(2);
            }
        }
    }

    /** Lays the piece of tray slot `tray` where the solution of the board in play puts it. */
    static void lay(final int tray) {
        int[] at = solution(board(), tray);
        take(tray);
        turnAndMove(tray, at[0], at[1], at[2]);
        key(FIRE);
        until("the piece is down", new Check() {
            public boolean ok() {
                return piece(tray).status == 2;
            }
        });
    }

    static void solve() {
        for (int i = 0; i < 7; i++) {
            if (piece(i).status != 2) lay(i);
        }
    }

    /** Presses a key, after a frame so that the game thread is not reading its queue. */
    static void press(int code) {
        frames(1);
        canvas.keyPressed(code);
    }

    static void key(int code) {
        press(code);
        frames(1);
        canvas.keyReleased(code);
        frames(1);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            final int tick = GameCanvas.frameTick;
            until("a frame", new Check() {
                public boolean ok() {
                    return GameCanvas.frameTick != tick;
                }
            });
        }
    }

    interface Check {
        boolean ok();
    }

    static Check state(final int s) {
        return new Check() {
            public boolean ok() {
                return GameCanvas.currentState == s;
            }
        };
    }

    static void until(String what, Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.currentState + ")");
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Object get(Object owner, String name) {
        try {
            Field f = field(owner, name);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object owner, String name) {
        try {
            java.lang.reflect.Method m = owner.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean flag(Object owner, String name) {
        return ((Boolean) get(owner, name)).booleanValue();
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
