import java.io.DataInputStream;

/**
 * Loads the 200 boards from /boards.bin. Each board is stored as the arrangement of the seven
 * pieces that it outlines: for the types 1 to 7 in turn, the variant, x and y, a byte each.
 */
public final class BoardLoader {
    private static final int BOARD_BYTES = 21;

    public BoardLoader(PuzzleScreen screen) {
    }

    /** Board n (1..200) in PuzzleScreen's cell codes; sets PuzzleScreen.targetCount to its cells. */
    public byte[][] load(int n) {
        byte[] data = new byte[200 * BOARD_BYTES];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/boards.bin"));
            in.readFully(data);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each cell first sums the shape codes that cover it: 5 is a whole cell or two halves
        // that make one, and a single half h is the board's half 6 - h.
        byte[][] board = new byte[22][25];
        for (int type = 1; type <= 7; type++) {
            int at = (n - 1) * BOARD_BYTES + (type - 1) * 3;
            Piece piece = new Piece(type, data[at + 1], data[at + 2]);
            piece.variant = data[at];
            piece.tryRotate();
            for (int row = 0; row < piece.height; row++) {
                for (int col = 0; col < piece.width; col++) {
                    board[piece.y + row][piece.x + col] += piece.shape[row][col];
                }
            }
        }
        PuzzleScreen.targetCount = 0;
        for (int row = 0; row < 22; row++) {
            for (int col = 0; col < 25; col++) {
                if (board[row][col] != 0) {
                    board[row][col] = (byte) (board[row][col] == 5 ? 1 : 6 - board[row][col]);
                    PuzzleScreen.targetCount++;
                }
            }
        }
        return board;
    }
}
