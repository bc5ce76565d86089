/*
 * Runs the whole game flow on its own thread: a splash screen, then a menu loop, then a level loop
 * that drives gameScene, then score entry. All state is held in static fields, and the flags
 * gameRunning and levelRunning steer the nested level loops. Input is read by polling canvas.keyCode
 * and writing it back to 0 once an action is taken, so each press acts once. The constructor must
 * run before run(), because run() uses midlet and canvas without any checks.
 */
package jaldato;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class GameHolder extends Thread
{
    static GMIDlet midlet = null;
    static GameScreen canvas = null;
    static GameWorld gameScene = null;

    /**
     * Selected menu entry, 0 to 8; both directions wrap, so stepping back from 0 gives 8.
     */
    static int menuIndex = 0;
    /**
     * gameRunning keeps the level loop going and levelRunning keeps the per-level loop going.
     * exitRequested is set only by the last menu entry, and it skips the game and ends the menu
     * loop. When quitRequested is true, the level-15 ending and all score handling are skipped.
     */
    static boolean gameRunning = true, levelRunning = true, exitRequested = false, quitRequested;
    static boolean unlimitedLives;
    /**
     * holdCounter counts loop passes while star or pound is held, and it resets whenever no key is
     * pending. levelOffset, 0 to 4, picks the starting level in steps of three.
     */
    static int holdCounter, levelOffset;

	/**
	 * Stores the midlet and canvas in the static fields and turns unlimited lives off; nothing
	 * else happens until the thread is started and run() executes.
	 */
	public GameHolder(GMIDlet inMidlet, GameScreen inCanvas)
    {
        midlet = inMidlet;
        canvas = inCanvas;
        unlimitedLives = false;
	}

	public void run()
    {
        boolean menuLoop;
        int y;
        canvas.fillScreen(255,255,255);
        canvas.flushGraphics();
        canvas.drawImageFile("/jaldato/splash.png");
        canvas.flushGraphics();
        // Holds the splash for three seconds; an interrupt only prints a trace and the flow
        // continues.
        try { Thread.sleep(3000); } catch (Exception e) { e.printStackTrace(); }
        canvas.animateGrid(100);

        menuLoop = true;

	    while (menuLoop)
        {
            boolean menuActive = true;
            // Each return to the menu starts at the first entry and drops any key left over from
            // the previous game.
            menuIndex = 0;
            canvas.keyCode = 0;

            // Images are reloaded on every pass, because the game path below clears them before
            // the duel picture is shown.
            canvas.clearImageCache();
            canvas.loadImages();
            // The menu starts below the screen by the height of backgroundImages[1] and slides up
            // 5 pixels per pass until y equals screenHeight; a 100-pixel image takes 20 passes.
            y = GameScreen.screenHeight + GameScreen.backgroundImages[1].getHeight();
            canvas.drawMenu(menuIndex,y);
            midlet.playMidi("sfx/menu_song.mid");

            // Resets the hidden settings on each menu visit; unlimitedLives is not reset and
            // carries over between visits.
            holdCounter = 0;
            levelOffset = 0;

            while (menuActive)
            {
                if (y > GameScreen.screenHeight)
                {
                    y -= 5;
                    // Clamps the value so the last step lands exactly on screenHeight instead of
                    // overshooting it.
                    if (y < GameScreen.screenHeight) y = GameScreen.screenHeight;
                    canvas.drawMenu(menuIndex,y);
                }
                
                // KEY_UP steps the selection back. Clearing keyCode afterwards makes one press
                // move exactly one entry.
                if (canvas.keyCode == GameScreen.KEY_UP)
                {
                    menuIndex--;
                    if (menuIndex < 0) menuIndex = 8;
                    canvas.drawMenu(menuIndex,y);
                    canvas.keyCode = 0;
                }

				if (canvas.keyCode == GameScreen.KEY_DOWN)
                {
                    menuIndex++;
                    if (menuIndex > 8) menuIndex = 0;
                    canvas.drawMenu(menuIndex,y);
                    canvas.keyCode = 0;
                }

                // Holding star counts passes with a 10 ms sleep each, and after 3000 unbroken
                // passes (at least 30 seconds) unlimitedLives flips. The test needs exactly 3000,
                // and the counter is shared with the pound branch.
                if (canvas.keyCode == Canvas.KEY_STAR)
                {
                    holdCounter++;
                    try { Thread.sleep(10); } catch (Exception e) { }
                    if (holdCounter == 3000)
                    {
                        holdCounter = 0;
                        unlimitedLives = !unlimitedLives;
                        midlet.playSound(2);
                        canvas.graphics.setColor(255,255,255);
                        canvas.graphics.drawString("Unlimited lives: "+unlimitedLives,GameScreen.screenWidth/2,30,Graphics.HCENTER | Graphics.BASELINE);
                        canvas.flushGraphics();
                        try { Thread.sleep(1500); } catch (Exception e) { }
                        canvas.drawMenu(menuIndex,y);
                    }
                }

                // Holding pound for 1500 passes (at least 15 seconds) advances levelOffset, which
                // wraps from 4 back to 0. The new value is then shown for 1.5 seconds.
                if (canvas.keyCode == Canvas.KEY_POUND)
                {
                    holdCounter++;
                    try { Thread.sleep(10); } catch (Exception e) { }
                    if (holdCounter == 1500)
                    {
                        holdCounter = 0;
                        levelOffset++;
                        if (levelOffset > 4) levelOffset = 0;
                        midlet.playSound(2);
                        canvas.graphics.setColor(255,255,255);
                        canvas.graphics.drawString("Level offset: "+levelOffset,GameScreen.screenWidth/2,30,Graphics.HCENTER | Graphics.BASELINE);
                        canvas.flushGraphics();
                        try { Thread.sleep(1500); } catch (Exception e) { }
                        canvas.drawMenu(menuIndex,y);
                    }
                }

                // Releasing the key resets the hold count, so the hold must be unbroken.
                if (canvas.keyCode == 0) holdCounter = 0;
                
                // KEY_FIRE activates the selected entry. keyCode is cleared after the switch so
                // the action fires only once.
                if (canvas.keyCode == GameScreen.KEY_FIRE)
                {
                    switch (menuIndex)
                    {
                        case 0:
                            menuActive = false;
                            break;
                        case 1:
                            // Difficulty cycles 0, 1, 2, 0; the value later sets the score bonus.
                            Difficulty.difficulty++;
                            if (Difficulty.difficulty > 2) Difficulty.difficulty = 0;
                            canvas.drawMenu(menuIndex,y);
                            break;
                        case 2:
                            // Turning menu music off stops playback at once; turning it on
                            // restarts the menu song.
                            Difficulty.musicOn++;
                            if (Difficulty.musicOn > 1) Difficulty.musicOn = 0;
                            canvas.drawMenu(menuIndex,y);
                            if (Difficulty.musicOn == 0) { midlet.stopMusic(); }
                            else { midlet.playMidi("sfx/menu_song.mid"); }
                            break;
                        case 3:
                            // Only the flag changes here. When its value is 1, the music stops as
                            // the first level begins.
                            Difficulty.soundOn++;
                            if (Difficulty.soundOn > 1) Difficulty.soundOn = 0;
                            midlet.playSound(2);
                            canvas.drawMenu(menuIndex,y);
                            break;
                        case 4:
                            Difficulty.submitEnabled++;
                            if (Difficulty.submitEnabled > 1) Difficulty.submitEnabled = 0;
                            canvas.drawMenu(menuIndex,y);
                            break;
                        case 5:
                            // Spins until the form clears its waiting flag, then puts the game
                            // screen back on the display.
                            DialogForm instructionsForm = new DialogForm("Instrukce");
                            instructionsForm.addItem(new StringItem(null,"V roli serifa zjednej poradek a zbav svuj rodny kraj zlocinnych banditu a nepratelskych indianu. Vyhni se zasahu nevinnych lidi. \n\n"+"Ovladani:\n"+"vlevo: 4\n"+"vpravo: 6\n"+"nahoru: 2\n"+"dolu: 8\n"+"vlevo-nahoru: 1\n"+"vpravo-nahoru: 3\n"+"vlevo-dolu: 7\n"+"vpravo-dolu: 9\n"+"ukoncit: *\n\n"+"Pro odeslani skore je nutne mit aktivovanou sluzbu INTERNET GPRS a spravne nastaven mobilni telefon. Pro informace o sluzbe INTERNET GPRS kontaktuj sveho mobilniho operatora. Pred samotnym odeslanim skore je nutne vyplnit tvoje jmeno (nebo prezdivku), sluzbu hi-score, kde je tvoje jmeno (prezdivka) registrovana a cislo tveho mibilniho telefonu."));
                            instructionsForm.startWaiting();
                            GMIDlet.display.setCurrent(instructionsForm);
                            while (instructionsForm.waiting);
                            GMIDlet.display.setCurrent(GameWorld.screen);
                            break;
                        case 6:
                            // Setting y to screenHeight ends any slide still in progress, so the
                            // redrawn menu sits in its final position.
                            y = GameScreen.screenHeight;
                            ResourceLoader.drawHighScores(canvas);
                            canvas.keyCode = 0;
                            canvas.drawMenu(menuIndex,y);
                            break;
                        case 7:
                            DialogForm aboutForm = new DialogForm("O programu");
                            aboutForm.addItem(new StringItem(null,"SHERIFF STAR\n\n"+"(c) 2006 Example Games\n\n"+"Naprogramoval: Jan Novak"));
                            aboutForm.startWaiting();
                            GMIDlet.display.setCurrent(aboutForm);
                            while (aboutForm.waiting);
                            GMIDlet.display.setCurrent(GameWorld.screen);
                            break;
                        case 8:
                            // Sets all three flags, so both menu loops end and the game block
                            // below is skipped.
                            exitRequested = true;
                            menuActive = false;
                            menuLoop = false;
                            break;
                    }
                    canvas.keyCode = 0;
                }
            } // while (menuActive)

            if (!exitRequested)
            {
                // Draws a loading screen over the background, then releases the images and shows
                // the duel picture.
                canvas.clearLayer(GameScreen.textLayer);
                canvas.graphics.drawImage(GameScreen.backgroundImages[0],0,0,0);
                canvas.graphics.drawImage(GameScreen.backgroundImages[1],0,GameScreen.screenHeight,Graphics.BOTTOM | Graphics.LEFT);
                canvas.drawLoading(108,150,0,true);
                canvas.flushGraphics();
                canvas.clearImages();
                canvas.drawImageFile("/jaldato/gfx/duel.png");

                gameRunning = true;
                levelRunning = true;
                // With levelOffset 2 the run starts at level 6; the five possible starts are 0, 3,
                // 6, 9 and 12.
                int level = levelOffset * 3; //offset chosen by holding # in the menu
                quitRequested = false;
                int bonus;
                // The score resets once per run, before the first level loads.
                PlayerController.score = 0;
                TextField nameField;
                DialogForm submitForm;
                
                while (gameRunning)
                {
                    gameScene.loadLevel(level);

                    // Waits for key 5 before each level. Clearing keyCode first keeps an earlier
                    // press from skipping this wait.
                    canvas.keyCode = 0;
                    while (canvas.keyCode != GameScreen.KEY_FIRE);

                    if (Difficulty.soundOn == 1 && level == levelOffset * 3) { midlet.stopMusic(); }
                    canvas.animateGrid(100);

                    gameScene.resetScroll();

                    // Renders and updates the scene with the current key until levelRunning is
                    // cleared; nothing inside this loop clears it.
                    while (levelRunning)
                    {
                        gameScene.render();
                        gameScene.update(canvas.keyCode);
                    }

                    // Restores the flag so the next level gets its own turn loop.
                    levelRunning = true;
                    level++;

                    // When level reaches 15, there are lives left and quitRequested is false, the ending
                    // screen shows and both loops end. Starting from offset 4 (level 12), this
                    // takes three completed levels.
                    if (level == 15 && !quitRequested && PlayerController.lives > 0)
                    {
                        canvas.drawImageFile("/jaldato/gfx/bkg_sky.png");
                        canvas.clearLayer(GameScreen.textLayer);
                        canvas.drawText(GameScreen.textLayer,0,1,"VSECHNY UKOLY SPLNENY",true);
                        canvas.drawText(GameScreen.textLayer,0,3,"Zlikvidoval jsi posledni zbytky",true);
                        canvas.drawText(GameScreen.textLayer,0,4,"zlocinecke bandy a sve rodne",true);
                        canvas.drawText(GameScreen.textLayer,0,5,"mesto i kraj jsi uchranil pred",true);
                        canvas.drawText(GameScreen.textLayer,0,6,"zlovuli a nadvladou zlocinu.",true);
                        canvas.drawText(GameScreen.textLayer,0,19,"Stiskni strelbu pro pokracovani",true);
                        GameScreen.textLayer.paint(canvas.graphics);
                        canvas.flushGraphics();
                        // Waits up to 1500 passes of 10 ms, about 15 seconds, or until key 5 is
                        // pressed.
                        int t = 1500;
                        canvas.keyCode = 0;
                        while (t > 0)
                        {
                            t--;
                            if (canvas.keyCode == GameScreen.KEY_FIRE) { t = 0; }
                            try { Thread.sleep(10); } catch (Exception e) { }
                        }
                        canvas.animateGrid(100);
                        levelRunning = false;
                        gameRunning = false;
                    }
                }
                gameScene.unloadLevel();

                // When quitRequested is true, both the local table and online submission are skipped.
                if (!quitRequested)
                {
                    // Difficulty 0 adds nothing, 1 adds half and 2 doubles the score. For example,
                    // a score of 301 at difficulty 1 gives a bonus of 150 through integer
                    // division, for a total of 451.
                    bonus = 0;
                    if (Difficulty.difficulty == 1) bonus = PlayerController.score / 2;
                    if (Difficulty.difficulty == 2) bonus = PlayerController.score;
                    
                    // The last table entry is the lowest, so beating it earns a place. The name
                    // typed in, "noname" by default, is stored with the total.
                    if (PlayerController.score + bonus > ResourceLoader.highScores[ResourceLoader.highScores.length-1].id)
                    {
                        nameField = new TextField("Jmeno","noname",16,TextField.ANY);
                        submitForm = new DialogForm("HI-SCORE");
                        submitForm.addItem(new StringItem(null,"Score: "+PlayerController.score+"\nBonus za obtiznost: "+bonus+"\nCelkem: "+(PlayerController.score+bonus)+"\n"));
                        submitForm.addItem(nameField);
                        submitForm.startWaiting();
                        GMIDlet.display.setCurrent(submitForm);
                        while (submitForm.waiting);
                        GMIDlet.display.setCurrent(canvas);

                        ResourceLoader.addScore(PlayerController.score+bonus,nameField.getString());
                    }

                    // Submission sends the total including bonus, but it is offered only when the
                    // base score is positive and the online option is on.
                    if (PlayerController.score > 0 && Difficulty.submitEnabled > 0)
                    {
                        submitScore(PlayerController.score + bonus);
                        GMIDlet.display.setCurrent(canvas);
                    }
                }
            } // if (!exitRequested)
        } // while (menuLoop)

        // Reached only through the exit entry; it releases the midlet's resources and then
        // destroys it.
        canvas.animateGrid(100);
        midlet.releaseResources();
        midlet.destroyApp(true);
    } // run()

    /**
     * Shows a form asking whether to send, then loops until the user picks the second choice or a
     * send succeeds. Each pass waits for the form to close, then validates the input and either
     * sends the score or shows the form again.
     */
    public void submitScore(int totalScore)
    {
        boolean scoreSent = false;

        ChoiceGroup question = new ChoiceGroup("Odeslat: ", ChoiceGroup.EXCLUSIVE);
        question.append("ano",null);
        question.append("ne",null);
        question.setSelectedIndex(0,true);
        StringItem scoreItem = new StringItem(null,"Score: "+String.valueOf(totalScore));
        TextField name = new TextField("Jmeno: ","",32,TextField.ANY);
        TextField site = new TextField("Sluzba: ","",32,TextField.ANY);
        // Prefilled with a three-digit prefix. Validation needs exactly 12 characters, so nine
        // more digits must be typed.
        TextField scoreMsisdn = new TextField("Vase telefonni cislo: ","420",12,TextField.PHONENUMBER);
        DialogForm submitForm = new DialogForm("Odeslat score");
        submitForm.addItem(question);
        submitForm.addItem(scoreItem);
        submitForm.addItem(name);
        submitForm.addItem(site);
        submitForm.addItem(scoreMsisdn);
        submitForm.startWaiting();
        GMIDlet.display.setCurrent(submitForm);

        while (!scoreSent)
        {
            while (submitForm.waiting);

            // Assumed done; choosing the second option leaves this true and ends the loop without
            // sending.
            scoreSent = true;
            
            if (question.getSelectedIndex() == 0)
            {
                // An empty name or site, or a number that is not exactly 12 characters long, shows
                // an error and reopens the form for another pass.
                if (name.getString().length() == 0) scoreSent = false;
                if (site.getString().length() == 0) scoreSent = false;
                if (scoreMsisdn.getString().length() != 12) scoreSent = false;
                
                if (!scoreSent)
                {
                    midlet.showAlert("Chyba!","Zadane udaje jsou nespravne nebo neuplne!");
                    submitForm.startWaiting();
                }

                if (scoreSent)
                {
                    midlet.showAlert("Odeslani","Nyni bude score odeslano...");
                    // The send result decides the loop: false shows the form again, so the user
                    // can retry or choose not to send.
                    scoreSent = ResourceLoader.sendScore(String.valueOf(totalScore),name.getString(),site.getString(),scoreMsisdn.getString());

                    if (!scoreSent)
                    {
                        GMIDlet.display.setCurrent(submitForm);
                        midlet.showAlert("Chyba odeslani!","Score se nepodarilo odeslat!");
                        submitForm.startWaiting();
                    }
                }
            }
        }
    }
} // GameHolder
