/*
 * Keeps a 15-entry high-score table in memory, stores it in a record store, draws it on the canvas
 * and posts scores to an HTTP service. loadScores fills every slot and must run before addScore,
 * drawScores or any read of the last slot, since until then the slots are null. After every sort
 * the table is in descending order by id, so the last slot holds the lowest score and sets the
 * entry threshold. Online submission builds a form-encoded query with urlEncode, sends it through
 * postForm and counts only an exact reply of OK as success.
 */
package jaldato;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Utility class for high-score storage and online submission.
 */
public class MapLoader {

	/**
	 * Storing high-score data.
	 */
	static IdName[] scores = new IdName[15];

	/**
	 * Adds your score to the table.
	 * 
	 * @param score player's score
	 * @param name player's name
	 */
	public static void addScore(int score, String name) {
		// A score gets in only when strictly greater than the lowest entry; it overwrites that
		// entry and the sort moves it up, so a tie with the lowest is rejected.
		if (score > scores[scores.length - 1].id) {
			scores[scores.length - 1] = new IdName(score, name);
			sortScores();
		}
	}

	/**
	 * Sorts the scores in the table.
	 */
	public static void sortScores() {
		// Exchange sort: pass i swaps any later larger id into slot i, leaving descending order;
		// equal ids are never swapped. With 15 entries that is 105 comparisons.
		for (int i = 0; i < (scores.length - 1); i++) {
			for (int j = i + 1; j < scores.length; j++) {
				if (scores[i].id < scores[j].id) {
					IdName tmp = scores[i];
					scores[i] = scores[j];
					scores[j] = tmp;
				}
			}
		}
	}

	/**
	 * Saves scores to a RecordStore.
	 */
	public static void saveScores() {
		// Delete record store
		try {
			// Deleting and recreating the store leaves exactly the current 15 records in table
			// order; when no store exists yet the delete throws and the error is only printed.
			RecordStore.deleteRecordStore("s_s_score");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Create new record store
		try {
			RecordStore rs = RecordStore.openRecordStore("s_s_score",
					true);
			for (int i = 0; i < scores.length; i++) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				// Each record is an int score followed by a modified-UTF-8 name, the layout
				// loadScores reads back.
				dos.writeInt(scores[i].id);
				dos.writeUTF(scores[i].name);
				byte[] b = bos.toByteArray();
				rs.addRecord(b, 0, b.length);
			}
			// Close record store
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads scores from the RecordStore.
	 */
	public static void loadScores() {
		// Load scores from record store
		Vector loadedScores = new Vector();
		try {
			RecordStore rs = RecordStore.openRecordStore("s_s_score",
					true);
			// With no comparator the enumeration order is unspecified; the sort at the end
			// restores the ranking.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] b = rs.getRecord(id);
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);
				loadedScores.addElement(new IdName(dis.readInt(), dis
						.readUTF()));
			}
			re.destroy();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every slot is first reset to a 0 score with an empty name, so a missing or short store
		// still leaves no null slots.
		for (int i = 0; i < scores.length; i++) {
			scores[i] = new IdName(0, "");
		}

		if (loadedScores.size() > 0) {
			// Loaded records fill slots from index 0; the rest keep the empty defaults.
			for (int i = 0; i < loadedScores.size(); i++) {
				scores[i] = (IdName) loadedScores.elementAt(i);
			}
		}

		sortScores();
	}

	/**
	 * Display scores in menu.
	 * 
	 * @param c
	 *            Canvas to draw on.
	 */
	public static void drawScores(GameScreen c) {
		// Clear layer
		c.clearLayer(GameScreen.textLayer);
		// Print txt
		c.drawText(GameScreen.textLayer, 8, 0, "HI-SCORE", true);
		c.drawText(GameScreen.textLayer, 8, 1, "--------", true);
		// Rows 3..17 first get a dotted leader, then the name over its start and the score from
		// column 24, so dots remain only between them.
		for (int i = 0; i < scores.length; i++) {
			c.drawText(GameScreen.textLayer, 0, i + 3,
					".........................", true);
			c.drawText(GameScreen.textLayer, 0, i + 3, scores[i].name + " ",
					true);
			c.drawText(GameScreen.textLayer, 24, i + 3, " " + scores[i].id,
					false);
		}
		c.scrollImages(GameScreen.backgroundImages[0],
				GameScreen.backgroundImages[2], 18, 25, 2);
	}

	/**
	 * Reads a resource file and returns it as a byte[].
	 * 
	 * @param res resource path
	 * @return resource as byte array
	 */
	public static byte[] readResource(String res) {
		try {
			// Reads at most 2048 bytes, looping because read may return fewer than asked, until
			// end of stream; longer resources are cut there, and any failure, including a missing
			// resource, returns null.
			InputStream is = new Object().getClass().getResourceAsStream(res);
			byte[] b = new byte[2048];
			int i = 0, r;
			while (i < b.length) {
				r = is.read(b, i, b.length - i);
				if (r <= 0) {
					break;
				}
				i += r;
			}
			is.close();
			// The bytes are decoded and encoded again with the platform default encoding before
			// being returned.
			return (new String(b, 0, i).getBytes());
		} catch (Exception e) {
			return (null);
		}
	}

	/**
	 * Safe characters for URL encoding.
	 */
	private static final String SAFE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.*-_";

	/**
	 * Hexadecimal digits. Used for conversion.
	 */
	private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * URL of the high-score submission service.
	 */
	private static final String SERVER_URL = "http://scores.example";

	/**
	 * Game identifier for the high-score table.
	 */
	private static final String GAME_ID = "3";

	/**
	 * Submits score to the service.
	 * 
	 * @param score player's score string
	 * @param name player's name string
	 * @param service player's service string
	 * @param phone player's phone number string
	 * @return true if success, false if failure
	 */
	public static boolean submitOnline(String score, String name,
			String service, String phone) {
		// Name, service and phone are URL-encoded while score goes in as given; success needs a
		// completed post and a reply of exactly OK, and an exception leaves result empty, which
		// fails that check too.
		boolean response = true;
		// Build query
		String query = "action=scorein&user=" + urlEncode(name) + "&site="
				+ urlEncode(service) + "&score=" + score + "&id_game="
				+ GAME_ID + "&msisdn=" + urlEncode(phone);
		// Post form
		String result = "";
		try {
			result = postForm(MapLoader.SERVER_URL, query);
		} catch (Exception e) {
			response = false;
		}
		// Check response
		if (!result.equals("OK")) {
			response = false;
		}
		return (response);
	}

	/**
	 * Posts an HTTP form.
	 * 
	 * @param url URL of the HTTP service
	 * @param data form content
	 * @return reply body as string
	 * @throws IOException in case of connectivity issues
	 */
	public static String postForm(String url, String data) throws IOException {
		// Initialize
		HttpConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		String response = "";

		try {
			// Open a HTTP Connection
			conn = (HttpConnection) Connector.open(url);
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("User-Agent",
					"Profile/MIDP-1.0 Confirguration/CLDC-1.0");
			conn.setRequestProperty("Accept_Language", "en-US");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// Write the POST packets here
			os = conn.openOutputStream();
			// The body is the query's bytes in the platform default encoding.
			os.write(data.getBytes());
			StringBuffer reply = new StringBuffer();

			// Read the response data here, then close the connection
			is = conn.openDataInputStream();
			int h = 0;
			// Each byte becomes one char, so the reply is read as single-byte text until the
			// server ends the stream.
			while ((h = is.read()) != -1) {
				reply.append((char) h);
			}
			response = reply.toString();
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		// Return response
		return (response);
	}

	/**
	 * Encode the given string into the x-www-form-urlencoded encoding.
	 * 
	 * @param s string to encode
	 * @return encoded string
	 */
	public static String urlEncode(String s) {
		// Letters, digits and . * - _ pass through, a space becomes +, and any other char becomes
		// % plus two hex digits of its low 8 bits; for example ':' (0x3A) gives %3A.
		StringBuffer sbuf = new StringBuffer(s.length());
		int ilen = s.length();

		for (int i = 0; i < ilen; i++) {
			char c = s.charAt(i);

			if (SAFE_CHARS.indexOf(c) != -1) {
				sbuf.append(c);
			} else if (c == ' ') { // encode space
				sbuf.append('+');
			} else {
				sbuf.append('%');
				// converting each 4 bit nibble
				sbuf.append(HEX_DIGITS[(c >> 4) & 0x0F]);
				sbuf.append(HEX_DIGITS[(0x0F & c)]);
			}
		}
		return sbuf.toString();
	}
}
