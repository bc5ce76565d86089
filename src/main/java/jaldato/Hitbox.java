/*
 * Holds a single point that can be moved and tested against a Rect, with point and box each shifted
 * by their own offsets, so one box can be checked at many positions.
 */
package jaldato;

/**
 * Class for sprite collision detection.
 */
public class Hitbox {

	/**
	 * Hitbox X position.
	 */
	int x;

	/**
	 * Hitbox Y position.
	 */
	int y;

	/**
	 * Creates a hitbox.
	 * 
	 * @param x initial x position
	 * @param y initial y position
	 */
	public Hitbox(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets new hitbox position.
	 * 
	 * @param x new x position
	 * @param y new y position
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns TRUE if the offset hitbox point lies inside the provided
	 * offset box. Otherwise return FALSE.
	 * 
	 * @param b box to check collision
	 * @param dx hitbox's x offset
	 * @param dy hitbox's y offset
	 * @param offsetX box's x offset
	 * @param offsetY box's y offset
	 * @return true if there is collision detected, false otherwise
	 */
	public boolean overlaps(Rect b, int dx, int dy, int offsetX, int offsetY) {
		// Every edge is inclusive: with box left 10, right 20 and zero offsets, a point at x 10 or
		// 20 collides and one at 21 does not.
		boolean collides = false;
		// Check box
		if (((x + dx) >= (b.x + offsetX))
				&& ((y + dy) >= (b.y + offsetY))
				&& ((x + dx) <= (b.x + b.width + offsetX))
				&& ((y + dy) <= (b.y + b.height + offsetY))) {
			collides = true;
		}
		return (collides);
	}
};
