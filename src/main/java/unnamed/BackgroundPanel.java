/*
 * Draws a framed background around child widget 0xc351 and then paints the container's own
 * children over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BackgroundPanel extends ContainerPanel
{
	public ScrollList frame;
	
	protected final void onLoaded()
	{
	    this.addFlags((byte)8);
	    this.frame = (ScrollList)this.findItem(0xc351);
	    return;
	}
	
	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		// The frame is padded by 10 pixels left and right and 5 above and below; onLoaded must run
		// first or frame is null.
		GameUtils.drawPanel(g, this.frame.x - 10, this.frame.y - 5, this.frame.width + 20, this.frame.height + 10, 0x2, GameConfig.clientId);
	    super.paint(g, offsetX, offsetY);
	    return;
	}
}
