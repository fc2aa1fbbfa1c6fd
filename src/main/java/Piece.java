/**
 * One of the seven tangram pieces on PuzzleScreen's 25 x 22 grid of cells.
 *
 * A shape cell is 0 empty, 5 whole, or a half cell as 6 minus the board's code for the same half:
 * 4 top-left, 3 top-right, 2 bottom-left, 1 bottom-right.
 */
public final class Piece {
    /** 1 and 2 large triangles, 3 parallelogram, 4 medium triangle, 5 square, 6 and 7 small triangles. */
    public int type;
    /** 1..8 for the triangles (one per 45-degree turn), 1..4 for the parallelogram, 1..2 for the square. */
    public int variant;
    /** 0 in the tray, 1 held, 2 on the board. */
    public int status;
    public int x;
    public int y;
    public int width;
    public int height;
    public byte[][] shape;
    /** 2, 4, 6 or 8 while a direction key is held, else 0. */
    public int moveDir;
    /** The centre cell of the shape, relative to x and y; a turn keeps it in place. */
    public int dx;
    public int dy;

    private static final byte[][] LARGE = {{0, 0, 0, 1, 2, 0, 0, 0}, {0, 0, 1, 5, 5, 2, 0, 0}, {0, 1, 5, 5, 5, 5, 2, 0}, {1, 5, 5, 5, 5, 5, 5, 2}};
    private static final byte[][] LARGE_TURNED = {{3, 5, 5, 5, 5, 5}, {0, 3, 5, 5, 5, 5}, {0, 0, 3, 5, 5, 5}, {0, 0, 0, 3, 5, 5}, {0, 0, 0, 0, 3, 5}, {0, 0, 0, 0, 0, 3}};
    private static final byte[][] MEDIUM = {{0, 0, 1, 2, 0, 0}, {0, 1, 5, 5, 2, 0}, {1, 5, 5, 5, 5, 2}};
    private static final byte[][] MEDIUM_TURNED = {{3, 5, 5, 5}, {0, 3, 5, 5}, {0, 0, 3, 5}, {0, 0, 0, 3}};
    private static final byte[][] SMALL = {{0, 1, 2, 0}, {1, 5, 5, 2}};
    private static final byte[][] SMALL_TURNED = {{3, 5, 5}, {0, 3, 5}, {0, 0, 3}};
    private static final byte[][] SQUARE = {{5, 5, 5}, {5, 5, 5}, {5, 5, 5}};
    private static final byte[][] SQUARE_TURNED = {{0, 1, 2, 0}, {1, 5, 5, 2}, {3, 5, 5, 4}, {0, 3, 4, 0}};
    private static final byte[][] PARALLELOGRAM = {{0, 1, 5, 5, 5, 4}, {1, 5, 5, 5, 4, 0}};
    private static final byte[][] PARALLELOGRAM_TURNED = {{3, 5, 5, 2, 0, 0}, {0, 3, 5, 5, 2, 0}, {0, 0, 3, 5, 5, 2}};

    /** Per type, the shapes of variants 1 and 2; each further pair is the one before turned 90 degrees. */
    private static final byte[][][][] SHAPES = {
            {LARGE, LARGE_TURNED}, {LARGE, LARGE_TURNED}, {PARALLELOGRAM, PARALLELOGRAM_TURNED}, {MEDIUM, MEDIUM_TURNED},
            {SQUARE, SQUARE_TURNED}, {SMALL, SMALL_TURNED}, {SMALL, SMALL_TURNED}};

    public Piece(int type, int x, int y) {
        this.type = type;
        variant = 1;
        setPosition(x, y);
        tryRotate();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Gives the piece the shape, size and centre of its current variant. */
    public void tryRotate() {
        shape = SHAPES[type - 1][(variant - 1) % 2];
        for (int i = (variant - 1) / 2; i > 0; i--) {
            shape = turn(shape);
        }
        height = shape.length;
        width = shape[0].length;
        dx = width / 2;
        dy = height / 2;
    }

    /** The shape turned 90 degrees clockwise: each half moves on to the next corner. */
    private static byte[][] turn(byte[][] s) {
        byte[] corner = {0, 2, 4, 1, 3, 5};
        byte[][] t = new byte[s[0].length][s.length];
        for (int row = 0; row < t.length; row++) {
            for (int col = 0; col < s.length; col++) {
                t[row][col] = corner[s[s.length - 1 - col][row]];
            }
        }
        return t;
    }

    /** Moves the piece one cell in moveDir and keeps it inside the grid. */
    public void normalize() {
        if (moveDir == 2) y--;
        else if (moveDir == 8) y++;
        else if (moveDir == 4) x--;
        else if (moveDir == 6) x++;
        x = Math.max(0, Math.min(x, 25 - width));
        y = Math.max(0, Math.min(y, 22 - height));
    }
}
