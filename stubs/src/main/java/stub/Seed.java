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
     * The hero's mount (a ride: item code 1704xxxxx) and the upgrade pills (玄冥丹, codes 328700201
     * to 328700217) in the bag: code, name, rank, intimacy / its cap, satiety / its cap; pills:
     * code, name, count.
     */
    static final int MOUNT_CODE = 170400000, MOUNT_RANK = 3, MOUNT_INTIMACY = 40, MOUNT_SATIETY = 700;
    static final String MOUNT_NAME = "白马";
    static final int MOUNT_PILL_CODE = 328700205, MOUNT_PILLS = 2;
    static final String MOUNT_PILL_NAME = "玄冥丹";
    /** Every pet's skills on its 资质 tab: name, id, level (0 = not learned yet), effect. */
    static final String[][] PET_SKILLS = { { "撕咬", "800001", "1", "对单个敌人造成物理伤害" },
            { "嚎叫", "800002", "0", "提升自身攻击" } };
}
