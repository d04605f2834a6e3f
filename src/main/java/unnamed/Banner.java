/*
 * A pet-like map object whose attributes supply its name, sprite code, level, health and mana.
 * initStats builds its sprite and an optional badge text from attribute 6. draw paints the sprite,
 * label and badge according to MainScreen.initialMode, or always when it is GameState.pet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Banner extends GameObject {
	public int kind;
	public int count;
	/**
	 * The pet's skills; null until its skill list has arrived.
	 */
	public SkillList skills;
	/**
	 * Flag bits; each set bit shows effect 3000001 + bit (see applyFlagChanges).
	 */
	public int stage;
	/**
	 * Skill cells usable on this pet; cells at or past it are locked.
	 */
	public int capacity;
	private TextFormat badge;

	public Banner(int i) {
		super(i, 0, false, true);
		((DrawableObject) this).state = 2;
	}

	public final void draw(Graphics g, IsoMap map) {
		int i = map.toLocalX(offsetX);
		int j = map.toLocalY(offsetY) - map.getTileHeight(((DrawableObject) this).layer, direction);

		// The sprite is drawn in modes 0, 1 and 4, and always for GameState.pet.
		if (MainScreen.initialMode < 2 || MainScreen.initialMode == 4 || this == GameState.pet) super.drawAt(map, g, i, j);

		if (MainScreen.initialMode == 4 || MainScreen.initialMode == 0 || this == GameState.pet) {
			super.drawLabel(g, i, j);
			// When the label is shown, the badge sits one small-font line higher so the two do not
			// overlap.
			if (badge != null) badge.paint(g, i - (badge.getTextWidth() >> 1), j - getSpriteHeight() - Config.smallFont.getHeight() - 13, false);
		} else if (badge != null) badge.paint(g, i - (badge.getTextWidth() >> 1), j - getSpriteHeight() - 13, false);

		drawMainCache(g, i, j);
	}

	public final String getName() {
		return getAttributeText((byte) 3);
	}

	public final int getSpriteCode() {
		return getAttribute((byte) 2);
	}

	public final int getLevel() {
		return getAttribute((byte) 7);
	}

	public final int getHealth() {
		return getAttribute((byte) 38);
	}

	public final int getMaxHealth() {
		return getAttribute((byte) 39);
	}

	public final int getMana() {
		return getAttribute((byte) 40);
	}

	public final int getMaxMana() {
		return getAttribute((byte) 41);
	}

	public final Banner copy() {
		Banner banner = new Banner(super.typeId);

		// The copy's attribute Vector gets the same element objects, not duplicates of them.
		for (int i = 0; i < attributes.size(); i++)
			banner.attributes.addElement(attributes.elementAt(i));

		return banner;
	}

	public final Pet createSprite() {
		Pet pet;
		int j;

		if ((pet = super.createSprite()) != null) {
			int i = getAttribute((byte) 4);
			// A zero first skill value leaves part 0 untouched; otherwise attribute 4 is added to
			// it.
			if ((j = pet.getSkillAt(0)) != 0) pet.setPart(0, j + i);
			pet.setPendingLevel(getAttribute((byte) 5));
		}

		return pet;
	}

	public final void initStats() {
		sprite = super.createSprite();
		addToValue(getAttribute((byte) 4));
		sprite.setPendingLevel(getAttribute((byte) 5));

		Banner banner;
		if (0 == (banner = this).getAttribute((byte) 6)) banner.badge = null;
		else {
			if (banner.badge == null) banner.badge = new TextFormat();

			banner = this;
			// Attribute 6 scaled by 15 percent and rounded: 10 gives (150 + 50) / 100 = 2.
			int i = (banner.getAttribute((byte) 6) * 15 + 50) / 100;
			banner.badge.layoutText(GameUi.buildRepeatedText(5650513, i, 0, 3, false), 9999, 0, 0, 0);
		}
	}

	public final void clearSprite() {
		super.clearSprite();
		// Drops the badge so that the next initStats lays it out again.
		badge = null;
	}
}
