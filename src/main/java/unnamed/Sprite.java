/*
 * Refers to an image resource through ImageLoader and draws either one frame of a grid sheet or,
 * when frameIndex is -1, the whole image. Frame size comes from the id's digits or, when that is
 * zero, is read lazily from the loaded image and cached. paintFrame finds a frame's source cell
 * row by row from the sheet width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite
{
	public Sprite(int imgResId, int frameIndex)
	{
		this.outlined = false;
		this.resourceId = imgResId;
		this.frameIndex = (short) frameIndex;
		// frame size is encoded in the resource id
		this.frameWidth = (short) (this.resourceId % 10000 / 100);
		this.frameHeight = (short) (this.resourceId % 100);
	}

	public Sprite(int imgResId)
	{
		// Width and height stay 0 here until getWidth or getHeight reads them from the loaded
		// image.
		this.frameIndex = -1;
		this.outlined = false;
		this.resourceId = imgResId;
	}

	public final int getHeight()
	{
		// Stays 0 while the image is not loaded, so the lookup repeats on later calls.
		if (this.frameHeight == 0)
		{
			ImageSprite sprite;
			if ((sprite = ImageLoader.getImage(this.resourceId)) != null)
			{
				this.frameHeight = (short) sprite.image.getHeight();
			}
		}

		return this.frameHeight;
	}

	public final void drawCell(int x, int y, int extent, int cellIndex, int transform,
			Graphics g)
	{
		ImageSprite sprite;
		if ((sprite = ImageLoader.getImage(this.resourceId)) == null)
		{
			return;
		}
		// Source x is the cell index times the frame width: cell 3 at width 16 starts at 48.
		sprite.drawRepeatedRegion(
				g,
				x,
				y,
				extent,
				transform,
				cellIndex * this.getWidth(),
				this.getWidth());
	}

	public final void paintStretched(int x, int y, int extent, int ignoredCell,
			Graphics g)
	{
		this.drawCell(x, y, extent, this.frameIndex, 0, g);
	}

	public final void paintFrame(Graphics g, int x, int y, int frame, int transform)
	{
		ImageSprite sprite;
		int columns;
		if ((sprite = ImageLoader.getImage(this.resourceId)) != null)
		{
			// Zero columns, a frame wider than the sheet, skips drawing.
			columns = sprite.image.getWidth() / this.getWidth();
			if (columns == 0)
			{
				return;
			}

			try
			{
				int paintWidth = this.getWidth();
				int paintHeight = this.getHeight();
				// Frames run left to right, then down: with 4 columns, frame 6 sits in row 1,
				// column 2.
				int srcY = (frame / columns) * this.getHeight();
				int srcX = (frame % columns) * this.getWidth();
				sprite.drawClipped(g, srcX, srcY,
										paintWidth, paintHeight,
										transform, x, y);
			}
			catch (Exception e)
			{
				// After any drawing failure, later lookups use resource id 0.
				this.resourceId = 0;
			}
		}

		// The panel is drawn even when the image is missing.
		if (this.outlined)
		{
			ImageLoader.drawPanel(g, x, y, this.getWidth(),
					this.getHeight());
		}

	}

	public final void paint(Graphics g, int x, int y)
	{
		if (-1 == this.frameIndex)
		{
			ImageLoader.drawImage(this.resourceId, g, x, y);
			return;
		}
		this.paintFrame(g, x, y, this.frameIndex, 0);
	}

	public final void paintAt(Graphics g, int x, int y, int transform)
	{
		if (-1 == this.frameIndex)
		{
			ImageLoader.drawFrame(this.resourceId, g, x, y, transform);
			return;
		}
		this.paintFrame(g, x, y, this.frameIndex, transform);
	}

	public final int getWidth()
	{
		if (this.frameWidth == 0)
		{
			ImageSprite sprite;
			if ((sprite = ImageLoader.getImage(this.resourceId)) != null)
			{
				this.frameWidth = (short) sprite.image.getWidth();
			}
		}

		return this.frameWidth;
	}

	private int resourceId;
	public short frameIndex;
	private short frameWidth;
	private short frameHeight;
	public boolean outlined;
}
