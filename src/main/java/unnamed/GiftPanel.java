/*
 * Shows a paged list of cumulative rewards, their details and the running total, and lets the
 * player claim one. onLoaded lays out the header and list, requests the first page and the total,
 * and handleEvent merges server replies into rewards by id. Selecting a reward whose state is 1
 * offers a claim menu; confirming sends the claim. Detail text is fetched lazily: several events
 * restart a 200 timeout, and once it expires onBeforeShow fills claimLabel from cache or asks the
 * server.
 */
package unnamed;

import java.util.Vector;

public final class GiftPanel extends WidgetContainer {
	private Selector titleLabel, rewardList, claimLabel;
	/**
	 * Loaded reward entries in arrival order; field 0 is the id, 2 the amount, 3 the state and
	 * entries[4] the cached detail text.
	 */
	private Vector rewards = new Vector();
	private Scroller rewardStore;

	private Timeout timer = new Timeout();

	protected final void onLoaded() {
		rewardList = (Selector) findItem(322003);
		rewardList.addFlags(2);
		
		titleLabel = (Selector) findItem(322002);
		titleLabel.addLabel("累计礼包");
		titleLabel.setLastItemText("累积数额(元)");
		
		claimLabel = (Selector) findItem(322004);
		claimLabel.addFlags(524298);
		claimLabel.setHeight(2000);

		// The list takes over the header's slot and height, and the header moves up to widget
		// 322001's row with equal side margins.
		rewardList.posY = titleLabel.posY;
		rewardList.setHeight(rewardList.height + titleLabel.height);
		
		final Widget m = findItem(322001);
		m.setFocusable(false);
		titleLabel.posY = m.posY;
		titleLabel.width = width - (titleLabel.posX << 1);
		
		rewardStore = rewardList.getScroll();

		refreshClaimButton();
		// Asks for the accumulated amount; the reply arrives as case 4 and becomes the title.
		PacketList.sendByte(1092, (byte) 4);
	}

	public final void handleEvent(final PacketList j) {
		MainCanvas.startConnectWait(false, false);
		switch (j.getByteAt(0)) {
			// a page of rewards
			case 0: {
				final short max = j.getShortAt(1);
				final byte qty = j.getByteAt(2);

				int count = 0;
				// Fields per reward are what remains after the three header items, divided evenly:
				// 13 items with qty 2 give 5 fields each, so the second reward starts at item 8.
				if (qty > 0)
					count = (j.items.size() - 3) / qty;

				rewardStore.limit = max;
				for (int i = 0; i < qty; i++) {
					final EntryList m = j.getRange(count, 3 + i * count);
					final int id = m.valueAt(0);

					// Drops rewards already loaded, so a repeated page adds no duplicate rows.
					int exists = 0;
					for (int c = rewards.size(), j2 = 0; j2 < c; j2++) {
						final EntryList other = (EntryList) rewards.elementAt(j2);
						if (other.valueAt(0) == id) {
							exists = 1;
							break;
						}
					}

					if (exists == 0) {
						showReward(m);
						rewards.addElement(m);
					}
				}

				timer.restart(200);
				break;
			}
			
			// state change of one reward
			case 1: {
				for (int i = 0; i < rewards.size(); i++) {
					final EntryList o = (EntryList) rewards.elementAt(i);
					final int id2 = o.valueAt(0);
					if (id2 == j.getIntAt(1)) {
						final Value v = o.entries[3];
						v.setValue(j.getByteAt(2));
					}
				}

				// Rebuilt in full because the state change alters the row's colour prefix.
				rewardList.clearItems();
				for (int i = 0; i < rewards.size(); i++)
					showReward((EntryList) rewards.elementAt(i));
				rewardList.updateLayout();
				break;
			}

			// detail text of one reward
			case 3: {
				for (int i = 0; i < rewards.size(); i++) {
					final EntryList o = (EntryList) rewards.elementAt(i);
					final int id2 = o.valueAt(0);
					if (id2 == j.getIntAt(1)) {
						final StringValue x = (StringValue) o.entries[4];
						x.setText(j.getStringAt(2));
					}
				}

				// The new text is only cached here; the restarted timer lets onBeforeShow display
				// it.
				timer.restart(200);
				break;
			}

			// accumulated amount
			case 4: {
				setTitle("累计：" + j.getIntAt(1) + "元");
				break;
			}
		}
	}

	private void showReward(final EntryList m) {
		rewardList.addLabel(m.labelAt(1));

		final StringBuffer sb = new StringBuffer();
		// Prefix codes by state: 1 gives "*3", 2 gives "*1", 0 gives "*2", and any other state no
		// prefix.
		if (m.valueAt(3) == 1)
			sb.append("*3");
		else if (m.valueAt(3) == 2)
			sb.append("*1");
		else if (m.valueAt(3) == 0)
			sb.append("*2");

		sb.append(m.valueAt(2));
		rewardList.setLastItemText(sb.toString());
	}

	protected final void onBlur(final Widget m) {
		if (rewardList == m)
			timer.restart(200);
	}

	protected final void onRemove(final Widget m) {
		if (rewardList == m) {
			final int size = rewards.size();
			// Requests another page when nothing is loaded yet or rewardStore.hasRoomFor accepts
			// the loaded count.
			if (size == 0 || rewardStore.hasRoomFor(size))
				refreshClaimButton();
		}
	}

	public final boolean acceptInput(final String s) {
		if (s.equals("领取")) {
			final ComponentFactory m = ComponentFactory.getInstance();
			m.createNode("*3确认领取该礼包？", 0, this);
		}

		return true;
	}

	/**
	 * Index 0 is the confirm answer to the claim prompt built in acceptInput.
	 */
	public final void onIndexChanged(int i) {
		if (i == 0) {
			if (rewardList.getSelected() >= rewards.size())
				return;
			final EntryList m = (EntryList) rewards.elementAt(rewardList.getSelected());
			PacketList.sendByteInt(1092, (byte) 2, m.valueAt(0));
			MainCanvas.startConnectWait(true, true);
		}
	}

	protected final void onDetach(final Widget m) {
		if (m.ownerId == 322003) {
			if (rewardList.getSelected() >= rewards.size()) {
				return;
			}

			final EntryList item = (EntryList) rewards.elementAt(rewardList.getSelected());
			final ComponentFactory um = ComponentFactory.getInstance();
			// Only rewards in state 1 offer the claim menu.
			if (item.valueAt(3) == 1) {
				final String[] menu = { "领取" };
				um.showMessage(menu, this);
			}
		}
	}

	public final void onBeforeShow() {
		// Runs the delayed detail refresh once the 200 timeout has expired.
		if (timer.isExpired()) {
			timer.startTime = 0;			
			refreshRewards();
		}
	}

	private void refreshClaimButton() {
		// Despite its name, this requests one reward page (op 0) using the scroller's current page
		// count and page size.
		PacketList.sendThreeBytes(1092, (byte) 0, (byte) rewardStore.getPageCount(), (byte) rewardStore.pageSize);
		MainCanvas.startConnectWait(true, false);
	}

	private void refreshRewards() {
		claimLabel.clearItems();

		final int i = rewardList.getSelected();
		if (i < rewards.size()) {
			final EntryList m = (EntryList) rewards.elementAt(i);

			final StringValue x = (StringValue) m.entries[4];
			if ((null != x.getText()) && (x.getText().length() > 0)) {
				claimLabel.replaceWithText(x.getText());
			} else {
				// No cached text yet: op 3 fetches it, and the case 3 reply stores it for the next
				// refresh.
				PacketList.sendByteInt(1092, (byte) 3, m.valueAt(0));
			}
		}
	}
}
