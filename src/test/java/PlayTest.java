/*
 * Plays each mode with the keys: the mode menu, the tutorial, the levels, the challenge, random
 * play and free play, as well as the pause menu and the pause screen. Phone.play picks a mode from
 * the mode menu and returns the shared GameCanvas.engine. Phone.startPlay waits for play and
 * passes the page shown before it, and Phone.lay and Phone.solve put pieces where the solution in
 * boards.bin puts them. Records 2, 3 and 4 of the "tangram" store are written before a test to
 * start a mode at a known point, or read after it to check what was saved. Mode menu items do not
 * match engine modes: item 3 gives mode 2 and item 4 gives mode 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The modes and play, driven with the keys (jobs 10-19). */
public class PlayTest {

    /**
     * Waits on the engine's own state, which runs separately from the canvas state: the waits
     * label 41 as play, 45 as the pause menu and 47 as a dialog.
     */
    private static Phone.Check engineState(final int s) {
        return new Phone.Check() {
            public boolean ok() {
                return Phone.engine().state == s;
            }
        };
    }

    /**
     * Reads the engine's private stage field, the current tutorial step.
     */
    private static int stage() {
        return ((Integer) Phone.get(Phone.engine(), "stage")).intValue();
    }

    private static Phone.Check stage(final int s) {
        return new Phone.Check() {
            public boolean ok() {
                return stage() == s;
            }
        };
    }

    @Test
    public void modeMenuListsTheModesAndSlidesBack() {
        Phone.menu();
        Phone.pick(Phone.canvas, 1);
        Phone.until("the mode menu", Phone.state(5));
        assertArrayEquals(GameText.modeMenuItems[0], (String[]) Phone.get(Phone.canvas, "menuItems"));
        Phone.key(Phone.UP);
        // Up wraps to item 5, the last of the five modes.
        assertEquals(5, Phone.canvas.menuIndex);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", Phone.state(-4));
    }

    @Test
    public void tutorialWalksItsTwelveStepsToTheMenu() {
        PuzzleScreen e = Phone.play(1);
        // Mode item 1 opens the tutorial, in engine state 53, on board 1.
        Phone.until("the tutorial", engineState(53));
        assertEquals(1, Phone.board());
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.until("step 2", stage(2));
        Phone.key(Phone.FIRE);
        Phone.until("step 3", stage(3));
        Phone.key(Phone.STAR);
        Phone.until("step 4", stage(4));
        Phone.key(Phone.FIRE);
        Phone.until("step 5", stage(5));
        // The piece held at step 5 is recorded because step 7 has to lay that same piece at its
        // place in the solution.
        int held = ((Integer) Phone.get(e, "selectedPiece")).intValue();
        Phone.key(Phone.LEFT);
        // Step 5 waits for a move in each of the four directions, and step 6 for turns both ways.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);
        Phone.until("step 6", stage(6));
        Phone.key(Phone.ROTATE_RIGHT);
        Phone.key(Phone.ROTATE_RIGHT);
        Phone.key(Phone.ROTATE_LEFT);
        Phone.key(Phone.ROTATE_LEFT);
        Phone.until("step 7", stage(7));
        int[] at = Phone.solution(1, held);
        Phone.turnAndMove(held, at[0], at[1], at[2]);
        Phone.key(Phone.FIRE);
        Phone.until("step 8", stage(8));
        // Pound clears the board, as the last play test shows, and so moves the tutorial on.
        Phone.key(Phone.POUND);
        Phone.until("step 9", stage(9));
        Phone.lay(0);
        // Steps 10 and 11 follow each other without any key being pressed.
        Phone.until("step 10", stage(10));
        Phone.until("step 11", stage(11));
        Phone.key(Phone.POUND);
        Phone.until("step 12", stage(12));
        Phone.solve();
        Phone.until("the end of the tutorial", stage(13));
        Phone.until("the main menu", Phone.state(-4));
    }

    @Test
    public void levelsTenthSolvedSubLevelOpensTheNextWorld() throws Exception {
        Phone.menu();
        // World 1 has its first nine sub-levels solved and one star, so solving sub-level 10
        // should finish it.
        Phone.canvas.levelStars = new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        Phone.canvas.levelFlags = new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 0};
        Phone.canvas.totalScore = 9;
        Phone.play(2);
        Phone.until("the world list", Phone.state(6));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.canvas.inSubMenu);
        // Left from the start of the sub-level list reaches sub-level 10.
        Phone.key(Phone.LEFT);
        assertEquals(10, Phone.canvas.menuIndex);
        Phone.key(Phone.FIRE);
        Phone.startPlay();
        // The board number is (level - 1) * 20 + subLevel, so level 1, sub-level 10 gives board
        // 10.
        assertEquals(10, Phone.board());
        Phone.solve();
        Phone.until("the dialog", engineState(47));
        Phone.key(Phone.FIRE);
        Phone.until("the world list", Phone.state(6));
        assertFalse(Phone.canvas.inSubMenu);
        // Finishing the tenth sub-level raises world 1 to 2 stars and opens world 2 with 1.
        assertEquals(2, Phone.canvas.levelStars[0]);
        assertEquals(1, Phone.canvas.levelStars[1]);
        // Record 4 should now begin with the int 10 followed by the byte 2.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new SaveStore().read("tangram", 4)));
        assertEquals(10, in.readInt());
        assertEquals(2, in.readByte());
    }

    @Test
    public void challengeCountsDownScoresAndContinuesAfterARestart() throws Exception {
        Phone.menu();
        // Eight zero bytes in record 3 leave no run to continue.
        new SaveStore().write("tangram", 3, new byte[8]);
        PuzzleScreen e = Phone.play(3);
        Phone.until("the challenge menu", Phone.state(13));
        // With that empty record, item 2 does nothing and the screen stays on the challenge menu,
        // which the frames wait confirms.
        Phone.pick(Phone.canvas, 2);
        Phone.frames(3);
        assertEquals(13, GameCanvas.currentState);
        Phone.pick(Phone.canvas, 1);
        Phone.startPlay();
        // The challenge runs as engine mode 2 and starts at world 1 with no score.
        assertEquals(2, e.mode);
        assertEquals(1, e.level);
        assertEquals(0, e.score);
        Phone.solve();
        Phone.until("the dialog", engineState(47));
        int timer = ((Integer) Phone.get(e, "timer")).intValue();
        assertTrue(timer < Config.timeLimits[0]);
        // The score is five points for each second left on the clock, so 40 seconds left would
        // give 200.
        assertEquals(timer * 5, e.score);
        Phone.key(Phone.FIRE);
        Phone.until("world 2", engineState(41));
        assertEquals(2, e.level);
        Phone.key(Phone.SOFT_LEFT);
        Phone.until("the pause menu", engineState(45));
        // Item 2 of the pause menu asks whether to quit, and Fire answers Yes.
        Phone.pick(Phone.canvas, 2);
        Phone.key(Phone.FIRE);
        Phone.until("the main menu", Phone.state(-4));

        // After a restart, item 2 continues from record 3 with world 2 and the score kept.
        Phone.restart();
        Phone.play(3);
        Phone.until("the challenge menu", Phone.state(13));
        Phone.pick(Phone.canvas, 2);
        Phone.startPlay();
        assertEquals(2, Phone.engine().level);
        assertEquals(timer * 5, Phone.engine().score);
    }

    @Test
    public void challengeTimeOutOffersARetry() {
        PuzzleScreen e = Phone.play(3);
        Phone.until("the challenge menu", Phone.state(13));
        Phone.pick(Phone.canvas, 1);
        Phone.startPlay();
        // Setting the clock to 1 makes time run out within the next ticks.
        Phone.set(e, "timer", new Integer(1));
        Phone.until("the time out", new Phone.Check() {
            public boolean ok() {
                return Phone.flag(Phone.engine(), "outOfTime");
            }
        });
        Phone.until("the retry dialog", engineState(47));
        Phone.key(Phone.FIRE);
        Phone.until("the retry", engineState(41));
        // The retry restarts the clock at the world's limit; the delta of 1 allows for a tick
        // passing before the read.
        assertEquals(Config.timeLimits[0], ((Integer) Phone.get(e, "timer")).intValue(), 1);
    }

    @Test
    public void challengeWorldTenGoesToNameEntryThenTheRanking() throws Exception {
        Phone.menu();
        // Read as two big-endian ints, as DataOutputStream writes them, the record holds 10 and 0,
        // and the game continues at world 10.
        new SaveStore().write("tangram", 3, new byte[] {0, 0, 0, 10, 0, 0, 0, 0});
        Phone.play(3);
        Phone.until("the challenge menu", Phone.state(13));
        Phone.pick(Phone.canvas, 2);
        Phone.startPlay();
        assertEquals(10, Phone.engine().level);
        Phone.solve();
        // Solving world 10 ends the challenge and opens name entry rather than a next world.
        Phone.until("name entry", Phone.state(10));
        // Number keys choose letters, Right moves to the next place and Left moves back; the keys
        // here should spell "cw".
        Phone.key('2');
        Phone.key('2');
        Phone.key(Phone.RIGHT);
        Phone.key('2');
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.LEFT);
        Phone.key('9');
        Phone.key(Phone.FIRE);
        Phone.until("the ranking", Phone.state(7));
        assertEquals("cw", ((String[]) Phone.get(Phone.canvas, "rankNames"))[0]);
        // The new name heads both the ranking on screen and record 2, whose first entry starts
        // with a UTF name.
        assertEquals("cw", new DataInputStream(new ByteArrayInputStream(new SaveStore().read("tangram", 2))).readUTF());
    }

    @Test
    public void randomSolvedBoardLeadsToAnother() {
        PuzzleScreen e = Phone.play(4);
        Phone.startPlay();
        // Mode item 4 runs as engine mode 1.
        assertEquals(1, e.mode);
        // The wait for the clock to tick ensures that the reset checked at the end means
        // something.
        Phone.until("the clock", new Phone.Check() {
            public boolean ok() {
                return ((Integer) Phone.get(Phone.engine(), "timer")).intValue() > 0;
            }
        });
        Phone.solve();
        Phone.until("the dialog", engineState(47));
        Phone.key(Phone.FIRE);
        Phone.until("the next board", engineState(41));
        // On the next board, every piece is back in the tray (status 0: 1 is held, 2 is laid) and
        // the clock starts again near 0.
        for (int i = 0; i < 7; i++) assertEquals(0, Phone.piece(i).status);
        assertEquals(0, ((Integer) Phone.get(e, "timer")).intValue(), 1);
    }

    @Test
    public void freePlayLaysPiecesAnywhereButNotOnEachOther() {
        Phone.play(5);
        Phone.startPlay();
        Phone.take(0);
        // In free play, the first piece is dropped where it was picked up, which does not have to
        // be a solution spot.
        Phone.key(Phone.FIRE);
        Phone.until("the piece is down", new Phone.Check() {
            public boolean ok() {
                return Phone.piece(0).status == 2;
            }
        });
        Phone.take(1);
        // The second piece also starts over the first one, so Fire leaves it held.
        Phone.key(Phone.FIRE);
        Phone.frames(3);
        assertEquals(1, Phone.piece(1).status);
        // The piece is moved to column 19, row 8, away from the first piece, in its current
        // variant, and there it can be dropped.
        Phone.turnAndMove(1, Phone.piece(1).variant, 19, 8);
        Phone.key(Phone.FIRE);
        Phone.until("the piece is down", new Phone.Check() {
            public boolean ok() {
                return Phone.piece(1).status == 2;
            }
        });
    }

    @Test
    public void playTakesMovesRotatesDropsOnlyWhereItFitsPutsBackAndClears() {
        PuzzleScreen e = Phone.play(4);
        Phone.startPlay();
        // Left from slot 0 wraps to the last slot, 6, and Right returns to 0.
        Phone.key(Phone.LEFT);
        assertEquals(6, ((Integer) Phone.get(e, "selectedPiece")).intValue());
        Phone.key(Phone.RIGHT);
        Phone.take(0);
        // A piece that is taken starts at column 9.
        assertEquals(9, Phone.piece(0).x);
        Phone.key(Phone.ROTATE_LEFT);
        int turned = Phone.piece(0).variant;
        Phone.key(Phone.ROTATE_RIGHT);
        Phone.key(Phone.ROTATE_RIGHT);
        // Variants cycle through 1 to 8, and one turn left followed by two turns right is one turn
        // right of turned; for example, turned 8 gives 9 % 8 + 1 = 2 after the second turn.
        assertEquals((turned + 1) % 8 + 1, Phone.piece(0).variant);
        // Variant 1 at (0, 0) is not where the solution puts piece 0, so Fire leaves it held, and
        // Star puts it back in the tray.
        Phone.turnAndMove(0, 1, 0, 0);
        Phone.key(Phone.FIRE);
        Phone.frames(3);
        assertEquals(1, Phone.piece(0).status);
        Phone.key(Phone.STAR);
        assertEquals(0, Phone.piece(0).status);

        Phone.lay(0);
        Phone.take(0);
        // Star on a piece taken back off the board returns it to the tray and leaves nothing
        // counted as placed.
        Phone.key(Phone.STAR);
        assertEquals(0, ((Integer) Phone.get(e, "placedCount")).intValue());
        Phone.lay(0);
        Phone.lay(1);
        // Pound clears every laid piece back to the tray.
        Phone.key(Phone.POUND);
        assertEquals(0, ((Integer) Phone.get(e, "placedCount")).intValue());
        assertEquals(0, Phone.piece(1).status);

        for (int i = 0; i < 6; i++) Phone.lay(i);
        // Raising the target by one leaves the board short after all seven pieces, so the game
        // shows its warning and stays in play (41) instead of opening the solved dialog.
        PuzzleScreen.targetCount++;
        Phone.lay(6);
        Phone.frames(2);
        assertTrue(Phone.flag(e, "warningShown"));
        assertEquals(41, e.state);
    }

    @Test
    public void pauseMenuResumesQuitsAndOpensSoundAndHelp() {
        PuzzleScreen e = Phone.play(4);
        Phone.startPlay();
        Phone.key(Phone.SOFT_LEFT);
        Phone.until("the pause menu", engineState(45));
        Phone.pick(Phone.canvas, 2);
        Phone.until("the quit dialog", engineState(47));
        // Right and Fire answer No, which goes back to the pause menu.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.until("the pause menu", engineState(45));
        for (int item = 3; item <= 4; item++) {
            Phone.pick(Phone.canvas, item);
            Phone.until("sound or help", Phone.state(item == 3 ? 2 : 4));
            Phone.frames(10);
            Phone.key(Phone.SOFT_RIGHT);
            Phone.until("the pause menu", engineState(45));
            // While sound or help is open from the pause menu, the canvas stays in play state -5
            // so that it can return there.
            assertEquals(-5, GameCanvas.currentState);
        }
        Phone.pick(Phone.canvas, 1);
        Phone.until("play", engineState(41));
        Phone.key(Phone.SOFT_LEFT);
        Phone.until("the pause menu", engineState(45));
        Phone.pick(Phone.canvas, 2);
        Phone.key(Phone.FIRE);
        Phone.until("the main menu", Phone.state(-4));
    }

    @Test
    public void hiddenGameShowsThePauseScreenUntilTheLeftSoftKey() {
        Phone.menu();
        // The sound is set to on so that the sound state can be checked to change while the game
        // is hidden and shown again.
        Phone.canvas.soundLevel = 3;
        Phone.canvas.soundOn = true;
        Phone.play(4);
        Phone.startPlay();
        Phone.canvas.hideNotify();
        Phone.until("the pause screen", new Phone.Check() {
            public boolean ok() {
                return ((Integer) Phone.get(Phone.canvas, "screenMode")).intValue() == 52;
            }
        });
        // Hiding the game opens pause screen mode 52 and sets the sound state to 2.
        assertEquals(2, Phone.canvas.soundState);
        Phone.canvas.showNotify();
        Phone.key(Phone.FIRE);
        // Fire does not leave the pause screen; only the left soft key does, which restores sound
        // state 1 and play.
        assertEquals(52, ((Integer) Phone.get(Phone.canvas, "screenMode")).intValue());
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(0, ((Integer) Phone.get(Phone.canvas, "screenMode")).intValue());
        assertEquals(1, Phone.canvas.soundState);
        assertEquals(1, GameCanvas.soundPlayer.lastPlayed[0]);
        assertEquals(41, Phone.engine().state);
    }
}
