/*
 * A clickable label widget that draws text, optional icons and a marker overlay, and animates a
 * short press effect. Three constructors set the text, either directly or from a DataReader
 * record. Key, fire and pointer handlers restart a 250 ms press timer or raise event 8 and notify
 * the listener. paint() reads that timer, the focus state and the touch point to pick a skin
 * frame, then draws the background, text, icons, marker and focus cursor in that order. setItem()
 * loads an item's icon, overlay marker and serial into the button, and clear() removes them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonWidget extends Widget {
	private String text;
	private int textWidth;
	private Sprite leftIcon;
	public Sprite rightIcon;
	/**
	 * Drawn below the left icon when markerCentered is set, otherwise 10px above the bottom edge
	 * at the horizontal centre.
	 */
	public Pet marker;
	private boolean markerCentered;
	/**
	 * Restarted for 250 ms on each press. While it runs, paint() uses the pressed frame and lowers
	 * the text by 2px.
	 */
	private Timeout pressTimer = new Timeout();
	public Sprite badgeIcon;
	private byte iconAlign = 0;
	private Sprite centerIcon = null;
	private byte centerAlign;
	private Sprite capLeft = null;
	private Sprite capRight = null;
	public int value;

	public ButtonWidget(String text, int width, int height) {
		super(width, height);
		// 8388608 is 0x800000, the flag paint() checks to centre the text, so every constructor
		// turns centring on.
		this.addFlag(8388608);
		this.text = text;
		// A width of 0 means the button is sized to its text. The height is still whatever was
		// passed in.
		if (width == 0) {
			this.width = Config.smallFont.stringWidth(text);
		}

		this.textWidth = Config.smallFont.stringWidth(text);
	}

	public ButtonWidget(String text, int color) {
		super(0, 0);
		this.addFlag(8388608);
		this.text = text;
		this.color = color;
		this.width = Config.smallFont.stringWidth(text);
		this.textWidth = Config.smallFont.stringWidth(text);
	}

	public ButtonWidget(int id, DataReader reader) {
		super(0, 0);
		this.addFlag(8388608);
		// The order of reads must follow the record layout: the base fields first, then the text,
		// the icon id, the icon frame and one more value that is not used.
		this.readFrom(id, reader);
		this.setText(reader.readString());
		int iconId = reader.readInt();
		byte iconFrame = (byte) reader.read();
		// An icon id of 0 or less means the button has no icon, though its frame byte is still
		// read.
		if (iconId > 0) {
			this.setIcon(new Sprite(iconId, iconFrame), (byte) 0);
		}
		reader.read();
	}

	@Override
	public final byte getKind() {
		return 2;
	}

	public final void setText(String text) {
		this.text = text;
		this.textWidth = Config.smallFont.stringWidth(text);
	}

	public final String getText() {
		return this.text;
	}

	public final void setIcon(Sprite sp, byte align) {
		this.leftIcon = sp;
		this.iconAlign = align;
		// Only a button with no width yet takes the sprite's size. A button that already has a
		// width keeps its size.
		if (sp != null && this.width == 0) {
			this.width = sp.getWidth();
			this.height = sp.getHeight();
		}
	}

	public final void startPressEffect() {
		this.pressTimer.restart(250);
	}

	@Override
	public final boolean handleKeyPress(int keyCode) {
		this.pressTimer.restart(250);
		return super.handleKeyPress(keyCode);
	}

	@Override
	public final boolean handlePointerPress(int x, int y) {
		// Only a focused button raises event 8 on a touch. It returns true in both cases, so the
		// press is always consumed.
		if (this.isFocused()) {
			this.notifyEvent((byte) 8);
		}

		return true;
	}

	@Override
	public final boolean handleFire(int keyCode) {
		// Only these two key codes start the press effect. Other keys go straight to the base
		// handler.
		if (keyCode == Config.keyCodes[6] || keyCode == Config.keyCodes[1]) {
			this.pressTimer.restart(250);
		}
		return super.handleFire(keyCode);
	}

	@Override
	public final void handleKeyRelease(int keyCode) {
		// The action fires on release rather than on press, so the 250 ms press frame has time to
		// show first.
		if (keyCode == Config.keyCodes[6] || keyCode == Config.keyCodes[1]) {
			this.notifyListener();
			this.notifyEvent((byte) 8);
		}
	}

	@Override
public final void paint(Graphics g, int touchX, int touchY) {
    if (Widget.isOffScreen(this.y, this.height)) {
        return;
    }

    /* Border styles */
    if ((this.flags & 2) != 0) {
        /* Solid gray rectangle */
        GameUtils.drawRect(g, this.x, this.y, this.width, this.height, 6776679);
    } else if ((this.flags & 4) != 0) {
        /* Bordered rectangle — focus vs normal colors */
        if (!this.isFocused()) {
            g.setColor(0);
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(GameConfig.colorBorder);
            g.drawRect(this.x, this.y, this.width, this.height);
            g.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        } else {
            g.setColor(2236962);
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(GameConfig.colorBorderFocused);
            g.drawRect(this.x, this.y, this.width, this.height);
            g.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        }
    } else if ((this.flags & 8) == 0 && this.hasFlag(262144)) {
        /* Skinned background */
        int state = 0;             /* default: normal */
        // Frames are 0 normal, 1 focused, 2 pressed and 3 hidden. For example, with the timer idle
        // and a touch at (x+5, y+5) inside the bounds, state becomes 2. A touchX of -1 means there
        // is no touch point.
        if (!this.isVisible()) {
            state = 3;             /* disabled */
        } else if (!this.pressTimer.isStarted() || this.pressTimer.isExpired()) {
            if (touchX == -1
                    || touchX < this.x || touchX >= (this.x + this.width)
                    || touchY < this.y || touchY >= (this.y + this.height)) {
                if (this.isFocused()) {
                    state = 1;     /* focused */
                }
            } else {
                state = 2;         /* pressed */
            }
        } else {
            state = 2;
        }

        // The caps skin is used only when both caps are set. A left icon or badge then suppresses
        // any other background.
        if (this.capLeft != null && this.capRight != null) {
            /* 3-cap button: left cap + stretched center + right cap */
            this.paintButton(g, this.x, this.y, this.width, (byte) state);
        } else if (this.leftIcon != null || this.badgeIcon != null) {
            /* No background when an icon or badge is shown */
        } else if (this.centerIcon != null) {
            this.centerIcon.paintFrame(g,
                    this.x + (this.width - this.centerIcon.getWidth()) / 2,
                    this.y + (this.height - this.centerIcon.getHeight()) / 2,
                    state, this.centerAlign);
        } else {
            /* Default bordered bar */
            GameUtils.drawBorderedBar(g, this.x, this.y, this.width, (byte) state);
        }
    }

    /* Compute text offset */
    int leftWidth = 0;
    if (this.leftIcon != null) {
        leftWidth = this.leftIcon.getWidth();
    }

    int textX = this.x;
    if (this.text != null && this.text.equals("") == false) {
        int xOffset = 0;
        // Centring halves the free space. For example, a width of 80 and a textWidth of 40 gives
        // xOffset 20, and the left icon's width is added after that.
        if ((this.flags & 0x800000) != 0 && this.text.length() > 0) {
            /* Center text */
            xOffset = (this.width - this.textWidth) >> 1;
        }
        textX = this.x + xOffset + leftWidth;

        if (this.hasFlag(1024)) {
            /* Highlighted text style */
            if (this.isFocused()) {
                GameUtils.fillRect(g, textX, this.y, this.width - (textX - this.x), this.height, GameConfig.colorFocusFill);
            }
            int tcolor = this.isFocused() ? GameConfig.colorTextFocused : GameConfig.colorText;
            GameUtils.drawFontShadowedString(g, this.text, textX, this.y, Config.underlinedFont, tcolor, 0);
            g.setFont(Config.smallFont);
        } else {
            /* Normal text, with optional press bob */
            int ty = this.y + ((this.height - Config.smallFont.getHeight() + GameUtils.counter) >> 1);
            // This is the same running-timer check that selects the pressed frame above, so the
            // 2px drop lines up with it.
            if (this.pressTimer.isStarted() && !this.pressTimer.isExpired()) {
                ty += 2;
            }
            GameUtils.drawShadowedString(g, this.text, textX, ty, this.color);
        }
    }

    /* Paint badge icon (centered) */
    if (this.badgeIcon != null) {
        this.badgeIcon.paintFlagged(g,
                this.x + (this.width - this.badgeIcon.getWidth()) / 2,
                this.y + (this.height - this.badgeIcon.getHeight()) / 2, 0);
    }

    /* Paint left icon */
    if (this.leftIcon != null) {
        this.leftIcon.paintFlagged(g,
                this.x + (this.width - this.leftIcon.getWidth()) / 2,
                this.y + (this.height - this.leftIcon.getHeight()) / 2,
                this.iconAlign);
    }

    /* Paint right icon */
    if (this.rightIcon != null) {
        // With a left icon, the right icon sits at the button's left edge. Without one, it ends
        // where the text begins.
        int rx = (this.leftIcon != null) ? this.x : (textX - this.rightIcon.getWidth());
        this.rightIcon.paint(g, rx, this.y + (this.height - this.rightIcon.getHeight()) / 2);
    }

    /* Marker overlay */
    if (this.marker != null) {
		int markerX;
		int markerY;
		if (this.markerCentered) {
			// The centred marker takes its position from the left icon's size, so this branch
			// needs leftIcon to be set.
			markerX = this.x + (this.width - this.leftIcon.getWidth()) / 2;
			markerY = this.y + (this.height + this.leftIcon.getHeight()) / 2;
		} else {
			markerX = this.x + this.width / 2;
			markerY = this.y + this.height - 10;
		}
		this.marker.draw(markerX, markerY, g);
	}

	/* Focus arrow cursor */
	if ((this.leftIcon != null || this.badgeIcon != null || this.marker != null || this.hasFlag(2))
	    && this.isFocused() && !this.hasFlag(2048)) {
		// The cursor is drawn 2px outside the bounds on every side. Flag 2048 suppresses it.
		Widget.sharedGraphics.drawAnimated(g, this.x - 2, this.y - 2, this.width + 4, this.height + 4);
	}
}

	public final void setCenterIcon(Sprite sp, byte align) {
		this.centerIcon = sp;
		this.centerAlign = align;
	}

	public final void paintButton(Graphics g, int x, int y, int w, byte state) {
		// Missing caps are created on first use. After that, calls from paint() and from outside
		// reuse the same sprites.
		if (this.capLeft == null) {
			this.capLeft = new Sprite(200920, 0);
		}

		if (this.capRight == null) {
			this.capRight = new Sprite(210820, 0);
		}

		this.capLeft.paintFrame(g, x, y, state, (byte) 0);
		// The left cap is drawn at both ends, mirrored by align 2 on the right. capRight fills the
		// span between them. For example, w=100 and a 10px cap give a centre from x+10 that is
		// 80px wide, with the right cap at x+90.
		this.capRight.drawCell(x + this.capLeft.getWidth(), y, w - (this.capLeft.getWidth() << 1), state, (byte) 0,
				g);
		this.capLeft.paintFrame(g, x + w - this.capLeft.getWidth(), y, state, (byte) 2);
	}

	public final void setCaps(Sprite left, Sprite right) {
		this.capLeft = left;
		this.capRight = right;
	}

	public final void setOverlayForId(int code) {
		int subType;
		// A marker appears only for a positive sub-type and a valid code. Its level is the
		// sub-type minus 1, so sub-type 3 gives level 2.
		if ((subType = ItemData.getSubType(code)) > 0 && ItemData.isValidCode(code)) {
			this.marker = Pet.create(2020000, false);
			this.marker.setLevel(subType - 1);
			this.markerCentered = true;
		} else {
			this.marker = null;
			this.markerCentered = false;
		}
	}

	public final int getValue() {
		return this.value;
	}

	public final void clear() {
		this.leftIcon = null;
		// Text, badge and right icon are left as they are. markerCentered is not reset either.
		this.value = 0;
		this.marker = null;
	}

	public final void setItem(ItemData item) {
		if (item == null) {
			return;
		}

		// A null item is ignored, so the button keeps whatever it showed before. Otherwise the
		// icon, overlay and serial are all replaced together.
		this.setIcon(GameUtils.decodeDate(item.iconId), (byte) 0);
		this.setOverlayForId(item.code);
		this.value = item.serial;
	}
}
