/*
 * Lets the player fill up to four material slots from the inventory and ask the server to craft a
 * result. A recipe arrives in handleEvent subtype 4, which sets the result icon and id, each
 * slot's required code (materialCounts.counts), labels and divisors (materialCounts.flags), then
 * refreshSlots fills the slots from the inventory. Tapping a slot opens either a picker built by
 * processKey, whose choice returns through acceptOption, or a three-entry menu handled by
 * acceptInput. Widget 328006 computes maxCount from inventory totals and asks for a quantity,
 * which validateText checks and sends. placedItems mirrors what each slot shows and is set or
 * cleared together with the slot.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RecipeCraftPanel extends WidgetContainer
{

    /**
     * Text list that handleEvent subtype 6 resets and refills.
     */
    private Selector list;
    
    /**
     * 制造物品槽
     */
    private ListItem resultSlot;

    /**
     * 第一格材料槽
     */
    private ListItem slot1;

    /**
     * 第二格材料槽
     */
    private ListItem slot2;

    /**
     * 第三格材料槽
     */
    private ListItem slot3;

    /**
     * 第四格材料槽
     */
    private ListItem slot4;

    /**
     * 第一格材料预览
     */
    private ListItem label1;

    /**
     * 第二格材料预览
     */
    private ListItem label2;

    /**
     * 第三格材料预览
     */
    private ListItem label3;

    /**
     * 第四格材料预览
     */
    private ListItem label4;

    /**
     * 当前放入的材料索引实例
     */
    private ItemData[] placedItems;
    
    /**
     * 合成物品名称
     */
    private String[] materialNames;
    
    /**
     * 当前制造ID
     */
    int craftId;
    
    /**
     * 制造结果物品ID
     */
    private int resultId;
    
    /**
     * 物品槽位图片缓冲
     */
    private Sprite byteBuffer;
    
    /**
     * 当前选择可放入的材料数量
     */
    private MaterialSlots materialCounts;

    /**
     * 当前材料的最大可制造数量
     */
    private int[] maxCounts;
    
    /**
     * 所有材料的最大可制造数量
     */
    private int maxCount;

    /**
     * All arrays have four entries, one per material slot; index i belongs to slot widget 328001 +
     * i.
     */
    public RecipeCraftPanel()
    {
        // A single Sprite that onLoaded assigns as centerIcon to the result slot and all four
        // material slots, so all five share one buffer.
        this.byteBuffer = new Sprite(0x3d090);
        this.placedItems = new ItemData[4];
        this.maxCounts = new int[4];
        this.materialCounts = new MaterialSlots(this);
    }

    /**
     * Resolves every widget by id; paint and handleEvent dereference these fields, so this has to
     * run before either is used.
     */
    protected final void onLoaded() {
    	this.list = (Selector)this.findItem(328013);
    	this.list.initTimers(2000);

        this.resultSlot = (ListItem)this.findItem(328005);
        this.resultSlot.centerIcon = this.byteBuffer;

        this.slot1 = (ListItem)this.findItem(328001);
        this.slot1.centerIcon = this.byteBuffer;

        this.slot2 = (ListItem)this.findItem(328002);
        this.slot2.centerIcon = this.byteBuffer;
        
        this.slot3 = (ListItem)this.findItem(328003);
        this.slot3.centerIcon = this.byteBuffer;
        
        this.slot4 = (ListItem)this.findItem(328004);
        this.slot4.centerIcon = this.byteBuffer;
        
        this.label1 = (ListItem)this.findItem(328008);
        // All four material labels use the same palette colour.
        this.label1.color = GameConfig.palette[3];
        
        this.label2 = (ListItem)this.findItem(328009);
        this.label2.color = GameConfig.palette[3];
        
        this.label3 = (ListItem)this.findItem(328010);
        this.label3.color = GameConfig.palette[3];
        
        this.label4 = (ListItem)this.findItem(328011);
        this.label4.color = GameConfig.palette[3];
    }
    
    /**
     * 是否在同一组可相互制造的材料中
     */
    private static boolean sameGroup(int cardId, int materialId) {
    	
        if (cardId / 10 == materialId / 10)
            return true;
        
        return false;
    }
    
    /**
     * Builds the picker list for one slot. It walks the inventory, drops sellable cards and, for
     * slot ids 328001 to 328004, drops the card already in that slot and any card outside the
     * slot's code group. It then drops cards whose serial is already the value of one of the slots
     * and hands the rest to createChatPanel; the choice comes back through acceptOption. Any other
     * code skips the per-slot filter.
     */
    private void processKey(int code)
    {
        Vector list1 = UnitRegistry.getInventory();
        Vector materials = new Vector(2);
        ItemData card;
        int count = list1.size();
        
        for (int index = 0; index < count; index++) {
            card = (ItemData)list1.elementAt(index);
            // Cards for which isSellable is true are never offered as material.
            if (card.isSellable())
                continue;
            
            switch (code)
            {
            case 328001:    // 第一格
                // This is an identity test, so another card with the same code can still be
                // offered for this slot.
                if (card == this.placedItems[0])
                {
                    continue;
                }
                if (!sameGroup(card.code, this.materialCounts.getCount(0)))
                {
                    continue;
                }
                break;
            case 328002:    // 第二格
                if (card == this.placedItems[1])
                {
                    continue;
                }
                if (!sameGroup(card.code, this.materialCounts.getCount(1)))
                {
                    continue;
                }
                break;
            case 328003:    // 第三格
                if (card == this.placedItems[2])
                {
                    continue;
                }
                if (!sameGroup(card.code, this.materialCounts.getCount(2)))
                {
                    continue;
                }
                break;
            case 328004:    // 第四格
                if (card == this.placedItems[3])
                {
                    continue;
                }
                if (!sameGroup(card.code, this.materialCounts.getCount(3)))
                {
                    continue;
                }
                break;
            }

            // Keeps one card from occupying two slots: a card is left out when its serial equals
            // the value of any of the four slot widgets.
            if (!this.scrollBy(card.serial))
            {
                materials.addElement(card);
            }
        }
        // The panel is opened even when no card qualified, with an empty vector.
        ComponentFactory.getInstance().createChatPanel(this, materials);
    }

    /**
     * Routes a tap by widget id: 328001 to 328004 are material slots, 328005 is the result slot
     * and 328006 starts a craft.
     */
    protected final void onDetach(Widget widget)
    {
        switch (widget.ownerId)
        {
        case 328001:
        case 328002:
        case 328003:
        case 328004:
            // A slot in state 0 opens the picker at once; otherwise the three-entry menu appears,
            // and acceptInput matches the chosen entry against these exact strings.
            if (this.findItem(widget.ownerId).getState() == 0)
            {
                this.processKey(widget.ownerId);
            }
            else
            {
                String[] n = new String[] { "\u66f4\u6362", "\u67e5\u770b", "\u5378\u4e0b" };
                ComponentFactory.getInstance().showMessage(n, this);
            }
            break;
        case 328005:
            {
                // resultId stays 0 until a subtype 4 recipe event arrives, so nothing is sent
                // before a recipe is loaded.
                if (this.resultId != 0)
                {
                    PacketList.getInstance();
                    PacketList.sendByteInt(1032, (byte) 2, this.resultId);
                }
            }
            break;
        case 328006:
            {
                // Without a recipe name from subtype 4 there is nothing to craft, so the tap is
                // ignored.
                if (null == this.materialNames || null == this.materialNames[0])
                {
                    break;
                }

                boolean flag = true;
                int index = 0;
                int count = 0;

                // First pass: an enabled slot with value 0 shows the empty-slot prompt and stops
                // the loop, while disabled slots are counted.
                for (index = 0; index < 4; index++)
                {
                    ListItem item0 = (ListItem)this.findItem(index + 328001);
                    if (item0.isEnabled() && item0.value == 0)
                    {
                        flag = false;
                        ComponentFactory.getInstance().createTextField("请放入材料");
                        break;
                    }
                    else if (!item0.isEnabled())
                    {
                        count++;
                    }
                }
                // flag stays true only when no enabled slot was empty and fewer than four slots
                // are disabled; a recipe with every slot disabled does nothing.
                if (!flag)
                {
                    flag = false;
                }
                else if (count >= 4)
                {
                    flag = false;
                }
                else
                {
                    flag = true;
                }
                
                if (flag)
                {
                    // 有材料槽未确定物品时直接视为材料不足
                    boolean emptySlot = false;
                    // Second pass: each slot reached is reset to -1, and only enabled slots with a
                    // positive divisor get a real limit, so -1 means ignored by the minimum below.
                    for (index = 0; index < 4; index++)
                    {
                        ListItem item0 = (ListItem)this.findItem(index + 328001);
                        this.maxCounts[index] = -1;
                        if (item0.isEnabled())
                        {
                            int code0 = item0.code;
                            // This check reads item0.code, while the first pass read item0.value;
                            // a zero code marks the whole attempt as short of material.
                            if (code0 == 0)
                            {
                                emptySlot = true;
                                break;
                            }
                            if (this.materialCounts.getFlag(index) > 0)
                            {
                                Vector inventory = UnitRegistry.getInventory();
                                int total = 0;
                                int size = inventory.size();
                                for (int i = 0; i < size; i++)
                                {
                                    ItemData card = (ItemData)inventory.elementAt(i);
                                    if (card.code == code0)
                                    {
                                        // Stackable cards add their stackCount, and any other card
                                        // with the code counts as one unit.
                                        if (card.isStackable())
                                        {
                                            total += card.stackCount;
                                        }
                                        else
                                        {
                                            total++;
                                        }
                                    }
                                }

                                // Number of whole crafts this slot allows: holding 25 units with a
                                // divisor of 4 gives 25 / 4 = 6.
                                this.maxCounts[index] = total / this.materialCounts.getFlag(index);
                            }
                        }
                    }

                    int available = 0;
                    if (!emptySlot)
                    {
                        // Takes the minimum over the slots that have a limit, starting from 999.
                        // For example {6, -1, 10, -1} gives 6; if no slot has a limit the result
                        // stays 999, and any result of 999 or more is turned into 0.
                        this.maxCount = 999;
                        for (index = 0; index < this.maxCounts.length; index++)
                        {
                            if (this.maxCounts[index] >= 0)
                            {
                                this.maxCount = maxCounts[index] <= this.maxCount ? maxCounts[index] : this.maxCount;
                            }
                        }
                        this.maxCount = this.maxCount >= 999 ? 0 : this.maxCount;
                        available = this.maxCount;
                    }

                    // A positive limit opens a quantity prompt with owner id 1, default "1" and
                    // maximum available; the reply reaches validateText, which checks it against
                    // maxCount.
                    if (available > 0)
                    {
                        StringBuffer message = new StringBuffer("\u6700\u591a\u53ef\u8fdb\u884c");
                        message.append("*5").append(available).append("*0").append("\u6b21");
                        message.append("*3").append(this.materialNames[0]).append("*0").append("\u7684\u5408\u6210");

                        ComponentFactory.getInstance().createNodeWithValue(message.toString(), 1, this, 2, "\u8f93\u5165\u7269\u54c1\u4e2a\u6570", 2, String.valueOf(1), available);
                    }
                    else
                    {
                        ComponentFactory.getInstance().createTextField("材料不足");
                    }
                }
            }
            break;
        }
    }

    /**
     * Handles the quantity typed for owner id 1 and always returns true. Unparseable text becomes
     * 0 and is rejected.
     */
    public final boolean validateText(int ownerId, String text)
    {
        if (ownerId == 1)
        {
            int num;
            try
            {
                num = Integer.parseInt(text);
            }
            catch (NumberFormatException e)
            {
                num = 0;
            }
            // The range check runs before the 99 check, so when maxCount is 150 an input of 120
            // gets the over-99 message.
            if (num <= 0 || num > this.maxCount)
            {
                ComponentFactory.getInstance().createTextField("请您输入有效数量！");
                return true;
            }
            else if (num > 99)
            {
                ComponentFactory.getInstance().createTextField("制造数量已超过最大限制99个");
                return true;
            }

            // craftId is set by RecipeListPanel when it opens this panel, before the recipe events
            // arrive.
            int craftId = this.craftId;
            int item1 = ((ListItem)this.findItem(328001)).value;
            int item2 = ((ListItem)this.findItem(328002)).value;
            int item3 = ((ListItem)this.findItem(328003)).value;
            int item4 = ((ListItem)this.findItem(328004)).value;

            // Packet layout: short 1143, byte 5, int craftId, four ints holding the slot values in
            // slot order, then the quantity as one byte.
            PacketWriter writer = new PacketWriter();
            writer.resetWithShort(1143);
            writer.writeByteValue(5);
            writer.writeIntValue(craftId);
            writer.writeIntValue(item1);
            writer.writeIntValue(item2);
            writer.writeIntValue(item3);
            writer.writeIntValue(item4);
            writer.writeByteValue((byte) num);
            PacketDispatcher.client.sendSecondary(writer.buffer.toByteArray());
        }
        return true;
    }

    /**
     * Runs the menu entry chosen for the focused slot; the strings must equal the labels built in
     * onDetach.
     */
    public final boolean acceptInput(String menuItem)
    {
        int ownerId = this.getFocusedId();
        if (menuItem.equals("\u67e5\u770b"))
        {
            // A nonzero slot value is passed to requestPartyInfo; an empty slot does nothing.
            int state = ((ListItem)this.findItem(ownerId)).value;
            if (state != 0)
            {
                PacketDispatcher.requestPartyInfo(state);
            }
        }
        else if (menuItem.equals("\u5378\u4e0b"))
        {
            ((ListItem)this.findItem(ownerId)).clear();
            // ownerId % 328001 maps slot ids 328001 to 328004 onto indexes 0 to 3; for example
            // 328003 % 328001 = 2.
            this.placedItems[ownerId % 328001] = null;
        }
        else if (menuItem.equals("\u66f4\u6362"))
        {
            // The third entry reopens the picker for the same slot.
            this.processKey(ownerId);
        }
        return true;
    }

    /**
     * 自动刷新材料槽数据
     */
    private void refreshSlots()
    {
        // For each enabled slot, places the first inventory entry whose code equals the slot's
        // required code, or clears the slot and its placedItems entry when the code is not
        // positive or no entry matches. Unlike processKey this needs an exact code match, and
        // disabled slots are left untouched.
        for (byte index = 0; index < 4; ++index)
        {
            ListItem item = (ListItem)this.findItem(index + 328001);
            if (!item.isEnabled())
            {
                continue;
            }
            
            int num2 = this.materialCounts.getCount(index);            
            if (num2 <= 0)
            {
                item.clear();
                this.placedItems[index] = null;
                continue;
            }

            Vector inventory = UnitRegistry.getInventory();
            int size = inventory.size();
            ItemData card = null;
            for (int i = 0; i < size; i++)
            {
                ItemData entry = (ItemData)inventory.elementAt(i);
                if (entry.code == num2)
                {
                    card = entry;
                    break;
                }
            }

            if (card != null)
            {
                this.placedItems[index] = card;
                item.setItem(card);
            }
            else
            {
                item.clear();
                this.placedItems[index] = null;
            }
        }
    }
    
    /**
     * 材料槽中是否已放入指定物品
     */
    private boolean scrollBy(int cardCode) {
        // Returns true as soon as any of the four slot values equals the given serial.
        for (int index = 0; index < 4; ++index) {
            ListItem listItem = (ListItem)this.findItem(index + 328001);
            if (listItem.value == cardCode)
            {
            	return true;
			}
        }
        return false;
    }

    /**
     * 将选中的材料放入当前材料槽
     */
    public final boolean acceptOption(ItemData card)
    {
        // The focused widget is taken to be a material slot; its id modulo 328001 gives the
        // placedItems index, as in acceptInput.
        ListItem listItem = (ListItem)this.getFocused();
        if (listItem != null)
        {
            this.placedItems[listItem.ownerId % 328001] = card;
            listItem.setItem(card);
        }
        
        return true;
    }

    /**
     * The first byte picks the subtype. In subtype 4, int 1 is the result id, string 2 the recipe
     * name, int 3 the icon, string 4 text for widget 328007, ints 5 to 8 the required codes,
     * strings 9 to 12 the labels and bytes 13 to 16 the divisors. Subtype 5 only refills the
     * slots, and subtype 6 replaces the list text.
     */
    public final void handleEvent(PacketList message)
    {
        switch (message.getByteAt(0))
        {
        case 4:
            	PacketList message2 = message;
        		RecipeCraftPanel panel = this;
            
	            String value = null;
	            // The one-entry name array is created on the first recipe and then reused.
	            if (panel.materialNames == null)
	            {
	                panel.materialNames = new String[1];
	            }

	            // An empty name leaves the previous name in place, so onBlur and onDetach go on
	            // using it.
	            if (message2.getStringAt(2).length() > 0)
	            {
	                value = message2.getStringAt(2).toString();
	                panel.materialNames[0] = value;
	            }

	            ListItem slot = panel.resultSlot;
	            Sprite value1 = GameUtils.decodeDate(message2.getIntAt(3));
	            ListItem slot2 = slot;
				slot.setIcon(value1, (byte)0);
	            panel.resultSlot.updateBadge(message2.getIntAt(1));
	            // Recording resultId here is what lets a tap on the result slot send packet 1032.
	            panel.resultId = message2.getIntAt(1);
	            Selector card = (Selector)panel.findItem(328007);
	            card.appendLine(message2.getStringAt(4).toString());
	            
	            for (int index = 0; index < 4; index++)
	            {
	                MaterialSlots bitmap = panel.materialCounts;
					int value2 = message2.getIntAt(index + 5);
					MaterialSlots counts = bitmap;
					int index2 = index;
					MaterialSlots counts2 = counts;
					if (index2 < 4)
					{
						counts2.counts[index2] = value2;
					}
	            }

	            // A slot is enabled only when its required code is positive; disabled slots are
	            // skipped by the craft checks and by refreshSlots.
	            for (byte i = 0; i < 4; i++)
	            {
	                int num3;
	                if ((num3 = message2.getIntAt(i + 5)) <= 0)
	                {
	                    Widget item = panel.findItem(i + 328001);
	                    item.setEnabled(false);
	                }
	                else
	                {
	                    panel.findItem(i + 328001).setEnabled(true);
	                }
	            }

	            for (byte i = 0; i < 4; i++) {
	                // Label widgets 328008 to 328011 get strings 9 to 12, in slot order.
	                panel.findItem(i + 328008).setText(message2.getStringAt(i + 9).toString());
	            }

	            for (int index = 0; index < 4; index++) {
	                MaterialSlots bitmap = panel.materialCounts;
					byte value2 = message2.getByteAt(index + 13);
					MaterialSlots slots = bitmap;
					int index2 = index;
					MaterialSlots slots2 = slots;
					if (index2 < 4)
					{
						slots2.flags[index2] = value2;
					}
	            }
	            // refreshSlots reads the enabled states and counts set above, so it has to come
	            // after them.
	            panel.refreshSlots();
			
            	return;
        case 5:
            this.refreshSlots();
            return;
        case 6:
            {
            	this.list.reset();
            	this.list.addTextSplit(message.getStringAt(1));
            }
            break;
        }
    }

    /**
     * Leaving any widget except the result slot clears the menu; the result slot shows the recipe
     * name as its menu only when that name is not empty.
     */
    protected final void onBlur(Widget item)
    {

        if (item.ownerId != 328005)
        {
            this.showMenu((String[])null);
        }
        else
        {        	
			if (materialNames != null && materialNames[0] != null && materialNames[0].length() > 0)
            {
                this.showMenu(this.materialNames);
            }
        }
    }

    /**
     * Connector lines from each material slot to the result slot are drawn after the container's
     * own painting, so they appear on top of it.
     */
    public final void paint(Graphics g, int x, int y)
    {
        super.paint(g, x, y);

        GameUi.drawConnector(g, this.slot1, this.resultSlot);
        GameUi.drawConnector(g, this.slot2, this.resultSlot);
        GameUi.drawConnector(g, this.slot3, this.resultSlot);
        GameUi.drawConnector(g, this.slot4, this.resultSlot);
    }
}
