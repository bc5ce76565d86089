/*
 * Runs one scene of the game: it loads a level's sprites, tile maps and spawn rules, scrolls three
 * parallax map layers, spawns and moves enemies in three depth lanes, and paints everything each
 * frame. All state lives in static fields, so the constructor's setup (fixed sprites and a 3×8
 * pool of reusable Actor objects) is shared by every instance and by PlayerController. loadLevel
 * must run before update and render, because it fills the map layers, lane positions and spawn
 * pools they read. unloadLevel drops the level images but keeps the layer objects for reuse.
 * update takes the key state and spawns or moves enemies, and render draws the result and then
 * sleeps to pace the frame.
 */
package jaldato;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class GameWorld
{
    //generator nahodnych cisel
    static Random random = new Random();

    /**
     * Single-row text layer, GameScreen.layerColumns wide, that holds the HUD: one marker per life
     * on the left and the score at the last column, both rewritten by drawHud.
     */
    static TiledLayer textLayer;

    /**
     * Height of the strip above the map. The scroll methods place every map layer at y = 16 with
     * literal values, not through this field.
     */
    static final int hudY = 16;
    /**
     * Index 2 is the front layer and the master offset, kept within -336..0. Indices 0 and 1 are
     * derived from it so that deeper layers move less.
     */
    static int[] scrollOffsets   = new int[3]; //aktualni posun trech vrstev pozadi
    /**
     * Set for each level set in loadLevel and passed to Actor.spawn as the y of the lane the enemy
     * appears in.
     */
    static int[] laneY = new int[3]; //souradnice 3 pruhu, na kterych se vzdy objevuji nepratele
    static GMIDlet midlet;
    static GameScreen screen;

    //druhy nepratel pro grafiku aktualni sady urovni
    static String laneTypes[] = new String[3];
    //druhy nepratel, ktere se objevuji v jednotlivych pruzich
    static String[] spawnPool  = new String[3];

    /*druhy nepratel:
     *  m - kovboj
     *  h - jezdec na koni
     *  g - vuz
     *  i - indian
     *  w - zena
     *  s - kanoe
     *  c - carrier
     */

    static Actor[][] enemies  = new Actor[3][8]; //nejvic 8 nepratel v kazdem pruhu
    /**
     * Set in loadLevel to 12 - 2*difficulty, for example 8 at difficulty 2. Nothing in this class
     * reads it after that.
     */
    static int baseDelay;

    //deklarace spritu
    static Sprite heroSprite, crosshairSprite,  explosionSprite, debrisSprite;
    //grafika lokace
    static Image backgroundImage,tilesetImage;

    /**
     * Per-kind sprite groups, loaded in loadLevel only for kinds the current level set can use and
     * set to null otherwise. Each group goes from the smallest size at index 0 to the largest at
     * the last index, for example cowboy frames of 24×32, 36×49 and 48×65.
     */
    static Sprite[] cowboySprites    = new Sprite[3],
                    indianSprites    = new Sprite[3],
                    riderSprites     = new Sprite[3],
                    fallSprites      = new Sprite[3],
                    carrierSprites   = new Sprite[2],
                    wagonSprites     = new Sprite[2];
    /**
     * Single-size sprite, loaded only when lane 2 of the set's laneTypes contains 'w'.
     */
    static Sprite   womanSprite;
    static Sprite[] canoeSprites     = new Sprite[2];

    /**
     * Created in the constructor with this world. render, update and drawHud read its static
     * fields (position, lives, ammo, kills, state) directly.
     */
    static PlayerController heroController;

    //vrstvy poli
    static TiledLayer[] mapLayers = new TiledLayer[3];

    /**
     * update counts spawnTimer down once per frame. When it drops below 1, one enemy may spawn and
     * the timer is reloaded from spawnInterval. loadLevel sets the interval per level as a base
     * minus three per difficulty step: for example, level 0 at difficulty 2 gives 20 - 6 = 14
     * frames between spawns.
     */
    static int spawnTimer, spawnInterval;

    //inicializuje svet a jeho prvky
    //@param midlet odkaz na midlet
    //@param screen odkaz na GameScreen
    public GameWorld(GMIDlet midlet, GameScreen screen)
    {
        // Asks the VM to collect garbage before the image loads below, so memory freed by an
        // earlier scene can be reclaimed first.
        System.gc();
        // These are statics, so constructing a second world replaces the references that every
        // instance sees.
        GameWorld.midlet = midlet;
        GameWorld.screen = screen;
        heroController = new PlayerController(this);


        // A failed image load is only printed. The fields assigned after the failing call keep
        // their previous value, which is null on first construction.
        try
        {
            //deklarace prvku
            textLayer = new TiledLayer(GameScreen.layerColumns, 1, Image.createImage("/jaldato/gfx/font.png"), GameScreen.cellWidth, GameScreen.cellHeight);
            // Frame sizes must divide the image sizes evenly. render picks hero frames by
            // PlayerController.frame and the fixed frame 14, and crosshair frames by the ammo
            // count.
            heroSprite = new Sprite(Image.createImage("/jaldato/gfx/hero.png"), 76, 92);
            crosshairSprite = new Sprite(Image.createImage("/jaldato/gfx/shoot_cross.png"),31, 29);
            explosionSprite = new Sprite(Image.createImage("/jaldato/gfx/explosion.png"),96, 96);
            debrisSprite = new Sprite(Image.createImage("/jaldato/gfx/pieces.png"),48, 16);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Creates all 24 actors once. Levels reuse them through deactivate, spawn and activate
        // instead of allocating objects during play.
        for(int i = 0; i < 3; i++ )
        {
            for(int j = 0; j < 8; j++ )
            {
                enemies[i][j] = new Actor(this);
            }
        }

        //nastaveni polohy textove vrstvy
        textLayer.setPosition(0, 1);
        //vycisti textovou vrstvu
        screen.clearLayer(textLayer);

    }

    //konfiguruje svet pro zadanou uroven
    //@param level cislo urovne
    public void loadLevel(int level)
    {
        baseDelay = 12 -2*Difficulty.difficulty;
        //vypise informaci o nacitani
        //aktualizace informace o levelu
        screen.clearLayer(screen.textLayer);
        // Level and phase both come from one index: level/3 is the location set and level%3 is the
        // phase within it. For example, level 7 shows "Level: 3" and "Faze: 2".
        screen.drawText(screen.textLayer, 0, 1, "Level: "+(level/3+1), true);
        screen.drawText(screen.textLayer, 0, 3, "Faze: "+(level%3+1), true);

        //deaktivuje vsechny nepratele
        for(int i = 0; i < 3; i++ )
        {
            for(int j = 0; j < 8; j++ )
            {
                // Clears enemies left over from the previous level, so none of them is painted or
                // updated until it is spawned again.
                enemies[i][j].deactivate();
            }
        }


        //nacteni profilu nepratel a prodlevy mezi jejich objevenim
        if(level == 0)
        {
            // Each branch sets the enemy kinds for each lane and the spawn interval, then writes
            // the story text from row 5 down. Every letter in these pools also appears in the
            // set's laneTypes further below, and laneTypes decides which sprite groups get loaded.
            // A level outside 0–14 matches no branch, so the previous pools and interval stay in
            // place.
            spawnPool[0] = "mc";
            spawnPool[1] = "mc";
            spawnPool[2] = "mw";
            spawnInterval = 20-Difficulty.difficulty*3;
            screen.drawText(screen.textLayer, 0, 5, "WEST CITY", true);
            screen.drawText(screen.textLayer, 0, 6, "Pri navratu do sveho rodneho mesta", true);
            screen.drawText(screen.textLayer, 0, 7, "zjistujes, ze bylo napadeno skupi-", true);
            screen.drawText(screen.textLayer, 0, 8, "nou banditu, kteri zabili mistniho", true);
            screen.drawText(screen.textLayer, 0, 9, "serifa. Z prachu zvedas serifskou", true);
            screen.drawText(screen.textLayer, 0, 10, "hvezdu a beres zakon, i osud lidi", true);
            screen.drawText(screen.textLayer, 0, 11, "ve meste, do svych rukou...", true);      
        }
        if(level == 1)
        {
            spawnPool[0] = "mhc";
            spawnPool[1] = "mhc";
            spawnPool[2] = "mhw";
            spawnInterval = 18-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "WEST CITY", true);
            screen.drawText(screen.textLayer, 0, 6, "Cast banditu se presunula do", true);
            screen.drawText(screen.textLayer, 0, 7, "stredu mesta. Mezitim se k nim", true);
            screen.drawText(screen.textLayer, 0, 8, "pripojila i cast bandy zlodeju", true);
            screen.drawText(screen.textLayer, 0, 9, "koni. Prevaha bude silna.", true);                  
        }
        if(level==2)
        {
            spawnPool[0] = "mhc";
            spawnPool[1] = "mhc";
            spawnPool[2] = "mhw";
            // Same pools as level 1, but the base interval is 12 instead of 18, so enemies arrive
            // faster.
            spawnInterval = 12-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "WEST CITY", true);
            screen.drawText(screen.textLayer, 0, 6, "Zbytek bandy se stahnul do stredu", true);
            screen.drawText(screen.textLayer, 0, 7, "mesta. Nasleduj je a vycisti mesto", true);
            screen.drawText(screen.textLayer, 0, 8, "od zbytku zlocincu.", true);
        }
        if(level == 3)
        {
            spawnPool[0] = "mi";
            spawnPool[1] = "mi";
            spawnPool[2] = "mi";
            spawnInterval = 22-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "RIVER", true);
            screen.drawText(screen.textLayer, 0, 6, "Z deniku mrtveho serifa se doci-", true);
            screen.drawText(screen.textLayer, 0, 7, "tas, ze banditu je mnohem vetsi", true);
            screen.drawText(screen.textLayer, 0, 8, "skupina, nez ta, kterou jsi ve", true);
            screen.drawText(screen.textLayer, 0, 9, "meste zlikvidoval. Pronasleduj", true);
            screen.drawText(screen.textLayer, 0, 10, "prchajici zlosyny podel reky.", true);
            screen.drawText(screen.textLayer, 0, 11, "Bud opatrny, bandite ziskali na", true);
            screen.drawText(screen.textLayer, 0, 12, "svou stranu nepratelske indiany.", true);        
        }

        if(level == 4)
        {
            spawnPool[0] = "mi";
            // The canoe kind 's' is added only to lanes 1 and 2. Sprite loading looks for it in
            // lane 2 of laneTypes.
            spawnPool[1] = "mis";
            spawnPool[2] = "mis";
            spawnInterval = 21-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "RIVER", true);
            screen.drawText(screen.textLayer, 0, 6, "Pokracuj dale po proudu reky a", true);
            screen.drawText(screen.textLayer, 0, 7, "bran se pocetne presile banditu", true);
            screen.drawText(screen.textLayer, 0, 8, "a indianu. Nekteri ted priplouvaji", true);
            screen.drawText(screen.textLayer, 0, 9, "na kanoich.", true);
        }

        if(level == 5)
        {
            spawnPool[0] = "mi";
            spawnPool[1] = "mis";
            spawnPool[2] = "mis";
            spawnInterval = 20-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "RIVER", true);
            screen.drawText(screen.textLayer, 0, 6, "U pereji narazis na posledni odpor", true);
            screen.drawText(screen.textLayer, 0, 7, "prchajicich banditu. I pres znacne", true);
            screen.drawText(screen.textLayer, 0, 8, "ztraty kladou neustale tuhy odpor.", true);
            screen.drawText(screen.textLayer, 0, 9, "Bud opatrny...", true);              
        }

        if(level == 6)
        {
            spawnPool[0] = "mig";
            spawnPool[1] = "mig";
            spawnPool[2] = "mi";
            spawnInterval = 24-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "MINES", true);
            screen.drawText(screen.textLayer, 0, 6, "Prchajici bandite te dovedli az k", true);
            screen.drawText(screen.textLayer, 0, 7, "nedalekym dolum. Je to nebezpecne", true);
            screen.drawText(screen.textLayer, 0, 8, "misto. Zacinas tusit, ze prave zde", true);
            screen.drawText(screen.textLayer, 0, 9, "se nachazi utociste a skrys ban-", true);
            screen.drawText(screen.textLayer, 0, 10, "tu...", true);
        }
        
        if(level == 7)
        {
            spawnPool[0] = "mihg";
            spawnPool[1] = "mihg";
            spawnPool[2] = "mih";
            spawnInterval = 22-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "MINES", true);
            screen.drawText(screen.textLayer, 0, 6, "Tve podezreni se potvrdilo - doly", true);
            screen.drawText(screen.textLayer, 0, 7, "jsou skutecne ukrytem banditu.", true);
            screen.drawText(screen.textLayer, 0, 8, "Svou skrys tvrde brani. Bojuj ze", true);
            screen.drawText(screen.textLayer, 0, 9, "vsech sil!", true);
        }

        if(level == 8)
        {
            spawnPool[0] = "mihg";
            spawnPool[1] = "mihg";
            spawnPool[2] = "mih";
            spawnInterval = 20-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "MINES", true);
            screen.drawText(screen.textLayer, 0, 6, "Zlikviduj zbytky nepratelskych", true);
            screen.drawText(screen.textLayer, 0, 7, "hord. Viteztvi je na dohled.", true);
            screen.drawText(screen.textLayer, 0, 8, "Mas ale spatny pocit, bandite se", true);
            screen.drawText(screen.textLayer, 0, 9, "jiste jen tak nevzdaji...", true);
        }

        
        if(level == 9)
        {
            spawnPool[0] = "mh";
            spawnPool[1] = "mh";
            spawnPool[2] = "mh";
            spawnInterval = 22-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "ROCKY MOUNTAINS", true);
            screen.drawText(screen.textLayer, 0, 6, "Pronasledujes nepratele pres", true);
            screen.drawText(screen.textLayer, 0, 7, "Skalnate hory. Tato mista jsou", true);
            screen.drawText(screen.textLayer, 0, 8, "nebezpecna, pozor, at nepadnes", true);
            screen.drawText(screen.textLayer, 0, 9, "do lecky.", true);
        }

        if(level == 10)
        {
            spawnPool[0] = "mhc";
            spawnPool[1] = "mhc";
            spawnPool[2] = "mh";
            spawnInterval = 21-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "ROCKY MOUNTAINS", true);
            screen.drawText(screen.textLayer, 0, 6, "Z nepritele zbyva jiz jen par muzu", true);
            screen.drawText(screen.textLayer, 0, 7, "a jezdcu. Ale na obzoru jsi za-", true);
            screen.drawText(screen.textLayer, 0, 8, "hledl zvyreny prach. Jsou to in-", true);
            screen.drawText(screen.textLayer, 0, 9, "diansti valecnici, kteri chteji", true);
            screen.drawText(screen.textLayer, 0, 10, "pomstit smrt svych bratru.", true);
                    
        }
        if(level == 11)
        {
            spawnPool[0] = "mihc";
            spawnPool[1] = "mihc";
            spawnPool[2] = "mih";
            spawnInterval = 20-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "ROCKY MOUNTAINS", true);
            screen.drawText(screen.textLayer, 0, 6, "Indiansti valecnici te dostihli.", true);
            screen.drawText(screen.textLayer, 0, 7, "Tve pronasledovani se pro tebe stava", true);
            screen.drawText(screen.textLayer, 0, 8, "pasti. Odolej naporu nepratel bile", true);
            screen.drawText(screen.textLayer, 0, 9, "i rude pleti!", true);            
        }

        if(level == 12)
        {
            spawnPool[0] = "mihc";
            spawnPool[1] = "mihc";
            spawnPool[2] = "mih";
            spawnInterval = 20-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "PRAIRIE", true);
            screen.drawText(screen.textLayer, 0, 6, "Souboj v horach jsi zvladnul. Jsi", true);
            screen.drawText(screen.textLayer, 0, 7, "na ceste zpet domu do mesta.", true);
            screen.drawText(screen.textLayer, 0, 8, "V prerii ale narazis na posledni", true);
            screen.drawText(screen.textLayer, 0, 9, "skupinu banditu, kteri prapadaji", true);
            screen.drawText(screen.textLayer, 0, 10, "dostavniky...", true);
        }

        if(level == 13)
        {
            spawnPool[0] = "mhc";
            spawnPool[1] = "mhc";
            spawnPool[2] = "mh";
            spawnInterval = 19-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "PRAIRIE", true);
            screen.drawText(screen.textLayer, 0, 6, "Indiansti bojovnici se stahli a", true);
            screen.drawText(screen.textLayer, 0, 7, "nyni jiz celis pouze bilym muzum.", true);
        }

        if(level == 14)
        {
            spawnPool[0] = "mhc";
            spawnPool[1] = "mhc";
            spawnPool[2] = "mhw";
            spawnInterval = 18-Difficulty.difficulty*3;

            screen.drawText(screen.textLayer, 0, 5, "PRAIRIE", true);
            screen.drawText(screen.textLayer, 0, 6, "Posledni zbytek bandy vyuzil", true);
            screen.drawText(screen.textLayer, 0, 7, "civilisty z dostavniku jako", true);
            screen.drawText(screen.textLayer, 0, 8, "rukojmi a zivy stit. Bud opatrny,", true);
            screen.drawText(screen.textLayer, 0, 9, "civiliste musi prezit. Zdolej pos-", true);
            screen.drawText(screen.textLayer, 0, 10, "ledni odpor nepratel...", true);            
        }

        // Starting at the full interval delays the first spawn by spawnInterval frames.
        spawnTimer = spawnInterval;

        // Loading progress is drawn in six steps, and each is flushed at once so it shows while
        // the blocking loads that follow are running.
        screen.drawLoading(108, 150, 1, true);
        screen.flushGraphics();

        //konfigurace hracova kontroleru
        heroController.configure( 218,
                115,
                50,
                0,
                10-Difficulty.difficulty*2,
                'w');

        // Rebuilds the HUD row from the current lives and score.
        drawHud(); //zobrazi hodnoty

        //druhy nepratel a souradnice pruhu pro kazdou sadu urovni
        //settings pro 1 sadu podloh
        if(level/3 == 0){
            // Lane data depends only on the set, level/3. In every set the laneY values increase
            // from lane 0 to lane 2, which matches render painting lane 2 nearest the front.
            laneTypes[0] = "mhc";
            laneTypes[1] = "mhc";
            laneTypes[2] = "mhw";
            laneY[0] = 114;
            laneY[1] = 132;
            laneY[2] = 164;
        }

        //settings pro 2 sadu podloh

        if(level/3 == 1){
            laneTypes[0] = "mi";
            laneTypes[1] = "mis";
            laneTypes[2] = "mis";
            laneY[0] = 86;
            laneY[1] = 134;
            laneY[2] = 174;
        }

        //settings pro 3 sadu podloh

        if(level/3 == 2){
            laneTypes[0] = "mihg";
            laneTypes[1] = "mihg";
            laneTypes[2] = "mih";
            laneY[0] = 82;
            laneY[1] = 145;
            laneY[2] = 179;
        }

        //settings pro 4 sadu podloh

        if(level/3 == 3){
            laneTypes[0] = "mihc";
            laneTypes[1] = "mihc";
            laneTypes[2] = "mih";
            laneY[0] = 110;
            laneY[1] = 135;
            laneY[2] = 175;
        }

        //settings pro 5 sadu podloh

        if(level/3 == 4){
            laneTypes[0] = "mihc";
            laneTypes[1] = "mihc";
            laneTypes[2] = "mihw";
            laneY[0] = 126;
            laneY[1] = 144;
            laneY[2] = 175;
        }

        //nahraje grafiku pro novou lokaci
        if(level%3 == 0)
        {
            // Images for a set are loaded only on its first phase, where level%3 is 0. For
            // example, level 3 loads level2_gfx.png and land2.png, and levels 4 and 5 keep them.
            try
            {
                //nahraje dlazdice a obrazek pozadi
                tilesetImage = Image.createImage("/jaldato/gfx/level"+((level/3)+1)+"_gfx.png");
                // Layers are created once at fixed sizes (8×4, 12×5 and 16×6 tiles of 32 px) and
                // afterwards only receive the new tileset. Every cell is rewritten from the map
                // file below, so any cells reset by the tileset swap do not matter.
                if(mapLayers[0] == null)
                    mapLayers[0] = new TiledLayer(8, 4, tilesetImage, 32, 32);
                else
                    mapLayers[0].setStaticTileSet(tilesetImage, 32, 32);
                if(mapLayers[1] == null)
                    mapLayers[1] = new TiledLayer(12, 5, tilesetImage, 32, 32);
                else
                    mapLayers[1].setStaticTileSet(tilesetImage, 32, 32);
                if(mapLayers[2] == null)
                    mapLayers[2] = new TiledLayer(16, 6, tilesetImage, 32, 32);
                else
                    mapLayers[2].setStaticTileSet(tilesetImage, 32, 32);

                screen.drawLoading(108, 150, 2, true);
                screen.flushGraphics();

                // If this load fails, the catch leaves whatever background the field already held.
                backgroundImage = Image.createImage("/jaldato/gfx/land"+((level/3)+1)+".png");

                screen.drawLoading(108, 150, 3, true);
                screen.flushGraphics();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        //nacte data z mapy
        byte[]    tempArray = ResourceLoader.readResource("/jaldato/map"+((level/3)+1)+"_"+((level%3)+1)+".bin");
        //nastavi spravne indexove dlazdice ze vsech vrstev mapy
        int n = 0;
        // The map file holds one byte per cell, row by row, back layer first: 32 + 60 + 96 = 188
        // bytes, which n walks through in that order. Each byte is used directly as a tile index,
        // so the file needs at least 188 entries, each valid for the loaded tileset. For example,
        // level 5 reads map2_3.bin.
        for(int j = 0; j < 4; j++ )
            for(int i = 0; i < 8; i++ )
            {
                mapLayers[0].setCell(i, j, tempArray[n]);
                n++;
            }
        for(int j = 0; j < 5; j++ )
            for(int i = 0; i < 12; i++ )
            {
                mapLayers[1].setCell(i, j, tempArray[n]);
                n++;
            }
        for(int j = 0; j < 6; j++ )
            for(int i = 0; i < 16; i++ )
            {
                mapLayers[2].setCell(i, j, tempArray[n]);
                n++;
            }
        screen.drawLoading(108, 150, 4, true);
        screen.flushGraphics();
        try
        {
            //nahraje grafiku nepratel. Grafika se bude lisit dle toho, jaky prave druh nepritele se objevuje v dane urovni

            if(laneTypes[0].indexOf("c") > -1)
            {
                // Sprite groups are chosen from laneTypes, not from spawnPool. Lane 0 decides
                // carrier, wagon, cowboy, Indian and rider, and lane 2 decides woman and canoe.
                // Kinds missing from the set are set to null so their images can be collected.
                carrierSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/carrier2.png"),54, 49);
                carrierSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/carrier.png"),72, 65);
            }
            else for(int i = 0; i < 2; i++ )
                    carrierSprites[i] = null;
            if(laneTypes[0].indexOf("g") > -1)
            {
                wagonSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/wagon2.png"),56, 18);
                wagonSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/wagon.png"),74, 24);
            }
            else for(int i = 0; i < 2; i++ )
                    wagonSprites[i] = null;
            if(laneTypes[2].indexOf("w") > -1)
                womanSprite = new Sprite(Image.createImage("/jaldato/gfx/woman.png"),48, 68);
            else
                womanSprite = null;
            if(laneTypes[0].indexOf("m") > -1)
            {

                cowboySprites[0] = new Sprite(Image.createImage("/jaldato/gfx/enemy_cowboy3.png"),24, 32);
                cowboySprites[1] = new Sprite(Image.createImage("/jaldato/gfx/enemy_cowboy2.png"),36, 49);
                cowboySprites[2] = new Sprite(Image.createImage("/jaldato/gfx/enemy_cowboy.png"),48, 65);


            }
            else for(int i = 0; i < 3; i++ )
                    cowboySprites[i] = null;

            screen.drawLoading(108, 150, 5, true);
            screen.flushGraphics();

            if(laneTypes[0].indexOf("i") > -1)
            {
                indianSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/enemy_indian3.png"),27, 38);
                indianSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/enemy_indian2.png"),36, 51);
                indianSprites[2] = new Sprite(Image.createImage("/jaldato/gfx/enemy_indian.png"),48, 68);
            }
            else for(int i = 0; i < 3; i++ )
                    indianSprites[i] = null;


            if(laneTypes[2].indexOf("s") > -1)
            {
                canoeSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/enemy_canoe2.png"),88, 36);
                canoeSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/enemy_canoe.png"),117, 48);
            }
            else for(int i = 0; i < 2; i++ )
                    canoeSprites[i] = null;
            if(laneTypes[0].indexOf("h") > -1)
            {
                riderSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider3.png"),34, 33);
                riderSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider2.png"),51, 50);
                riderSprites[2] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider.png"),68, 66);
                // Riders carry a second three-size group for the falling animation, which is
                // loaded and cleared together with the riding frames.
                fallSprites[0] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider_fall3.png"),36, 42);
                fallSprites[1] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider_fall2.png"),54, 62);
                fallSprites[2] = new Sprite(Image.createImage("/jaldato/gfx/horse_rider_fall.png"),72, 83);
            }
            else
                for(int i = 0; i < 3; i++ )
                {
                    riderSprites[i] = null;
                    fallSprites[i] = null;
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        screen.drawLoading(108, 150, 6, true);
        screen.flushGraphics();

        //animuje prechod obrazovky do mrizky
        for(int i = 0; i < 11; i++)
        {
            //vykresli dalsi krok animace a text
            screen.drawGrid(i);
            // Each step repaints the next grid frame and the text on top of it. 11 steps at 50 ms
            // hold the transition for over half a second.
            screen.textLayer.paint(screen.graphics);
            screen.flushGraphics();
            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The load ends on a black screen with the continue prompt on row 19.
        screen.fillScreen(0, 0, 0);
        screen.drawText(screen.textLayer, 0, 19, "Stiskni strelbu pro pokracovani", true);
        screen.textLayer.paint(screen.graphics);
        screen.flushGraphics();

        // Collects the previous level's images, which the loads above have replaced.
        System.gc();

    }

    
    //posouva vrstvy mapy doprava (+), pohled jde k levemu okraji mapy
    public void scrollRight()
    {
        //+ posun vrstev doprava
        scrollOffsets[2] += 6;
        // Scrolling right raises the offset toward 0, the map's left edge, and clamps it there.
        if(scrollOffsets[2] > 0)
            scrollOffsets[2] = 0;
        // The back layers scale the same offset by 80/336 and 208/336. Each travel range equals
        // the layer's pixel width minus 176 (256−80, 384−208, 512−336), so all three layers reach
        // their edges together. Multiplying first keeps precision, and the division truncates
        // toward zero. For example, an offset of −42 gives −10 and −26.
        scrollOffsets[0] = (scrollOffsets[2]*80/336);
        scrollOffsets[1] = (scrollOffsets[2]*208/336);
        //nastavi posun horizontalnich vrstev
        mapLayers[0].setPosition(scrollOffsets[0], 16);
        mapLayers[1].setPosition(scrollOffsets[1], 16);
        mapLayers[2].setPosition(scrollOffsets[2], 16);
    }

    //posouva vrstvy mapy doleva (-), pohled jde k pravemu okraji mapy
    public void scrollLeft()
    {
        //- posun vrstev doleva
        scrollOffsets[2] -= 6;
        // Clamped at −336, where the front layer's right edge is reached.
        if(scrollOffsets[2] < -336)
            scrollOffsets[2] = -336;
        scrollOffsets[0] = (scrollOffsets[2]*80/336);
        scrollOffsets[1] = (scrollOffsets[2]*208/336);
        //nastavi posun horizontalnich vrstev 
        mapLayers[0].setPosition(scrollOffsets[0], 16);
        mapLayers[1].setPosition(scrollOffsets[1], 16);
        mapLayers[2].setPosition(scrollOffsets[2], 16);
    }

    //resetuje parallax scrolling
    public void resetScroll()
    {
        // −168 is the middle of the −336..0 range, which centres the view. The back layers get −40
        // and −104.
        scrollOffsets[2] = -168;
        scrollOffsets[0] = (scrollOffsets[2]*80/336);
        scrollOffsets[1] = (scrollOffsets[2]*208/336);

        //nastavi posun horizontalnich vrstev 
        mapLayers[0].setPosition(scrollOffsets[0], 16);
        mapLayers[1].setPosition(scrollOffsets[1], 16);
        mapLayers[2].setPosition(scrollOffsets[2], 16);
    }

    //vykresli grafiku a animaci
    //vrstvy mapy se kresli odzadu dopredu, nepratele kazdeho pruhu mezi nimi
    public void render()
    {
        //nakresli pozadi
        screen.graphics.drawImage(backgroundImage, 0, 0, 0);

        //nejzadnejsi vrstva mapy
        mapLayers[0].paint(screen.graphics);

        //kresli nepratele z pruhu 1
        for(int i = 0; i < 8; i++ )
            //kresli, pokud je nepritel aktivni
            if(enemies[0][i].active)

                enemies[0][i].paint();

        //kresli nepratele z pruhu 2
        for(int i = 0; i < 8; i++ )
            //kresli, pouze pokud je nepritel aktivni
            if(enemies[1][i].active)
                enemies[1][i].paint();

        //kresli prostredni vrstvu terenu
        mapLayers[1].paint(screen.graphics);

        //kresli nepratele z pruhu 3
        for(int i = 0; i < 8; i++ )
            //kresli nepratele, pouze pokud je nepritel aktivni
            if(enemies[2][i].active)
                enemies[2][i].paint();

        //kresli nejpredni vrstvu
        mapLayers[2].paint(screen.graphics);

        //nakresli zamerny kriz, pokud ma hrac zivoty a stav neni 'a'
        crosshairSprite.setPosition(PlayerController.posX+scrollOffsets[2], PlayerController.posY);
        // The crosshair image has one frame per ammo value, so Sprite.setFrame requires
        // PlayerController.ammo to stay below its frame count.
        crosshairSprite.setFrame(PlayerController.ammo);
        // Hidden once lives reach 0 and while state is 'a'. update also holds spawning during 'a'.
        if(PlayerController.lives > 0 && PlayerController.state != 'a')
            crosshairSprite.paint(screen.graphics);
        //nakresli hraci sprite
        heroSprite.setPosition(PlayerController.distance +scrollOffsets[2], PlayerController.heroY);
        // Both hero and crosshair use world x plus the front layer's offset, so they scroll with
        // the nearest layer.
        heroSprite.setFrame(PlayerController.frame);
        heroSprite.paint(screen.graphics);
        //pri strelbe se hrdina vykresli snimkem 14
        if(PlayerController.firing)
        {
            heroSprite.setFrame(14);
        }
        // While firing, this second paint draws frame 14 over the normal frame. Otherwise it
        // paints the same frame again.
        heroSprite.paint(screen.graphics);
        //kresli textovou vrstvu
        textLayer.paint(screen.graphics);
        //nakresli cervenou caru ukazatele
        screen.graphics.setColor(255, 0, 0);
        // The bar spans the full width at 0 kills and shrinks to nothing at 50. The multiply
        // comes before the divide to keep precision.
        screen.graphics.drawLine(0,0,(50-PlayerController.kills)*screen.screenWidth/50,0);
        screen.flushGraphics();
        //prodleva podle obtiznosti
        try
        {
            // Paces the frame at 30 ms minus 10 per difficulty step, so higher difficulty runs
            // faster. A negative value makes Thread.sleep throw IllegalArgumentException, which
            // the catch prints.
            Thread.sleep(30-Difficulty.difficulty*10);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //aktualizuje herni cyklus ze vstupu klavesy
    //argument @param inputKeys je vstupem klavesy
    public void update(int inputKeys)
    {
        // Runs once per frame. While the player state is 'a' the timer is held at 1, so nothing
        // spawns, and the first spawn comes on the frame after the state changes.
        spawnTimer--;
        if(PlayerController.state == 'a')
            spawnTimer = 1;
        //objeveni noveho nepritele
        if(spawnTimer < 1)
        {
            //najdi volny slot v kazdem ze 3 pruhu
            int[] freeSlots = {-1,-1,-1};
            // For each lane, records the highest-index inactive actor, or −1 when all eight are
            // active.
            for(int i = 0; i < 3; i++ )
                for(int j = 0; j < 8; j++ )
                    if(!enemies[i][j].active)
                        freeSlots[i] = j;
            // The random lane retry below ends only because this flag guarantees at least one lane
            // with a free slot. With just one free lane it takes three draws on average.
            boolean anyFree = true;
            if(freeSlots[0] == -1 && freeSlots[1] == -1 && freeSlots[2] == -1)
                anyFree = false;
            //pokud je nejaky slot volny
            if(anyFree)
            {
                //vyber nahodny pruh (0 az 2)
                int i = randomInt(3);
                //pokud v pruhu neni volny slot, zkus znovu 
                while(freeSlots[i] < 0)
                    i = randomInt(3);
                //nahodny druh nepritele z vybraneho pruhu
                int l = randomInt(spawnPool[i].length());
                //volny slot ve vybranem pruhu
                int j = freeSlots[i];
                // Direction is −1 or 1 with equal chance. It is passed to spawn together with the
                // lane y, the lane index and the kind letter. For example, with pool "mhc" a draw
                // of 2 spawns kind 'c'.
                int direction;
                if(randomInt(2) == 0)
                    direction = -1;
                else
                    direction = 1;
                //vytvor nepritele vybraneho druhu
                enemies[i][j].spawn(laneY[i],
                        direction,
                        'w',
                        i,
                        spawnPool[i].charAt(l));
                // activate comes after spawn, so render and the update loop below see the actor as
                // active only once it is configured.
                enemies[i][j].activate();
            }
            // The timer reloads whether or not a slot was free, so a full field waits a whole
            // interval before it tries again.
            spawnTimer = spawnInterval;
        }

        //zpracuj vstup hrace
        heroController.handleKey(inputKeys);
        //zpracuj modifikace nepratele
        for(int i = 0; i < 3; i++ )
            for(int j = 0; j < 8; j++)
                //aktualizuj pouze aktivni nepratele
                if(enemies[i][j].active)
                    enemies[i][j].update();
    }

    //uvolni grafiku urovne
    public void unloadLevel()
    {
        // Drops the level images so they can be collected. The map layers and the hero, crosshair,
        // explosion and debris sprites are kept, and loadLevel reuses the layers by swapping their
        // tileset.
        tilesetImage = null;
        backgroundImage = null;
        womanSprite = null;
        for(int i = 0; i < 3; i++)
        {
            cowboySprites[i] = null;
            indianSprites[i] = null;
            riderSprites[i] = null;
            fallSprites[i] = null;

            //pole carrier, wagon a canoe maji jen 2 prvky
            if(i < 2)
            {
                carrierSprites[i] = null;
                wagonSprites[i] = null;
                canoeSprites[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Java's % keeps the dividend's sign, so the remainder lies in −(range−1)..range−1, and abs
     * folds it into 0..range−1. For example, −7 % 3 is −1, which gives 1. A range of 0 throws
     * ArithmeticException.
     */
    public int randomInt(int range)
    {
        //nahodne cislo od 0 do range-1
        return Math.abs(random.nextInt() % range);

    }

    //aktualizuj stav indikatoru na text vrstve dle nastavenych cisel
    public void drawHud()
    {
        // Clears the whole HUD row first, so a lost life leaves no stale marker.
        screen.clearLayer(textLayer);
        for(int i = 0; i < PlayerController.lives; i++)
            //vykresluj aktualni zivoty
            screen.drawText(textLayer, i, 0, ">", true);
        // The score is drawn from the last column with false as the final drawText flag, whereas
        // the life markers pass true.
        screen.drawText(textLayer, textLayer.getColumns()-1, 0, ""+PlayerController.score, false);
    }
}
