/*
 * Draws a two-frame icon from one shared sprite sheet, switching frames by the clock and centring
 * it vertically in a text line; it never reports a hit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class AnimatedIcon extends Element
{

	public AnimatedIcon(int id)
	{
		// Icon n uses frames 2n and 2n+1.
		baseFrame = (short) (id << 1);
	}
	
	public final void paint(Graphics g, int xOffset, int yOffset)
	{
		// alternates between two frames every 300 ms
		int frameOffset = (int) ((System.currentTimeMillis() / 300L) % 2L);
		int drawY = yOffset + posY + (Config.lineHeight - sprite.getHeight() >> 1);
		sprite.paintFrame(g, xOffset + posX, drawY, baseFrame + frameOffset, 0);
	}

	public final int getWidth()
	{
		return sprite.getWidth();
	}

	public final boolean contains(int x, int y)
	{
		return false;
	}

	private short baseFrame;
	private static Sprite sprite = new Sprite(3971616, 0);

	
}
