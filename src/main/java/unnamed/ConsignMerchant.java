/*
 * Lists consignment entries in one of two modes chosen through setLevel. Level 2809 requests list
 * type 3 and 2810 requests type 22, both through request 1138. handleEvent fills parallel id, name
 * and flag arrays plus the grid from the reply. onDetach maps the grid cursor back into those
 * arrays to open the consign dialog, component 73, with a mode byte. In mode 2809, flagged entries
 * instead open component 44 and ask the server for more data.
 */
package unnamed;

public final class ConsignMerchant extends WidgetContainer {

	protected final void onLoaded() {
		setTitle("\u5bc4\u552e\u5546\u4eba");
		sellList = (TileGrid) findItem(71002);
		sellList.addFlags(1288);
	}

	public final void setLevel(int level) {
		super.setLevel(level);
		if (level == 2809) {
			PacketList.sendByte(1138, (byte) 3);
		} else if (level == 2810) {
			PacketList.sendByte(1138, (byte) 22);
		}
	}

	private static void processKey(int value) {
		ConsignItemDialog sender;
		(sender = (ConsignItemDialog) ComponentFactory.getInstance().getOrCreate(73))
				.setArgs((byte) 23, 0, 0);
		sender.setLevel(value);
	}

	private static void sendSellBulk(int value) {
		ConsignItemDialog sender = null;
		// The dialog level is ten times the value, so id 5 becomes 50 and 0 stays 0.
		int scaled = value * 10;

		(sender = (ConsignItemDialog) ComponentFactory.getInstance().getOrCreate(73))
				.setArgs((byte) 1, 0, 0);
		sender.setLevel(scaled);
	}

	protected final void onDetach(Widget widget) {
		
		// Widget 71001 opens the dialog with value 0 for the current mode.
		if (widget.ownerId == 71001) {
			if (2809 == this.depth) {
				sendSellBulk(0);
			} else if (2810 == this.depth) {
				processKey(0);
			}
		} else if (widget.ownerId == 71002) {
			int	index;
			// A cursor at or beyond the number of received entries is ignored.
			if ((index = sellList.cursor()) >= itemIds.length) {
				return;
			}

			if (2809 == this.depth) {
				// Entries flagged 1 open component 44 titled with the entry name, then send 1138
				// subtype 13 with the id cast to byte instead of opening the dialog.
				if (itemFlags[index] == 1) {
					WidgetContainer dialog = null;
					(dialog = ComponentFactory.getInstance().getOrCreate(44)).setTitle(this.itemNames[index]);
					PacketList.sendTwoBytes(1138, (byte) 13,
							(byte) this.itemIds[index]);
				} else {
					sendSellBulk(this.itemIds[index]);
				}
			} else if (2810 == this.depth) {
				processKey(this.itemIds[index]);
			}
		}
	}

	public final void handleEvent(PacketList packet) {
		if (getDepth() == 2810) {
			findItem(71006).setText("\u9009\u62e9\u5ba0\u7269\u7c7b\u578b\uff1a");
		}
		byte	count;
		// A zero or negative count shows a message and leaves the previous arrays and grid in
		// place.
		if ((count = packet.getByteAt(1)) <= 0) {
			ComponentFactory.getInstance().createTextField("\u5f53\u524d\u65e0\u6b64\u79cd\u7c7b\u578b\u7269\u54c1\u5bc4\u552e");
			return;
		}

		this.itemIds = new int[count];
		this.itemNames = new String[count];
		this.itemFlags = new byte[count];

		this.sellList.setColumns(count);

		switch (packet.getByteAt(0)) {
		case 3: {
			// three fields per entry: id, name, flag
			for (int i = 0; i < count; i++) {
				// Entry i uses slots 2+3i to 4+3i; for example, entry 1 reads slots 5, 6 and 7.
				this.itemIds[i] = packet.getIntAt(i * 3 + 2);
				this.itemNames[i] = packet.getStringAt(i * 3 + 3);
				this.itemFlags[i] = packet.getByteAt(i * 3 + 4);
				ListItem item = new ListItem(this.itemNames[i], GameConfig.palette[9]);
				this.sellList.setItem(item, i);
			}
			break;
		}
		case 22: {
			// two fields per entry: id, name
			for (int i = 0; i < count; i++) {
				// Entry i uses slots 2+2i and 3+2i, so entry 1 reads 4 and 5; itemFlags stays all
				// zero in this mode.
				this.itemIds[i] = packet.getIntAt(2 + (i << 1));
				this.itemNames[i] = packet.getStringAt(3 + (i << 1));
				ListItem item = new ListItem(this.itemNames[i], GameConfig.palette[9]);
				this.sellList.setItem(item, i);
			}
			break;
		}
		default:
			break;
		}
	}

	TileGrid sellList;
	int[] itemIds;
	private String[] itemNames;
	private byte[] itemFlags;
}
