/*
 * Holds a public mutable x, y pair together with a byte array.
 */
package unnamed;

public final class Point2D {
    public int x;
    public int y;
    public byte[] data;
}
