import javax.microedition.lcdui.Canvas;

/**
 * Maps the host's key codes to the game keys that GameCanvas and PuzzleScreen switch on.
 */
public final class KeyMapper {

    public static int toGameKey(int key) {
        // The digit keys 0..9 become 10..19.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) return key - 38;
        switch (key) {
            case -1:
                return 2;
            case -2:
                return 8;
            case -3:
                return 4;
            case -4:
                return 6;
            case -5:
                return 5;
            case -6:
                return 9;
            case -7:
                return 3;
            case Canvas.KEY_STAR:
                return 20;
            case Canvas.KEY_POUND:
                return 21;
        }
        return -1;
    }
}
