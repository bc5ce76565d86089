/*
 * Ends games with a set score and follows the hi-score and send forms to the menu, with HTTP going
 * to a score server started on this machine. The server runs as a separate Java process on a free
 * port and acts as the HTTP proxy. A daemon thread copies each line it prints into posts, so tests
 * can poll for the request the game sent. Each test stops its game thread and clears posts. The
 * class stops the server and clears the proxy properties at the end.
 */
package jaldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The scores after a game, the send going to a server on this machine. */
public class ScoreTest {

    static Process server;
    static int port;
    static final List<String> posts = new CopyOnWriteArrayList<String>();

    /** The stand-in hi-score server of stubs/ on this machine, the game's HTTP proxy; posts keeps what it prints. */
    @BeforeClass
    public static void server() throws Exception {
        // Opens and closes a socket on port 0 to learn a port that is free at this moment for the
        // server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server's first line, which must announce that it is listening before
        // any test sends.
        assertTrue(out.readLine().startsWith("score server on"));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) posts.add(line);
            } catch (Exception e) {
                // the server has stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Sets the standard Java proxy properties, so HTTP connections made in this JVM are sent
        // to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.destroy();
        server.waitFor();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    Phone phone;

    @After
    public void close() throws Exception {
        if (phone != null) phone.close();
        // Clearing posts keeps one test's requests from satisfying another test's check.
        posts.clear();
    }

    /** Plays from START until the lives run out with score points, the online line set to submit. */
    void gameOverWith(int score, int submit) throws Exception {
        phone = new Phone();
        phone.waitForMenu();
        phone.set("Difficulty", "submitEnabled", submit);
        phone.press("5");
        phone.waitForBriefing();
        phone.press("5");
        phone.waitFor("the level", () -> phone.inside("GameWorld", "render"), 5000);
        // The score is set once the level runs, and zero lives then end the game.
        phone.set("PlayerController", "score", score);
        phone.set("PlayerController", "lives", 0);
    }

    /** Waits for an alert titled title and dismisses it, as its soft key does. */
    void alert(String title) throws Exception {
        phone.waitFor("alert " + title, () -> phone.current() instanceof Alert && title.equals(phone.current().getTitle()), 10000);
        phone.press("SOFT2");
    }

    @Test
    public void aHighScoreTakesTheNameIntoTheTable() throws Exception {
        gameOverWith(300, 0);
        Form form = phone.form("HI-SCORE");
        TextField name = (TextField) form.get(1);
        assertEquals("noname", name.getString());
        name.setString("ace");
        phone.press("SOFT2");
        phone.waitForMenu();
        Object best = ((Object[]) phone.get("ResourceLoader", "highScores"))[0];
        // A game ended at 300 is stored as 450, under the name typed into the form.
        assertEquals(450, Phone.member(best, "id"));
        assertEquals("ace", Phone.member(best, "name"));
    }

    /** Ends a game with score points, takes the hi-score form as it is and returns the send form. */
    Form sendForm(int score) throws Exception {
        gameOverWith(score, 1);
        phone.form("HI-SCORE");
        phone.press("SOFT2");
        return phone.form("Odeslat score");
    }

    @Test
    public void theScoreIsSentOnlineAfterTheFormIsFilled() throws Exception {
        Form form = sendForm(300);
        ((TextField) form.get(2)).setString("ace hra");
        ((TextField) form.get(3)).setString("klub&co");
        ((TextField) form.get(4)).setString("420123456789");
        phone.press("SOFT2");
        // The site value 'klub&co' must arrive intact, which needs the & escaped on the way out.
        phone.waitFor("the post", () -> posts.stream().anyMatch(line -> line.startsWith("score entry ")
                && line.endsWith(": {action=scorein, user=ace hra, site=klub&co, score=450, id_game=3, msisdn=420123456789}")), 10000);
        phone.waitForMenu();
    }

    @Test
    public void theFormRefusesMissingOrShortInputShowsAFailedSendAndNeLeaves() throws Exception {
        // A game ended at 10 would be sent as score=15. The final check makes sure that choosing
        // the second option leaves without any such post.
        Form form = sendForm(10);
        // Each OK below must bring an alert: first with no name, then with an empty site, then
        // with an 11-digit number.
        TextField name = (TextField) form.get(2), site = (TextField) form.get(3), msisdn = (TextField) form.get(4);
        site.setString("klub");
        msisdn.setString("420123456789");
        phone.press("SOFT2");
        alert("Chyba!");
        name.setString("ace");
        site.setString("");
        phone.form("Odeslat score");
        phone.press("SOFT2");
        alert("Chyba!");
        site.setString("klub");
        msisdn.setString("42012345678");
        phone.form("Odeslat score");
        phone.press("SOFT2");
        alert("Chyba!");

        msisdn.setString("420123456789");
        // Pointing the proxy at a port nobody listens on makes the send fail with its own alert,
        // and the port is restored before that alert is dismissed.
        System.setProperty("http.proxyPort", "" + closedPort());
        phone.form("Odeslat score");
        phone.press("SOFT2");
        phone.waitFor("the failed send", () -> phone.current() instanceof Alert && "Chyba odeslani!".equals(phone.current().getTitle()), 10000);
        System.setProperty("http.proxyPort", "" + port);
        phone.press("SOFT2");
        phone.form("Odeslat score");

        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        phone.press("SOFT2");
        phone.waitForMenu();
        assertFalse(posts.stream().anyMatch(line -> line.contains("score=15")));
    }

    static int closedPort() throws Exception {
        // Returns a port that was free a moment ago; after the socket closes, nothing of this test
        // listens on it.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @Test
    public void urlEncodeKeepsUnreservedCharactersAndEscapesTheRest() {
        // Letters, digits and . * - _ stay as they are, a space becomes +, and & = + % are
        // escaped. é becomes the single byte %E9.
        assertEquals("aZ09.*-_+%26%3D%2B%25%E9", ResourceLoader.urlEncode("aZ09.*-_ &=+%\u00e9"));
    }

    @Test
    public void sendScoreIsTrueOnlyWhenTheServerAnswersOk() throws Exception {
        // Starting and stopping a phone puts the emulator in place for sendScore's connection,
        // without a game thread running.
        new Phone().close();
        assertTrue(ResourceLoader.sendScore("20", "ace", "klub", "420123456789"));
        assertFalse(ResourceLoader.sendScore("20", "", "klub", "420123456789"));
        // An unused proxy port makes the connection fail, and the finally block restores the
        // server's port for later tests.
        System.setProperty("http.proxyPort", "" + closedPort());
        try {
            assertFalse(ResourceLoader.sendScore("20", "ace", "klub", "420123456789"));
        } finally {
            System.setProperty("http.proxyPort", "" + port);
        }
    }
}
