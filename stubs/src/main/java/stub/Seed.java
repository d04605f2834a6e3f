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

    // ---- chat (ChatArea): the second player's answer to a private line starts with CHAT_REPLY and
    // repeats the line; the refusals the stand-in sends as system lines
    static final String CHAT_REPLY = "收到你的话：";
    static final String CHAT_NOBODY_PREFIX = "玩家";
    static final String CHAT_NOBODY_SUFFIX = "不在线或不存在。";
    static final String CHAT_NO_GUILD = "你还没有加入帮派。";
    static final String CHAT_NO_TEAM = "你还没有队伍。";
}
