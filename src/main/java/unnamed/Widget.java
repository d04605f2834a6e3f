/*
 * Base class shared by the widgets: holds position, size, color, a flag word the subclasses test,
 * and a state byte with enabled, focused and focusable bits. Events reach the WidgetContainer
 * listener through onWidgetEvent with a byte code, and isFocused also requires that listener to be
 * enabled. load reads the header shared by widgets built from a DataReader.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public int ownerId;
    public int flags;
    public short posX;
    public short posY;
    public int width;
    public int height;
    public int color;
    public WidgetContainer listener;
    protected static AnimatedSprite fontSet;
    /**
     * Bit 1 enabled, bit 2 focused, bit 4 focusable.
     */
    private byte stateBits;

    /**
     * Must run before a focused ListItem draws its focus corners through fontSet.
     */
    public static void initTheme() {
        fontSet = new AnimatedSprite(180808);
    }

    public void notifyChanged() {
        if (listener != null) {
            listener.onWidgetEvent((byte)3, this);
        }
    }

    public final void notifyEvent(byte eventType) {
        if (listener != null) {
            listener.onWidgetEvent(eventType, this);
        }
    }

    public boolean onKeyPress(int keyCode) {
        notifyChanged();
        return true;
    }

    /**
     * Starts enabled and focusable; listener is still null, so setEnabled sends no event here.
     */
    public Widget(int width, int height) {
        this.width = width;
        this.height = height;
        setEnabled(true);
        setFocusable(true);
    }

    /**
     * Half-open bounds: posX 10 and width 20 contain x from 10 to 29.
     */
    public final boolean containsPoint(int x, int y) {
        if (x >= (int)posX && x < (int)posX + width &&
            y >= (int)posY && y < (int)posY + height) {
            return true;
        }
        return false;
    }

    public boolean onPointerRelease(int x, int y) {
        return hasFlag(1048576);
    }

    public boolean onPointerPress(int x, int y) {
        return true;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public int getCenterX() {
        return posX + width / 2;
    }

    public int getCenterY() {
        return posY + height / 2;
    }

    public final int getMidX() {
        return posX + width / 2;
    }

    public final int getMidY() {
        return posY + height / 2;
    }

    public int getRight() {
        return posX + width;
    }

    public int getBottom() {
        return posY + height;
    }

    public final int getBottomEdge() {
        return posY + height;
    }

    public final int getRightEdge() {
        return posX + width;
    }

    public abstract byte getType();

    public int getState() {
        return 0;
    }

    /**
     * A zero leaves that dimension unchanged, so setHeight is the way to set height 0.
     */
    public void setSize(int w, int h) {
        if (w != 0) {
            width = w;
        }
        if (h != 0) {
            height = h;
        }
    }

    public void setHeight(int h) {
        height = h;
    }

    public final boolean hasFlag(int mask) {
        if ((flags & mask) != 0) {
            return true;
        }
        return false;
    }

    public void addFlags(int mask) {
        flags |= mask;
    }

    public void clearFlags(int mask) {
        flags &= ~mask;
    }

    /**
     * A zero coordinate is skipped, so this cannot move a widget to 0; values are cut to short.
     */
    public final void setPosition(int x, int y) {
        if (x != 0) {
            posX = (short)x;
        }
        if (y != 0) {
            posY = (short)y;
        }
    }

    public void paint(Graphics g, int x, int y) {
    }

    /**
     * Sends event 2 when flag 1048576 is set; ListItem calls it after its own handling.
     */
    public boolean handleKeyRelease(int keyCode) {
        if ((flags & 1048576) != 0) {
            listener.onWidgetEvent((byte)2, this);
            return true;
        }
        return false;
    }

    public void handleCommand(int keyCode) {
    }

    public final boolean isEnabled() {
        if ((stateBits & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Event 5 goes out on every call, even when the bit does not change.
     */
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            stateBits |= 1;
        } else {
            stateBits &= ~1;
        }
        if (listener != null) {
            listener.onWidgetEvent((byte)5, this);
        }
    }

    public boolean isFocusable() {
        if ((stateBits & 4) != 0) {
            return true;
        }
        return false;
    }

    public final void setFocusable(boolean focusable) {
        if (focusable) {
            stateBits |= 4;
        } else {
            stateBits &= ~4;
        }
    }

    /**
     * Sets the focus bit without sending event 0, unlike setFocused(true); setFocused(false) sends
     * nothing.
     */
    public final void forceFocused() {
        stateBits |= 2;
    }

    public final void setFocused(boolean focused) {
        if (focused) {
            stateBits |= 2;
            if (listener != null) {
                listener.onWidgetEvent((byte)0, this);
                return;
            }
            return;
        } else {
            stateBits &= ~2;
            return;
        }
    }

    public final boolean isFocused() {
        // A disabled listener hides focus whatever the focus bit says.
        if (listener != null && !listener.isEnabled()) {
            return false;
        }
        if ((stateBits & 2) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads four bytes, x, y, width and height as shorts, an int and a state byte, in that order.
     */
    public final void load(int ownerId, DataReader source) {
        byte elementId = (byte)source.read();
        byte sectionId = (byte)source.read();
        byte archiveId = (byte)source.read();
        byte nodeId = (byte)source.read();
        posX = source.readShort();
        posY = source.readShort();
        width = source.readShort();
        height = source.readShort();
        color = source.readInt();
        byte stateFlags = (byte)source.read();
        this.ownerId = ownerId;
        // State bit 8 clear disables the widget; bit 4 adds flag 262144, which also decides the
        // color.
        if ((stateFlags & 8) == 0) {
            setEnabled(false);
        }
        if ((stateFlags & 4) != 0) {
            addFlags(262144);
        }
        if (hasFlag(262144)) {
            color = 16316576;
        } else {
            color = GameConfig.colorDefault;
        }
    }

    public boolean onSpecialKey(int keyCode) {
        return false;
    }

    public void moveX(int dx) {
        posX += dx;
    }

    public void moveY(int dy) {
        posY += dy;
    }

    /**
     * Offscreen when the top lies below screenHeight or the bottom above 0: y -30 with h 20 is
     * offscreen, with h 40 it is not, and a bottom of exactly 0 still counts as visible.
     */
    public static boolean isOffscreen(int y, int h) {
        if (y > MainCanvas.screenHeight) {
            return true;
        }
        if (y + h < 0) {
            return true;
        }
        return false;
    }

    public void setText(String text) {
    }

    public String getText() {
        return "";
    }

    public boolean canScroll() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isPressed() {
        return false;
    }

    public boolean isCheckable() {
        return false;
    }

    public boolean hitTest(int x1, int y1, int x2, int y2, int flags) {
        return false;
    }
}
