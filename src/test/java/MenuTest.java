/*
 * Drives the start-up, the main menu and the screens behind it through Phone, which runs the game
 * in MicroEmulator and presses key codes on its canvas. Each test first calls Phone.menu,
 * Phone.restart or Phone.launch, so it starts from a known screen whatever the previous test left.
 * The tests then check canvas fields, some read by reflection, and the records that SaveStore
 * reads back from the "tangram" store. The canvas and the store are shared by every test in the
 * JVM, so a test that changes the language sets it back before it ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/** The start, the outer screens and the records, driven with the keys (jobs 1-9 and 20). */
public class MenuTest {

    @Test
    public void startShowsLogoThenFillsLoadingBarThenLanguages() {
        // Ending the game first makes the launch start it anew, so its early screens are seen from
        // the beginning.
        Phone.exit();
        Phone.launch();
        Vector seen = new Vector();
        while (GameCanvas.currentState != 1) {
            Integer s = new Integer(GameCanvas.currentState);
            // The loop polls far faster than the game changes screens, so only a state that
            // differs from the last one recorded is added, which gives one entry per screen.
            if (seen.isEmpty() || !seen.lastElement().equals(s)) seen.addElement(s);
            Thread.yield();
        }
        // The loop stops as soon as state 1 appears, before adding it, so it is added here to
        // complete the sequence.
        seen.addElement(new Integer(1));
        // States seen before -2 are cut off, which leaves the logo, the loading bar and then the
        // language screen.
        assertEquals("[-2, -3, 1]", seen.subList(seen.indexOf(new Integer(-2)), seen.size()).toString());
        assertEquals(212, Phone.canvas.loadProgress);
        assertEquals(11, Phone.canvas.loadStep);
    }

    @Test
    public void languageChosenWrapsAndSetsEveryText() {
        Phone.restart();
        // Up wraps the cursor round to the last of the five languages.
        Phone.key(Phone.UP);
        assertEquals(5, Phone.canvas.menuIndex);
        Phone.key(Phone.FIRE);
        Phone.until("the sound question", Phone.state(9));
        assertEquals(5, Phone.canvas.language);
        Phone.key(Phone.FIRE);
        Phone.until("press a key", Phone.state(8));
        Phone.key(Phone.DOWN);
        Phone.until("the main menu", Phone.state(-4));
        // The item lists are indexed by language minus one, so language 5 gives mainMenuItems[4].
        assertArrayEquals(GameText.mainMenuItems[4], (String[]) Phone.get(Phone.canvas, "menuItems"));
        // Language 1 is restored because Phone.menu picks English only when the language screen is
        // showing, and later tests compare against English texts.
        Phone.canvas.language = 1;
    }

    @Test
    public void soundQuestionYesAndNoAreSavedInRecordOne() {
        Phone.restart();
        Phone.key(Phone.FIRE);
        Phone.until("the sound question", Phone.state(9));
        // Right moves the answer to No before Fire confirms it.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.until("press a key", Phone.state(8));
        assertFalse(Phone.canvas.soundOn);
        // The first byte of record 1 holds the sound setting: No saves 0 and Yes saves 2.
        assertEquals(0, new SaveStore().read("tangram", 1)[0]);

        Phone.restart();
        Phone.key(Phone.FIRE);
        Phone.until("the sound question", Phone.state(9));
        Phone.key(Phone.FIRE);
        Phone.until("press a key", Phone.state(8));
        assertTrue(Phone.canvas.soundOn);
        assertEquals(2, new SaveStore().read("tangram", 1)[0]);
        assertEquals(1, GameCanvas.soundPlayer.lastPlayed[0]);
        assertEquals(-1, GameCanvas.soundPlayer.lastPlayed[1]);
    }

    @Test
    public void mainMenuHasSevenItemsAndWraps() {
        Phone.menu();
        // Seven items with Up wrapping to 7 and Down from 7 wrapping to 1 shows the menu counts
        // from 1.
        assertEquals(7, ((Integer) Phone.get(Phone.canvas, "itemCount")).intValue());
        assertEquals(GameText.mainMenuItems[0][5], ((String[]) Phone.get(Phone.canvas, "menuItems"))[5]);
        Phone.key(Phone.UP);
        assertEquals(7, Phone.canvas.menuIndex);
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.canvas.menuIndex);
    }

    @Test
    public void rankingShowsRecordTwo() throws Exception {
        Phone.menu();
        // Record 2 is written in the form the ranking reads: five pairs of a UTF name and an int
        // score, so entry 3 is "abc3" with 500 - 3 * 100 = 200.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++) {
            out.writeUTF("abc" + i);
            out.writeInt(500 - i * 100);
        }
        new SaveStore().write("tangram", 2, bytes.toByteArray());
        // The game is restarted so that it reads the rewritten record.
        Phone.restart();
        Phone.menu();
        Phone.pick(Phone.canvas, 2);
        Phone.until("the ranking", Phone.state(7));
        assertEquals("abc3", ((String[]) Phone.get(Phone.canvas, "rankNames"))[3]);
        assertEquals(200, Phone.canvas.rankScores[3]);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", Phone.state(-4));
    }

    /**
     * Waits until the sound screen has stopped animating, so that the keys pressed next are not
     * lost while the screen is still moving in.
     */
    private static void openSoundScreen() {
        Phone.menu();
        Phone.pick(Phone.canvas, 3);
        Phone.until("the sound screen", Phone.state(2));
        Phone.until("the band", new Phone.Check() {
            public boolean ok() {
                return !Phone.flag(Phone.canvas, "animating");
            }
        });
    }

    @Test
    public void soundScreenKeepsVolumeWithinFiveAndSavesIt() {
        openSoundScreen();
        // Seven presses each way show the level is kept between 0 and 5 and does not wrap.
        for (int i = 0; i < 7; i++) Phone.key(Phone.RIGHT);
        assertEquals(5, Phone.canvas.soundLevel);
        for (int i = 0; i < 7; i++) Phone.key(Phone.LEFT);
        assertEquals(0, Phone.canvas.soundLevel);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", Phone.state(-4));
        // Level 1 is saved as the first byte of record 1, and any level above 0 counts as sound
        // on.
        assertEquals(1, new SaveStore().read("tangram", 1)[0]);
        assertTrue(Phone.canvas.soundOn);
    }

    @Test
    public void helpAndAboutTurnPagesAndGoBack() {
        Phone.menu();
        Phone.pick(Phone.canvas, 4);
        Phone.until("help", Phone.state(4));
        assertTrue(Phone.canvas.textRenderer.getPageCount() > 1);
        // Up on the first page keeps the cursor at 0, unlike the menus, which wrap.
        Phone.key(Phone.UP);
        assertEquals(0, Phone.canvas.cursor);
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.canvas.cursor);
        // Twenty presses are more than the page count, so the cursor stops on the last page.
        for (int i = 0; i < 20; i++) Phone.key(Phone.DOWN);
        assertEquals(Phone.canvas.textRenderer.getPageCount() - 1, Phone.canvas.cursor);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", Phone.state(-4));

        Phone.menu();
        Phone.pick(Phone.canvas, 5);
        Phone.until("about", Phone.state(3));
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", Phone.state(-4));
    }

    @Test
    public void moreGamesOpensAndGoesBack() {
        Phone.menu();
        Phone.pick(Phone.canvas, 6);
        Phone.until("more games", Phone.state(12));
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", Phone.state(-4));
    }

    @Test
    public void exitNoReturnsToMenuAndYesEndsTheMidlet() {
        Phone.menu();
        Phone.pick(Phone.canvas, 7);
        Phone.until("the exit dialog", Phone.state(-7));
        // Right selects No, so Fire returns to the menu instead of ending the game.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.until("the main menu", Phone.state(-4));
        Phone.exit();
        assertFalse(Phone.canvas.running);
    }

    @Test
    public void recordsSurviveARestart() {
        openSoundScreen();
        // Six presses reach the cap of 5 and Left then leaves 4, the level checked after the
        // restart.
        for (int i = 0; i < 6; i++) Phone.key(Phone.RIGHT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.until("the main menu", Phone.state(-4));
        Phone.canvas.levelFlags[3] = 1;
        Phone.canvas.saveLevels();
        Phone.restart();
        assertEquals(4, Phone.canvas.soundLevel);
        assertEquals(1, Phone.canvas.levelFlags[3]);
        assertNull(new SaveStore().read("no such store", 1));
    }
}
