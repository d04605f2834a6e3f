/*
 * Shows a three-tab picker whose lists are built lazily from shared game state and cached on the
 * instance. Tab 0 lists bag-container skills, tab 1 lists bag items deduplicated by code, and tab
 * 2 lists numbered level entries, each filtered by mode. Switching tabs calls refreshList. Picking
 * a row opens an option menu, and the chosen option arrives in acceptInput, which reads the row
 * from the cache matching the current tab. Mode and target must be set before the first refresh,
 * because nothing here rebuilds a cache once it exists.
 */
package unnamed;

import java.util.Vector;

/**
 * Picker dialog with a 3-tab bar and a list of entries for the selected tab.
 * The mode (0 or 1) selects which entries each tab offers.
 *
 *   Widget map:
 *   313001 - tabBar
 *   313002 - itemList: scrollable list for selected tab
 */
public final class ItemPickerPanel extends ContainerPanel {
    ItemGridView tabBar;           // 313001
    ScrollList itemList;           // 313002
    byte mode;                     // 0 or 1
    private Vector slotEntries;    // Skill entries for tab 0
    private Vector filteredItems;  // items filtered by current mode
    private ItemList levelList;
    byte target;                   // sent along with the chosen code

    /** Initialize tab and list */
    protected final void onLoaded() {
        tabBar = (ItemGridView) findItem(313001);
        tabBar.addFlag(8912912);
        itemList = (ScrollList) findItem(313002);
        itemList.addFlag(2);
    }

    /** Check if an item with this code is already in filteredItems */
    private boolean scrollDown(int code) {
        for (int i = 0; i < filteredItems.size(); i++) {
            ItemData item = (ItemData) filteredItems.elementAt(i);
            if (item.code == code) return true;
        }
        return false;
    }

    /** Build filteredItems from bag based on mode */
    private void buildFilteredItems() {
        filteredItems = new Vector();
        Vector bagItems = ItemRegistry.getBagItems();
        if (mode == 0) {
            // Items with status 2, each code only once
            for (int i = 0; i < bagItems.size(); i++) {
                ItemData item = (ItemData) bagItems.elementAt(i);
                // Only the first bag item with a given code is kept. Later items with the same
                // code are skipped even if their other data differs.
                if (item.hasStatus(2) && !scrollDown(item.code)) {
                    filteredItems.addElement(item);
                }
            }
        } else if (1 == mode) {
            // Items with status 1, each code only once
            for (int i = 0; i < bagItems.size(); i++) {
                ItemData item = (ItemData) bagItems.elementAt(i);
                if (item.hasStatus(1) && !scrollDown(item.code)) {
                    filteredItems.addElement(item);
                }
            }
        }
    }

    /**
     * Fills levelList with entries 1 to 18 in mode 0 or 1 to 12 in mode 1, each decoded from its
     * index and an id from ItemList. Any other mode leaves the list empty.
     */
    private void buildLevelEntries() {
        levelList = new ItemList();
        int i;
        if (mode == 0) {
            for (i = 1; i <= 18; i++) {
                ItemRef ref = new ItemRef();
                ref.decode(i, ItemList.encodeItemId(i));
                levelList.items.addElement(ref);
            }
        } else if (1 == mode) {
            for (i = 1; i <= 12; i++) {
                ItemRef ref2 = new ItemRef();
                // Only mode-1 refs get table set to the mode; mode-0 refs keep the default.
                ref2.table = mode;
                ref2.decode(i, ItemList.decodeItemId(i));
                levelList.items.addElement(ref2);
            }
        }
    }

    protected final void onDetach(Widget src) {
        // A tab change rebuilds the list. A row pick opens a menu whose choice comes back through
        // acceptInput.
        if (tabBar == src) {
            refreshList();
        } else if (itemList == src) {
            // Tabs 0 and 2 offer only "设置"; tab 1 also offers "查看".
            if (tabBar.getCursor() == 0
                    || tabBar.getCursor() == 2) {
                String[] opts = { "设置" };
                WidgetFactory.getInstance().showOptions(opts, this);
            } else if (tabBar.getCursor() == 1) {
                String[] opts2 = { "设置", "查看" };
                WidgetFactory.getInstance().showOptions(opts2, this);
            }
        }
    }

    /**
     * Always returns true. For "设置" the selected row is resolved to a code from the current tab's
     * cache. A code of 0, whether from an out-of-range selection or a zero id, sends nothing and
     * keeps the panel open.
     */
    public final boolean acceptInput(String input) {
        if (input.equals("设置")) {
            int selIdx = itemList.getSelected();
            int code = 0;
            switch (tabBar.getCursor()) {
                case 0:
                    if (slotEntries != null
                            && selIdx < slotEntries.size()) {
                        Skill sk = (Skill) slotEntries.elementAt(selIdx);
                        code = sk.getId();
                    }
                    break;
                case 1:
                    if (filteredItems != null
                            && selIdx < filteredItems.size()) {
                        ItemData item = (ItemData) filteredItems.elementAt(selIdx);
                        code = item.code;
                    }
                    break;
                case 2:
                    if (levelList != null
                            && selIdx < levelList.items.size()) {
                        ItemRef lref = (ItemRef) levelList.items.elementAt(selIdx);
                        code = lref.id;
                    }
                    break;
            }
            if (code != 0) {
                // Pack: code + tab offset (2, 1, 0) * 1000000000
                int packed = code + 1000000000 * new byte[] { 2, 1, 0 }[tabBar.getCursor()];
                // Subtype is 3 in mode 0 and 7 otherwise, and target goes as the trailing byte.
                // showMessage runs only after a send.
                PacketList.sendByteIntByte(
                        1523, mode == 0 ? (byte) 3 : (byte) 7, packed, target);
                showMessage();
            }
        } else if (input.equals("查看")) {
            ItemPickerPanel self = this;
            // "查看" acts only on tab 1, sending opcode 1032 subtype 2 with the item code; other
            // tabs ignore it.
            if (0 != self.tabBar.getCursor()) {
                if (1 == self.tabBar.getCursor()) {
                    ItemData item = (ItemData) self.filteredItems.elementAt(self.itemList.getSelected());
                    PacketList.sendByteInt(1032, (byte) 2, item.code);
                }
            }
        }
        return true;
    }

    /** Rebuild item list based on current tab and mode */
    void refreshList() {
        // The list is cleared first, so each call redraws the current tab from its cache.
        itemList.reset();
        int i;
        if (0 == tabBar.getCursor()) {
            // tab 0: skills from the bag container
            if (slotEntries == null) {
                ItemPickerPanel self = this;
                self.slotEntries = new Vector();
                if (self.mode == 0) {
                    // Mode 0: positive slot count and FLAG_VISIBLE set
                    for (i = 0; i < GameState.bagContainer.items.size(); i++) {
                        Skill slot5Sk = GameState.bagContainer.getSkillAt(i);
                        if (slot5Sk.getAttribute(Skill.SLOT_COUNT) > 0
                                && slot5Sk.hasFlag((int) Skill.FLAG_VISIBLE))
                        {
                            self.slotEntries.addElement(slot5Sk);
                        }
                    }
                } else if (1 == self.mode) {
                    // Mode 1: positive slot count, SLOT_HP != -1, FLAG_SPECIAL not set
                    for (i = 0; i < GameState.bagContainer.items.size(); i++) {
                        Skill slotSk = GameState.bagContainer.getSkillAt(i);
                        if (slotSk.getAttribute(Skill.SLOT_COUNT) > 0
                                && slotSk.getAttribute(Skill.SLOT_HP) != -1
                                && !slotSk.hasFlag((int) Skill.FLAG_SPECIAL))
                        {
                            self.slotEntries.addElement(slotSk);
                        }
                    }
                }
            }
            // Each row gets an icon number from the skill's SLOT_COST attribute via
            // GameUtils.encodeDate, followed by its display name passed with 25.
            for (i = 0; i < slotEntries.size(); i++) {
                Skill s = (Skill) slotEntries.elementAt(i);
                int skIcon = GameUtils.encodeDate(s.getAttribute(Skill.SLOT_COST));
                itemList.addItemNumber(skIcon);
                itemList.addItemText(s.getDisplayName(), 25);
            }
        } else if (1 == tabBar.getCursor()) {
            // tab 1: filtered bag items
            if (filteredItems == null) {
                buildFilteredItems();
            }
            // filteredItems is built on the first visit to tab 1 and reused afterwards.
            int itemCount = filteredItems.size();
            for (i = 0; i < itemCount; i++) {
                ItemData it = (ItemData) filteredItems.elementAt(i);
                int iconRef = GameUtils.encodeDate(it.iconId);
                itemList.addItemNumber(iconRef);
                itemList.addItemText(it.title, 25);
            }
        } else if (2 == tabBar.getCursor()) {
            // tab 2: numbered level entries
            if (levelList == null) {
                buildLevelEntries();
            }
            int lvlCount = levelList.items.size();
            for (i = 0; i < lvlCount; i++) {
                ItemRef lref = (ItemRef) levelList.items.elementAt(i);
                // Level rows use the ref's own value as the icon number rather than going through
                // encodeDate.
                itemList.addItemNumber(lref.getValue());
                itemList.addItemText(lref.name, 25);
            }
        }
    }
}
