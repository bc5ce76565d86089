package jaldato;

import javax.microedition.lcdui.Canvas;

public class PlayerController {

	static int kills;
	static GameWorld engine;
	static int distance;
	static int heroY;
	static int posX,posY;
	static int ammo;
	static int frame;
	static char state;
	static int lives;
	static boolean firing;
	static int reserve;
	static int score;               // aktualni skore
	static int[] rewards = {100,250,500,1000,2500,5000};

	/* Konstruktor */

	public PlayerController(GameWorld world){
		engine = world;
		frame = 10;
		score = 0;
	}

	/* Nastavi pocatecni hodnoty hrace */

	public void configure(int iDistance, int iHeroY, int iPosY, int initAmmo,int initLives, char initState) {
		distance = iDistance;
		heroY = iHeroY;
		posY = iPosY;
		posX = iDistance+22;
		ammo = initAmmo;
		lives = initLives;
		state = initState;
		firing = false;
		kills = 0;
	}

	/* Zpracuje dany vstup z klavesnice a aplikuje pohyb/vystrel/dalsi definovane akce */

	public void handleKey(int key) {
		// While the extra-life flag is set, lives are topped back up to 3 on every call.
		if (lives < 3 && GameHolder.unlimitedLives) lives = 3;
		// standardne hrac nestrili
		firing = false;
		// sheriff odchazi k duelu
		if (state=='a') {
			// Sheriff zbiha ze scrollujici kulisy
			frame++;
			// Walking-away frames cycle through 5..9, so frame 9 goes to 10 and wraps to 5.
			if (frame>9) frame = 5;
			if (frame<5) frame = 5;
			// Moves 6 per call until distance reaches -76 or less. The next call shows the duel
			// screen and clears the running flag.
			if (distance>-76) distance -= 6;
			else
			{   
				GameWorld.screen.animateGrid(100);
				GameWorld.screen.drawImageFile("/jaldato/gfx/duel.png");
				GameWorld.screen.flushGraphics();
				GameHolder.levelRunning = false;
			}
			// pokud by byl sheriff mimo obrazovku, scrolluj dopredu
			if (distance + GameWorld.scrollOffsets[2] <= 50) engine.scrollRight();

		}
		// smrt hrace, po animaci se zobrazi game over
		if (state=='d') {
			// die() sets frame to 10, so game over comes on the third call (11, 12, 13).
			frame++;
			if (frame>12){
				GameWorld.midlet.playSound(3);
				engine.render();
				GameWorld.screen.drawImageFile("/jaldato/gfx/game_over.png");
				GameWorld.screen.flushGraphics();
				int timeOut = 500;
				GameWorld.screen.keyCode = 0;
				// ceka na stisk klavesy nebo vyprseni casu
				while(timeOut > 0) {
					timeOut--;
					if (GameWorld.screen.keyCode!=0) timeOut = 0;
					try {Thread.sleep(10);}
					catch (Exception e) {}
				}
				GameWorld.screen.animateGrid(100);
				GameHolder.levelRunning = false;
				GameHolder.gameRunning = false;
			}
		}
		// hrac ovlada sheriffa
		if (state=='w') {
			if (key==0) frame = 10;
			// pohne s hracem nahoru
			if (key==GameScreen.KEY_UP || key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3) {
				posY -= 6;
				if (posY<0) posY = 0;
				if (key == GameScreen.KEY_UP) frame = 10;
			}
			// pohne s hracem dolu
			if (key==GameScreen.KEY_DOWN || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM9) {
				posY += 6;
				// With screenHeight 208, posY is clamped to 0..158.
				if (posY>GameScreen.screenHeight-50) posY = GameScreen.screenHeight-50;
				if (key == GameScreen.KEY_DOWN) frame = 10;
			}
			// pohne s hracem doprava
			if (key==GameScreen.KEY_RIGHT ||key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM9) {
				// posX moves 10 while behind distance+66, then 6, the same step as distance. The
				// sprite catches up and then keeps pace.
				if (posX<distance+66) posX+=10;
				else
					posX+= 6;
				if (posX>496) posX=496;
				if (distance + GameWorld.scrollOffsets[2] >= 50) engine.scrollLeft();
				frame--;
				// Running-right frames count down 4..0. A standing frame of 10 resets to 0.
				if (frame>4) frame = 0;
				if (frame<0) frame = 4;
				if (distance<474) distance+=6;
			}
			// pohne s hracem doleva
			if (key==GameScreen.KEY_LEFT||key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM7) {
				if (posX > distance-21 ) posX-=10;
				else
					posX-=6;
				if (posX < -15) posX = -15;
				// pokud by byl sheriff mimo obrazovku, scrolluj dopredu
				if (distance + GameWorld.scrollOffsets[2] <= 50) engine.scrollRight();
				frame++;
				if (frame>9) frame = 5;
				if (frame<5) frame = 5;
				if (distance>-38) distance -= 6;
			}
			// hrac vypali revolver
			if (key==GameScreen.KEY_FIRE) {
				// The sound index is the current ammo value.
				GameWorld.midlet.playSound(ammo);
				// Ammo 1 uses one reserve per shot and drops to 0 when reserve runs out. Damage is
				// ammo+1, so 2 or 1.
				if (ammo==1){
					reserve--;
					if (reserve<1) ammo = 0;
				}
				firing = true;
				frame = 10;
				checkCollisions();
				// Once kills exceeds 50, a shot kills every active enemy and starts the
				// walk-away state 'a'.
				if (kills>50) {
					for(int i=0;i<3;i++) {
						for(int i2=0;i2<8;i2++) {
							if (GameWorld.enemies[i][i2].active) GameWorld.enemies[i][i2].die();
						}
					}
					state = 'a';
				}
			}
			// bez zivotu hrac umira
			if (lives <= 0) {
				die();
			}
			// klavesa * ukonci hru
			if (key == Canvas.KEY_STAR)
			{
				die();
				GameHolder.quitRequested = true;
			}
		}
	}

	/* Smrt hrace */

	public void die() {
		state = 'd';
		frame = 10;
	}

	/* Vyhodnoti zasah vystrelu do nepratel ve vrstvach */

	public void checkCollisions(){
		boolean check = false;
		Hitbox p1 = new Hitbox(posX+11,posY+14);
		// strela se zastavi o dlazdici horni vrstvy
		check = GameWorld.mapLayers[2].getCell(p1.x/32,(p1.y-16) / 32)!=0;
		if (!check) {
			for(int i=0;i<8;i++) {
				// zasah nepritele typu 'w' = ztrata zivota
				if (GameWorld.enemies[2][i].active) {
					if (p1.overlaps(GameWorld.enemies[2][i].bounds,GameWorld.scrollOffsets[2],0,GameWorld.enemies[2][i].x+GameWorld.scrollOffsets[GameWorld.enemies[2][i].lane],GameWorld.enemies[2][i].y)) {
						GameWorld.enemies[2][i].health -= ammo+1;
						if (GameWorld.enemies[2][i].state == 'b') {
							awardAndReset(GameWorld.enemies[2][i].debrisFrame);
							GameWorld.enemies[2][i].deactivate();
						}
						if (GameWorld.enemies[2][i].kind == 'w') {
							lives--;
							engine.drawHud();
						}
						check = true;
					}
				}
			}
			// Converts the x from the top layer's scroll into the middle layer's scroll before the
			// tile lookup.
			if (!check) check = GameWorld.mapLayers[1].getCell((p1.x+GameWorld.scrollOffsets[2]-GameWorld.scrollOffsets[1]) / 32,(p1.y-16) / 32)!=0;
			// kontrola prostredni a spodni vrstvy
			if (!check) {
				for(int i=0;i<8;i++) {
					if (GameWorld.enemies[1][i].active) {
						if (p1.overlaps(GameWorld.enemies[1][i].bounds,GameWorld.scrollOffsets[2],0,GameWorld.enemies[1][i].x+GameWorld.scrollOffsets[GameWorld.enemies[1][i].lane],GameWorld.enemies[1][i].y)) {
							GameWorld.enemies[1][i].health -= ammo+1;
							if (GameWorld.enemies[1][i].state == 'b') {
								awardAndReset(GameWorld.enemies[1][i].debrisFrame);
								GameWorld.enemies[1][i].deactivate();
							}
							check = true;
						}
					}
					// A bottom-layer enemy is tested only while no hit has been found earlier in
					// this loop.
					if (GameWorld.enemies[0][i].active && !check) {
						if (p1.overlaps(GameWorld.enemies[0][i].bounds,GameWorld.scrollOffsets[2],0,GameWorld.enemies[0][i].x+GameWorld.scrollOffsets[GameWorld.enemies[0][i].lane],GameWorld.enemies[0][i].y)) {
							GameWorld.enemies[0][i].health -= ammo+1;
							if (GameWorld.enemies[0][i].state == 'b') {
								awardAndReset(GameWorld.enemies[0][i].debrisFrame);
								GameWorld.enemies[0][i].deactivate();
							}
							check = true;
						}
					}
				}
			}
		}
	}

	public void awardAndReset(int N) {
		// N must be 0..6. N 1 gives 100 and N 6 gives 5000. N 0 gives no score but sets ammo 1
		// with a reserve of 100.
		if (N>0) score+=rewards[N-1];
		engine.drawHud();
		if (N==0) {
			ammo = 1;
			reserve = 100;
		}
		GameWorld.midlet.playSound(2);
	}

}
