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

    // ---- map area: the maps the stand-in knows (the client ships res/map/<id>.map.* and lists
    // them in res/mapworld.o, with the same ids) and where a hero lands on one; where the
    // occupants above stand (all more than 3 tiles from the start, so that 操作 opens its list
    // there), the NPC's dialog, a herb to gather and the way to the second map
    static final String[] MAP_NAMES = { START_MAP_NAME, "青木林" }; // map i + 1
    static final int MAP_START_X = 10, MAP_START_Y = 10;
    static final int LOOK = 100000; // the sprite (res/role/<id>.dat) of the NPC, monster and herb: as the hero's, none ships
    static final int OTHER_PLAYER_X = 10, OTHER_PLAYER_Y = 14, OTHER_PLAYER_LEVEL = 12, OTHER_PLAYER_SECT = 1;
    static final int NPC_X = 14, NPC_Y = 10;
    static final String NPC_GREETING = "欢迎来到新手村，要买些什么吗？";
    static final String[] NPC_CHOICES = { "商店", "离开" };
    static final int MONSTER_X = 6, MONSTER_Y = 6;
    static final int HERB_ID = 5000001, HERB_X = 14, HERB_Y = 14, HERB_SECONDS = 3;
    static final String HERB_NAME = "草药", HERB_ACTION = "采集";
    static final int WAY_ID = 6001, WAY_X = 18, WAY_Y = 18;
}
