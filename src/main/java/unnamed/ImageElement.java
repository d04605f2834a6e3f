/*
 * Inline image whose id packs its source: ids above 3000000 name a frame of a sprite sheet,
 * smaller ones go through GameUtils.decodeDate with an optional badge drawn under the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ImageElement extends Element
{
	private Pet badge;
	Sprite image;
	public ImageElement(int imgId, int linkId)
	{
		this.linkId = linkId;
		int badgeLevel;
		if (imgId > 3000000)
		{
			// E.g. 4123405 gives Sprite(41234, 5).
			image = new Sprite(imgId / 100, imgId % 100);
		}
		else
		{
			image = GameUtils.decodeDate(imgId / 10);
			// The last digit is badge level plus one: 1233 decodes 123 and sets level 2; a last
			// digit 0 means no badge.
			if ((badgeLevel = imgId % 10) > 0)
			{
				badge = Pet.create(2020000, false);
				badge.setLevel(badgeLevel - 1);
			}
		}
	}

	public final void paint(Graphics g, int xOffset, int yOffset)
	{
		int drawY = yOffset + super.posY + (Config.lineHeight - this.image.getHeight() >> 1);
		this.image.paint(g, xOffset + super.posX, drawY);
		if (this.badge != null)
		{
			this.badge.draw(xOffset + super.posX, drawY + this.image.getHeight(), g);
		}

	}

	public final boolean contains(int x, int y)
	{
		// Bounds are inclusive, in layout coordinates, and leave out the badge.
		if (x >= super.posX && x <= super.posX + this.image.getWidth() && y >= super.posY
				&& y <= super.posY + this.image.getHeight())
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
		return this.image.getWidth();
	}
}
