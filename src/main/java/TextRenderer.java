/*
 * Keeps a text, an area and a font, wraps the text into lines only when they are first needed, and
 * splits those lines into pages of as many lines as fit the height. Each setter drops the cached
 * lines so that the next call wraps again; draw then renders the lines of one page, starting at
 * page times the lines per page.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Breaks a text into lines of a given pixel width and pages of a given pixel height, and draws
 * one page at a time.
 */
public final class TextRenderer {
    private int width;
    private int height;
    private String text = "";
    private Font font = Font.getDefaultFont();
    private String[] lines;

    public void setArea(int width, int height) {
        this.width = width;
        this.height = height;
        lines = null;
    }

    public void setText(String text) {
        this.text = text;
        lines = null;
    }

    public void setFont(Font font) {
        this.font = font;
        lines = null;
    }

    private String[] lines() {
        if (lines == null) lines = wrap(text, width, font);
        return lines;
    }

    private int linesPerPage() {
        return Math.max(1, height / font.getHeight());
    }

    public int getPageCount() {
        // Division rounded up: 7 lines at 3 per page give (7 + 2) / 3 = 3 pages, and an empty list
        // still counts as one page.
        return Math.max(1, (lines().length + linesPerPage() - 1) / linesPerPage());
    }

    public void draw(Graphics g, int x, int y, int colour, int page) {
        g.setFont(font);
        g.setColor(colour);
        int first = page * linesPerPage();
        // Calling lines() in the loop test fills the cache before lines[i] is read.
        for (int i = first; i < lines().length && i < first + linesPerPage(); i++) {
            g.drawString(lines[i], x, y + (i - first) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The text broken at spaces into lines no wider than width, and at each '\n'. */
    public static String[] wrap(String text, int width, Font font) {
        Vector result = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        // The <= lets a text that is empty or ends in a space or '\n' still add a final line,
        // which may be empty; an empty text gives one empty line.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') end++;
            String word = text.substring(start, end);
            // A word wider than width still gets a line of its own, because a break happens only
            // when the line already holds something.
            if (line.length() > 0 && font.stringWidth(line.toString() + ' ' + word) > width) {
                result.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
            if (end == text.length() || text.charAt(end) == '\n') {
                result.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        String[] out = new String[result.size()];
        result.copyInto(out);
        return out;
    }

    /** The text in colour with a one-pixel outline in outlineColour. */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int colour, int outlineColour) {
        // Four copies, offset by one pixel left, right, up and down, form the outline before the
        // text is drawn over them in colour.
        g.setColor(outlineColour);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }
}
