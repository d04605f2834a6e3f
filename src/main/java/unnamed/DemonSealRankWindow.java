/*
 * Pages a boss ranking from the server and offers, for each row, viewing the target or
 * auto-pathing to it. onLoaded uses the list's Scroller as page state and requests the first page.
 * handleEvent appends only entries whose id is not already held and colours each name by the
 * player's level against the boss's level. onRemove requests another page once the scroller
 * contains the current entry count. Rows are appended only together with entries, so rankList rows
 * and rankEntries stay aligned by index.
 */
package unnamed;

import java.util.Vector;

public final class DemonSealRankWindow extends WidgetContainer {

	protected final void onLoaded() {
		setTitle("\u5c01\u9b54\u699c");
		rankList = (Selector) findItem(301002);
		rankList.addFlags(3);
		this.titleView = (Selector) findItem(301003);
		Widget titleWidget = this.titleView;				
		Selector title = this.titleView;
		// The title selector's width is the window width minus its left offset on both sides; for
		// example, 240 with posX 8 gives 224.
		int innerWidth = this.width - (title.posX << 1);
		titleWidget.width = innerWidth;

		this.titleView.appendLine("BOSS");
		this.titleView.setLastItemText("\u5c01\u9b54\u82f1\u96c4");

		// bossState is the list's own scroller, so sendBossState reads the page count and size
		// that the list's scrolling produces.
		bossState = rankList.getScroll();
		sendBossState();
		initHelpButton();
	}

	public final void onHelp() {
		ComponentFactory.getInstance().showChat("*4\u3010\u5c01\u9b54\u699c\u3011_*9\u3010*1\u7070\u9ed1\u8272BOSS*9\u3011\uff1a_*9\u8868\u793a\u4eba\u7269\u7b49\u7ea7\u8d85\u51fa\u8be5\u602a\u726910\u7ea7\u4ee5\u4e0a\u3002_*9\u3010*3\u8349\u7eff\u8272BOSS*9\u3011\uff1a_*9\u8868\u793a\u4eba\u7269\u7b49\u7ea7\u8d85\u51fa\u8be5\u602a\u72690~10\u7ea7\u3002_*9\u3010*6\u6df1\u9ec4\u8272BOSS*9\u3011\uff1a_*9\u8868\u793a\u4eba\u7269\u7b49\u7ea7\u4f4e\u4e8e\u8be5\u602a\u72690~5\u7ea7\u3002_*9\u3010*2\u7ea2\u8272BOSS*9\u3011\uff1a_*9\u8868\u793a\u4eba\u7269\u7b49\u7ea7\u4f4e\u4e8e\u8be5\u602a\u72695\u7ea7\u4ee5\u4e0a\u3002");
	}

	protected final void onDetach(Widget widget) {
		if (widget.ownerId == 301002) {
			if (rankList.getSelected() >= this.rankEntries.size()) {
				return;
			}

			String[] params = new String[2];
			params[0] = "\u67e5\u770b\u76ee\u6807";
			params[1] = "\u81ea\u52a8\u5bfb\u8def";
			ComponentFactory.getInstance().showMessage(params, this);
		}
	}

	public final boolean acceptInput(String label) {
		if (rankList.getSelected() >= this.rankEntries.size()) {
			return true;
		}
		EntryList selectedEntry = (EntryList) this.rankEntries.elementAt(rankList.getSelected());
		if (label.equals("\u67e5\u770b\u76ee\u6807")) {
			ComponentFactory.getInstance().getOrCreate(333);
			// Slot 0 of an entry is the boss id, the same key used for the duplicate check in
			// handleEvent.
			PacketList.sendByteInt(1072, (byte) 1, selectedEntry.valueAt(0));
		} else if (label.equals("\u81ea\u52a8\u5bfb\u8def")) {
			DemonSealRankWindow window = this;
			if (!Player.getInstance().canAutoMove()) {
				ComponentFactory.getInstance().createTextField("\u5f53\u524d\u72b6\u6001\u4e0b\u4e0d\u53ef\u79fb\u52a8\u3002");
				return true;
			}

			int idx = window.rankList.getSelected();
			EntryList entry = (EntryList) window.rankEntries.elementAt(idx);
			if (idx >= window.rankEntries.size()) {
				return true;
			}
			
			window.notifyClosed();
			// Slots 4, 5 and 6 give the map id and coordinates. A match with the current level
			// code walks locally; otherwise a map-change request is sent with the coordinates cast
			// to byte.
			if (entry.valueAt(4) == IsoMap.getInstance().getLevelCode()) {
				Player.getInstance().moveTo(entry.valueAt(5), entry.valueAt(6), true);
			} else {
				MainCanvas.startConnectWait(true, false);
				PacketList.sendByteIntByteByte(1145, (byte) 0, entry.valueAt(4), (byte) entry.valueAt(5),
						(byte) entry.valueAt(6));
			}
		}
		return true;
	}

	public final void handleEvent(PacketList packet) {
		short total = packet.getShortAt(1);
		byte count = packet.getByteAt(2);

		if (count == total) {
			rankList.addFlags(8);
		}
		int entrySize = 0;

		if (count > 0) {
			// Entries split the slots after the first three equally; for example, 23 slots with
			// count 4 give 5 each, starting at 3, 8, 13 and 18. With a count of zero the size
			// stays 0 and the loop below does nothing.
			entrySize = (packet.items.size() - 3) / count;
		}

		Scroller scroller = this.bossState;
		// The server's total becomes the limit of the scroller that onRemove checks with
		// containsIndex.
		scroller.limit = (short) total;

		for (int i = 0; i < count; i++) {
			EntryList entry = packet.getRange(entrySize, 3 + i * entrySize);

			int bossId = entry.valueAt(0);
			int found = -1;
			int	size = this.rankEntries.size();
			
			// A linear search on the id in slot 0 skips duplicates, so a page received twice adds
			// no rows.
			for (int k = 0; k < size; k++) {
				if (bossId == ((EntryList) this.rankEntries.elementAt(k)).valueAt(0)) {
					found = k;
					break;
				}
			}

			if (-1 == found) {
				this.rankEntries.addElement(entry);

				EntryList newEntry = entry;
				DemonSealRankWindow window = this;

				if (window.textBuffer == null) {
					window.textBuffer = new StringBuffer();
				}
				
				window.textBuffer.setLength(0);
				// colour code by the player's level relative to the boss
				int levelDiff = 0;
				// For player level 50: a boss of 38 (difference 12) gets "*1", 45 (5) gets "*3",
				// 52 (-2) gets "*6" and 56 (-6) gets "*2". A difference of exactly -5 also falls
				// to "*2". These codes match the colours named in the help text.
				if ((levelDiff = window.mapManager.getLevel() - newEntry.valueAt(2)) > 10) {
					window.textBuffer.append("*1");
				} else if (levelDiff > 0 && levelDiff <= 10) {
					window.textBuffer.append("*3");
				} else if (levelDiff <= 0 && levelDiff > -5) {
					window.textBuffer.append("*6");
				} else {
					window.textBuffer.append("*2");
				}
				window.textBuffer.append(newEntry.labelAt(1));

				window.rankList.appendLine(window.textBuffer.toString());

				window.textBuffer.setLength(0);
				window.textBuffer.append(newEntry.labelAt(3));
				window.rankList.setLastItemText(window.textBuffer.toString());
			}
		}
		MainCanvas.startConnectWait(false, false);
	}

	protected final void onRemove(Widget widget) {
		if (this.rankList == widget) {
			// A further page is requested only when the scroller contains an index equal to the
			// current entry count.
			if (this.bossState.containsIndex(this.rankEntries.size())) {
				sendBossState();
			}
		}
	}

	private void sendBossState() {
		// Page count and page size are cast to byte. The wait started here is stopped at the end
		// of handleEvent.
		PacketList.sendThreeBytes(1072, (byte) 0, (byte) this.bossState.getPageCount(), (byte) this.bossState.pageSize);
		MainCanvas.startConnectWait(true, false);
	}

	private Selector titleView;

	private Selector rankList;

	private Vector rankEntries = new Vector(5);

	private Scroller bossState;

	private Player mapManager = Player.getInstance();

	private StringBuffer textBuffer;
}
