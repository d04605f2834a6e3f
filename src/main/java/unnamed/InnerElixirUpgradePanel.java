/*
 * Lets the player pick one of up to three upgrade rows for a pet's inner elixir. onEnter renders
 * each filled row of upgradeTable as an icon cell plus a text cell with its name and value ranges.
 * Picking a row in onDetach records it and opens a confirmation prompt. onIndexChanged with index
 * 0 then sends the chosen row for the owner pet of component 32 and closes the panel.
 */
package unnamed;

public final class InnerElixirUpgradePanel extends WidgetContainer {
	/**
	 * Column 0 holds the level (0 marks an empty row), column 1 the name, and columns 2 to 13 the
	 * low/high pairs read per resource name.
	 */
	public Value[][] upgradeTable = new Value[3][14];
	private byte selectedLevel;
	
	protected final void onLoaded() {
		setTitle("内丹升级选择");	
		findItem(140001).addFlags(260);
	}

	public final void onIndexChanged(int tab) {
		if(tab != 0)
			return;
		
		TabbedScreen screen = (TabbedScreen) ComponentFactory.getInstance().getExisting(32);
		// If the screen or its owner is missing, nothing is sent and the panel stays open.
		if(null == screen)
			return;
		
		GameObject fPet = screen.owner;
		if(null == fPet)
			return;
		
		PacketList.getInstance();
		PacketList.sendByteIntByte(1130, 
				(byte) 11, 
				fPet.getId(), 
				selectedLevel);
		notifyClosed();
	}

	protected final void onDetach(Widget t) {
		if(140001 == t.ownerId) {
			selectedLevel = (byte) ((TileGrid)t).cursorRow();
			// A prompt opens only when the row lies inside the table and its level is above zero.
			if(selectedLevel < upgradeTable.length && 
					upgradeTable[selectedLevel][0].getValue() > 0) {
				StringBuffer msg = new StringBuffer();
				msg.append("您确定要把当前内丹升级为");
				msg.append("*9").append(upgradeTable[selectedLevel][1].toString());
				ComponentFactory.getInstance().createNode(msg.toString(), 
					0, this);
			}
		}
		
	}
	public final void onEnter() {
		TileGrid list = (TileGrid) findItem(140001);	// upgrade list
		for(int i = 0; i < this.upgradeTable.length; ++i) {
			final Value[] slotTable = this.upgradeTable[i];
			ListItem item = new ListItem("", 0);	// item for each elixir upgrade
			// elixir level is set at column 0 which determines if an upgrade is possible or not
			int fEiLevel = slotTable[0].getValue();	
			if (fEiLevel != 0) {
				// The frame index is the level minus one, so a level-1 row shows frame 0.
				Sprite icon = new Sprite(903232, fEiLevel - 1);
				item.setIcon(icon, (byte)0);
				
				// Each row spans columnCount cells, icon first and text next; with two columns,
				// row 2 uses cells 4 and 5.
				int index = list.columnCount() * i;
				list.setItem(item, index);
				
				Selector nameInfo = new Selector(list.columnWidth(1), list.rowHeight(1));
				StringBuffer labelBuf = new StringBuffer();
				labelBuf.append("名称：").append(slotTable[1].toString());
				nameInfo.appendLine(labelBuf.toString());
				labelBuf.setLength(0);
				for(int m = 0; m < GameText.resourceShortNames.length; ++m) {
					// m << 1 is 2m, so resource 1 reads its low bound from column 4 and its high
					// from column 5. Bounds are hundredths, so 1250 prints as 12.5, and a pair of
					// zeros is skipped.
					int low = slotTable[2+(m<<1)].getValue();
					int high = slotTable[2+(m<<1)+1].getValue();
					if(low != 0 || high != 0) {
						labelBuf.append(" *0").append(GameText.resourceShortNames[m]).
							append(GameConfig.markerFor(low)).append(low / 100.0F).
							append("*0~").append(GameConfig.markerFor(high)).append(high / 100.0F);
						nameInfo.appendLine(labelBuf.toString());
						labelBuf.setLength(0);
					}
				}
				if(labelBuf.length() > 0)
					nameInfo.appendLine(labelBuf.toString());
				list.setItem(nameInfo, index+1);
			}
		}
	}
}
