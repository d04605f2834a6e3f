package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An element of IsoMap's draw queue: a map position plus a footprint. layer and direction are the
 * tile x and y (the sort key), offsetX/offsetY the pixel position on the map, and the footprint
 * spans widthCells cells toward lower x and heightCells cells toward lower y.
 */
public abstract class DrawableObject
{
	public byte layer;
	public byte direction;

	public short offsetX;
	public short offsetY;

	public byte widthCells;
	public byte heightCells;

	/**
	 * Kind flags: 2 Banner, 8 Tower, 32 PositionedSprite, 64 Structure.
	 */
	public int state;

	public DrawableObject()
	{
	}

	public abstract void draw( Graphics g, IsoMap map );
}
