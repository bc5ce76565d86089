/*
 * Checks that the settings and the score table survive a write and a read against the emulator's
 * record stores. One phone is started for the whole class so that the record store implementation
 * is in place, and it is stopped afterwards. The game's classes are called directly from the test.
 */
package jaldato;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the settings and the score table rest on, against the emulator's record stores. */
public class RecordStoreTest {

    static Phone phone;

    @BeforeClass
    public static void emulator() throws Exception {
        phone = new Phone();
    }

    @AfterClass
    public static void close() throws Exception {
        phone.close();
    }

    @Test
    public void settingsAreReadBackInTheOrderTheyAreWritten() {
        Difficulty.musicOn = 0;
        Difficulty.soundOn = 1;
        Difficulty.submitEnabled = 0;
        Difficulty.difficulty = 2;
        // Saves one set of values, overwrites every static, then loads; each value must come back
        // in the field it was written from.
        new Difficulty().saveSettings();
        Difficulty.musicOn = 1;
        Difficulty.soundOn = 0;
        Difficulty.submitEnabled = 1;
        Difficulty.difficulty = 0;
        new Difficulty().loadSettings();
        assertEquals(0, Difficulty.musicOn);
        assertEquals(1, Difficulty.soundOn);
        assertEquals(0, Difficulty.submitEnabled);
        assertEquals(2, Difficulty.difficulty);
    }

    String table() {
        StringBuilder s = new StringBuilder();
        for (IdName e : ResourceLoader.highScores) s.append(e.id).append(e.name).append(' ');
        return s.toString().trim();
    }

    @Test
    public void scoreTableTakesOnlyScoresAboveTheLowestKeepsOrderAndSurvivesSaveAndLoad() {
        ResourceLoader.loadScores();
        assertEquals("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0", table());
        ResourceLoader.addScore(0, "tie");
        assertEquals("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0", table());
        // Since 37 and 16 share no factor, i × 37 % 16 gives each of 1 to 15 once. For example, i
        // = 1 gives 5 × 10 = 50 and i = 3 gives 15 × 10 = 150.
        for (int i = 1; i <= 15; i++) ResourceLoader.addScore(i * 37 % 16 * 10, "p" + i);
        assertEquals("150p3 140p6 130p9 120p12 110p15 100p2 90p5 80p8 70p11 60p14 50p1 40p4 30p7 20p10 10p13", table());
        // Equalling the lowest score is not enough, so 10p13 keeps the last slot. 95 is then
        // placed between 100 and 90 and pushes 10p13 out.
        ResourceLoader.addScore(10, "tie");
        assertEquals("10p13", ResourceLoader.highScores[14].id + ResourceLoader.highScores[14].name);
        ResourceLoader.addScore(95, "new");
        assertEquals("150p3 140p6 130p9 120p12 110p15 100p2 95new 90p5 80p8 70p11 60p14 50p1 40p4 30p7 20p10", table());

        ResourceLoader.saveScores();
        String saved = table();
        // A fresh empty array makes sure that the loaded table comes from the store and not from
        // the entries still in memory.
        ResourceLoader.highScores = new IdName[15];
        ResourceLoader.loadScores();
        assertEquals(saved, table());
    }
}
