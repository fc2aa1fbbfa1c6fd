import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images from the jar.
 */
public final class ImageLoader {

    /** The image /name.png, or null where there is none. */
    public Image load(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }
}
