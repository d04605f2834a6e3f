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

    // ---- HUD (22a): the category trees of screens 340-343 (CategoryArea), for the roots the menus
    // open (仙石商店 2100, 商店仙晶 2000, 打造装备 2200, 宠物仓库 2400, 排行榜 1000). A row: category
    // id, its name, then (entry id, entry name) pairs; an entry without a row of its own is a leaf.
    static final Object[][] CATEGORIES = {
        { 2100, "仙石商店", 2110, "药品", 2120, "宝石", 2130, "宠物" },
        { 2110, "药品", 2111, "回复药", 2112, "状态药" },
        { 2120, "宝石", 2121, "五行石", 2122, "镶嵌宝石" },
        { 2130, "宠物", 2131, "宠物蛋", 2132, "宠物药" },
        { 2000, "商店仙晶", 2010, "热卖", 2020, "道具" },
        { 2010, "热卖", 2011, "本周热卖", 2012, "限时折扣" },
        { 2020, "道具", 2021, "功能道具", 2022, "经验道具" },
        { 2200, "打造装备", 2210, "武器", 2220, "防具", 2230, "饰品" },
        { 2210, "武器", 2211, "10级武器", 2212, "20级武器" },
        { 2220, "防具", 2221, "10级防具", 2222, "20级防具" },
        { 2230, "饰品", 2231, "10级饰品", 2232, "20级饰品" },
        { 2400, "宠物仓库", 2410, "仓库一", 2420, "仓库二" },
        { 2410, "仓库一", 2411, "寄存宠物", 2412, "取回宠物" },
        { 2420, "仓库二", 2421, "寄存宠物", 2422, "取回宠物" },
        { 1000, "排行榜", 1010, "等级排行", 1020, "财富排行", 1030, "宠物排行" },
        { 1010, "等级排行", 1011, "全服", 1012, "本门派" },
        { 1020, "财富排行", 1021, "银两", 1022, "仙晶" },
        { 1030, "宠物排行", 1031, "战力", 1032, "成长" },
    };
    // ---- map area: the maps the stand-in knows (the client ships res/map/<id>.map.* and lists
    // them in res/mapworld.o, with the same ids) and where a hero lands on one; where the occupants above stand (all
    // more than 3 tiles from the start, so that 操作 opens its list there), the NPC's dialog, a
    // herb to gather and the way to the second map
    static final String[] MAP_NAMES = { START_MAP_NAME, "青木林" }; // map i + 1
    static final int MAP_START_X = 10, MAP_START_Y = 10;
    static final int LOOK = 100000; // the sprite (res/role/<id>.dat) of the NPC, monster and herb: as the hero's, none ships
    static final int OTHER_PLAYER_X = 10, OTHER_PLAYER_Y = 14, OTHER_PLAYER_SECT = 1;
    static final int NPC_X = 14, NPC_Y = 10;
    static final String NPC_GREETING = "欢迎来到新手村，要买些什么吗？";
    static final String[] NPC_CHOICES = { "商店", "离开" };
    static final int MONSTER_X = 6, MONSTER_Y = 6;
    static final int HERB_ID = 5000001, HERB_X = 14, HERB_Y = 14, HERB_SECONDS = 3;
    static final String HERB_NAME = "草药", HERB_ACTION = "采集";
    static final int WAY_ID = 6001, WAY_X = 18, WAY_Y = 18;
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
    // ---- social (SocialArea, MailArea): the second player's level (30 or more, so a new hero
    // can ask it to be its master), an enemy the hero already has, and the hero's mail:
    // {sender, text, attached item, count} (no item: null, 0)
    static final int OTHER_PLAYER_LEVEL = 35;
    static final String ENEMY_NAME = "恶霸";
    static final int ENEMY_ID = 2000002;
    static final Object[][] MAIL = {
        { "系统", "欢迎来到新手村，送你一些小还丹。", POTION, 5 },
        { OTHER_PLAYER_NAME, "有空一起组队吧！", null, 0 },
    };
    static final String MAIL_DATE = "2026-12-17";
    // ---- battle (BattleArea): the monster's and the second player's fighting values, the
    // round's time, the hero's skills (Skill's slots: name, id, level, top level, icon, HP cost,
    // MP cost, flags (2 usable in battle), list slot, requirement, 2 prerequisites, target kind
    // (21 one enemy), tree slot, ready) and their descriptions (1103/1), a skill's power and what a won fight gives: experience
    // and a potion that only works in battle (use flag 1; ItemArea.give puts it in the bag)
    static final int MONSTER_HP = 40, MONSTER_ATTACK = 10, MONSTER_DEFENCE = 4, MONSTER_EXP = 30;
    static final int OTHER_PLAYER_HP = 80, OTHER_PLAYER_ATTACK = 14, OTHER_PLAYER_DEFENCE = 8;
    static final int ROUND_SECONDS = 30, SKILL_POWER = 20;
    static final Object[][] SKILLS = {
        { "烈火掌", 1001, 1, 10, 0, 0, 30, 2, 0, 0, 0, 0, 21, 0, 0 },
        { "天雷诀", 1002, 1, 10, 0, 0, 120, 2, 1, 0, 0, 0, 21, 1, 0 },
    };
    static final String[] SKILL_TEXTS = { "掌出烈火，灼伤一个敌人。", "引天雷击敌，法力消耗极大。" };
    static final ItemArea.Item LOOT = new ItemArea.Item(310000002, "金创药", ItemArea.TAB_GOODS, 1, 20,
            ItemArea.ON_SELF | ItemArea.STACKS, 1, 1, 20, 40, null, "战斗中服用，恢复40点生命。");

    static Object[] skill(int id) {
        for (Object[] skill : SKILLS) {
            if ((Integer) skill[1] == id) {
                return skill;
            }
        }
        return null;
    }
}
