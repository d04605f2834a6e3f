/*
 * Draws a number from a glyph sprite sheet rather than a font, with digits on frames 0 to 9, a few
 * signs on fixed frames and commas as narrow text. setValue and setDisplayText rebuild the text
 * and its cached width, which paint uses to center or right-align the run; startBlink starts a
 * timer that paint turns into a vertical offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberField extends Widget {
    private String text;
    private int value;
    private int textWidth;
    private int glyphWidth;
    private int textHeight;
    /**
     * Flag mask shared by every instance; a field with it set prefixes a '+' when its stored value
     * is positive.
     */
    public static byte signFlag = 1;
    private Sprite glyphSet;
    private Timeout blinkTimer;
    private short blinkTicks;

    public NumberField(int width, int height, int glyphSetId) {
        super(width, height);
        glyphSet = new Sprite(glyphSetId, 0);
        setTextInternal("");
        glyphWidth = (int)glyphSet.getWidth();
        textHeight = (int)glyphSet.getHeight();
    }

    public final byte getType() {
        return 6;
    }

    private void setTextInternal(String value) {
        text = value;
        // Tests the stored value, not the text, so setDisplayText also gets a '+' after a positive
        // setValue.
        if (hasFlag(signFlag) && this.value > 0) {
            text = "+" + text;
        }
        textWidth = measureWidth(text);
    }

    public final int getTextWidth() {
        return textWidth;
    }

    public final int getTextHeight() {
        return textHeight;
    }

    public final void setDisplayText(String value) {
        if (value == null) {
            return;
        }
        setTextInternal(value);
    }

    /**
     * The value starts at 0, but the empty text is still rebuilt, so setValue(0) on a new field shows 0.
     */
    public final void setValue(int value) {
        if (this.value != value || text.length() == 0) {
            this.value = value;
            setTextInternal(String.valueOf(value));
        }
    }

    /**
     * Commas count 3 pixels and every other character one glyph width: with glyph width 8, "1,250"
     * measures 4*8+3 = 35.
     */
    private int measureWidth(String value) {
        int totalWidth = 0;
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            if (ch == ',') {
                totalWidth += 3;
            } else {
                totalWidth += (int)glyphSet.getWidth();
            }
        }
        return totalWidth;
    }

    public final void startBlink(int softKey, int backKey) {
        if (blinkTimer == null) {
            blinkTimer = new Timeout();
        }
        blinkTimer.restart(1000);
        // Timer length 1000 ms and lift 60 feed GameUtils.scale in paint.
        blinkTicks = 60;
    }

    /**
     * A field that never blinked reports done.
     */
    public final boolean isBlinkDone() {
        if (blinkTimer == null) {
            return true;
        }
        return blinkTimer.isExpired();
    }

    public final void paint(Graphics g, int x, int y) {
        if (Widget.isOffscreen(posY, height)) {
            return;
        }
        int startX = posX;
        int startY = posY + (height - textHeight >> 1);
        // Flag 8388608 centers, else 4194304 right-aligns, else the text starts at posX.
        if ((flags & 8388608) != 0) {
            startX = posX + (width - textWidth >> 1);
        } else if ((flags & 4194304) != 0) {
            startX = posX + width - textWidth;
        }
        // Applied on every paint once a timer exists, including after it expires.
        if (blinkTimer != null) {
            startY -= GameUtils.scale(blinkTicks,
                blinkTimer.timeout, blinkTimer.remaining());
        }
        if (text != null) {
            int len = text.length();
            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);
                if (ch == '+') {
                    startX = drawGlyph(g, startX, startY, 10);
                } else if (ch == '-') {
                    startX = drawGlyph(g, startX, startY, 11);
                } else if (ch == '/') {
                    startX = drawGlyph(g, startX, startY, 12);
                } else if (ch == '%') {
                    startX = drawGlyph(g, startX, startY, 13);
                } else if (ch == ',') {
                    // Drawn as text raised 3 pixels, advancing the same 3 pixels measureWidth
                    // counts.
                    GameUtils.drawText(g, ",", startX, startY - 3, color);
                    startX += 3;
                } else if (ch == ':') {
                    startX = drawGlyph(g, startX, startY, 15);
                } else if (ch == '.') {
                    startX = drawGlyph(g, startX, startY, 16);
                } else if (ch >= '0' && ch <= '9') {
                    startX = drawGlyph(g, startX, startY, ch - '0');
                }
            }
        }
    }

    /**
     * Grows height to the glyph height if needed, and returns the x for the next glyph.
     */
    private int drawGlyph(Graphics g, int x, int y, int index) {
        if (height < textHeight) {
            height = textHeight;
        }
        glyphSet.paintFrame(g, x, y, index, 0);
        return x + glyphWidth;
    }
}
