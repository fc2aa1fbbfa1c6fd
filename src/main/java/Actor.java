/*
 * Animates one effect strip: start resets it and sets active to 1, update moves one frame per call
 * and uses up repeats until active drops to 0, and draw shows the current frame through a square
 * clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one effect from Resources: its frames in turn, centred on a point, a given number of times.
 */
public final class Actor {
    /** Non-zero while the effect plays. */
    public int active;
    private Resources resources;
    private int effect;
    private int frame;
    private int repeats;
    private int x;
    private int y;

    public Actor(Resources resources, PuzzleScreen engine) {
        this.resources = resources;
    }

    public void start(int effect, int times, int x, int y) {
        this.effect = effect;
        repeats = times;
        frame = 0;
        moveTo(x, y);
        active = 1;
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void update() {
        Image strip = resources.images[effect];
        // A 96 x 16 strip holds 6 frames, so after frame 5 it wraps to 0 and one repeat is used
        // up.
        if (++frame >= strip.getWidth() / strip.getHeight()) {
            frame = 0;
            if (--repeats <= 0) active = 0;
        }
    }

    public void draw(Graphics g, int x, int y) {
        Image strip = resources.images[effect];
        int size = strip.getHeight();
        int left = this.x + x - size / 2;
        int top = this.y + y - size / 2;
        g.setClip(left, top, size, size);
        // The strip is shifted left by whole frame widths, so the clip shows only the current
        // frame.
        g.drawImage(strip, left - frame * size, top, Graphics.TOP | Graphics.LEFT);
    }
}
