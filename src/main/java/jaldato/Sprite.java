/*
 * Base for game objects carrying a position, size, animation frame, type code and visibility, with
 * an active flag kept apart from visibility. Subclasses supply update. setup fills the geometry
 * and display fields but never touches active, which starts false and changes only through
 * activate and deactivate.
 */
package jaldato;

/**
 * Abstract class for sprite management.
 */
abstract class Sprite {

	/**
	 * Game logic owning the sprite.
	 */
	GameWorld world;

	/**
	 * Sprite width.
	 */
	int width;

	/**
	 * Sprite x position.
	 */
	int posX;

	/**
	 * Sprite y position.
	 */
	int posY;

	/**
	 * Sprite height.
	 */
	int height;

	/**
	 * True if sprite is now onscreen. False otherwise.
	 */
	boolean visible;

	/**
	 * Visible animation frame.
	 */
	int frame;

	/**
	 * Type of sprite class.
	 */
	char type;

	/**
	 * Sprite is active.
	 */
	boolean active;

	/**
	 * Creates a new sprite.
	 * 
	 * @param world game logic
	 */
	public Sprite(GameWorld world) {
		this.world = world;
		active = false;
	}

	/**
	 * Setup a new sprite.
	 * 
	 * @param posX initial X position
	 * @param posY initial Y position
	 * @param width sprite width
	 * @param height sprite height
	 * @param frame initial visible animation frame
	 * @param type sprite type
	 * @param visible initial visibility
	 */
	public void setup(int posX, int posY, int width, int height, int frame,
			char type, boolean visible) {
		// setup can be called again to reuse a sprite; it overwrites all seven fields at once.
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.frame = frame;
		this.type = type;
		this.visible = visible;
	}

	/**
	 * Activates a sprite.
	 */
	public void activate() {
		active = true;
	}

	/**
	 * Deactivates a sprite.
	 */
	public void deactivate() {
		active = false;
	}

	/**
	 * Updates sprite state.
	 */
	abstract void update();

}
