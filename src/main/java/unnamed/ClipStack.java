/*
 * Saves and restores a Graphics clip as a last-in, first-out stack. pushClip records the current
 * clip in a ClipRect and then sets the new clip. popClip restores the most recent saved clip and
 * recycles its ClipRect through a small pool. Both Vectors are static, so every caller shares one
 * stack, and each pushClip must be paired with a popClip in reverse order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ClipStack {
    private static Vector clipStack = new Vector(1);
    private static Vector clipPool = new Vector(1);

    // Push the current clip rect and set a new one
    public static void pushClip(Graphics g, int x, int y, int w, int h) {
        int poolSize = clipPool.size();
        ClipRect clip;
        if (poolSize > 0) {
            // Reuses the last pooled rect and removes it from the pool, so no allocation is needed
            // while the pool has spares.
            clip = (ClipRect) clipPool.lastElement();
            clipPool.removeElementAt(poolSize - 1);
        } else {
            clip = new ClipRect();
        }
        // Clip values are narrowed to short, so the saved rect keeps only values in the short
        // range.
        clip.x = (short) g.getClipX();
        clip.y = (short) g.getClipY();
        clip.width = (short) g.getClipWidth();
        clip.height = (short) g.getClipHeight();
        clipStack.addElement(clip);
        g.setClip(x, y, w, h);
    }

    // Pop and restore the previous clip rect
    public static void popClip(Graphics g) {
        int stackSize = clipStack.size();
        // Popping an empty stack leaves the clip unchanged.
        if (stackSize == 0) {
            return;
        }
        ClipRect clip = (ClipRect) clipStack.lastElement();
        g.setClip(clip.x, clip.y, clip.width, clip.height);
        clipStack.removeElementAt(stackSize - 1);
        // At most 20 spare rects are kept; any rect beyond that is dropped.
        if (clipPool.size() < 20) {
            clipPool.addElement(clip);
        }
    }
}
