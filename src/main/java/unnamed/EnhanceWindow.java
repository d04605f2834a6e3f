/*
 * Drives an equipment enhancement window in which the player places one equipment item and one
 * material, picks a material quantity, and asks for the enhancement. User actions arrive through
 * onDetach, acceptInput, acceptOption and onIndexChanged, which fill the slots and send requests
 * through PacketList and PacketWriter. Replies come back through handleEvent, which stores the
 * per-unit rate and the texts and sets the quantity limits that setCount and showSuccessRate
 * display. onLoaded must run before setLevel, because setLevel repositions materialSlot. setLevel
 * at depth 4 must run before any setCount call, since setCount draws into resultSlot, which only
 * setLevel assigns.
 */
package unnamed;

import java.util.Vector;

public final class EnhanceWindow extends WidgetContainer {
    private ListItem equipSlot;
    private ListItem materialSlot;
    private ListItem resultSlot;
    private Selector textPanel;
    /**
     * Holds the selected equipment; acceptOption stores it as an Equipment when the item is
     * sellable, and updateSlotIcons casts it back only when its code passes ItemData.isValidCode.
     */
    private ItemData equipment;
    /**
     * Refreshed in onEnter to the matching instance currently in the bag, so its stack data stays
     * current.
     */
    private ItemData materialItem;
    private Sprite emptyIcon = new Sprite(5820000);
    private Sprite slotBackground = new Sprite(250000);
    /**
     * Quantity the player has chosen; it is sent as a single byte with the enhancement request.
     */
    private int selectedCount = 0;
    /**
     * Upper bound on the quantity taken from the last rate reply, or lowered by the increase
     * button.
     */
    private int maxCount = 1;
    /**
     * Total units of the chosen material counted in the bag by countMaterials; it is not reset
     * when the material is removed.
     */
    private int stockCount = 1;
    private Sprite disabledIcon = new Sprite(761520, 1);
    private Sprite enabledIcon = new Sprite(761520, 0);
    /**
     * Per-unit rate exactly as received in a sub-code 74 reply; showSuccessRate multiplies it by
     * the quantity and divides by 100.
     */
    private float successRate;
    /**
     * Text from the sub-code 97 reply, shown again by showStatus after the slots are cleared.
     */
    private String statusText;
    private String successText;
    private String failText;

    /**
     * Shows the help text only at depth 4; other depths do nothing.
     */
    public final void onHelp() {
        switch(this.getDepth()) {
            case 4:
                ComponentFactory.getInstance().showChat("*9【装备强化】_强化石可用于装备强化，根据装备的品质，提升的效果也会有所不同。_装备强化时有可能出现幸运，获得一个镶嵌孔。_强化石等级不同，强化装备时的概率也会有所不同，强化等级越高，强化概率会因不同的强化石而有明显的差别。_强化失败，装备将叠加一层封印,并给予该层封印的封印时间，在封印时间内将无法继续强化。_强化成功，如果装备本身有封印存在，则启动该层的封印时间。_每个部位的装备，强化的属性也将有所不同。");
        }
    }

    /**
     * Caches the slot widgets and draws the empty background in the two item slots and the five
     * socket slots; the text panel gets flags and a 2000 timer before any text is written to it.
     */
    protected final void onLoaded() {
        this.equipSlot = (ListItem)this.findItem(324006);
        this.equipSlot.centerIcon = this.slotBackground;
        this.materialSlot = (ListItem)this.findItem(324012);
        this.materialSlot.centerIcon = this.slotBackground;
        this.textPanel = (Selector)this.findItem(324007);
        this.textPanel.addFlags(10);
        this.textPanel.initTimers(2000);
        this.resetSlotIcons();
        this.setFocusById(324006);
        this.initHelpButton();
    }

    /**
     * The five socket slots have consecutive ids from 324001 up to 324005, and each gets the
     * shared background sprite.
     */
    private void resetSlotIcons() {
        for (byte i = 0; i < 5; ++i) {
            ListItem slot = (ListItem)this.findItem(i + 324001);
            slot.centerIcon = this.slotBackground;
        }
    }

    /**
     * Only depth 4 is set up here: it enables the decrease, increase and result widgets, lines
     * them up with the material slot, resets the count to 0 with a limit of 1, and requests the
     * status text that arrives as sub-code 97.
     */
    public final void setLevel(int depth) {
        super.setLevel(depth);
        switch(depth) {
            case 4:
                this.setTitle("装备强化");
                ListItem closeBtn = (ListItem) this.findItem(324014);
                closeBtn.setIcon(this.enabledIcon, (byte) 0);
                closeBtn.setEnabled(true);
                ListItem addBtn = (ListItem) this.findItem(324016);
                addBtn.setIcon(this.enabledIcon, (byte) 2);
                addBtn.setEnabled(true);
                this.resultSlot = (ListItem) this.findItem(324015);
                this.resultSlot.setEnabled(true);
                // The material slot's vertical position is taken from the width of socket slot
                // 324001, not from its posY.
                this.materialSlot.posY = (short)this.findItem(324001).width;
                // center the count controls on the material slot
                int centeredY = this.materialSlot.posY + (this.materialSlot.height - closeBtn.height) / 2;
                closeBtn.posY = (short)centeredY;
                addBtn.posY = (short)centeredY;
                this.resultSlot.posY = (short)centeredY;
                this.setCount(0, 1);
                PacketList.sendShort(1009, (short)97);
        }
    }

    /**
     * Runs when the window is shown again and checks that the chosen items still exist. Equipment
     * must match by serial a sellable item in the bag or in storage, or it is cleared. The
     * material only needs a bag item with the same code, and it is then replaced by that instance.
     */
    public final void onEnter() {
        boolean found = false;
        if (this.equipment != null) {
            Vector bag = UnitRegistry.getInventory();
            int bagSize = bag.size();
            for (int i = 0; i < bagSize; ++i) {
                ItemData item = (ItemData)bag.elementAt(i);
                if (item.isSellable() && this.equipment.serial == item.serial) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Vector storage = UnitRegistry.getStorage();
                int storageSize = storage.size();
                for (int i = 0; i < storageSize; ++i) {
                    ItemData item = (ItemData)storage.elementAt(i);
                    if (item.isSellable() && this.equipment.serial == item.serial) {
                        found = true;
                        break;
                    }
                }
            }
        }
        // This also runs when no equipment was chosen, which clears the slots and sockets in that
        // case.
        if (!found) {
            this.clearEquipment();
        }
        boolean materialFound = false;
        if (this.materialItem != null) {
            Vector bag = UnitRegistry.getInventory();
            int size = bag.size();
            for (int i = 0; i < size; ++i) {
                ItemData item = (ItemData)bag.elementAt(i);
                if (this.materialItem.code != item.code) continue;
                this.materialItem = item;
                materialFound = true;
                break;
            }
        }
        // When the material is gone, successText is dropped, so showSuccessRate prints nothing
        // until a new rate reply arrives.
        if (!materialFound) {
            this.materialSlot.clear();
            this.materialItem = null;
            this.successText = null;
        } else if (4 == this.getDepth() && this.materialItem != null) {
            ItemData material = this.materialItem;
            // The rate is requested again only when equipment is present and the material is in
            // category three, and the screen waits for the reply.
            if (this.equipment != null && Equipment.isInCategoryThree(material)) {
                this.materialItem = material;
                this.materialSlot.setItem(material);
                PacketList.sendShortTwoInts(1009, (short)74, this.equipSlot.value, this.materialSlot.value);
                MainCanvas.getInstance();
                MainCanvas.startConnectWait(true, false);
            }
            this.countMaterials();
        }
        this.updateSlotIcons();
        this.showStatus();
    }

    /**
     * Rebuilds the socket icons from the equipment's slot flags and does nothing while the
     * equipment slot is empty.
     */
    private void updateSlotIcons() {
        if (0 == this.equipSlot.value) {
            return;
        }
        for (byte i = 0; i < 5; ++i) {
            ListItem slot = (ListItem)this.findItem(i + 324001);
            slot.clear();
            Equipment eq;
            if (ItemData.isValidCode(this.equipment.code) && (eq = (Equipment)this.equipment).getSlotFlag(i) != 0) {
                int tier;
                // A flag whose tier is 0 shows the empty frame and uses the flag minus 1 as the
                // sprite frame; any other tier uses tier minus 1 as the frame in both sprites, so
                // tier 1 uses frame 0.
                if ((tier = Equipment.levelToTier(eq.getSlotFlag(i))) == 0) {
                    slot.setIcon(this.emptyIcon, (byte) 0);
                    slot.centerIcon = new Sprite(5812222, eq.getSlotFlag(i) - 1);
                } else {
                    slot.setIcon(new Sprite(3661616, tier - 1), (byte) 0);
                    slot.centerIcon = new Sprite(5812222, tier - 1);
                }
            }
        }
    }

    /**
     * Dispatches taps by widget owner id. An empty equipment or material slot opens its picker,
     * and a filled one offers replace, view and remove, which acceptInput handles. The confirm
     * button first checks that both slots are filled.
     */
    protected final void onDetach(Widget widget) {
        switch(widget.ownerId) {
            case 324006:
                if (0 == this.equipSlot.value) {
                    this.openEquipmentPicker();
                    return;
                }
                ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
                return;
            case 324010:
                if (0 == this.equipSlot.value) {
                    ComponentFactory.getInstance().createTextField("请先放入物品");
                    return;
                }
                // The material check only applies while the material slot is enabled.
                if (this.materialSlot.isEnabled() && 0 == this.materialSlot.value) {
                    ComponentFactory.getInstance().createTextField("请放入材料");
                    return;
                }
                StringBuffer sbuf = new StringBuffer("您确定要对");
                switch(this.depth) {
                    case 4:
                        sbuf.append(this.equipment.getDisplayName());
                        sbuf.append("*0");
                        sbuf.append("进行");
                        sbuf.append("强化");
                        sbuf.append("？");
                        // The 4 passed here is the same value that onIndexChanged checks before it
                        // sends the request.
                        ComponentFactory.getInstance().createNode(sbuf.toString(), 4, this);
                }
                return;
            case 324012:
                if (0 == this.equipSlot.value) {
                    ComponentFactory.getInstance().createTextField("请先放入物品");
                    return;
                }
                if (0 == this.materialSlot.value) {
                    this.openMaterialPicker();
                    return;
                }
                ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
                return;
            case 324014: {
                if (this.materialItem == null) {
                    return;
                }
                // Decrease button: the count never drops below 1, so a count of 0 also becomes 1.
                int newCount = this.selectedCount;
                if (--newCount <= 0) {
                    newCount = 1;
                }
                this.setCount(newCount, this.maxCount);
                this.showSuccessRate();
                return;
            }
            case 324016: {
                if (this.materialItem == null) {
                    return;
                }
                // Increase button: the count is clamped to the smaller of stock and limit, and
                // that smaller value is stored as the new maxCount. For example, a stock of 3 with
                // a limit of 5 caps the count at 3 and sets maxCount to 3.
                int availableMax = Math.min(this.stockCount, this.maxCount);
                int newCount = this.selectedCount;
                if (++newCount > availableMax) {
                    newCount = availableMax;
                }
                this.setCount(newCount, availableMax);
                this.showSuccessRate();
            }
        }
    }

    /**
     * Handles the option the player picked from the menu opened for the focused slot; it always
     * returns true, even when the input matches no option.
     */
    public final boolean acceptInput(String input) {
        int focusedId;
        if ((focusedId = this.getFocusedId()) == 324006) {
            if (input.equals("查看")) {
                int id = this.equipSlot.value;
                if (id != 0) {
                    PacketDispatcher.requestPartyInfo(id);
                }
            } else if (input.equals("卸下")) {
                this.clearEquipment();
                this.showStatus();
            } else if (input.equals("更换")) {
                this.openEquipmentPicker();
            }
        } else if (focusedId == 324012) {
            if (input.equals("查看")) {
                int id = this.materialSlot.value;
                if (id != 0) {
                    PacketDispatcher.requestPartyInfo(id);
                }
            } else if (input.equals("卸下")) {
                // Removing the material resets the count to 0 and shows the equipment text from
                // the sub-code 75 reply again in place of the rate.
                this.materialSlot.clear();
                this.materialItem = null;
                this.setCount(0, 1);
                this.showFailMessage();
            } else if (input.equals("更换")) {
                this.openMaterialPicker();
            }
        }
        return true;
    }

    /**
     * The panel is cleared even when no status text has arrived yet.
     */
    private void showStatus() {
        this.textPanel.reset();
        if (this.statusText != null) {
            this.textPanel.addTextSplit(this.statusText);
        }
    }

    /**
     * Clears both item slots and the five sockets, then redraws the socket backgrounds, because
     * clear alone leaves them without the background sprite.
     */
    private void clearEquipment() {
        this.equipSlot.clear();
        this.equipment = null;
        this.materialSlot.clear();
        this.materialItem = null;
        for (byte i = 0; i < 5; ++i) {
            ListItem slot = (ListItem)this.findItem(i + 324001);
            slot.clear();
        }
        this.resetSlotIcons();
    }

    /**
     * Sends the enhancement request only when the option index is 4 and neither enabled slot is
     * empty. It writes the equipment id, the material id and the count as a byte, then waits for
     * the reply. The material slot is cleared afterwards whenever the early checks pass.
     */
    public final void onIndexChanged(int index) {
        if (this.equipSlot.isEnabled() && 0 == this.equipSlot.value) {
            return;
        }
        if (this.materialSlot.isEnabled() && 0 == this.materialSlot.value) {
            return;
        }
        if (index == 4) {
            int itemId = this.equipSlot.value;
            int matId = this.materialSlot.value;
            PacketWriter out = new PacketWriter(1009);
            out.writeShortValue(92);
            out.writeIntValue(itemId);
            out.writeIntValue(matId);
            out.writeByteValue((byte)this.selectedCount);
            PacketDispatcher.client.sendSecondary(out.buffer.toByteArray());
            MainCanvas.getInstance();
            MainCanvas.startConnectWait(false, true);
        }
        this.materialSlot.clear();
    }

    /**
     * Receives the item chosen in a picker for whichever slot has focus. A new equipment item
     * drops the current material and its old text, then requests the equipment text as sub-code
     * 75. A new material sends sub-codes 77 and 74 when both slots hold ids, and the 74 reply
     * supplies the rate.
     */
    public final boolean acceptOption(ItemData item) {
        if (324006 == this.getFocusedId()) {
            if (item.isSellable()) {
                this.equipment = (Equipment)item;
            } else {
                this.equipment = item;
            }
            this.equipSlot.setItem(item);
            this.materialSlot.clear();
            this.materialItem = null;
            this.failText = null;
            if (this.depth == 4 && 0 != this.equipSlot.value) {
                PacketList.sendShortInt(1009, (short)75, this.equipSlot.value);
                MainCanvas.getInstance();
                MainCanvas.startConnectWait(false, true);
            }
        } else if (324012 == this.getFocusedId()) {
            this.materialItem = item;
            this.materialSlot.setItem(item);
            if (this.depth == 4 && 0 != this.equipSlot.value && 0 != this.materialSlot.value) {
                PacketList.sendShortTwoInts(1009, (short)77, this.equipSlot.value, this.materialSlot.value);
                PacketList.sendShortTwoInts(1009, (short)74, this.equipSlot.value, this.materialSlot.value);
                MainCanvas.getInstance();
                MainCanvas.startConnectWait(false, true);
            }
        }
        // Sockets are reset to the background first, because updateSlotIcons returns early when no
        // equipment is set.
        this.resetSlotIcons();
        this.updateSlotIcons();
        return true;
    }

    /**
     * Builds the equipment list from storage first and then the bag, leaving out the current
     * equipment, any material code, and items that are not sellable.
     */
    private void openEquipmentPicker() {
        Vector bag = UnitRegistry.getInventory();
        Vector storage = UnitRegistry.getStorage();
        Vector filtered = new Vector(2);
        Vector all = new Vector(2);
        for (int i = 0; i < storage.size(); ++i) {
            all.addElement(storage.elementAt(i));
        }
        for (int i = 0; i < bag.size(); ++i) {
            all.addElement(bag.elementAt(i));
        }
        int size = all.size();
        for (int i = 0; i < size; ++i) {
            ItemData item;
            if ((item = (ItemData)all.elementAt(i)) == this.equipment || ItemData.isMaterial(item.code) || !item.isSellable()) continue;
            filtered.addElement(item);
        }
        ComponentFactory.getInstance().createChatPanel(this, filtered);
    }

    /**
     * Lists bag items that are not sellable, leaving out the current material; when the equipment
     * code is valid, only category-three items remain. Nothing opens without equipment or at other
     * depths.
     */
    private void openMaterialPicker() {
        switch(this.depth) {
            case 4:
                if (this.equipment == null) {
                    return;
                }
                Vector bag = UnitRegistry.getInventory();
                Vector filtered = new Vector(2);
                int size = bag.size();
                for (int i = 0; i < size; ++i) {
                    ItemData item;
                    if ((item = (ItemData)bag.elementAt(i)).isSellable() || item == this.materialItem || ItemData.isValidCode(this.equipment.code) && !Equipment.isInCategoryThree(item)) continue;
                    filtered.addElement(item);
                }
                ComponentFactory.getInstance().createChatPanel(this, filtered);
        }
    }

    /**
     * Stackable items add their stack size and other items count as 1; only non-sellable bag items
     * with the material's code are counted, and stockCount stays unchanged when no material is
     * set.
     */
    private void countMaterials() {
        int count = 0;
        if (this.materialItem != null) {
            Vector bag = UnitRegistry.getInventory();
            for (int i = 0; i < bag.size(); ++i) {
                ItemData item;
                if ((item = (ItemData)bag.elementAt(i)).isSellable() || item.code != this.materialItem.code) continue;
                if (item.isStackable()) {
                    count += item.stackCount;
                    continue;
                }
                ++count;
            }
            this.stockCount = count;
        }
    }

    /**
     * Shows the rate for the chosen quantity followed by the reply text. For example, a rate of
     * 2500 with a count of 2 gives 5000, shown as 50.0%, while a product of 100 or less shows the
     * low-chance line. The percentage is capped at 100.
     */
    private void showSuccessRate() {
        if (this.successText == null) {
            return;
        }
        this.textPanel.reset();
        float rate = this.successRate * (float) this.selectedCount;
        if (rate <= 100.0f) {
            this.textPanel.appendLine("*2" + "成功概率低于1%");
        } else {
            StringBuffer sbuf = new StringBuffer("*9");
            sbuf.append("成功概率:");
            sbuf.append(' ');
            sbuf.append(Math.min(rate / 100.0f, 100.0f));
            sbuf.append("%");
            this.textPanel.appendLine(sbuf.toString());
        }
        this.textPanel.addTextSplit(this.successText);
    }

    private void showFailMessage() {
        this.textPanel.reset();
        if (this.failText != null) {
            this.textPanel.addTextSplit(this.failText);
        }
    }

    /**
     * Processes server replies by the sub-code in the first short. Sub-code 74 brings the rate and
     * its text, 75 the equipment text, 77 a result byte for the material, 78 a full reset and 97
     * the status text.
     */
    public final void handleEvent(PacketList pkt) {
        switch(pkt.getShortAt(0)) {
            case 74: {
                int rate = pkt.getShortAt(1);
                if (rate <= 0) {
                    return;
                }
                // The quantity limit is 1 for a rate of 10000 or more, 10 when 10000 / rate is 10
                // or more, and otherwise that quotient plus 1. For example, a rate of 2500 gives 4
                // + 1 = 5, and a rate of 500 gives 10.
                int maxQty = rate >= 10000 ? 1 : 10000 / rate >= 10 ? 10 : 10000 / rate + 1;
                this.successRate = rate;
                // Stock is counted before setCount so that the increase button's enabled state
                // uses the current bag.
                this.countMaterials();
                this.successText = pkt.getStringAt(2).toString();
                this.setCount(1, maxQty);
                this.showSuccessRate();
                return;
            }
            case 75:
                this.failText = pkt.getStringAt(1).toString();
                this.showFailMessage();
                return;
            case 77:
                // A result of 0 only drops the material, a result of 1 clears everything, and any
                // other value is ignored.
                if (pkt.getByteAt(1) == 0) {
                    this.materialItem = null;
                    this.materialSlot.clear();
                    return;
                }
                if (pkt.getByteAt(1) != 1) return;
                this.clearEquipment();
                this.showStatus();
                return;
            case 78:
                this.failText = null;
                this.successText = null;
                this.clearEquipment();
                this.setCount(0, 1);
                this.showStatus();
                return;
            case 97:
                this.textPanel.reset();
                this.statusText = pkt.getStringAt(1).toString();
                this.textPanel.addTextSplit(this.statusText);
        }
    }

    /**
     * Stores the count and the limit and redraws the three controls. Counts 0 to 9 use the
     * matching frame of the digit sprite and larger counts use a separate sprite. Increase is
     * shown enabled only when the count is above 0 and below both the limit and the stock, and
     * decrease only when the count is above 1.
     */
    private void setCount(int selected, int max) {
        this.selectedCount = selected;
        this.maxCount = max;
        this.resultSlot.setIcon(this.selectedCount < 10 ? new Sprite(6161415, this.selectedCount) : new Sprite(6190000), (byte) 0);
        if (this.selectedCount < this.maxCount && this.selectedCount < this.stockCount && this.selectedCount > 0) {
            ((ListItem)this.findItem(324016)).setIcon(this.enabledIcon, (byte) 2);
        } else {
            ((ListItem)this.findItem(324016)).setIcon(this.disabledIcon, (byte) 2);
        }
        if (this.selectedCount <= 1) {
            ((ListItem)this.findItem(324014)).setIcon(this.disabledIcon, (byte) 0);
        } else {
            ((ListItem)this.findItem(324014)).setIcon(this.enabledIcon, (byte) 0);
        }
    }
}
