import javax.microedition.lcdui.Image;

/**
 * The images of the effects that the actors play.
 */
public final class Resources {
    public Image[] images;

    public void load(int count, String[] names) {
        images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = GameCanvas.imageLoader.load(names[i]);
        }
    }
}
