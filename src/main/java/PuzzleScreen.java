/*
 * Runs one playing screen of a tile-fitting puzzle on a 240 by 320 MIDP canvas, where seven tray
 * pieces are picked, moved, rotated and dropped onto a 25 by 22 grid of 7-pixel cells until they
 * cover a target shape. Key handlers and per-frame updates only write nextState; applyNextState
 * later runs the matching enter method and commits the new state, while update, paint and onKey
 * dispatch on the committed state. The target board and placedGrid, which adds each placed piece's
 * shape values to it, are shared by the placement checks and by the win test. That test compares
 * filledCount with targetCount once all seven pieces are down. mode selects level order, timer
 * direction, scoring, free building (mode 4) and a scripted tutorial run in state 53.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleScreen {
    public GameCanvas canvas;
    public BoardLoader boardLoader;

    /**
     * prevState matters beyond history: drawDialog and handleDialogKey treat a dialog entered from
     * the pause menu (prevState 45) differently from one reached at the end of a level or after a
     * timeout.
     */
    public int prevState, nextState, state;
    /**
     * Where a confirmed dialog or the clear animation leads next: 48 restarts, 52 loads the next
     * level, 53 resumes the tutorial and 41 resumes play.
     */
    private int returnState;
    public boolean showingMessage;
    /**
     * stage is the tutorial step, 1 to 13, and selects both the text shown and the keys
     * handleStageKey accepts; stageStep counts qualifying presses within the steps that need
     * several.
     */
    private int stage, stageStep;
    private Image buffer;
    /**
     * board holds the target cell codes as drawCells draws them: 0 empty, 1 a full square, 2 to 5
     * half-cell triangles. placedGrid starts as a copy of board and each placed piece adds its
     * shape values to it; a covered cell that sums to 6 counts as filled.
     */
    private byte[][] board, placedGrid;
    /**
     * Filled-cell count a solution needs; updatePlay compares it with filledCount only after all
     * seven pieces are placed.
     */
    public static int targetCount;
    /**
     * Kept in step by placePiece and removePiece, counting the placedGrid cells that reached 6
     * under a piece.
     */
    private int filledCount;
    /**
     * The not-solved banner, raised when all seven pieces are down but the count falls short;
     * updatePlay drops it 6 seconds after warningStart.
     */
    private boolean warningShown;
    private long warningStart;
    private boolean solved;
    private String[] menuItems;
    private int menuCount;
    /**
     * Static, so the pause flag is shared by every instance; while it is set, update skips
     * updatePlay in state 41, which freezes the timer and any pending placement.
     */
    private static boolean suspended = false;
    private int subLevel;
    /**
     * level is the world and subLevel the board within it; loadLevel combines them into the
     * boardLoader index (level - 1) * 20 + subLevel.
     */
    public int level;
    /**
     * tutorialShown is indexed with mode - 1, so mode must be 1 to 5.
     */
    public int mode;
    private static int levelsPerWorld = 20;
    private Piece[] pieces;
    /**
     * selectedPiece is the tray slot, 0 to 6, that keys act on; holding is 1 while that piece is
     * lifted and follows the direction keys, and 0 while the cursor moves along the tray.
     */
    private int selectedPiece;
    private int holding;
    /**
     * Set by a key handler when the held piece passes its placement check; updatePlay does the
     * actual placement on its next run and then clears the flag.
     */
    private boolean pendingPlace = false;
    /**
     * Number of pieces placed on the board; the win test runs only when it reaches 7.
     */
    private int placedCount;
    public int score;
    /**
     * Seconds, shown as mm:ss. Outside mode 2 it counts up and stops at 5999 (99:59); in mode 2 it
     * counts down from Config.timeLimits, and what remains is turned into the level score.
     */
    private int timer;
    public long messageTime;
    private long lastTick;
    /**
     * Set when the mode 2 countdown hits zero. The timeout dialog is then painted and keys are
     * ignored until updatePlay opens the retry dialog 3 seconds later.
     */
    private boolean outOfTime;
    /**
     * Cycles 0, 1, 2 while paused; drawMenu inflates the selected row by that many pixels on each
     * side, which makes it pulse.
     */
    private int blinkPhase;
    /**
     * One flag per mode; true keeps the intro text overlay up, and the overlay blocks play until a
     * confirm key clears it. The tutorial mode starts false.
     */
    public boolean tutorialShown[];
    /**
     * Frames since the last reset, wrapped to 0 past 65534; the clear, restart and next-level
     * animations and all blink effects read it.
     */
    private int frameCounter;
    /**
     * Per tray slot: the top-left of the slot image and its clip width. Each slot image holds two
     * frames side by side, so drawing it one cellWidths to the left shows the second frame, used
     * for a piece taken out of the tray.
     */
    private int cellPositions[][] = { {9, 260}, {56, 260}, {75, 265}, {105, 265}, {134, 265}, {148, 265}, {192, 260} };
    private int cellWidths[] = { 40, 30, 20, 20, 20, 40, 40 };
    /**
     * pieceXs is the x of the selection arrow above each tray slot; pieceOffsets is the board cell
     * (column, row) where the tutorial hint image for each slot is drawn.
     */
    private int pieceXs[] = { 29, 58, 83, 112, 140, 167, 204 };
    private byte[][] pieceOffsets = { {6, 13}, {6, 9}, {18, 8}, {15, 11}, {15, 8}, {11, 18}, {10, 9} };
    /**
     * Eight offsets that trace a small diamond; indexed by frameCounter % 8, they make the
     * selected tray piece circle one step per frame.
     */
    private byte[][] wiggleOffsets = { {-2, 0}, {-1, -1}, {0, -2}, {1, -1}, {2, 0}, {1, 1}, {0, 2}, {-1, 1} };
    /**
     * Piece type for each tray slot, used whenever a slot's Piece is created anew.
     */
    private int pieceTypes[] = { 1, 4, 7, 5, 6, 3, 2 };
    /**
     * Bottom edge of the visible board area, 230 at rest. The clear animation raises it by 15
     * steps of 13 pixels to hide the board, and the restart and next-level animations lower it
     * back by the same amount.
     */
    private int scrollY;
    private static int animFrames = 15;
    /**
     * First entry of canvas.rankScores, taken in mode 2 and shown in the HUD.
     */
    private int bestScore;

    /**
     * Starts with state -1 and nextState 41, so the first applyNextState runs startLevel. All
     * seven pieces start at cell (9, 8).
     */
    public PuzzleScreen(GameCanvas canvas) {
        tutorialShown = new boolean[] { true, true, true, true, false };

        this.canvas = canvas;
        prevState = -1;
        state = -1;
        nextState = 41;
        buffer = Image.createImage(240, 320);
        pieces = new Piece[7];
        for (int i = 0; i < 7; i++) {
            pieces[i] = new Piece(pieceTypes[i], 9, 8);
        }

        boardLoader = new BoardLoader(this);
    }

    public final void releaseBuffer() {
        buffer = null;
    }

    /**
     * Commits the state requested in nextState. Nothing happens when it already equals state, so
     * writers that set state and nextState together skip the enter method.
     */
    public final void applyNextState() {
        if (nextState == state) return;

        switch (nextState) {
            case 41:
                startLevel();
                break;
            case 45:
                enterPauseMenu();
                break;
            case 47:
                enterDialog();
                break;
            case 48:
                enterRestart();
                break;
            case 49:
                enterClear();
                break;
            case 52:
                enterNextLevel();
                break;
            case 53:
                startStage();
                break;
        }

        // startLevel sets state to 0 first, so after a level start prevState is 0 and a later
        // dialog is taken as a level-end dialog rather than one opened from the pause menu.
        prevState = state;
        state = nextState;
    }

    public final void update() {
        // frameCounter advances before dispatch, so an animation sees 1 on its first update after
        // its enter method zeroed the counter.
        frameCounter++;
        if (frameCounter > 65534)
            frameCounter = 0;

        switch (state) {
            case 41:
                if (suspended) return;
                updatePlay();
                break;
            case 45:
                tickBlink();
                break;
            case 47:
                break;
            case 48:
                updateRestart();
                break;
            case 49:
                updateClear();
                break;
            case 52:
                updateNextLevel();
                break;
            case 53:
                updateStage();
                break;
        }
    }

    public final void paint(Graphics g) {
        // Every playing state draws the board first; the timeout dialog and then the pause menu,
        // dialog or tutorial text go on top of it.
        switch (state) {
            case 41:
            case 45:
            case 47:
            case 48:
            case 49:
            case 52:
            case 53:
                drawBoard(g);
                if (outOfTime) drawTimeoutDialog(g);
                if (state == 45)
                    drawMenu(g);
                else if (state == 47)
                    drawDialog(g);
                else if (state == 53)
                    drawMessage(g);
                break;
        }
    }

    public final void onKey(int keyCode) {
        switch (state) {
            case 41:
                handlePlayKey(keyCode);
                break;
            case 45:
                handleMenuKey(keyCode);
                break;
            case 47:
                handleDialogKey(keyCode);
                break;
            case 53:
                handleStageKey(keyCode);
                break;
        }
    }

    /**
     * Releasing any key stops the selected piece's movement, both in play and in the tutorial.
     */
    public final void onKeyReleased(int keyCode) {
        switch (state) {
            case 41:
            case 53:
                resetPieceDirection();
                break;
        }
    }

    /**
     * Does not load a board: board must already be set by loadLevel, because drawBoard reads it on
     * the next paint.
     */
    public final void startLevel() {
        canvas.setIcons(3);
        state = prevState = 0;
        frameCounter = 0;
        scrollY = 230;
        stage = 0;
        returnState = 41;

        resetLevelState();

        // The score carries over only when a saved game is continued.
        if (canvas.continuingGame == false) {
            score = 0;
        }

        if (tutorialShown[mode - 1]) {
            canvas.showText(GameText.startMessages[canvas.language - 1][mode - 1], 200, 100, 90);
        }
    }

    private void resetLevelState() {
        selectedPiece = 0;
        holding = 0;
        placedCount = 0;
        solved = false;
        suspended = false;
        if (mode == 2) {
            // The time limit is taken per world, indexed by level - 1.
            timer = Config.timeLimits[level - 1];
            bestScore = canvas.rankScores[0];
        } else {
            timer = 0;
        }
        // lastTick restarts here so that time spent before play begins is not counted as a timer
        // second.
        lastTick = System.currentTimeMillis();
    }

    /**
     * The parameter is the sub-level; the world comes from the field level. Every call clears the
     * tray statuses and gives placedGrid a fresh zeroed 22 by 25 array.
     */
    public final void loadLevel(int level) {
        // Picks one of ten backgrounds, "back9" to "back18": a random value of 27 gives 27 % 10 +
        // 9 = 16.
        canvas.backImages[8] = canvas.imageLoader.load("back" + (Math.abs(canvas.random.nextInt()) % 10 + 9));

        for (int i = 0; i < 7; i++) {
            pieces[i].status = 0;
        }

        placedGrid = new byte[22][25];
        // Mode 4 builds freely on an empty board, so no level is loaded and subLevel and
        // filledCount keep their old values.
        if (mode == 4) {
            board = new byte[22][25];
            return;
        }

        subLevel = level;
        // Example: world 3, sub-level 5 loads board (3 - 1) * 20 + 5 = 45.
        board = boardLoader.load((this.level - 1) * levelsPerWorld + subLevel);
        filledCount = 0;

        // placedGrid must start as a copy of board so that canPlace can tell which cells another
        // piece already covers.
        for (int row = 0; row < 22; row++) {
            System.arraycopy(board[row], 0, placedGrid[row], 0, 25);
        }
    }

    /**
     * Converts the selected piece's cell position plus its dx, dy offset to pixels, with 7-pixel
     * cells starting at (32, 63): cell (9, 8) maps to (95, 119).
     */
    private void startEffect(int index) {
        canvas.actors[index].start(Config.actorImages[index], 1, (pieces[selectedPiece].dx + pieces[selectedPiece].x) * 7 + 32, (pieces[selectedPiece].dy + pieces[selectedPiece].y) * 7 + 63);
    }

    private void nextLevel() {
        if (mode == 1) {
            // Mode 1 draws one of 200 boards and splits the number: 47 gives world (46 / 20) + 1 =
            // 3 and sub-level 46 % 20 + 1 = 7.
            subLevel = Math.abs(canvas.random.nextInt()) % 200 + 1;
            level = (subLevel - 1) / levelsPerWorld + 1;
            subLevel = (subLevel - 1) % levelsPerWorld + 1;
        }
        else if (mode == 2) {
            // solved is read here before resetLevelState clears it, so the world only
            // advances after a solved level and never past 10.
            if (solved && level < 10) level++;
            subLevel = Math.abs(canvas.random.nextInt()) % levelsPerWorld + 1;
        }
        else if (mode == 3) {
            // Cycles the sub-level 1..10, the ten that levelFlags marks, and wraps 10 back to 1
            // without changing the world.
            subLevel = subLevel % 10 + 1;
        }

        // resetLevelState runs only after the mode branches above have read solved, and before
        // loadLevel builds the new grids.
        resetLevelState();
        loadLevel(subLevel);
    }

    /**
     * Keeps the world but loads a randomly drawn sub-level, which need not be the board just
     * played.
     */
    private void restartLevel() {
        resetLevelState();
        loadLevel(Math.abs(canvas.random.nextInt()) % levelsPerWorld + 1);
    }

    private void updatePlay() {
        // Nothing advances while the intro overlay is up.
        if (tutorialShown[mode - 1]) return;

        if (outOfTime) {
            // lastTick was last set on the tick that ran out, so the timeout dialog stays for 3
            // seconds before the retry dialog opens with returnState 48.
            if (System.currentTimeMillis() - lastTick > 3000L) {
                outOfTime = false;
                returnState = 48;
                nextState = 47;
            }
            return;
        }

        if (warningShown && System.currentTimeMillis() - warningStart > 6000L) {
            warningShown = false;
        }

        // One timer step per update that finds more than a second gone since lastTick; lastTick
        // then restarts from the current time.
        if (System.currentTimeMillis() - lastTick > 1000L) {
            if (mode != 2) {
                if (timer < 5999) timer++;
            } else if (timer > 0) {
                timer--;
            } else {
                canvas.soundPlayer.stop();
                outOfTime = true;
                canvas.texts = TextRenderer.wrap(GameText.timeoutMessages[canvas.language - 1], 90, canvas.smallFont);
            }
            lastTick = System.currentTimeMillis();
        }

        // A placement accepted in the key handler lands here on the next update: the shape is
        // added to placedGrid, the piece is marked placed and the tray cursor is freed.
        if (pendingPlace) {
            placePiece();
            pieces[selectedPiece].status = 2;
            holding = 0;
            placedCount++;
            pendingPlace = false;
            startEffect(1);

            // Free-build mode has no target, so its board is never judged.
            if (mode == 4) return;

            // The board is judged only when the seventh piece lands; with fewer pieces down no
            // warning is shown.
            if (placedCount == 7) {
                if (filledCount == targetCount) {
                    solved = true;

                    if (mode == 2) {
                        // Remaining seconds times 5 times the world: 40 seconds left in world 3
                        // adds 600.
                        score += timer * (5 * level);
                        if (level == 10) {
                            // After world 10 the run ends, and the canvas gets state 10 or 7
                            // depending on what insertRank returns.
                            if (canvas.insertRank()) canvas.nextState = 10;
                            else canvas.nextState = 7;
                        } else {
                            returnState = 52;
                            nextState = 47;
                        }
                    }
                    else if (mode == 5) {
                        // Advances the tutorial step and starts messageTime. From step 12 this
                        // reaches 13, which updateStage turns into the clear animation 8 seconds
                        // later.
                        showingMessage = true;
                        messageTime = System.currentTimeMillis();
                        stage++;
                    }
                    else {
                        returnState = 52;
                        nextState = 47;
                    }

                    warningShown = false;
                    if (canvas.soundLevel > 0) {
                        canvas.soundPlayer.play(0, 1);
                    }
                } else {
                    warningShown = true;
                    warningStart = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Drawing order: background, the target shape clipped to the board, the frame, the banner, the
     * tutorial hint, the HUD, the tray, placed pieces, the held piece, effects, the arrow and the
     * intro overlay.
     */
    public final void drawBoard(Graphics g) {
        g.drawImage(canvas.backImages[8], 0, 0, 20);

        // The clip ends at scrollY, so raising scrollY hides the board. At 230 the clip is 167
        // pixels high and covers all 154 board pixels; after 15 steps of 13 it stands at 35 and
        // the height is negative.
        g.setClip(32, 63, 175, scrollY - 63);
        drawCells(g);
        g.setClip(0, 0, 240, 320);

        g.drawImage(canvas.backImages[7], 10, 30, 20);

        if (warningShown) {
            drawWarning(g);
        }

        // The hint blinks two frames on and two frames off.
        if (state == 53 && holding == 1 && (frameCounter >> 1) % 2 == 0) {
            g.drawImage(canvas.tipImages[selectedPiece], 32 + pieceOffsets[selectedPiece][0] * 7, 63 + pieceOffsets[selectedPiece][1] * 7, 20);
        }

        drawHud(g);

        for (int i = 0; i < 7; i++) {
            g.setClip(cellPositions[i][0], cellPositions[i][1], cellWidths[i], 40);

            // Slots of pieces still at rest show the first frame, and the selected one wiggles
            // while nothing is held; lifted or placed pieces show the second frame.
            if (pieces[i].status == 0) {
                if (holding == 0 && i == selectedPiece) {
                    g.setClip(cellPositions[i][0] + wiggleOffsets[frameCounter % 8][0], cellPositions[i][1] + wiggleOffsets[frameCounter % 8][1], cellWidths[i], 40);
                    g.drawImage(canvas.backImages[i], cellPositions[i][0] + wiggleOffsets[frameCounter % 8][0], cellPositions[i][1] + wiggleOffsets[frameCounter % 8][1], 20);
                } else {
                    g.drawImage(canvas.backImages[i], cellPositions[i][0], cellPositions[i][1], 20);
                }
            } else {
                g.drawImage(canvas.backImages[i], cellPositions[i][0] - cellWidths[i], cellPositions[i][1], 20);
            }
        }

        // Pieces are clipped to the visible board area like the target cells.
        g.setClip(32, 63, 175, scrollY - 63);
        int heldPiece = -1;

        for (int i = 0; i < 7; i++) {
            if (pieces[i].status == 2) {
                g.drawImage(canvas.tileImages[pieces[i].type - 1][pieces[i].variant - 1], 32 + pieces[i].x * 7, 63 + pieces[i].y * 7, 20);
            } else if (pieces[i].status == 1) {
                heldPiece = i;
            }
        }

        // The held piece is drawn after all placed ones, one pixel right and up, so it stays
        // visible on top of them.
        if (heldPiece != -1) {
            pieces[heldPiece].normalize();
            g.drawImage(canvas.tileImages[pieces[heldPiece].type - 1][pieces[heldPiece].variant - 1], 32 + pieces[heldPiece].x * 7 + 1, 63 + pieces[heldPiece].y * 7 - 1, 20);
        }

        drawEffects(g);
        drawArrow(g);
        drawFooter(g);
    }

    /**
     * Advances and draws the five effect actors on each paint; an exception from one is printed
     * and the rest still draw.
     */
    private void drawEffects(Graphics g) {
        for (int i = 0; i < 5; i++) {
            if (canvas.actors[i].active != 0) {
                try {
                    canvas.actors[i].update();
                    canvas.actors[i].draw(g, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawWarning(Graphics g) {
        g.setColor(0x3c4d61);
        g.fillRect(0, 30, 240, 16);
        g.setColor(0xffffff);
        // The text enters at x 230 and moves 10 pixels left every 160 ms: 1.6 seconds in it is at
        // 130, and before the 6-second limit it has left the screen.
        g.drawString(GameText.bonusLabels[canvas.language - 1], 230 - (int)(System.currentTimeMillis() - warningStart) / 160 * 10, 30, 20);
    }

    /**
     * Each code fills a 7-pixel cell: 1 fills the whole square, and 2 to 5 fill the triangle whose
     * right angle sits at the top-left, top-right, bottom-left and bottom-right corner.
     */
    private void drawCells(Graphics g) {
        g.setColor(0);
        for (int row = 0; row < 22; row++) {
            for (int col = 0; col < 25; col++) {
                switch (board[row][col]) {
                    case 1:
                        g.fillRect(32 + col * 7, 63 + row * 7, 7, 7);
                        break;
                    case 2:
                        g.fillTriangle(32 + col * 7, 63 + row * 7, 32 + (col + 1) * 7 - 1, 63 + row * 7, 32 + col * 7, 63 + (row + 1) * 7 - 1);
                        break;
                    case 3:
                        g.fillTriangle(32 + col * 7, 63 + row * 7, 32 + (col + 1) * 7 - 1 + 1, 63 + row * 7, 32 + (col + 1) * 7 - 1 + 1, 63 + (row + 1) * 7 - 1 + 1);
                        break;
                    case 4:
                        g.fillTriangle(32 + col * 7, 63 + row * 7, 32 + col * 7, 63 + (row + 1) * 7 - 1 + 1, 32 + (col + 1) * 7 - 1 + 1, 63 + (row + 1) * 7 - 1 + 1);
                        break;
                    case 5:
                        g.fillTriangle(32 + (col + 1) * 7 - 1 + 1, 63 + row * 7, 32 + (col + 1) * 7 - 1 + 1, 63 + (row + 1) * 7 - 1 + 1, 32 + col * 7, 63 + (row + 1) * 7 - 1 + 1);
                        break;
                }
            }
        }
    }

    /**
     * Runs after a variant change. It shifts the piece by dx, dy, lets tryRotate adjust it, shifts
     * it back, then pushes it inside the 25 by 22 grid. Example: x 20 with width 7 would end at
     * 27, so x drops to 18.
     */
    private void movePiece() {
        pieces[selectedPiece].x += pieces[selectedPiece].dx;
        pieces[selectedPiece].y += pieces[selectedPiece].dy;
        pieces[selectedPiece].tryRotate();
        pieces[selectedPiece].x -= pieces[selectedPiece].dx;
        pieces[selectedPiece].y -= pieces[selectedPiece].dy;

        if (pieces[selectedPiece].x + pieces[selectedPiece].width > 25) {
            pieces[selectedPiece].x -= pieces[selectedPiece].x + pieces[selectedPiece].width - 25;
        } else if (pieces[selectedPiece].x < 0) {
            pieces[selectedPiece].x = 0;
        }

        if (pieces[selectedPiece].y + pieces[selectedPiece].height > 22) {
            pieces[selectedPiece].y -= pieces[selectedPiece].y + pieces[selectedPiece].height - 22;
        } else if (pieces[selectedPiece].y < 0) {
            pieces[selectedPiece].y = 0;
        }
    }

    /**
     * Each action has two codes: 2/12, 4/14, 6/16 and 8/18 set the held piece's moveDir, 4 and 6
     * also step the tray cursor, 5/15 lift or drop, 11 and 13 rotate, 9 pauses, 20 returns the
     * held piece and 21 clears the board.
     */
    private void handlePlayKey(int key) {
        // After a timeout or a solution the board is frozen, except in free-build mode.
        if ((outOfTime || solved) && mode != 4) return;

        // While the intro overlay is up, only its scroll keys and the dismiss keys work.
        if (tutorialShown[mode - 1]) {
            switch (key) {
                case 8:
                case 18:
                    canvas.handleScrollKey(key);
                    break;
                case 2:
                case 12:
                    canvas.handleScrollKey(key);
                    break;
                case 5:
                case 9:
                case 15:
                    tutorialShown[mode - 1] = false;
                    break;
            }
            return;
        }

        switch (key) {
            case 2:
            case 12:
                if (holding == 1) {
                    pieces[selectedPiece].moveDir = 2;
                }
                break;

            case 4:
            case 14:
                if (holding == 0) {
                    selectedPiece--;
                    // Wraps around: slot 0 moves to (-1 + 7) % 7 = 6.
                    selectedPiece = (selectedPiece + 7) % 7;
                } else {
                    pieces[selectedPiece].moveDir = 4;
                }
                break;

            case 5:
            case 15:
                // Lifting a piece: a tray piece starts at cell (9, 8), while a placed piece is
                // first subtracted from placedGrid, which lowers filledCount and placedCount.
                if (holding == 0) {
                    if (pieces[selectedPiece].status == 0) {
                        pieces[selectedPiece].setPosition(9, 8);
                    } else if (pieces[selectedPiece].status == 2) {
                        removePiece(selectedPiece);
                        placedCount--;
                        startEffect(0);
                    }
                    pieces[selectedPiece].status = 1;
                    holding = 1;
                } else {
                    // Dropping only requests placement; pendingPlace stays false when the check
                    // fails, so the piece stays held.
                    if (mode != 4) {
                        pendingPlace = canPlace();
                    } else {
                        pendingPlace = canPlaceFree();
                    }
                }
                break;

            case 6:
            case 16:
                if (holding == 0) {
                    selectedPiece++;
                    selectedPiece = (selectedPiece + 7) % 7;
                } else {
                    pieces[selectedPiece].moveDir = 6;
                }
                break;

            case 8:
            case 18:
                if (holding == 1) {
                    pieces[selectedPiece].moveDir = 8;
                }
                break;

            case 9:
                frameCounter = 0;
                nextState = 45;
                break;

            case 11:
                // Rotating backwards wraps below 1 to the type's variant count: 8 for types 1, 2,
                // 4, 6 and 7, 4 for type 3, and 2 for type 5.
                if (pieces[selectedPiece].status == 1) {
                    pieces[selectedPiece].variant--;
                    switch (pieces[selectedPiece].type) {
                        case 1:
                        case 2:
                            if (pieces[selectedPiece].variant < 1) pieces[selectedPiece].variant = 8;
                            break;
                        case 3:
                            if (pieces[selectedPiece].variant < 1) pieces[selectedPiece].variant = 4;
                            break;
                        case 4:
                            if (pieces[selectedPiece].variant < 1) pieces[selectedPiece].variant = 8;
                            break;
                        case 5:
                            if (pieces[selectedPiece].variant < 1) pieces[selectedPiece].variant = 2;
                            break;
                        case 6:
                        case 7:
                            if (pieces[selectedPiece].variant < 1) pieces[selectedPiece].variant = 8;
                            break;
                    }
                    movePiece();
                    startEffect(2);
                }
                break;

            case 13:
                if (pieces[selectedPiece].status == 1) {
                    // Forward rotation wraps with variant % count + 1, so variant 8 of type 1
                    // becomes 1.
                    switch (pieces[selectedPiece].type) {
                        case 1:
                        case 2:
                            pieces[selectedPiece].variant = pieces[selectedPiece].variant % 8 + 1;
                            break;
                        case 3:
                            pieces[selectedPiece].variant = pieces[selectedPiece].variant % 4 + 1;
                            break;
                        case 4:
                            pieces[selectedPiece].variant = pieces[selectedPiece].variant % 8 + 1;
                            break;
                        case 5:
                            pieces[selectedPiece].variant = pieces[selectedPiece].variant % 2 + 1;
                            break;
                        case 6:
                        case 7:
                            pieces[selectedPiece].variant = pieces[selectedPiece].variant % 8 + 1;
                            break;
                    }
                    movePiece();
                    startEffect(2);
                }
                break;

            case 20: // put the held piece back into the tray
                if (pieces[selectedPiece].status == 1) {
                    // The new Piece resets position and variant; since the piece was only held,
                    // placedGrid has nothing of it to remove.
                    pieces[selectedPiece] = new Piece(pieceTypes[selectedPiece], 9, 8);
                    holding = 0;
                }
                break;

            case 21: // take every piece off the board
                for (int i = 0; i < 7; i++) {
                    holding = 0;
                    // Only placed pieces are subtracted from placedGrid; a held piece never
                    // entered it.
                    if (pieces[i].status == 2) {
                        removePiece(i);
                        startEffect(0);
                    }
                    pieces[i] = new Piece(pieceTypes[i], 9, 8);
                }
                placedCount = 0;
                break;
        }
    }

    private void resetPieceDirection() {
        pieces[selectedPiece].moveDir = 0;
    }

    private static void suspend() {
        suspended = true;
    }

    /**
     * Enters the tutorial at step 1 with its text loaded; returnState 53 makes the pause menu
     * resume the tutorial rather than normal play.
     */
    private void startStage() {
        stage = 1;
        stageStep = 0;
        loadMessage();
        returnState = 53;
    }

    private void loadMessage() {
        // Steps past 12 keep the text already loaded.
        if (stage > 12) return;

        canvas.texts = null;
        frameCounter = 0;
        canvas.texts = TextRenderer.wrap(GameText.stageLines[canvas.language - 1][stage - 1], 200, canvas.smallFont);
        // The text starts at y 90, and updateStage scrolls it upward.
        canvas.scrollPos = 90;
    }

    /**
     * Runs normal play, then the tutorial steps that advance on events rather than keys.
     */
    private void updateStage() {
        updatePlay();

        if (stage == 9) {
            // Step 9 waits for the first piece to land on the cleared board.
            if (placedCount == 1) {
                stage++;
                loadMessage();
                showingMessage = true;
                messageTime = System.currentTimeMillis();
            }
        } else if (stage == 10) {
            if (System.currentTimeMillis() - messageTime > 12000L) {
                stage++;
                loadMessage();
            }
        } else if (stage == 13) {
            // Step 13 is reached through the solved branch of updatePlay, which set messageTime.
            if (System.currentTimeMillis() - messageTime > 8000L)
                nextState = 49;
        }

        // Scrolls 2 pixels per frame until the last line nears the top: 5 lines of 15 pixels stop
        // at -15.
        if (canvas.scrollPos > -canvas.texts.length * 15 + 60)
            canvas.scrollPos -= 2;
    }

    private void drawMessage(Graphics g) {
        if (holding == 0) {
            g.setClip(pieceXs[selectedPiece], 244, 7, 10);
            // Alternates the arrow and a second image every two frames, so the arrow over the
            // selected slot blinks.
            g.drawImage(((frameCounter / 2) % 2 == 0) ? canvas.uiImages[1] : canvas.tipImages[7], pieceXs[selectedPiece], 244, 20);
        }
        g.setClip(0, 0, 240, 320);

        if (showingMessage) {
            GameCanvas.fillPanel(g, 16, 1, 208, 100, 0x669090, 0x000000);
            g.setClip(20, 1, 200, 100);
            g.setColor(0xf6f6f6);
            for (int i = 0; i < canvas.texts.length; i++) {
                g.drawString(canvas.texts[i], 20, canvas.scrollPos + i * 15, 20);
            }
        }
    }

    /**
     * Each step accepts only the keys it teaches, passes them on to handlePlayKey and advances
     * after the required presses; the pause key works in every step.
     */
    private void handleStageKey(int key) {
        if (key == 9) {
            frameCounter = 0;
            nextState = 45;
            return;
        }

        switch (stage) {
            case 1:
                // Step 1 needs two tray moves before it advances.
                if (key == 4 || key == 14 || key == 6 || key == 16) {
                    handlePlayKey(key);
                    stageStep++;
                    if (stageStep == 2) {
                        stageStep = 0;
                        stage++;
                        loadMessage();
                        showingMessage = true;
                    }
                }
                break;

            case 2:
                if (key == 4 || key == 14 || key == 6 || key == 16) {
                    handlePlayKey(key);
                }
                // Step 2 allows tray moves and advances once a piece is lifted.
                if (key == 15 || key == 5) {
                    handlePlayKey(key);
                    stage++;
                    loadMessage();
                    showingMessage = true;
                }
                break;

            case 3:
                // Step 3 teaches returning a held piece with key 20.
                if (key == 20) {
                    handlePlayKey(key);
                    stage++;
                    loadMessage();
                    showingMessage = true;
                }
                break;

            case 4:
                if (key == 4 || key == 14 || key == 6 || key == 16) {
                    handlePlayKey(key);
                } else if (key == 15 || key == 5) {
                    handlePlayKey(key);
                    stage++;
                    loadMessage();
                    showingMessage = true;
                }
                break;

            // Step 5 needs four moves of the held piece.
            case 5:
                switch (key) {
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                    case 12:
                    case 14:
                    case 16:
                    case 18:
                        handlePlayKey(key);
                        stageStep++;
                        if (stageStep == 4) {
                            stageStep = 0;
                            stage++;
                            loadMessage();
                            showingMessage = true;
                        }
                        break;
                }
                break;

            case 6:
                // Step 6 needs four rotations in either direction.
                if (key == 11 || key == 13) {
                    handlePlayKey(key);
                    stageStep++;
                    if (stageStep == 4) {
                        stageStep = 0;
                        stage++;
                        loadMessage();
                        showingMessage = true;
                    }
                }
                break;

            case 7:
                switch (key) {
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 18:
                        handlePlayKey(key);
                        break;
                    case 15:
                    case 5:
                        // Step 7 requests placement itself and advances only if canPlace accepts
                        // it; updatePlay then places the piece.
                        pendingPlace = canPlace();
                        if (pendingPlace) {
                            stage++;
                            loadMessage();
                            showingMessage = true;
                        }
                        break;
                }
                break;

            case 8:
                // Step 8 teaches clearing the board, which leaves it empty for step 9.
                if (key == 21) {
                    handlePlayKey(key);
                    stage++;
                    loadMessage();
                    showingMessage = true;
                }
                break;

            case 9:
                // Clearing is blocked so that the one-piece wait in updateStage can be met.
                if (key == 21) return;
                handlePlayKey(key);
                break;

            case 10:
                handlePlayKey(key);
                break;

            case 11:
                // Step 11 clears the board again and hides the message panel for the free play of
                // step 12.
                if (key == 21) {
                    handlePlayKey(key);
                    stage++;
                    loadMessage();
                    showingMessage = false;
                }
                break;

            case 12:
                handlePlayKey(key);
                break;
        }
    }

    private void tickBlink() {
        if (blinkPhase != 2) {
            blinkPhase++;
        } else {
            blinkPhase = 0;
        }
    }

    /**
     * Pauses updatePlay through the static flag and opens the menu with its first entry selected.
     */
    private void enterPauseMenu() {
        suspend();

        if (canvas.soundLevel > 0) canvas.soundPlayer.resumeSound();

        canvas.clearIcons();
        canvas.setIcons(1);
        blinkPhase = 0;
        canvas.menuIndex = 1;
        menuItems = GameText.menuLabels[canvas.language - 1];
        menuCount = menuItems.length;
        frameCounter = 0;
        canvas.bandHeight = 100;
    }

    private void drawMenu(Graphics g) {
        drawBanner(g, 82, 115);
        g.drawImage(canvas.uiImages[0], 65, 90, 20);

        for (int i = 0; i < menuCount; i++) {
            g.setClip(60, 98 + i * 23, 130, 25);

            if (canvas.menuIndex == i + 1) {
                // The selected row's panel and border grow by blinkPhase pixels on each side, and
                // its label is drawn black instead of white.
                GameCanvas.fillPanel(g, 63 - blinkPhase, 102 + i * 23 - blinkPhase, 120 + blinkPhase * 2, 18 + blinkPhase * 2, 0x44bafe, 0xffffff);
                g.drawRect(62 - blinkPhase, 100 + i * 23 - blinkPhase, 122 + blinkPhase * 2, 18 + blinkPhase * 2 + 3);
                g.setColor(0);
            } else {
                GameCanvas.fillPanel(g, 63, 102 + i * 23, 120, 18, 0, 0x9d9ea0);
                g.drawRect(62, 100 + i * 23, 122, 21);
                g.setColor(0xffffff);
            }

            g.drawString(menuItems[i], 123, 101 + i * 23 + 4, 17);
        }
    }

    /**
     * id is used as the top y. The band gets a 4-pixel dark strip at the top, a 3-pixel one at the
     * bottom, black lines just inside them, and orange fill between.
     */
    private static void drawBanner(Graphics g, int id, int height) {
        g.setClip(0, id, 240, height);
        g.setColor(0x404a5a);
        g.fillRect(0, id, 240, 4);
        g.fillRect(0, id + height - 4, 240, 3);
        g.setColor(0);
        g.drawLine(0, id + 4, 240, id + 4);
        g.drawLine(0, id + height - 5, 240, id + height - 5);
        g.setColor(0xfeb200);
        g.fillRect(0, id + 5, 240, height - 9);
    }

    /**
     * Sets state and nextState to the same value, so applyNextState does not run startLevel and
     * the score, board and timer are kept.
     */
    private void returnToMenu() {
        canvas.clearIcons();
        canvas.setIcons(3);
        suspended = false;

        // In the tutorial the current step's text is reloaded and its scroll restarts.
        if (returnState == 53) {
            state = 53;
            nextState = 53;
            loadMessage();
        } else {
            state = 41;
            nextState = 41;
        }

        // lastTick restarts so that the time spent paused is not counted.
        lastTick = System.currentTimeMillis();
        if (canvas.soundLevel > 0) canvas.soundPlayer.play(1, -1);
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case 2:
            case 12:
                // Selection wraps at both ends of the menu.
                if (canvas.menuIndex > 1) {
                    canvas.menuIndex--;
                } else {
                    canvas.menuIndex = menuCount;
                }
                break;

            case 8:
            case 18:
                if (canvas.menuIndex < menuCount) {
                    canvas.menuIndex++;
                } else {
                    canvas.menuIndex = 1;
                }
                break;

            case 5:
            case 9:
            case 15:
                switch (canvas.menuIndex) {
                    case 1:
                        returnToMenu();
                        break;
                    case 2:
                        nextState = 47;
                        break;
                    case 3:
                        // Leaving the screen: state -1 stops all dispatch here, and the canvas
                        // takes over with nextState 2 or 4.
                        state = -1;
                        canvas.nextState = 2;
                        break;
                    case 4:
                        state = -1;
                        canvas.nextState = 4;
                        break;
                }
                break;
        }
    }

    private void drawDialog(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // menuIndex 1 or 2 picks the highlighted option: (menuIndex % 2) * 0xffffff is white for 1
        // and black for 2, and the other option gets the opposite colour.
        if (prevState == 45) {
            g.drawImage(canvas.dialogImages[0], 120, 118, 3);
            g.setColor(0xffffff);
            g.drawString(GameText.retryTitle[canvas.language - 1], 120, 101, 17);
            g.setColor((canvas.menuIndex % 2) * 0xffffff);
            g.drawString(GameText.leftOption[canvas.language - 1], 75, 116, 20);
            g.setColor(((canvas.menuIndex - 1) % 2) * 0xffffff);
            g.drawString(GameText.rightOption[canvas.language - 1], 145, 116, 20);
        } else {
            g.drawImage(canvas.dialogImages[0], 120, 118, 3);
            g.setColor((canvas.menuIndex % 2) * 0xffffff);
            g.drawString(GameText.leftChoice[canvas.language - 1], 66, 109, 20);
            g.setColor(((canvas.menuIndex - 1) % 2) * 0xffffff);
            g.drawString(GameText.rightChoice[canvas.language - 1], 151, 109, 17);
        }
    }

    private void drawFooter(Graphics g) {
        if (tutorialShown[mode - 1]) {
            canvas.drawBand(g, 0xf49b30);
            canvas.textRenderer.draw(g, 16, 120, 0x393939, canvas.cursor);
            canvas.drawArrows(g);
        }
    }

    private void drawArrow(Graphics g) {
        g.setClip(pieceXs[selectedPiece], 244, 7, 10);
        g.drawImage(canvas.uiImages[1], pieceXs[selectedPiece], 244, 20);
    }

    private void handleDialogKey(int key) {
        switch (key) {
            case 4:
            case 14:
                // A left code selects option 1 and a right code selects option 2.
                canvas.menuIndex = 1;
                break;
            case 6:
            case 16:
                canvas.menuIndex = 2;
                break;
            case 5:
            case 9:
            case 15:
                // From the pause menu, option 1 ends the game through canvas state -4, first
                // saving the world reached in mode 2; option 2 returns to the pause menu.
                if (prevState == 45) {
                    if (canvas.menuIndex == 1) {
                        if (mode == 2) {
                            canvas.saveScore(level);
                        }
                        canvas.gameStarted = false;
                        canvas.nextState = -4;
                    } else {
                        nextState = prevState;
                    }
                } else {
                    // After a solved level, mode 2 records the next world and mode 3 counts the
                    // board; inSubMenu is set only when tryUnlockLevel returns false.
                    if (returnState == 52) {
                        if (mode == 2) {
                            canvas.saveScore(level + 1);
                        } else if (mode == 3) {
                            if (!tryUnlockLevel()) {
                                canvas.inSubMenu = true;
                            } else {
                                canvas.inSubMenu = false;
                            }
                        }
                    }

                    // Option 1 plays the clear animation, which then leads to returnState; option
                    // 2 leaves the game.
                    if (canvas.menuIndex == 1) {
                        nextState = 49;
                    } else {
                        canvas.gameStarted = false;
                        canvas.nextState = -4;
                    }
                }
                break;
        }
    }

    /**
     * Reached from the clear animation with the board hidden, so the new board loads out of sight
     * and updateRestart reveals it.
     */
    private void enterRestart() {
        frameCounter = 0;
        restartLevel();
    }

    private void updateRestart() {
        if (frameCounter < animFrames) {
            scrollY += 13;
            canvas.actors[3].moveTo(120, scrollY + 5);
        } else {
            if (canvas.soundLevel > 0) canvas.soundPlayer.play(1, -1);
            // Same trick as returnToMenu: entering 41 directly avoids startLevel, so score and the
            // level that enterRestart loaded are kept.
            state = 41;
            nextState = 41;
        }
    }

    /**
     * Hides the menu icons and starts effect actor 3 at the band, which updateClear moves along
     * with scrollY.
     */
    private void enterClear() {
        canvas.clearIcons();
        canvas.setIcons(3);
        frameCounter = 0;
        canvas.actors[3].start(Config.actorImages[3], 1, 120, scrollY + 5);
    }

    /**
     * Moves scrollY up by 13 px per frame. updateRestart and updateNextLevel move it down by the
     * same step under the same frame limit, which brings it back to the starting 230. The state
     * change is issued once, on the frame equal to animFrames.
     */
    private void updateClear() {
        if (frameCounter < animFrames) {
            scrollY -= 13;
            canvas.actors[3].moveTo(120, scrollY + 3);
        } else if (frameCounter == animFrames) {
            // Modes 3 and 5 hand over to canvas states 6 and -4; the others follow returnState,
            // which is 48 after a timeout and 52 after a solved level.
            if (mode == 3) canvas.nextState = 6;
            else if (mode == 5) canvas.nextState = -4;
            else nextState = returnState;
        }
    }

    /**
     * The next board loads while the clear animation has the board hidden; updateNextLevel then
     * lowers scrollY to reveal it.
     */
    private void enterNextLevel() {
        frameCounter = 0;
        nextLevel();
        canvas.actors[4].start(Config.actorImages[4], 1, 120, scrollY + 5);
    }

    private void updateNextLevel() {
        if (frameCounter < animFrames) {
            scrollY += 13;
            canvas.actors[4].moveTo(120, scrollY + 5);
        } else {
            if (canvas.soundLevel > 0) canvas.soundPlayer.play(1, -1);
            state = 41;
            nextState = 41;
        }
    }

    /**
     * Indexes the grids without bounds checks, so the piece must lie inside the 25 by 22 grid. For
     * each cell its shape covers, it rejects the move when the target is empty, when a half cell's
     * sum is not 6, when the cell is already filled (6), or when another piece already covers it
     * and the sum is not 6. Example: board 2 under shape 4 sums to 6 and passes.
     */
    private boolean canPlace() {
        for (int row = 0; row < pieces[selectedPiece].height; row++) {
            for (int col = 0; col < pieces[selectedPiece].width; col++) {
                if (pieces[selectedPiece].shape[row][col] != 0 && board[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] == 0) return false;
                if (board[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] > 1 && pieces[selectedPiece].shape[row][col] != 0 && pieces[selectedPiece].shape[row][col] + board[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] != 6) return false;
                if (pieces[selectedPiece].shape[row][col] != 0 && placedGrid[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] == 6) return false;
                if (board[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] != placedGrid[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] && pieces[selectedPiece].shape[row][col] != 0 && pieces[selectedPiece].shape[row][col] + placedGrid[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] != 6) return false;
            }
        }
        return true;
    }

    /**
     * Free-build check on placedGrid alone: a cell holding 5 is full, and a partly covered cell
     * accepts only a shape value that sums to 5, such as 3 on top of 2.
     */
    private boolean canPlaceFree() {
        for (int row = 0; row < pieces[selectedPiece].height; row++) {
            for (int col = 0; col < pieces[selectedPiece].width; col++) {
                if (pieces[selectedPiece].shape[row][col] != 0 && placedGrid[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] == 5) return false;
                if (placedGrid[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] != 0 && pieces[selectedPiece].shape[row][col] != 0 && pieces[selectedPiece].shape[row][col] + placedGrid[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] != 5) return false;
            }
        }
        return true;
    }

    private void removePiece(int index) {
        for (int row = 0; row < pieces[index].height; row++) {
            for (int col = 0; col < pieces[index].width; col++) {
                // The cell is tested before the subtraction, so filledCount drops only for cells
                // this piece had completed.
                if (placedGrid[pieces[index].y + row][pieces[index].x + col] == 6 && pieces[index].shape[row][col] != 0) filledCount--;
                placedGrid[pieces[index].y + row][pieces[index].x + col] -= pieces[index].shape[row][col];
            }
        }
    }

    private void placePiece() {
        for (int row = 0; row < pieces[selectedPiece].height; row++) {
            for (int col = 0; col < pieces[selectedPiece].width; col++) {
                placedGrid[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] += pieces[selectedPiece].shape[row][col];
                // Tested after the addition, so filledCount rises only for cells this piece
                // completes.
                if (placedGrid[pieces[selectedPiece].y + row][pieces[selectedPiece].x + col] == 6 && pieces[selectedPiece].shape[row][col] != 0) filledCount++;
            }
        }
    }

    /**
     * Counts a board of a world whose levelStars entry is 1, once per sub-level. Every tenth count
     * (totalScore 19 to 20, for example) marks the world 2, gives the next world 1, clears the ten
     * flags and returns true. It saves whenever a board is counted.
     */
    private boolean tryUnlockLevel() {
        if (canvas.levelStars[level - 1] == 1 && canvas.levelFlags[subLevel - 1] != 1) {
            canvas.levelFlags[subLevel - 1] = 1;
            canvas.totalScore++;

            if (canvas.totalScore % 10 == 0) {
                canvas.levelStars[level - 1] = 2;
                if (level < 10) canvas.levelStars[level] = 1;
                canvas.levelFlags = new byte[10];
                canvas.saveLevels();
                return true;
            }
            canvas.saveLevels();
        }
        return false;
    }

    private void drawTimeoutDialog(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(canvas.dialogImages[1], 120, 140, 17);

        for (int i = 0; i < canvas.texts.length; i++) {
            // A single line is drawn lower, at 149; several lines stack 15 pixels apart from 142.
            if (canvas.texts.length == 1) {
                g.drawString(canvas.texts[i], 80, 149, 20);
            } else {
                g.drawString(canvas.texts[i], 80, 142 + i * 15, 20);
            }
        }
    }

    /**
     * The dialog opens with its left option selected.
     */
    private void enterDialog() {
        canvas.menuIndex = 1;
        canvas.clearIcons();
        canvas.setIcons(1);
    }

    private void drawHud(Graphics g) {
        TextRenderer.drawText(g, GameText.worldNames[canvas.language - 1], 225, 1, 24, 0xfeb200, 0);

        // In mode 2, under 30 seconds the timer box flashes red, growing one pixel on each side on
        // odd frames.
        if (mode != 2 || timer >= 30) {
            GameCanvas.fillPanel(g, 189, 19, 35, 7, 0x7c7d7f, 0);
        } else {
            GameCanvas.fillPanel(g, -(frameCounter % 2) + 189, -(frameCounter % 2) + 19, 35 + (frameCounter % 2) * 2, 7 + (frameCounter % 2) * 2, 0x7c7d7f, 0xff0000);
        }

        g.drawImage(canvas.uiImages[2], 9, scrollY, 20);
        g.drawImage(canvas.uiImages[3], 220, scrollY, 20);

        g.setColor(0xb5fff2);
        // Java's remainder keeps the sign, so the two lines jitter by -1 to 1 and -2 to 2 pixels.
        int rand = canvas.random.nextInt();
        g.drawLine(21, scrollY + 5 + rand % 2, 220, scrollY + 5 + rand % 2);
        g.drawLine(21, scrollY + 5 + rand % 3, 220, scrollY + 5 + rand % 3);

        drawTimer(g);
        g.setClip(0, 0, 240, 320);

        if (mode != 4) {
            if (mode != 2) {
                TextRenderer.drawText(g, GameText.stageLabels[canvas.language - 1], 20, 1, 20, 0xfeb200, 0);
                GameCanvas.fillPanel(g, 18, 19, 35, 7, 0x7c7d7f, 0);
            }

            if (mode != 1 && mode != 4) {
                TextRenderer.drawText(g, (mode == 2) ? GameText.timeLabels[canvas.language - 1] : GameText.scoreLabels[canvas.language - 1], 120, 1, 17, 0xfeb200, 0);
                GameCanvas.fillPanel(g, 101, 19, 38, 7, 0x7c7d7f, 0);
            }

            GameCanvas.fillPanel(g, 78, 304, 88, 15, 0x9fe446, 0);
            drawLevelLabel(g);

            if (mode == 2) {
                GameCanvas.fillPanel(g, 18, 19, 35, 7, 0xf69292, 0);
                // The clip shows one 7-pixel frame of the score icon, switching each frame.
                g.setClip(30, 4, 7, 7);
                g.drawImage(canvas.scoreImages[1], 30 - frameCounter % 2 * 7, 4, 20);
                drawDigits(g, canvas.numberImage, 47, 20, bestScore, 5, 5, 0);
            } else {
                drawLevelNumber(g);
            }
        }

        if (mode == 3) {
            g.setClip(101, 19, 38, 7);
            g.drawImage(canvas.iconImages[4], 128, 20, 20);
            drawDigits(g, canvas.numberImage, 125, 20, canvas.totalScore, 5, 5, 1);
        } else if (mode == 2) {
            drawNumber(g, score, 134, 20);
        }
    }

    /**
     * Draws mm:ss right-aligned at 219 with the colon dots at 206, adding leading zeros. Example:
     * 75 seconds gives 15 at 209 to 219 and 1 at 200 to 205, with a zero at 195, so the timer
     * reads 01:15.
     */
    private void drawTimer(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(206, 20, 1, 1);
        g.fillRect(206, 23, 1, 1);

        drawDigits(g, canvas.numberImage, 219, 20, timer % 60, 5, 5, 1);

        if ((timer % 60) < 10) {
            drawDigits(g, canvas.numberImage, 214, 20, 0, 5, 5, 1);
        }

        if ((timer / 60) < 10) {
            drawDigits(g, canvas.numberImage, 200, 20, 0, 5, 5, 1);
        }

        drawDigits(g, canvas.numberImage, 205, 20, timer / 60, 5, 5, 1);
    }

    /**
     * Draws world and sub-level as two numbers, ending at x 32 and 48, with a dash between them.
     */
    private void drawLevelNumber(Graphics g) {
        g.setClip(18, 19, 35, 7);
        g.setColor(0xffffff);
        g.drawLine(33, 22, 37, 22);
        drawDigits(g, canvas.numberImage, 32, 20, level, 5, 5, 1);
        drawDigits(g, canvas.numberImage, 48, 20, subLevel, 5, 5, 1);
    }

    private void drawLevelLabel(Graphics g) {
        g.setColor(0);
        g.drawString(GameText.stageLabels[canvas.language - 1] + " " + String.valueOf(level), 120, 305, 17);
    }

    private void drawNumber(Graphics g, int num, int x, int y) {
        drawDigits(g, canvas.numberImage, x, y, num, 5, 5, 1);
    }

    /**
     * digitImg is a strip of 0 to 9 in cells of width by height; color picks its row. Each digit
     * is clipped to its own cell and the strip is shifted left by digit times width, going right
     * to left from x. Example: 305 draws 5 at x - 5, 0 at x - 10 and 3 at x - 15. A negative num
     * draws nothing.
     */
    public static void drawDigits(Graphics g, Image digitImg, int x, int y, int num, int width, int height, int color) {
        int place = 1;

        // Zero needs its own case, because the digit loop never runs for it.
        if (num == 0) {
            g.setClip(x - width, y, width, height);
            g.drawImage(digitImg, x - width, y - color * height, 20);
            return;
        }

        int digitCount = 0;

        // digits are drawn right to left, one clipped cell of the strip per digit
        while (num / place > 0) {
            g.setClip(x - (digitCount + 1) * width, y, width, height);
            g.drawImage(digitImg, x - (digitCount + 1) * width - (num / place % 10) * width, y - color * height, 20);
            place *= 10;
            digitCount++;
        }
    }
}
