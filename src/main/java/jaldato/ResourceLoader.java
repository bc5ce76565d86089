/*
 * Keeps a table of fifteen high scores in memory, saves it to a record store, draws it on the game
 * screen and posts scores to a server over HTTP. loadScores fills every slot before copying in
 * stored entries, and addScore and sortScores depend on the table having no null slots. sendScore
 * builds a form-encoded body with urlEncode and hands it to postForm, turning any exception into a
 * false result. readResource reads a bundled file into a byte array.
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

public class ResourceLoader
{
	/**
	 * Kept sorted from highest to lowest, so the last slot holds the score a newcomer must beat.
	 */
	static IdName[] highScores = new IdName[15];

    /**
     * Characters that urlEncode copies unchanged; every other character except space is escaped.
     */
    private static final String unreservedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.*-_";
    private static final char[] hexDigits =
    {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    
    private static final String serverUrl = "http://scores.example";
    private static final String gameId = "3";

    /**
     * Builds the result one char at a time: '&' (0x26) becomes %26, a space becomes +, and
     * letters, digits and .*-_ pass through. Each escape writes bits 4–7 and then bits 0–3 of the
     * char as two hex digits.
     */
    public static String urlEncode(String s)
    {
        StringBuffer result;
        char c;
        int i, len;

        result = new StringBuffer(s.length());
        for (i = 0, len = s.length(); i < len; i++)
        {
            c = s.charAt(i);
            if (unreservedChars.indexOf(c) != -1) result.append(c);
            else if (c == ' ') result.append('+');
            else
            {
                result.append('%');
                result.append(hexDigits[(c >> 4) & 0x0F]);
                result.append(hexDigits[c & 0x0F]);
            }
        }
        return result.toString();
    }

    public static boolean sendScore(String score, String name, String site, String msisdn)
    {
        boolean result = true;
        // Name, site and msisdn go through urlEncode; score and the game id are inserted as
        // given.
        String postData = "action=scorein&user="+urlEncode(name)+"&site="+urlEncode(site)+"&score="+score+"&id_game="+gameId+"&msisdn="+urlEncode(msisdn);
        String status = "";
        try
        {
            status = postForm(serverUrl,postData);
        }
        catch (Exception e)
        {
            result = false;
        }
        // Success needs both no exception and a response body of exactly OK. After an exception,
        // status stays empty and also fails this test.
        if (!status.equals("OK")) result = false;
        return result;
    }

	/**
	 * Replaces only the lowest entry, and only for a strictly higher score. For example, if the
	 * lowest is 120, a score of 120 is dropped, while 150 takes the slot and is sorted upward.
	 */
	public static void addScore(int addedScore, String addedName)
	{
		if (addedScore > highScores[highScores.length-1].id)
		{
			highScores[highScores.length-1] = new IdName(addedScore,addedName);
			sortScores();
		}
	}

	/**
	 * An exchange sort into descending order; equal scores are never swapped.
	 */
	public static void sortScores()
	{
		IdName temp;
		for (int i=0; i<highScores.length-1; i++)
		{
			for (int j=i+1; j<highScores.length; j++)
			{
				if (highScores[i].id < highScores[j].id)
				{
					temp = highScores[i];
					highScores[i] = highScores[j];
					highScores[j] = temp;
				}
			}
		}
	}

	public static void saveScores()
	{
		// Deleting the store first keeps old records from piling up. If the store does not exist
		// the call throws, and the exception is caught and only printed.
		try { RecordStore.deleteRecordStore("s_s_score"); } catch (Exception e) { e.printStackTrace(); }

		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("s_s_score", true);

			// Writes one record per entry, an int score followed by a UTF name, which is the same
			// field order loadScores reads back.
			for(int i=0; i<highScores.length; i++)
			{
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(outputStream);

				dataOut.writeInt(highScores[i].id);
				dataOut.writeUTF(highScores[i].name);

				byte[] b = outputStream.toByteArray();
				rs.addRecord(b,0,b.length);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) { e.printStackTrace(); }
		}
    }

    public static void loadScores()
    {
		Vector tempScores = new Vector();
		RecordStore rs = null;
		RecordEnumeration enumeration = null;
        try
        {
			int scoreValue;
			String scoreName;
            rs = RecordStore.openRecordStore("s_s_score", true);
            // The enumeration is created without a comparator, so record order is not guaranteed;
            // the table is sorted after loading.
            enumeration = rs.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement())
            {
                byte[] rec = rs.getRecord(enumeration.nextRecordId());
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream dataIn = new DataInputStream(bais);

                scoreValue = dataIn.readInt();
                scoreName = dataIn.readUTF();
                
				tempScores.addElement(new IdName(scoreValue,scoreName));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (enumeration != null) enumeration.destroy();
            if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) { e.printStackTrace(); }
        }

		// Every slot first gets a zero-score entry with an empty name, so a missing or unreadable
		// store still leaves fifteen entries.
		for (int i=0; i<highScores.length; i++) highScores[i] = new IdName(0,"");
		if (tempScores.size() > 0)
		{
			for (int i=0; i<tempScores.size(); i++) { highScores[i] = (IdName)tempScores.elementAt(i); }
		}
		sortScores();
    }

	public static void drawHighScores(GameScreen canvas)
	{
		canvas.clearLayer(GameScreen.textLayer);
		canvas.drawText(GameScreen.textLayer,14,0,"HI-SCORE",true);
		canvas.drawText(GameScreen.textLayer,14,1,"--------",true);
		// Rows start at text row 3. The dots start at column 5, the rank at 8, the name at 9 and
		// the score at 29, each drawn over the dots.
		for (int i=0; i<highScores.length; i++)
		{
			canvas.drawText(GameScreen.textLayer,5,i+3,".........................",true);
			canvas.drawText(GameScreen.textLayer,8,i+3," "+(i+1)+") ",false);
			canvas.drawText(GameScreen.textLayer,9,i+3,highScores[i].name+" ",true);
			canvas.drawText(GameScreen.textLayer,29,i+3," "+highScores[i].id,false);
		}
        canvas.scrollImages(GameScreen.backgroundImages[0],GameScreen.backgroundImages[2],18,25,2);
	}

    /**
     * Reads at most 2048 bytes of a bundled resource; any exception, including a missing file,
     * returns null.
     */
    public static byte[] readResource(String filename)
    {
        try
        {
            InputStream in = new Object().getClass().getResourceAsStream(filename);

            byte[] bytes = new byte[2048];
            int result, bytesRead = 0;

            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends.
            while (bytesRead < bytes.length)
            {
                result = in.read(bytes,bytesRead,bytes.length-bytesRead);
                if (result <= 0) break;
                bytesRead += result;
            }
            in.close();
            return new String(bytes,0,bytesRead).getBytes();
        }
        catch (Exception e) { return null; }
    }

    /**
     *  Posts a HTML form document to a given URL.
     *
     * The function uses the application/x-www-form-urlencoded Multipurpose
     * Internet Mail Extension content type.
     *
     * @param url The server side script url
     * @param data url data
     *
     * @return a <code>String</code> value containing the server response
     *
     * @exception IOException if the post operation was unsuccessful
     */
    
    public static String postForm(String url, String data) throws IOException
    {
        HttpConnection                h              = null;
        InputStream                   is             = null;
        OutputStream                  os             = null;
        StringBuffer responseMessage = new StringBuffer();
        String                        message        = "";


        try
        {
            // Any exception raised here reaches the caller after the finally block closes whatever
            // was opened.
            h = (HttpConnection)Connector.open(url);
            h.setRequestMethod(HttpConnection.POST);

        //
        // Define a user agent.
        //

            h.setRequestProperty("User-Agent",
                                 "Profile/MIDP-1.0 Confirguration/CLDC-1.0");

        //
        // Define the request header property "Accept_Language".
        //

            h.setRequestProperty("Accept_Language", "en-US");

        //
        // Define that the posted data should conform to
        // the Multipurpose Internet Mail Extension:
        //

            h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            os = h.openOutputStream();

        //
        // Run given data through the output stream
        //

            os.write(data.getBytes());

        //
        // Read response data from the server side api
        //

            int ch;

            is = h.openDataInputStream();

            // Each byte becomes one char, so the response is read as single-byte text.
            while ((ch = is.read()) != -1)
                responseMessage.append((char)ch);

            message = responseMessage.toString();
        }
        finally
        {
        //
        // Close all opened streams and the connection
        //

            if (is != null)
                is.close();

            if (os != null)
                os.close();

            if (h != null)
                h.close();
        }

        return message;
    }



} // ResourceLoader
