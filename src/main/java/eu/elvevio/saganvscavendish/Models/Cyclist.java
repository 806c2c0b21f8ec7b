/*
 * Keeps one rider's box as corner fields that callers move directly; getRightX and getDownY add
 * the size to them, e.g. xPos 10 plus xSize 40 gives 50.
 */
package eu.elvevio.saganvscavendish.Models;

/**
 * A rider on the road: the top-left corner of his sprite and its size, in pixels.
 */
public class Cyclist {
    public int xPos;
    public int yPos;
    public int xSize;
    private int ySize;

    public Cyclist(int xPos, int yPos, int xSize, int ySize) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.xSize = xSize;
        this.ySize = ySize;
    }

    public int getRightX() {
        return xPos + xSize;
    }

    public int getDownY() {
        return yPos + ySize;
    }
}
