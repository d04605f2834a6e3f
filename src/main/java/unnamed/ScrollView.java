/*
 * Text that moves while its Timeout runs: paint shifts it horizontally by offsetX scaled over the
 * timeout, and vertically by offsetY plus an offset built from size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ScrollView extends TextFormat {
	Timeout metrics;
	short offsetY;
	short size;
	short offsetX;

	public ScrollView() {
		metrics = new Timeout();
	}

	public final int paint(Graphics g, int i, int j, boolean flag) {
		int duration = ((Timeout) (metrics)).timeout;
		int k = metrics.elapsed();
		int l;
		// The vertical offset has three phases: up to a quarter of the timeout, from a quarter to
		// a half, and past the half.
		if ((l = k - (duration >> 1)) > 0) l = (size >> 1) + GameUtils.scale(size >> 1, duration >> 1, l);
		else if (k > duration >> 2) l = size - GameUtils.scale(size >> 1, duration >> 2, k - (duration >> 2));
		else l = GameUtils.scale(size, duration >> 2, k);
		i += GameUtils.scale(offsetX, duration, k);
		j += offsetY + l;

		return super.paint(g, i, j, flag);
	}
}
