/*
 * Lists up to three upgrade choices held in slots, asks for confirmation of the chosen one and
 * sends the upgrade request. onStart draws one grid row for each slot whose icon value is
 * non-zero. onDetach stores the grid's cursor row in level before showing the prompt, and
 * onIndexChanged(0) later sends that level with the type id of the content of the tabbed panel
 * with id 32.
 */
package unnamed;

public final class ElixirUpgradePanel extends ContainerPanel
{
	/**
	 * Per row: value 0 is a 1-based icon id (0 means empty), value 1 is the name, and values from
	 * index 2 on are min/max pairs in hundredths.
	 */
	public Value[][] slots = new Value[3][14];
	private byte level;

	protected final void onLoaded()
	{
		this.setTitle("\u5185\u4e39\u5347\u7ea7\u9009\u62e9");
	    this.findItem(140001).addFlag(260);
	    return;
	}
	
	public final void onIndexChanged(int index)
	{
		if(index == 0)
		{
			TabbedPanel panel = (TabbedPanel)WidgetFactory.getInstance().findPanel(32);
			if(panel != null)
			{
				GameObject content = panel.tabContent;
				if(content != null)
				{
					// Sent only when panel 32 is found and has tab content; otherwise index 0 does
					// nothing.
					PacketList.getInstance();PacketList.sendByteIntByte(1130, (byte)11, content.getTypeId(), this.level);
					this.showMessage();
				}
				
			}
		}
	    return;
	}

	protected final void onDetach(Widget widget)
	{
		String prompt;
		if(140001 == widget.id)
		{
			this.level = (byte)((CellGrid)widget).getCursorRow();
			// The bound check guards the array index, and a slot whose icon value is 0 gets no
			// prompt.
			if((this.level < this.slots.length) && (this.slots[this.level][0].getValue() > 0))
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append("\u60a8\u786e\u5b9a\u8981\u628a\u5f53\u524d\u5185\u4e39\u5347\u7ea7\u4e3a");
				buffer.append("*9");
				buffer.append(this.slots[this.level][1].toString());
				prompt = buffer.toString();
				WidgetFactory.getInstance().createSprite(prompt, 0, this);
			}
	    }
	    return;
	}

	public final void onStart()
	{
		CellGrid grid = (CellGrid)this.findItem(140001);
		int row;
		for(row = 0; row < this.slots.length;++row)
		{
			ButtonWidget first = new ButtonWidget("", 0);
			int iconId = this.slots[row][0].getValue();
			if(iconId != 0)
			{
				// The icon id is 1-based, so id 3 selects frame 2.
				Sprite icon = new Sprite(903232, iconId - 1);
				first.setIcon(icon, (byte)0);
				// Empty slots skip this block, which leaves their grid cells untouched.
				int cellIndex = row * grid.getColumnCount();
				grid.setCell(first, cellIndex);
				ScrollList info = new ScrollList(grid.getColumnWidth(1), grid.getRowHeight(1));
				StringBuffer buffer = new StringBuffer();
				buffer.append("\u540d\u79f0\uff1a");
				buffer.append(this.slots[row][1].toString());
				info.addLine(buffer.toString());
				int attr = 0;
				buffer.setLength(0);
				while(attr < GameTables.qualityAttributeShortNames.length)
				{
					// Attribute k reads values 2+2k and 3+2k; attribute 1 uses indexes 4 and 5.
					// Values are hundredths, so 250 is shown as 2.5.
					int min = this.slots[row][2 + (attr << 1)].getValue();
					int max = this.slots[row][2 + (attr << 1) + 1].getValue();
					// An attribute whose min and max are both zero adds no line.
					if((min != 0) || (max != 0))
					{
						buffer.append(" *0");
						buffer.append(GameTables.qualityAttributeShortNames[attr]);
						buffer.append(GameConfig.markerFor(min));
						buffer.append(((float)min) / 100f);
						buffer.append("*0~");
						buffer.append(GameConfig.markerFor(max));
						buffer.append(((float)max) / 100f);
						info.addLine(buffer.toString());
						buffer.setLength(0);
					}
					++attr;
				}
				if(buffer.length() > 0)
				{
					info.addLine(buffer.toString());
				}
				grid.setCell(info, cellIndex + 1);
			}
		}
		return;
	}
}
