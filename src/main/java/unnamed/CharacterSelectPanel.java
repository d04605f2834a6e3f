/*
 * Runs the character selection screen. onLoaded sets the title from the stored login server
 * string, using its first '|'-separated part, or a fixed title when none is split. onStart fills
 * grid 0x36b1 with one row per slot: an empty slot gets a single icon button, and a hero gets a
 * button plus an info list. onDetach on the grid offers two options, depending on whether the
 * cursor row holds a hero, and acceptInput either enters with that hero or requests character
 * creation. goBack sends a logout request, pauses, resets the session and then leaves the screen.
 */
package unnamed;

public final class CharacterSelectPanel extends ContainerPanel
{
	/**
	 * Indexed by grid row; a null at a row marks an empty slot.
	 */
	public KeyValueIterator characters = new KeyValueIterator();
	
	protected final void onLoaded()
	{
		SettingsStore.loginServer = PersistentCache.readString("KEY_LOGIN_SERVER");
		if(SettingsStore.loginServer != null)
		{
			// loginServerParts is only overwritten when a string is stored, so a split from an
			// earlier call can remain when readString returns null.
			SettingsStore.loginServerParts = GameUtils.split(SettingsStore.loginServer,"|");
		}
		if(SettingsStore.loginServerParts == null)
		{
			this.setTitle("\u89d2\u8272\u9009\u62e9");
		}
		else
		{
			this.setTitle(SettingsStore.loginServerParts[0]);
		}
		this.findItem(0x36b1).addFlag(260);
		return;
	}
	
	protected final void goBack()
	{
        GameClient.state = 0;
        PacketList.sendInt(1003, 0);
        try
        {
        	// An interrupt during the one-second pause is ignored, and the session reset below
        	// still runs.
        	Thread.sleep(1000L);
        }
        catch(InterruptedException e)
        {
        	
        }
        GameClient.resetSession("");
        super.goBack();
		return;
	}
	
	public final void onStart()
	{
	    CellGrid grid = (CellGrid)this.findItem(0x36b1);
	    int rowCount = grid.getRowCount();
	    int row;
	    for(row = 0; row < rowCount; ++row)
	    {
	        Object entry = this.characters.getAt(row);
	        // The first cell of a row is columns times row; with 2 columns, row 3 starts at cell
	        // 6, with the button in that cell and the info list in cell 7.
	        int cellIndex = grid.getColumnCount() * row;
	        ButtonWidget button = new ButtonWidget("", grid.getColumnWidth(0), grid.getRowHeight(0));
	        if(entry == null)
	        {
	            Sprite icon = new Sprite(5831521, 0);
	            button.setIcon(icon, (byte)0);
	            grid.setCell(button, cellIndex);
	            // Clearing the second cell removes any info list left by an earlier fill of this
	            // row.
	            grid.setCell(null, cellIndex + 1);
	        }
	        else
	        {
	            Hero hero = (Hero)entry;
				Pet pet = hero.getPet();
		        button.marker = pet;
		        grid.setCell(button, cellIndex);
	            ScrollList info = new ScrollList(grid.getColumnWidth(1), grid.getRowHeight(1));
	            info.addLine(hero.getLabel());
	            // The level shown is hero attribute 11.
	            info.addLine(new StringValue("\u7b49\u7ea7\uff1a",hero.getAttribute((byte)11)).toString());
	            info.addLine(new StringValue("\u79cd\u65cf\uff1a",hero.getDescription()).toString());
	            info.addLine(new StringValue("\u95e8\u6d3e\uff1a",hero.getKindLabel()).toString());
	            grid.setCell(info, cellIndex + 1);
	        }
	    }
	
	}
	
	public final byte getLastItem()
	{
		CellGrid grid = (CellGrid)this.findItem(0x36b1);
	    // The cursor row is cast to byte, so rows above 127 wrap.
	    return (byte)grid.getCursorRow();
	}
	
	private Hero getSelectedCharacter()
	{
	    byte index = this.getLastItem();
	    return (Hero)this.characters.getAt(index);
	}
	
	public final boolean acceptInput(String option)
	{
		Hero hero = getSelectedCharacter();
		if(option.equals("\u8fdb\u5165\u6e38\u620f"))
		{
			if(hero != null)
			{ 
				// Sends the selected hero's type id and blocks input while busy; nothing is sent
				// when the row is empty.
				PacketList.sendShortInt(1080, (short)0, hero.getTypeId());
				GameView.setBusy(true, true);
			}
	    }
		else
		{
			// Creation is only requested when the cursor row has no hero. Widget 354 is created
			// before the request goes out.
			if(option.equals("\u521b\u5efa\u89d2\u8272") && (hero == null))
			{
				WidgetFactory.getInstance().getOrCreate(354);
				PacketList.sendShort(1080, (short)4);
				GameView.setBusy(true, true);
	        }
		}
	    return true;
	}
	
	protected final void onDetach(Widget widget)
	{
		String[] options;
	    if(0x36b1 == widget.id)
	    {
	        if(null != getSelectedCharacter())
	        {
	            options = new String[]{"\u8fdb\u5165\u6e38\u620f", "\u8fd4\u56de"};
	            WidgetFactory.getInstance().showOptions(options, this);
	            return;
	        }
	        options = new String[]{"\u521b\u5efa\u89d2\u8272", "\u8fd4\u56de"};
	        WidgetFactory.getInstance().showOptions(options, this);
	    }

	    return;
	}
}
