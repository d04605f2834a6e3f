/*
 * One run of text on a layout, drawn in its color with smallFont; underlined runs are links, drawn
 * with a line at the baseline and marked by a fill instead of an outline when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TextElement extends Element
{
	String text;
	private boolean underlined;
	private int color;

	public TextElement(int x, int y, String text, int color,
			boolean underlined, int id)
	{
		this.setPosition(x, y);
		this.text = text;
		this.color = color;
		this.underlined = underlined;
		if (underlined)
		{
			// Other runs keep linkId 0 here; callers may still set it afterwards.
			this.linkId = id;
		}
	}

	public final void paint(Graphics g, int xOffset, int yOffset)
	{
		GameUtils.drawShadowedString(g, text, xOffset + super.posX, yOffset
				+ super.posY, color);
		
		if (underlined)
		{
			int strWidth = Config.smallFont.stringWidth(text);
			g.drawLine(xOffset + super.posX, yOffset + super.posY +
					Config.smallFont.getBaselinePosition(),
					xOffset + super.posX + strWidth,
					yOffset + super.posY + 
					Config.smallFont.getBaselinePosition());
		}
	}

	public final boolean isUnderlined()
	{
		return this.underlined;
	}
	
	public final void paintHighlight(Graphics g, int xOffset, int yOffset)
	{
		// TextFormat.paint draws this before the text, so it lies beneath the glyphs.
		GameUtils.fillRect(g, xOffset + super.posX, yOffset + super.posY,
				this.getWidth(), Config.smallFont.getBaselinePosition(),
				GameConfig.colorHighlight);
	}

	public final void paintBackground(Graphics g, int xOffset, int yOffset)
	{
		if (underlined)
		{
			return;
		}
		super.paintBackground(g, xOffset, yOffset);
	}

	public final boolean contains(int x, int y)
	{
		// Bounds are inclusive, one line tall, in layout coordinates.
		if (x >= super.posX && x <= super.posX + this.getWidth()
				&& y >= super.posY && y <= super.posY + Config.lineHeight)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final int getWidth()
	{
		// Measured again on each call; nothing is cached.
		return Config.smallFont.stringWidth(text);
	}

	public final String getText()
	{
		return text;
	}
}
