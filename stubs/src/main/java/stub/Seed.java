/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The stand-in's starting data,
 * all in this one place: each area of the server takes its seed from here.
 */
package stub;

final class Seed {
    private Seed() {
    }

    // ---- start exchange: the one server of the server list, and the map a new role enters
    static final String SERVER_NAME = "示例一区";
    static final String START_MAP_NAME = "新手村";

    // ---- the map's other occupants, which the map area puts beside the hero: a second player,
    // an NPC and a monster (ids and names; the areas that need them read them from here)
    static final int OTHER_PLAYER_ID = 2000001;
    static final String OTHER_PLAYER_NAME = "路人甲";
    static final int NPC_ID = 3000001;
    static final String NPC_NAME = "村长";
    static final int MONSTER_ID = 4000001;
    static final String MONSTER_NAME = "野猪";

    // ---- items (ItemArea): what a new hero carries, wears and keeps in the warehouse, and the
    // attributes that items change. Codes: the category is (code / 10^7) % 100, 1 to 21 being
    // equipment (3 铠甲, 9 鞋子, 10 武器; a weapon's kind is (code / 10^5) % 100, 6 剑); the
    // last digit is the grade. Arguments: code, name, bag tab, count, stack size, flags, use
    // flags, level, price, health it gives, stats (物攻 物防 法攻 法防), description.
    static final int BAG_LIMIT = 5, WAREHOUSE_LIMIT = 3, SILVER = 1000, WAREHOUSE_SILVER = 200;
    static final int HEALTH = 60, MAX_HEALTH = 100, MAX_MANA = 80, WEAPON_KINDS = 0x1fff;
    /** The hero's own 物攻 物防 法攻 法防 速度 (attributes 44 to 48), before what it wears. */
    static final int[] STATS = { 10, 8, 6, 5, 20 };
    static final ItemArea.Item SWORD = new ItemArea.Item(100600000, "青锋剑", ItemArea.TAB_EQUIPMENT, 1, 1, 0, 0, 1,
            120, 0, new short[] { 12, 0, 0, 0 }, "一柄寻常的铁剑。");
    static final ItemArea.Item GREAT_SWORD = new ItemArea.Item(100600001, "玄铁重剑", ItemArea.TAB_EQUIPMENT, 1, 1, 0,
            0, 30, 3000, 0, new short[] { 60, 0, 0, 0 }, "三十级方可装备。");
    static final ItemArea.Item ARMOUR = new ItemArea.Item(30000000, "布衣", ItemArea.TAB_EQUIPMENT, 1, 1, 0, 0, 1, 80,
            0, new short[] { 0, 6, 0, 2 }, "粗布缝制的衣服。");
    static final ItemArea.Item BOOTS = new ItemArea.Item(90000000, "草鞋", ItemArea.TAB_EQUIPMENT, 1, 1, 0, 0, 1, 20,
            0, new short[] { 0, 1, 0, 0 }, "草编的鞋子。");
    static final ItemArea.Item POTION = new ItemArea.Item(310000001, "小还丹", ItemArea.TAB_GOODS, 5, 20,
            ItemArea.ON_SELF | ItemArea.STACKS, ItemArea.USABLE, 1, 10, 30, null, "服用后恢复30点生命。");
    static final ItemArea.Item ORE = new ItemArea.Item(322200000, "玄铁矿", ItemArea.TAB_MATERIAL, 8, 20,
            ItemArea.STACKS, 0, 0, 5, 0, null, "打造装备的材料。");

    static ItemArea.Item[] bag() {
        return new ItemArea.Item[] { SWORD, GREAT_SWORD, POTION, ORE };
    }

    static ItemArea.Item[] worn() {
        return new ItemArea.Item[] { ARMOUR };
    }

    static ItemArea.Item[] warehouse() {
        return new ItemArea.Item[] { BOOTS };
    }

    static ItemArea.Item[] all() {
        return new ItemArea.Item[] { SWORD, GREAT_SWORD, ARMOUR, BOOTS, POTION, ORE };
    }
}
