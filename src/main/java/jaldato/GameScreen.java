/*
 * Draws the game's screens inside a fixed 176x208 area, centred horizontally on the canvas. The
 * area holds a tiled text layer whose cells are indexes into the font image, a multi-frame sprite
 * used as the loading indicator, and three background images. The constructor must run first: it
 * builds the layer, the sprite and the GameWorld, and every other method draws through the one
 * Graphics it obtains, shown with flushGraphics. Key events store a normalised code in keyCode,
 * which loops here and in other classes poll.
 */
package jaldato;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/* Graficka cast hry. Sklada se z textoveho layeru, spritu a obrazku pozadi.
 * Do layeru se zapisuji pouze indexy znaku z font.png
 * */

public class GameScreen extends GameCanvas  {

	static GMIDlet mainClass;
	Graphics graphics;
	static Sprite sheriffSprite;
	static int screenWidth = 176;
	static int screenHeight = 208;
	static int cellWidth = 5;
	static int cellHeight = 10;
	static int layerColumns = 35;
	static int layerRows = 20;
	static TiledLayer textLayer;
	static String longFontIndex = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890.,-!?:/@<>%()&_*";
	static Image[] backgroundImages = new Image[3];
	static String[] menuStrings = new String[9];
	static String[] difficulty = {"nizka","stredni","vysoka"};
	static String[] onOff = {"ne","ano"};
	/**
	 * keyPressed maps raw device codes onto these small values so callers compare against one set;
	 * unmapped codes are stored unchanged.
	 */
	static final int KEY_UP = 2, KEY_DOWN = 8, KEY_LEFT = 4, KEY_RIGHT = 6, KEY_FIRE = 5;
	/**
	 * Written by the key event methods and read inside drawing loops on another thread, so it is
	 * volatile; release resets it to 0.
	 */
	volatile int keyCode;

	public GameScreen(GMIDlet md) {
		super(false);
		// Vytvari platno do ktereho budu kreslit
		showNotify();
		mainClass = md;
		setFullScreenMode(true);
		graphics = getGraphics();
		graphics.setColor(0,0,0);
		graphics.fillRect(0,0,screenWidth,screenHeight);
		// Shifts all later drawing so the 176-pixel area is centred, e.g. a 240-pixel-wide canvas
		// gives an offset of (240-176)/2 = 32.
		graphics.translate((getWidth() - screenWidth) / 2,0);
		graphics.setClip(0,0,screenWidth,screenHeight);
		try {
			// 35 columns of 5 px and 20 rows of 10 px give 175x200 px, which fits inside the
			// 176x208 area.
			textLayer = new TiledLayer(layerColumns,layerRows,Image.createImage("/jaldato/gfx/font.png"),cellWidth,cellHeight);
			sheriffSprite = new Sprite(Image.createImage("/jaldato/gfx/sheriff_star.png"),66,57); 		// Pruh pro nahravani je jeden jediny
			GameHolder.gameScene = new GameWorld(md,this);
		} catch(java.lang.Exception e) {
			e.printStackTrace();
		}
		updateLayerPosition();
		clearLayer(textLayer);
	}

	/* Zarovnani layeru na stred obrazovky */

	public void updateLayerPosition() {
		// Splits the leftover pixels evenly: 176%5=1 gives x 0, and 208%10=8 gives y 4.
		textLayer.setPosition(screenWidth%cellWidth/2, screenHeight%cellHeight/2);
	}

	/* Scrolluje textovy layer pres dva obrazky pozadi, FIRE scrollovani ukonci */

	public void scrollImages(Image img1, Image img2, int imgRows, int sleep, int scroller) {
		// The layer starts just below the screen and rises by scroller pixels each frame until
		// imgRows rows have passed the top. With imgRows 20 it stops once offset reaches -200. A
		// scroller of zero or less only ends on FIRE.
		int offset = screenHeight;
		keyCode = 0;
		while(offset > -imgRows*cellHeight) {
			// scrolluje, dokud text nevyjede nahoru z obrazovky
			if (img1!=null) graphics.drawImage(img1,0,0,0);
			// img2 sits against the bottom edge.
			if (img2!=null) graphics.drawImage(img2,0,screenHeight,Graphics.BOTTOM | Graphics.LEFT);
			textLayer.setPosition(screenWidth%cellWidth/2, offset);
			textLayer.paint(graphics);
			flushGraphics();
			if (sleep>0) {
				try {Thread.sleep(sleep);} catch (java.lang.Exception e) {e.printStackTrace();}
			}
			offset-=scroller;
			// Jumping straight to the end value makes this frame the last one.
			if (keyCode==KEY_FIRE)  offset = -imgRows*cellHeight;
		}
		// Restores the centred position that the other drawing expects.
		updateLayerPosition();
	}    

	/* Vymaze layer pouze indexem 0, coz je prazdny znak ve font.png */

	public void clearLayer(TiledLayer Layer) {
		for(int i=0;i<Layer.getColumns();i++) {
			for(int i2=0;i2<Layer.getRows();i2++) {
				Layer.setCell(i,i2,0);
			}
		}
	}

	/* Zapise na layer text, na index definovany pozici jednoho a druheho directonu x,y */

	public void drawText(TiledLayer Layer, int X,int Y, String text, boolean rightOrLeft) {
		// True writes from column X rightwards. False right-aligns so the last character lands on
		// X, e.g. X=34 with "abc" fills columns 32 to 34. Cells off the layer are skipped, so text
		// may be clipped.
		if (rightOrLeft) {
			for(int z=0;z<text.length();z++) {
				if (X+z > -1 && X+z < Layer.getColumns() && Y>-1 && Y < Layer.getRows()) Layer.setCell(X+z,Y,longFontIndex.indexOf(text.charAt(z)));
			}
		} else {
			for(int z=0;z<text.length();z++) {
				if (X-text.length()+z+1 > -1 && X-text.length()+z+1 < Layer.getColumns() && Y>-1 && Y < Layer.getRows()) Layer.setCell((X-text.length()+z)+1,Y,longFontIndex.indexOf(text.charAt(z)));
			}
		}
	}

	/* Vyplnuje obrazovku barvou RGB */

	public void fillScreen(int R,int G,int B) {
		graphics.setColor(R,G,B);
		graphics.fillRect(0,0,screenWidth,screenHeight);
	}

	/* Uvolni prostor z nahranych obrazku */

	public void clearImages() {
		for(int i=0;i<3;i++) {
			backgroundImages[i] = null;
		}
		System.gc();
	}

	/* Nahrava obrazky pozadi a zvuky, pritom kresli ukazatel nahravani */

	public void loadImages() {
		// After each resource loads, the indicator advances one frame and is flushed, so progress
		// shows between the slow loads.
		try {
			fillScreen(0,0,0);
			clearLayer(textLayer);
			flushGraphics();
			drawLoading(108, 150, 1, true);
			flushGraphics();
			backgroundImages[0] = Image.createImage("/jaldato/gfx/bkg_sky.png");
			drawLoading(108, 150, 2, true);
			flushGraphics();
			backgroundImages[1] = Image.createImage("/jaldato/gfx/bkg_horse_down.png");
			drawLoading(108, 150, 3, true);
			flushGraphics();
			backgroundImages[2] = Image.createImage("/jaldato/gfx/bkg_horse_up.png");
			drawLoading(108, 150, 4, true);
			flushGraphics();
			mainClass.loadSounds();
			drawLoading(108, 150, 5, true);
			flushGraphics();
			try {
				Thread.sleep(250);
			} catch(java.lang.Exception e) { e.printStackTrace(); }
			drawLoading(108, 150, 6, true);
			flushGraphics();
			try {
				Thread.sleep(250);
			} catch(java.lang.Exception e) { e.printStackTrace(); }
		} catch (java.lang.Exception e) { e.printStackTrace(); }
	}

	/* Vykresli menu, vybrana polozka je oznacena >< */

	public void drawMenu(int selected, int offset) {
		clearLayer(textLayer);
		// Needs loadImages to have run first. The offset is the y of image 1's bottom edge.
		graphics.drawImage(backgroundImages[0],0,0,0);
		graphics.drawImage(backgroundImages[1],0,offset,Graphics.BOTTOM | Graphics.LEFT);
		drawLoading(108, 150, 6, false);
		menuStrings[0] = "START";
		// The Difficulty values index these arrays, so difficulty must be 0 to 2 and the switches
		// 0 or 1.
		menuStrings[1] = "Obtiznost: "+(difficulty[Difficulty.difficulty]);
		menuStrings[2] = "Hudba: "+(onOff[Difficulty.musicOn]);
		menuStrings[3] = "Zvuky: "+(onOff[Difficulty.soundOn]);
		menuStrings[4] = "Odeslat score: "+(onOff[Difficulty.submitEnabled]);
		menuStrings[5] = "INSTRUKCE";
		menuStrings[6] = "HI-SCORE";
		menuStrings[7] = "O PROGRAMU";
		menuStrings[8] = "KONEC";
		for(int i=0;i<9;i++) {
			if (selected == i) {
				// Items fill rows 11 to 19. Unselected items get one leading space so they line up
				// with the selected one's '>'.
				drawText(textLayer, 0, 11+i, ">"+menuStrings[i]+"<", true);
			} else drawText(textLayer, 0, 11+i, " "+menuStrings[i], true);
		}
		textLayer.paint(graphics);
		flushGraphics();      
	}

	/* Prevede stisknute klavesy na smery a vystrel */

	protected void keyPressed(int ikeyCode) {
		keyCode = ikeyCode;
		// Each key first becomes the raw code, and then any matching numeric, device or constant
		// code overrides it.
		if (ikeyCode == KEY_NUM2 || ikeyCode == -1 || ikeyCode == -59 || ikeyCode == UP) keyCode = KEY_UP;
		if (ikeyCode == KEY_NUM8 || ikeyCode == -2 || ikeyCode == -60 || ikeyCode == DOWN) keyCode = KEY_DOWN;
		if (ikeyCode == KEY_NUM4 || ikeyCode == -3 || ikeyCode == -61 || ikeyCode == LEFT) keyCode = KEY_LEFT;
		if (ikeyCode == KEY_NUM6 || ikeyCode == -4 || ikeyCode == -62 || ikeyCode == RIGHT) keyCode = KEY_RIGHT;
		if (ikeyCode == KEY_NUM5 || ikeyCode == -5 || ikeyCode == -26 || ikeyCode == 20) keyCode = KEY_FIRE;
	}

	protected void keyReleased(int ikeyCode) {
		keyCode = 0;
	}

	/* Kresli "Nahrava se..." animaci s pruhem do 6 snimku */

	public void drawLoading(int X, int Y, int Frames, boolean partialRefresh) {
		// One dot per frame is added to the starting dot, e.g. Frames 3 gives four dots. Each
		// frame up to Frames is painted at the same spot, so the last one ends up on top.
		StringBuffer loadingString = new StringBuffer("Nahrava se.");
		sheriffSprite.setPosition(X, Y);
		for(int i=0;i<Frames;i++) {
			loadingString.append(".");
			sheriffSprite.setFrame(i);
			sheriffSprite.paint(graphics);
		}
		if (partialRefresh) {
			drawText(textLayer, 0, 19, loadingString.toString(), true);
			textLayer.paint(graphics);
		}
	}

	public void drawImageFile(String url) {
		try {
			// The image is loaded on every call and is not flushed here, so the caller must call
			// flushGraphics.
			graphics.drawImage(Image.createImage(url), screenWidth/2, screenHeight/2, Graphics.VCENTER+Graphics.HCENTER);
		} catch (java.lang.Exception e) { e.printStackTrace(); }
	}

	/* Postupne zatemni obrazovku mrizkou car */

	public void animateGrid(int timeInterval) {
		// Pass j draws lines at offset j inside every 10-pixel cell. After ten passes every pixel
		// is black, taking about ten times timeInterval.
		graphics.setColor(0,0,0);
		for(int j=0;j<10;j++) {
			for(int i=0;i<=screenWidth/10;i++) graphics.drawLine(i*10+j,0,i*10+j,screenHeight);
			for(int i=0;i<=screenHeight/10;i++) graphics.drawLine(0,i*10+j,screenWidth,i*10+j);
			flushGraphics();
			try {
				Thread.sleep(timeInterval);
			} catch (java.lang.Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * Works like animateGrid in a single step without flushing. Lines stay 10 px apart, so only a
	 * granularity of 10 or more fills the screen.
	 */
	public void drawGrid(int granularity) {
		graphics.setColor(0,0,0);
		for(int j=0;j<granularity;j++) {
			for(int i=0;i<=screenWidth/10;i++) graphics.drawLine(i*10+j,0,i*10+j,screenHeight);
			for(int i=0;i<=screenHeight/10;i++) graphics.drawLine(0,i*10+j,screenWidth,i*10+j);
		}
	}

	/* Vymazava obrazky v nahrane pameti */

	public void clearImageCache() {
		for(int i=0;i<3;i++) {
			backgroundImages[i] = null;
		}
		System.gc();
	}

}
