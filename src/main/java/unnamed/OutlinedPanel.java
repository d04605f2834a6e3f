/*
 * Draws a framed background 10 pixels wider on each side and 5 taller above and below the inner
 * selector, then paints the children on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OutlinedPanel extends WidgetContainer {

    public Selector panel;

    protected final void onLoaded() {
        addFlag((byte)8);
        panel = (Selector) findItem(50001);
    }

	public final void paint(Graphics graphics, int x, int y) {
		int posX;
		int posY = ((Widget) panel).posY;
		posX = ((Widget) panel).posX - 10;
		posY -= 5;
		// A selector at x 20 and width 100 gives a frame from x 10 with width 120. The frame is
		// drawn before super.paint so the children cover it.
		GameUtils.drawPanel(graphics, posX, posY, ((Widget) panel).width + 20, 
				((Widget) panel).height + 10, 2, GameConfig.clientId);
		super.paint(graphics, x, y);
	}
}
