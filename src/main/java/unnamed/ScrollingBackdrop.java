/*
 * Keeps one off-screen image, shared by all instances, that is 40 pixels wider and 20 taller than
 * the view and serves as a wraparound backdrop. scroll moves its origin modulo the buffer size.
 * drawWrapped copies a view-sized window to the screen, splitting the copy where the window
 * crosses the buffer edge. The first instance fixes the sizes; later constructors reuse the buffer
 * and only clear it to black.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScrollingBackdrop
{
	protected static Graphics graphics;
	
	protected static short bufferWidth;
	protected static short bufferHeight;
	
	protected short offsetX;
	protected short offsetY;
	private static Image buffer;
	private static short viewWidth;
	private static short viewHeight;
	
	public ScrollingBackdrop( int width, int height )
	{
		if( buffer == null )
		{
			bufferWidth = (short)( width + 40 );
			bufferHeight = (short)( height + 20 );

			buffer = Image.createImage( bufferWidth, bufferHeight );

			graphics = buffer.getGraphics();

			viewWidth = (short)width;
			viewHeight = (short)height;
		}

		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, bufferWidth, bufferHeight );
	}

	protected void scroll( int dx, int dy )
	{
		if( dx != 0 ) {
			// Adding the size keeps the result non-negative for steps no larger than the buffer:
			// width 280, offset 10 and dx -30 give 260.
			offsetX = (short)( ( offsetX + dx + bufferWidth ) % bufferWidth );
		}

		if( dy != 0 ) {
			offsetY = (short)( ( offsetY + dy + bufferHeight ) % bufferHeight );
		}
	}

	// Draws the wrapped buffer to the screen origin in up to four regions
	protected final void drawWrapped( Graphics g, int destX, int destY )
	{
		// Adjust for padding
		final int padX = 20;
		// The padding is half the extra buffer width and height, centring the view in the margin.
		final int padY = 10;

		// Calculate source coordinates in buffer
		int srcX = ( destX + padX + offsetX ) % bufferWidth;
		int srcY = ( destY + padY + offsetY ) % bufferHeight;

		// Calculate draw dimensions
		int drawWidth = viewWidth;
		int drawHeight = viewHeight;

		// Region dimensions in each quadrant
		int topLeftW = Math.min( drawWidth, bufferWidth - srcX );
		int topLeftH = Math.min( drawHeight, bufferHeight - srcY );
		int topRightW = drawWidth - topLeftW;
		int bottomLeftH = drawHeight - topLeftH;

		// Draw 4 quadrants using region clipping
		if( topLeftW > 0 && topLeftH > 0 ) {
			g.drawRegion( buffer,
				srcX, srcY, topLeftW, topLeftH,
				0, 0, 0, 0 );
		}
		if( topRightW > 0 && topLeftH > 0 ) {
			g.drawRegion( buffer,
				0, srcY, topRightW, topLeftH,
				0, topLeftW, 0, 0 );
		}
		if( topLeftW > 0 && bottomLeftH > 0 ) {
			g.drawRegion( buffer,
				srcX, 0, topLeftW, bottomLeftH,
				0, 0, topLeftH, 0 );
		}
		if( topRightW > 0 && bottomLeftH > 0 ) {
			g.drawRegion( buffer,
				0, 0, topRightW, bottomLeftH,
				0, topLeftW, topLeftH, 0 );
		}
	}
	
}
