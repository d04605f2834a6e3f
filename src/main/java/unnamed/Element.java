/*
 * Base for items placed on a text layout; positions are relative to a layout origin that the paint
 * methods receive as offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class Element
{
	protected Element()
	{

	}
	
	final public void setPosition(int x, int y)
	{
		posX = (short) x;
		posY = (short) y;
	}
	
	
	public abstract boolean contains(int x, int y);
	
	public boolean isUnderlined()
	{
		return false;
	}

	public void paintHighlight(Graphics g, int xOffset, int yOffset)
	{
	}

	public void paintBackground(Graphics g, int xOffset, int yOffset)
	{
		// Default selection mark: an outline one line tall around the item.
		GameUtils.drawRect(g, xOffset + posX, yOffset + posY, getWidth(), Config.lineHeight, GameConfig.colorRed);
	}

	public abstract void paint(Graphics g, int xOffset, int yOffset);

	public abstract int getWidth();

	public String getText()
	{
		return "";
	}
	
	public short posX;
	public short posY;
	/**
	 * Non-zero makes TextFormat treat the item as selectable; linkTarget is read back by
	 * getSelectedLinkTarget.
	 */
	int linkId;
	int linkTarget;
}
