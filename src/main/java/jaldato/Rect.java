/*
 * Mutable integer rectangle whose position and size are always assigned together, all four at
 * once.
 */
package jaldato;

// simple rectangle (view java.awt.Rectangle) 
public class Rect { 
int x, y, width, height; 
public Rect(int x, int y, int width, int height) { 
 this.x = x; this.y = y; 
 this.width = width; this.height = height; 
 } 
/**
 * Overwrites all four fields in place, so every holder of this instance sees the change.
 */
public void setBounds(int x, int y, int width, int height) { 
 this.x = x; this.y = y; 
 this.width = width; this.height = height; 
 } 
}
