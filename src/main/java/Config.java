/**
 * Game data: Challenge time limits and the effects that the actors play.
 */
public final class Config {
    /** Seconds for a board in each Challenge world, 1 to 10. */
    public static final int[] timeLimits = {300, 280, 260, 240, 220, 200, 180, 160, 140, 120};

    /** The resource each effect plays: 0 piece taken, 1 dropped, 2 rotated, 3 board cleared, 4 next board. */
    public static final int[] actorImages = {0, 1, 2, 3, 4};

    /** The effects' frame strips: square frames side by side, as many as the strip is wide. */
    public static final String[] resourceData = {"effect1", "effect2", "effect3", "effect4", "effect5"};
}
