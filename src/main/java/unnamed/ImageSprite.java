/*
 * Wraps a decoded MIDP Image and draws it whole, under a transform, repeated along a line, or
 * tiled downwards, all through Graphics.drawRegion except drawAt. It extends Timeout, built with
 * 30000, and its instance draw paths stamp the inherited startTime with the current time.
 * ImageLoader keeps instances in its cache and removes them by cacheKey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Timeout {
    public Image image;
    public int cacheKey;

    public ImageSprite(byte[] data, int len) {
        super(30000);
        // Decodes len bytes from the start of data; ImageLoader passes its shared decodeBuffer
        // with the exact size of the PNG.
        this.image = Image.createImage(data, 0, len);
    }

    public final void drawAt(Graphics g, int x, int y) {
        g.drawImage(this.image, x, y, 0);
        this.startTime = System.currentTimeMillis();
    }

    public final void drawFlipped(Graphics g, int x, int y, int flip) {
        this.drawClipped(g, 0, 0, this.image.getWidth(), this.image.getHeight(), flip, x, y);
    }

    public final void drawRepeated(Graphics g, int x, int y, int len, int flip) {
        this.drawRepeatedRegion(g, x, y, len, flip, 0, this.image.getWidth());
    }

    public final void drawRepeatedRegion(Graphics g, int x, int y, int len, int flip, int srcX, int srcWidth) {
        while (len > 0) {
            // The last piece is cut to what remains: len 30 with srcWidth 12 draws 12, 12 and 6.
            int piece = Math.min(srcWidth, len);
            this.drawClipped(g, srcX, 0, piece, this.image.getHeight(), flip, x, y);
            len -= srcWidth;
            // transforms 5 and 6 are rotated by 90 degrees, so the pieces run downwards
            if (5 == flip || 6 == flip) {
                y += piece;
                continue;
            }
            x += piece;
        }
    }

    public final void drawStretched(Graphics g, int x, int y, int width, int height) {
        ImageSprite.drawTiledImage(g, this.image, x, y, width, height);
        this.startTime = System.currentTimeMillis();
    }

    public static void drawTiledImage(Graphics g, Image img, int x, int y, int width, int height) {
        int tileH = img.getHeight();
        // Tiles downwards only; the width is cut to the image's, so a wider request is not filled
        // across.
        int w = Math.min(img.getWidth(), width);
        while (height > 0) {
            int h = Math.min(tileH, height);
            g.drawRegion(img, 0, 0, w, h, 0, x, y, 0);
            height -= h;
            y += h;
        }
    }

    public final void drawClipped(Graphics g, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        this.startTime = System.currentTimeMillis();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Transforms with bit 4 set rotate by 90 degrees, so the on-screen width and height swap
        // before the clip test.
        int drawW = (transform & 4) != 0 ? height : width;
        int drawH = (transform & 4) != 0 ? width : height;
        // Edges count as overlapping, so a region that only touches the clip is still drawn;
        // startTime is stamped above even when drawing is skipped.
        boolean visible = clipY + clipH >= y && clipY <= y + drawH && clipX + clipW >= x && clipX <= x + drawW;
        if (visible) {
            g.drawRegion(this.image, srcX, srcY, width, height, transform, x, y, 0);
        }
    }
}
