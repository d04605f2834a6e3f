/*
 * Describes a rectangle inside an image: readFrom fills it from an eight-byte record, and
 * drawFrame copies that rectangle from the ImageSprite passed in, not from the frame field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameRef
{
	public static byte FLAG_PRIMARY = 1;
	private static byte FLAG_SECONDARY = 2;
	
	public int key;
	private short offsetX;
	private short offsetY;
	public short width;
	public short height;
	public ImageSprite frame;

	public FrameRef()
	{
		key = -1;
	}

	public final int readFrom(byte[] from, int i)
	{
		// Four bytes of key, then one byte each for offset x, offset y, width and height; reading
		// at i = 10 returns 18.
		key = GameUtils.readInt(from, i);
		i+= 4;
		offsetX = GameUtils.toUnsignedShort(from[i++]);
		offsetY = GameUtils.toUnsignedShort(from[i++]);
		width = GameUtils.toUnsignedShort(from[i++]);
		height = GameUtils.toUnsignedShort(from[i++]);
		return i;
	}

	public final int getKey()
	{
		return this.key;
	}
	
	public final void drawFrame(Graphics g, ImageSprite frame, int x, int y, int xf)
	{
		// Flag 1 gives transform 2, flag 2 gives 1, both give 3, anything else 0.
		int flag = 0;
		if(xf == FLAG_PRIMARY)
		{
			flag = 2;
		}
		else if(xf == FLAG_SECONDARY)
		{
			flag = 1;
		}
		else if(xf == (FLAG_PRIMARY | FLAG_SECONDARY))
		{
			flag = 3;
		}
		frame.drawClipped(g, offsetX, offsetY, width, height, flag, x, y);
	}
}
