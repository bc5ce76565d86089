/*
 * Runs the player in a side-scrolling shooter, switching on a state character: 'w' reads keys to
 * move, aim, scroll and fire, 'a' walks the player off to the left and ends play, and 'd' shows
 * the game-over image and waits for a key. All state is held in static fields shared with
 * GameLevel, so setup must run before handleKey. Firing calls checkCollisions, where a solid cell
 * or a hit in one enemy row keeps the rows behind it from being tested, and addScore rewards the
 * defeated enemies.
 */
package jaldato;

public class GameController {
  static GameLevel engine;
  static int playerX;
  static int lane;
  static int aimX;
  static int playerY;
  static int hasWeapon;
  static int frame;
  static char state;
  static int health;
  static boolean firing;
  static int timer;
  static int spawnCounter;
  static int score;
  /**
   * addScore turns an enemy's animFrame of 1 to 6 into these points; 0 gives a weapon instead.
   */
  static int[] scoreSteps={100,250,500,1000,2500,5000};

  public GameController(GameLevel level) {
    GameController.engine = level;
    frame = 10;
    score = 0;
  }

  /**
   * aimX starts 8 px right of the player, and firing and spawnCounter are reset.
   */
  public void setup(int x, int laneIndex, int y, int weapon, int hp, char mode) {
    playerX = x;
    lane = laneIndex;
    playerY = y;
    aimX = x + 8;
    hasWeapon = weapon;
    health = hp;
    state = mode;
    firing = false;
    spawnCounter = 0;
  }

  public void handleKey(int key) {
    // While AppState.gameActive is set, health below 3 is restored to 3 on every tick.
    if (health < 3 && AppState.gameActive) {
      health = 3;
    }
    // firing stays true only for the tick in which key 5 is handled.
    firing = false;

    if (state == 'a') {
      frame++;
      if (frame > 9) {
        frame = 5;
      }
      if (frame < 5) {
        frame = 5;
      }

      // Walks left 6 px per tick; once x passes -76 the duel image is shown and play stops.
      if (playerX > -76) {
        playerX -= 6;
      }
      else {
        GameLevel.canvas.animateGrid(100);
        GameLevel.canvas.drawImageFile("/jaldato/gfx/duel.png");
        GameLevel.canvas.flushGraphics();
        AppState.playing = false;
      }

      // playerX plus offsets[2] is the screen position; at 50 or less the view scrolls right.
      if (playerX + GameLevel.offsets[2] <= 50) {
        engine.scrollRight();
      }
    }

    if (state == 'd') {
      frame++;
      // gameOver sets frame to 10, so this fires on the third tick (11, 12, 13).
      if (frame > 12) {
        GameLevel.midlet.playSfx(3);
        engine.render();
        GameLevel.canvas.drawImageFile("/jaldato/gfx/game_over.png");
        GameLevel.canvas.flushGraphics();

        // Waits up to 500 × 10 ms, ending early on any key; keyCode is cleared first so an older
        // press can't skip the wait.
        int waitTicks = 500;
        GameLevel.canvas.keyCode = 0;

        while (waitTicks > 0) {
          waitTicks--;
          if (GameLevel.canvas.keyCode != 0) {
            waitTicks = 0;
          }
          try {
            Thread.sleep(10L);
          }
          catch (Exception ex) {}
        }

        GameLevel.canvas.animateGrid(100);
        AppState.playing = false;
        AppState.waiting = false;
      }
    }

    if (state == 'w') {
      if (key == 0) {
        frame = 10;
      }

      // 49 and 51 also appear in the left and right checks below, so they move diagonally.
      if (key == 2 || key == 49 || key == 51) {
        playerY -= 3;
        if (playerY < 0) {
          playerY = 0;
        }
        if (key == 2) {
          frame = 10;
        }
      }

      if (key == 8 || key == 55 || key == 57) {
        playerY += 3;
        if (playerY > GameScreen.height - 25) {
          playerY = GameScreen.height - 25;
        }
        if (key == 8) {
          frame = 10;
        }
      }

      // Aim moves 5 px while within 33 px right of the player, then 3 px, and is capped at 246.
      if (key == 6 || key == 51 || key == 57) {
        if (aimX < playerX + 33) {
          aimX += 5;
        }
        else {
          aimX += 3;
        }
        if (aimX > 246) {
          aimX = 246;
        }
        if (playerX + GameLevel.offsets[2] >= 50) {
          engine.scrollLeft();
        }
        // Right-facing frames cycle 4 down to 0: from idle frame 10 it jumps to 0, and from 0 it
        // wraps to 4.
        frame--;
        if (frame > 4) {
          frame = 0;
        }
        if (frame < 0) {
          frame = 4;
        }
        if (playerX < 237) {
          playerX += 3;
        }
      }

      if (key == 4 || key == 49 || key == 55) {
        if (aimX > playerX - 11) {
          aimX -= 5;
        }
        else {
          aimX -= 3;
        }
        if (aimX < -10) {
          aimX = -10;
        }
        if (playerX + GameLevel.offsets[2] <= 50) {
          engine.scrollRight();
        }
        frame++;
        if (frame > 9) {
          frame = 5;
        }
        if (frame < 5) {
          frame = 5;
        }
        // Moves only while x is above -19, so x can reach -22.
        if (playerX > -19) {
          playerX -= 3;
        }
      }

      if (key == 5) {
        GameLevel.midlet.playSfx(hasWeapon);
        // From timer 100, weapon 1 lasts 100 shots before reverting to 0.
        if (hasWeapon == 1) {
          timer--;
          if (timer < 1) {
            hasWeapon = 0;
          }
        }

        firing = true;
        frame = 10;
        checkCollisions();

        // Past 50, every active enemy in the 3×8 grid dies and the player leaves in state 'a'.
        if (spawnCounter > 50) {
          for (int row = 0; row < 3; row++) {
            for (int slot = 0; slot < 8; slot++) {
              if (GameLevel.enemies[row][slot].active) {
                GameLevel.enemies[row][slot].die();
              }
            }
          }
          state = 'a';
        }
      }

      if (health <= 0) {
        gameOver();
      }
      // Key 42 ends the game and also asks the app to quit.
      if (key == 42) {
        gameOver();
        AppState.quitRequested = true;
      }
    }
  }
  /**
   * frame 10 starts the three-tick count in the 'd' branch.
   */
  public void gameOver() {
    state = 'd';
    frame = 10;
  }

  public void checkCollisions() {
    Hitbox hitbox = new Hitbox(aimX + 5, playerY + 7);
    int unused = 0;
    int blocked;

    // Map cells are 16 px and are read with y shifted up by 32; a nonzero cell blocks the shot.
    if (GameLevel.mapLayers[2].getCell(hitbox.x/16, (hitbox.y - 32)/16) == 0) {
      blocked = 0;
    } else {
      blocked = 1;
    }

    if (blocked==0) {
      for(int slot=0; slot<8; slot++) {
        if(GameLevel.enemies[2][slot].active && hitbox.intersects(GameLevel.enemies[2][slot].hitBox, GameLevel.offsets[2], 0, GameLevel.enemies[2][slot].offsetX+GameLevel.offsets[GameLevel.enemies[2][slot].index], GameLevel.enemies[2][slot].offsetY)) {
          // Each shot takes hasWeapon+1 from stepCount: 1 normally, 2 with weapon 1.
          GameLevel.enemies[2][slot].stepCount -= (hasWeapon+1);
          if (GameLevel.enemies[2][slot].action == 'b') {
            addScore(GameLevel.enemies[2][slot].animFrame);
            GameLevel.enemies[2][slot].deactivate();
          }
          // Shooting a 'w' enemy costs the player one health point.
          if (GameLevel.enemies[2][slot].kind == 'w') {
            health--;
            engine.drawHud();
          }
          blocked = 1;
        }
      }
    }

    if (blocked == 0) {
      // Layer 1 scrolls at its own offset, so x is moved by offsets[2] and back by offsets[1]
      // before the cell lookup.
      if (GameLevel.mapLayers[1].getCell((hitbox.x + GameLevel.offsets[2] - GameLevel.offsets[1])/16, (hitbox.y - 32)/16) == 0) {
        blocked = 0;
      } else {
        blocked = 1;
      }
    }

    if (blocked == 0) {
      for(int slot=0;slot<8;slot++) {
        if(GameLevel.enemies[1][slot].active && hitbox.intersects(GameLevel.enemies[1][slot].hitBox, GameLevel.offsets[2], 0, GameLevel.enemies[1][slot].offsetX + GameLevel.offsets[GameLevel.enemies[1][slot].index], GameLevel.enemies[1][slot].offsetY)) {
          GameLevel.enemies[1][slot].stepCount -= (hasWeapon+1);
          if (GameLevel.enemies[1][slot].action == 'b') {
            addScore(GameLevel.enemies[1][slot].animFrame);
            GameLevel.enemies[1][slot].deactivate();
          }
          blocked = 1;
        }

        // Row 0 is checked only while no hit or solid cell has set blocked.
        if (GameLevel.enemies[0][slot].active && blocked == 0 && hitbox.intersects(GameLevel.enemies[0][slot].hitBox, GameLevel.offsets[2], 0, GameLevel.enemies[0][slot].offsetX + GameLevel.offsets[GameLevel.enemies[0][slot].index], GameLevel.enemies[0][slot].offsetY)) {
          GameLevel.enemies[0][slot].stepCount -= (hasWeapon+1);
          if (GameLevel.enemies[0][slot].action == 'b') {
            addScore(GameLevel.enemies[0][slot].animFrame);
            GameLevel.enemies[0][slot].deactivate();
          }
          blocked = 1;
        }
      }
    }
  }

  public void addScore(int scoreIndex) {
    // For example, index 3 adds scoreSteps[2], which is 500.
    if (scoreIndex > 0) {
      score += scoreSteps[scoreIndex - 1];
    }
    engine.drawHud();
    // Index 0 gives no points and arms weapon 1 for 100 shots.
    if (scoreIndex == 0) {
      hasWeapon = 1;
      timer = 100;
    }
    GameLevel.midlet.playSfx(2);
  }
}
