/*
 * Entry point of the MIDP application: startApp loads settings and scores, builds the game screen
 * and its holder, shows the screen full-screen and starts the holder. It also owns the shared
 * audio: one MIDI player for music and six prefetched WAV players for effects, each gated by the
 * on/off flags in Difficulty. Other classes reach it through static fields, such as
 * GameWorld.midlet.playSound.
 */
package jaldato;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet
{

    /**
     * Assigned in startApp; showAlert depends on it being set.
     */
    static Display display;

    static Player midiPlayer;

    static Difficulty difficulty;

    static GameHolder g;

    /**
     * Filled by loadSounds; playSound indexes it, so sounds must be loaded first, or start on an
     * empty slot throws and the handler only prints it.
     */
    static Player sound[] = new Player[6];

    public void startApp()
    {
        // Settings and scores are loaded before the screen and holder exist, so they are in place
        // when g.start() runs.
        difficulty = new Difficulty();
        difficulty.loadSettings();
        ResourceLoader.loadScores();
        GameScreen gs = new GameScreen(this);
        g = new GameHolder(this, gs);
        display = Display.getDisplay(this);
        gs.setFullScreenMode(true);
        display.setCurrent(gs);
        g.start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean f)
    {
        notifyDestroyed();
    }

    public void playMidi(String name)
    {
        if(Difficulty.musicOn == 1)
        {
            try
            {
                // Each call closes the previous player, which also stops it, and creates a new one
                // in its place. setLoopCount(1) plays the tune once.
                if(midiPlayer != null) midiPlayer.close();
                midiPlayer = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
                midiPlayer.setLoopCount(1);
                midiPlayer.start();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void stopMusic()
    {
        // A player that has already finished or was never started is not closed here.
        if(midiPlayer != null && midiPlayer.getState() == Player.STARTED)
        {
            try
            {
                midiPlayer.stop();
                midiPlayer.deallocate();
                midiPlayer.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each player is realized and prefetched so a later start begins with little delay; if one
     * file fails, the remaining slots stay empty.
     */
    public void loadSounds()
    {
        try
        {
            InputStream s = getClass().getResourceAsStream("sfx/0.wav");
            sound[0] = Manager.createPlayer(s, "audio/x-wav");
            sound[0].realize();
            sound[0].prefetch();
            s = getClass().getResourceAsStream("sfx/1.wav");
            sound[1] = Manager.createPlayer(s, "audio/x-wav");
            sound[1].realize();
            sound[1].prefetch();
            s = getClass().getResourceAsStream("sfx/2.wav");
            sound[2] = Manager.createPlayer(s, "audio/x-wav");
            sound[2].realize();
            sound[2].prefetch();
            s = getClass().getResourceAsStream("sfx/3.wav");
            sound[3] = Manager.createPlayer(s, "audio/x-wav");
            sound[3].realize();
            sound[3].prefetch();
            s = getClass().getResourceAsStream("sfx/4.wav");
            sound[4] = Manager.createPlayer(s, "audio/x-wav");
            sound[4].realize();
            sound[4].prefetch();
            s = getClass().getResourceAsStream("sfx/5.wav");
            sound[5] = Manager.createPlayer(s, "audio/x-wav");
            sound[5].realize();
            sound[5].prefetch();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Plays nothing unless soundOn is 1; indices at or above the array length are skipped, and any
     * other failure is printed and ignored.
     */
    public void playSound(int index)
    {
        if(Difficulty.soundOn == 1)
        {
            try
            {
                if(index < sound.length && Difficulty.soundOn == 1)
                {
                    sound[index].start();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Saves settings and the score table so they persist across runs.
     */
    public void releaseResources()
    {
        difficulty.saveSettings();
        ResourceLoader.saveScores();
    }

    public void showAlert(String title, String text)
    {
        Alert al = new Alert(title, text, null, null);
        // The alert stays until the user dismisses it.
        al.setTimeout(Alert.FOREVER);
        display.setCurrent(al);
    }
}
