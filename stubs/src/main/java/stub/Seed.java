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

    // ---- social (SocialArea, MailArea): the second player's level (30 or more, so a new hero
    // can ask it to be its master), an enemy the hero already has, and the hero's mail:
    // {sender, text, attached item name, count} (no item: null, 0)
    static final int OTHER_PLAYER_LEVEL = 35;
    static final String ENEMY_NAME = "恶霸";
    static final int ENEMY_ID = 2000002;
    static final String[][] MAIL = {
        { "系统", "欢迎来到新手村，送你一些草药。", "草药", "5" },
        { OTHER_PLAYER_NAME, "有空一起组队吧！", null, "0" },
    };
    static final String MAIL_DATE = "2026-12-17";
}
