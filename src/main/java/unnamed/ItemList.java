package unnamed;

import java.util.Vector;

/**
 * Holds an ordered list of ItemRef entries. Two shared lists exist, at slot 0 (filled by
 * initPrimary) and slot 1 (filled by initSecondary).
 */
public final class ItemList {

    public Vector items = new Vector();

    /**
     * getInstance returns null for a slot until its init method has run.
     */
    private static ItemList[] instances = new ItemList[3];

    /**
     * Lookup table used by {@link #decodeItemId(int)} for indices 0-12.
     */
    private static final int[] ITEM_PROP_TABLE = {
        0, 399161600, 399161601, 398161601, 399161603, 399161604,
        399161605, 399161606, 399161607, 399161608, 398161610,
        398161615, 399161609
    };

    /**
     * The index must be non-negative. An index at or past the end returns null instead of
     * throwing.
     */
    public final ItemRef getItem(int index) {
        if (index < items.size()) {
            return (ItemRef) items.elementAt(index);
        }
        return null;
    }

    /**
     * Passes the two values on to the item at position {@code index}.
     */
    public final void invokeItem(byte index, int kind, int id) {
        // An index at or past the end is ignored, so nothing is changed and nothing is reported.
        if (index < items.size()) {
            ((ItemRef) items.elementAt(index)).decode(kind, id);
        }
    }

    /**
     * For every item whose kind is 0 and id is non-zero, writes the 1‑based
     * item index into the byte array at position (item.id - 1).
     */
    public final void markSlots(byte[] arr) {
        // Example: an item at list index 2 with kind 0 and id 5 writes 3 into arr[4]. Values are
        // 1-based so that 0 can still mean "no item". When two items share an id, the later one
        // wins. Ids past the array end are skipped.
        int n = items.size();
        for (int i = 0; i < n; i++) {
            ItemRef item = (ItemRef) items.elementAt(i);
            if (item.id != 0 && item.type == 0) {
                int slot = item.id - 1;
                if (slot < arr.length) {
                    arr[slot] = (byte) (i + 1);
                }
            }
        }
    }

    /**
     * Dispatches the action associated with the item at position {@code index}.
     */
    public final boolean useItem(int index) {
        // Out-of-range indices return false before any lookup.
        if (index < 0 || index >= items.size()) {
            return false;
        }
        ItemRef item = (ItemRef) items.elementAt(index);
        // Kinds other than 0, 1 and 2 match no case and still return true.
        switch (item.type) {
            case 0:
                // Built-in UI action commands
                switch (item.id) {
                    // Only id 0 and unknown ids report false. Every handled built-in id returns
                    // true.
                    case 0:  return false;
                    case 1:  ComponentFactory.getInstance().getOrCreate(5); break;
                    // Cases 2, 4, 6 and 8 differ only in which key code they store in heldKey.
                    case 2:  MainCanvas.getInstance().heldKey = Config.keyCodes[4];  MainCanvas.gestureTimer.startTime = 0L; break;
                    case 3:  ((EquipScreen) ComponentFactory.getInstance().getOrCreate(18)).setRole(Player.getInstance(), UnitRegistry.getStorage()); break;
                    case 4:  MainCanvas.getInstance().heldKey = Config.keyCodes[2];  MainCanvas.gestureTimer.startTime = 0L; break;
                    case 5:  ComponentFactory.getInstance().dispatchCommand(Config.keyCodes[6]); break;
                    case 6:  MainCanvas.getInstance().heldKey = Config.keyCodes[3];  MainCanvas.gestureTimer.startTime = 0L; break;
                    case 7:  ComponentFactory.getInstance().getOrCreate(399); break;
                    case 8:  MainCanvas.getInstance().heldKey = Config.keyCodes[5];  MainCanvas.gestureTimer.startTime = 0L; break;
                    case 9:  ComponentFactory.getInstance().getOrCreate(300); break;
                    case 10: ComponentFactory.getInstance().getOrCreate(21); break;
                    case 11: {
                        // initialMode cycles through 0..4, and the step after 4 wraps to 0.
                        if (++MainScreen.initialMode > 4) {
                            MainScreen.initialMode = 0;
                        }
                        StringBuffer sb = new StringBuffer();
                        // The five branches differ only in the final text appended.
                        if (MainScreen.initialMode == 0)      { sb.append("显示："); sb.append(" *2"); sb.append("全部显示");   ComponentFactory.getInstance().createTextFieldWithLimit(sb.toString(), 500); }
                        else if (MainScreen.initialMode == 1) { sb.append("显示："); sb.append(" *2"); sb.append("不显名字"); ComponentFactory.getInstance().createTextFieldWithLimit(sb.toString(), 500); }
                        else if (MainScreen.initialMode == 2) { sb.append("显示："); sb.append(" *2"); sb.append("不显宠物"); ComponentFactory.getInstance().createTextFieldWithLimit(sb.toString(), 500); }
                        else if (MainScreen.initialMode == 3) { sb.append("显示："); sb.append(" *2"); sb.append("全部屏蔽"); ComponentFactory.getInstance().createTextFieldWithLimit(sb.toString(), 500); }
                        else if (MainScreen.initialMode == 4) { sb.append("显示："); sb.append(" *2"); sb.append("自动屏蔽"); ComponentFactory.getInstance().createTextFieldWithLimit(sb.toString(), 500); }
                        sb.setLength(0);
                        IsoMap.getInstance().markDirty();
                        break;
                    }
                    case 12: IsoMap.getInstance().updateCycle(); break;
                    case 13: ComponentFactory.getInstance().getOrCreate(46); break;
                    case 14: ComponentFactory.getInstance().createSelectMenuEx(GameState.petList, (String[]) null, 0, true, true, (WidgetContainer) null); break;
                    case 15:
                        if (Player.getInstance().isFlagged()) {
                            ComponentFactory.getInstance().getOrCreate(80);
                        } else {
                            ComponentFactory.getInstance().createTextField("您还没有队伍");
                        }
                        break;
                    case 16: ComponentFactory.getInstance().getOrCreate(301); break;
                    case 17: ComponentFactory.getInstance().getOrCreate(45); break;
                    case 18: ComponentFactory.getInstance().refreshPlayerList(10); break;
                    default: return false;
                }
                return true;
            // A missing bag item shows a message but still returns true.
            case 1: {
                // Raw item by slot
                ItemData slot = UnitRegistry.findByIndex(item.id);
                if (slot == null) {
                    ComponentFactory.getInstance().createTextField("物品已用完");
                } else {
                    GameUi.dispatchItemUse(slot);
                }
                break;
            }
            // An unknown skill id does nothing and still returns true.
            case 2: {
                // Skill use
                Skill skill = GameState.tradeState.findById(item.id);
                if (skill != null) {
                    GameUi.useSkill(skill);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Returns the first entry with a matching id, or -1 if there is none. The kind is not
     * compared.
     */
    public final int indexOfId(int id) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            if (((ItemRef) items.elementAt(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    /** Initializes the primary action list from packed property ids. */
    public static void initPrimary() {
        // The list is created lazily, then cleared so that repeated calls rebuild it instead of
        // appending.
        if (null == instances[0]) {
            instances[0] = new ItemList();
        }
        Vector vec = instances[0].items;
        vec.removeAllElements();
        for (int i = 1; i <= 12; i++) {
            ItemRef item = new ItemRef();
            item.id = i;
            // This matches encodeItemId(i). For example, i = 1 gives 398161601.
            item.count = 398161600 + i;
            // Only indices 1..12 are read, so menuActionNames needs at least 13 entries.
            item.name = GameText.menuActionNames[i];
            vec.addElement(item);
        }
    }

    /** Initializes the secondary action list, taking values from the lookup table. */
    public static void initSecondary() {
        if (null == instances[1]) {
            instances[1] = new ItemList();
        }
        Vector vec = instances[1].items;
        vec.removeAllElements();
        for (int i = 1; i <= 12; i++) {
            ItemRef item = new ItemRef();
            item.id = i;
            // The id is used directly as a table index. For example, i = 3 yields
            // ITEM_PROP_TABLE[3] = 398161601.
            item.table = 1;
            item.count = decodeItemId(i);
            item.name = GameText.battleActionNames[i];
            vec.addElement(item);
        }
    }

    /**
     * Fills the pet list (slot 2) with the five pet battle commands. They are the same actions as
     * the first five battle commands, so they take the same packed ids.
     */
    public static void resetPet() {
        if (null == instances[2]) {
            instances[2] = new ItemList();
        }
        Vector vec = instances[2].items;
        vec.removeAllElements();
        for (int i = 1; i <= 5; i++) {
            ItemRef item = new ItemRef();
            item.id = i;
            item.table = 2;
            item.count = decodeItemId(i);
            item.name = GameText.battleCommandSlots[i];
            vec.addElement(item);
        }
    }

    /** Initializes both action lists (primary + secondary). */
    public static void initAll() {
        // Both lists are cleared and rebuilt. Neither call depends on the other.
        initPrimary();
        initSecondary();
        resetPet();
    }

    /**
     * which must be 0, 1 or 2 (the pet list). Any other value throws.
     */
    public static ItemList getInstance(byte which) {
        return instances[which];
    }

    /** Offsets an index into the packed property id range; returns 0 if the value has a non-zero billions part. */
    public static int encodeItemId(int index) {
        // Values strictly between -1000000000 and 1000000000 pass, and % leaves them unchanged.
        // For example, 5 becomes 398161605; anything with a magnitude of a billion or more returns
        // 0.
        if (0 == index / 1000000000) {
            return (index % 1000000000) + 398161600;
        }
        return 0;
    }

    /** Looks an index up in the property table; returns 0 if the value has a non-zero billions part. */
    public static int decodeItemId(int packed) {
        // Only 0..12 are valid, since the table has 13 entries. Index 0 maps to 0. The value is a
        // table index, not a result of encodeItemId.
        if (0 == packed / 1000000000) {
            int index = packed % 1000000000;
            return ITEM_PROP_TABLE[index];
        }
        return 0;
    }
}
