/*
 * Static Chinese display strings for the game UI, each picked by an integer index from other code.
 * Several arrays run in parallel, so one index selects matching entries across them.
 */
package unnamed;

/**
 * 游戏界面文本常量
 */
public class GameText {
    /**
     * Index 0 is the 无 (none) entry, ahead of the three tiers.
     */
    public static final String[] spiritTiers =                                                new String[]{ "无", "灵力", "主灵力", "仙灵力" };
    /**
     * Five elements in the order metal, wood, water, fire, earth.
     */
    public static final String[] elements = new String[]{ "金", "木", "水", "火", "土" };
    /**
     * Same element order as elements, so one index picks both the short name and this label.
     */
    public static final String[] elementAttributeLabels=                                                new String[]{ "金属性灵力：", "木属性灵力：", "水属性灵力：", "火属性灵力：", "土属性灵力：" };
    /**
     * Ten canned chat phrases, from greetings to asking for healing.
     */
    public static final String[] greetings = new String[]{ "您好啊", "哦，知道了", "好的", "大家好啊，我是新来的请多关照", "可以组我一起做任务吗", "您在哪", "我要先下了，下次再一起玩吧，拜拜", "帮我加血", "快点吧，花都要谢了", "您是哪位" };
    public static final String[] weaponTypes =                                               new String[]{ "长枪", "折扇", "环器", "棍杖", "双刃", "爪刺", "剑", "刀", "笔", "长斧", "灯枪", "半月", "双斧"};
    /**
     * Indexed directly by slot code 0 to 21. The empty strings at 0, 12, 13, 15 and 19 are codes
     * with no slot name.
     */
    public static final String[] equipmentSlots = { "", "头盔", "肩甲", "铠甲", "腰带", "腿甲", "项链", "披风", "护腕", "鞋子", "武器", "戒指", "", "", "法宝", "", "外套", "坐骑", "翅膀", "", "红符", "黄符" };
    /**
     * Twelve phone keys in keypad order: 1 to 9, then *, 0 and #.
     */
    public static final String[] keypadLabels=                                                new String[]{ "1键", "2键", "3键", "4键", "5键", "6键", "7键", "8键", "9键", "*键", "0键", "#键" };
    /**
     * Entry n begins with digit n, followed by the upper- and lower-case letters of that key. For
     * example, index 7 is "7PpQqRrSs" and index 9 holds WXYZ.
     */
    public final static String[] str2_1_8= new String[]{ "0", "1", "2AaBbCc", "3DdEeFf", "4GgHhIi", "5JjKkLl", "6MmNnOo","7PpQqRrSs", "8TtUuVv", "9WwXxYyZz" };
    /**
     * Ten chat channel tags, from world and private through to system and notice.
     */
    public static final String[] chatChannelTags=                                                new String[]{ "[世]", "[私]", "[公]", "[帮]", "[队]", "[友]", "[易]", "[喇叭]", "[系统]", "[提示]" };
    /**
     * Five grade names for items, parallel by index with beastGrades.
     */
    public static final String[] itemGrades=                                                  new String[]{ "普通","灵器","仙器","古仙器","神器" };
    public static final String[] beastGrades=                                                new String[]{ "普通","灵兽","仙兽","古仙兽","神兽" };
    public static final String[] starMarkers=                                                  new String[]{ "*0", "*3", "*4", "*7", "*5" };
    /**
     * Base stats in the order strength, stamina, agility, intelligence, spirit, the same order as
     * attributeLabelsB without colons.
     */
    public static final String[] strs_2_12=                                                  new String[]{ "力量", "耐力", "敏捷", "智力", "精神" };
    /**
     * Intelligence and spirit come before agility here, unlike strs_2_12 and attributeLabelsB, so the
     * same index names a different stat.
     */
    public static final String[] attributeLabelsA=                                                new String[]{ "力量:", "耐力:", "智力:", "精神:", "敏捷:" };
    public static final String[] attributeLabelsB=                                                new String[]{ "力量:", "耐力:", "敏捷:", "智力:", "精神:" };
    /**
     * Physical attack, physical defence, magic attack and magic defence.
     */
    public static final String[] combatStatNames=                                                  new String[]{ "物攻", "物防", "法攻", "法防" };
    /**
     * Six aptitude names, with resourceShortNames giving the abbreviated form at the same index.
     */
    public static final String[] qualityAttributeNames=                                                  new String[]{ "体资质", "攻资质", "防资质" , "法资质" , "精资质", "速资质" };
    public static final String[] resourceShortNames=                                                new String[]{ "体资", "攻资", "防资" , "法资" , "精资", "速资" };
    /**
     * Three races in the order human, immortal, demon, matching the order of the rankStr
     * descriptions.
     */
    public static final String[] strs_2_15=                                                  new String[]{ "人", "仙", "妖" };
    /**
     * Key-binding action names for the field screen; index 0 means the key is unset.
     */
    public static final String[] menuActionNames=                                                  new String[]{
            "未设置", "物品背包", "向上", "人物装备", "向左", "OK键", "向右", "任务", "向下", "NPC寻路", "聊天", "画质", "切换选择对象", "小地图", "宠物列表", "队伍信息", "好友", "世界地图", "查询玩家", "系统设置"
              };
    public static final String[] battleActionNames = new String[]{ "未设置", "攻击", "技能", "物品", "防御", "保护", "捕捉", "召宠", "召回", "逃跑", "聊天", "查看", "自动" };
    /**
     * Same 13 positions as battleActionNames, but every entry after index 5 is unset.
     */
    public static final String[] battleCommandSlots = new String[]{ "未设置", "攻击", "技能", "物品", "防御", "保护", "未设置", "未设置", "未设置", "未设置", "未设置", "未设置", "未设置" };
    /**
     * One description per race, indexed like strs_2_15.
     */
    public static final String[] rankStr =                                                   new String[]{
            "人族任侠好义，耐力不俗，可选门派有轩辕、崂山、蜀山、女儿国。",
            "仙族博雅睿智，精擅术法，可选门派有昆仑、玄都、瑶池、蓬莱岛。",
            "妖族嫉恶如仇，行动敏捷，可选门派有碧游宫、刑天洞、幽冥地府、兰若寺。"
    };
    /**
     * Index 0 is none. Indexes 1–4 are the immortal sects, 5–8 the human sects and 9–12 the demon
     * sects named in rankStr, with 13 following them.
     */
    public static final String[] mapNames=                                                    new String[]{
            "无", "昆仑山", "玄都洞", "瑶池", "蓬莱岛", "轩辕宫", "崂山", "蜀山", "女儿国", "碧游宫", "刑天洞", "幽冥地府", "兰若寺", "古仙人"
    };
    /**
     * Index n gives the Chinese numeral for n, from zero to ten.
     */
    public static final String[] numerals=                                                  new String[]{ "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" ,"十" };
}
