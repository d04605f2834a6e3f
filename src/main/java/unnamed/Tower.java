/*
 * A map object placed from attributes 1 and 2 and named by attribute 6, with a pending level from
 * attribute 4. A level from 1 to 6 adds an effect sprite drawn above it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tower extends GameObject {
	public byte level;
	private Pet effect;
	/**
	 * Levels 1 to 6 pick effectIds[level - 1], so level 3 shows effect 0.
	 */
	private static final byte[] effectIds = { 1, 5, 0, 4, 3, 2 };

	public Tower(int i, int j) {
		super(i, j, false, false);
		((DrawableObject) this).state = 8;
		textColor = GameConfig.palette[4];
	}

	public final void drawAt(IsoMap map, Graphics g, int i, int j) {
		drawAltCache(g, i, j);

		super.drawAt(map, g, i, j);

		// The label shows for the focused tower or whenever bubbles are on in settings; the text
		// from attribute 8 shows only when the tower is focused.
		if (map.getFocusObject() == this || SettingsStore.bubbleOn) drawLabel(g, i, j);

		String s;
		if (map.getFocusObject() == this && (s = getAttributeText((byte) 8)) != null && s.length() > 0) GameUtils.drawFontShadowedString(g, s, i - (Config.smallFont.stringWidth(s) >> 1), j - getSpriteHeight() - (((Config.smallFont.getHeight() - 1) << 1)), Config.smallFont, GameConfig.colorCyan,
				super.textAnchor);

		if (level > 0 && effect != null) effect.draw(i, j - getSpriteHeight() - Config.lineHeight, g);

		drawMainCache(g, i, j);
	}

	public final void applyEffect() {
		if (level > 0 && level <= effectIds.length) {
			// Created once and reused; if creation returns null, no effect is drawn.
			if (effect == null) effect = Pet.create(89999, false);
			if (effect != null) effect.setLevel(effectIds[level - 1]);
		}
	}

	public final void setPosition() {
		setPosition(getAttribute((byte) 1), getAttribute((byte) 2));
	}

	public final void initSprite() {
		super.initSprite();
		updateCost();
		setIdleFrame();
	}

	public final void updateCost() {
		sprite.setPendingLevel(getAttribute((byte) 4));
	}

	public final String getName() {
		return getAttributeText((byte) 6);
	}

	public final Pet createSprite() {
		Pet pet;
		if ((pet = super.createSprite()) != null) {
			pet.setPendingLevel(getAttribute((byte) 4));
			int i;
			// Bit 0 of attribute 7 selects variant 2.
			if (((i = getAttribute((byte) 7)) & 1) != 0) pet.setVariant((byte) 2);
		}

		return pet;
	}
}
