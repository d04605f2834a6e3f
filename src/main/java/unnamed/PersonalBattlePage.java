/*
 * Shows a personal battle-status page: onLoaded binds its two selectors, sends a 1095 request with
 * subtype 2 and waits; ArenaRankPage.handleEvent then fills these package-visible fields from the
 * replies.
 */
package unnamed;

import java.util.Vector;

public final class PersonalBattlePage extends WidgetContainer {

	Selector skillLabel;

	Selector detailLabel;

	String contentText;

	Scroller contentScrollBar;

	Vector contentEntries;

	int totalCount;

	protected final void onLoaded() {
		if (contentEntries == null) {
			contentEntries = new Vector(1);
		}
		skillLabel = (Selector) findItem(413002);
		skillLabel.addFlags(2);
		skillLabel.initTimers(2000);
		detailLabel = (Selector) findItem(413003);
		detailLabel.addFlags(3);
		contentScrollBar = detailLabel.getScroll();
		setTitle("个人战况");
		PacketList.sendByte(1095, (byte) 2);
		MainCanvas.startConnectWait(true, false);
	}
}
