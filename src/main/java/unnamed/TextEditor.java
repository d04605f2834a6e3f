/*
 * Single-line text input fed by keypad codes: in mode 2 a key appends its digit, otherwise
 * repeated presses of a key cycle through the letters GameText.str2_1_8 lists for it. A cycled
 * letter waits in pendingChar until another key, cursor movement, a buffer read or one second
 * without input commits it at cursorPos. constraints holds the maximum length, the mode and the
 * last key index, and notifyChanged passes them with the text to FieldSink.showInput. paint draws
 * the text, starred in mode 65536, with the pending letter highlighted and a blinking caret.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextEditor extends Widget {
    private byte cycleIndex;
    /**
     * Index 0 is the maximum length, 1 the input mode, 2 the index of the last cycled key.
     */
    public int[] constraints;
    private long lastKeyTime;
    private char pendingChar;
    public StringBuffer content;
    private int cursorPos;
    public String formId;

    public TextEditor(int ownerId, DataReader source) {
        super(0, 0);
        constraints = new int[3];
        content = new StringBuffer();
        load(ownerId, source);
        // Masked to 0-255 so the maximum length is never negative.
        int ordinal = source.read() & 0xFF;
        constraints[0] = ordinal;
        formId = source.readString();
        byte type = (byte)source.read();
        if ((type & 8) != 0) {
            constraints[1] = 2;
        } else if ((type & 4) != 0) {
            constraints[1] = 0;
        } else if ((type & 16) != 0) {
            constraints[1] = 4;
        }
        // Tested last, so bit 2 overrides the mode from bits 8, 4 or 16; with none set the mode
        // stays 0.
        if ((type & 2) != 0) {
            constraints[1] = 65536;
        }
    }

    public final byte getType() {
        return 7;
    }

    public final void handleCommand(int keyCode) {
        // Keys are inserted only below the maximum length; Config.keyCodes[9 + i] maps to key
        // index i for i from 0 to 9, and mode 2 also maps GameConfig.keyCodes2 entries.
        if (constraints[0] > content.length()) {
            boolean matched = false;
            for (int i = 0; i < 10; i++) {
                if (keyCode == Config.keyCodes[9 + i]) {
                    insertChar(i);
                    matched = true;
                    break;
                }
            }
            if (!matched && 2 == constraints[1]) {
                for (int i = 0; i < GameConfig.keyCodes2.length; i++) {
                    if (keyCode == Config.keyCodes[GameConfig.keyCodes2[i]]) {
                        insertChar(i);
                        break;
                    }
                }
            }
        }
        String text = content.toString();
        if (keyCode == Config.keyCodes[46] || keyCode == Config.keyCodes[45]) {
            cycleIndex = 0;
            // A pending letter is dropped instead of deleting a committed one; otherwise the
            // character before the cursor goes, so "abcd" with cursor 2 becomes "acd" with cursor
            // 1.
            if (pendingChar != 0) {
                pendingChar = 0;
            } else {
                int resolvedLen = content.length();
                if (resolvedLen > 0) {
                    if (cursorPos <= 0) {
                        return;
                    }
                    if (cursorPos > text.length()) {
                        cursorPos = text.length();
                    }
                    StringBuffer sb = new StringBuffer(
                        text.substring(0, cursorPos - 1));
                    if (cursorPos != resolvedLen) {
                        sb.append(text.substring(cursorPos, resolvedLen));
                    }
                    content = new StringBuffer();
                    content.append(sb.toString());
                    cursorPos--;
                    notifyEvent((byte)6);
                }
            }
            if (cursorPos < 0) {
                cursorPos = 0;
            }
        } else if (Config.keyCodes[6] == keyCode || Config.keyCodes[1] == keyCode) {
            notifyChanged();
        }
    }

    /**
     * Keys 2 and 3 commit any pending letter and move the cursor left or right; false means the
     * cursor was at that end or the key is not handled.
     */
    public final boolean onSpecialKey(int keyCode) {
        if (keyCode == Config.keyCodes[2]) {
            commitPending();
            if (cursorPos > 0) {
                cursorPos--;
                return true;
            }
            return false;
        } else if (keyCode == Config.keyCodes[3]) {
            commitPending();
            if (cursorPos < content.length()) {
                cursorPos++;
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    private void insertChar(int digit) {
        if (2 == constraints[1]) {
            content.append(digit);
            cursorPos++;
            return;
        }
        // A different key commits the previous letter and restarts the cycle, starting no letter
        // if that commit filled the buffer; the same key replaces pendingChar with the next
        // letter, so a three-letter string cycles 0, 1, 2, 0.
        if (constraints[2] != digit) {
            constraints[2] = digit;
            commitPending();
            cycleIndex = 0;
            if (content.length() >= constraints[0]) {
                return;
            }
        }
        pendingChar = GameText.str2_1_8[digit].charAt(cycleIndex);
        cycleIndex = (byte)((cycleIndex + 1) % GameText.str2_1_8[digit].length());
        lastKeyTime = System.currentTimeMillis();
    }

    private void commitPending() {
        if (pendingChar == 0) {
            return;
        }
        String text = content.toString();
        String out;
        // The cursor picks front, middle or end, and a cursor past the end appends; the cursor
        // then moves past the inserted letter and event 6 is sent.
        if (cursorPos == 0) {
            out = pendingChar + text;
        } else if (cursorPos > 0 && cursorPos < content.length()) {
            out = text.substring(0, cursorPos) + pendingChar +
                text.substring(cursorPos, text.length());
        } else {
            out = text + pendingChar;
        }
        cursorPos++;
        content = new StringBuffer(out);
        pendingChar = 0;
        cycleIndex = 0;
        notifyEvent((byte)6);
    }

    /**
     * Returns the live buffer after committing; deletion and commitPending replace content with a
     * new StringBuffer, so a held reference goes stale.
     */
    public final StringBuffer getBuffer() {
        if (pendingChar != 0) {
            commitPending();
        }
        return content;
    }

    public final String getText() {
        return getBuffer().toString();
    }

    /**
     * Because appendText refuses over-long text, setText with such text leaves the field empty.
     */
    public final void setText(String text) {
        content = new StringBuffer("");
        appendText(text);
    }

    public final boolean appendText(String value) {
        // The whole string is refused, nothing appended, if it would exceed the maximum length.
        if (value.length() + content.length() > constraints[0]) {
            return false;
        }
        // The cursor goes to the end of the text.
        content.append(value);
        cursorPos = content.length();
        return true;
    }

    public final void paint(Graphics g, int x, int y) {
        if (System.currentTimeMillis() - lastKeyTime > 1000L) {
            commitPending();
        }
        int textOffsetY = height - Config.smallFont.getHeight() >> 1;
        String display = content.toString();
        // Masking happens before the pending letter is inserted, so that letter shows unmasked.
        if (65536 == constraints[1]) {
            int len = display.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < len; i++) {
                sb.append("*");
            }
            display = sb.toString();
        }
        if (isFocused()) {
            GameUtils.drawPanel(g, posX, posY, width, height, 0, GameConfig.colorWhite);
            g.setColor(0);
            g.drawLine(posX, posY, posX + width, posY);
            g.drawLine(posX, posY, posX, posY + height);
            if (pendingChar != 0) {
                if (cursorPos == 0) {
                    display = pendingChar + display;
                } else if (cursorPos > 0 && cursorPos < content.length()) {
                    display = display.substring(0, cursorPos) + pendingChar +
                        display.substring(cursorPos, display.length());
                } else if (cursorPos >= content.toString().length()) {
                    display += pendingChar;
                }
            }
            int measured = 0;
            // Sums character widths up to the cursor, including the pending letter, and pulls
            // cursorPos back if it runs past the displayed text.
            int limit = pendingChar == 0 ? cursorPos : cursorPos + 1;
            for (int i = 0; i < limit; i++) {
                if (display.length() > i) {
                    measured += Config.smallFont.charWidth(display.charAt(i));
                } else {
                    cursorPos = display.length();
                }
            }
            if (pendingChar != 0) {
                int charWidth = Config.smallFont.charWidth(pendingChar);
                int cursorX = posX + measured - charWidth;
                int h = Math.min(Config.smallFont.getHeight(), height);
                int top = Math.max(textOffsetY, 0);
                ImageLoader.drawPanel(g, cursorX + 1, posY + top, charWidth, h);
            }
            // The caret shows in alternate 300 ms periods and only inside the field's width.
            if (measured < width &&
                0L == System.currentTimeMillis() / 300L % 2L) {
                GameUtils.drawText(g, "|", posX + 1 + measured,
                    posY + textOffsetY, GameConfig.colorBlue);
            }
        } else {
            GameUtils.drawBevelPanel(g, posX, posY, width, height, 13552590, 0,
                GameConfig.palette[10]);
        }
        // Intersects the current clip with the field's rectangle and restores it after drawing, so
        // long text is cut at the edges.
        int left = Math.max(g.getClipX(), posX);
        int top = Math.max(g.getClipY(), posY);
        int right = Math.min(g.getClipX() + g.getClipWidth(), getRightEdge());
        int bottom = Math.min(g.getClipY() + g.getClipHeight(), getBottomEdge());
        ClipStack.pushClip(g, left, top, Math.max(right - left, 0),
            Math.max(bottom - top, 0));
        g.setColor(0);
        g.drawString(display, posX + 2, posY + textOffsetY, 0);
        ClipStack.popClip(g);
    }

    public final void notifyChanged() {
        // getBuffer commits any pending letter before the text is handed over; event 3 follows.
        FieldSink.showInput(formId, constraints[0], constraints[1],
            getBuffer().toString(), listener);
        super.notifyChanged();
    }
}
