/*
 * Lists a skill's recipes page by page and starts crafting the selected one. handleEvent subtype 2
 * takes the skill from GameState.guildState, fills the title and info text, sets the scroller
 * limit and appends records not already listed. Detaching the list offers one menu entry whose
 * label is built from skillName; acceptInput either opens RecipeCraftPanel and requests the recipe
 * details, or asks for confirmation. onRemove calls sendUse for more records, and cooldown delays
 * onEnter after a blur or a page arrives.
 */
package unnamed;

import java.util.Vector;

public final class RecipeListPanel extends WidgetContainer {
    private Selector list;

    private Selector info;

    private Vector items = new Vector();

    private Timeout cooldown = new Timeout();
    
    private PetSkill skill;
    
    private Scroller progress;
    
    private String skillName = "";

    byte level2;
    
    int selected;
    
    protected final void onLoaded() {
    	this.list = (Selector)this.findItem(301002);
    	this.list.addFlags(2);
    	this.info = (Selector)this.findItem(301003);
        this.progress = this.list.getScroll();
    }
    
    /**
     * Packet layout: short 1132, byte 2, int selected, byte level2, byte page count, byte page
     * size. The connection wait it starts is ended when handleEvent runs.
     */
    public final void sendUse() {
        PacketWriter writer = new PacketWriter();
        writer.resetWithShort(1132);
        writer.writeByteValue(2);
        writer.writeIntValue(this.selected);
        writer.writeByteValue(this.level2);
        writer.writeByteValue((byte) this.progress.getPageCount());
        writer.writeByteValue((byte) this.progress.pageSize);
        PacketDispatcher.client.sendSecondary(writer.buffer.toByteArray());
        
        MainCanvas.startConnectWait(true, false);
    }
    
    protected final void onDetach(Widget widget) {
        if (widget.ownerId == 301002)
        {
            // The menu is offered only for an index inside items and a loaded skill that has flag
            // 2 or flag 8.
            if (this.list.getSelected() < this.items.size()
                    && this.skill != null) {
                if (this.skill.hasFlag(2) || this.skill.hasFlag(8)) {
                    String[] value = new String[] { 
                    		new StringBuffer().append("\u4f7f\u7528").append(skillName).toString(),
                    };
                    ComponentFactory.getInstance().showMessage(value, this);
                }
            }
        }
    }
    
    public final boolean acceptInput(String menuItem) {
        // The label is rebuilt from the current skillName, so it matches only if skillName has not
        // changed since the menu was shown.
        if (menuItem.equals(new StringBuffer().append("\u4f7f\u7528").append(skillName).toString()))
        {
            EntryList item = (EntryList)this.items.elementAt(this.list.getSelected());
            
            if (item != null && this.skill != null && this.skill.hasFlag(2))
            {
                // craftId has to be set before the request packets go out, because validateText
                // later sends it back with the slot values.
                RecipeCraftPanel popup = (RecipeCraftPanel)ComponentFactory.getInstance().getOrCreate(328);
                popup.craftId = item.valueAt(0);
                PacketList.sendByteInt(1143, (byte) 6, popup.craftId);
                
                StringBuffer buffer = new StringBuffer();
                // Flag 1 selects attributes 4 and 5 for the title; otherwise attributes 2 and 3
                // are shown.
                if (this.skill.hasFlag(1))
                {
                    buffer.append("\u719f\u7ec3\u5ea6\uff1a").append(this.skill.getAttribute(4))
                        .append("/").append(this.skill.getAttribute(5));
                }
                else
                {
                    buffer.append("\u6280\u80fd")
                        .append("：").append(this.skill.getAttribute(2)).append("/").append(this.skill.getAttribute(3))
                        .append(' ').append("\u7ea7");
                }

                popup.setTitle(buffer.toString());
                
                PacketList.sendByteInt(1143, (byte) 4, item.valueAt(0));
            }
            else if (item != null && this.skill != null && this.skill.hasFlag(8))
            {
                StringBuffer message = new StringBuffer();

                message.append("\u786e\u5b9a").append("\u4f7f\u7528").append(skillName)
                    .append("*3").append(item.labelAt(2)).append("*0").append("？");
                ComponentFactory.getInstance().createNode(message.toString(), 1, this);
            }
        }

        return true;
    }

    public final void onIndexChanged(int value) {
        if (value == 1)
        {
            EntryList item = (EntryList)this.items.elementAt(this.list.getSelected());
            // Sends 1143 subtype 5 with the selected record's id followed by four zeros.
            PacketList.sendByteFiveInts(1143, (byte) 5, item.valueAt(0), 0, 0, 0, 0);
        }
    }

    /**
     * When cooldown has expired, startTime is zeroed before onEnter, so onEnter runs once and not
     * again until cooldown is restarted.
     */
    public final void onBeforeShow() {
        if (this.cooldown.isExpired())
        {
            this.cooldown.startTime = 0L;
            this.onEnter();
        }
    }

    public final void onEnter() {
        if (this.list.getSelected() >= this.items.size())
        {
            return;
        }

        EntryList item = (EntryList)this.items.elementAt(this.list.getSelected());
        if (item == null)
        {
            return;
        }

        // A record unknown to GameState.itemList is requested from the server with 1132 subtype 5;
        // a known one shows its second value, split on "_", as a menu at three quarters of the
        // screen width.
        byte index = GameState.indexInItems(item.valueAt(0));
        if (-1 == index)
        {
            PacketList.sendByteInt(1132, (byte) 5, item.valueAt(0));
        }
        else
        {
            showMenuAt(GameUtils.split(((Value[])GameState.itemList.elementAt(index))[1].toString(), "_"),
                    (MainCanvas.screenWidth * 3) / 4);
        }
    }

    protected final void onBlur(Widget sender) {
        if (sender.ownerId == 301002)
        {
            // Leaving the list restarts cooldown, which delays onEnter.
            this.cooldown.restart(200);
        }
    }

    /**
     * Returns true when a listed record already has the same id in field 0; handleEvent uses it to
     * skip duplicates.
     */
    private boolean scrollBy(int itemId) {
        int index = 0;
        int length = this.items.size();
        
        for (index = 0; index < length; index++) {
            EntryList item = (EntryList)this.items.elementAt(index);
            if (itemId == item.valueAt(0))
                return true;
        }
        return false;
    }

    public final void handleEvent(PacketList evt) {
        MainCanvas.startConnectWait(false, false);
		switch (evt.getByteAt(0)) {
        case 2:
            {
            	PacketList evt2 = evt;
        		RecipeListPanel panel = this;
        		
                if (GameState.guildState != null)
                {
                    panel.skill = (PetSkill)GameState.guildState.findById(evt2.getIntAt(1));
                    if (panel.skill != null)
                    {
                        StringBuffer buffer = new StringBuffer();

                        buffer.append(panel.skill.getName());
                        if (panel.skill.getSecondaryValue() > 0)
                        {
                            buffer.append(" ")
                                .append(panel.skill.getSecondaryValue()).append("\u7ea7");
                        }

                        panel.setTitle(buffer.toString());
                    }
                    panel.skillName = evt2.getStringAt(2);
                    
                    panel.info.clearItems();
                    panel.info.appendLine(evt2.getStringAt(2));
                    panel.info.setLastItemText(evt2.getStringAt(3));
                }

				// Byte 4 becomes the scroller limit and byte 5 is the record count; the fields
				// after the first six are split evenly, so 26 fields with 4 records give records
				// of 5 fields starting at 6, 11, 16 and 21.
				byte page = evt.getByteAt(4);
				byte size = evt.getByteAt(5);
				int recordSize = 0;
				
				// A count of 0 or less leaves recordSize at 0, and the loop below does not run.
				if (size > 0)
                {
					recordSize = (evt.items.size() - 6) / size;
				}

				Scroller s1 = this.progress;
				byte value = page;
				short limit = (short)value;
				s1.limit = limit;
				
				// 物品更新
				for (int i = 0; i < size; i++) {
					EntryList item = evt.getRange(recordSize, 6 + recordSize * i);
					if (!this.scrollBy(item.valueAt(0)))
					{
						EntryList d = item;
						RecipeListPanel sp = this;
						sp.list.appendLine(d.labelAt(2));
						sp.list.setLastItemText(d.labelAt(3));
						sp.items.addElement(item);
					}
				}
				// Restarting cooldown here means onBeforeShow triggers onEnter only after the
				// delay.
				this.cooldown.restart(200);
			}
            break;
        }
	}

    protected final void onRemove(Widget sender) {
        // Calls sendUse for more records only when the list is the sender and the scroller
        // contains the index one past the last record.
        if (this.list == sender && this.progress.containsIndex(this.items.size()))
        {
            this.sendUse();
        }
    }
}
