/*
 * Places a CompositeSprite at a fixed map pixel position and draws it through the map's local
 * coordinates, passing its rotated byte as the draw orientation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PositionedSprite extends DrawableObject
{
	static
	{
		
		final short bitFlags[] =
		{
			0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080
		};
	}

	private CompositeSprite spriteSet;
	private byte rotated;

	public PositionedSprite()
	{
		state = 1<<5;
	}

	public final void configure( CompositeSprite spriteSet, int layer, int direction, byte widthCells, byte heightCells, int offsetX, int offsetY, byte rotated )
	{
		this.spriteSet = spriteSet;
		this.layer = (byte)layer;
		this.direction = (byte)direction;
		this.offsetX = (short)offsetX;
		this.offsetY = (short)offsetY;
		this.widthCells = widthCells;
		this.heightCells = heightCells;
		this.rotated = rotated;
	}

	/**
	 * The extra offsets are added after the map conversion, so they shift the sprite in screen
	 * pixels.
	 */
	public final void drawAt( Graphics g, IsoMap map, int offsetX, int offsetY )
	{
		int screenX = map.toLocalX( this.offsetX ) + offsetX;
		int screenY = map.toLocalY( this.offsetY ) + offsetY;

		spriteSet.draw( map, g, screenX, screenY, rotated );
	}

	public final void draw( Graphics g, IsoMap map )
	{
		drawAt( g, map, 0, 0 );
	}

	public final int getWidth()
	{
		// A non-zero rotation swaps which sprite extent serves as width and which as height.
		return rotated == 0 ? spriteSet.leftExtent : spriteSet.rightExtent;
	}

	public final int getHeight()
	{
		
		return rotated == 0 ? spriteSet.rightExtent : spriteSet.leftExtent;
	}

	public final int getExtent()
	{
		return spriteSet.getExtent();
	}
}
