import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates one GameCanvas, shows it and runs it on its own thread.
 */
public final class Main extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause; the running canvas is kept.
        if (canvas == null) {
            canvas = new GameCanvas(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
