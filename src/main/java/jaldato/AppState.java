/*
 * Runs the whole application on its own thread: a splash screen, then a loop that shows a
 * scrolling nine-line menu, plays up to fifteen levels through the static GameLevel in menu, and
 * records the result before returning to the menu. Every field is static, so the canvas, MIDlet
 * and flags set here are shared with other classes; menu is never assigned here and must be set
 * before a game starts. Input arrives as canvas.keyCode, which is polled and reset to 0 here.
 * Dialogs are SoundPlayer forms, and this thread spins until the form's OK command clears its
 * waiting flag.
 */
package jaldato;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Main application thread.
 */
public class AppState extends Thread {

	/**
	 * Game logic.
	 */
	static GameLevel menu;

	/**
	 * MIDlet instance.
	 */
	static GMIDlet midlet;

	/**
	 * Game screen.
	 */
	static GameScreen canvas;

	/**
	 * Menu selected line.
	 */
	static int menuIndex;

	/**
	 * True to continue the game loop, false to end it.
	 */
	static boolean inDuel = true;

	/**
	 * True if current round is active.
	 */
	static boolean roundActive = true;

	/**
	 * True if the player has quit the game.
	 */
	static boolean quit = false;

	/**
	 * True if the player has lost the game.
	 */
	static boolean lost;

	/**
	 * True for unlimited lives, false for normal lives.
	 */
	static boolean unlimitedLives;

	/**
	 * Number of ticks the button was held.
	 */
	static int holdTicks;

	/**
	 * Level offset for level testing.
	 */
	static int levelOffset;

	/**
	 * Creates the application.
	 * 
	 * @param midlet MIDlet instance.
	 * @param canvas game canvas
	 */
	public AppState(GMIDlet midlet, GameScreen canvas) {
		// Stores the MIDlet and canvas in static fields so the rest of the game can reach them;
		// every construction turns unlimited lives off again.
		AppState.midlet = midlet;
		AppState.canvas = canvas;
		AppState.unlimitedLives = false;
	}

	/**
	 * Main application thread.
	 */
	public void run() {
		// Display splash screen
		canvas.fillScreen(255, 255, 255);
		canvas.flushGraphics();
		canvas.drawImageFile("/jaldato/splash.png");
		canvas.flushGraphics();

		// Wait 3 secs
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		canvas.animateGrid(100);

		// Main loop
		boolean gameRunning = true;
		// Each pass shows the menu, then either plays one game or leaves; only the quit line sets
		// gameRunning to false.
		while (gameRunning) {
			// Determine first line and load main menu bkg
			menuIndex = 0;
			// Clearing keyCode drops any key left over from the previous game, so it cannot
			// trigger a menu action at once.
			canvas.keyCode = 0;
			canvas.freeBackgrounds();
			canvas.loadImages();
			// Starting one background height below the screen bottom makes the menu slide up from
			// off-screen; with a 200-pixel-tall second background, the scroll step below needs 40
			// passes of 5 pixels.
			int offsetY = GameScreen.height
					+ GameScreen.backgrounds[1].getHeight();
			canvas.showMenu(menuIndex, offsetY);

			// Play menu song
			midlet.playMidi("sfx/menu_song.mid");

			// Menu loop
			boolean menuLoop = true;
			// Hidden stuff
			holdTicks = 0;
			// holdTicks counts polling passes with a cheat key held; both cheats share it, so
			// switching straight from one key to the other keeps the count.
			levelOffset = 0;
			while (menuLoop) {
				// Scroll window up
				if (offsetY > GameScreen.height) {
					// Moves 5 pixels per pass and clamps at GameScreen.height, so the last step
					// lands exactly there even when the distance is not a multiple of 5.
					offsetY -= 5;
					if (offsetY < GameScreen.height) {
						offsetY = GameScreen.height;
					}
					canvas.showMenu(menuIndex, offsetY);
				}

				// Switch lines
				if (canvas.keyCode == 2) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 8;
					}
					canvas.showMenu(menuIndex, offsetY);
					canvas.keyCode = 0;
				}
				if (canvas.keyCode == 8) {
					menuIndex++;
					if (menuIndex > 8) {
						menuIndex = 0;
					}
					canvas.showMenu(menuIndex, offsetY);
					canvas.keyCode = 0;
				}

				// HIDDEN CHEAT: Enable unlimited lives ('*' held)
				if (canvas.keyCode == 42) {
					// Each pass with key 42 held adds a tick and sleeps 10 ms, so the toggle fires
					// after 3000 passes, at least 30 seconds; the count then restarts, so holding
					// on toggles again.
					holdTicks++;
					// Delay
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						// NOP
					}
					if (holdTicks == 3000) {
						holdTicks = 0;
						unlimitedLives = !unlimitedLives;
						// Notify player
						canvas.graphics.setColor(255, 255, 255);
						// The notice is drawn straight over the current frame, left for 1.5
						// seconds, then wiped by redrawing the menu.
						canvas.graphics.drawString("Unlimited lives: "
								+ unlimitedLives, GameScreen.width / 2, 30,
								Graphics.HCENTER
										| Graphics.BASELINE);
						canvas.flushGraphics();
						// Delay
						try {
							Thread.sleep(1500);
						} catch (Exception e) {
							// NOP
						}
						canvas.showMenu(menuIndex, offsetY);
					}
				}

				// HIDDEN CHEAT: Select level offset for test play ('#' held)
				if (canvas.keyCode == 35) {
					// Same hold pattern for key 35 but after 1500 ticks, at least 15 seconds; each
					// firing steps levelOffset through 0..4 and wraps after 4.
					holdTicks++;
					// Delay
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						// NOP
					}
					if (holdTicks == 1500) {
						holdTicks = 0;
						// Change level offset
						levelOffset++;
						if (levelOffset > 4) {
							levelOffset = 0;
						}
						// Notify player
						canvas.graphics.setColor(255, 255, 255);
						canvas.graphics
								.drawString("Level offset: " + levelOffset,
										GameScreen.width / 2, 30,
										Graphics.HCENTER
												| Graphics.BASELINE);
						canvas.flushGraphics();
						// Delay
						try {
							Thread.sleep(1500);
						} catch (Exception e) {
							// NOP
						}
						canvas.showMenu(menuIndex, offsetY);
					}
				}

				// Cancel cheat selection
				if (canvas.keyCode == 0) {
					// Whenever keyCode reads 0 the hold count restarts, so a cheat needs one
					// unbroken hold.
					holdTicks = 0;
				}

				// Menu actions
				if (canvas.keyCode == 5) {
					// Key code 5 activates the selected line; the setting lines cycle their
					// Settings value and redraw the menu so the new value shows.
					switch (menuIndex) {
						case 0: // Start the game
							menuLoop = false;
							break;
						case 1: // Difficulty: cycles 0..2
							Settings.difficulty++;
							if (Settings.difficulty > 2) {
								Settings.difficulty = 0;
							}
							canvas.showMenu(menuIndex, offsetY);
							break;
						case 2: // Music on/off
							Settings.music++;
							if (Settings.music > 1) {
								Settings.music = 0;
							}
							canvas.showMenu(menuIndex, offsetY);
							// Music follows the setting at once: off stops the menu song, on
							// starts it again.
							if (Settings.music == 0) {
								// Stop menu song
								midlet.stopMidi();
							} else {
								// Play menu song
								midlet.playMidi("sfx/menu_song.mid");
							}
							break;
						case 3: // Sfx setting on/off
							Settings.sfx++;
							if (Settings.sfx > 1) {
								Settings.sfx = 0;
							}
							canvas.showMenu(menuIndex, offsetY);
							break;
						case 4: // Online Hi-Score on/off
							Settings.online++;
							if (Settings.online > 1) {
								Settings.online = 0;
							}
							canvas.showMenu(menuIndex, offsetY);
							break;
						case 5: // Instructions
							// The form replaces the canvas and this thread spins until its OK
							// command clears waiting; afterwards GameLevel.canvas is shown again.
							SoundPlayer instruct = new SoundPlayer("Instrukce");
							instruct
									.addItem(new StringItem(
											null,
											"V roli serifa zjednej poradek"
													+ " a zbav svuj rodny kraj"
													+ " zlocinnych banditu a"
													+ " nepratelskych indianu."
													+ " Vyhni se zasahu nevinnych"
													+ " lidi. \n"
													+ "\nOvladani:"
													+ "\nvlevo: 4"
													+ "\nvpravo: 6"
													+ "\nnahoru: 2"
													+ "\ndolu: 8"
													+ "\nvlevo-nahoru: 1"
													+ "\nvpravo-nahoru: 3"
													+ "\nvlevo-dolu: 7"
													+ "\nvpravo-dolu: 9"
													+ "\nukoncit: *"
													+ "\n\nPro odeslani skore je nutne mit aktivovanou sluzbu INTERNET GPRS a spravne nastaven mobilni telefon. Pro informace o sluzbe INTERNET GPRS kontaktuj sveho mobilniho operatora. Pred samotnym odeslanim skore je nutne vyplnit tvoje jmeno (nebo prezdivku), sluzbu hi-score, kde je tvoje jmeno (prezdivka) registrovana a cislo tveho mibilniho telefonu."));
							instruct.startWaiting();
							GMIDlet.display.setCurrent(instruct);
							while (instruct.waiting) {
								// NOP
							}
							GMIDlet.display.setCurrent(GameLevel.canvas);
							break;
						case 6: // High scores
							// The score table takes over the whole screen, so offsetY is pinned to
							// the screen bottom; otherwise an unfinished menu slide would resume
							// after it.
							offsetY = GameScreen.height;
							MapLoader.drawScores(canvas);
							canvas.keyCode = 0;
							canvas.showMenu(menuIndex, offsetY);
							break;
						case 7: // About
							SoundPlayer about = new SoundPlayer("O programu");
							about.addItem(new StringItem(null, "SHERIFF STAR"
									+ "\n\n(c) 2006 Example Studio"
									+ "\n\nNaprogramoval: Jan Novak"));
							about.startWaiting();
							GMIDlet.display.setCurrent(about);
							while (about.waiting) {
								// NOP
							}
							GMIDlet.display.setCurrent(GameLevel.canvas);
							break;
						case 8: // Quit game
							// Setting all three flags leaves both loops and skips the game block,
							// falling through to the close sequence.
							quit = true;
							menuLoop = false;
							gameRunning = false;
							break;
					}
					canvas.keyCode = 0;
				}
			}

			// Start the game
			if (!quit) {
				canvas.clearLayer(GameScreen.fontLayer);
				canvas.graphics.drawImage(GameScreen.backgrounds[0], 0, 0, 0);
				canvas.graphics.drawImage(GameScreen.backgrounds[1], 0,
						GameScreen.height,
						Graphics.BOTTOM | Graphics.LEFT);
				canvas.drawLoading(108, 150, 0, true);
				canvas.flushGraphics();

				// Load graphics
				canvas.clearBackgrounds();
				canvas.drawImageFile("/jaldato/gfx/duel.png");
				// Sound effects are loaded only once a game actually starts.
				midlet.loadSfx();

				inDuel = true;
				roundActive = true;
				// Each level offset skips three levels, so offsets 0..4 start at level 0, 3, 6, 9
				// or 12 of the fifteen.
				int level = levelOffset * 3;
				lost = false;
				GameController.score = 0;

				// Game loop
				while (inDuel) {
					// Load level
					menu.loadLevel(level);

					// Wait till shoot
					canvas.keyCode = 0;
					// Spins until the shoot key (5) is pressed, so each level waits for the
					// player.
					while (canvas.keyCode != 5) {
						// NOP
					}

					// With sound effects on, the menu song is stopped only when level 0 starts, so
					// a game begun at a level offset above 0 keeps it playing.
					if (Settings.sfx == 1 && level == 0) {
						midlet.stopMidi();
					}
					canvas.animateGrid(100);

					// menu.update gets the raw keyCode every frame; nothing in this loop clears
					// roundActive, so the round ends only when other code does.
					menu.resetScroll();
					while (roundActive) {
						// Render frame
						menu.render();
						// Update frame
						menu.update(canvas.keyCode);
					}
					// roundActive is restored for the next level, and level now counts finished
					// rounds: reaching 15 means level 14, the last, was played.
					roundActive = true;
					level++;

					// Game ends when last level completed
					if (level == 15 && !lost && GameController.health > 0) {
						// Notify player
						canvas.drawImageFile("/jaldato/gfx/bkg_sky.png");
						// The victory screen needs level 15 with lost still false and health above
						// 0.
						canvas.clearLayer(GameScreen.fontLayer);
						canvas.drawText(GameScreen.fontLayer, 0, 1,
								"VSECHNY UKOLY SPLNENY", true);
						canvas.drawText(GameScreen.fontLayer, 0, 3,
								"Zlikvidoval jsi posledni", true);
						canvas.drawText(GameScreen.fontLayer, 0, 4,
								"zbytky zlocinecke bandy a", true);
						canvas.drawText(GameScreen.fontLayer, 0, 5,
								"sve rodne mesto i kraj", true);
						canvas.drawText(GameScreen.fontLayer, 0, 6,
								"jsi uchranil pred zlovuli", true);
						canvas.drawText(GameScreen.fontLayer, 0, 7,
								"a nadvladou zlocinu.", true);
						canvas.drawText(GameScreen.fontLayer, 0, 11,
								"Stiskni strelbu", true);
						GameScreen.fontLayer.paint(canvas.graphics);
						canvas.flushGraphics();
						// Wait for shoot for max 15 seconds
						int shootWait = 1500;
						canvas.keyCode = 0;
						// 1500 passes of 10 ms give the 15-second limit; pressing shoot zeroes the
						// counter so the loop ends on its next test.
						while (shootWait > 0) {
							shootWait--;
							if (canvas.keyCode == 5) {
								shootWait = 0;
							}
							try {
								Thread.sleep(10);
							} catch (Exception e) {
								// NOP
							}
						}
						canvas.animateGrid(100);
						// Clearing inDuel ends the game loop; both flags are set true again before
						// the next game starts.
						roundActive = false;
						inDuel = false;
					}
				}

				menu.releaseImages();

				if (!lost) {
					// Difficulty adds a bonus: half the score at 1 and the whole score at 2, so a
					// score of 1001 totals 1501 or 2002, the half rounded down by integer
					// division.
					int bonus = 0;
					if (Settings.difficulty == 1)
						bonus = GameController.score / 2;
					if (Settings.difficulty == 2)
						bonus = GameController.score;
					// Does score qualify?
					if ((GameController.score + bonus) > MapLoader.scores[MapLoader.scores.length - 1].id) {
						// Let user enter name
						TextField nameEntry = new TextField("Jmeno", "noname",
								16, TextField.ANY);
						// Reached only when the total beats the table's last entry, the lowest of
						// the 15 sorted scores; the name field has a default and takes up to 16
						// characters.
						SoundPlayer endScreen = new SoundPlayer("HI-SCORE");
						endScreen.addItem(new StringItem(null,
								"Score: "
										+ GameController.score
										+ "\nBonus za obtiznost: "
										+ bonus
										+ "\nCelkem: "
										+ (GameController.score + bonus)
										+ "\n"));
						endScreen.addItem(nameEntry);
						endScreen.startWaiting();
						GMIDlet.display.setCurrent(endScreen);
						while (endScreen.waiting) {
							// NOP
						}
						// addScore then overwrites the lowest entry with this total and re-sorts.
						GMIDlet.display.setCurrent(canvas);
						MapLoader.addScore(GameController.score + bonus,
								nameEntry.getString());
					}

					// Submit score online?
					if (GameController.score > 0 && Settings.online > 0) {
						// Online submission runs whenever the base score is positive and the
						// online setting is on, whether or not the total entered the local table;
						// the value sent includes the bonus.
						submitScore(GameController.score + bonus);
						GMIDlet.display.setCurrent(canvas);
					}
				}
			}
		}

		// Application close sequence
		canvas.animateGrid(100);
		midlet.shutdownAudio();
		midlet.destroyApp(true);
	}

	/**
	 * Submits score to Hi-Score service.
	 * 
	 * @param score player's score
	 */
	public void submitScore(int score) {
		// Shows a form with a yes/no choice and name, service and phone fields, and loops until
		// the input is accepted; choosing no ends it after the first OK, while yes needs non-empty
		// name and service, a 12-character phone and a successful send.
		boolean valid = false;
		ChoiceGroup send = new ChoiceGroup("Odeslat: ", Choice.EXCLUSIVE);
		send.append("ano", null);
		send.append("ne", null);
		// Yes (index 0) is preselected, so pressing OK without changes tries to send.
		send.setSelectedIndex(0, true);
		StringItem scoreItem = new StringItem(null, "Score: "
				+ score);
		TextField name = new TextField("Jmeno: ", "",
				32, TextField.ANY);
		TextField service = new TextField("Sluzba: ", "",
				32, TextField.ANY);
		// The phone field starts with three digits and holds at most 12, the exact length checked
		// below, so nine more digits are needed.
		TextField phone = new TextField("Vase telefonni cislo: ",
				"420", 12, TextField.NUMERIC);

		SoundPlayer inputform = new SoundPlayer("Odeslat score");
		inputform.addItem(send);
		inputform.addItem(scoreItem);
		inputform.addItem(name);
		inputform.addItem(service);
		inputform.addItem(phone);
		inputform.startWaiting();
		GMIDlet.display.setCurrent(inputform);
		while (valid == false) {
			// Waits for OK on every pass; whenever input is rejected or the send fails,
			// startWaiting is called again so the next pass blocks.
			while (inputform.waiting) {
				// NOP
			}
			// valid starts true and any failed check clears it; choosing no skips every check, so
			// valid stays true and the loop ends.
			valid = true;
			if (send.getSelectedIndex() == 0) {
				if (name.getString().length() == 0) {
					valid = false;
				}
				if (service.getString().length() == 0) {
					valid = false;
				}
				if (phone.getString().length() != 12) {
					valid = false;
				}
				if (!valid) {
					midlet.showAlert("Chyba!", "Zadane udaje jsou nespravne nebo neuplne!");
					inputform.startWaiting();
				}
				if (valid) {
					midlet.showAlert("Odeslani", "Nyni bude score odeslano...");
					// valid now holds the send result, so a failed post keeps the loop running.
					valid = MapLoader.submitOnline(String.valueOf(score), name
							.getString(), service.getString(), phone
							.getString());
					if (!valid) {
						midlet.showAlert("Chyba odeslani!", "Score se nepodarilo odeslat!");
						inputform.startWaiting();
					}
				}
			}
		}
	}
}
