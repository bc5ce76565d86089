/*
 * A mutable integer coordinate with a test for whether it lies inside a rectangle.
 */
package jaldato;

public class Point{

    int x, y;   

    public Point(int x, int y){
        this.x = x;
        this.y = y;
    }
    
    public void setPosition(int x, int y){
        this.x = x;
        this.y = y;
    }

    
    // Determines whether this point is within specified interval
    public boolean isInside(Rect rc, int deltaX, int deltaY, int offsetX, int offsetY){
        // The shifted point must lie between rc.x/rc.y and rc.x+rc.width/rc.y+rc.height, each
        // shifted by the offset, with bounds inclusive.
        if (((x + deltaX >= rc.x + offsetX)&&
        (y + deltaY >= rc.y + offsetY)&&
        (x + deltaX <= rc.x + rc.width + offsetX)&&
        (y + deltaY <= rc.y + rc.height + offsetY)))
            return true;
        else
            return false;
    }
    
}
