/*
 * Drives a 240x320 puzzle game as a state machine on one Canvas: run loops through queued input,
 * leaving the old state, entering the new one, a per-frame update and a forced repaint, then
 * sleeps 70 ms. Screens are numbered states, and a handler switches screens by setting the static
 * nextState, which leaveState and enterState act on when it differs from currentState. keyPressed
 * and keyReleased queue key events that processInput hands to the current state's handler. Sound
 * level, rankings, level progress and a saved challenge run live in records 1 to 4 of the
 * "tangram" store, and PuzzleScreen updates and draws everything while state -5 is current.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private Main midlet;
    public SaveStore saveStore;                      //本地存储器，用于存储游戏相关的数据
    public Resources resources;                      //资源读取

    public Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Selected language from 1 to 5, set on the language screen; every GameText lookup subtracts
     * one from it to pick that language's row.
     */
    public byte language;
    public Actor[] actors;

    public static Random random;
    /**
     * running ends the run loop for good, while paused only skips the frame work and the loop
     * keeps spinning.
     */
    public boolean running;
    public boolean paused;

    /**
     * Frames since the last state entry; enterState resets it and updateFrame wraps it to 0 after
     * 2520. Blinking effects read frameTick / 2 % 2, which flips every two frames.
     */
    public static int frameTick;
    /**
     * Shared by two states: the logo sequence counts it up frame by frame, and the exit dialog
     * counts it down to shutdown.
     */
    public static int counter;

    /**
     * Full-screen picture behind the menu-family screens; several entry methods reload it only
     * when it is null, and enterLoading clears it.
     */
    private Image backgroundImage;

    /**
     * nextState is the requested screen, currentState the running one and previousState the one
     * before it, which the back keys of the sound and text screens return to.
     */
    public static int nextState;
    public static int previousState;
    public static int currentState;

    /**
     * Holds 52 while the pause screen covers everything; paint, updateFrame and drawIcons check
     * it, and keyPressed routes keys straight to onResumeKey instead of the queue.
     */
    private int screenMode;
    public static ImageLoader imageLoader;

    public static PuzzleScreen engine;
    public TextRenderer textRenderer;
    public static SoundPlayer soundPlayer;

    public boolean continuingGame;
    public Font largeFont;
    public int totalSteps;//图片加载的总步数
    public int loadStep;//图片加载的当前步骤
    public int loadProgress;//图片加载的进度

    private int eventIndex;
    private int keyCount;
    /**
     * Per-frame queue of at most five events. Column 0 holds 1 for a press or 2 for a release and
     * column 1 the code from KeyMapper.toGameKey; further events in the same frame are dropped.
     */
    private int[][] keyEvents;

    public boolean soundOn;
    /**
     * 0 before any game, 1 once game music may run, 2 after hideNotify or a deferred pause stopped
     * the sound; startGame and onResumeKey read it to decide whether to restart music.
     */
    public byte soundState;
    /**
     * Volume from 0 to 5, where 0 means sound off; it is stored as the single byte of record 1.
     */
    public byte soundLevel;
    /**
     * True while a level is in progress; the sound and text screens then draw the board behind
     * their band instead of the background picture.
     */
    public static boolean gameStarted;
    private int itemCount;//每个界面选项的数量

    /**
     * 1-based selection shared by every menu-like screen and reset by each entry method; on the
     * sound prompt and the exit dialog, 1 means yes and 2 means no.
     */
    public int menuIndex;

    private int charIndex;//当前输入字符的序号

    private String[] menuItems;

    private boolean selecting;//当前菜单是否正在切换

    private boolean animating;//当前菜单是否正在缓动

    private int menuWidth; //菜单动画属性
    private int menuHeight;

    public boolean showOkIcon;  //是否显示确认提示图标

    public boolean showLeftIcon;

    public boolean showRightIcon;

    /**
     * Height in pixels of the centred band drawn by drawBand; advanceSlide grows it to animate the
     * band opening.
     */
    public int bandHeight;

    public boolean inSubMenu; 
    /**
     * Per-world value loaded from record 4: 0 keeps a world locked in the level select, and 2 adds
     * 10 to totalScore and shows its stage grid through levelAvailable. The first world starts at
     * 1, so it is open.
     */
    public byte[] levelStars = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Per-stage values shown in the stage grid; each 1 loaded from record 4 adds 1 to totalScore.
     */
    public byte[] levelFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public byte[] levelAvailable = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public int totalScore;
    public int cursor; //用于字符的记数，以便于实现字符的停止（非自动滚屏停止）及上下滚图片的控制
    public Image[] backImages;
    public Image[][] tileImages;
    public Image[] iconImages;  //图标
    public Image[] uiImages;
    public Image[] soundImages; //声音设置界面图片
    public Image[] levelImages;
    public Image numberImage;
    public Image[] charImages;  //字体图片
    public Image[] menuImages;  //菜单界面图片

    public Image[] scoreImages;

    public Image[] tipImages;    //提示图片

    public Image subtitleImage;
    public Image captionImage;
    public Image[] dialogImages;

    private String playerName;
    /**
     * Five ranking slots, best first, saved together as record 2; insertRank shifts them and
     * onNameKey fills in the name of the new entry.
     */
    private String[] rankNames = {" ", " ", " ", " ", " "};
    public int[] rankScores = {0, 0, 0, 0, 0};
    /**
     * drawRanking alternates entries 7 and 8 by frame, and drawMainMenu uses entry 1 for the
     * highlighted row and entry 0 for the frames of the other rows.
     */
    public static int[] palette = {10329760, 12243929, 4213338, 16030512, 8710140, 51917, 16766756, 2749166, 14099478};  //界面配色

    /**
     * Pulse offset: on the menus it is 0 or 1 and enlarges the highlighted row, and drawPressKey
     * cycles it through 0, 1 and 2.
     */
    public byte animFrame;
    /**
     * Sub-level passed to engine.loadLevel during level loading; the mode menu, the challenge menu
     * and the stage grid set it.
     */
    private int targetSubLevel;

    private boolean resumePending = false;  //是否需要在游戏资源加载完成后恢复到暂停状态

    public String[] texts;//文本数组
    
    public int     scrollPos;

    /**
     * Replaced by a new buffer on every unescapeUnicode call.
     */
    private static StringBuffer decodeBuffer;

    /**
     * Slot chosen by the latest insertRank, into which onNameKey writes the typed name.
     */
    private int rankIndex;


    /**
     * currentState -1 and nextState -2 differ, so the first loop pass enters the logo state.
     */
    public GameCanvas(Main midlet, Display display) {
        this.midlet = midlet;
        currentState = -1;
        nextState = -2;
        previousState = -1;

        keyCount = 0;
        keyEvents = new int[5][2];

        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        gameStarted = false;
        imageLoader = new ImageLoader();  //图片读取
        textRenderer = new TextRenderer(); //文本渲染
        random = new Random();  //随机数生成
        saveStore = new SaveStore();
        menuIndex = 1;
        setFullScreenMode(true);
        soundState = 0;

        resume();
    }

    /**
     * Drops the engine buffer and reference only when no level is running; the exit countdown
     * calls it just before shutting down.
     */
    private static void releaseEngine() {
        if (!gameStarted && engine != null) {
            engine.releaseBuffer();
            engine = null;
        }
    }

    private void resume() {
        running = true;
        paused = false;
    }

    private void stop() {
        running = false;
    }

    /**
     * Called when the canvas is hidden. It stops frame work and switches to the pause screen,
     * except on the logo, loading, language, level-loading and exit screens. During level loading
     * the pause is deferred through resumePending until loadBackgrounds finishes, and playing
     * sound is paused and marked with soundState 2 so onResumeKey can restart it.
     */
    public final void hideNotify() {
        paused = true;
        if (currentState != -2 && currentState != 1 && currentState != -3 && currentState != 11 && currentState != 52 && currentState != -7) {
            screenMode = 52;
        }
        if (currentState == 11) resumePending = true;
        if (soundOn && soundPlayer != null) {
            soundPlayer.pause();
            soundState = 2;
        }
    }

    /**
     * Only lets the loop run again; the pause screen stays up until onResumeKey receives code 9.
     */
    public final void showNotify() {
        paused = false;
    }

    /**
     * The order inside a pass matters. Input handlers set nextState, leaveState releases what the
     * old state held, and enterState prepares the new one. updateFrame then advances it, and
     * serviceRepaints forces the paint before the 70 ms sleep.
     */
    public final void run() {
        while (running) {
            if (!paused) {
                processInput();
                leaveState();
                try {
                    // An exception here leaves currentState unchanged, so the same entry is
                    // attempted again on the next pass.
                    enterState();
                } catch (Exception e) {
                    System.out.println("Init err ..." + nextState);
                }

                updateFrame();
                repaint();
                try {
                    serviceRepaints();
                } catch (Exception e) {
                    System.out.println("serviceRepaints err ...");
                }
                try {
                    Thread.sleep(70);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Does nothing unless a change is pending; frameTick and the soft-key icons are reset first so
     * each screen starts its blink phase and icons from scratch.
     */
    private void enterState() {
        if (nextState == currentState) return;
        frameTick = 0;
        clearIcons();
        switch (nextState) {
            case -2:
                resetCounter();
                break;
            case -3:
                resetLoading();
                break;
            case -4:
                enterMenu();
                break;
            case -5:
                startGame();
                break;
            case -7:
                enterExit();
                break;
                
            case 1:
                loadLanguage();
                break;
            case 2:
                enterSoundScreen();
                break;
            // Both text screens reuse advanceSlide with animating set: state 4 shows the help text
            // and state 3 the about text, laid out 208 pixels wide from y 104, with the band
            // starting at height 0.
            case 3:
            case 4:
                clearIcons();
                setIcons(2);
                animating = true;
                if (nextState == 4)
                    showText(GameText.helpText[language - 1], 208, 0, 104);
                else showText(GameText.aboutText[language - 1], 208, 0, 104);
                break;
            case 5:
                enterLevelMenu();
                break;
            case 6:
                enterLevelSelect();
                break;
            case 7:
                enterRanking();
                break;
            case 8:
                playMenuMusic();
                break;
            case 9:
                enterPrepare();
                break;
            case 10:
                enterNameInput();
                break;
            case 11:
                enterLoading();
                break;
            case 12:
                showMoreGame();
                break;
            case 13:
                enterChallengeMenu();
                break;
        }

        // The old state is recorded only after the entry work; the back keys of states 2, 3 and 4
        // return to it.
        previousState = currentState;
        currentState = nextState;
    }

    /**
     * Per-frame logic for the states that animate or load. While the pause screen is up nothing
     * advances, but frameTick keeps counting.
     */
    private void updateFrame() {
        if (frameTick < 2520) {
            frameTick++;
        } else frameTick = 0;
        if (screenMode == 52) return;
        switch (currentState) {
            case -5:
                stepGame();
                return;
            case -4:
            case 5:
                animateMenu();
                return;
            case -3:
                loadAndAdvance();
                return;
            case -7:
                exitAfterDelay();
                break;
            case -2:
                loadLogo();
                return;
            case 2:
                // Opens the sound band in 16-pixel steps (0, 16, 32, 48, 64, 80); the next frame
                // finds 80 reached and stops the animation.
                advanceSlide(80);
                return;
            case 3:
            case 4:
                // With target 114 the band grows 0, 16 and so on up to 112, then 128 because 112
                // is still below 114; the following frame ends the animation.
                advanceSlide(114);
                return;
            case 11:
                loadBackgrounds();
                return;
        }

    }

    /**
     * Each frame starts with a full-screen clip because the drawing methods leave narrow clips
     * behind. Exceptions from a screen are swallowed so the soft-key icons are still drawn.
     */
    public final void paint(Graphics g) {
    	System.out.println("paint ..." + currentState);
        g.setClip(0, 0, 240, 320);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (screenMode == 52) {
            drawPauseScreen(g);
            return;
        }
        try {
            switch (currentState) {
                case -7:
                    drawExitDialog(g);
                    break;
                case -5:
                    drawGame(g);
                    break;
                case 9:
                case -4:
                case 5:
                case 6:
                case 8:
                case 13:
                    if (backgroundImage == null) return;
                    // The shift binds after the subtraction, so this is (240 - width) / 2: a
                    // 200-pixel-wide picture lands at x 20. Anchor 20 is TOP|LEFT.
                    g.drawImage(backgroundImage, 240 - backgroundImage.getWidth() >> 1, 320 - backgroundImage.getHeight() >> 1, 20);
                    if (currentState == 8)
                        drawPressKey(g);
                    else if (currentState == 9)
                        drawOptionRow(g);
                    else if (currentState == 6) {
                        if (inSubMenu) drawStageGrid(g);
                        else drawWorldList(g);
                    } else drawMainMenu(g);
                    g.setClip(109, 55, 126, 14);
                    // language (1..5, set on the state 1 screen) picks a 14-pixel row of this
                    // strip, matching its row in every GameText array.
                    g.drawImage(subtitleImage, 109, 55 - (language - 1) * 14, 20);
                    break;
                case -3:
                    drawProgressBar(g);
                    break;
                case -2:
                    drawLogo(g);
                    break;
                case 1:
                    drawLanguageMenu(g);
                    break;
                case 2:
                    drawSoundScreen(g);
                    break;
                case 3:
                case 4:
                    drawTextScreen(g);
                    break;
                case 7:
                    drawRanking(g);
                    break;
                case 10:
                    drawNameInput(g);
                    break;
                case 11:
                    drawLevelLoading(g);
                    break;
                case 12:
                    drawMoreGame(g);
                    break;
            }
        } catch (Exception e) {
        }

        drawIcons(g);
    }

    /**
     * 1 shows the left icon, 2 the right one and any other value the bobbing OK icon; the flags
     * accumulate until clearIcons.
     */
    public final void setIcons(int icon) {
        if (icon == 1) {
            showLeftIcon = true;
        } else if (icon == 2) {
            showRightIcon = true;
        } else {
            showOkIcon = true;
        }
    }

    public final void clearIcons() {
        showLeftIcon = false;
        showRightIcon = false;
        showOkIcon = false;
    }

    /**
     * Draws in the bottom 14-pixel strip; the OK icon alternates between y 308 and 307 every two
     * frames.
     */
    private void drawIcons(Graphics g) {
        if (screenMode == 52) return;
        g.setClip(0, 306, 240, 14);
        if (showLeftIcon) {
            g.drawImage(iconImages[1], 7, 306, 20);
        }
        if (showRightIcon) {
            g.drawImage(iconImages[2], 222, 306, 20);
        }
        if (showOkIcon) {
            g.drawImage(iconImages[0], 6, 308 - frameTick / 2 % 2, 20);
        }
    }

    /**
     * Runs with the old currentState before enterState and releases the pictures that screen
     * loaded; state -5 hands over to closeGame instead.
     */
    private void leaveState() {
        if (nextState == currentState) return;
        switch (currentState) {
            case -7:
                releaseCaption();
                break;
            case -5:
                closeGame();
                return;
            case -3:
            case 1:
            case 11:
                releaseCaptions();
                return;
            case 2:
                releaseSoundImages();
                return;
            case 6:
                releaseLevelImages();
                return;
            case 7:
                return;
            case 10:
                releaseNameImage();
                return;
        }

    }

    /**
     * Synchronized with keyReleased and processInput, so the UI thread cannot append while the
     * loop drains and resets the queue. Keys on the pause screen bypass the queue entirely.
     */
    public final synchronized void keyPressed(int key) {
        if (screenMode == 52) {
            onResumeKey(KeyMapper.toGameKey(key));
            return;
        }
        if (keyCount < 5) {
            keyEvents[keyCount][0] = 1;
            keyEvents[(keyCount++)][1] = KeyMapper.toGameKey(key);
        }
    }

    public final synchronized void keyReleased(int key) {
        if (keyCount < 5) {
            keyEvents[keyCount][0] = 2;
            keyEvents[(keyCount++)][1] = KeyMapper.toGameKey(key);
        }
    }

    /**
     * Most states react only to presses and skip releases; state -5 also forwards releases to the
     * engine. keyCount is zeroed afterwards, so every queued event is consumed once, including
     * events for states without a case here.
     */
    private synchronized void processInput() {
        eventIndex = 0;
        switch (currentState) {
            case 9:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onSoundPromptKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case -7:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onExitKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case -5:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onGameKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    onGameKeyRelease(keyEvents[(eventIndex++)][1]);
                }
                break;
            case -4:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onMenuKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case -2:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onKeyGo(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 1:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onLanguageKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 2:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onSoundKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 3:
            case 4:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        handleScrollKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 5:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onLevelMenuKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 6:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onStageKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 7:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onKeyBack(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 8:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onPressKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 10:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onNameKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 12:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onSoftKeyBack(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
            case 13:
                while (eventIndex < keyCount) {
                    if (keyEvents[eventIndex][0] == 1) {
                        onChallengeKey(keyEvents[(eventIndex++)][1]);
                        continue;
                    }
                    eventIndex += 1;
                }
                break;
        }

        keyCount = 0;
    }

    /**
     * Codes 4/14 select yes and 6/16 select no. Confirming yes turns sound on and raises a level
     * of 0 to 2; no stores 0 and stops playback. Either way the level is saved as the single byte
     * of record 1 before the press-key screen, state 8, opens.
     */
    private void onSoundPromptKey(int key) {
        switch (key) {
            case 4:
            case 14:
                menuIndex = 1;
                return;
            case 5:
            case 9:
            case 15:
                if (menuIndex == 1) {
                    if (soundLevel == 0) {
                        soundLevel = 2;
                    }
                    soundOn = true;
                    soundPlayer.setVolume(soundLevel);
                } else {
                    soundLevel = 0;
                    soundOn = false;
                    soundPlayer.stop();
                }
                byte[] record = new byte[1];
                record[0] = soundLevel;
                saveStore.write("tangram", 1, record);
                nextState = 8;
                break;
            case 6:
            case 16:
                menuIndex = 2;
                return;
        }
    }

    /**
     * Any code other than -100 leaves the title prompt for the main menu.
     */
    private static void onPressKey(int key) {
        if (key != -100) {
            nextState = -4;
        }
    }

    /**
     * cursor is the page shown by textRenderer and stays between 0 and getPageCount() - 1; code 3
     * returns to whichever state opened the text.
     */
    public final void handleScrollKey(int key) {
        switch (key) {
            case 2:
            case 12:
                if (cursor > 0) {
                    cursor -= 1;
                    return;
                }
                break;
            case 3:
                nextState = previousState;
                break;
            case 8:
            case 18:
                if (cursor < textRenderer.getPageCount() - 1) {
                    cursor += 1;
                    return;
                }
                break;
        }
    }

    /**
     * Reads the four hex digits as a 16-bit value and casts it to a char, so "0041" gives "A".
     */
    private static final String parseUnicodeChar(String value) {
        return String.valueOf((char) Short.parseShort(value.trim(), 16));
    }

    /**
     * State 12 entry: stops music, offers only the right icon and loads the full-screen picture
     * that drawMoreGame shows until code 3 returns to the main menu.
     */
    private void showMoreGame() {
        soundPlayer.stop();
        clearIcons();
        setIcons(2);
        backgroundImage = imageLoader.load("MOREGAME");
    }

    private static void onSoftKeyBack(int key) {
        switch (key) {
            case 3:
                nextState = -4;
                break;
        }
    }

    private void drawMoreGame(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(backgroundImage, 0, 0, 20);
    }

    private static void resetCounter() {
        counter = 0;
    }

    /**
     * Loads the next numbered logo every 16 frames: counter 0 loads Logo1, 16 loads Logo2 and 32
     * loads Logo3. The first name without a picture ends the sequence by requesting the loading
     * state -3.
     */
    private void loadLogo() {
        if ((counter & 0xF) == 0) {

            backgroundImage = imageLoader.load(new StringBuffer().append("Logo").append((counter >> 4) + 1).toString());
            if (backgroundImage == null) nextState = -3;
        }
        counter += 1;
    }

    /**
     * Draws the current logo centred on a white background; nothing is drawn before the first logo
     * has loaded.
     */
    private void drawLogo(Graphics g) {
        if (backgroundImage == null) return;
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(backgroundImage, 240 - backgroundImage.getWidth() >> 1, 320 - backgroundImage.getHeight() >> 1, 20);
    }

    /**
     * Any code other than -1 skips the remaining logos.
     */
    private static void onKeyGo(int key) {
        if (key != -1) {
            nextState = -3;
        }
    }

    /**
     * Eleven steps drive the bar, but loadAssets has work only for steps 1 to 9; steps 10 and 11
     * just complete the bar before loadAndAdvance moves on.
     */
    private void resetLoading() {
        totalSteps = 11;
        loadStep = 0;
        loadProgress = 0;
    }

    /**
     * Converts the step into bar pixels out of 212: step 5 of 11 gives 212 * 5 / 11 = 96.
     */
    private void advanceLoading() {
        loadStep += 1;
        loadProgress = (212 * loadStep / totalSteps);
    }

    /**
     * Performs one step per frame so the bar is repainted between loads. Step 1 must come first:
     * it creates the engine and resources that steps 2, 6 and 7 use, and it reads the sound byte
     * of record 1, writing a default level of 3 on the first run.
     */
    private void loadAssets() {
        advanceLoading();
        switch (loadStep) {

            case 1:
                engine = new PuzzleScreen(this);
                resources = new Resources();

                byte[] record = saveStore.read("tangram", 1);
                if (record == null) {
                    record = new byte[1];
                    soundOn = true; //默认是打开的
                    soundLevel = 3;
                    record[0] = soundLevel;
                    saveStore.write("tangram", 1, record);
                } else {
                    this.soundLevel = record[0];
                    if (this.soundLevel > 0) soundOn = true;
                    else soundOn = false;
                }
                break;
            case 2:
                // loadScore writes into engine.level and engine.score, so it needs the engine
                // created in step 1.
                loadRanks();
                loadLevelData();
                loadScore();
                break;
            case 3:
                charImages = new Image[2];
                numberImage = imageLoader.load("number");
                charImages[0] = imageLoader.load("charactor1");
                charImages[1] = imageLoader.load("charactor2");
                break;
            case 4:
                scoreImages = new Image[4];
                for (int i = 0; i < 4; i++)
                    scoreImages[i] = imageLoader.load(new StringBuffer().append("score").append(i).toString());
                break;

            case 5:
                tipImages = new Image[8];
                for (int i = 0; i < 8; i++) {
                    tipImages[i] = imageLoader.load(new StringBuffer().append("tishi").append(i + 1).toString());
                }
                break;
            case 6:
                resources.load(5, Config.resourceData);
                break;
            case 7:
                // The five actors share the resources and the engine created in step 1.
                actors = new Actor[5];
                for (int i = 0; i < 5; i++)
                    actors[i] = new Actor(resources, engine);
                break;
            case 8:
                iconImages = new Image[5];
                for (int i = 0; i < 5; i++) {
                    iconImages[i] = imageLoader.load(new StringBuffer().append("fuhao").append(i).toString());
                }
                break;

            case 9:
                // soundPlayer stays null until this step; the sound prompt and the menus that call
                // it only open after loading ends.
                soundPlayer = new SoundPlayer(1, 2);
                System.out.println("=====sound load over!=====");
                break;
        }
    }

    /**
     * Loads the two strips that drawLanguageMenu cuts row by row, and shows the left icon.
     */
    private void loadLanguage() {
        captionImage = imageLoader.load("language1");
        subtitleImage = imageLoader.load("language2");
        setIcons(1);
    }

    /**
     * Draws five rows 20 pixels apart. For row i, both strips are shifted up by i rows (9 pixels
     * in captionImage, 16 in subtitleImage) so the clip window shows only row i; for i = 2 the
     * caption clip starts at y 153 and the strip at y 135, exposing strip rows 18 to 26. The
     * highlight bar starts at y 116 for the first row.
     */
    private void drawLanguageMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(12936216);
        g.fillRect(0, 118 + (menuIndex - 1) * 20 - 2, 240, 6);
        for (int i = 0; i < 5; i++) {
            g.setClip(120, 113 + i * 20, 45, 9);
            g.drawImage(captionImage, 120, 113 + i * 20 - i * 9, 20);
            g.setClip(80, 110 + i * 20, 16, 16);
            g.drawImage(subtitleImage, 80, 110 + i * 20 - i * 16, 20);
        }
    }

    /**
     * The selection wraps between 1 and 5; confirming stores it as language and opens the sound
     * prompt, state 9.
     */
    private void onLanguageKey(int key) {
        switch (key) {
            case 2:
            case 12:
                menuIndex = (menuIndex > 1 ? menuIndex - 1 : 5);
                return;
            case 5:
            case 9:
            case 15:
                language = (byte) menuIndex;

                nextState = 9;
                break;
            case 8:
            case 18:
                menuIndex = (menuIndex < 5 ? menuIndex + 1 : 1);
                return;
        }
    }

    /**
     * Frees the menu pictures and stops music before the level pictures load. loadStep restarts at
     * 0, so loadBackgrounds idles for one frame before step 1.
     */
    private void enterLoading() {
        releaseMenuImages();
        soundPlayer.stop();
        bandHeight = 80;
        cursor = 0;
        loadStep = 0;
    }

    /**
     * Steps 1 to 5 run one per frame, and loadStep increments after each. Step 4 loads the level
     * through engine.loadLevel, and step 5 hands over to state -5, already showing the pause
     * screen if hideNotify came during loading.
     */
    private void loadBackgrounds() {
        switch (loadStep) {
            case 1:
                backImages = new Image[9];
                for (int i = 0; i < 8; i++) {
                    backImages[i] = imageLoader.load(new StringBuffer().append("back").append(i + 1).toString());
                }
                break;
            case 2:
                // Rows 0, 1, 3, 5 and 6 get eight pictures each, row 2 gets four and row 4 gets
                // two; the other slots stay null.
                tileImages = new Image[7][8];
                for (int i = 0; i < 8; i++) {
                    tileImages[0][i] = imageLoader.load(new StringBuffer().append("4ban").append(i + 1).toString());
                    tileImages[1][i] = imageLoader.load(new StringBuffer().append("5ban").append(i + 1).toString());
                    tileImages[3][i] = imageLoader.load(new StringBuffer().append("3ban").append(i + 1).toString());
                    tileImages[5][i] = imageLoader.load(new StringBuffer().append("1ban").append(i + 1).toString());
                    tileImages[6][i] = imageLoader.load(new StringBuffer().append("2ban").append(i + 1).toString());

                    if (i < 4) {
                        tileImages[2][i] = imageLoader.load(new StringBuffer().append("6ban").append(i + 1).toString());
                    }
                    if (i >= 2) continue;
                    tileImages[4][i] = imageLoader.load(new StringBuffer().append("7ban").append(i + 1).toString());
                }

                break;
            case 3:
                uiImages = new Image[8];
                for (int i = 0; i < 8; i++) {
                    uiImages[i] = imageLoader.load(new StringBuffer().append("ui").append(i).toString());
                }

                break;
            case 4:
                dialogImages = new Image[2];
                dialogImages[0] = imageLoader.load("dialog1");
                dialogImages[1] = imageLoader.load("dialog2");
                engine.loadLevel(targetSubLevel);
                break;
            case 5:
                soundState = 1;
                if (resumePending) {
                    screenMode = 52;
                    soundState = 2;
                }
                nextState = -5;
                break;
        }

        loadStep += 1;
    }

    /**
     * Ten squares, two per loading step: square i is coloured when i / 2 < loadStep, so at
     * loadStep 3 squares 0 to 5 are filled.
     */
    private void drawLevelLoading(Graphics g) {
        drawBand(g, palette[3]);
        g.setColor(0);
        g.drawString(GameText.loadingText[language - 1], 48, 140, 20);
        for (int i = 0; i < 10; i++) {
            g.setColor(0);
            g.drawRect(60 + i * 11 - 10, 159, 7, 7);
            g.setColor(16777215);
            if (i / 2 < loadStep) {
                g.setColor(palette[5]);
            }
            g.fillRect(60 + i * 11 - 9, 160, 6, 6);
        }
    }

    /**
     * Moves to the language screen once loadStep passes 10, that is, on the eleventh step.
     */
    private void loadAndAdvance() {
        loadAssets();
        if (loadStep > 10) {
            nextState = 1;
        }
    }

    /**
     * Each filled column gets a grey of 64 + |32 - (i mod 64)| * 4, a stripe that repeats every 64
     * pixels: column 0 is 192, column 32 is 64 and column 63 is 188.
     */
    private void drawProgressBar(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(largeFont);
        g.setColor(16777215);
        g.drawRect(12, 162, 216, 12);
        for (int i = 0; i < loadProgress; i++) {
            int grey = 64 + (Math.abs(32 - (i & 0x3F)) << 2);
            g.setColor(grey, grey, grey);
            g.fillRect(14 + i, 164, 1, 9);
        }
    }

    /**
     * State 9 entry: sets up the sound question with yes selected; paint draws its background and
     * then drawOptionRow.
     */
    private void enterPrepare() {
        menuIndex = 1;
        setIcons(1);
        backgroundImage = imageLoader.load("prepare1");
        subtitleImage = imageLoader.load("Title1");
        captionImage = imageLoader.load("soundprepare");
    }

    private void releaseCaptions() {
        subtitleImage = null;
        captionImage = null;
    }

    /**
     * Entry of the press-key screen, state 8; music starts only when the stored level is above 0.
     */
    private void playMenuMusic() {
        if (soundLevel > 0)
            soundPlayer.play(1, -1);
    }

    /**
     * Restarts the slide-in from a zero-sized menu and loads the four menu pictures only if they
     * are not already held. The item list depends on the GameLinkEnabled application property,
     * which is decoded first: exactly "TRUE" keeps all of mainMenuItems, while anything else,
     * including a missing property, keeps entries 0 to 4 plus entry 6.
     */
    private void enterMenu() {
        gameStarted = false;
        if (soundLevel > 0)
            soundPlayer.play(1, -1);

        setIcons(1);
        menuWidth = 0;
        menuHeight = 0;
        menuIndex = 1;
        animating = true;
        inSubMenu = false;

        if (menuImages == null) {
            menuImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                menuImages[i] = imageLoader.load(new StringBuffer().append("menu").append(i + 1).toString());
            }
        }

        continuingGame = false;
        subtitleImage = imageLoader.load("Title1");
        backgroundImage = imageLoader.load("Title");
        if (unescapeUnicode(midlet.getAppProperty("GameLinkEnabled")).equals("TRUE"))
            menuItems = GameText.mainMenuItems[(language - 1)];
        else {
            menuItems = new String[6];
            for (int i = 0; i < 6; i++) {
                if (i < 5) {
                    menuItems[i] = GameText.mainMenuItems[(language - 1)][i];
                } else {
                    menuItems[i] = GameText.mainMenuItems[(language - 1)][6];
                }

            }

        }

        // onMenuKey treats item 6 as state 12 only when itemCount is 7, so in the shortened list
        // item 6 leads to the exit dialog.
        itemCount = menuItems.length;
    }

    /**
     * Both halves run every frame, and each does nothing unless its own flag, selecting or
     * animating, is set.
     */
    private void animateMenu() {
        slideOutMenu();
        slideInMenu();
    }

    private void releaseMenuImages() {
        backgroundImage = null;
        menuImages = null;
        captionImage = null;
        subtitleImage = null;
    }

    /**
     * The prompt alternates between black and white every two frames and is centred on x 120 with
     * anchor 17, TOP|HCENTER.
     */
    private void drawPressKey(Graphics g) {
        g.setColor(frameTick / 2 % 2 * 16777215);
        g.drawString(GameText.pressKeyText[language - 1], 120, 268, 17);
        if (animFrame != 2) {
            animFrame = (byte) (animFrame + 1);
            return;
        }
        animFrame = 0;
    }

    /**
     * menuIndex % 2 makes yes white when menuIndex is 1, and (menuIndex + 1) % 2 makes no white
     * when it is 2; the other choice is drawn black.
     */
    private void drawOptionRow(Graphics g) {
        fillPanel(g, 5, 150, 230, 45, 16767330, 0);

        g.setColor(0);
        g.drawString(GameText.soundPrompt[language - 1], 120, 154, 17);

        g.setColor(menuIndex % 2 * 16777215);
        g.drawString(GameText.yesText[language - 1], 80, 175, 20);
        g.setColor((menuIndex + 1) % 2 * 16777215);
        g.drawString(GameText.noText[language - 1], 150, 175, 20);
    }

    /**
     * Shrinks the menu 10 pixels wide and 2 high per frame and switches state only once the height
     * reaches 0. From the full 125 by 18 this takes nine shrinking frames plus one that sees the
     * zero, so the width is still 25 when the main menu opens state 5 or state 5 returns to -4.
     */
    private void slideOutMenu() {
        if (selecting) {
            if (menuWidth > 0) {
                menuWidth -= 10;
                menuWidth = (menuWidth <= 0 ? 0 : menuWidth);
            }
            if (menuHeight > 0) {
                menuHeight -= 2;
                menuHeight = (menuHeight >= 0 ? menuHeight : 0);
                return;
            }
            selecting = false;
            if (currentState == -4) {
                nextState = 5;
                return;
            }
            if (currentState == 5) {
                nextState = -4;
                return;
            }
        }
    }

    /**
     * Grows the menu 20 wide and 1 high per frame. From 0 the width runs 20, 40 and so on up to
     * 140 over seven frames; the eighth frame snaps it to 125 by 18 and clears animating, which
     * lets onMenuKey accept keys again.
     */
    private void slideInMenu() {
        if (animating) {
            if (menuWidth < 125) {
                menuWidth += 20;
                menuHeight += 1;
            } else {

                menuWidth = 125;
                menuHeight = 18;
                animating = false;
            }
        }
    }

    /**
     * Used by states -4, 5 and 13. Rows are 30 pixels apart, and each panel is 50 + menuWidth wide
     * and 6 + menuHeight tall. Labels are clipped to menuHeight * 16 / 18 + 2 pixels, so they are
     * revealed as the panel grows, and they are drawn only while gameStarted is false.
     */
    private void drawMainMenu(Graphics g) {

        g.setFont(smallFont);

        drawMenuConnector(g, 80, 91);

        g.drawImage(menuImages[0], 6, 68, 20);
        g.drawImage(menuImages[2], 11, 90 + (menuIndex - 1) * 30, 20);

        g.drawImage(menuImages[3], 222, 96 + (menuIndex - 1) * 30, 20);
        g.setClip(15, 68, 28, 7);
        // Shifts the strip of 7-pixel rows so the clip shows the chosen language's row.
        g.drawImage(menuImages[1], 15, 73 - (language - 1) * 7 - 5, 20);

        if (!gameStarted) {
            for (int i = 0; i < menuItems.length; i++) {
                // The selected row gets the highlight colours and is enlarged by animFrame pixels
                // on every side, but only when no slide is running.
                if ((i == menuIndex - 1) && (!selecting) && (!animating)) {
                    g.setClip(70 - animFrame - 1 - 29, 91 - animFrame + i * 30 - 7, menuWidth + animFrame * 2 + 3 + 50, menuHeight + animFrame * 2 + 4 + 6 + 10);

                    fillPanel(g, -animFrame + 70 - 29, -animFrame + i * 30 + 91 + 2 - 7, 50 + menuWidth + animFrame * 2, 6 + menuHeight + animFrame * 2, palette[1], 16777215);

                    g.drawRect(-animFrame + 70 - 1 - 29, -animFrame + i * 30 + 91 - 7, 50 + menuWidth + animFrame * 2 + 2, 6 + menuHeight + animFrame * 2 + 3);

                    g.setClip(43, i * 30 + 91 - 2, menuWidth + 50, menuHeight * 16 / 18 + 2);
                    g.setColor(0);
                } else {
                    g.setClip(40, i * 30 + 91 - 7, 50 + menuWidth + 3, 6 + menuHeight + 4 + 10);

                    fillPanel(g, 41, i * 30 + 91 + 2 - 7, 50 + menuWidth, 6 + menuHeight, 0, palette[0]);

                    g.drawRect(40, i * 30 + 91 - 7, 50 + menuWidth + 2, 6 + menuHeight + 3);

                    g.setClip(43, i * 30 + 91 - 2, menuWidth + 50, menuHeight * 16 / 18 + 2);

                    g.setColor(16777215);
                }
                g.drawString(menuItems[i], 131, 91 + i * 30 - 5 + 2 + 5, 17);
            }
        }
        // During a slide animFrame stays 0 so the highlight cannot pulse; otherwise it flips
        // between 0 and 1 every two frames.
        if (selecting || animating) {
            animFrame = 0;
            return;
        }
        animFrame = (byte) (frameTick / 2 % 2);
    }

    /**
     * Draws a bracket: a horizontal line above the first row, a vertical spine at sx - 49 down to
     * the last row, and a bullet with a stub line for each row, 30 pixels apart.
     */
    private void drawMenuConnector(Graphics g, int sx, int sy) {
        g.setColor(0);
        g.drawLine(sx - 75, sy - 10 - 5, sx - 20 - 29, sy - 10 - 5);

        g.drawLine(sx - 20 - 29, sy - 10 - 5, sx - 20 - 29, sy + 5 + (menuItems.length - 1) * 30);

        for (int i = 0; i < menuItems.length; i++) {
            drawBullet(g, sx - 21 - 29, sy + 5 + i * 30);
            g.setColor(0);
            g.drawLine(sx - 20 + 2 - 29, sy + 6 + i * 30, sx - 8, sy + 6 + i * 30);
        }
    }

    /**
     * Draws a 4 by 4 black outline with a 2 by 2 white outline inside it.
     */
    private static void drawBullet(Graphics g, int sx, int sy) {
        g.setColor(0);
        g.drawRect(sx, sy, 3, 3);
        g.setColor(16777215);
        g.drawRect(sx + 1, sy + 1, 1, 1);
    }

    /**
     * Keys are ignored while the menu slides. Codes 2/12 and 8/18 step the selection with
     * wrap-around over itemCount, and confirming item 1 starts the slide-out that leads to state 5
     * instead of switching at once.
     */
    private void onMenuKey(int key) {
        if ((!selecting) && (!animating)) {
            switch (key) {
                case 2:
                case 12:
                    animFrame = 0;
                    if (menuIndex > 1) {
                        menuIndex -= 1;
                        return;
                    }
                    menuIndex = itemCount;
                    return;
                case 5:
                case 9:
                case 15:
                    // With gameStarted false, item 2 opens the ranking (7), item 3 the sound
                    // screen (2), item 4 text state 4 and item 5 text state 3, and item 7, when
                    // present, opens the exit dialog.
                    switch (menuIndex) {
                        case 1:
                            selecting = true;
                            return;
                        case 2:
                            if (!gameStarted) {
                                nextState = 7;
                            }
                            return;
                        case 3:
                            if (gameStarted) {
                                nextState = 3;
                                return;
                            }
                            nextState = 2;
                            return;
                        case 4:
                            if (gameStarted) {
                                nextState = -6;
                                return;
                            }
                            nextState = 4;
                            return;
                        case 5:
                            nextState = 3;
                            return;
                        case 6:
                            if (itemCount == 7) {
                                nextState = 12;
                                return;
                            }
                            nextState = -7;
                            return;
                        case 7:
                            nextState = -7;
                            return;
                        default:
                            return;
                    }
                case 8:
                case 18:
                    animFrame = 0;
                    if (menuIndex < itemCount) {
                        menuIndex += 1;
                        return;
                    }
                    menuIndex = 1;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces each backslash-u escape with four hex digits by that character and copies the text
     * between escapes unchanged. A null input gives an empty string, and a string without escapes
     * comes back whole. Example: "a", an escape for 0041, then "b" decodes to "aAb": "a" is
     * copied, the escape becomes A, and the tail from lastPos + 6 adds "b".
     */
    private static final String unescapeUnicode(String str) {
        decodeBuffer = new StringBuffer();
        decodeBuffer.setLength(0);
        if (str != null) {
            int lastPos = -2;
            // The search restarts one character after each escape, and lastPos + 6 marks where
            // copying resumes.
            for (int pos = str.indexOf("\\u"); (pos < str.length()) && (pos >= 0); pos = str.indexOf("\\u", pos + 1)) {
                if (pos > 0) {
                    decodeBuffer.append(str.substring(lastPos >= 0 ? lastPos + 6 : 0, pos));
                }
                decodeBuffer.append(parseUnicodeChar(str.substring(pos + 2, pos + 6)));
                lastPos = pos;
            }
            if (lastPos >= 0) decodeBuffer.append(str.substring(lastPos + 6));
            else if (lastPos == -2) decodeBuffer.append(str);
        }
        return decodeBuffer.toString();
    }

    /**
     * Stops music while the volume is changed and starts the band closed so that advanceSlide can
     * open it to 80 pixels.
     */
    private void enterSoundScreen() {
        if (soundLevel > 0)
            soundPlayer.stop();

        clearIcons();
        setIcons(2);
        soundImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            soundImages[i] = imageLoader.load(new StringBuffer().append("sound").append(i).toString());
        }
        bandHeight = 0;
        selecting = false;
        animating = true;
        menuIndex = soundLevel;
    }

    private void releaseSoundImages() {
        soundImages = null;
    }

    /**
     * onSoundKey ignores every key until this clears animating.
     */
    private void advanceSlide(int target) {
        if (animating)
            if (bandHeight < target) {
                bandHeight += 16;
            } else animating = false;
    }

    // 在屏幕中央绘制高度为 bandHeight 的横幅，并把裁剪区设为横幅内部
    public final void drawBand(Graphics g, int color) {
        // With bandHeight 80 the band spans y 120 to 199, and the final clip covers y 125 to 194,
        // 70 pixels.
        g.setClip(0, 160 - bandHeight / 2, 240, bandHeight);
        g.setColor(palette[2]);
        g.fillRect(0, 160 - bandHeight / 2, 240, 2);
        g.fillRect(0, 160 + bandHeight / 2 - 2, 240, 2);
        g.setColor(0);
        g.drawLine(0, 160 - bandHeight / 2 + 2, 240, 160 - bandHeight / 2 + 2);
        g.drawLine(0, 160 + bandHeight / 2 - 3, 240, 160 + bandHeight / 2 - 3);
        g.setColor(color);
        g.fillRect(0, 160 - bandHeight / 2 + 3, 240, bandHeight - 6);
        g.setClip(0, 160 - bandHeight / 2 + 5, 240, bandHeight - 10);
    }

    /**
     * Draws five stepped bars: bar i is 8 + 10i pixels tall and is filled when i < soundLevel, so
     * level 3 fills the three shortest. All positions hang off the band's bottom edge, so they
     * move with it as it opens.
     */
    private void drawSoundScreen(Graphics g) {
        if (gameStarted) {
            engine.drawBoard(g);
        } else g.drawImage(backgroundImage, 0, 0, 20);

        drawBand(g, palette[3]);

        for (int i = 0; i < 5; i++) {
            g.setColor(0);

            g.drawLine(75 + i * 15, 160 + bandHeight / 2 - 25 - i * 10, 75 + (i + 1) * 15, 160 + bandHeight / 2 - 25 - i * 10);
            if (i < 4) {
                g.drawLine(90 + i * 15, 160 + bandHeight / 2 - 25 - 10 - i * 10, 90 + i * 15, 160 + bandHeight / 2 - 25 - i * 10);
            }
            g.drawRect(77 + i * 15, 160 + bandHeight / 2 - 23 - i * 10, 10, 8 + i * 10);
            g.setColor(palette[4]);
            if (i < soundLevel) {
                g.fillRect(78 + i * 15, 160 + bandHeight / 2 - 22 - i * 10, 9, 7 + i * 10);
            }
        }

        g.setColor(0);
        g.drawString(GameText.volumeTitle[language - 1], 70, 160 - bandHeight / 2 + 10, 20);
        g.drawImage(soundImages[1], 60, 160 + bandHeight / 2 - 25, 20);

        g.drawImage(soundImages[2], 155, 160 - bandHeight / 2 + 15, 20);
    }

    /**
     * Codes 4/14 lower and 6/16 raise soundLevel within 0 to 5. Code 3 saves it to record 1 and
     * applies it to the player, stopping playback at 0, then goes back to previousState.
     */
    private void onSoundKey(int key) {
        if (animating) return;
        switch (key) {
            case 3:
                byte[] record = new byte[1];
                record[0] = soundLevel;
                saveStore.write("tangram", 1, record);

                if (soundLevel > 0) {
                    soundPlayer.setVolume(soundLevel);
                    soundOn = true;
                } else {
                    soundPlayer.stop();
                    soundOn = false;
                }
                nextState = previousState;
                return;
            case 4:
            case 14:
                if (soundLevel > 0) {
                    soundLevel--;
                    return;
                }
                break;
            case 6:
            case 16:
                if (soundLevel < 5) {
                    soundLevel++;
                }
                break;
        }
    }

    /**
     * Resets paging to the first page and uses height as the band's starting size for
     * advanceSlide; rowWidth and y go to textRenderer.setArea before the text is set.
     */
    public final void showText(String str, int rowWidth, int height, int y) {
        bandHeight = height;
        cursor = 0;
        textRenderer.setArea(rowWidth, y);
        textRenderer.setText(str);
        textRenderer.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    private void drawTextScreen(Graphics g) {
        if (gameStarted)
            engine.drawBoard(g);
        else {
            g.drawImage(backgroundImage, 240 - backgroundImage.getWidth() >> 1, 320 - backgroundImage.getHeight() >> 1, 20);
        }
        drawBand(g, palette[3]);
        g.setColor(0);
        textRenderer.draw(g, 16, 100, 3750201, cursor);
        drawArrows(g);
    }

    /**
     * The arrow width pulses with p = frameTick & 7: lines run for i from |4 - p| to 8 - |4 - p|,
     * so p = 4 draws all nine lines and p = 0 only one. The lower arrow hides on the last page and
     * the upper arrow on the first.
     */
    public final void drawArrows(Graphics g) {
        g.setColor(255, 200, 200);

        if (cursor != textRenderer.getPageCount() - 1) {
            for (int i = Math.abs(4 - (frameTick & 0x7)); i < 9 - Math.abs(4 - (frameTick & 0x7)); i++) {
                g.drawLine(229, 200, 225 + i, 194);
            }
        }
        if (cursor != 0) {
            for (int i = Math.abs(4 - (frameTick & 0x7)); i < 9 - Math.abs(4 - (frameTick & 0x7)); i++) {
                g.drawLine(229, 114, 225 + i, 120);
            }
        }
    }

    /**
     * Reloads the title picture only if backgroundImage is null, which happens after level loading
     * released it.
     */
    private void enterRanking() {
        clearIcons();
        setIcons(2);
        if (backgroundImage == null) backgroundImage = imageLoader.load("Title");
        bandHeight = 80;
    }

    /**
     * Draws five rows 8 pixels apart. Each of the top three rows gets a medal cut from a strip of
     * 7-pixel cells whose frame flips every two frames, and every row shows its rank, score and
     * name.
     */
    private void drawRanking(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 20);
        drawBand(g, palette[6]);
        g.setColor(0);
        g.drawRect(70, 129, 100, 16);
        g.setColor(palette[7 + frameTick / 2 % 2]);
        g.fillRect(71, 130, 99, 15);
        g.setColor(frameTick / 2 % 2 * 16777215);
        g.drawString(GameText.mainMenuItems[language - 1][1], 120, 131, 17);

        g.drawImage(scoreImages[3], 64, 147, 20);

        for (int i = 0; i < 5; i++) {
            if (i < 3) {
                g.setClip(55, 150 + i * 8, 7, 7);
                g.drawImage(scoreImages[1], 55 - frameTick / 2 % 2 * 7, 150 - i * 7 + i * 8, 20);
            }

            PuzzleScreen.drawDigits(g, numberImage, 75, 151 + i * 8, i + 1, 5, 5, 0);
            g.setClip(76, 151 + i * 8, 11, 5);
            g.drawImage(scoreImages[2], 76, 151 - i * 5 + i * 8, 20);
            PuzzleScreen.drawDigits(g, numberImage, 129, 151 + i * 8, rankScores[i], 5, 5, 0);
            drawLetters(g, rankNames[i], 144, 151 + i * 8, 0);
        }
    }

    /**
     * Code 3 returns from the ranking to the main menu.
     */
    private static void onKeyBack(int key) {
        switch (key) {
            case 3:
                nextState = -4;
        }
    }

    /**
     * Runs on every entry to state -5. Music restarts unless sound was left paused with soundState
     * 2. If gameStarted is already true, the running level resumes without a reset; otherwise the
     * engine's state fields are set before startLevel, and gameStarted marks the level as running.
     */
    private void startGame() {
        if ((soundLevel > 0) && (soundState != 2)) {
            soundPlayer.play(1, -1);
        }
        if (gameStarted) return;

        engine.state = 0;
        engine.nextState = 41;
        if (engine.mode == 5) {
            engine.showingMessage = true;
            engine.nextState = 53;
        }
        engine.startLevel();
        gameStarted = true;
    }

    /**
     * Hands each game frame to the engine, applying its pending state before updating.
     */
    private static void stepGame() {
        engine.applyNextState();
        engine.update();
    }

    private static void drawGame(Graphics g) {
        engine.paint(g);
    }

    /**
     * Runs when state -5 is left. While gameStarted is still true the level pictures are kept;
     * otherwise the engine buffer and the four level picture sets are dropped and a garbage
     * collection is requested.
     */
    private void closeGame() {
        if (gameStarted) return;
        if (engine != null) {
            engine.releaseBuffer();
        }
        System.out.println("close game.....");

        backImages = null;
        tileImages = null;
        uiImages = null;
        dialogImages = null;
        System.gc();
    }

    private static void onGameKey(int key) {
        engine.onKey(key);
    }

    private static void onGameKeyRelease(int key) {
        engine.onKeyReleased(key);
    }

    /**
     * counter starts at 0, so exitAfterDelay does nothing until yes is confirmed.
     */
    private void enterExit() {
        menuIndex = 1;
        captionImage = imageLoader.load("dialog1");
        counter = 0;
    }

    /**
     * Counts down the 10 frames set by onExitKey, at least 700 ms with the 70 ms sleep, then frees
     * the engine, ends the run loop and calls midlet.destroyApp(true).
     */
    private void exitAfterDelay() {
        if (counter > 0) {
            counter -= 1;
            if (counter == 0) {
                releaseEngine();
                stop();
                midlet.destroyApp(true);
            }
        }
    }

    /**
     * The dialog picture is centred on the screen with anchor 3; menuIndex 1 draws yes white and
     * no black, and menuIndex 2 the reverse.
     */
    private void drawExitDialog(Graphics g) {
        g.drawImage(captionImage, 120, 160, 3);

        g.setColor(16777215);
        g.drawString(GameText.exitPrompt[language - 1], 120, 142, 17);

        g.setColor(menuIndex % 2 * 16777215);
        g.drawString(GameText.yesText[language - 1], 70, 159, 20);
        g.setColor((menuIndex - 1) % 2 * 16777215);
        g.drawString(GameText.noText[language - 1], 140, 159, 20);
    }

    private void releaseCaption() {
        captionImage = null;
    }

    /**
     * Confirming yes pauses sound and starts the shutdown countdown; confirming no returns to the
     * main menu.
     */
    private void onExitKey(int key) {
        switch (key) {
            case 4:
            case 14:
                menuIndex = 1;
                return;
            case 5:
            case 9:
            case 15:
                if (menuIndex == 1) {
                    soundPlayer.pause();
                    counter = 10;
                    return;
                }
                nextState = -4;
                break;
            case 6:
            case 16:
                menuIndex = 2;
                return;
        }
    }

    /**
     * Entry of state 5, which reuses the main-menu slide-in with the mode items. itemCount comes
     * from the first language's list, so every language's list is read with that length.
     */
    private void enterLevelMenu() {
        gameStarted = false;

        setIcons(1);
        setIcons(2);
        menuWidth = 0;
        menuHeight = 0;
        menuIndex = 1;
        animating = true;
        menuItems = GameText.modeMenuItems[(language - 1)];

        if (menuImages == null) {
            menuImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                menuImages[i] = imageLoader.load(new StringBuffer().append("menu").append(i + 1).toString());
            }
        }

        itemCount = GameText.modeMenuItems[0].length;
        if (soundLevel > 0)
            soundPlayer.play(1, -1);
    }

    private void onLevelMenuKey(int key) {
        switch (key) {
            case 2:
            case 12:
                if (menuIndex > 1) {
                    menuIndex -= 1;
                    return;
                }
                menuIndex = itemCount;
                return;
            // Code 3 starts the slide-out, after which slideOutMenu returns to the main menu.
            case 3:
                selecting = true;
                break;
            case 5:
            case 9:
            case 15:
                // Each item sets engine.mode and a target. Item 1 is mode 5 at level 1, sub-level
                // 1; item 2 is mode 3 through the level select; item 3 is mode 2 with a random
                // sub-level through the challenge menu. Item 4 is mode 1 with a random level and
                // sub-level, each the remainder of a random int by 10 plus one; item 5 is mode 4
                // and keeps the previous targetSubLevel.
                switch (menuIndex) {
                    case 1:
                        engine.mode = 5;
                        engine.level = 1;
                        targetSubLevel = 1;
                        nextState = 11;
                        break;
                    case 2:
                        engine.mode = 3;
                        nextState = 6;
                        break;
                    case 3:
                        engine.mode = 2;
                        engine.level = 1;
                        targetSubLevel = (Math.abs(random.nextInt()) % 20 + 1);
                        nextState = 13;
                        break;

                    case 4:
                        engine.mode = 1;
                        engine.level = Math.abs(random.nextInt()) % 10 + 1;
                        targetSubLevel = (Math.abs(random.nextInt()) % 10 + 1);
                        nextState = 11;
                        break;

                    case 5:
                        engine.mode = 4;
                        nextState = 11;
                        break;
                }

                return;
            case 8:
            case 18:
                if (menuIndex < itemCount) {
                    menuIndex += 1;
                    return;
                }
                menuIndex = 1;
                return;
        }
    }

    /**
     * Shows the menu at full size with no slide-in, reusing drawMainMenu for the challenge items.
     */
    private void enterChallengeMenu() {
        menuWidth = 125;
        menuHeight = 18;
        menuIndex = 1;
        menuItems = GameText.challengeMenuItems[language - 1];
        itemCount = menuItems.length;
    }

    private void onChallengeKey(int key) {
        switch (key) {
            case 2:
            case 12:
                if (menuIndex > 1) {
                    menuIndex -= 1;
                    return;
                }
                menuIndex = itemCount;
                return;
            case 3:
                nextState = 5;
                break;

            case 5:
            case 9:
            case 15:
                switch (menuIndex) {
                    case 1:
                        engine.mode = 2;
                        engine.level = 1;
                        targetSubLevel = (Math.abs(random.nextInt()) % 20 + 1);
                        nextState = 11;
                        break;
                    case 2:
                        // Continuing needs no level in progress and a record 3 with a nonzero
                        // level; when loadScore returns true it has already restored engine.level
                        // and engine.score.
                        if (!gameStarted && loadScore()) {
                            engine.mode = 2;
                            targetSubLevel = (Math.abs(random.nextInt()) % 20 + 1);
                            continuingGame = true;
                            nextState = 11;
                        }
                        break;
                }

                return;
            case 8:
            case 18:
                if (menuIndex < itemCount) {
                    menuIndex += 1;
                    return;
                }
                menuIndex = 1;
                return;
        }
    }

    /**
     * Starts an empty name with the cursor at position 1 and letter index 0.
     */
    private void enterNameInput() {
        setIcons(1);
        playerName = "";
        menuIndex = 1;
        charIndex = 0;
        gameStarted = false;
        captionImage = imageLoader.load("nameBG");
    }

    private void releaseNameImage() {
        captionImage = null;
    }

    /**
     * Typed letters come from charImages[1] at 6 pixels each. The black box marks the cursor at x
     * 104 + 6 * menuIndex, and the candidate letter is cut from the strip at charIndex * 5 inside
     * it.
     */
    private void drawNameInput(Graphics g) {
        g.drawImage(captionImage, 42, 119, 20);

        g.setColor(0);
        g.drawString(GameText.nameTitle[(language - 1)], 85, 126, 20);
        g.drawString(GameText.nameHint[(language - 1)], 87, 144, 20);
        g.setColor(0);
        g.fillRect(104 + menuIndex * 6, 174, 7, 8);
        drawLetters(g, playerName, 110, 175, 1);
        g.setClip(105 + menuIndex * 6, 175, 5, 5);
        g.drawImage(charImages[1], 105 + menuIndex * 6 - charIndex * 5, 175, 20);
    }

    /**
     * menuIndex stays one past the name's length. Code 4 deletes the last letter, so "ab" with 3
     * becomes "a" with 2, and code 6 commits the candidate while the name has at most three
     * letters. Codes 5 and 9 append the candidate, store the name in the slot from insertRank,
     * save record 2 and show the ranking.
     */
    private void onNameKey(int key) {
        switch (key) {
            case 4:
                if (menuIndex > 1) {
                    menuIndex -= 1;
                    playerName = playerName.substring(0, menuIndex - 1);
                }
                charIndex = 0;
                return;
            case 5:
            case 9:
                playerName = new StringBuffer().append(playerName).append(GameText.letters[charIndex]).toString();

                rankNames[rankIndex] = playerName;
                saveRanks();
                nextState = 7;
                break;
            case 6:
                if (menuIndex < 5) {
                    playerName = new StringBuffer().append(playerName).append(GameText.letters[charIndex]).toString();

                    menuIndex = playerName.length() + 1;
                    charIndex = 0;
                    return;
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Codes 12 to 16 pick within a group of three indexes starting at (key - 12) * 3,
                // offset by (charIndex + 1) % 3: pressing 12 repeatedly from 0 gives 1, 2, 0, 1.
                charIndex = ((key - 12) * 3 + ++charIndex % 3);
                return;
            case 17:
                // Code 17 cycles the four indexes 15 to 18. A result below 15 resets to 15: from
                // index 0 the sum is 15 + (-14 % 4) = 13, which becomes 15, and from 18 it wraps
                // to 15.
                charIndex = (key - 12) * 3 + ((++charIndex - (key - 12) * 3) % 4);
                if (charIndex < (key - 12) * 3) {
                    charIndex = ((key - 12) * 3);
                    return;
                }
                break;

            case 18:
                // Codes 18 and 19 work the same way on three indexes from 19 and four from 22, so
                // all groups together cover indexes 0 to 25.
                charIndex = (key - 12) * 3 + 1 + ((++charIndex - ((key - 12) * 3 + 1)) % 3);
                if (charIndex < (key - 12) * 3 + 1) {
                    charIndex = ((key - 12) * 3 + 1);
                    return;
                }
                break;

            case 19:
                charIndex = (key - 12) * 3 + 1 + ((++charIndex - ((key - 12) * 3 + 1)) % 4);
                if (charIndex < (key - 12) * 3 + 1) {
                    charIndex = ((key - 12) * 3 + 1);
                    return;
                }
                break;
        }
    }

    /**
     * Black screen with each pause line centred, 15 pixels apart from y 160; drawIcons also checks
     * screenMode, so no icons are drawn over it.
     */
    private void drawPauseScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        for (int i = 0; i < GameText.pauseLines[(language - 1)].length; i++) {
            g.drawString(GameText.pauseLines[(language - 1)][i], 120, 160 + i * 15, 17);
        }
    }

    /**
     * Only code 9 closes the pause screen. For a pause deferred from level loading, the player's
     * remembered track is first set to 2 with -1. Music restarts only if it was paused, with
     * soundState 2, and is then marked as running again.
     */
    private void onResumeKey(int key) {
        if (key == 9) {
            if (resumePending) {
                resumePending = false;
                if (soundLevel > 0) {
                    soundPlayer.lastPlayed[0] = 2;
                    soundPlayer.lastPlayed[1] = -1;
                }
            }
            screenMode = 0;
            if ((soundLevel > 0) && (soundState == 2)) {
                if ((soundPlayer.lastPlayed[0] != -1) && (soundPlayer.lastPlayed[1] != 1)) {
                    soundPlayer.play(soundPlayer.lastPlayed[0], soundPlayer.lastPlayed[1]);
                }

                soundState = 1;
            }
        }
    }

    /**
     * Loads the ten level-select pictures, reloads the title pictures only if level loading
     * released them, and restarts menu music.
     */
    private void enterLevelSelect() {
        menuIndex = 1;
        gameStarted = false;
        bandHeight = 100;
        setIcons(1);
        setIcons(2);
        levelImages = new Image[10];
        for (int i = 0; i < 10; i++) {
            levelImages[i] = imageLoader.load(new StringBuffer().append("level").append(i).toString());
        }

        if (backgroundImage == null) {
            backgroundImage = imageLoader.load("Title");
            subtitleImage = imageLoader.load("Title1");
        }

        if (soundLevel > 0)
            soundPlayer.play(1, -1);
    }

    private void releaseLevelImages() {
        levelImages = null;
    }

    /**
     * Draws one icon per world, chosen by levelStars[i] + 1, 15 pixels apart and alternating
     * between y 152 and 184. The marker at 49 + 15 * (menuIndex - 1) points at the selected world,
     * and totalScore is printed with a percent sign.
     */
    private void drawWorldList(Graphics g) {
        drawBand(g, palette[3]);

        g.drawImage(levelImages[0], 80, 122, 20);
        g.setColor(0);
        g.drawString(new StringBuffer().append(GameText.levelLabel[language - 1]).append("  ").append(String.valueOf(menuIndex)).toString(), 130, 117, 17);

        g.drawImage(levelImages[5], 120, 169, 17);
        g.drawImage(levelImages[4], 49 + (menuIndex - 1) * 15, 171, 20);
        for (int i = 0; i < 10; i++) {
            g.drawImage(levelImages[(levelStars[i] + 1)], 45 + i * 15, i % 2 == 0 ? 152 : 184, 20);
        }
        g.setColor(16777215);
        g.drawString(new StringBuffer().append(GameText.progressLabel[(language - 1)]).append("  ").append(String.valueOf(totalScore)).append("%").toString(), 120, 132, 17);
    }

    /**
     * Draws ten stage cells in two rows of five, 24 by 21 pixels apart. The selected cell blinks
     * by shifting a 23-pixel strip, and each cell's picture is levelImages[6 + value].
     */
    private void drawStageGrid(Graphics g) {
        drawBand(g, palette[3]);

        g.drawImage(levelImages[0], 74, 130, 20);
        g.setColor(0);
        g.drawString(new StringBuffer().append(GameText.levelLabel[language - 1]).append("  ").append(String.valueOf(engine.level)).toString(), 130, 126, 17);

        g.setClip(57 + (menuIndex - 1) % 5 * 24, 146 + (menuIndex - 1) / 5 * 21, 23, 17);

        g.drawImage(levelImages[9], 57 + (menuIndex - 1) % 5 * 24 - frameTick / 2 % 2 * 23, 146 + (menuIndex - 1) / 5 * 21, 20);

        // Worlds whose levelStars value is 2 show every stage through levelAvailable; the others
        // show levelFlags.
        byte[] stars = levelStars[(engine.level - 1)] == 2 ? levelAvailable : levelFlags;

        for (int i = 0; i < 10; i++) {
            g.setClip(57 + i % 5 * 24, 146 + i / 5 * 21, 23, 17);

            g.drawImage(levelImages[(6 + stars[i])], 61 + i % 5 * 24, 150 + i / 5 * 21, 20);

            if (stars[i] == 1) g.drawImage(levelImages[8], 68 + i % 5 * 24, 157 + i / 5 * 21, 20);
            // Stages 1 to 9 get a 0 drawn to the left of their number.
            if (i < 9) {
                PuzzleScreen.drawDigits(g, numberImage, 69 + i % 5 * 24, 152 + i / 5 * 21, 0, 5, 5, 0);
            }
            PuzzleScreen.drawDigits(g, numberImage, 74 + i % 5 * 24, 152 + i / 5 * 21, i + 1, 5, 5, 0);
        }
    }

    /**
     * The world list and the stage grid share menuIndex 1 to 10. Codes 4/14 and 6/16 step it with
     * wrap-around, and only inside the grid do 2/12 and 8/18 move it by 5 between rows. Confirming
     * a world opens its grid only if its levelStars entry is nonzero, and confirming a stage loads
     * it as targetSubLevel. Code 3 leaves the grid first, then the screen.
     */
    private void onStageKey(int key) {
        switch (key) {
            case 2:
            case 12:
                if (inSubMenu && menuIndex > 5) {
                    menuIndex -= 5;
                    return;
                }
                break;
            case 3:
                if (inSubMenu) {
                    inSubMenu = false;
                    menuIndex = 1;
                    return;
                }
                nextState = 5;
                break;
            case 4:
            case 14:
                if (menuIndex > 1) {
                    menuIndex -= 1;
                    return;
                }
                menuIndex = 10;
                return;
            case 5:
            case 9:
            case 15:
                if (inSubMenu) {
                    targetSubLevel = menuIndex;
                    nextState = 11;
                    return;
                }
                if (levelStars[(menuIndex - 1)] != 0) {
                    engine.level = menuIndex;
                    inSubMenu = true;
                    menuIndex = 1;
                    return;
                }
                break;
            case 6:
            case 16:
                if (menuIndex < 10) {
                    menuIndex += 1;
                    return;
                }
                menuIndex = 1;
                return;
            case 8:
            case 18:
                if (inSubMenu && menuIndex <= 5) {
                    menuIndex += 5;
                    return;
                }
                break;
        }
    }

    /**
     * Glyphs sit 5 pixels apart in charImages[type], starting at 'a'. Each character is cut out by
     * clipping a 5x5 cell and shifting the strip left by (c - 'a') * 5, so 'c' shifts it 10
     * pixels; characters advance 6 pixels.
     */
    private void drawLetters(Graphics g, String s, int x, int y, int type) {
        for (int i = 0; i < s.length(); i++) {
            g.setClip(x + i * 6, y, 5, 5);
            g.drawImage(charImages[type], x - (s.charAt(i) - 97) * 5 + i * 6, y, 20);
        }
    }

    /**
     * The frame reaches one pixel above, below and to the right of the fill and shares the fill's
     * left column.
     */
    public static void fillPanel(Graphics g, int x, int y, int w, int h, int bkColor, int frameColor) {
        g.setColor(bkColor);
        g.fillRect(x, y, w, h);
        g.setColor(frameColor);
        g.drawRect(x, y - 1, w, h + 1);
    }

    /**
     * Record 3 holds two ints, the given level and then engine.score, in the order loadScore reads
     * them.
     */
    public final void saveScore(int level) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bo);
        try {
            dout.writeInt(level);
            dout.writeInt(engine.score);
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveStore.write("tangram", 3, bo.toByteArray());
    }

    /**
     * Restores engine.level and engine.score from record 3. It returns true when the stored level
     * is nonzero, and false when it is 0 or the record is missing.
     */
    private boolean loadScore() {
        byte[] b;
        if ((b = saveStore.read("tangram", 3)) != null) {
            ByteArrayInputStream bi = new ByteArrayInputStream(b);
            DataInputStream din = new DataInputStream(bi);
            try {
                engine.level = din.readInt();
                engine.score = din.readInt();
                if (engine.level != 0) {
                    return true;
                }
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * Record 2 holds five pairs of a UTF name and an int score, best first, in the layout
     * loadRanks reads back.
     */
    private void saveRanks() {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bo);
        try {
            for (int i = 0; i < 5; i++) {
                dout.writeUTF(rankNames[i]);
                dout.writeInt(rankScores[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveStore.write("tangram", 2, bo.toByteArray());
    }

    /**
     * If reading stops partway, the slots already read keep their new values and the rest keep
     * their defaults.
     */
    private void loadRanks() {

        byte[] b;
        if ((b = saveStore.read("tangram", 2)) != null) {
            ByteArrayInputStream bi = new ByteArrayInputStream(b);
            DataInputStream din = new DataInputStream(bi);

            try {
                for (int i = 0; i < 5; i++) {
                    rankNames[i] = din.readUTF();
                    rankScores[i] = din.readInt();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Record 4 holds totalScore as an int, followed by a levelStars byte and a levelFlags byte for
     * each of ten levels.
     */
    public final void saveLevels() {
    	System.out.println("===========save level data=============");
    	
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bo);
        try {
            dout.writeInt(totalScore);
            for (int i = 0; i < 10; i++) {
                dout.writeByte(levelStars[i]);
                dout.writeByte(levelFlags[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveStore.write("tangram", 4, bo.toByteArray());
    }

    /**
     * Adds to totalScore, which is still 0 when this runs in loading step 2: three levels with
     * value 2 and four flags set give 3 * 10 + 4 = 34.
     */
    private void loadLevelData() {
    	System.out.println("===========load level data=============");

        byte[] b;
        if ((b = saveStore.read("tangram", 4)) != null) {
            ByteArrayInputStream bi = new ByteArrayInputStream(b);
            DataInputStream din = new DataInputStream(bi);
            try {
                // 存档中的总分不直接使用，按各关状态重新累计
                din.readInt();
                for (int i = 0; i < 10; i++) {
                    levelStars[i] = din.readByte();
                    if (this.levelStars[i] == 2) totalScore += 10;
                    this.levelFlags[i] = din.readByte();
                    if (this.levelFlags[i] == 1) totalScore += 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Takes the first slot whose score is below engine.score, shifts it and the slots under it
     * down by one, drops the fifth, and stores the score there. Example: scores 500, 300, 200, 0,
     * 0 with 350 fill slot 1 and become 500, 350, 300, 200, 0. The slot keeps its previous name
     * until onNameKey writes the new one, and a score above no entry returns false.
     */
    public final boolean insertRank() {
        int targetIndex = 0;
        for (int i = 0; i < 5; i++) {
            int rankScore = rankScores[i];
            if (engine.score > rankScore) {
                targetIndex = i + 1;
                break;
            }
        }

        if (targetIndex != 0) {
            for (int i = 4; i >= targetIndex; i--) {
                rankNames[i] = rankNames[(i - 1)];
                rankScores[i] = rankScores[(i - 1)];
            }

            rankScores[(targetIndex - 1)] = engine.score;
            rankIndex = (targetIndex - 1);
            return true;
        }
        return false;
    }
}
