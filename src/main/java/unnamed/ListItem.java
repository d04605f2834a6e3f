/*
 * Paints one selectable entry: a text label, optional icons and a badge over a background picked
 * by flag bits, and turns key, pointer and command input into listener events. The constructors
 * share field defaults and differ in how text, color and size arrive, the last reading them from a
 * DataReader. Key presses, some key releases and startPressTimer restart pressTimer for 250 ms,
 * and while it runs paint draws the pressed state and lowers the text 2 pixels. setItem and
 * applyRecord fill icon and value, and updateBadge decides whether a level badge is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListItem extends Widget {
    public String text;
    /**
     * The smallFont width of text, cached by the constructors and setText so paint can center the
     * label.
     */
    private int textWidth;
    private Sprite icon;
    public Sprite trailingIcon;
    public Pet badge;
    /**
     * True only when updateBadge built the badge from an item code; paint then anchors the badge
     * on the icon's size.
     */
    private boolean badgeCounted;
    private Timeout pressTimer;
    public Sprite centerIcon;
    /**
     * Rectangle drawn when flag 16 is set; taken from position and size at construction, before
     * load, and not updated afterwards.
     */
    public int frameX;
    public int frameY;
    public int frameWidth;
    public int frameHeight;
    public int frameRadius;
    private byte iconAlign;
    private Sprite emptyIcon;
    private byte emptyIconAlign;
    private Sprite leftCap;
    private Sprite rightCap;
    /**
     * Serial from setItem or attribute 1 from applyRecord; getState returns it.
     */
    public int value;
    public int code;

    /**
     * A width of 0 sizes the item to its text; height keeps the passed value.
     */
    public ListItem(String text, int width, int height) {
        super(width, height);
        pressTimer = new Timeout();
        frameX = posX;
        frameY = posY;
        frameWidth = width;
        frameHeight = height;
        frameRadius = 7;
        iconAlign = 0;
        emptyIcon = null;
        leftCap = null;
        rightCap = null;
        // Sets the flag paint checks to center the text inside width.
        addFlags(8388608);
        this.text = text;
        if (width == 0) {
            super.width = Config.smallFont.stringWidth(text);
        }
        textWidth = Config.smallFont.stringWidth(text);
    }

    public ListItem(String text, int color) {
        super(0, 0);
        pressTimer = new Timeout();
        frameX = posX;
        frameY = posY;
        frameWidth = width;
        frameHeight = height;
        frameRadius = 7;
        iconAlign = 0;
        emptyIcon = null;
        leftCap = null;
        rightCap = null;
        addFlags(8388608);
        this.text = text;
        super.color = color;
        super.width = Config.smallFont.stringWidth(text);
        textWidth = Config.smallFont.stringWidth(text);
    }

    /**
     * Reads the load header, text, icon id, alignment byte and one more byte, in that order, so
     * the order must match the stored layout.
     */
    public ListItem(int ownerId, DataReader source) {
        super(0, 0);
        pressTimer = new Timeout();
        frameX = posX;
        frameY = posY;
        frameWidth = width;
        frameHeight = height;
        frameRadius = 7;
        iconAlign = 0;
        emptyIcon = null;
        leftCap = null;
        rightCap = null;
        addFlags(8388608);
        load(ownerId, source);
        setText(source.readString());
        int iconId = source.readInt();
        byte iconAlign = (byte)source.read();
        if (iconId > 0) {
            Sprite paint = new Sprite(iconId, iconAlign);
            setIcon(paint, (byte)0);
        }
        byte reserved = (byte)source.read();
    }

    public final byte getType() {
        return 2;
    }

    public final void setText(String text) {
        this.text = text;
        textWidth = Config.smallFont.stringWidth(text);
    }

    public final String getText() {
        return text;
    }

    /**
     * Auto sizing happens only while width is 0; null removes the icon without changing the size.
     */
    public final void setIcon(Sprite icon, byte align) {
        this.icon = icon;
        iconAlign = align;
        if (icon != null && width == 0) {
            width = (int)icon.getWidth();
            height = (int)icon.getHeight();
        }
    }

    public final void startPressTimer() {
        pressTimer.restart(250);
    }

    public final boolean onKeyPress(int keyCode) {
        pressTimer.restart(250);
        return super.onKeyPress(keyCode);
    }

    /**
     * Sends event 8 only when already focused, yet always reports the press as handled.
     */
    public final boolean onPointerPress(int x, int y) {
        if (isFocused()) {
            notifyEvent((byte)8);
        }
        return true;
    }

    public final boolean handleKeyRelease(int keyCode) {
        if (keyCode == Config.keyCodes[6] || keyCode == Config.keyCodes[1]) {
            pressTimer.restart(250);
        }
        return super.handleKeyRelease(keyCode);
    }

    /**
     * Keys 6 and 1 of Config.keyCodes send event 3 through notifyChanged, then event 8.
     */
    public final void handleCommand(int keyCode) {
        if (keyCode == Config.keyCodes[6] || keyCode == Config.keyCodes[1]) {
            notifyChanged();
            notifyEvent((byte)8);
        }
    }

    /**
     * x and y are a pointer position used only to choose the pressed state; x == -1 means no
     * pointer.
     */
    public final void paint(Graphics g, int x, int y) {
        if (Widget.isOffscreen(posY, height)) {
            return;
        }
        if ((flags & 16) != 0) {
            GameUtils.drawRect(g, frameX, frameY, frameWidth, frameHeight, frameRadius);
        }
        // The first matching flag wins: 2 draws a rectangle, 4096 the default caps, 4 a box
        // colored by focus, and 262144 without 8 a state frame.
        if ((flags & 2) != 0) {
            GameUtils.drawRect(g, posX, posY, width, height, 6776679);
        } else if (hasFlag(4096)) {
            drawCaps(g, posX, posY, width, height, (byte)0);
        } else if ((flags & 4) != 0) {
            if (!isFocused()) {
                g.setColor(0);
                g.fillRect(posX, posY, width, height);
                g.setColor(GameConfig.clientId);
                g.drawRect(posX, posY, width, height);
                g.drawRect(posX + 1, posY + 1, width - 2, height - 2);
            } else {
                g.setColor(2236962);
                g.fillRect(posX, posY, width, height);
                g.setColor(GameConfig.focusBorderColor);
                g.drawRect(posX, posY, width, height);
                g.drawRect(posX + 1, posY + 1, width - 2, height - 2);
            }
        } else if (0 == (flags & 8) && hasFlag(262144)) {
            int capState;
            // capState is 3 when not focusable, 2 while pressTimer runs or the pointer lies
            // inside, else 1 if focused and 0 if not.
            if (!isFocusable()) {
                capState = 3;
            } else if ((!pressTimer.isStarted() || pressTimer.isExpired()) && (x == -1 || x < posX || x >= getRightEdge() || y < posY || y >= getBottomEdge())) {
                if (isFocused()) {
                    capState = 1;
                } else {
                    capState = 0;
                }
            } else {
                capState = 2;
            }
            // After drawCaps has run both caps are non-null, so caps are used from then on;
            // otherwise a bar or emptyIcon appears only when no icon or centerIcon fills the
            // middle.
            if (leftCap != null && rightCap != null) {
                drawCaps(g, posX, posY, width, height, (byte)capState);
            } else if (icon == null && centerIcon == null) {
                if (emptyIcon != null) {
                    emptyIcon.paintFrame(g, posX + (width - (int)emptyIcon.getWidth()) / 2, posY + (height - (int)emptyIcon.getHeight()) / 2, capState, emptyIconAlign);
                } else {
                    GameUtils.drawBar(g, posX, posY, width, (byte)capState);
                }
            }
        }
        int iconWidth = 0;
        if (icon != null) {
            iconWidth = (int)icon.getWidth();
        }
        int textX = posX;
        if (text != null && !"".equals(text)) {
            int halfRemain = 0;
            if ((flags & 8388608) != 0 && text.length() > 0) {
                // Half the spare width, floored by the shift: width 80 and textWidth 30 give 25;
                // text wider than the item gives a negative offset, e.g. 20 and 25 give -3.
                halfRemain = width - textWidth >> 1;
            }
            textX = posX + halfRemain + iconWidth;
            if (hasFlag(1024)) {
                if (isFocused()) {
                    GameUtils.fillRect(g, textX, posY, width - (textX - posX), height, GameConfig.focusFill);
                }
                int textColor;
                if (isFocused()) {
                    textColor = GameConfig.focusText;
                } else {
                    textColor = GameConfig.text;
                }
                GameUtils.drawFontShadowedString(g, text, textX, posY, Config.underlinedFont, textColor, 0);
                g.setFont(Config.smallFont);
            } else {
                // Height 24, font height 16 and GameUtils.mode 0 give an offset of 4, plus 2 while
                // pressed.
                int textY = posY + (height - Config.smallFont.getHeight() + GameUtils.mode >> 1);
                if (pressTimer.isStarted() && !pressTimer.isExpired()) {
                    textY += 2;
                }
                GameUtils.drawShadowedString(g, text, textX, textY, color);
            }
        }
        if (centerIcon != null) {
            centerIcon.paint(g, posX + (width - (int)centerIcon.getWidth()) / 2, posY + (height - (int)centerIcon.getHeight()) / 2);
        }
        if (icon != null) {
            icon.paintAt(g, posX + (width - (int)icon.getWidth()) / 2, posY + (height - (int)icon.getHeight()) / 2, iconAlign);
        }
        if (trailingIcon != null) {
            int iconX;
            if (icon != null) {
                iconX = posX;
            } else {
                iconX = textX - (int)trailingIcon.getWidth();
            }
            trailingIcon.paint(g, iconX, posY + (height - (int)trailingIcon.getHeight()) / 2);
        }
        ListItem widget = this;
        if (widget.badge != null) {
            int badgeX;
            int badgeY;
            // A counted badge anchors at the centered icon's bottom-left corner; otherwise at the
            // middle, 10 pixels above the bottom.
            if (widget.badgeCounted) {
                badgeX = widget.posX + (widget.width - widget.icon.getWidth()) / 2;
                badgeY = widget.posY + (widget.height + widget.icon.getHeight()) / 2;
            } else {
                badgeX = widget.posX + widget.width / 2;
                badgeY = widget.posY + widget.height - 10;
            }
            widget.badge.draw(badgeX, badgeY, g);
        }
        // Corners go 2 pixels outside the bounds, skipped when flag 2048 is set.
        if ((icon != null || centerIcon != null || badge != null || hasFlag(2)) && isFocused() && !hasFlag(2048)) {
            Widget.fontSet.paintCorners(g, posX - 2, posY - 2, width + 4, height + 4);
        }
    }

    public final void setEmptyIcon(Sprite icon, byte align) {
        emptyIcon = icon;
        emptyIconAlign = align;
    }

    /**
     * Loads default caps on first use; paints the left cap, a middle piece w minus two left-cap
     * widths wide, then the left cap again at the right end. align picks the frame.
     */
    public final void drawCaps(Graphics g, int x, int y, int w, int h, byte align) {
        if (leftCap == null) {
            leftCap = new Sprite(202035, 0);
        }
        if (rightCap == null) {
            rightCap = new Sprite(211835, 0);
        }
        // Centers only when h exceeds the cap height: h 30 and cap 20 move y down 5.
        if (h - (int)leftCap.getHeight() > 0) {
            y += (h - (int)leftCap.getHeight()) / 2;
        }
        leftCap.paintFrame(g, x, y, align, 0);
        rightCap.drawCell(x + (int)leftCap.getWidth(), y, w - ((int)leftCap.getWidth() << 1), align, 0, g);
        leftCap.paintFrame(g, x + w - (int)leftCap.getWidth(), y, align, 2);
    }

    public final void setCaps(Sprite left, Sprite right) {
        leftCap = left;
        rightCap = right;
    }

    public final void updateBadge(int targetCode) {
        // A positive count on a valid code gives a badge at level count - 1, so count 3 gives
        // level 2; otherwise the badge is removed.
        int count = ItemData.getSubType(targetCode);
        if (count > 0 && ItemData.isValidCode(targetCode)) {
            badge = Pet.create(2020000, false);
            badge.setLevel(count - 1);
            badgeCounted = true;
        } else {
            badge = null;
            badgeCounted = false;
        }
    }

    public final int getState() {
        return value;
    }

    public final void clearState() {
        value = 0;
        badge = null;
    }

    /**
     * Unlike clearState, also drops the icon; code and size stay.
     */
    public final void clear() {
        icon = null;
        value = 0;
        badge = null;
    }

    /**
     * A null item changes nothing; setIcon runs before updateBadge, so a counted badge has the new
     * icon to anchor on.
     */
    public final void setItem(ItemData equipment) {
        if (equipment == null) {
            return;
        }
        Sprite paint = GameUtils.decodeDate(equipment.iconId);
        setIcon(paint, (byte)0);
        int targetCode = equipment.code;
        code = targetCode;
        updateBadge(targetCode);
        value = equipment.serial;
    }

    /**
     * A null record changes nothing; the badge is left as is.
     */
    public final void applyRecord(Skill record) {
        if (record == null) {
            return;
        }
        int iconId = record.getAttribute(4);
        Sprite paint = GameUtils.decodeDate(iconId);
        setIcon(paint, (byte)0);
        value = record.getAttribute(1);
    }
}
