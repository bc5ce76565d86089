/*
 * Loads and runs one phase of a three-lane shooting level on a MIDP canvas, holding all level
 * state in static fields. The constructor loads the font, hero, crosshair, explosion and piece
 * sprite sheets and builds a fixed 3×8 pool of enemy actors. loadLevel must run before the game
 * loop: it sets wave strings, spawn delay and lane positions, loads zone graphics and the map
 * file, and shows a story screen. Each frame the caller then uses update to spawn, move the player
 * and advance active enemies, and render to paint them. The scroll methods move three tile layers
 * at different speeds to give a parallax effect.
 */
package jaldato;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Every field is static, so constructing a second instance replaces the canvas, MIDlet, controller
 * and actor pool used by all code that reads these fields.
 */
public class GameLevel {

    /**
     * One shared generator feeds randomInt, which picks enemy rows, letters and directions.
     */
    static Random random = new Random();
    /**
     * HUD layer of 25×1 tiles holding health marks and the score; separate from canvas.fontLayer,
     * which shows the story and loading text.
     */
    static TiledLayer fontLayer;
    /**
     * Fixed y position given to all three map layers by the scroll methods, so scrolling only ever
     * moves them horizontally.
     */
    static final int groundY = 32;
    /**
     * Horizontal positions of the three map layers. Index 2 is clamped to [-128, 0], index 1 is
     * half of it and index 0 stays at 0.
     */
    static int[] offsets = new int[3];
    /**
     * One x value per enemy row, chosen per zone in loadLevel and passed to each enemy spawned in
     * that row.
     */
    static int[] laneX = new int[3];
    static GMIDlet midlet;
    static GameScreen canvas;
    /**
     * Per-zone letter sets (row 0 and row 2 are read) that decide which enemy sprite sheets
     * loadLevel loads. Spawning reads waveTypes instead.
     */
    static String[] enemyTypes = new String[3];
    /**
     * Per-phase letter sets, one string per row. update picks a random character from the chosen
     * row's string as the new enemy's kind.
     */
    static String[] waveTypes = new String[3];
    /**
     * Pool of reusable actors, 3 rows by 8 slots, created once in the constructor. Slots are only
     * activated and deactivated, never reallocated.
     */
    static Actor[][] enemies = new Actor[3][8];
    /**
     * Set to 12 - 2 * difficulty on each load; for example, difficulty 2 gives 8.
     */
    static int speedLimit;
    static Sprite heroSprite;
    static Sprite crossSprite;
    static Sprite explosionSprite;
    static Sprite pieceSprite;
    static Image bgImage;
    static Image tileImage;
    static Sprite[] banditSprites = new Sprite[3];
    static Sprite[] indianSprites = new Sprite[3];
    static Sprite[] riderSprites = new Sprite[3];
    static Sprite[] riderFallSprites = new Sprite[3];
    static Sprite[] carrierSprites = new Sprite[2];
    static Sprite[] wagonSprites = new Sprite[2];
    static Sprite womanSprite;
    static Sprite[] canoeSprites = new Sprite[2];
    static GameController player;
    /**
     * Back (8×4), middle (12×5) and front (16×6) tile layers of 16-pixel tiles. They are created
     * on the first zone load and then reused with a new tile set.
     */
    static TiledLayer[] mapLayers = new TiledLayer[3];
    /**
     * Frames left before the next spawn attempt. update counts it down and reloads it from
     * spawnDelay.
     */
    static int spawnTimer;
    /**
     * Spawn interval in frames for the current phase, computed as a per-level base minus 3 ×
     * difficulty; for example, level 0 at difficulty 2 gives 20 - 6 = 14.
     */
    static int spawnDelay;

    /**
     * Loads the shared sprite sheets and builds the actor pool. A failed image load is only
     * printed, so later uses of that field meet whatever value it still holds.
     */
    public GameLevel(GMIDlet theMidlet, GameScreen theCanvas) {
        // Asks for a collection before the image loads to give them as much free heap as possible.
        System.gc();

        midlet = theMidlet;
        canvas = theCanvas;
        // The controller is created before any image load, so it exists even if loading fails.
        player = new GameController(this);
        try {
            // The font sheet is cut into tiles of the canvas's own tile size, giving a 25-column,
            // single-row text strip for the HUD.
            fontLayer = new TiledLayer(25, 1, Image.createImage("/jaldato/gfx/font.png"), canvas.tileWidth, canvas.tileHeight);
            heroSprite = new Sprite(Image.createImage("/jaldato/gfx/hero.png"), 38, 46);

            crossSprite = new Sprite(Image.createImage("/jaldato/gfx/shoot_cross.png"), 16, 15);
            explosionSprite = new Sprite(Image.createImage("/jaldato/gfx/explosion.png"), 48, 48);
            pieceSprite = new Sprite(Image.createImage("/jaldato/gfx/pieces.png"), 24, 8);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Fills all 24 slots up front so update and render can test .active on any slot without a
        // null check.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 8; j++) {
                enemies[i][j] = new Actor(this);
            }
        }

        // Places the HUD strip one pixel down, leaving row 0 free for the red spawn bar drawn in
        // render.
        fontLayer.setPosition(0, 1);
        theCanvas.clearLayer(fontLayer);

    }

    /**
     * Prepares phase `level` (0–14 in the blocks below): zone = level / 3 and phase = level % 3.
     * For example, level 7 is zone 2, phase 1, shown on screen as Level 3, Faze 2 and read from
     * map3_2.bin. Steps run in a fixed order: text, wave data, timer, player and HUD, zone lanes,
     * tile graphics, map cells, enemy sprites, then a short reveal animation with loading progress
     * drawn between steps. Levels outside 0–14 match no block and keep the previous call's values.
     */
    public void loadLevel(int level) {
        // Lower for harder settings: difficulty 0 gives 12 and difficulty 1 gives 10.
        speedLimit = 12 - 2 * Settings.difficulty;

        // Wipes the story layer first so shorter text never leaves letters from the previous level
        // behind.
        canvas.clearLayer(canvas.fontLayer);
        canvas.drawText(canvas.fontLayer, 0, 0, new StringBuffer("Level: ").append(level / 3 + 1).toString(), true);
        canvas.drawText(canvas.fontLayer, 0, 1, new StringBuffer("Faze: ").append(level % 3 + 1).toString(), true);

        // Deactivates every pooled enemy so none carries over into the new phase.
        for (int i = 0; i < 3; i++) {//clear actors
            for (int j = 0; j < 8; j++) {
                enemies[i][j].deactivate();
            }
        }

        // Each level block sets the three spawn strings, the spawn delay base and the story lines
        // for rows 2 onward. Rows 0 and 1 already hold the level and phase numbers.
        if (level == 0) {
            waveTypes[0] = "mc";
            waveTypes[1] = "mc";
            waveTypes[2] = "mw";
            spawnDelay = 20 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "WEST CITY", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Pri navratu do sveho rod-", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "neho mesta zjistujes, ze", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "bylo napadeno skupinou", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "banditu, kteri zabili", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "mistniho serifa. Z pra-", true);
            canvas.drawText(canvas.fontLayer, 0, 8, "chu zvedas serifskou", true);
            canvas.drawText(canvas.fontLayer, 0, 9, "hvezdu a beres zakon do", true);
            canvas.drawText(canvas.fontLayer, 0, 10, "svych rukou...", true);

        }

        if (level == 1) {
            waveTypes[0] = "mhc";
            waveTypes[1] = "mhc";
            waveTypes[2] = "mhw";
            spawnDelay = 18 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "WEST CITY", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Cast banditu se presunula", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "do stredu mesta. Mezitim", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "se k nim pripojila i cast", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "bandy zlodeju koni.", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "Prevaha bude silna.", true);

        }

        if (level == 2) {
            waveTypes[0] = "mhc";
            waveTypes[1] = "mhc";
            waveTypes[2] = "mhw";
            spawnDelay = 12 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "WEST CITY", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Zbytek bandy se stahnul", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "do stredu mesta. Sleduj", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "je a vycisti mesto od", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "zbytku zlocincu.", true);
        }

        if (level == 3) {
            waveTypes[0] = "mi";
            waveTypes[1] = "mi";
            waveTypes[2] = "mi";
            spawnDelay = 22 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "RIVER", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Z deniku mrtveho serifa", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "se docitas, ze banditu je", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "mnohem vetsi skupina, nez", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "ta, kterou jsi zlikvido-", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "val. Pronasleduj prchaji-", true);
            canvas.drawText(canvas.fontLayer, 0, 8, "ci zlosyny podel reky...", true);
        }

        if (level == 4) {
            waveTypes[0] = "mi";
            waveTypes[1] = "mis";
            waveTypes[2] = "mis";
            spawnDelay = 21 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "RIVER", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Pokracuj dale po proudu", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "reky a bran se pocetne", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "presile banditu a indianu", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "Nekteri ted priplouvaji", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "na kanoich.", true);

        }

        if (level == 5) {
            waveTypes[0] = "mi";
            waveTypes[1] = "mis";
            waveTypes[2] = "mis";
            spawnDelay = 20 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "RIVER", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "U pereji narazis na", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "posledni odpor prchaji-", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "cich banditu. I pres", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "znacne ztraty kladou", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "neustale tuhy odpor.", true);
            canvas.drawText(canvas.fontLayer, 0, 8, "Bud opatrny...", true);

        }

        if (level == 6) {
            waveTypes[0] = "mig";
            waveTypes[1] = "mig";
            waveTypes[2] = "mi";
            spawnDelay = 24 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "MINES", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Prchajici bandite te", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "dovedli az k nedalekym", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "dolum. Je to nebezpecne", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "misto. Zacinas tusit,", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "ze prave zde se nachazi", true);
            canvas.drawText(canvas.fontLayer, 0, 8, "utociste a skrys", true);
            canvas.drawText(canvas.fontLayer, 0, 9, "banditu...", true);

        }

        if (level == 7) {
            waveTypes[0] = "mihg";
            waveTypes[1] = "mihg";
            waveTypes[2] = "mih";
            spawnDelay = 22 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "MINES", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Tve podezreni se potvr-", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "dilo - doly jsou skutecne", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "ukrytem banditu. Svou", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "skrys tvrde brani. Bojuj", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "ze vsech sil!", true);

        }

        if (level == 8) {
            waveTypes[0] = "mihg";
            waveTypes[1] = "mihg";
            waveTypes[2] = "mih";
            spawnDelay = 20 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "MINES", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Zlikviduj zbytky", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "nepratelskych hord.", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "Viteztvi je na dosah. Mas", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "ale spatny pocit, bandite", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "se jiste jen tak nevzdaji", true);

        }

        if (level == 9) {
            waveTypes[0] = "mh";
            waveTypes[1] = "mh";
            waveTypes[2] = "mh";
            spawnDelay = 22 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "ROCKY MOUNTAINS", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Pronasledujes nepratele", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "pres Skalnate hory. Tato", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "mista jsou nebezpecna,", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "pozor, at nepadnes do", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "lecky.", true);

        }

        if (level == 10) {
            waveTypes[0] = "mhc";
            waveTypes[1] = "mhc";
            waveTypes[2] = "mh";
            spawnDelay = 21 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "ROCKY MOUNTAINS", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Z nepritele zbyva jiz jen", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "par muzu a jezdcu. Ale na", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "oboru jsi zahledl zvyre-", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "ny prach. Jsou to indian-", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "sti valecnici, kteri", true);
            canvas.drawText(canvas.fontLayer, 0, 8, "chteji pomstit smrt svych", true);
            canvas.drawText(canvas.fontLayer, 0, 9, "bratru.", true);

        }

        if (level == 11) {
            waveTypes[0] = "mihc";
            waveTypes[1] = "mihc";
            waveTypes[2] = "mih";
            spawnDelay = 20 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "ROCKY MOUNTAINS", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Indiansti valecnici te", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "dostihli. Tve pronasle-", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "dovani se pro tebe stava", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "pasti. Odolej naporu", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "nepratel bile i rude", true);
            canvas.drawText(canvas.fontLayer, 0, 8, "pleti!", true);

        }

        if (level == 12) {
            waveTypes[0] = "mihc";
            waveTypes[1] = "mihc";
            waveTypes[2] = "mih";
            spawnDelay = 20 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "PRAIRIE", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Souboj v horach jsi", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "zvladnul. Jsi na ceste", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "zpet domu do mesta. V", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "prerii ale narazis na", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "posledni skupinu banditu,", true);
            canvas.drawText(canvas.fontLayer, 0, 8, "kteri prapadaji dostav-", true);
            canvas.drawText(canvas.fontLayer, 0, 9, "niky...", true);

        }

        if (level == 13) {
            waveTypes[0] = "mhc";
            waveTypes[1] = "mhc";
            waveTypes[2] = "mh";
            spawnDelay = 19 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "PRAIRIE", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Indiansti bojovnici se", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "stahli a nyni jiz celis", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "pouze bilym muzum.", true);
        }

        if (level == 14) {
            waveTypes[0] = "mhc";
            waveTypes[1] = "mhc";
            waveTypes[2] = "mhw";
            spawnDelay = 18 - Settings.difficulty * 3;

            canvas.drawText(canvas.fontLayer, 0, 2, "PRAIRIE", true);
            canvas.drawText(canvas.fontLayer, 0, 3, "Posledni zbytek bandy", true);
            canvas.drawText(canvas.fontLayer, 0, 4, "vyuzil civilisty z do-", true);
            canvas.drawText(canvas.fontLayer, 0, 5, "stavniku jako rukojmi a", true);
            canvas.drawText(canvas.fontLayer, 0, 6, "zivy stit. Bud opatrny,", true);
            canvas.drawText(canvas.fontLayer, 0, 7, "civiliste musi prezit.", true);
            canvas.drawText(canvas.fontLayer, 0, 8, "Zdolej posledni odpor", true);
            canvas.drawText(canvas.fontLayer, 0, 9, "nepratel...", true);

        }

        // Starts the countdown at the full delay so the first enemy arrives after one interval,
        // not on the first frame.
        spawnTimer = spawnDelay;

        // The third argument counts loading progress from 1 to 6 across this method. Each step is
        // flushed so it becomes visible while the slower loads run.
        canvas.drawLoading(93, 97, 1, true);
        canvas.flushGraphics();

        // Resets the player for the new phase before drawHud, so the HUD shows the fresh health
        // and score. The fifth argument shrinks with difficulty; for example, difficulty 1 gives
        // 8.
        player.setup(109, 81, 30, 0, 10 - Settings.difficulty * 2, 'w');
        drawHud();

        // Zone blocks (level / 3 = 0..4) set enemyTypes, which decides the sprite sheets loaded
        // below, and the per-row x positions used when spawning.
        if (level / 3 == 0) {
            enemyTypes[0] = "mhc";
            enemyTypes[1] = "mhc";
            enemyTypes[2] = "mhw";
            laneX[0] = 81;
            laneX[1] = 90;
            laneX[2] = 106;
        }

        if (level / 3 == 1) {
            enemyTypes[0] = "mi";
            enemyTypes[1] = "mis";
            enemyTypes[2] = "mis";
            laneX[0] = 69;
            laneX[1] = 90;
            laneX[2] = 109;
        }

        if (level / 3 == 2) {
            enemyTypes[0] = "mihg";
            enemyTypes[1] = "mihg";
            enemyTypes[2] = "mih";
            laneX[0] = 64;
            laneX[1] = 97;
            laneX[2] = 112;
        }
        if (level / 3 == 3) {
            enemyTypes[0] = "mihc";
            enemyTypes[1] = "mihc";
            enemyTypes[2] = "mih";
            laneX[0] = 78;
            laneX[1] = 92;
            laneX[2] = 109;
        }
        if (level / 3 == 4) {
            enemyTypes[0] = "mihc";
            enemyTypes[1] = "mihc";
            enemyTypes[2] = "mihw";
            laneX[0] = 84;
            laneX[1] = 95;
            laneX[2] = 112;
        }

        // Tile and background images change only on the first phase of each zone; phases 1 and 2
        // keep the images already loaded for that zone.
        if (level % 3 == 0) {

            try {
                tileImage = Image.createImage(new StringBuffer("/jaldato/gfx/level").append(level / 3 + 1).append("_gfx.png").toString());

                // Layers are built once and later receive the new tile set through
                // setStaticTileSet. Their cells are rewritten from the map file below in every
                // case.
                if (mapLayers[0] == null) {
                    mapLayers[0] = new TiledLayer(8, 4, tileImage, 16, 16);
                } else {
                    mapLayers[0].setStaticTileSet(tileImage, 16, 16);
                }
                if (mapLayers[1] == null) {
                    mapLayers[1] = new TiledLayer(12, 5, tileImage, 16, 16);
                } else {
                    mapLayers[1].setStaticTileSet(tileImage, 16, 16);
                }
                if (mapLayers[2] == null) {
                    mapLayers[2] = new TiledLayer(16, 6, tileImage, 16, 16);
                } else {
                    mapLayers[2].setStaticTileSet(tileImage, 16, 16);
                }
                canvas.drawLoading(93, 97, 2, true);
                canvas.flushGraphics();

                // Background image for the zone, drawn first in render beneath all layers.
                bgImage = Image.createImage(new StringBuffer("/jaldato/gfx/land").append(level / 3 + 1).append(".png").toString());
                canvas.drawLoading(93, 97, 3, true);
                canvas.flushGraphics();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Map file named by zone and phase (both 1-based). It must hold at least 32 + 60 + 96 =
        // 188 bytes, read in that order.
        byte[] temp = Resources.loadBytes(new StringBuffer("/jaldato/map").append(level / 3 + 1).append("_").append(level % 3 + 1).append(".bin").toString());
        int d = 0;

        // Reads cells row by row, left to right, with one running index d across all three layers.
        // Each byte is signed, so under TiledLayer rules 0 is an empty cell and negative values
        // index animated tiles.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                mapLayers[0].setCell(j, i, temp[d]);
                d++;
            }
        }
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 12; j++) {
                mapLayers[1].setCell(j, i, temp[d]);
                d++;
            }
        }
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 16; j++) {
                mapLayers[2].setCell(j, i, temp[d]);
                d++;
            }
        }


        canvas.drawLoading(93, 97, 4, true);
        canvas.flushGraphics();

        // Loads a sprite sheet only if its letter appears in the zone's enemyTypes: c, g, m, i and
        // h are checked in row 0, and w and s in row 2. Unneeded sheets are set to null so images
        // from the previous zone can be reclaimed.
        try {
            if (enemyTypes[0].indexOf("c") > -1) {
                carrierSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/carrier2.png"), 27, 25);
                carrierSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/carrier.png"), 36, 33);
            } else {
                for (int i = 0; i < 2; i++) {
                    carrierSprites[i] = null;
                }
            }
            if (enemyTypes[0].indexOf("g") > -1) {
                wagonSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/wagon2.png"), 28, 9);
                wagonSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/wagon.png"), 37, 12);
            } else {
                for (int i = 0; i < 2; i++) {
                    wagonSprites[i] = null;
                }
            }

            // Woman and canoe sheets are chosen from row 2's letters, because only that row's
            // string contains 'w' or 's' in any zone.
            if (enemyTypes[2].indexOf("w") > -1) {
                womanSprite = new Sprite(Image.createImage("/jaldato/gfx/woman.png"), 24, 34);
            } else {
                womanSprite = null;
            }

            // Three sizes of the same figure, growing with index from 12×16 to 24×33 pixels per
            // frame; the indian and rider sheets follow the same pattern.
            if (enemyTypes[0].indexOf("m") > -1) {
                banditSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/enemy_cowboy3.png"), 12, 16);
                banditSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/enemy_cowboy2.png"), 18, 25);
                banditSprites[2] = new Sprite(Image.createImage("/jaldato/gfx/enemy_cowboy.png"), 24, 33);
            } else {
                for (int i = 0; i < 3; i++) {
                    banditSprites[i] = null;
                }
            }

            canvas.drawLoading(93, 97, 5, true);
            canvas.flushGraphics();

            if (enemyTypes[0].indexOf("i") > -1) {
                indianSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/enemy_indian3.png"), 14, 20);
                indianSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/enemy_indian2.png"), 18, 26);
                indianSprites[2] = new Sprite(Image.createImage("/jaldato/gfx/enemy_indian.png"), 24, 34);
            } else {
                for (int i = 0; i < 3; i++) {
                    indianSprites[i] = null;
                }
            }

            if (enemyTypes[2].indexOf("s") > -1) {
                canoeSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/enemy_canoe2.png"), 44, 18);
                canoeSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/enemy_canoe.png"), 59, 24);
            } else {
                for (int i = 0; i < 2; i++) {
                    canoeSprites[i] = null;
                }
            }

            if (enemyTypes[0].indexOf("h") > -1) {
                riderSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider3.png"), 17, 17);
                riderSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider2.png"), 26, 26);
                riderSprites[2] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider.png"), 34, 33);
                riderFallSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider_fall3.png"), 18, 21);
                riderFallSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider_fall2.png"), 27, 31);
                riderFallSprites[2] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider_fall.png"), 36, 42);
            } else {
                for (int i = 0; i < 3; i++) {
                    riderSprites[i] = null;
                    riderFallSprites[i] = null;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        canvas.drawLoading(93, 97, 6, true);
        canvas.flushGraphics();

        // Eleven steps of canvas.drawGrid, 50 ms apart, about 0.55 s in total. Each repaints the
        // story layer on top so the text stays visible.
        for (int i = 0; i < 11; i++) {
            canvas.drawGrid(i);
            canvas.fontLayer.paint(canvas.graphics);
            canvas.flushGraphics();
            try {
                Thread.sleep(50);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Clears to black, repaints the story text with a prompt on row 11, and collects garbage
        // left by the loading.
        canvas.fillScreen(0, 0, 0);
        canvas.drawText(canvas.fontLayer, 0, 11, "Stiskni strelbu...", true);
        canvas.fontLayer.paint(canvas.graphics);
        canvas.flushGraphics();
        System.gc();
    }

    /**
     * Moves the front layer 3 px left, stopping at -128. The middle layer follows at half speed
     * (Java division truncates toward zero, so -127 gives -63) and the back layer stays fixed.
     */
    public void scrollLeft() {

        offsets[2] -= 3;
        if (offsets[2] < -128) {
            offsets[2] = -128;
        }
        offsets[0] = 0;
        // The half-speed middle layer moves more slowly than the front one, which gives the depth
        // effect.
        offsets[1] = offsets[2] / 2;

        mapLayers[0].setPosition(offsets[0], groundY);
        mapLayers[1].setPosition(offsets[1], groundY);
        mapLayers[2].setPosition(offsets[2], groundY);
    }

    /**
     * Mirror of scrollLeft: moves the front layer 3 px right, stopping at 0, with the middle layer
     * again at half its offset.
     */
    public void scrollRight() {
        offsets[2] += 3;
        if (offsets[2] > 0) {
            offsets[2] = 0;
        }
        offsets[0] = 0;
        offsets[1] = offsets[2] / 2;

        mapLayers[0].setPosition(offsets[0], groundY);
        mapLayers[1].setPosition(offsets[1], groundY);
        mapLayers[2].setPosition(offsets[2], groundY);
    }

    /**
     * Centers the view in the scroll range: front -64, middle -32, back 0.
     */
    public void resetScroll() {
        offsets[2] = -64;
        offsets[0] = 0;
        offsets[1] = offsets[2] / 2;


        mapLayers[0].setPosition(offsets[0], groundY);
        mapLayers[1].setPosition(offsets[1], groundY);
        mapLayers[2].setPosition(offsets[2], groundY);
    }

    /**
     * Paints one frame from back to front: background, back layer, enemies of rows 0 and 1, middle
     * layer, row 2 enemies, front layer, crosshair, hero, HUD and spawn bar. It then flushes and
     * sleeps.
     */
    public void render() {
        canvas.graphics.drawImage(bgImage, 0, 0, 0);
        mapLayers[0].paint(canvas.graphics);

        // Row 0 and row 1 enemies are drawn before the middle layer, so its tiles can cover them.
        // Row 2 is drawn after it, so row 2 enemies appear in front.
        for (int i = 0; i < 8; i++) {
            if (enemies[0][i].active) {
                enemies[0][i].draw();
            }
        }

        for (int i = 0; i < 8; i++) {
            if (enemies[1][i].active) {
                enemies[1][i].draw();
            }
        }

        mapLayers[1].paint(canvas.graphics);

        for (int i = 0; i < 8; i++) {
            if (enemies[2][i].active) {
                enemies[2][i].draw();
            }
        }

        mapLayers[2].paint(canvas.graphics);

        // Crosshair and hero x values are in world coordinates and are shifted by the front
        // layer's offset, so they scroll with it.
        crossSprite.setPosition(player.aimX + offsets[2], player.playerY);
        crossSprite.setFrame(player.hasWeapon);
        // The crosshair is hidden once health reaches 0 or while the player's state is 'a'.
        if (player.health > 0 && player.state != 'a') {
            crossSprite.paint(canvas.graphics);
        }

        heroSprite.setPosition(player.playerX + offsets[2], player.lane);
        heroSprite.setFrame(player.frame);
        heroSprite.paint(canvas.graphics);
        if (player.firing) {
            heroSprite.setFrame(14);
        }
        heroSprite.paint(canvas.graphics);

        fontLayer.paint(canvas.graphics);
        canvas.graphics.setColor(255, 0, 0);
        // Red bar along the top pixel row whose length falls as spawnCounter rises. For example,
        // spawnCounter 25 gives half the screen width and 50 gives zero length.
        canvas.graphics.drawLine(0, 0, (50 - player.spawnCounter) * canvas.screenWidth / 50, 0);
        canvas.flushGraphics();

        try {
            // Frame pacing shortens with difficulty: 30 ms at 0, 20 ms at 1, 10 ms at 2.
            Thread.sleep(30 - Settings.difficulty * 10);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Advances one frame: it may spawn one enemy, passes the input action to the player, then
     * updates every active enemy in row order.
     */
    public void update(int action) {

        spawnTimer--;
        // This runs after the decrement, so holding the timer at 1 keeps the check below false: no
        // enemy spawns while the player's state is 'a'.
        if (player.state == 'a') {
            spawnTimer = 1;
        }
        if (spawnTimer < 1) {
            // For each row, records the highest-indexed inactive slot, or -1 if all 8 are busy.
            int[] freeSlots = new int[]{-1, -1, -1};
            int type;
            boolean generate;

            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 8; j++) {
                    if (!enemies[i][j].active) {
                        freeSlots[i] = j;
                    }
                }
            }

            // Spawning is skipped only when all three rows are full. The timer below is still
            // reset, so the next attempt waits a full delay.
            generate = true;
            if (freeSlots[0] == -1 && freeSlots[1] == -1 && freeSlots[2] == -1) {
                generate = false;
            }

            if (generate) {
                // Retries until it picks a row with a free slot. This ends because generate
                // guarantees at least one such row.
                do {
                    type = randomInt(3);
                } while (freeSlots[type] < 0);

                String code = waveTypes[type];
                // Picks one letter of the row's wave string with equal odds; for example, with
                // "mhw" each of 'm', 'h' and 'w' has a 1 in 3 chance.
                int temp = randomInt(code.length());

                int d = 0;

                // Random direction of -1 or 1, passed to configure together with the row's lane x
                // and the row index.
                if (randomInt(2) == 0) {
                    d = -1;
                } else {
                    d = 1;
                }
                enemies[type][freeSlots[type]].configure(laneX[type], d, 'w', type, code.charAt(temp));

                enemies[type][freeSlots[type]].activate();
            }

            // Reloads the countdown whether or not an enemy was spawned.
            spawnTimer = spawnDelay;
        }

        // Input is handled after spawning and before enemy updates, so enemies react to the
        // player's new state in the same frame.
        player.handleKey(action);

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 8; j++) {
                if (enemies[i][j].active) {
                    enemies[i][j].update();
                }
            }
        }

    }

    /**
     * Drops references to the background, tile image and all enemy sprite sheets, then requests a
     * collection. The map layers still hold tile sets, and the shared hero and font sprites are
     * kept.
     */
    public void releaseImages() {
        bgImage = null;

        tileImage = null;
        womanSprite = null;
        for (int i = 0; i < 3; i++) {
            banditSprites[i] = null;
            indianSprites[i] = null;
            riderSprites[i] = null;
            riderFallSprites[i] = null;
            if (i < 2) {
                carrierSprites[i] = null;
                wagonSprites[i] = null;
                canoeSprites[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Returns a value in [0, max - 1]. The remainder of a signed int lies in (-max, max), so
     * Math.abs folds it into range; for example, -7 % 3 = -1 gives 1. max must be positive, as the
     * callers' 2, 3 and string lengths are.
     */
    public int randomInt(int max) {
        return Math.abs(random.nextInt() % max);
    }

    /**
     * Redraws the HUD strip: one '>' per health point from column 0, then the score at the last
     * column (index 24 of 25). It clears first so lost health marks disappear.
     */
    public void drawHud() {
        canvas.clearLayer(fontLayer);
        for (int i = 0; i < player.health; i++) {
            canvas.drawText(fontLayer, i, 0, ">", true);
        }
        canvas.drawText(fontLayer, fontLayer.getColumns() - 1, 0, String.valueOf(player.score), false);
    }
}
