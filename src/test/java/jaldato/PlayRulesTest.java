/*
 * Checks the level rules by calling the game's classes directly rather than through key presses on
 * a running phone. A phone is started once so that the emulator can create MIDP images and layers,
 * and then its game thread is stopped. Building a GameScreen then fills the shared GameWorld.
 * Before each test the three map layers are replaced with empty ones, every enemy is deactivated,
 * the lanes and the Random are fixed, and the scroll is reset. inSights places an enemy exactly
 * where the sheriff's shot will land.
 */
package jaldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a level's play rests on: shots, damage, rewards, movement, scrolling and spawning. */
public class PlayRulesTest {

    static GameWorld world;

    @BeforeClass
    public static void world() throws Exception {
        // Starting and stopping a phone leaves the emulator's device in place for Image and
        // TiledLayer, without a game thread running alongside these tests.
        new Phone().close();
        new GameScreen(new GMIDlet());
        world = GameHolder.gameScene;
    }

    /** Empty maps, no enemies and the sheriff as loadLevel places him at difficulty 1. */
    @Before
    public void level() {
        // The layers are 8, 12 and 16 tiles of 32 pixels, so they are 256, 384 and 512 pixels
        // wide; the scrolling test's limits come from these widths.
        Image tiles = Image.createImage(64, 32);
        GameWorld.mapLayers[0] = new TiledLayer(8, 4, tiles, 32, 32);
        GameWorld.mapLayers[1] = new TiledLayer(12, 5, tiles, 32, 32);
        GameWorld.mapLayers[2] = new TiledLayer(16, 6, tiles, 32, 32);
        for (Actor[] lane : GameWorld.enemies) for (Actor a : lane) a.deactivate();
        GameWorld.laneY = new int[] {114, 132, 164};
        GameWorld.random = new Random(1);
        Difficulty.soundOn = 0;
        PlayerController.score = 0;
        GameWorld.heroController.configure(218, 115, 50, 0, 8, 'w');
        world.resetScroll();
    }

    /** An enemy of kind in slot 0 of lane, walking left, set so that the sheriff's shot lands on it. */
    Actor inSights(int lane, char kind) {
        Actor a = GameWorld.enemies[lane][0];
        a.spawn(GameWorld.laneY[lane], -1, 'w', lane, kind);
        a.activate();
        // The shot leaves at posX + 11 in front-lane coordinates. Adding the front scroll and
        // subtracting this lane's scroll converts that point into the lane's coordinates, and
        // subtracting half the width puts the enemy's centre on it.
        a.x = PlayerController.posX + 11 + GameWorld.scrollOffsets[2] - GameWorld.scrollOffsets[lane] - a.bounds.width / 2;
        // The shot's height is posY + 14, so posY is set to put that height on the enemy's
        // vertical centre.
        PlayerController.posY = a.y + a.bounds.height / 2 - 14;
        return a;
    }

    @Test
    public void hitboxEdgesAreInclusiveAndBothOffsetsShift() {
        Rect box = new Rect(0, 0, 20, 30);
        // With offsets 10, 5 the box covers x 10 to 30 and y 5 to 35, both ends included. (9,20)
        // and (31,20) fall just outside the sides, and (20,36) falls just below.
        assertTrue(new Hitbox(10, 5).overlaps(box, 0, 0, 10, 5));
        assertTrue(new Hitbox(30, 35).overlaps(box, 0, 0, 10, 5));
        assertFalse(new Hitbox(9, 20).overlaps(box, 0, 0, 10, 5));
        assertFalse(new Hitbox(31, 20).overlaps(box, 0, 0, 10, 5));
        assertFalse(new Hitbox(20, 36).overlaps(box, 0, 0, 10, 5));
        // The first two offsets shift the point, so (0,0) shifted by 30, 6 lands on the right edge
        // and is inside; shifted by 31 it is outside.
        assertTrue(new Hitbox(0, 0).overlaps(box, 30, 6, 10, 5));
        assertFalse(new Hitbox(0, 0).overlaps(box, 31, 6, 10, 5));
        Rect placed = new Rect(100, 50, 20, 30);
        assertTrue(new Hitbox(120, 80).overlaps(placed, 0, 0, 0, 0));
        assertTrue(new Point(120, 80).isInside(placed, 0, 0, 0, 0));
    }

    @Test
    public void shotsHitTheNearestLaneAndTilesInFrontStopThem() {
        Actor front = inSights(2, 'm');
        PlayerController.ammo = 0;
        GameWorld.heroController.checkCollisions();
        assertEquals(0, front.health);

        front = inSights(2, 'm');
        // A solid tile in the cell the shot passes through, at row (posY + 14 − 16) / 32 of the
        // front map, must keep the enemy's health at 1.
        GameWorld.mapLayers[2].setCell((PlayerController.posX + 11) / 32, (PlayerController.posY + 14 - 16) / 32, 1);
        GameWorld.heroController.checkCollisions();
        assertEquals(1, front.health);

        level();
        Actor middle = inSights(1, 'm');
        GameWorld.heroController.checkCollisions();
        assertEquals(0, middle.health);
        middle = inSights(1, 'm');
        // The middle lane scrolls at its own rate, so the blocking tile's column is taken from the
        // shot's x converted into that lane's coordinates.
        int x = PlayerController.posX + 11 + GameWorld.scrollOffsets[2] - GameWorld.scrollOffsets[1];
        GameWorld.mapLayers[1].setCell(x / 32, (PlayerController.posY + 14 - 16) / 32, 1);
        GameWorld.heroController.checkCollisions();
        assertEquals(1, middle.health);

        level();
        inSights(2, 'w');
        GameWorld.heroController.checkCollisions();
        // Shooting a kind 'w' actor costs the sheriff a life, leaving 7.
        assertEquals(7, PlayerController.lives);
    }

    /** A Random that deals the given values, so that explode's three draws are known. */
    static Random dealing(final int... values) {
        // Only nextInt() is overridden, so explode's draws come from values in order. A draw past
        // the end of values throws.
        return new Random() {
            int next;

            public int nextInt() {
                return values[next++];
            }
        };
    }

    @Test
    public void damageKillsAndTheExplosionLeavesDebrisOrNothing() {
        Actor a = inSights(2, 'm');
        a.health -= 1;
        // One point of damage turns the actor to state 'd'. Only the sixth update after the hit
        // counts the kill, scores 5 and deactivates it.
        a.update();
        assertEquals('d', a.state);
        for (int i = 0; i < 4; i++) a.update();
        assertEquals(0, PlayerController.kills);
        GameWorld.random = dealing(1, 0, 0);
        a.update();
        assertEquals(1, PlayerController.kills);
        assertEquals(5, PlayerController.score);
        assertFalse(a.active);

        a = inSights(1, 'h');
        GameWorld.random = dealing(4, 0, 3);
        // With draws 4, 0, 3 the 'h' actor becomes debris frame 5 in state 'b'. It is raised 16
        // pixels above its lane and resized to 48 by 16. Draws 4, 4, 1 leave frame 0.
        a.explode();
        assertEquals(5, a.debrisFrame);
        assertEquals('b', a.state);
        assertEquals(GameWorld.laneY[1] - 16, a.y);
        assertEquals(48, a.bounds.width);
        assertEquals(16, a.bounds.height);
        GameWorld.random = dealing(4, 4, 1);
        a.explode();
        assertEquals(0, a.debrisFrame);
    }

    @Test
    public void rewardsAndTheBonusWeapon() {
        GameWorld.heroController.awardAndReset(1);
        GameWorld.heroController.awardAndReset(6);
        // The awards of 1 and 6 add up to 5100 points with no ammo. An award of 0 adds no points
        // and gives one bonus shot with a reserve of 100.
        assertEquals(5100, PlayerController.score);
        assertEquals(0, PlayerController.ammo);
        GameWorld.heroController.awardAndReset(0);
        assertEquals(5100, PlayerController.score);
        assertEquals(1, PlayerController.ammo);
        assertEquals(100, PlayerController.reserve);

        Actor canoe = inSights(2, 's');
        PlayerController.reserve = 2;
        // With reserve set to 2, each fire takes one point off the canoe, and the second fire uses
        // up the bonus ammo.
        GameWorld.heroController.handleKey(GameScreen.KEY_FIRE);
        assertEquals(2, canoe.health);
        GameWorld.heroController.handleKey(GameScreen.KEY_FIRE);
        assertEquals(0, PlayerController.ammo);
        assertEquals(1, canoe.health);
    }

    @Test
    public void theSheriffMovesWithinBoundsAndTheViewFollows() {
        GameWorld.heroController.handleKey(GameScreen.KEY_RIGHT);
        // One step right scrolls the front map to −174 and keeps distance + offset at 50. The
        // other layers scale by their scroll ranges: 174 × 80 / 336 ≈ 41 and 174 × 208 / 336 ≈
        // 107.
        assertEquals(-174, GameWorld.scrollOffsets[2]);
        assertEquals(-41, GameWorld.scrollOffsets[0]);
        assertEquals(-107, GameWorld.scrollOffsets[1]);
        assertEquals(50, PlayerController.distance + GameWorld.scrollOffsets[2]);
        for (int i = 0; i < 100; i++) GameWorld.heroController.handleKey(GameScreen.KEY_RIGHT);
        // The scroll limits are each layer's width less 176: 512 − 176 = 336, 256 − 176 = 80 and
        // 384 − 176 = 208.
        assertEquals(-336, GameWorld.scrollOffsets[2]);
        assertEquals(-80, GameWorld.scrollOffsets[0]);
        assertEquals(-208, GameWorld.scrollOffsets[1]);
        assertEquals(496, PlayerController.posX);
        assertTrue(PlayerController.distance + GameWorld.scrollOffsets[2] < GameScreen.screenWidth);

        GameWorld.heroController.handleKey(GameScreen.KEY_LEFT);
        for (int i = 0; i < 150; i++) GameWorld.heroController.handleKey(GameScreen.KEY_LEFT);
        // Going left stops the scroll at 0 and the sheriff at x −15, while distance stays above
        // −76.
        assertEquals(0, GameWorld.scrollOffsets[2]);
        assertEquals(-15, PlayerController.posX);
        assertTrue(PlayerController.distance > -76);

        for (int i = 0; i < 40; i++) GameWorld.heroController.handleKey(GameScreen.KEY_UP);
        assertEquals(0, PlayerController.posY);
        for (int i = 0; i < 40; i++) GameWorld.heroController.handleKey(GameScreen.KEY_DOWN);
        assertEquals(158, PlayerController.posY);
    }

    @Test
    public void enemiesSpawnOnlyIntoFreeSlots() {
        // Every slot is active except lane 2 slot 3, and every kind is cleared. A timer of 1 makes
        // this update spawn, so the free slot gets an 'm' and the timer restarts at 17.
        GameWorld.spawnPool = new String[] {"m", "m", "m"};
        GameWorld.spawnInterval = 17;
        for (int lane = 0; lane < 3; lane++) for (int j = 0; j < 8; j++) if (lane < 2 || j != 3) GameWorld.enemies[lane][j].activate();
        for (Actor[] lane : GameWorld.enemies) for (Actor a : lane) a.kind = 0;
        GameWorld.spawnTimer = 1;
        world.update(0);
        assertTrue(GameWorld.enemies[2][3].active);
        assertEquals('m', GameWorld.enemies[2][3].kind);
        assertEquals(17, GameWorld.spawnTimer);

        // Clearing the kind leaves the slot active, so the second spawn finds no free slot. The
        // timer still restarts, and every kind stays 0.
        GameWorld.enemies[2][3].kind = 0;
        GameWorld.spawnTimer = 1;
        world.update(0);
        assertEquals(17, GameWorld.spawnTimer);
        for (Actor[] lane : GameWorld.enemies) for (Actor a : lane) assertEquals(0, a.kind);
    }
}
