/*
 * Drives the running MIDlet's menu through a Phone. It presses keys and reads the game's static
 * fields through the emulator's class loader. Each test starts its own emulated phone and waits
 * for the menu loop. It then steps lines with 8 and 2 and chooses one with 5, polling for results
 * because the game thread handles keys on its own schedule. The tear-down stops the game thread so
 * that no spinning loop outlives its test.
 */
package jaldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

import javax.microedition.lcdui.game.TiledLayer;

import org.junit.After;
import org.junit.Test;

/** The menu of the running MIDlet. */
public class MenuTest {

    Phone phone;

    @After
    public void close() throws Exception {
        // phone stays null when a test fails before its emulator starts, so this check keeps the
        // tear-down from hiding that failure behind a NullPointerException.
        if (phone != null) phone.close();
    }

    /** The tile drawn at column 0 of the menu line, '>' marking the selected one. */
    int marker(int line) throws Exception {
        return ((TiledLayer) phone.get("GameScreen", "textLayer")).getCell(0, 11 + line);
    }

    Phone menu() throws Exception {
        phone = new Phone();
        phone.waitForMenu();
        return phone;
    }

    @Test
    public void startShowsTheMenuOverTheBackgrounds() throws Exception {
        menu();
        Object canvas = phone.get("GameHolder", "canvas");
        assertSame(canvas, phone.current());
        assertNotNull(((Object[]) phone.get("GameScreen", "backgroundImages"))[1]);
        assertEquals(0, phone.getInt("GameHolder", "menuIndex"));
        assertEquals(">".charAt(0), GameScreen.longFontIndex.charAt(marker(0)));
    }

    @Test
    public void upAndDownMoveTheSelectionAndWrap() throws Exception {
        menu();
        phone.press("8");
        phone.waitFor("line 1", () -> idx() == 1, 2000);
        // After one press of 8 the marker moves to row 12, and row 11 falls back to tile 0.
        assertEquals(GameScreen.longFontIndex.indexOf('>'), marker(1));
        assertEquals(0, marker(0));
        phone.press("2");
        phone.press("2");
        phone.waitFor("line 8", () -> idx() == 8, 2000);
        phone.press("8");
        phone.waitFor("line 0", () -> idx() == 0, 2000);
    }

    /**
     * Unchecked wrapper, so that the read can sit inside a BooleanSupplier lambda, which cannot
     * throw checked exceptions.
     */
    int idx() {
        try {
            return phone.getInt("GameHolder", "menuIndex");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void instructionsFormReturnsToTheMenuOnOk() throws Exception {
        menu();
        for (int i = 0; i < 5; i++) phone.press("8");
        phone.press("5");
        Object form = phone.form("Instrukce");
        phone.press("SOFT2");
        phone.waitFor("the menu again", () -> phone.current() == canvas(), 2000);
        // The form's waiting flag must be false once OK has brought the canvas back.
        assertEquals(false, Phone.member(form, "waiting"));
    }

    /** Steps down to a line and presses 5 on it. */
    void choose(int line) throws Exception {
        // Steps only downward from the current line, so a line above the selection is never
        // reached. The wait makes sure the last press has landed before 5 is pressed.
        for (int i = idx(); i < line; i++) phone.press("8");
        phone.waitFor("line " + line, () -> idx() == line, 2000);
        phone.press("5");
    }

    /**
     * Chooses the line once for each expected value and waits for that Difficulty field to reach
     * it. The values therefore give the order in which a line cycles from the value a fresh start
     * loads; for example, the difficulty line goes 2, 0, 1.
     */
    void toggles(int line, String field, int... values) throws Exception {
        menu();
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            choose(line);
            phone.waitFor(field + " " + value, () -> {
                try {
                    return phone.getInt("Difficulty", field) == value;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }, 2000);
        }
    }

    @Test
    public void difficultyLineCyclesLowMiddleHigh() throws Exception {
        toggles(1, "difficulty", 2, 0, 1);
    }

    @Test
    public void musicLineTurnsTheSongOffAndOn() throws Exception {
        toggles(2, "musicOn", 0, 1);
    }

    @Test
    public void soundsLineTogglesTheEffects() throws Exception {
        toggles(3, "soundOn", 0, 1);
    }

    @Test
    public void onlineScoreLineToggles() throws Exception {
        toggles(4, "submitEnabled", 0, 1);
    }

    @Test
    public void hiScoreTableScrollsAndFireEndsItEarly() throws Exception {
        menu();
        choose(6);
        phone.waitFor("the table scrolling", () -> phone.inside("GameScreen", "scrollImages"), 2000);
        TiledLayer layer = (TiledLayer) phone.get("GameScreen", "textLayer");
        assertEquals(GameScreen.longFontIndex.indexOf('H'), layer.getCell(14, 0));
        phone.press("5");
        phone.waitFor("the menu again", () -> !phone.inside("GameScreen", "scrollImages"), 1000);
        assertEquals(6, idx());
    }

    @Test
    public void aboutFormReturnsToTheMenuOnOk() throws Exception {
        menu();
        choose(7);
        phone.form("O programu");
        phone.press("SOFT2");
        phone.waitFor("the menu again", () -> phone.current() == canvas(), 2000);
    }

    @Test
    public void exitSavesSettingsAndScoresForTheNextStart() throws Exception {
        // Record stores kept as files here would carry settings and scores from earlier runs. The
        // tree is therefore deleted deepest path first, files before their directories, before a
        // phone that keeps its stores in files starts.
        Path stores = Paths.get("target/home/.microemulator");
        if (Files.exists(stores)) Files.walk(stores).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        phone = new Phone("--rms", "file");
        phone.waitForMenu();
        choose(1);
        phone.waitFor("difficulty 2", () -> Integer.valueOf(2).equals(value("Difficulty", "difficulty")), 2000);
        // Adds the score through the game's own loader, because the test's copy of ResourceLoader
        // is a separate class with its own static table.
        Class.forName("jaldato.ResourceLoader", true, phone.loader).getMethod("addScore", int.class, String.class).invoke(null, 700, "kid");
        phone.press("2");
        phone.press("2");
        phone.waitFor("KONEC", () -> idx() == 8, 2000);
        phone.press("5");
        Thread game = phone.gameThread();
        // Choosing the last line must end the game thread within ten seconds. The second phone
        // must then read back difficulty 2 and the 700 entry at the top of the table.
        game.join(10000);
        assertTrue(!game.isAlive());

        phone = new Phone("--rms", "file");
        phone.waitForMenu();
        assertEquals(2, phone.getInt("Difficulty", "difficulty"));
        Object best = ((Object[]) phone.get("ResourceLoader", "highScores"))[0];
        assertEquals(700, Phone.member(best, "id"));
        assertEquals("kid", Phone.member(best, "name"));
    }

    @Test
    public void heldStarTogglesUnlimitedLivesAndHeldPoundStepsTheLevelOffset() throws Exception {
        menu();
        long start = System.currentTimeMillis();
        // Holding * must take at least 30 seconds to turn on unlimited lives, and holding # at
        // least 15 seconds to raise the level offset to 1. holdUntil releases the key once the
        // flag flips or the limit passes.
        phone.holdUntil("ASTERISK", "unlimited lives", () -> Boolean.TRUE.equals(value("GameHolder", "unlimitedLives")), 40000);
        assertTrue(System.currentTimeMillis() - start >= 30000);
        start = System.currentTimeMillis();
        phone.holdUntil("POUND", "level offset 1", () -> Integer.valueOf(1).equals(value("GameHolder", "levelOffset")), 25000);
        assertTrue(System.currentTimeMillis() - start >= 15000);
    }

    /**
     * Unchecked wrappers like this one and canvas let static fields be read inside BooleanSupplier
     * lambdas.
     */
    Object value(String cls, String name) {
        try {
            return phone.get(cls, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Object canvas() {
        try {
            return phone.get("GameHolder", "canvas");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
