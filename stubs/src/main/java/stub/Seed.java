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
    // each map's flags (1110's first int, IsoMap.hasFlag): on 青木林 (524288) a player's menu is
    // 查看 and 战斗 (1095/3); in the dungeon (4096, DUNGEON_FLAGS) a team leader gets 比武 (1518/7)
    // on a player and 逃跑 asks first. The second player stands on map 2 too, at this tile.
    static final int[] MAP_FLAGS = { 0, 524288 }; // map i + 1
    static final int OTHER_PLAYER_X_ON_MAP_2 = 7, OTHER_PLAYER_Y_ON_MAP_2 = 13;
    static final int MAP_START_X = 10, MAP_START_Y = 10;
    static final int LOOK = 100000; // the sprite (res/role/<id>.dat) of the NPC, monster and herb: as the hero's, none ships
    static final int OTHER_PLAYER_X = 10, OTHER_PLAYER_Y = 14, OTHER_PLAYER_SECT = 1;
    static final int NPC_X = 14, NPC_Y = 10;
    static final String NPC_GREETING = "欢迎来到新手村，要买些什么吗？";
    // the NPC's dialog, by text: 商店 and the trainer MapArea's, the shop entries ShopArea's, the
    // crafting entries CraftArea's, 创建帮派 GuildArea's, the
    // towers, 封魔榜, 演兵场 and 八强赛 ArenaArea's
    static final String[] NPC_CHOICES = { "商店", "寄售商人", "已寄售物品", "寄售宠物搜索", "仙晶交易", "兑换商店", "可得物品", "摆摊",
            "仙晶挂单", "学习技能", "升级", "装备镶嵌", "装备强化", "强化移转", "秘石切割", "创建帮派", "仙灵塔", "晶魔塔", "封魔榜", "演兵场",
            "八强赛", "离开" };
    static final int MONSTER_X = 6, MONSTER_Y = 6;
    static final int HUNT_STEPS = 12; // 自动挂机: the steps the hunting hero roams before the monster meets it
    static final int HERB_ID = 5000001, HERB_X = 14, HERB_Y = 14, HERB_SECONDS = 3;
    static final String HERB_NAME = "草药", HERB_ACTION = "采集";
    static final int WAY_ID = 6001, WAY_X = 18, WAY_Y = 18;
    // ---- items (ItemArea): what a new hero carries, wears and keeps in the warehouse, and the
    // attributes that items change. Codes: the category is (code / 10^7) % 100, 1 to 21 being
    // equipment (3 铠甲, 9 鞋子, 10 武器; a weapon's kind is (code / 10^5) % 100, 6 剑); the
    // last digit is the grade. Arguments: code, name, bag tab, count, stack size, flags, use
    // flags, level, price, health it gives, stats (物攻 物防 法攻 法防), description.
    // (The hero's silver, life and combat stats are HeroArea's: Seed's "hero" section.)
    static final int BAG_LIMIT = 20, WAREHOUSE_LIMIT = 3, WAREHOUSE_SILVER = 200, WEAPON_KINDS = 0x1fff;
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
        return new ItemArea.Item[] { SWORD, GREAT_SWORD, POTION, ORE, PEARL, GEM, ENHANCE_STONE, MOUNT_PILL, MOUNT_FOOD,
                MOUNT_CARD };
    }

    static ItemArea.Item[] worn() {
        return new ItemArea.Item[] { ARMOUR };
    }

    static ItemArea.Item[] warehouse() {
        return new ItemArea.Item[] { BOOTS };
    }

    static ItemArea.Item[] all() {
        return new ItemArea.Item[] { SWORD, GREAT_SWORD, ARMOUR, BOOTS, POTION, ORE, PEARL, GEM, ENHANCE_STONE, SCALE, BLADE,
                DRAGON_SWORD, IRON_ARMOUR, GEM2, MOUNT_PILL, MOUNT_FOOD, MOUNT_CARD };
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
    // a seeded disciple (account, password, role, level): 路人甲's apprentice at level 30, the
    // level a graduation reward needs (a new hero cannot reach it), for 师徒 > 为徒关系 > 出师奖励
    static final String DISCIPLE_ACCOUNT = "tudi", DISCIPLE_PASSWORD = "tudi30", DISCIPLE_NAME = "小徒弟";
    static final int DISCIPLE_ID = 999002, DISCIPLE_LEVEL = 30;
    // a player under level 30 beside the start (4 tiles right and 4 up of where a hero
    // lands), whom a hero of level 30 or more (the disciple above) can take as apprentice (收徒);
    // he is fighting a 野猪 of his own (BattleArea: 观战), with these fighting values, a round
    // every WATCH_MILLIS
    static final int LOW_PLAYER_ID = 2000041, LOW_PLAYER_LEVEL = 12, LOW_PLAYER_X = 14, LOW_PLAYER_Y = 6;
    static final String LOW_PLAYER_NAME = "小石头";
    static final int LOW_PLAYER_HP = 150, LOW_PLAYER_ATTACK = 30, LOW_PLAYER_DEFENCE = 10, WATCH_MILLIS = 2000;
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
    // ---- hero (HeroArea): the hero's starting attributes (attribute number, value), the skills
    // and statuses it starts with, and the second player as 查看 shows it
    static final int HERO_BASE = 10; // each of the five base attributes (33-37) before any point is spent
    static final int HERO_SCHOOL = 1; // every role's school (GameText: 1 昆仑山); the role list sends it times 10
    static final int[][] HERO_ATTRIBUTES = { { 31, 1200 }, { 32, 1000 }, { 33, HERO_BASE }, { 34, HERO_BASE },
            { 35, HERO_BASE }, { 36, HERO_BASE }, { 37, HERO_BASE }, { 38, 5 }, { 40, 150 }, { 42, 130 }, { 50, 5000 },
            { 55, 80 }, { 56, 100 }, { 57, 60 }, { 58, 100 }, { 60, 1 }, { 61, 5 }, { 63, 1 << 6 }, { 64, 30 }, { 65, 100 },
            { 66, 20 }, { 67, 100 }, { 68, 50 }, { 69, 100 }, { 70, 10 }, { 71, 100 }, { 72, 40 }, { 73, 100 }, { 74, 1 } };
    static final Object[][] HERO_TEXTS = { { 10, "" }, { 53, "筑基期" }, { 54, "无" }, { 79, "无" } }; // guild, realm, spouse, master
    /** Skill rows as the client's Skill reads them: name, id, level, top level, icon, life cost,
     * mana cost, flags (2 = usable), shortcut slot, requirement, two prerequisite ids, target (21 one enemy),
     * place in the tree (1-16), 1 when it can be raised now. */
    static final Object[][] SKILLS = {
            { "基础剑法", 101, 1, 10, 0, 0, 5, 2, 0, 0, 0, 0, 21, 1, 1 },
            { "烈焰掌", 102, 0, 10, 0, 0, 10, 2, 0, 0, 101, 0, 21, 5, 1 },
            { "天雷诀", 103, 0, 5, 0, 0, 20, 2, 0, 0, 0, 0, 21, 2, 0 } };

    /** What learning or raising skill id from level costs: hero level, silver, experience. */
    static int[] skillCost(int id, int level) {
        if (id == 103) {
            return new int[] { 1, 6000, 500 }; // more silver than the hero starts with
        }
        return new int[] { 1, 100 * (level + 1), 50 * (level + 1) };
    }

    static String skillText(int id, int level) {
        return "伤害+" + (10 * level) + "_法力消耗" + (5 + level);
    }

    /** Statuses: id, name, description, seconds. */
    static final Object[][] STATUSES = { { 1, "双倍经验", "打怪获得的经验翻倍。", 3600 } };

    /** 修真 arts (SkillEntry rows): usable, id, kind (6: paid from the five elements), name, icon,
     * cost, level, 1 when it can be raised, the realm that raises it. */
    static final Object[][] ARTS = { { 1, 1, 6, "金刚护体", 0, 10, 1, 0, "" }, { 1, 2, 1, "聚灵诀", 0, 5, 1, 0, "" },
            { 0, 3, 1, "破虚剑气", 0, 20, 0, 1, "元婴期" } };
    static final String ART_EFFECT = "物防提升10%";
    static final int ART_SECONDS = 1800;

    /** 声望: the tabs, then each reputation: tab, name, description, starting value. */
    static final String[] REPUTATION_TABS = { "门派", "城镇" };
    static final Object[][] REPUTATIONS = { { 0, "龙虎山", "完成龙虎山的任务可得声望。", 300 },
            { 0, "昆仑山", "完成昆仑山的任务可得声望。", 120 }, { 1, "新手村", "帮助村长可得声望。", 500 } };
    static final int REPUTATION_PRICE = 100, REPUTATION_SILVER = 500; // 兑换: reputation paid, silver gained

    /** 随身修炼: what training in mode (1, 2, 3, 5) for hours yields and costs: experience, silver. */
    static int[] trainingYield(int mode, int hours) {
        return new int[] { 100 * mode * hours, 50 * mode * hours };
    }
    // ---- pets and mounts (PetArea): the pets each new hero starts with, as attribute lists
    // (index = the client's pet attribute: 3 name, 7 level, 9 level needed to fight, 10 species,
    // 11 fighting, 12 walking, 30/31 experience, 32-36 the five stats, 37 free points, 38-41
    // life and mana, 47-58 aptitudes (hundredths) and their caps, 59 lifespan, 60 1 baby / 0 wild,
    // 61-71 the inner pill: name, kind 1-5, level, progress, progress needed, six effects;
    // 73-78 insight, intimacy, satiety, cultivation, its cap, powers; 79 kind), and the storage's size.
    // A new hero is level 1 (the client reads 0 from attribute 9): a pet may fight only when it
    // needs level 0 and is at most 5 levels above the hero, while fusion takes pets of level 10 and
    // above, so the first pet fights and the other two, of one species, can be fused.
    static final String[][] PETS = {
            { "3=小白狐", "7=5", "9=0", "10=1002", "30=450", "31=1000", "32=30", "33=28", "34=22", "35=20",
                    "36=25", "37=0", "38=820", "39=820", "40=300", "41=300", "42=95", "43=60", "44=40", "45=55",
                    "46=70", "47=4520", "48=5000", "49=3810", "50=4500", "51=2960", "52=4000", "53=2400",
                    "54=3500", "55=2550", "56=3500", "57=3100", "58=4000", "59=80", "60=1", "61=金内丹",
                    "62=1", "63=1", "64=120", "65=100", "66=0", "67=150", "68=0", "69=0", "70=0", "71=0",
                    "73=2", "74=60", "75=90", "76=10", "77=100", "78=0", "79=灵狐" },
            { "3=山猫", "7=18", "9=0", "10=1001", "30=90", "31=600", "32=20", "33=18", "34=15", "35=14",
                    "36=16", "37=5", "38=560", "39=560", "40=180", "41=180", "42=60", "43=38", "44=30", "45=35",
                    "46=48", "47=3200", "48=4000", "49=4100", "50=4600", "51=2500", "52=3500", "53=2200",
                    "54=3000", "55=2300", "56=3000", "57=2800", "58=3500", "59=60", "60=0", "61=木内丹",
                    "62=2", "63=1", "64=20", "65=100", "66=100", "67=0", "68=0", "69=0", "70=0", "71=0",
                    "73=0", "74=30", "75=70", "76=0", "77=100", "78=0", "79=山猫" },
            { "3=云豹", "7=12", "9=0", "10=1001", "30=40", "31=400", "32=16", "33=15", "34=12", "35=12",
                    "36=14", "37=0", "38=420", "39=420", "40=150", "41=150", "42=50", "43=32", "44=26", "45=30",
                    "46=40", "47=3500", "48=4200", "49=4400", "50=4800", "51=2700", "52=3600", "53=2000",
                    "54=3000", "55=2100", "56=3000", "57=3300", "58=3800", "59=50", "60=0", "61=水内丹",
                    "62=3", "63=1", "64=0", "65=100", "66=0", "67=0", "68=100", "69=0", "70=0", "71=0",
                    "73=0", "74=20", "75=60", "76=0", "77=100", "78=0", "79=云豹" } };
    static final int PET_STORAGE_SIZE = 4;
    /** 服务 > 宠物仓库 (category screen 340 at level 2400): its two entries, id and label. */
    static final int PET_DEPOSIT_ENTRY = 240001, PET_WITHDRAW_ENTRY = 240002;
    /**
     * The hero's mount (a ride: item code 1704xxxxx): code, name, rank, intimacy, satiety (cap
     * 1000). In the bag (ItemArea's, see bag()): the upgrade pills (玄冥丹, codes 328700201 to
     * 328700217), mount food (元灵果, the code 喂养 lists; flag 2048: 使用 in the bag opens the mount
     * list to feed one; MOUNT_MEAL a meal adds to the satiety) and an evolve card (进灵卡: 329xxxxxx,
     * the last digit one above the mount's; 普通 -> 灵兽).
     */
    static final int MOUNT_CODE = 170400000, MOUNT_RANK = 3, MOUNT_INTIMACY = 40, MOUNT_SATIETY = 700, MOUNT_MEAL = 100;
    static final String MOUNT_NAME = "白马";
    static final ItemArea.Item MOUNT_PILL = new ItemArea.Item(328700205, "玄冥丹", ItemArea.TAB_MATERIAL, 2, 20,
            ItemArea.STACKS, 0, 0, 0, 0, null, "坐骑升阶所用。");
    static final ItemArea.Item MOUNT_FOOD = new ItemArea.Item(328700240, "元灵果", ItemArea.TAB_GOODS, 3, 20,
            2048 | ItemArea.STACKS, ItemArea.USABLE, 0, 0, 0, null, "坐骑的食物。");
    static final ItemArea.Item MOUNT_CARD = new ItemArea.Item(329040001, "白马进灵卡", ItemArea.TAB_MATERIAL, 1, 1, 0, 0,
            0, 0, 0, null, "白马进化为灵兽所用。");
    /** Every pet's skills on its 资质 tab: name, id, level (0 = not learned yet), effect. */
    static final String[][] PET_SKILLS = { { "撕咬", "800001", "1", "对单个敌人造成物理伤害" },
            { "嚎叫", "800002", "0", "提升自身攻击" } };
    // ---- crafting (CraftArea): what a new hero carries for it (in the bag, see bag() above), the
    // forge's recipes under the 打造装备 leaves of CATEGORIES, and the rules the stand-in decides by.
    // The sword has one open hole (red, 1) and its 先天 五行 values. Codes: 3222200xx 珠子 (五行锻造,
    // the client's group 2), 3220000xx 曜灵石 (inlay), 32226xxxx 强化石 (enhance).
    static final ItemArea.Item PEARL = new ItemArea.Item(322220000, "金珠子", ItemArea.TAB_MATERIAL, 3, 20,
            ItemArea.STACKS, 0, 0, 50, 0, null, "五行锻造：进阶装备的力量。");
    static final ItemArea.Item GEM = new ItemArea.Item(322000000, "火曜灵石", ItemArea.TAB_MATERIAL, 6, 20,
            ItemArea.STACKS | Seed.SYNTHESISED, 0, 0, 80, 0, null, "镶嵌在红色孔中，提升物攻。");
    static final ItemArea.Item GEM2 = new ItemArea.Item(322000001, "火曜灵石二阶", ItemArea.TAB_MATERIAL, 1, 20,
            ItemArea.STACKS, 0, 0, 400, 0, null, "五颗火曜灵石合成，物攻更高。");
    static final ItemArea.Item ENHANCE_STONE = new ItemArea.Item(322260000, "强化石", ItemArea.TAB_MATERIAL, 4, 20,
            ItemArea.STACKS, 0, 0, 30, 0, null, "装备强化的材料。");
    static final ItemArea.Item SCALE = new ItemArea.Item(322201000, "龙鳞", ItemArea.TAB_MATERIAL, 1, 20,
            ItemArea.STACKS, 0, 0, 100, 0, null, "打造龙泉剑的材料。");
    static final ItemArea.Item BLADE = new ItemArea.Item(100600011, "精钢剑", ItemArea.TAB_EQUIPMENT, 1, 1, 0, 0, 1,
            600, 0, new short[] { 30, 0, 0, 0 }, "玄铁锻成的长剑。");
    static final ItemArea.Item DRAGON_SWORD = new ItemArea.Item(100600012, "龙泉剑", ItemArea.TAB_EQUIPMENT, 1, 1, 0,
            0, 1, 900, 0, new short[] { 45, 0, 0, 0 }, "龙鳞淬火的宝剑。");
    static final ItemArea.Item IRON_ARMOUR = new ItemArea.Item(30000011, "玄铁甲", ItemArea.TAB_EQUIPMENT, 1, 1, 0, 0,
            1, 800, 0, new short[] { 0, 20, 0, 8 }, "玄铁打成的铠甲。");
    static {
        SWORD.holes[0] = 1;
        SWORD.values[0] = 5; // 先天 力量 (values 0-4 base, 5-9 bonus)
        SWORD.values[1] = 3;
    }
    /** A recipe: the leaf it is listed under, its id, the item made, the silver it costs, then (material, count) pairs. */
    static final Object[][] RECIPES = {
        { 2211, 1, BLADE, 200, ORE, 5 },
        { 2211, 2, DRAGON_SWORD, 500, ORE, 3, SCALE, 2 },
        { 2221, 3, IRON_ARMOUR, 5000, ORE, 2 },
    };
    /** The NPC dialog's crafting entries (NPC_CHOICES) and the screen (window, page) each opens by 1010 event 69. */
    static final Object[][] CRAFT_SCREENS = { { "装备镶嵌", 324, 3 }, { "装备强化", 389, 4 }, { "强化移转", 390, 0 }, { "秘石切割", 510, 0 } };
    /** Inlay costs silver; an enhance stone adds this chance (1/100 %); success at 100 % adds ENHANCE_ATTACK to 物攻 (a weapon) or 物防. */
    static final int INLAY_SILVER = 100, ENHANCE_RATE = 5000, ENHANCE_ATTACK = 5;
    /** Items that come enhanced (code, level): 玄铁重剑 +3, whose level 强化移转 can move; each level moved costs TRANSFER_SILVER. */
    static final int[][] ENHANCED = { { 100600001, 3 } };
    static final int TRANSFER_SILVER = 100;
    /** 秘石阁 (gem cutting): free cuts a floor, then silver a cut; what stone i holds (CUT_ITEMS[i % length]). */
    static final int FREE_CUTS = 1, CUT_SILVER = 50;
    /** Synthesis (the bag's 合成, item flag 16; the form 357): {material, what it makes, the largest base}; a base of k succeeds k x SYNTHESIS_RATE / 100 % of the time. */
    static final int SYNTHESISED = 16, SYNTHESIS_RATE = 2000;
    static final Object[][] SYNTHESIS = { { GEM, GEM2, 5 } };
    static final ItemArea.Item[] CUT_ITEMS = { GEM, ENHANCE_STONE, PEARL };
    // ---- teams (TeamArea): the messages the stand-in sends (a full team's is the client's own)
    static final String TEAM_CREATED = "队伍创建成功。";
    static final String TEAM_JOINED = "加入了队伍。", TEAM_YOU_JOINED = "您加入了";
    static final String TEAM_HAS_ONE = "已经在别的队伍中了。";
    static final String TEAM_NONE = "没有队伍。", TEAM_PUT_OUT = "已被请离队伍。";
    static final String TEAM_GONE = "该队伍已经解散。";
    static final String TEAM_FULL = "队伍已满";
    // ---- guilds (GuildArea): the second player's guild, a role that applies to a guild a hero
    // founds, founding's cost in silver and the messages
    static final int GUILD_ID = 1, GUILD_FUNDS = 5000, GUILD_JOIN_DATE = 261201, GUILD_COST = 500;
    static final String GUILD_NAME = "逍遥帮";
    static final int GUILD_APPLICANT_ID = 2000003, GUILD_APPLICANT_LEVEL = 12, GUILD_APPLICANT_SECT = 2;
    static final String GUILD_APPLICANT_NAME = "路人乙";
    static final String GUILD_CHOICE = "创建帮派", GUILD_FOUND_ENTRY = "创建";
    static final String GUILD_FOUND_PROMPT = "创建帮派需要" + GUILD_COST + "两银子，在上方输入帮派名称（1到6个字），再选“创建”。";
    static final String GUILD_FOUNDED = "您创建了帮派";
    static final String GUILD_NAME_TAKEN = "帮派名称已存在。";
    static final String GUILD_BAD_NAME = "帮派名称须为1到6个字。";
    static final String GUILD_TOO_POOR = "银两不足，创建帮派需要" + GUILD_COST + "两。";
    static final String GUILD_WELCOME = "您已加入帮派";
    static final String GUILD_HAS_ONE = "您已经有帮派了。";
    static final String GUILD_OTHER_HAS_ONE = "已经有帮派了。";
    static final String GUILD_NONE = "您还没有加入帮派。";
    static final String GUILD_GONE = "该帮派不存在。";
    static final String GUILD_APPLIED = "已向帮主发出入帮申请。";
    static final String GUILD_LEFT = "您已脱离帮派。";
    static final String GUILD_LEADER_STAYS = "帮主须先禅位才能脱离帮派。";
    // ---- tasks, achievements, gifts, blessings, events (TaskArea): the task 村长 offers (its goal:
    // gather the herb once; its reward), the achievements (id, name, points, text; earned: the
    // first at once, the second with the task handed in) and their rewards (id, name, points
    // needed, text, silver given), the 累计礼包 (id, name, sum needed, text, silver given) and the
    // hero's sum so far, 福缘 (id, name, tier, "_"-separated actions, text) and what 祈福 draws in
    // turn, 飘渺助手's rows (id, three columns, actions, the screen and page the action opens),
    // the events (per tab: id, name, time, text) and the sacrifice (silver and 仙晶 costs, text,
    // levels and effects)
    static final int TASK_ID = 7001, TASK_LEVEL = 1, TASK_SILVER = 500, TASK_POTIONS = 2;
    static final String TASK_NAME = "村长的草药", TASK_TEXT = "村长的老寒腿又犯了，想要一株村口的草药。";
    static final String TASK_GOAL = "采集草药", TASK_HAND_IN = "把草药交给村长", TASK_REWARD = "银两500，小还丹×2";
    static final Object[][] ACHIEVEMENTS = {
            { 8001, "初入仙途", 10, "第一次进入游戏。" },
            { 8002, "助人为乐", 20, "完成村长的任务。" } };
    static final Object[][] ACHIEVEMENT_REWARDS = {
            { 8101, "新手礼包", 10, "成就值达到10可领取：银两300。", 300 },
            { 8102, "进阶礼包", 30, "成就值达到30可领取：银两3000。", 3000 } };
    static final int GIFT_TOTAL = 10;
    static final Object[][] GIFTS = {
            { 9001, "十元礼包", 10, "累计充值10元可领取：银两1000。", 1000 },
            { 9002, "百元礼包", 100, "累计充值100元可领取：银两20000。", 20000 } };
    static final int BLESSING_POINTS = 120;
    static final Object[][] BLESSINGS = {
            { 1, "一阶福缘", 1, "祈福", "福缘值大于0：在线获取经验，原地复活。" },
            { 2, "二阶福缘", 2, "祈福", "福缘值大于5000：获取离线经验，血量上限提升20%。" } };
    static final String[] BLESSING_DRAWS = { "经验加成20%（30分钟）", "银两加成10%（30分钟）", "死亡不掉经验（1小时）" };
    static final int SIGN_IN = 1, SIGN_IN_SILVER = 100;
    static final Object[][] HELPER = {
            { SIGN_IN, "每日签到", "未签到", "银两100", "签到", 0, 0 },
            { 2, "活动日程", "", "", "查看", 386, 0 },
            { 3, "大帝拜祭", "", "", "前往", 412, 0 },
            { 4, "新手指引", "", "", "查看", 502, 1 },
            { 5, "升级攻略", "", "", "查看", 503, 2 } };
    static final String[] HELPER_TITLES = { "新手指引", "升级攻略" };
    static final Object[][][] HELPER_PAGES = {
            { { 11, "与村长交谈", "村长", "新手村", "" }, { 12, "采集草药", "草药", "新手村", "" } },
            { { 21, "完成村长的任务", "1级", "银两500", "" }, { 22, "每日签到", "", "银两100", "" } } };
    static final Object[][][] EVENTS = {
            { { 1, "守城", "20:00", "每天20点开启守城活动，30级以上可参加。" }, { 2, "答题", "12:00", "每天中午答题，答对有奖。" } },
            { { 3, "门派比武", "周六20:00", "每周六晚门派比武，胜者得称号。" } } };
    static final int SACRIFICE_SILVER = 200, SACRIFICE_CRYSTAL = 10;
    static final String SACRIFICE_TEXT = "拜祭上古大帝，提升拜祭等级，获得属性加成。";
    static final String[][] SACRIFICE_LEVELS = { { "1级", "物攻+5" }, { "2级", "物攻+10" }, { "3级", "物攻+20" } };
    /** 神炼值 (408): the hero's value and its maximum; the 神炼 tasks: id, name, state, text. */
    static final int REFINING_VALUE = 30, REFINING_MAX = 100;
    static final Object[][] REFINING = {
            { 7101, "神炼·除妖", 1, "到村长处领取除妖任务，可得神炼值10点。" },
            { 7102, "神炼·寻宝", 3, "寻宝已完成，到村长处交付。" } };
    // ---- shops, stalls, consignment and trade (ShopArea, TradeArea): the NPC's wares, the
    // 仙石 and 仙晶 shops' wares (their prices in that currency), the second player's stall
    // {item, count, price} and its name, the consignments on sale {item, count, price}, the
    // account gift and the reward a hero claims once (菜单 > 仙晶商店 > 账号礼包 / 领奖) {item, count},
    // and what the second player puts up in a trade
    static final ItemArea.Item[] NPC_WARES = { POTION, SWORD, ARMOUR };
    static final ItemArea.Item HERB = new ItemArea.Item(322300000, "灵芝", ItemArea.TAB_MATERIAL, 1, 20,
            ItemArea.STACKS, 0, 0, 8, 0, null, "炼丹的材料。");
    static final ItemArea.Item[] STONE_WARES = {
        new ItemArea.Item(310000002, "大还丹", ItemArea.TAB_GOODS, 1, 20, ItemArea.ON_SELF | ItemArea.STACKS,
                ItemArea.USABLE, 1, 5, 100, null, "服用后恢复100点生命。"),
    };
    static final ItemArea.Item[] CRYSTAL_WARES = {
        new ItemArea.Item(310000003, "经验丹", ItemArea.TAB_GOODS, 1, 20, ItemArea.ON_SELF | ItemArea.STACKS,
                ItemArea.USABLE, 1, 10, 0, null, "服用后获得经验。"),
    };
    static final String OTHER_STALL_NAME = "路人小铺";
    static final Object[][] OTHER_STALL = { { HERB, 3, 60 }, { POTION, 2, 15 } };
    static final Object[][] CONSIGNED = { { BOOTS, 1, 50 }, { HERB, 2, 40 } };
    /** A pet the second player consigns (112 finds it by the species, attribute 10, of a hero's pet):
     * its price, then {attribute, value} as in PETS (1 its id). */
    static final int CONSIGNED_PET_PRICE = 300;
    static final Object[][] CONSIGNED_PET = { { 1, 5900001 }, { 3, "雪狐" }, { 7, 8 }, { 10, 1002 }, { 38, 600 }, { 39, 600 },
        { 40, 200 }, { 41, 200 }, { 59, 80 }, { 61, "金内丹" }, { 62, 1 }, { 79, "灵狐" } };
    static final Object[] GIFT = { POTION, 3 }, REWARD = { ORE, 2 };
    static final ItemArea.Item TRADE_OFFER = HERB;
    static final int TRADE_OFFER_COUNT = 2, TRADE_SILVER = 20, OTHER_PLAYER_SILVER = 500;
    /** The NPC's dialog's entries (in NPC_CHOICES) for this area's screens the server opens, and each one's {screen, page}. */
    static final String[] NPC_SHOP_CHOICES = { "寄售商人", "已寄售物品", "寄售宠物搜索", "仙晶交易", "兑换商店", "可得物品", "摆摊", "仙晶挂单" };
    static final int[][] NPC_SHOP_SCREENS = { { 71, 2809 }, { 70, 0 }, { 112, 0 }, { 350, 0 }, { 374, 12001 }, { 368, 0 }, { 205, 0 }, { 351, 0 } };
    /** Others' orders to buy 仙晶 (350): id, count, unit price in silver. */
    static final int[][] CRYSTAL_ORDERS = { { 8000001, 10, 50 }, { 8000002, 5, 60 } };
    static final int STALL_SIZE = 5, CONSIGN_SECONDS = 86400;
    /** The honour shop's wares (374, paid in 斗胜值, the hero's attribute 81, which it has none of). */
    static final ItemArea.Item[] HONOUR_WARES = {
        new ItemArea.Item(100600002, "荣誉之剑", ItemArea.TAB_EQUIPMENT, 1, 1, 0, 0, 10, 500, 0, new short[] { 30, 0, 0, 0 },
                "以斗胜值兑换的宝剑。"),
    };
    // ---- arena area (ArenaArea): the rankings under 排行榜 (1000 in CATEGORIES): leaf id,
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
    static final int DUNGEON_MAP = 2, DUNGEON_FLAGS = 4096;
    static final String DUNGEON_BOSS = "树妖";
    static final int CHEST_ID = 7000001, CHEST_X = 12, CHEST_Y = 12, CHEST_SILVER = 500, CHEST_COUNT = 2;
    static final String CHEST_NAME = "宝箱";
    static final int DUNGEON_EXIT_ID = 6002, DUNGEON_EXIT_X = 16, DUNGEON_EXIT_Y = 16; // the dungeon's way out
    static final ItemArea.Item CHEST_ITEM = ORE;
    // the towers (335): per floor id, name, its text (its guardian), the level it needs (晶魔塔
    // checks it) and its guardian has; tries a day in each tower; silver per 仙灵塔 floor at 领奖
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
    // points a win and a loss give
    static final Object[][] ARENA = {
        { 2100001, "逍遥子", 48 }, { OTHER_PLAYER_ID, OTHER_PLAYER_NAME, OTHER_PLAYER_LEVEL }, { 2100002, "小青", 22 },
        { 2100003, "铁牛", 9 },
    };
    static final int ARENA_TRIES = 5, ARENA_WIN = 10, ARENA_LOSS = 2;

    /** A tower guardian's or a ranked player's HP, attack and defence in a fight, by its level. */
    static int[] fighter(int level) {
        return new int[] { 40 + 10 * level, 20 + 2 * level, 5 + level };
    }
    // ---- battle (BattleArea): the monster's and the second player's fighting values, the
    // round's time, what a won fight gives (experience, and a potion that only works in battle:
    // use flag 1; ItemArea.give puts it in the bag), and per skill of the hero's (HeroArea's ids,
    // Seed.SKILLS) its power in a fight and its description (1103/1); its MP cost is HeroArea's
    static final int MONSTER_HP = 120, MONSTER_ATTACK = 25, MONSTER_DEFENCE = 10, MONSTER_EXP = 30, MONSTER_LEVEL = 5;
    static final int OTHER_PLAYER_HP = 200, OTHER_PLAYER_ATTACK = 25, OTHER_PLAYER_DEFENCE = 15;
    static final int ROUND_SECONDS = 30;
    static final Object[][] BATTLE_SKILLS = { { 101, 40, "剑气伤敌，对一个敌人造成伤害。" },
            { 102, 60, "掌出烈焰，灼伤一个敌人。" }, { 103, 90, "引天雷击敌。" } };
    static final ItemArea.Item LOOT = new ItemArea.Item(310000002, "金创药", ItemArea.TAB_GOODS, 1, 20,
            ItemArea.ON_SELF | ItemArea.STACKS, ItemArea.IN_BATTLE, 1, 20, 40, null, "战斗中服用，恢复40点生命。");

    static Object[] battleSkill(int id) {
        for (Object[] skill : BATTLE_SKILLS) {
            if ((Integer) skill[0] == id) {
                return skill;
            }
        }
        return null;
    }

    // ---- guild and life skills (HeroArea, CraftArea): 人物技能's 帮派 tab (204
    // at level 2, 1132/0) lists them as PetSkill reads a row: name, id, level (0 not learned), top
    // level, proficiency, its top (for a skill without flag 1: the hero's level the next level
    // needs), flags (1 proficiency shown, 2 its recipes are made on 328, 4 nothing to open), icon,
    // silver the next level costs, levels at most. 锻造 (FORGING) opens its recipe groups (325):
    // name, the leaf of RECIPES it lists; a craft adds CRAFT_PROFICIENCY. A skill with a cost opens
    // its upgrade (329) and a dialog page offering GUILD_UPGRADE; raising level L needs the hero at
    // level L and L x the first cost.
    static final int FORGING = 7001, CRAFT_PROFICIENCY = 10;
    static final Object[][] GUILD_SKILLS = {
        { "锻造", FORGING, 1, 10, 0, 100, 3, 0, 0, 0 },
        { "强身术", 7002, 1, 5, 0, 1, 0, 0, 300, 5 },
    };
    static final Object[][] RECIPE_GROUPS = { { "武器", 2211 }, { "防具", 2221 } };
    static final String GUILD_SKILL_TEXT = "帮派传授之术，按确定打开。", GUILD_UPGRADE = "升级";
}
