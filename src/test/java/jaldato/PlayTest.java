/*
 * Plays real levels on a running phone. play starts the MIDlet at the menu, writes the starting
 * level offset into GameHolder, and chooses the first line. fire then passes the briefing and
 * waits until the game thread renders the level. After that, the tests steer the game by pressing
 * keys and by writing the sheriff's position, lives, score or kills through reflection, and they
 * read results back the same way.
 */
package jaldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.TiledLayer;

import org.junit.After;
import org.junit.Test;

/** A game in the running MIDlet. */
public class PlayTest {

    Phone phone;

    @After
    public void close() throws Exception {
        if (phone != null) phone.close();
    }

    Object value(String cls, String name) {
        try {
            return phone.get(cls, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    int number(String cls, String name) {
        // Unboxes the Integer that reflection returns for an int field.
        return (Integer) value(cls, name);
    }

    /** Starts the MIDlet, sets the starting level offset as a held # does, and plays from START. */
    void play(int levelOffset) throws Exception {
        phone = new Phone();
        phone.waitForMenu();
        phone.set("GameHolder", "levelOffset", levelOffset);
        phone.press("5");
        fire();
    }

    /** Presses 5 on the briefing and waits for the level to run. */
    void fire() throws Exception {
        phone.waitForBriefing();
        phone.press("5");
        // The game thread being inside GameWorld.render is taken to mean that the level loop is
        // running.
        phone.waitFor("the level", () -> phone.inside("GameWorld", "render"), 5000);
    }

    /** The tile of a character of the font, as the text layers hold it. */
    static int tile(char c) {
        return GameScreen.longFontIndex.indexOf(c);
    }

    @Test
    public void playALevel() throws Exception {
        play(0);
        assertEquals(8, number("PlayerController", "lives"));
        TiledLayer hud = (TiledLayer) value("GameWorld", "textLayer");
        // The HUD text layer starts with the '>' tile at column 7 and an empty tile at column 8.
        assertEquals(tile('>'), hud.getCell(7, 0));
        assertEquals(0, hud.getCell(8, 0));

        int y = number("PlayerController", "posY");
        phone.press("2");
        assertTrue(number("PlayerController", "posY") < y);
        phone.hold("6", 300);
        int[] scroll = (int[]) value("GameWorld", "scrollOffsets");
        // Holding 6 for 300 ms must scroll the front map past one step (−168) but not to its limit
        // (−336), with distance + offset still 50.
        assertTrue(scroll[2] < -168 && scroll[2] > -336);
        assertEquals(50, number("PlayerController", "distance") + scroll[2]);
        phone.hold("4", 200);
        assertEquals(50, number("PlayerController", "distance") + scroll[2]);

        // Waits up to 30 seconds for an enemy shot to cost a life. After that, unlimited lives
        // keep the rest of the test from ending the game.
        phone.waitFor("a shot back", () -> number("PlayerController", "lives") < 8, 30000);
        phone.set("GameHolder", "unlimitedLives", true);

        Object[][] enemies = (Object[][]) value("GameWorld", "enemies");
        Object[] target = new Object[1];
        phone.waitFor("an enemy in the front lane within the sheriff's reach", () -> {
            for (Object e : enemies[2]) {
                try {
                    int left = (Integer) Phone.member(e, "x");
                    // Keeps the last active enemy in the front lane that is not kind 'w' and whose
                    // x lies between 0 and 400.
                    if ((Boolean) Phone.member(e, "active") && (Character) Phone.member(e, "kind") != 'w' && left > 0 && left < 400) target[0] = e;
                } catch (Exception x) {
                    throw new RuntimeException(x);
                }
            }
            return target[0] != null;
        }, 20000);
        Object bounds = Phone.member(target[0], "bounds");
        // Centres the shot on the target. The front lane needs no scroll conversion, so posX + 11
        // equals x plus half the width, and posY + 14 equals y plus half the height.
        phone.set("PlayerController", "posX", (Integer) Phone.member(target[0], "x") + (Integer) Phone.member(bounds, "width") / 2 - 11);
        phone.set("PlayerController", "posY", (Integer) Phone.member(target[0], "y") + (Integer) Phone.member(bounds, "height") / 2 - 14);
        phone.press("5");
        phone.waitFor("a kill", () -> number("PlayerController", "kills") >= 1, 5000);
        int score = number("PlayerController", "score");
        assertTrue(score > 0);
        // The score's last digit must appear in HUD column 34.
        assertEquals(tile(("" + score).charAt(("" + score).length() - 1)), hud.getCell(34, 0));
    }

    @Test
    public void finishLevelsUpToTheVictory() throws Exception {
        play(4);
        TiledLayer text = (TiledLayer) value("GameScreen", "textLayer");
        for (int phase = 1; phase <= 3; phase++) {
            // Setting kills to 51 and pressing 5 ends the phase, and the sheriff walks off until
            // distance reaches −76. Between phases the briefing shows the next number, '2' and
            // then '3', at column 6 of row 3.
            phone.set("PlayerController", "kills", 51);
            phone.press("5");
            phone.waitFor("the walk off", () -> number("PlayerController", "distance") <= -76, 10000);
            if (phase < 3) {
                fire();
                assertEquals(tile((char) ('1' + phase)), text.getCell(6, 3));
                assertEquals('w', value("PlayerController", "state"));
            }
        }
        // After the third phase, the victory screen puts a V tile at row 1, column 0, and 5 ends
        // the game.
        phone.waitFor("the victory", () -> text.getCell(0, 1) == tile('V'), 10000);
        phone.press("5");
        phone.waitFor("the end of the game", () -> !(Boolean) value("GameHolder", "gameRunning"), 5000);
    }

    @Test
    public void noLivesLeftEndsTheGameAndReturnsToTheMenu() throws Exception {
        play(0);
        // With no lives left, the sheriff dies and the game returns to the menu with gameRunning
        // false.
        phone.set("PlayerController", "lives", 0);
        phone.waitFor("death", () -> (Character) value("PlayerController", "state") == 'd', 2000);
        phone.waitForMenu();
        assertEquals(false, value("GameHolder", "gameRunning"));
    }

    @Test
    public void starGivesUpWithNoScoreHandling() throws Exception {
        play(0);
        phone.set("PlayerController", "score", 500);
        phone.press("ASTERISK");
        phone.waitFor("giving up", () -> (Boolean) value("GameHolder", "quitRequested"), 2000);
        phone.waitForMenu();
        // Giving up with * must leave slot 14, the lowest of the 15, at 0 and show the canvas
        // again, so the 500 points reach neither the table nor a hi-score form.
        Object lowest = ((Object[]) value("ResourceLoader", "highScores"))[14];
        assertEquals(0, Phone.member(lowest, "id"));
        assertSame(value("GameHolder", "canvas"), phone.current());
    }
}
