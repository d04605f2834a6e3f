/*
 * Shows a role's worn equipment and profile, and turns slot focus, menu picks and option choices
 * into UI actions or outgoing requests. Slot buttons use ids 18101 to 18121, and id % 18100 gives
 * the slot number. That slot number is matched against each Equipment's category in slots.
 * currentRole and slots are filled either by bind or by onEvent, which parses a server packet.
 * Both paths end in onStart, which rebuilds the text lines, the slot icons and the hint in that
 * order. isOwnRole is checked in most handlers to choose between editing your own gear and only
 * viewing or acting on another player.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemEquipForm extends ContainerPanel {
    private ScrollList itemList;
    private ScrollList actionBar;
    private ItemGridView actionMenu;
    /**
     * Role whose gear is shown. It is compared by reference with the player's hero to decide
     * own-versus-other behaviour, and it must be set before onStart runs.
     */
    private Hero currentRole;
    /**
     * Equipment list searched by category in findItemBySlot and placed on buttons in fillSlots. It
     * is replaced wholesale by bind or by readItems.
     */
    private Vector slots;
    /**
     * Its marker receives the role's sprite in onStart, and paint draws it after the rest of the
     * panel.
     */
    private ButtonWidget infoPanel;

    /**
     * Looks up the child widgets by id, so it must run before any other method here touches
     * itemList, actionMenu, actionBar or infoPanel. Focus starts on button 18101, the first slot,
     * so centerVertically and updateHint have a focused widget.
     */
    protected final void onLoaded() {
        this.itemList = (ScrollList) this.findItem(18032);
        this.itemList.addFlag(524298);
        this.itemList.initTimers(2000);
        this.actionMenu = (ItemGridView) this.findItem(18005);
        this.actionMenu.addFlag(8388640);
        this.actionBar = (ScrollList) this.findItem(18001);
        this.actionBar.initTimers(2000);
        this.bindItemAt(7, 18032);
        this.infoPanel = (ButtonWidget) this.findItem(18009);
        this.infoPanel.setEnabled(false);
        this.focusById(18101);
    }

    /**
     * Entry point when the role and equipment are already at hand. items must be non-null because
     * fillSlots calls size() on it, and each element is cast to Equipment.
     */
    public final void bind(Hero role, Vector items) {
        this.currentRole = role;
        this.slots = items;
        this.onStart();
    }

    /**
     * Reference comparison: a copy of the player's hero built from a packet counts as another
     * role.
     */
    private boolean isOwnRole() {
        if (this.currentRole == Player.getPlayerHero()) {
            return true;
        }
        return false;
    }

    /**
     * Gathers bag items for the focused slot and hands them, with the slot's current usable item
     * (or null), to createChatPanelWithZ. focusedId % 100 turns a button id into its slot number,
     * for example 18109 becomes 9. It is compared with the category derived from each item's code.
     */
    private void handleKeyEvent(int serial) {
        Vector bagItems = ItemRegistry.getBagItems();
        Vector matching = new Vector<>(2);
        int size = bagItems.size();
        int focusedId = this.getFocusedId() % 100;
        for (int i = 0; i < size; ++i) {
            ItemData item;
            // Only sellable items are considered, and each is cast to Equipment, so any sellable
            // bag entry is assumed to be Equipment.
            if ((item = (ItemData) bagItems.elementAt(i)).isSellable()) {
                Equipment equipment = (Equipment) item;
                Equipment equipment1 = equipment;
                Equipment equipment2 = equipment;
                // Both tests must pass: the category must equal the focused slot number and
                // isEquipped() must be true.
                if (ItemData.getCategory(((ItemData) equipment).code) == focusedId && equipment1.isEquipped()) {
                    matching.addElement(equipment1);
                }
            }
        }
        Equipment equipment = this.centerVertically();
        Equipment equipment1 = null;
        // The item already in the slot is passed on only when isUsable() holds; otherwise null
        // goes in its place.
        if (equipment != null && equipment.isUsable()) {
            equipment1 = equipment;
        }
        WidgetFactory.getInstance()
                .createChatPanelWithZ(this, matching, (byte) 0, null, serial, equipment1, 1, false);
    }

    /**
     * Reacts only to slot buttons 18101 to 18121. Your own role gets an option list when the slot
     * is filled, or the matching-items path at once when it is empty. Another role gets a single
     * option, and only for a filled slot.
     */
    protected final void onFocus(Widget target) {
        Widget widget = target;
        if (target.id > 18100) {
            Widget widget2 = target;
            if (target.id <= 18121) {
                ItemData item = this.centerVertically();
                if (this.isOwnRole()) {
                    if (item != null) {
                        Equipment equipment = (Equipment) item;
                        String[] ss;
                        // Extra flag 32 adds a fourth option. Its label is the one acceptInput
                        // maps to request code 76.
                        if (item.hasExtraFlag(32)) {
                            ss = new String[]{"\u67e5\u770b", "\u66f4\u6362", "\u5378\u4e0b",
                                    "\u89e3\u5c01"};
                        } else {
                            ss = new String[]{"\u67e5\u770b", "\u66f4\u6362", "\u5378\u4e0b"};
                        }
                        // The labels offered here are the exact strings acceptInput compares, so
                        // renaming one requires changing both places.
                        WidgetFactory.getInstance().showOptions(ss, this);
                        return;
                    }
                    this.handleKeyEvent(0);
                    return;
                }
                if (item != null) {
                    String[] ss = {"\u67e5\u770b"};
                    WidgetFactory.getInstance().showOptions(ss, this);
                }
            }
        }
    }

    /**
     * Dispatches clicks: 18032 shows the focused slot's item in itemList, and 18005 runs the
     * action-menu entry under the cursor. Each entry acts on currentRole's type id or label.
     */
    public final void onDetach(Widget target) {
        Widget widget = target;
        switch (target.id) {
            case 18032: {
                Equipment equipment = this.centerVertically();
                BaseWindow.show(this.itemList, equipment);
                break;
            }
            case 18005: {
                int cursor;
                // Cursor positions 0 to 6 each map to one action. Any other value falls through to
                // the break and does nothing.
                switch (cursor = this.actionMenu.getCursor()) {
                    case 2: {
                        BlacklistService.blockById(this.currentRole.getTypeId());
                        return;
                    }
                    case 0: {
                        PacketList.sendByteInt(1127, (byte) 12, this.currentRole.getTypeId());
                        WidgetFactory.getInstance();
                        WidgetFactory.createPetPanel(0);
                        return;
                    }
                    case 3: {
                        GameClient
                                .addFriend(this.currentRole.getTypeId(),
                                        this.currentRole.getLabel());
                        return;
                    }
                    case 6: {
                        // Lays out the screen before sending request 1039. For example, with
                        // screenHeight 320 and shenTongBox bottom at 100, petBox.y is 104 and its
                        // height is 320 - 104 - 23 - 5 = 188.
                        PowerInfoScreen powerInfoScreen =
                                (PowerInfoScreen) WidgetFactory.getInstance().getOrCreate(358);
                        powerInfoScreen.equipment = this.currentRole;
                        powerInfoScreen.x = (short) 0;
                        powerInfoScreen.y = (short) 0;
                        powerInfoScreen.setSize(GameView.screenWidth, GameView.screenHeight);
                        powerInfoScreen.shenTongBox.y = (short) 30;
                        powerInfoScreen
                                .combatBox.width = powerInfoScreen.combatBox.width - 16;
                        powerInfoScreen.combatBox.y = (short) 30;
                        powerInfoScreen.petBox.y = (short) (powerInfoScreen.shenTongBox.getBottomEdge() + 4);
                        powerInfoScreen.petBox.setSize(powerInfoScreen.petBox.width - 16,
                                GameView.screenHeight - powerInfoScreen.petBox.y - 23 - 5);
                        powerInfoScreen.initHelpButton();
                        PacketList.sendByteInt(1039, (byte) 2, this.currentRole.getTypeId());
                        return;
                    }
                    case 4: {
                        // If the label is already in the block list, a message is shown and
                        // nothing is added again.
                        if (BlacklistManager.containsBlocked(this.currentRole.getLabel())) {
                            WidgetFactory.getInstance().createTextField(
                                    "\u6dfb\u52a0\u5931\u8d25\uff01\u5bf9\u65b9\u5df2\u5728\u9ed1\u540d\u5355\u4e2d\uff0c\u9ed1\u540d\u5355\u6570\u91cf\u4e0d\u8d85\u8fc7\u4e8c\u5341\u4e2a");
                            return;
                        }
                        BlacklistManager
                                .addBlocked(this.currentRole.getLabel());
                        return;
                    }
                    case 5: {
                        final ChatPage chatPage = (ChatPage) WidgetFactory.getInstance().getOrCreate(21);
                        chatPage.openPrivateChat((byte) 1,
                                this.currentRole.getLabel());
                        return;
                    }
                    case 1: {
                        WidgetFactory.getInstance();
                        WidgetFactory.showGiftMenu(ItemRegistry.getBagItems(),
                                this.currentRole.getLabel(), this);
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the hint whenever focus leaves a widget.
     */
    public final void onBlur(Widget target) {
        this.updateHint();
    }

    /**
     * Reads a count at offset, then count records of six fields each, and returns the index just
     * past them. The caller reads its next field from that index. For example, offset 4 with count
     * 2 reads records at 5 and 11 and returns 17. A count of zero or less leaves slots empty and
     * returns offset + 1.
     */
    private int readItems(PacketList packet, int offset) {
        int nestedIntAt = packet.getNestedIntAt(offset);
        int start = offset + 1;
        this.slots = new Vector<>();
        if (nestedIntAt > 0) {
            // each equipment entry occupies six consecutive packet fields
            for (int i = 0; i < nestedIntAt; ++i) {
                final int base = start + i * 6;
                Equipment equipment;
                (equipment = new Equipment(packet.getNestedIntAt(base + 4), packet.getNestedIntAt(base)))
                        .category = packet.getByteAt(base + 1);
                equipment.title = packet.getStringAt(base + 2);
                equipment.requiredLevel = (byte) packet.getNestedIntAt(base + 3);
                equipment.iconId = packet.getShortAt(base + 5);
                this.slots.addElement(equipment);
            }
        }
        int end = start + nestedIntAt * 6;
        return end;
    }

    /**
     * Byte 0 selects the packet layout. Case 1 updates a role already on the map, and case 2
     * builds a new Hero from scratch. Both read the equipment block and then one attribute just
     * past it.
     */
    public final void onEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {
            case 1: {
                this.currentRole =
                        IsoMap.getInstance().getObjectById(packet.getNestedIntAt(1));
                // An unknown id shows a message and returns early, skipping the layout reset and
                // onStart below.
                if (this.currentRole == null) {
                    this.showMessage();
                    return;
                }
                this.currentRole.setAttribute((byte) 54, packet.getItemAt(2));
                this.currentRole.setAttribute((byte) 75, packet.getItemAt(3));
                int end = this.readItems(packet, 4);
                this.currentRole.setAttribute((byte) 79, packet.getItemAt(end));
                break;
            }
            case 2: {
                final int nestedIntAt = packet.getNestedIntAt(2);
                // Field 17 is read twice: once here to derive the mode for the constructor, and
                // again as attribute 22, which setMode applies after all attributes are stored.
                final int modeFromId = Hero.modeFromId(packet.getNestedIntAt(17));
                final Hero hero = new Hero(packet.getNestedIntAt(1), (byte) 0, modeFromId, nestedIntAt,
                        false);
                this.currentRole = hero;
                hero.setAttribute((byte) 1, packet.getItemAt(1));
                hero.setAttribute((byte) 6, nestedIntAt);
                hero.setAttribute((byte) 7, packet.getItemAt(3));
                hero.setAttribute((byte) 3, packet.getItemAt(4));
                hero.setAttribute((byte) 2, packet.getItemAt(5));
                hero.setAttribute((byte) 10, packet.getItemAt(6));
                hero.setAttribute((byte) 11, packet.getItemAt(7));
                hero.setAttribute((byte) 12, packet.getItemAt(8));
                hero.setAttribute((byte) 14, packet.getItemAt(9));
                hero.setAttribute((byte) 15, packet.getItemAt(10));
                hero.setAttribute((byte) 16, packet.getItemAt(11));
                hero.setAttribute((byte) 17, packet.getItemAt(12));
                hero.setAttribute((byte) 18, packet.getItemAt(13));
                hero.setAttribute((byte) 19, packet.getItemAt(14));
                hero.setAttribute((byte) 20, packet.getItemAt(15));
                hero.setAttribute((byte) 21, packet.getItemAt(16));
                hero.setAttribute((byte) 22, packet.getItemAt(17));
                hero.setAttribute((byte) 54, packet.getItemAt(18));
                hero.setAttribute((byte) 75, packet.getItemAt(19));
                hero.setMode(hero.getAttribute((byte) 22));
                // syncAttributes runs only after every attribute is set, including the mode.
                hero.syncAttributes();
                int end = this.readItems(packet, 20);
                // The position of this field depends on the item count, so it can only be read
                // after readItems returns.
                this.currentRole.setAttribute((byte) 79, packet.getItemAt(end));
                break;
            }
        }
        // Any other packet type still reaches this reset and onStart with the existing
        // currentRole. Enabling actionMenu here is what makes onStart reposition itemList and
        // actionMenu.
        this.itemList.setHeight(2 * (Config.lineHeight + 3));
        this.actionMenu.setEnabled(true);
        this.itemList.setVisible(false);
        this.onStart();
    }

    /**
     * Rebuilds the view from currentRole and slots. It needs both to be non-null, and its steps
     * run in order: the title, then the info lines, then fillSlots, then the layout.
     */
    public final void onStart() {
        ItemEquipForm self = this;
        StringBuffer buffer = new StringBuffer();
        self.setTitle(self.currentRole.getLabel());
        buffer.setLength(0);
        ButtonWidget infoPanel2 = self.infoPanel;
        Color2 sprite = self.currentRole.createSprite();
        ButtonWidget button;
        ButtonWidget buttonWidget =
                button = infoPanel2;
        infoPanel2.marker = sprite;
        self.actionBar.reset();
        // Your own role gets seven numeric attributes, 41 and 43 to 48. Another role gets
        // formatted text lines instead, each starting with the same "*9" prefix.
        if (self.isOwnRole()) {
            self.actionBar.addNumber(self.currentRole.getAttribute((byte) 41));
            self.actionBar.addNumber(self.currentRole.getAttribute((byte) 43));
            self.actionBar.addNumber(self.currentRole.getAttribute((byte) 44));
            self.actionBar.addNumber(self.currentRole.getAttribute((byte) 45));
            self.actionBar.addNumber(self.currentRole.getAttribute((byte) 46));
            self.actionBar.addNumber(self.currentRole.getAttribute((byte) 47));
            self.actionBar.addNumber(self.currentRole.getAttribute((byte) 48));
        } else {
            buffer.append("*9\u7b49\u7ea7\uff1a");
            buffer.append(self.currentRole.getOffsetX());
            self.actionBar.addLine(buffer.toString());
            buffer.setLength(0);
            buffer.append("*9\u914d\u5076\uff1a");
            buffer.append(self.currentRole.getAttributeText((byte) 54));
            self.actionBar.addLine(buffer.toString());
            buffer.setLength(0);
            buffer.append("*9\u95e8\u6d3e\uff1a");
            buffer.append(self.currentRole.getKindLabel());
            self.actionBar.addLine(buffer.toString());
            buffer.setLength(0);
            String s;
            if ((s = self.currentRole.getGroup()).length() > 0) {
                // A group name wider than the five-character reference string is cut to its first
                // five characters and followed by "..".
                if (Config.smallFont.stringWidth(s) > Config.smallFont.stringWidth(
                        "\u5b57\u5b57\u5b57\u5b57\u5b57")) {
                    s =
                            new StringBuffer()
                                    .append(s.substring(0, 5))
                                    .append("..")
                                    .toString();
                }
                buffer.append("*9\u5e2e\u6d3e\uff1a");
                buffer.append(s);
                self.actionBar.addLine(buffer.toString());
                buffer.setLength(0);
            }
            // Only a positive attribute 24 is shown, and it is formatted as the value minus one.
            // For example, 3 is formatted as 2.
            if (self.currentRole.getAttribute((byte) 24) > 0) {
                buffer.append("*9");
                buffer.append("\u798f\u7f18");
                buffer.append("\uff1a");
                buffer.append(
                        TextLayout
                                .formatValue(5751112, self.currentRole.getAttribute((byte) 24) - 1));
                self.actionBar.addLine(buffer.toString());
                buffer.setLength(0);
            }
            buffer.append("*9\u4eba\u6c14\uff1a");
            buffer.append(self.currentRole.getPopularity());
            self.actionBar.addLine(buffer.toString());
            buffer.setLength(0);
            String s2;
            // The line is skipped when the text is empty or equals one specific literal.
            if ((s2 = self.currentRole.getAttributeText((byte) 79)).length() > 0
                    && !s2.equals("\u65e0")) {
                buffer.append("*9\u5e08\u5085\uff1a");
                buffer.append(s2);
                self.actionBar.addLine(buffer.toString());
                buffer.setLength(0);
            }
        }
        this.fillSlots();
        ItemEquipForm form = this;
        // Stacks itemList 3 pixels below whichever is lower, actionBar or button 18121, and puts
        // actionMenu right under itemList.
        if (this.actionMenu.isEnabled()) {
            form.actionBar.refreshScroll();
            final int bottom = Math.max(form.actionBar.getBottomEdge(), form.findItem(18121).getBottomEdge());
            form.itemList.y = (short) (bottom + 3);
            form.actionMenu.y = (short) form.itemList.getBottomEdge();
        }
    }

    /**
     * For your own role, equipping is refused with a message when requiredLevel exceeds the role's
     * getOffsetX(). Otherwise request 1009/5 is sent and true is returned. For another role,
     * request 1009/81 carries the serial and the role's type id, and the method returns false.
     */
    public final boolean acceptOption(ItemData item) {
        if (this.isOwnRole()) {
            if (item.requiredLevel > this.currentRole.getOffsetX()) {
                WidgetFactory.getInstance()
                        .createTextField("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907\u3002");
                return false;
            }
            PacketList.sendShortInt(1009, (short) 5, item.serial);
            return true;
        } else {
            PacketList.sendShortTwoInts(1009, (short) 81, item.serial,
                    this.currentRole.getTypeId());
        }
        return false;
    }

    /**
     * Matches the option labels shown by onFocus and always returns true. Labels it does not
     * recognise are ignored. Each action works on the item in the focused slot, except the
     * exchange label, which opens the matching-items list.
     */
    public final boolean acceptInput(String s) {
        if (s.equals("\u67e5\u770b")) {
            final ItemData item = this.centerVertically();
            if (item != null)
                if (this.isOwnRole()) {
                    PacketDispatcher.requestPartyInfo(item.serial);
                } else {
                    Equipment equipment = (Equipment) item;
                    PacketDispatcher.requestItemInfo(item.serial, this.currentRole.getTypeId());
                }
        } else if (s.equals("\u5378\u4e0b")) {
            final ItemData item = this.centerVertically();
            if (item != null) {
                PacketList.sendShortInt(1009, (short) 6, item.serial);
            }
        } else if (s.equals("\u66f4\u6362")) {
            this.handleKeyEvent(0);
        } else if (s.equals("\u89e3\u5c01")) {
            final ItemData item = this.centerVertically();
            if (item != null) {
                Equipment equipment = (Equipment) item;
                PacketList.sendShortInt(1009, (short) 76, item.serial);
            }
        }
        return true;
    }

    /**
     * Linear search that returns the first entry whose category equals slot. It returns null when
     * slots is null or nothing matches.
     */
    private Equipment findItemBySlot(final int slot) {
        if (this.slots != null) {
            final int size = this.slots.size();
            for (int i = 0; i < size; ++i) {
                Equipment equipment;
                if ((equipment =
                        (Equipment) this.slots.elementAt(i)).category == slot) {
                    return equipment;
                }
            }
        }
        return null;
    }

    /**
     * Resets every slot button to its empty icon from sprite set 5801616, then places each
     * equipment entry on its button. The hint is refreshed last so it reflects the new contents.
     */
    private void fillSlots() {
        ButtonWidget buttonWidget;
        Sprite sprite;
        // Buttons 18101 to 18111 get icon frames 0 to 10 in order. Buttons 18116 and 18117 below
        // use frames 2 and 14.
        for (int i = 0; i < 11; ++i) {
            (buttonWidget = (ButtonWidget) this.findItem(i + 18101)).clear();
            sprite = new Sprite(5801616, i);
            final ButtonWidget buttonWidget2 = buttonWidget;
            buttonWidget.setIcon(sprite, (byte) 0);
        }
        (buttonWidget = (ButtonWidget) this.findItem(18116)).clear();
        sprite = new Sprite(5801616, 2);
        ButtonWidget button = buttonWidget;
        buttonWidget.setIcon(sprite, (byte) 0);
        (buttonWidget = (ButtonWidget) this.findItem(18117)).clear();
        sprite = new Sprite(5801616, 14);
        button = buttonWidget;
        buttonWidget.setIcon(sprite, (byte) 0);
        // Ids 18120 and 18121 are enabled and reset for camp roles; otherwise they are cleared and
        // disabled.
        if (this.currentRole.isCamp()) {
            this.findItem(18120).setEnabled(true);
            this.findItem(18121).setEnabled(true);
            for (int j = 0; j < 2; ++j) {
                (buttonWidget = (ButtonWidget) this.findItem(j + 18120)).clear();
                sprite = new Sprite(5801616, j + 11);
                button = buttonWidget;
                buttonWidget.setIcon(sprite, (byte) 0);
            }
        } else {
            ((ButtonWidget) this.findItem(18120)).clear();
            ((ButtonWidget) this.findItem(18121)).clear();
            this.findItem(18120).setEnabled(false);
            this.findItem(18121).setEnabled(false);
        }
        // Each entry goes to button category + 18100. For example, category 9 goes to 18109. A
        // category with no matching widget returns null and is skipped.
        final int size = this.slots.size();
        for (int k = 0; k < size; ++k) {
            Equipment equipment;
            if ((buttonWidget = (ButtonWidget) this
                    .findItem((equipment = (Equipment) this.slots.elementAt(k))
                            .category + 18100)) != null) {
                buttonWidget.setItem(equipment);
            }
        }
        this.updateHint();
    }

    /**
     * Clears itemList and the hint, then describes the focused slot. Your own item is shown
     * through BaseWindow. Another role's item shows its name plus a requirement line measured
     * against the player's own getOffsetX().
     */
    private void updateHint() {
        this.itemList.reset();
        this.setHint("");
        final ItemEquipForm form = this;
        if (form.focused != null && form.focused.id > 18100
                && form.focused.id <= 18121) {
            final Widget widget = form.focused;
            final int slot = widget.id % 18100;
            final ItemData itemBySlot =
                    form.findItemBySlot(slot);
            if (itemBySlot != null) {
                if (form.isOwnRole()) {
                    BaseWindow.show(form.itemList, itemBySlot, form);
                } else {
                    form.itemList.addLine(itemBySlot.getDisplayName());
                    String requirement;
                    if ((requirement = itemBySlot
                            .getLevelRequirement(Player.getPlayerHero().getOffsetX())) != null) {
                        form.itemList.addLine(requirement);
                    }
                }
            } else {
                // empty slot: show the slot's own name instead
                String s = null;
                String[] array =
                        {"\u5934\u76d4", "\u80a9\u7532", "\u94e0\u7532", "\u8170\u5e26", "\u817f\u7532",
                                "\u9879\u94fe", "\u62ab\u98ce", "\u62a4\u8155", "\u978b\u5b50",
                                "\u6b66\u5668", "\u6212\u6307"};
                // Ids 18101 to 18111 index the array with slot - 1, so 18101 gives index 0. 18116,
                // 18117, 18120 and 18121 have their own labels. Other ids in range, such as 18112
                // to 18115, 18118 and 18119, add no line.
                if (form.focused.id <= 18111) {
                    s = array[slot - 1];
                } else if (18116 == form.focused.id) {
                    s = "\u5916\u5957";
                } else if (18117 == form.focused.id) {
                    s = "\u5750\u9a91";
                } else if (18120 == form.focused.id) {
                    s = "\u7ea2\u7b26";
                } else if (18121 == form.focused.id) {
                    s = "\u9ec4\u7b26";
                }
                if (s != null) {
                    form.itemList.addLine(s);
                }
            }
        }
    }

    /**
     * Returns the equipment on the focused slot button, or null when focus is outside 18101 to
     * 18121. It reads focused without a null check, so a widget must have focus.
     */
    private Equipment centerVertically() {
        return (this.focused.id > 18100 && this.focused.id <= 18121)
                ? this.findItemBySlot(this.focused.id % 18100)
                : null;
    }

    /**
     * Focuses the button for the item's category first, so that handleKeyEvent's focusedId % 100
     * and centerVertically both see that slot. For example, category 9 focuses 18109. The item's
     * serial is then passed on.
     */
    public final void refreshItem(final ItemData itemData) {
        final ItemData itemData2 = itemData;
        this.focusById(ItemData.getCategory(itemData.code) + 18100);
        this.handleKeyEvent(itemData.serial);
    }

    /**
     * infoPanel is painted last, at the same origin, so it sits over the rest of the panel.
     */
    public final void paint(final Graphics graphics, final int x, final int y) {
        super.paint(graphics, x, y);
        this.infoPanel.paint(graphics, x, y);
    }
}
