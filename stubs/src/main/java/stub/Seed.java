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
    /** The item each new role carries in its bag for the shortcut keys (1008): serial, code, title,
     *  flags (2 usable outside battle, 4 used on oneself), how many. */
    static final int SHORTCUT_ITEM_SERIAL = 5000001;
    static final int SHORTCUT_ITEM_CODE = 300000001; // category 30 (above 21): a plain item, not equipment
    static final String SHORTCUT_ITEM_NAME = "金创药";
    static final int SHORTCUT_ITEM_FLAGS = 2 | 4;
    static final int SHORTCUT_ITEM_COUNT = 5;
    /** Server-opened info (the GM's /open 387, /open 388 1 or 2): id, title, text. */
    static final Object[][] INFO = {
            { 1, "每日活动", "每天20点开启守城活动，30级以上可参加。" },
            { 2, "本周排行", "本周等级榜第一名：路人甲。" } };
}
