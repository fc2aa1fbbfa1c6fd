/*
 * Checks the rules that play rests on without pressing keys: the piece shapes and the limits of
 * their moves, that every board takes its stored solution, key mapping, the order of records and
 * text wrapping. Piece, PuzzleScreen, KeyMapper, SaveStore and TextRenderer are called directly,
 * with Phone reaching private fields and methods by reflection. Tests that load boards, use
 * records or measure fonts first call Phone.menu so that the game runs in the emulator.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The rules that play rests on: shapes, boards, keys, records and wrapped text. */
public class RulesTest {

    /** The shape turned by 180 degrees: each half goes to the opposite corner. */
    private static byte[][] halfTurn(byte[][] s) {
        byte[][] t = new byte[s.length][s[0].length];
        for (int row = 0; row < s.length; row++) {
            for (int col = 0; col < s[0].length; col++) {
                byte c = s[s.length - 1 - row][s[0].length - 1 - col];
                // Empty (0) and full (5) cells stay as they are, while the halves swap as 5 - c: 1
                // with 4, and 2 with 3.
                t[row][col] = (byte) (c == 0 || c == 5 ? c : 5 - c);
            }
        }
        return t;
    }

    private static Piece piece(int type, int variant) {
        Piece p = new Piece(type, 0, 0);
        p.variant = variant;
        // tryRotate is called after the variant is set and before shape is read.
        p.tryRotate();
        return p;
    }

    @Test
    public void variantsFourTurnsApartArePointSymmetric() {
        // The number of variants for each of the seven types, in type order.
        int[] variants = {8, 8, 4, 8, 2, 8, 8};
        for (int type = 1; type <= 7; type++) {
            for (int v = 1; v <= variants[type - 1]; v++) {
                // With eight variants, a half turn is four steps on: v = 1 gives (4 % 8) + 1 = 5,
                // and v = 5 gives 1. With 4 or 2 variants, a half turn gives the same variant.
                int opposite = variants[type - 1] == 8 ? (v + 3) % 8 + 1 : v;
                assertArrayEquals("type " + type + " variant " + v, halfTurn(piece(type, v).shape), piece(type, opposite).shape);
            }
        }
    }

    @Test
    public void heldPieceStaysInsideTheGrid() {
        Piece p = piece(1, 2);
        // The piece starts against the right edge: with x at 25 - width, direction 6 leaves it
        // there and direction 4 moves it one column left.
        p.setPosition(25 - p.width, 0);
        p.moveDir = 6;
        p.normalize();
        assertEquals(25 - p.width, p.x);
        p.moveDir = 2;
        p.normalize();
        assertEquals(0, p.y);
        p.moveDir = 4;
        p.normalize();
        assertEquals(24 - p.width, p.x);
    }

    @Test
    public void everyBoardTakesItsSevenPiecesOnceAndIsThenFilled() {
        Phone.menu();
        PuzzleScreen screen = new PuzzleScreen(Phone.canvas);
        Piece[] pieces = (Piece[]) Phone.get(screen, "pieces");
        for (int n = 1; n <= 200; n++) {
            byte[][] board = screen.boardLoader.load(n);
            byte[][] placed = new byte[22][];
            // The rows are cloned so that placing pieces fills placedGrid without changing the
            // loaded board.
            for (int row = 0; row < 22; row++) placed[row] = (byte[]) board[row].clone();
            Phone.set(screen, "board", board);
            Phone.set(screen, "placedGrid", placed);
            Phone.set(screen, "filledCount", new Integer(0));
            for (int i = 0; i < 7; i++) {
                int[] at = Phone.solution(n, i);
                pieces[i].variant = at[0];
                pieces[i].tryRotate();
                pieces[i].setPosition(at[1], at[2]);
                Phone.set(screen, "selectedPiece", new Integer(i));
                assertTrue("board " + n + " piece " + i, ((Boolean) Phone.call(screen, "canPlace")).booleanValue());
                Phone.call(screen, "placePiece");
                // Testing the same spot again must fail, because every cell of the piece is now
                // taken.
                assertFalse("board " + n + " piece " + i + " twice", ((Boolean) Phone.call(screen, "canPlace")).booleanValue());
            }
            // After all seven pieces, the count of filled cells must equal the target for every
            // one of the 200 boards.
            assertEquals("board " + n, PuzzleScreen.targetCount, ((Integer) Phone.get(screen, "filledCount")).intValue());
        }
    }

    @Test
    public void keysOutsideTheGameMapToNothing() {
        // The digits 0 to 9 map to game keys 10 to 19, and anything else maps to -1.
        assertEquals(10, KeyMapper.toGameKey('0'));
        assertEquals(19, KeyMapper.toGameKey('9'));
        assertEquals(-1, KeyMapper.toGameKey('a'));
        assertEquals(-1, KeyMapper.toGameKey(-8));
    }

    @Test
    public void recordsWrittenOutOfOrderLeaveTheGapEmpty() {
        Phone.menu();
        SaveStore store = new SaveStore();
        // In a new store, writing record 3 first leaves record 1 empty (read as null) until record
        // 1 itself is written.
        store.write("order", 3, new byte[] {3});
        assertNull(store.read("order", 1));
        store.write("order", 1, new byte[] {1});
        assertArrayEquals(new byte[] {1}, store.read("order", 1));
        assertArrayEquals(new byte[] {3}, store.read("order", 3));
    }

    @Test
    public void wrappedLinesFitTheWidthAndBreakAtNewLines() {
        Phone.menu();
        // In MIDP these are the proportional face, plain style and small size.
        Font font = Font.getFont(64, 0, 8);
        // The width fits exactly three words, so the lines break after "three" and at the newline.
        String[] lines = TextRenderer.wrap("one two three four five six\nseven", font.stringWidth("one two three"), font);
        assertArrayEquals(new String[] {"one two three", "four five six", "seven"}, lines);
        TextRenderer pages = new TextRenderer();
        // The area is two lines high, so five lines make pages of 2, 2 and 1.
        pages.setArea(200, font.getHeight() * 2);
        pages.setText("a\nb\nc\nd\ne");
        pages.setFont(font);
        assertEquals(3, pages.getPageCount());
    }
}
