/*
 * Holds one saved clip rectangle as short fields, filled and read by ClipStack.
 */
package unnamed;

public final class ClipRect {
    // Graphics clip rectangle
    public short x;
    public short y;
    public short width;
    public short height;
}
