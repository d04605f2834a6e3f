/*
 * Shows one boss's details and a list of entries from the same reply, and lets the user walk to
 * the boss or act on a selected entry. handleEvent reads name, level and map position from fixed
 * packet slots and keeps the map id and coordinates in fields. parseBossList then cuts the
 * remaining slots into equal-size entries, and onEnter renders them. Pressing widget 333001 uses
 * the stored map fields. Selecting a row in 333004 offers three labels, and the chosen label comes
 * back through acceptInput.
 */
package unnamed;

import java.util.Vector;

public final class BossInfoWindow extends WidgetContainer {

	protected final void onLoaded() {
		setTitle("BOSS\u4fe1\u606f");
		infoView = (Selector) findItem(333003);
		infoView.appendLine("\u5c01\u9b54\u82f1\u96c4");
		infoView.addTextCentered("\u7b49\u7ea7");
		infoView.setLastItemText("\u95e8\u6d3e");
		bossListView = (Selector) findItem(333004);
		bossListView.addFlags(2);
		detailView = (Selector) findItem(333002);
		detailView.addFlags(2);
		detailView.clearFlags(262144);
        detailView.initTimers(2000);
		setFocusById(333001);
	}

	@SuppressWarnings("boxing")

	public final boolean acceptInput(String label) {
		int selected;
		// Ignores a selection with no matching entry, for example selection 0 on an empty list.
		// True is still returned, so the input counts as handled.
		if ((selected = this.bossListView.getSelected()) >= this.bossList.size()) {
			return true;
		}
		
		Value[] slots = (Value[]) this.bossList.elementAt(selected);

		if (label.equals("\u67e5\u770b")) {
			// Slot 0 holds the entry's numeric id, the same one compared with the player's id in
			// onDetach; slot 1 holds its name text.
			PacketDispatcher.sendRequestE(slots[0].getValue());
		} else if (label.equals("\u52a0\u53cb")) {
			NetManager.getInstance();
			NetManager.addFriend(0, slots[1].toString());
		} else if (label.equals("\u79c1\u804a")) {
			ChatPage chat = null;
			(chat = (ChatPage) ComponentFactory.getInstance().getOrCreate(21)).openWith(
					(byte) 1, slots[1].toString());
		}
		return true;
	}

	protected final void onDetach(Widget widget) {
		switch (widget.ownerId) {
		case 333001:
			BossInfoWindow window = this;
			// Checked before notifyClosed, so the window stays open when movement is refused.
			if (!Player.getInstance().canAutoMove()) {
				ComponentFactory.getInstance().createTextField("\u5f53\u524d\u72b6\u6001\u4e0b\u4e0d\u53ef\u79fb\u52a8\u3002");
				return;
			}

			window.notifyClosed();

			ComponentFactory.getInstance().getOrCreate(332);

			// On the current map the player walks there directly; otherwise request 1145 is sent
			// and waits for the connection. The coordinates are cast to byte, so only their low
			// eight bits are sent.
			if (window.mapId == IsoMap.getInstance().getLevelCode()) {
				Player.getInstance().moveTo(window.mapX, window.mapY, true);
			} else {
				MainCanvas.startConnectWait(true, false);
				PacketList.sendByteIntByteByte(1145, (byte) 0, window.mapId, (byte) window.mapX,
						(byte) window.mapY);
			}
			break;
		case 333004:
			if (this.bossListView.getSelected() >= this.bossList.size()) {
				return;
			}

			Value[] slotData = null;
			slotData = (Value[]) this.bossList.elementAt(this.bossListView.getSelected());

			// The options are offered only for entries whose id differs from the local player's.
			if (slotData[0].getValue() != Player.getInstance().getId()) {
				String[] params = new String[3];
				params[0] = "\u67e5\u770b";
				params[1] = "\u52a0\u53cb";
				params[2] = "\u79c1\u804a";
				ComponentFactory.getInstance().showMessage(params, this);
			}
			break;
		}
	}

	public final void handleEvent(PacketList packet) {
		MainCanvas.startConnectWait(false, false);

		PacketList data = packet;
		BossInfoWindow window = this;

		StringBuffer sb = null;

		(sb = new StringBuffer()).append("\u540d\u79f0\uff1a");
		sb.append(data.getStringAt(2));
		window.detailView.appendLine(sb.toString());

		sb.setLength(0);
		sb.append("\u7b49\u7ea7\uff1a");
		sb.append(data.getShortAt(3));
		window.detailView.appendLine(sb.toString());

		sb.setLength(0);
		// Slots 6 to 8 hold the map id and coordinates, kept for the movement in onDetach; slot 5
		// holds the location name shown beside them.
		window.mapId = data.getIntAt(6);
		window.mapX = data.getIntAt(7);
		window.mapY = data.getIntAt(8);
		window.detailView.appendLine("\u51fa\u6ca1\u5730\u70b9\uff1a");
		sb.append(data.getStringAt(5));
		sb.append('(');
		sb.append(window.mapX);
		sb.append(',');
		sb.append(window.mapY);
		sb.append(')');
		window.detailView.appendLine(sb.toString());

		parseBossList(packet);
	}

	public final void onEnter() {
		for (int i = 0; i < this.bossList.size(); i++) {
			Value[] slots = (Value[]) this.bossList.elementAt(i);
			this.bossListView.appendLine(slots[1].toString());
			this.bossListView.addTextCentered(slots[2].toString());
			// Slot 3 is used as an index into GameText.mapNames, so it must fall inside that
			// array.
			this.bossListView.setLastItemText(GameText.mapNames[slots[3].getValue()]);
		}
	}

	private void parseBossList(PacketList packet) {
		byte count = 0;
		// A count of zero, or a negative byte, leaves bossList unchanged and renders nothing.
		if ((count = packet.getByteAt(9)) <= 0) {
			return;
		}

		int entrySize = 0;
		// Entries share the slots after the first ten equally. For example, 34 slots with count 3
		// give (34-10)/3 = 8 slots each, starting at 10, 18 and 26. Integer division drops any
		// leftover slots.
		entrySize = (packet.items.size() - 10) / count;
		Value[] slots = null;

		for (int i = 0; i < count; i++) {
			slots = GameUtils.sliceValues(entrySize, 10 + i * entrySize, packet);
			this.bossList.addElement(slots);
		}

		onEnter();
	}

	private Selector infoView;

	private Selector detailView;

	private Selector bossListView;

	/**
	 * Each element is a Value[] slice: slot 0 id, 1 name, 2 centered text, 3 map name index.
	 */
	private Vector bossList = new Vector();

	private int mapId;

	private int mapX;

	private int mapY;
}
