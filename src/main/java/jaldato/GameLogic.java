/*
 * Runs the player of a scrolling shooting game as a small state machine kept in static fields, so
 * every instance shares one player. handleKey is the entry for each call. In state 'w' it moves
 * the player and a separate aim point from the key code. In 'a' it walks the player off to the
 * left and ends the level, and in 'd' it plays out the game-over screen. Firing calls checkHits,
 * which tests the aim point against tile layers and enemy rows from front to back and passes kills
 * to awardKill for score and weapon changes.
 */
package jaldato;

public class GameLogic {
    /**
     * Score grows only in awardKill and is zeroed by the constructor, not by resetState.
     */
    static int score;
    static char state;
    static int posX;
    static int posY;
    static int speed;
    static int targetX;
    static int animFrame;
    static int weaponLevel;
    static int lives;
    static int ammo;
    static int killCount;
    static GameLevel game;
    static boolean paused;
    /**
     * Points per kill tier: awardKill adds pointValues[tier - 1], so tier 1 is worth 100 and tier
     * 6 is worth 5000.
     */
    static int[] pointValues = new int[]{100, 250, 500, 1000, 2500, 5000};

    public GameLogic(GameLevel level) {
        game = level;
        animFrame = 10;
        score = 0;
    }

    public void resetState(int startX, int startSpeed, int startY, int startWeapon, int startLives, char startState) {
        posX = startX;
        speed = startSpeed;
        posY = startY;
        // The aim point starts 17 pixels right of the player, and checkHits later tests targetX +
        // 11, posY + 11.
        targetX = posX + 17;
        weaponLevel = startWeapon;
        lives = startLives;
        state = startState;
        paused = false;
        killCount = 0;
    }

    public void handleKey(int key) {
        int i;
        // With GameLoop.godMode set, lives are topped back up to 3 at the start of every call,
        // before any damage this call can apply.
        if (lives < 3 && GameLoop.godMode) {
            lives = 3;
        }

        // Cleared on every call, so it stays true only after a call in which the fire key was
        // handled.
        paused = false;
        if (state == 'a') {
            ++animFrame;
            if (animFrame > 9) {
                animFrame = 5;
            }

            if (animFrame < 5) {
                animFrame = 5;
            }

            // Walks left 6 pixels per call. Once posX is at -76 or below, the level ends, while
            // scrolling keeps the player in view near the left edge.
            if (posX > -76) {
                posX -= 6;
            } else {
                GameLevel.screen.animateGrid(100);
                GameLevel.screen.drawImageFile("/jaldato/gfx/duel.png");
                GameLevel.screen.flushGraphics();
                GameLoop.levelRunning = false;
            }

            if (posX + GameLevel.scrollPos[2] <= 50) {
                game.scrollRight();
            }
        }

        if (state == 'd') {
            ++animFrame;
            // Frames count up from the 10 set by enterGameOver, so the game-over image appears on
            // the third call after death (11, 12, then 13).
            if (animFrame > 12) {
                GameLevel.midlet.playSound(3);
                game.paintLevel();
                GameLevel.screen.drawImageFile("/jaldato/gfx/game_over.png");
                GameLevel.screen.flushGraphics();
                // Loop counter for 500 passes of 10 ms. lastKey is zeroed on loop entry, so only a
                // press made after the image is shown sets i to 0 and ends the wait.
                i = 500;

                // Wait up to about five seconds or until a key is pressed
                for(GameLevel.screen.lastKey = 0; i > 0; --i) {
                    if (GameLevel.screen.lastKey != 0) {
                        i = 0;
                    }

                    try {
                        Thread.sleep(10L);
                    } catch (Exception e) {
                    }
                }

                GameLevel.screen.animateGrid(100);
                GameLoop.levelRunning = false;
                GameLoop.gameRunning = false;
            }
        }

        if (state == 'w') {
            if (key == 0) {
                animFrame = 10;
            }

            // Keys 49 and 51 also appear in the left and right checks below, so they move
            // diagonally, and only key 2 resets the frame to 10.
            if (key == 2 || key == 49 || key == 51) {
                posY -= 6;
                if (posY < 0) {
                    posY = 0;
                }

                if (key == 2) {
                    animFrame = 10;
                }
            }

            if (key == 8 || key == 55 || key == 57) {
                posY += 6;
                // Clamped so posY stays within 0 to screenHeight - 35.
                if (posY > GameScreen.screenHeight - 35) {
                    posY = GameScreen.screenHeight - 35;
                }

                if (key == 8) {
                    animFrame = 10;
                }
            }

            if (key == 6 || key == 51 || key == 57) {
                // The aim point moves 8 while targetX is below posX + 36, otherwise 5, so it runs
                // ahead of the player: with posX 100 and targetX 117 it becomes 125 while posX
                // becomes 105.
                if (targetX < posX + 36) {
                    targetX += 8;
                } else {
                    targetX += 5;
                }

                if (targetX > 372) {
                    targetX = 372;
                }

                if (posX + GameLevel.scrollPos[2] >= 40) {
                    game.scrollLeft();
                }

                // Right-moving frames cycle downward through 4 to 0: from 10 the decrement gives
                // 9, which resets to 0, then -1 wraps to 4, then 3, 2, 1, 0.
                --animFrame;
                if (animFrame > 4) {
                    animFrame = 0;
                }

                if (animFrame < 0) {
                    animFrame = 4;
                }

                if (posX < 357) {
                    posX += 5;
                }
            }

            if (key == 4 || key == 49 || key == 55) {
                // Mirror of the right move: the aim point moves 8 while above posX - 11, otherwise
                // 5, and never goes below -11.
                if (targetX > posX - 11) {
                    targetX -= 8;
                } else {
                    targetX -= 5;
                }

                if (targetX < -11) {
                    targetX = -11;
                }

                if (posX + GameLevel.scrollPos[2] <= 40) {
                    game.scrollRight();
                }

                // Left-moving frames cycle upward through 5 to 9, and any other frame, such as 0
                // to 4 from moving right or 10 when idle, jumps to 5.
                ++animFrame;
                if (animFrame > 9) {
                    animFrame = 5;
                }

                if (animFrame < 5) {
                    animFrame = 5;
                }

                if (posX > -27) {
                    posX -= 5;
                }
            }

            if (key == 5) {
                GameLevel.midlet.playSound(weaponLevel);
                // Weapon level 1 uses ammo, which awardKill sets to 100, and when the ammo runs
                // out the weapon drops back to 0.
                if (weaponLevel == 1) {
                    --ammo;
                    if (ammo < 1) {
                        weaponLevel = 0;
                    }
                }

                paused = true;
                animFrame = 10;
                this.checkHits();
                // Once killCount exceeds 50, every active enemy in all three rows dies and the
                // state switches to 'a'.
                if (killCount > 50) {
                    for(i = 0; i < 3; ++i) {
                        for(int slot = 0; slot < 8; ++slot) {
                            if (GameLevel.enemies[i][slot].active) {
                                GameLevel.enemies[i][slot].die();
                            }
                        }
                    }

                    state = 'a';
                }
            }

            if (lives <= 0) {
                this.enterGameOver();
            }

            if (key == 42) {
                this.enterGameOver();
                GameLoop.quitRequested = true;
            }
        }

    }

    public void enterGameOver() {
        state = 'd';
        animFrame = 10;
    }

    public void checkHits() {
        // Cell indices use 24-pixel tiles below a 32-pixel top band, so point (59, 80) falls in
        // cell (2, 2).
        HitPoint point = new HitPoint(targetX + 11, posY + 11);
        boolean hit = false;
        // A filled cell in layer 2 absorbs the shot before any enemy is tested.
        if (GameLevel.tileLayers[2].getCell(point.x / 24, (point.y - 32) / 24) != 0) {
            hit = true;
        }

        int i;
        // Every active row-2 enemy under the point takes damage, since setting hit does not end
        // this loop.
        if (!hit) {
            for(i = 0; i < 8; ++i) {
                if (GameLevel.enemies[2][i].active && point.hits(GameLevel.enemies[2][i].hitbox, GameLevel.scrollPos[2], 0, GameLevel.enemies[2][i].x + GameLevel.scrollPos[GameLevel.enemies[2][i].lane], GameLevel.enemies[2][i].y)) {
                    // Damage is weaponLevel + 1, so 1 at level 0 and 2 at level 1.
                    GameLevel.enemies[2][i].frameCount -= weaponLevel + 1;
                    if (GameLevel.enemies[2][i].state == 'b') {
                        this.awardKill(GameLevel.enemies[2][i].frameIndex);
                        GameLevel.enemies[2][i].deactivate();
                    }

                    if (GameLevel.enemies[2][i].kind == 'w') {
                        --lives;
                        game.drawHud();
                    }

                    hit = true;
                }
            }
        }

        if (!hit) {
            // Layer 1 scrolls by its own offset, so the point is moved from layer 2's scroll
            // position into layer 1's before dividing by 24.
            if (GameLevel.tileLayers[1].getCell((point.x + GameLevel.scrollPos[2] - GameLevel.scrollPos[1]) / 24, (point.y - 32) / 24) != 0) {
                hit = true;
            }
        }

        if (!hit) {
            for(i = 0; i < 8; ++i) {
                if (GameLevel.enemies[1][i].active && point.hits(GameLevel.enemies[1][i].hitbox, GameLevel.scrollPos[2], 0, GameLevel.enemies[1][i].x + GameLevel.scrollPos[GameLevel.enemies[1][i].lane], GameLevel.enemies[1][i].y)) {
                    GameLevel.enemies[1][i].frameCount -= weaponLevel + 1;
                    if (GameLevel.enemies[1][i].state == 'b') {
                        this.awardKill(GameLevel.enemies[1][i].frameIndex);
                        GameLevel.enemies[1][i].deactivate();
                    }

                    hit = true;
                }

                // Row 0 is tested only while nothing has been hit, but row-1 enemies in later
                // slots still take damage after an earlier hit.
                if (GameLevel.enemies[0][i].active && !hit && point.hits(GameLevel.enemies[0][i].hitbox, GameLevel.scrollPos[2], 0, GameLevel.enemies[0][i].x + GameLevel.scrollPos[GameLevel.enemies[0][i].lane], GameLevel.enemies[0][i].y)) {
                    GameLevel.enemies[0][i].frameCount -= weaponLevel + 1;
                    if (GameLevel.enemies[0][i].state == 'b') {
                        this.awardKill(GameLevel.enemies[0][i].frameIndex);
                        GameLevel.enemies[0][i].deactivate();
                    }

                    hit = true;
                }
            }
        }

    }

    /**
     * Tier 0 gives weapon level 1 with 100 ammo and no points, and tiers 1 to 6 index pointValues.
     */
    public void awardKill(int tier) {
        if (tier > 0) {
            score += pointValues[tier - 1];
        }

        game.drawHud();
        if (tier == 0) {
            weaponLevel = 1;
            ammo = 100;
        }

        GameLevel.midlet.playSound(2);
    }
}
