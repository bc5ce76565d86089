/*
 * Runs the whole game on its own thread, from splash screen through a polled main menu, level play
 * and score handling, to shutting down the midlet. All shared state is kept in static fields that
 * input handling and game logic read and change while this loop runs. The most important of these
 * is screen.lastKey: every wait loop polls it and resets it to 0 once a press has been handled. A
 * modal dialog is shown by making a DialogForm current, spinning until its waiting flag clears,
 * and then making the game screen current again. Menu settings live in Difficulty's static fields,
 * and the end-of-game score flow hands results to ResourceLoader.
 */
package jaldato;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class GameLoop extends Thread{
    static GMIDlet midlet;
    static GameScreen screen;
    static GameLevel game;
	static int selected;
    /**
     * running keeps the play loop going across levels; levelRunning keeps the current level's
     * paint/update loop going and is set back to true after each level.
     */
    static boolean running=true;
    static boolean levelRunning=true;
    static boolean quit=false;
    /**
     * Reset to false when a game starts; both the victory screen and the high-score evaluation
     * require it to still be false.
     */
    static boolean tasksDone;
    static boolean unlimitedLives;
    /**
     * frameCounter counts polling passes while '*' or '#' is held down; levelOffset chooses the
     * starting level in steps of three.
     */
    static int frameCounter;
    static int levelOffset;
		
	// konstruktor zajistujici vzajemne provazani hlavni tridy
	// v aplikaci (midlet) a tridy zobrazujici vystup hry (grafice)
	public GameLoop(GMIDlet midlet, GameScreen screen){
		this.midlet=midlet;
		this.screen=screen;
		// Unlimited lives are switched off each time a loop is constructed, whatever the previous
		// value was.
		unlimitedLives=false;
	}
    
    public void run() {

        screen.fillScreen(0xFF,0xFF,0xFF);
        screen.flushGraphics();
        screen.drawImageFile("/jaldato/splash.png");
        screen.flushGraphics();
        // pockame par casovych okamziku
        try{  sleep(3000); } catch (Exception e) { e.printStackTrace(); }
            
        // The splash image stays up for a fixed three seconds before the grid animation starts.
        screen.animateGrid(100);
        
        
        boolean mainLoop=true;
        while (mainLoop){
            // Each return to the menu starts at the first entry and discards any key left over
            // from play.
            selected=0;
            screen.lastKey=0;            
            
            screen.showSplash();
            screen.showMenu(selected);
            midlet.playMidi("sfx/menu_song.mid");
            
            boolean menuRun=true;
            frameCounter=0;
            levelOffset=0;
            while (menuRun){     
                
                // posouvani ve vahlavnim menu nahoru
                if (screen.lastKey==2){
                    selected--;
                    // Selection wraps over nine entries, 0 to 8, so moving up from 0 lands on 8
                    // (Exit) and moving down from 8 returns to 0.
                    if (selected<0) selected=8;
                    screen.showMenu(selected);
                    screen.lastKey=0;
                }

                // posouvani ve vahlavnim menu dolu
                if (screen.lastKey==8){
                    selected++;
                    if (selected>8) selected=0;
                    screen.showMenu(selected);
                    screen.lastKey=0;
                }            

                // drzeni klavesy * prepina nekonecne zivoty
                if (screen.lastKey==42){
                    // Each pass with '*' held adds one and sleeps 10 ms, so the toggle needs 3000
                    // passes, at least 30 seconds of holding; the counter then restarts, so
                    // holding longer toggles again.
                    frameCounter++;
                    try{  sleep(10); } catch (Exception e) {  }
                    if (frameCounter==3000){
                        frameCounter=0;
                        unlimitedLives=!unlimitedLives;
                        screen.graphics.setColor(255,255,255);
                        screen.graphics.drawString("Unlimited lives: "+String.valueOf(unlimitedLives),
                                screen.screenWidth/2, 30, Graphics.BASELINE | Graphics.HCENTER);
                        screen.flushGraphics();
                        try{  sleep(1500); } catch (Exception e) {  }
                        screen.showMenu(selected);
                    }
                }          
                // drzeni klavesy # meni pocatecni level
                if (screen.lastKey==35){
                    frameCounter++;
                    try{  sleep(10); } catch (Exception e) {  }
                    // Holding '#' for 1500 passes, at least 15 seconds, advances the offset, which
                    // cycles 0 to 4; the starting level chosen later is therefore 0, 3, 6, 9 or
                    // 12.
                    if (frameCounter==1500){
                        frameCounter=0;
                        levelOffset++;
                        if (levelOffset>4){
                            levelOffset=0;
                        }
                        screen.graphics.setColor(255,255,255);
                        screen.graphics.drawString("Level offset: "+String.valueOf(levelOffset),
                                screen.screenWidth/2, 30, Graphics.BASELINE | Graphics.HCENTER);
                        screen.flushGraphics();
                        try{  sleep(1500); } catch (Exception e) {  }
                        screen.showMenu(selected);
                    }
                }                
                if (screen.lastKey==0){
                  // Any pass that reads 0 restarts the hold count, so the '*' or '#' hold must be
                  // unbroken.
                  frameCounter=0;
                }
                if (screen.lastKey==5){
                    // Value 5 activates the highlighted entry, and what happens depends on the
                    // current selection.
                    switch (selected){
                        case 0: // New Game
                            menuRun=false;
                            break;
                        case 1: // Difficulty
                            Difficulty.difficulty++;
                            // Difficulty cycles 0, 1, 2 and back to 0; music, intro and submit
                            // each toggle between 0 and 1.
                            if (Difficulty.difficulty>2) Difficulty.difficulty=0;
                            screen.showMenu(selected);
                            break;
                        case 2: // Music On
                            Difficulty.musicOn++;
                            if (Difficulty.musicOn>1) Difficulty.musicOn=0;
                            screen.showMenu(selected);
                            // Turning music off stops playback immediately; turning it on restarts
                            // the menu track.
                            if (Difficulty.musicOn==0) midlet.stopMidi();
                            else midlet.playMidi("sfx/menu_song.mid");
                            break;                        
                        case 3: // Intro On
                            Difficulty.introOn++;
                            if (Difficulty.introOn>1) Difficulty.introOn=0;
                            screen.showMenu(selected);
                            break;
                        case 4: // Submit Score
                            Difficulty.submitEnabled++;
                            if (Difficulty.submitEnabled>1) Difficulty.submitEnabled=0;
                            screen.showMenu(selected);
                            break;
                        case 5: // Instructions      
                            DialogForm info=new DialogForm("Instrukce");
                            info.addItem(new StringItem(null,"V roli serifa zjednej poradek a " +
                                    "zbav svuj rodny kraj zlocinnych banditu a nepratelskych " +  
                                    "indianu. Vyhni se zasahu nevinnych lidi. \n\n"+
                                    "Ovladani:\n"+
                                    "vlevo: 4\n"+
                                    "vpravo: 6\n"+
                                    "nahoru: 2\n"+
                                    "dolu: 8\n"+
                                    "vlevo-nahoru: 1\n"+
                                    "vpravo-nahoru: 3\n"+
                                    "vlevo-dolu: 7\n"+
                                    "vpravo-dolu: 9\n"+
                                    "ukoncit: *\n\n"+
                                    "Pro odeslani skore je nutne mit aktivovanou " +  
                                    "sluzbu INTERNET GPRS a spravne nastaven mobilni telefon. " +  
                                    "Pro informace o sluzbe INTERNET GPRS kontaktuj sveho mobilniho " +  
                                    "operatora. " +  
                                    "Pred samotnym odeslanim skore je nutne " +  
                                    "vyplnit tvoje jmeno (nebo prezdivku), sluzbu hi-score, " +  
                                    "kde je tvoje jmeno (prezdivka) registrovana a " +  
                                    "cislo tveho mibilniho telefonu.") );
                            // The flag must be set before the form is shown, because the spin
                            // below exits as soon as it reads false; the form's OK command is what
                            // clears it.
                            info.startWaiting();  
                            GMIDlet.display.setCurrent(info);
                            while (info.waiting){  };  // cekame na zavreni formulare
                            // The game screen is restored through GameLevel.screen, not through
                            // this class's screen field.
                            GMIDlet.display.setCurrent(GameLevel.screen);
                            break;
                        case 6: // Hi-score
                            ResourceLoader.drawHighScores(screen);
                            // Clearing the key after the table is shown stops a press made while
                            // viewing it from triggering another menu action.
                            screen.lastKey=0;
                            screen.showMenu(selected);
                            break;
                        case 7: // About
                            DialogForm about=new DialogForm("O programu");
                            about.addItem(new StringItem(null,"SHERIFF STAR\n\n"+
                                    "(c) 2006 Sample Studio\n\n"+
                                    "Naprogramoval: Jan Vzorek"));
                            about.startWaiting();  
                            GMIDlet.display.setCurrent(about);
                            while (about.waiting){  };  // cekame na zavreni formulare
                            GMIDlet.display.setCurrent(GameLevel.screen);
                            break;  
                        case 8: // Exit
                            // Setting quit skips the play branch below, and clearing mainLoop
                            // leads on to shutdown.
                            quit=true;
                            menuRun=false;
                            mainLoop=false;
                            break;
                    }
                    // Clearing after every action means one press triggers exactly one action.
                    screen.lastKey=0;
                } 
            }
        // provedeme akce, kdyz se drive nerozhodne pro ukonceni hry, jdeme hrat
        if (!quit){
            screen.clearLayer(screen.fontLayer);
            // The sky image is drawn together with the loading indicator and flushed before
            // releaseSkyImage is called; the screen is then cleared to black.
            screen.graphics.drawImage(GameScreen.skyImage, 0, 0, 0);
            
            screen.showLoading(0,true);
            screen.flushGraphics();
            screen.releaseSkyImage();
            screen.fillScreen(0x00,0x00,0x00);
            screen.flushGraphics();
            
            midlet.loadSounds();
            
            // reset parametru hry
            running=true;
            levelRunning=true;
            // The starting level is three times the offset; for example, offset 2 gives level 6,
            // and play counts up from there.
            int level=0+levelOffset*3;
            tasksDone=false;
            GameLogic.score=0;

            while (running){
                
                game.loadLevel(level);
                screen.lastKey=0;
                
                // After a level loads, this spins until value 5 arrives, so the level starts only
                // on that key.
                while (screen.lastKey!=5){ }   
                
                // With the intro enabled, the music is stopped before level 0 begins; for any
                // other starting level it is left playing.
                if (Difficulty.introOn==1){
                    if (level==0){
                        midlet.stopMidi();
                    }
                }
                screen.animateGrid(100);
                game.centerScroll(); 
                
                // Each pass paints the level and then updates it with the last key; nothing in the
                // loop body itself clears levelRunning, so the level lasts until update or other
                // code turns it false.
                while (levelRunning){
                   game.paintLevel();   
                   game.update(screen.lastKey);
                }
                
                // The flag is re-armed so that the next level's loop actually runs.
                levelRunning=true;
                level++;
                
                // Finishing level 14 makes level 15; the victory screen appears only if tasksDone
                // is still false and lives remain.
                if ( (level==15) && (tasksDone==false) && (GameLogic.lives>0)){
                    screen.drawImageFile("/jaldato/gfx/bkg_sky.png");
                    screen.clearLayer(screen.fontLayer);
                    screen.drawText(screen.fontLayer,0, 1, "VSECHNY UKOLY SPLNENY", true);   
                    screen.drawText(screen.fontLayer,0, 3, "Zlikvidoval jsi posledni", true);
                    screen.drawText(screen.fontLayer,0, 4, "zbytky zlocinecke bandy a", true);
                    screen.drawText(screen.fontLayer,0, 5, "sve rodne mesto i kraj jsi", true);
                    screen.drawText(screen.fontLayer,0, 6, "uchranil pred zlovuli a", true);
                    screen.drawText(screen.fontLayer,0, 7, "nadvladou zlocinu.", true);
                    screen.drawText(screen.fontLayer,0, 16, "Stiskni strelbu...", true);
                    screen.fontLayer.paint(screen.graphics);
                    screen.flushGraphics();
                    // Waits at most 1500 passes of 10 ms, about 15 seconds, or stops early when
                    // value 5 arrives.
                    int i=1500;
                    screen.lastKey=0;
                    while (i>0){
                      i--;  
                      if (screen.lastKey==5) i=0;
                      try{  sleep(10); } catch (Exception e) {  }
                    }
                    screen.animateGrid(100);
                    levelRunning=false;
                    // Clearing running ends the play loop; levelRunning is set to true again when
                    // the next game starts.
                    running=false;
                }        
            }
            game.releaseImages();
            
            // vyhodnoceni hi-score
            
          if (tasksDone==false){
            int bonusPoints=0;
            // The bonus depends on difficulty: 0 gives none, 1 gives half the score, 2 gives the
            // full score. For example, 1000 points at difficulty 1 gives a bonus of 500 and a
            // total of 1500, which must be strictly higher than highScores[14] to qualify.
            if (Difficulty.difficulty==1) bonusPoints=GameLogic.score/2;
            if (Difficulty.difficulty==2) bonusPoints=GameLogic.score;
            if ((GameLogic.score+bonusPoints)>ResourceLoader.highScores[ResourceLoader.highScores.length-1].code){

                // The name field starts pre-filled and holds up to 16 characters; whatever it
                // contains when OK is pressed is stored.
                TextField name=new TextField("Jmeno", "noname", 16, TextField.ANY); 
                DialogForm hiScore=
                        new DialogForm("HI-SCORE");
                hiScore.addItem(new StringItem(null,
                        "Score: "+String.valueOf(GameLogic.score)+"\n" +
                        "Bonus za obtiznost: "+String.valueOf(bonusPoints)+"\n" +
                        "Celkem: "+String.valueOf(GameLogic.score+bonusPoints)+"\n"));
                hiScore.addItem(name);
                hiScore.startWaiting();  
                GMIDlet.display.setCurrent(hiScore);
                while (hiScore.waiting){  };  // cekame na zavreni formulare
                GMIDlet.display.setCurrent(screen);  
                // addHighScore repeats the strict comparison and re-sorts the table; nothing is
                // written to storage at this point.
                ResourceLoader.addHighScore(GameLogic.score+bonusPoints,name.getString());               
            }
            // Submission is offered only for a positive score with submitting enabled, even if the
            // score did not enter the table, and it sends the total including the bonus.
            if ( (GameLogic.score>0) && (Difficulty.submitEnabled>0) ){
                submitScore(GameLogic.score+bonusPoints);
                GMIDlet.display.setCurrent(screen);
            }
           }
        }
        
        
     }
    
    screen.animateGrid(100);

    
    // odveseni aplikace
    midlet.cleanup();
    midlet.destroyApp(true);
    }

    
    // metoda pro odeslani hi-score na HTTP server
    public void submitScore(int score){
        // ok stays false until the dialog is allowed to close, which happens either when the
        // player chooses not to send or when sending succeeds.
        boolean ok=false;
        
        ChoiceGroup cancel=new ChoiceGroup("Odeslat: ",ChoiceGroup.EXCLUSIVE);  
        cancel.append("ano", null);
        cancel.append("ne", null);
        // Index 0 means send and index 1 means don't send; send is preselected.
        cancel.setSelectedIndex(0, true);        
        StringItem info=new StringItem(null,"Score: "+String.valueOf(score));
        TextField name=new TextField("Jmeno: ", "", 32, TextField.ANY); 
        TextField opName=new TextField("Sluzba: ", "", 32, TextField.ANY); 
        // The phone field is numeric, limited to 12 characters and pre-filled; validation below
        // demands exactly 12 characters, so the number must fill the field completely.
        TextField phone=new TextField("Vase telefonni cislo: ", "420", 12, TextField.NUMERIC);       
        // zobrazeni zpetnovazebniho formulare s aplikaci
        DialogForm hiScore=new DialogForm("Odeslat score");
        hiScore.addItem(cancel);
        hiScore.addItem(info);
        hiScore.addItem(name);
        hiScore.addItem(opName);
        hiScore.addItem(phone);
        hiScore.startWaiting();            
        GMIDlet.display.setCurrent(hiScore);

        // cekame na zavreni dialogu uzivatelem
        while (ok==false) {
           while (hiScore.waiting){  };      
    
            // If index 1 is chosen, ok stays true and the loop ends without sending anything.
            ok=true;      
            if (cancel.getSelectedIndex()==0){
                if (name.getString().length()==0) ok=false;
                if (opName.getString().length()==0) ok=false;
                // For example, the pre-filled three-digit value alone fails this check.
                if (phone.getString().length()!=12) ok=false;
                
                if (ok==false){
                    midlet.showAlert("Chyba!", "Zadane udaje jsou nespravne nebo neuplne!");
                    // Re-arming the flag makes the outer loop wait for another OK after the alert.
                    hiScore.startWaiting();   
                }
                
                if (ok==true){
                    midlet.showAlert("Odeslani", "Nyni bude score odeslano...");
                    // ok now takes sendScore's result; on failure the form is re-armed so the
                    // player can retry or switch to not sending.
                    ok=ResourceLoader.sendScore(String.valueOf(score),name.getString(),opName.getString(),phone.getString());

                    if (ok==false){
                        midlet.showAlert("Chyba odeslani!", "Score se nepodarilo odeslat!");
                        hiScore.startWaiting();   
                    }
                }
            }
        }
    }

}
