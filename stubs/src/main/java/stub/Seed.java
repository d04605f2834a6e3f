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

    // ---- hero (HeroArea): the hero's starting attributes (attribute number, value), the skills
    // and statuses it starts with, and the second player as 查看 shows it
    static final int HERO_BASE = 10; // each of the five base attributes (33-37) before any point is spent
    static final int[][] HERO_ATTRIBUTES = { { 31, 1200 }, { 32, 1000 }, { 33, HERO_BASE }, { 34, HERO_BASE },
            { 35, HERO_BASE }, { 36, HERO_BASE }, { 37, HERO_BASE }, { 38, 5 }, { 40, 150 }, { 42, 130 }, { 50, 5000 },
            { 52, 100 }, { 55, 80 }, { 56, 100 }, { 57, 60 }, { 58, 100 }, { 60, 1 }, { 63, 1 << 6 }, { 64, 30 }, { 65, 100 },
            { 66, 20 }, { 67, 100 }, { 68, 50 }, { 69, 100 }, { 70, 10 }, { 71, 100 }, { 72, 40 }, { 73, 100 }, { 74, 1 } };
    static final Object[][] HERO_TEXTS = { { 10, "" }, { 53, "筑基期" }, { 54, "无" }, { 79, "无" } }; // guild, realm, spouse, master
    /** Skill rows as the client's Skill reads them: name, id, level, top level, icon, life cost,
     * mana cost, flags (2 = usable), shortcut slot, requirement, two prerequisite ids, target,
     * place in the tree (1-16), 1 when it can be raised now. */
    static final Object[][] SKILLS = {
            { "基础剑法", 101, 1, 10, 0, 0, 5, 2, 0, 0, 0, 0, 0, 1, 1 },
            { "烈焰掌", 102, 0, 10, 0, 0, 10, 2, 0, 0, 101, 0, 0, 5, 1 },
            { "天雷诀", 103, 0, 5, 0, 0, 20, 2, 0, 0, 0, 0, 0, 2, 0 } };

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
    static final int OTHER_PLAYER_LEVEL = 12;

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
}
