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
    // them in res/mapworld.o, with the same ids) and where a hero lands on one; where the
    // occupants above stand (all more than 3 tiles from the start, so that 操作 opens its list
    // there), the NPC's dialog, a herb to gather and the way to the second map
    static final String[] MAP_NAMES = { START_MAP_NAME, "青木林" }; // map i + 1
    static final int MAP_START_X = 10, MAP_START_Y = 10;
    static final int LOOK = 100000; // the sprite (res/role/<id>.dat) of the NPC, monster and herb: as the hero's, none ships
    static final int OTHER_PLAYER_X = 10, OTHER_PLAYER_Y = 14, OTHER_PLAYER_SECT = 1;
    static final int NPC_X = 14, NPC_Y = 10;
    static final String NPC_GREETING = "欢迎来到新手村，要买些什么吗？";
    static final String[] NPC_CHOICES = { "商店", "仙灵塔", "晶魔塔", "封魔榜", "演兵场", "八强赛", "离开" }; // the towers, 封魔榜, 演兵场, 八强赛: ArenaArea's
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
            ItemArea.IN_BATTLE | ItemArea.OUT_OF_BATTLE | ItemArea.ON_SELF | ItemArea.STACKS, ItemArea.USABLE, 1, 10, 30,
            null, "服用后恢复30点生命。");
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
    // ---- chat (ChatArea): the second player's answer to a private line starts with CHAT_REPLY and
    // repeats the line; the refusals the stand-in sends as system lines
    static final String CHAT_REPLY = "收到你的话：";
    static final String CHAT_NOBODY_PREFIX = "玩家";
    static final String CHAT_NOBODY_SUFFIX = "不在线或不存在。";
    static final String CHAT_NO_GUILD = "你还没有加入帮派。";
    static final String CHAT_NO_TEAM = "你还没有队伍。";
    // ---- system (SystemArea): the GM account, help pages, notices, the item a shortcut uses
    /** A role whose name holds "[GM]" gets the client's GM entries (Hero.isGameMaster). */
    static final String GM_ACCOUNT = "gm";
    static final String GM_PASSWORD = "gm123";
    static final String GM_ROLE_NAME = "[GM]管理员";
    /** 游戏帮助 (1167): page titles and their texts. */
    static final String[][] HELP = {
            { "新手入门", "方向键行走，确定键与身边的人物交谈。_菜单键打开游戏菜单。" },
            { "快捷键", "在 系统设置>设置>系统快捷键设置 里把物品或技能放到数字键上，_在地图上按该数字键即可使用。" },
            { "充值说明", "账号充值在 菜单>仙晶商店>账号充值。" } };
    /** 公告 (1059, then 1533): id, title, text. */
    static final Object[][] NOTICES = {
            { 1, "开服公告", "示例一区今日开服，欢迎各位仙友。" },
            { 2, "维护公告", "每周二上午例行维护，届时无法登录。" } };
    /** Server-opened info (the GM's /open 387, /open 388 1 or 2): id, title, text. */
    static final Object[][] INFO = {
            { 1, "每日活动", "每天20点开启守城活动，30级以上可参加。" },
            { 2, "本周排行", "本周等级榜第一名：路人甲。" } };
    // ---- arena area (ArenaArea, issue 34): the rankings under 排行榜 (1000 in CATEGORIES): leaf id,
    // name, the column of RANKED it ranks by (0 level, 1 silver, 2 仙晶, 3 pet power, 4 pet
    // growth; the hero's level and silver are its own, its other values 0); the players ranked
    // beside the hero (the second player first) with their five values; the line of the hero's place
    static final Object[][] RANKINGS = {
        { 1011, "全服等级", 0 }, { 1012, "本门派等级", 0 }, { 1021, "银两排行", 1 },
        { 1022, "仙晶排行", 2 }, { 1031, "宠物战力", 3 }, { 1032, "宠物成长", 4 },
    };
    static final Object[][] RANKED = {
        { OTHER_PLAYER_NAME, 35, 5200, 300, 860, 42 },
        { "逍遥子", 48, 12000, 50, 1500, 37 },
        { "小青", 22, 800, 900, 410, 55 },
        { "铁牛", 9, 300, 0, 120, 20 },
    };
    static final String MY_PLACE = "我的排名：第";
    // the dungeons of 副本 (396): id, name, level needed, players, its info; the map a dungeon
    // is played on (its files are 青木林's), the boss its progress names, its chest (on that map,
    // within 3 tiles of where the hero lands) and the chest's loot
    static final Object[][] DUNGEONS = {
        { 1, "青木洞", 1, 1, "青木林深处的洞穴，尽头有一只宝箱。_等级：1级_首领：树妖" },
        { 2, "魔窟", 40, 3, "魔物聚集之地，40级方可进入。" },
    };
    static final int DUNGEON_MAP = 2;
    static final String DUNGEON_BOSS = "树妖";
    static final int CHEST_ID = 7000001, CHEST_X = 12, CHEST_Y = 12, CHEST_SILVER = 500, CHEST_COUNT = 2;
    static final String CHEST_NAME = "宝箱";
    static final int DUNGEON_EXIT_ID = 6002, DUNGEON_EXIT_X = 16, DUNGEON_EXIT_Y = 16; // the dungeon's way out
    static final ItemArea.Item CHEST_ITEM = ORE;
    // the towers (335): per floor id, name, its text, the level it needs (a fight is won when the
    // hero's level reaches it); tries a day in each tower; silver per 仙灵塔 floor at 领奖
    static final Object[][] SPIRIT_TOWER = {
        { 1, "仙灵塔第一层", "守塔灵兽：小狐仙", 1 }, { 2, "仙灵塔第二层", "守塔灵兽：白鹤", 1 },
        { 3, "仙灵塔第三层", "守塔灵兽：青狮", 10 },
    };
    static final Object[][] DEMON_TOWER = {
        { 101, "晶魔塔一层", "晶魔守卫，1级可挑战", 1 }, { 102, "晶魔塔二层", "晶魔统领，20级可挑战", 20 },
    };
    static final int TOWER_TRIES = 3, TOWER_SILVER = 100;
    // 封魔榜 (332): id, boss, level, its 封魔英雄 (the second player), map, x, y (the first is the map's monster)
    static final Object[][] BOSSES = {
        { MONSTER_ID, "野猪王", 5, OTHER_PLAYER_NAME, 1, MONSTER_X, MONSTER_Y },
        { 4000002, DUNGEON_BOSS, 20, OTHER_PLAYER_NAME, 2, 15, 5 },
    };
    // the arena's ranking, best first (id, name, level; a hero joins it last), tries a day, the
    // points a win and a loss give; a challenge is won against a level up to ARENA_EDGE above the hero's
    static final Object[][] ARENA = {
        { 2100001, "逍遥子", 48 }, { OTHER_PLAYER_ID, OTHER_PLAYER_NAME, OTHER_PLAYER_LEVEL }, { 2100002, "小青", 22 },
        { 2100003, "铁牛", 9 },
    };
    static final int ARENA_TRIES = 5, ARENA_WIN = 10, ARENA_LOSS = 2, ARENA_EDGE = 10;
}
