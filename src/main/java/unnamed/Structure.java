/*
 * A map object whose sprite takes its value from attribute 7 and its pending level from attribute
 * 8. Each frame it draws the alt cache, sprite, label and main cache in that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Structure extends GameObject {
	public Structure(int i, int j) {
		super(i, j, true, true);
		((DrawableObject) this).state = 64;
	}

	public final boolean isExcludedFlag(int i) {
		// True only when every bit of i is set in attribute 6; i = 0 always matches.
		return (getAttribute((byte) 6) & i) == i;
	}

	public final void initSprite() {
		super.initSprite();
		addToValue(getAttribute((byte) 7));
		sprite.setPendingLevel(getAttribute((byte) 8));
		setIdleFrame();
	}

	public final String getName() {
		return getAttributeText((byte) 4);
	}

	public final void draw(Graphics g, IsoMap map) {
		int i = map.toLocalX(offsetX);
		int j = map.toLocalY(offsetY) - map.getTileHeight(((DrawableObject) this).layer, direction);
		drawAltCache(g, i, j);
		drawAt(map, g, i, j);
		drawLabel(g, i, j);
		drawMainCache(g, i, j);
	}
}
