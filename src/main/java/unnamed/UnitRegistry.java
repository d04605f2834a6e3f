/*
 * Keeps item units in four static vectors (inventory, equipped, storage and active) and an
 * id-to-label cache. findById searches inventory, equipped and storage in that order without
 * changing them, while findAny searches them in the same order but removes the match. activate
 * appends that removed unit to active with a new price, and storeById and storeAll move units from
 * active back into inventory. createUnit picks the subclass from the kind code, and sortByType
 * splits a vector by category into four lists and orders two of them.
 */
package unnamed;

import java.util.Vector;

/**
 * 实体对象的静态容器与查找方法
 */
public final class UnitRegistry {
    public static byte initialLevel = 4;
    public static byte initialStage = 5;
    /**
     * Maps integer ids to label strings through putName, removeName and getName; clearAll empties
     * it.
     */
    private static IntHashtable labelCache = new IntHashtable(2);
    private static Vector inventory = new Vector(5);
    private static Vector equipped = new Vector(2);
    private static Vector storage = new Vector(5);
    private static Vector active = new Vector();
    public static byte currentMode;

    /**
     * Leaves currentMode, initialLevel and initialStage untouched.
     */
    public static void clearAll()	{
        // 只删除容器中的对象
        inventory.removeAllElements();
        equipped.removeAllElements();
        storage.removeAllElements();
        active.removeAllElements();
        labelCache.clear();
    }

    /**
     * An invalid code gives a plain ItemData. A valid elite kind gives an EliteCombatant, and any
     * other valid code gives an Equipment.
     */
    public static ItemData createUnit(int id, int kind) {
        ItemData unit;
        if ( !ItemData.isValidCode(kind)) {
            unit = new ItemData(id, kind);
        } else if (ItemData.isEliteKind(kind)) {
            unit = new EliteCombatant(id, kind);
        } else
			unit = new Equipment(id, kind);
        return unit;
    }

    public static Vector getActive() {
        return active;
    }

    /**
     * Counts inventory and active only; equipped and storage units are not included.
     */
    public static int getCount() {
        return inventory.size() + active.size();
    }

    /**
     * Because findAny removes the unit from its container, the unit is moved into active rather
     * than shared. Its price is overwritten with value, and an unknown id changes nothing.
     */
    public static void activate(int id, int value) {
        ItemData unit = UnitRegistry.findAny(id);
        if (unit != null) {
            unit.price = value;
            active.addElement(unit);
        }
    }

    /**
     * Looks only in active; a unit that is not active is left where it is.
     */
    public static void storeById(int id) {
        ItemData unit = UnitRegistry.removeIn(id, active);
        if (unit != null) {
            inventory.addElement(unit);
        }
    }

    /**
     * Copies in active's order, then empties active, so each unit ends up only in inventory.
     */
    public static void storeAll() {
        int size = active.size();
        for (int index = 0; index < size; ++index) {
            inventory.addElement(active.elementAt(index));
        }
        active.removeAllElements();
    }

    public static Vector getInventory() {
        return inventory;
    }

    public static Vector getEquipped() {
        return equipped;
    }

    public static Vector getStorage() {
        return storage;
    }

    /**
     * Matches on serial. If the same serial sits in several containers, the inventory copy wins,
     * then equipped, then storage.
     */
    public static ItemData findById(int id)	{
        ItemData unit = UnitRegistry.findIn(id, inventory);
        if (unit != null) {
            return unit;
        }
        unit = UnitRegistry.findIn(id, equipped);
        if (unit != null) {
            return unit;
        }
        unit = UnitRegistry.findIn(id, storage);
        if (unit !=null) {
            return unit;
        }
        return null;
    }

    public static ItemData findIn(int id, final Vector list) {
        ItemData unit;
        int index = 0;
        int size = list.size();
        while (index < size) {
            unit = (ItemData)list.elementAt(index);
            if (unit.serial == id) {
                return unit;
            }
            index++;
        }
        return null;
    }

    /**
     * Matches the item code, not the position in the vector, and searches only inventory.
     */
    public static ItemData findByIndex(final int index) {
        ItemData unit;
        int i = 0;
        int size = inventory.size();
        while (i < size) {
            unit = (ItemData)inventory.elementAt(i);
            if (unit.code == index) {
                return unit;
            }
            i++;
        }
        return null;
    }

    /**
     * Removes the found unit from its container, so callers own it afterwards.
     */
    public static ItemData findAny(int id)	{
        ItemData unit = UnitRegistry.removeIn(id, inventory);
        if (unit != null) {
            return unit;
        }
        unit = UnitRegistry.removeIn(id, equipped);
        if (unit != null) {
            return unit;
        }
        unit = UnitRegistry.removeIn(id, storage);
        if (unit != null) {
            return unit;
        }
        return null;
    }

    /**
     * Removes only the first unit with a matching serial. The cached size stays valid because the
     * method returns right after removal.
     */
    public static ItemData removeIn(int id, Vector list) {
        ItemData unit;
        int index = 0;
        int size = list.size();
        while (index < size) {
            unit = (ItemData)list.elementAt(index);
            if (unit.serial == id) {
                list.removeElementAt(index);
                return unit;
            }
            index++;
        }
        return null;
    }

    /**
     * Source is walked from last to first, so each list first receives its units in reverse order.
     * Units whose category is not 100, 150, 160 or 170 go to no list, and source itself is not
     * modified.
     */
    public static void sortByType(Vector source, Vector list150, Vector list100, Vector list160, Vector list170) {
        int j;
        int downPos = 0;
        int size = source.size();
        ItemData unit = null;
        int i = size - 1;
        while (i >= 0) {
            unit = (ItemData)source.elementAt(i);
            switch (GameUtils.toUnsigned(unit.category)) {
                case 100: {
                    list100.addElement(unit);
                    break;
                }
                case 160: {
                    list160.addElement(unit);
                    break;
                }
                case 170: {
                    list170.addElement(unit);
                    break;
                }
                case 150: {
                    list150.addElement(unit);
                }
            }
            --i;
        }
        // Bubble sort of list150 into ascending weight. Swaps happen only on strictly greater
        // weight, so equal weights keep their relative order; for example, weights 3, 1, 2 end as
        // 1, 2, 3.
        final Vector sortedVector = list150;
        int sortSize = list150.size();
        int lapIndex = 0;
        while (lapIndex < sortSize) {
            j = 0;
            while (j < sortSize - lapIndex - 1) {
                unit = (ItemData)sortedVector.elementAt(j);
                final ItemData unitB = (ItemData)sortedVector.elementAt(j + 1);
                if (unit.weight > unitB.weight) {
                    sortedVector.setElementAt(unitB, j);
                    sortedVector.setElementAt(unit, j + 1);
                }
                ++j;
            }
            ++lapIndex;
        }
        // Bubble sort of list100 into descending grade, again keeping ties in place.
        final Vector sortedVector2 = list100;
        sortSize = list100.size();
        int lapCount = 0;
        while (lapCount < sortSize) {
            j = 0;
            while (j < sortSize - lapCount - 1) {
                unit = (ItemData)sortedVector2.elementAt(j);
                final ItemData unitC = (ItemData)sortedVector2.elementAt(j + 1);
                if (unit.grade < unitC.grade) {
                    sortedVector2.setElementAt(unitC, j);
                    sortedVector2.setElementAt(unit, j + 1);
                }
                ++j;
            }
            ++lapCount;
        }
        // 与玩家当前状态不符的装备移到列表末尾
        i = 0;
        downPos = 0;
        while (i < list100.size() - downPos) {
            unit = (Equipment)list100.elementAt(i);
            if ((unit.hasFlag(512) && Player.getInstance().isActive())
                    || (unit.hasFlag(1024) && !Player.getInstance().isActive())) {
                list100.removeElementAt(i);
                list100.addElement(unit);
                ++downPos;
            } else {
                ++i;
            }
        }
    }

    public static void putName(final int id, final String data) {
        labelCache.put(id, data);
    }

    public static void removeName(final int id) {
        labelCache.remove(id);
    }

    public static String getName(final int id) {
        return (String)labelCache.get(id);
    }

    /**
     * Returns the code of the first storage unit in category 10, or -1 if there is none. Every
     * storage element is cast to Equipment.
     */
    public static int findFirstReady() {
        int index = 0;
        int size = storage.size();
        while (index < size) {
            final Equipment equipment = (Equipment) storage.elementAt(index);
            if (equipment.isCategory((byte) 10)) {
                return equipment.code;
            }
            index++;
        }
        return -1;
    }

    /**
     * Same scan as findFirstReady with a caller-chosen category, returning the unit itself or
     * null.
     */
    public static Equipment findReady(final byte type) {
        int index = 0;
        int size = storage.size();
        while(index < size) {
            final Equipment equipment = (Equipment)storage.elementAt(index);
            if(equipment.isCategory(type)) {
                return equipment;
            }
            ++index;
        }
        return null;
    }
}
