package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Numeric text renderer using a digit spritesheet and optional scroll animation.
 */
public final class NumberLabel extends Widget {

    // ---- State ----------------------------------------------------------
    private String text;
    private int count;
    private int textWidth;
    private int digitWidth;
    private int digitHeight;
    /**
     * This static mask is shared by all labels. Changing it changes which flag bit every label
     * tests for the '+' prefix.
     */
    public static byte plusFlag = 1;
    private Sprite digitImage;
    private Timeout animTimer;
    private short scrollOffset;

    // ---- Constructor -----------------------------------------------------

    public NumberLabel(final int width, final int height, final int spriteId) {
        super(width, height);
        this.digitImage = new Sprite(spriteId, (byte) 0);
        // Safe before digitWidth is set, because measureText queries the sprite directly.
        this.updateText("");
        this.digitWidth = this.digitImage.getWidth();
        this.digitHeight = this.digitImage.getHeight();
    }

    // ---- Widget overrides -----------------------------------------------
    @Override
    public final byte getKind() {
        return 6;
    }

    // ---- Public API ------------------------------------------------------
    /**
     * Rebuilds the display text (with optional '+' prefix for positive values)
     * and caches the total pixel width.
     */
    private void updateText(final String s) {
        this.text = s;
        // The '+' prefix depends on count, not on s, so setDisplayText also gets it while count is
        // positive.
        if (this.hasFlag(plusFlag) && this.count > 0) {
            this.text = new StringBuffer().append("+").append(this.text).toString();
        }
        this.textWidth = this.measureText(this.text);
    }

    /**
     * Sets the raw display string. No validation against {@code count}.
     */
    public final void setDisplayText(final String s) {
        if (s == null) {
            return;
        }
        this.updateText(s);
    }

    /**
     * Updates the numeric display if the value has changed.
     */
    public final void setNumber(final int v) {
        // An unchanged value skips the rebuild, but an empty text is still rebuilt, so
        // setNumber(0) on a new label shows 0.
        if (this.count != v || this.text.length() == 0) {
            this.count = v;
            this.updateText(String.valueOf(v));
        }
    }

    /**
     * Pixel width of a string: each ',' advances 3px; others use digit width.
     */
    private int measureText(final String src) {
        final int len = src.length();
        int w = 0;
        for (int i = 0; i < len; ++i) {
            if (src.charAt(i) == ',') {
                // Example: "1,234" with digits 8 px wide measures 4 × 8 + 3 = 35.
                w += 3;
            } else {
                w += this.digitImage.getWidth();
            }
        }
        return w;
    }

    /**
     * Starts the upward-scroll animation.
     */
    public final void startAnimation(final int dummy0, final int dummy1) {
        // Both arguments are ignored. Each call restarts a 1000 ms timer with a 60 px offset.
        if (this.animTimer == null) {
            this.animTimer = new Timeout();
        }
        this.animTimer.restart(1000);
        this.scrollOffset = 60;
    }

    /**
     * Returns {@code true} when there is no animation or animation is complete.
     */
    public final boolean isAnimationDone() {
        // No timer counts as done.
        return this.animTimer == null || this.animTimer.isExpired();
    }

    // ---- Rendering -------------------------------------------------------
    @Override
    public final void paint(final Graphics g, final int touchX, final int touchY) {
        if (isOffScreen(this.y, this.height)) {
            return;
        }

        int drawX = this.x;
        // >> binds looser than -, so this is (height - digitHeight) / 2. For example, height 20
        // and digit height 12 give y + 4.
        int drawY = this.y + (this.height - this.digitHeight >> 1);
        // 8388608 centers and 4194304 right-aligns. Otherwise text starts at x.
        if ((this.flags & 8388608) != 0) {
            drawX = this.x + (this.width - this.textWidth >> 1);
        } else if ((this.flags & 4194304) != 0) {
            drawX = this.x + this.width - this.textWidth;
        }
        if (this.animTimer != null) {
            // Once a timer exists, this adjustment is applied on every paint, including after
            // expiry.
            drawY -= GameUtils.scaledDivide(this.scrollOffset, this.animTimer.timeout, this.animTimer.elapsed());
        }
        if (this.text != null) {
            for (int len = this.text.length(), i = 0; i < len; ++i) {
                final char ch = this.text.charAt(i);
                if (ch == '+') {
                    // Digits use frames 0-9. '+', '-', '/', '%', ':' and '.' use frames 10-13, 15
                    // and 16. Other characters draw nothing and do not advance.
                    drawX = this.drawDigit(g, drawX, drawY, 10);
                } else if (ch == '-') {
                    drawX = this.drawDigit(g, drawX, drawY, 11);
                } else if (ch == '/') {
                    drawX = this.drawDigit(g, drawX, drawY, 12);
                } else if (ch == '%') {
                    drawX = this.drawDigit(g, drawX, drawY, 13);
                } else if (ch == ',') {
                    // The comma is drawn as text 3 px higher rather than as a sprite frame,
                    // matching measureText's 3 px.
                    GameUtils.drawColoredString(g, ",", drawX, drawY - 3, this.color);
                    drawX += 3;
                } else if (ch == ':') {
                    drawX = this.drawDigit(g, drawX, drawY, 15);
                } else if (ch == '.') {
                    drawX = this.drawDigit(g, drawX, drawY, 16);
                } else if (ch >= '0' && ch <= '9') {
                    drawX = this.drawDigit(g, drawX, drawY, ch - '0');
                }
            }
        }
    }

    /**
     * Draws a single digit sprite frame at (x, y) and returns the x after.
     */
    private int drawDigit(final Graphics g, final int x, final int y, final int digit) {
        // Height grows to fit the digit during paint. drawY for this frame was already computed
        // with the old height.
        if (this.height < this.digitHeight) {
            this.height = this.digitHeight;
        }
        this.digitImage.paintFrame(g, x, y, digit, 0);
        return x + this.digitWidth;
    }
}
