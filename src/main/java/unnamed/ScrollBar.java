/*
 * Draws a vertical scroll bar along the owner widget's right edge and turns taps on it into calls
 * on that owner. paintBar caches the bar's y, height and thumb geometry on each frame, and
 * handlePointer hit-tests against those cached values, so taps are only handled after the bar has
 * been painted visible. scrollBy and setOffset move the offset, keep the jump size in lastDelta
 * and restart scrollAnim, which paintBar uses to ease the thumb from its old position. Arrow taps
 * restart arrowAnim with code 201 or 200, and paintBar checks those codes to draw the pressed
 * frame of the matching arrow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
    /**
     * Shared by every bar; sets both the horizontal hit range and, through barX, where the bar
     * sits.
     */
    public static byte barWidth;
    Timeout scrollAnim;
    private Timeout arrowAnim;
    /**
     * barY, barHeight, thumbY and thumbHeight are written by paintBar and read by handlePointer,
     * so hit tests use the last painted geometry.
     */
    short offset, lastDelta, barY, barHeight, thumbY, thumbHeight;
    private Widget owner;
    public static Sprite barStyle;
    public static byte arrowSize;
    public boolean visible;

    public ScrollBar(Widget owner) {
        scrollAnim = new Timeout();
        arrowAnim = new Timeout();
        this.owner = owner;
    }

    /**
     * Returns true for any point on a visible bar, which claims the tap even when it lands on the
     * thumb and no owner call is made. The zones are tested in order: top arrow, bottom arrow,
     * track above the thumb, then track below it.
     */
    public final boolean handlePointer(int x, int y) {
        boolean shown = false;
        if (this.visible) shown = true;

        if (!shown) return false;

        int barLeft = this.barX();
        // Both edges are inclusive, so the hit area is barWidth + 1 pixels wide.
        if (x < barLeft || x > barLeft+ barWidth) return false;
        if (y < barY || y > barY + barHeight) return false;
        if (y < barY + arrowSize) {
            owner.isPressed();
            arrowAnim.restart(201);
        } else if (y > barY + barHeight - arrowSize) {
            owner.isCheckable();
            arrowAnim.restart(200);
        } else if (y < thumbY) {
            owner.canScroll();
        } else if (y > thumbY + thumbHeight) {
            owner.isEditable();
        }

        return true;
    }

    public final void scrollBy(int delta) {
        this.offset += delta;
        this.lastDelta = (short)delta;
        this.scrollAnim.restart(200);
    }

    public final void setOffset(int delta) {
        // The argument is the new absolute offset, and the difference becomes lastDelta; for
        // example offset 10 and setOffset(40) store lastDelta 30. An unchanged offset returns
        // early so the animation is not restarted.
        int diff = delta - this.offset;
        if (diff == 0) return;
        this.scrollAnim.restart(200);
        this.offset = (short)delta;
        this.lastDelta = (short)diff;
    }

    private int barX() {
        // Puts the bar 3 pixels inside the owner's right edge.
        return (this.owner.posX + this.owner.width) - barWidth - 3;
    }

    public final boolean paintBar(Graphics g, int y, int height, int pageHeight, int maxHeight) {
        // Hides the bar when the page already holds all the content; this also keeps maxHeight -
        // pageHeight, the divisor below, above zero.
        if(maxHeight == 0 || pageHeight >= maxHeight){
            this.visible = false;
            return false;
        }
        this.visible = true;
        int offset = this.offset;
        ScrollBar local = this;
        int someDelta = 0;
            if (local.scrollAnim.isStarted()) {
                int delta = local.scrollAnim.elapsed();
                if (delta >= 0) {
                    // Shifts the drawn offset by the share of lastDelta given by remaining time over
                    // duration, e.g. lastDelta 30 at 50 of 200 gives -22.
                    someDelta = 0 - local.lastDelta * Math.max(0, local.scrollAnim.timeout - delta) / local.scrollAnim.timeout;
                }
            }
        offset += someDelta;
        this.barY = (short)y;
        this.barHeight = (short)height;
        int x = this.barX();
        ImageLoader.drawVerticalBar(g, ImageLoader.getImage(140000), ImageLoader.getImage(150000), x, y, height);
        int arrowFrame = 0;
        if (this.arrowAnim.isTriggered(201)) {
            arrowFrame = 1;
        }
        barStyle.paintFrame(g, x, y, arrowFrame, 0);
        int frameHeight = barStyle.getHeight();
        y += frameHeight;
        height -= frameHeight << 1;
        // The thumb's share of the track matches the page's share of the content: a 100-pixel
        // track with page 50 of 200 gives a 25-pixel thumb, and offset 75 then puts its top 75 *
        // 75 / 150 = 37 pixels down.
        this.thumbHeight = (short)(height * pageHeight / maxHeight);
        int thumbTop = y + offset * (height - this.thumbHeight) / (maxHeight - pageHeight);
        y += height;
        // Clamps the thumb top so it starts no lower than the track end minus twice the cap image
        // height.
        ImageLoader.drawVerticalBar(g, ImageLoader.getImage(160000), ImageLoader.getImage(170000), x, Math.min(thumbTop, y - ImageLoader.getImage(160000).image.getHeight() * 2), this.thumbHeight);
        height = 0;
        if (this.arrowAnim.isTriggered(200)) {
            height = 1;
        }
        barStyle.paintFrame(g, x, y, height, 1);
        // Stores the animated top, so hit tests match the thumb as drawn.
        this.thumbY = (short)thumbTop;
        return true;
    }
}
