/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Rankings, arena, tower, boss
 * and dungeons, from Seed's "arena area" section and a small state per role.
 *
 * 排行榜: the category screens (CategoryArea) hold the tree under 1000; a picked leaf of it is a
 * ranking (Seed.RANKINGS), shown one level deeper as that screen's 1067 list: the players (the
 * hero, the second player, the seeded names) best first by the list's value, then the hero's place.
 * 副本 (396, 1153): the dungeon list, its info, its progress (397 by 1010 event 69, then 1153 sub
 * 3 and 4), entering it (自动寻路: the dungeon's map by 1110) and its chest at the end (an object
 * on the dungeon's map; talking to it opens the chest screen 362 and gives the loot once).
 * Towers (1075), 封魔榜 (1072), the arena (1094), 演兵榜 (1095), 八强赛 (1519). A tower floor's and
 * an arena challenge's fight is a battle (BattleArea.start) against the floor's guardian or the
 * ranked player, its values from the level (Seed.fighter); when it ends its result is applied by
 * floorFought / challengeFought.
 */
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ArenaArea extends Area {
    /** Role ids in the dungeon, and those that opened its chest since its last reset. */
    private final Set<Integer> inDungeon = new HashSet<Integer>(), chestOpened = new HashSet<Integer>();

    ArenaArea(GameServerStub server) {
        super(server);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        switch (op) {
        case 1067:
            return ranking(c, r, v);
        case 1153:
            return dungeon(c, r, v);
        case 2031: // talk to an object: the dungeon's chest
            if (GameServerStub.num(v, 0) != Seed.CHEST_ID || !inDungeon.contains(r.id)) {
                return false;
            }
            openChest(c, r);
            return true;
        case 2032: // the NPC's dialog: the towers, 封魔榜 and 演兵场 (its choice ids index Seed.NPC_CHOICES)
            return npcChoice(c, GameServerStub.num(v, 0));
        case 1075:
            return tower(c, r, v);
        case 1072:
            return boss(c, r, v);
        case 1145: // 自动寻路 to a place on another map (b0, i map, b x, b y): the hero lands there
            int map = GameServerStub.num(v, 1);
            if (map < 1 || map > Seed.MAP_NAMES.length) {
                return false;
            }
            inDungeon.remove(r.id);
            r.mapId = map;
            r.x = GameServerStub.num(v, 2);
            r.y = GameServerStub.num(v, 3);
            GameServerStub.send(c.out, 1110, Seed.MAP_FLAGS[map - 1], map, map, Seed.MAP_NAMES[map - 1]);
            return true;
        case 1094:
            return arena(c, r, v);
        case 1095:
            return drill(c, r, v);
        case 1519: // 八强赛 (401): b2, b count, per player: i id, name, b state, b slot (1-8, the first round)
            if (GameServerStub.num(v, 0) != 2) {
                return false;
            }
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 2));
            out.add(Byte.valueOf((byte) Math.min(8, ranks().size())));
            for (int i = 0; i < 8 && i < ranks().size(); i++) {
                out.addAll(java.util.Arrays.asList(ranks().get(i).id, ranks().get(i).name, (byte) 0, (byte) (i + 1)));
            }
            GameServerStub.send(c.out, 1519, out.toArray());
            return true;
        case 1010: // a zone chosen on the world map leaves the dungeon (the map area moves the hero)
            if (GameServerStub.num(v, 0) == 97) {
                inDungeon.remove(r.id);
            } else if (GameServerStub.num(v, 0) == 7 && GameServerStub.num(v, 1) == Seed.DUNGEON_EXIT_ID && inDungeon.remove(r.id)) {
                r.mapId = 1; // stepped on the dungeon's way out: back to 新手村
                r.x = Seed.MAP_START_X;
                r.y = Seed.MAP_START_Y;
                GameServerStub.send(c.out, 1110, 0, 1, 1, Seed.MAP_NAMES[0]);
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    private boolean npcChoice(GameServerStub.Client c, int choice) throws IOException {
        String label = choice >= 0 && choice < Seed.NPC_CHOICES.length ? Seed.NPC_CHOICES[choice] : "";
        if (label.equals("仙灵塔")) {
            MapArea.openScreen(c.out, 335, 1);
        } else if (label.equals("晶魔塔")) {
            MapArea.openScreen(c.out, 335, 2);
        } else if (label.equals("封魔榜")) {
            MapArea.openScreen(c.out, 332, 0);
        } else if (label.equals("演兵场")) {
            MapArea.openScreen(c.out, 410, 0);
        } else if (label.equals("八强赛")) {
            MapArea.openScreen(c.out, 401, 0);
        } else {
            return false;
        }
        return true;
    }

    // ---- towers (335): 仙灵塔 (page 1, subs 0-5) climbs floor by floor, 晶魔塔 (page 2, subs 20-23) takes any floor

    /** Per role: the 仙灵塔 floors cleared, and the tries left today in each tower. */
    private final Map<Integer, int[]> towers = new HashMap<Integer, int[]>();

    private int[] tower(GameServerStub.Role r) {
        int[] t = towers.get(r.id);
        if (t == null) {
            t = new int[] { 0, Seed.TOWER_TRIES, Seed.TOWER_TRIES };
            towers.put(r.id, t);
        }
        return t;
    }

    private boolean tower(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        int[] t = tower(r);
        int sub = GameServerStub.num(v, 0);
        Object[][] floors = sub < 20 ? Seed.SPIRIT_TOWER : Seed.DEMON_TOWER;
        Object[] floor = null;
        for (Object[] f : floors) {
            if (((Integer) f[0]).intValue() == GameServerStub.num(v, 1)) {
                floor = f;
            }
        }
        switch (sub) {
        case 0: // the floors: i id, name, b status (1 cleared, 0 the next to climb, 2 not yet), its text (asked for with 1)
        case 20: { // i id, name, its text (asked for with 21)
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) sub));
            out.add(Byte.valueOf((byte) floors.length));
            for (int i = 0; i < floors.length; i++) {
                out.add(floors[i][0]);
                out.add(floors[i][1]);
                if (sub == 0) {
                    out.add(Byte.valueOf((byte) (i < t[0] ? 1 : i == t[0] ? 0 : 2)));
                }
                out.add("");
            }
            GameServerStub.send(c.out, 1075, out.toArray());
            GameServerStub.send(c.out, 1075, (byte) (sub == 0 ? 5 : 23), (byte) Seed.TOWER_TRIES, (byte) t[sub == 0 ? 1 : 2]);
            return true;
        }
        case 1:
        case 21:
            GameServerStub.send(c.out, 1075, (byte) sub, GameServerStub.num(v, 1),
                    floor == null ? "" : floor[2] + "_需要等级：" + floor[3]);
            return true;
        case 2: // 挑战: the next floor of 仙灵塔
            if (t[0] >= floors.length) {
                GameServerStub.send(c.out, 1075, (byte) 3);
                ItemArea.message(c, "仙灵塔已全部通过。");
                return true;
            }
            climb(c, r, t, 1, floors[t[0]]);
            return true;
        case 22: // 开始挑战 on a floor of 晶魔塔
            if (floor != null) {
                climb(c, r, t, 2, floor);
            }
            return true;
        case 3: // 领奖: silver for each floor cleared
            GameServerStub.send(c.out, 1075, (byte) 3);
            if (t[0] == 0) {
                ItemArea.message(c, "还没有通过任何一层。");
            } else {
                server.area(ItemArea.class).silver(c, t[0] * Seed.TOWER_SILVER);
                ItemArea.message(c, "领取闯关奖励：银两" + t[0] * Seed.TOWER_SILVER + "。");
            }
            return true;
        case 4: // 放弃: the climb starts again
            t[0] = 0;
            GameServerStub.send(c.out, 1075, (byte) 4);
            GameServerStub.send(c.out, 1075, (byte) 6, floors[0][0], (byte) 0);
            return true;
        default:
            return false;
        }
    }

    /**
     * A floor's fight, as the tower screen asks for it (1075 sub 2 or 22): with no tries left or
     * too low a level, a message and the screen stays; else the screen closes for the fight
     * against the floor's guardian (named in its text), and its result when it ends.
     */
    private void climb(GameServerStub.Client c, GameServerStub.Role r, int[] t, int page, Object[] floor) throws IOException {
        int level = ((Integer) floor[3]).intValue();
        if (t[page] <= 0) {
            GameServerStub.send(c.out, 1075, (byte) 3);
            ItemArea.message(c, "今日挑战次数已用完。");
        } else if (page == 2 && r.level < level) {
            GameServerStub.send(c.out, 1075, (byte) 3);
            ItemArea.message(c, "等级不足" + level + "级，无法挑战" + floor[1] + "。");
        } else {
            t[page]--;
            GameServerStub.send(c.out, 1075, (byte) (page == 1 ? 2 : 22));
            int[] v = Seed.fighter(level);
            server.area(BattleArea.class).start(c, r, BattleArea.MONSTER, (Integer) floor[0],
                    ((String) floor[2]).replaceAll(".*：|，.*", ""), level, v[0], v[1], v[2], false, false,
                    end -> floorFought(c, t, page, floor, end == BattleArea.WON));
        }
    }

    /** A floor's fight ended (fled or lost: a loss): a won 仙灵塔 floor is cleared. */
    void floorFought(GameServerStub.Client c, int[] t, int page, Object[] floor, boolean won) throws IOException {
        if (won && page == 1) {
            t[0]++;
        }
        ItemArea.message(c, floor[1] + (won ? "挑战成功！" : "挑战失败，再接再厉。"));
    }

    // ---- 封魔榜 (332) and the boss's window (333), 1072

    private boolean boss(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        if (GameServerStub.num(v, 0) == 0) { // b0, s total, b count, per boss: i id, name, i level, its hero, i map, i x, i y
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 0));
            out.add(Short.valueOf((short) Seed.BOSSES.length));
            out.add(Byte.valueOf((byte) Seed.BOSSES.length));
            for (Object[] b : Seed.BOSSES) {
                out.addAll(java.util.Arrays.asList(b[0], b[1], b[2], b[3], b[4], b[5], b[6]));
            }
            GameServerStub.send(c.out, 1072, out.toArray());
            return true;
        }
        for (Object[] b : Seed.BOSSES) { // b1, i id, name, s level, 0, map name, i map, i x, i y, b count, heroes: i id, name, i level, i sect
            if (((Integer) b[0]).intValue() == GameServerStub.num(v, 1)) {
                int map = ((Integer) b[4]).intValue();
                GameServerStub.send(c.out, 1072, (byte) 1, b[0], b[1], (short) ((Integer) b[2]).intValue(), 0,
                        Seed.MAP_NAMES[map - 1], map, b[5], b[6], (byte) 1, Seed.OTHER_PLAYER_ID, b[3],
                        Seed.OTHER_PLAYER_LEVEL, Seed.OTHER_PLAYER_SECT);
            }
        }
        return true;
    }

    // ---- the arena (410 斗法道会, 511 its loadout; 1094) and 演兵榜 (411, 413; 1095): one ranking, best first

    /** One ranked player: the seeded ones, and each hero from its first look at the arena (last). */
    static final class Ranked {
        final int id;
        final String name;
        int level, points, tries = Seed.ARENA_TRIES, wins, losses;
        int[] items = new int[3], skills = new int[3];
        final List<String> log = new ArrayList<String>();

        Ranked(int id, String name, int level) {
            this.id = id;
            this.name = name;
            this.level = level;
        }
    }

    private final List<Ranked> ranks = new ArrayList<Ranked>();

    private List<Ranked> ranks() {
        if (ranks.isEmpty()) {
            for (int i = 0; i < Seed.ARENA.length; i++) {
                ranks.add(new Ranked(((Integer) Seed.ARENA[i][0]).intValue(), (String) Seed.ARENA[i][1],
                        ((Integer) Seed.ARENA[i][2]).intValue()));
            }
        }
        return ranks;
    }

    private Ranked ranked(GameServerStub.Role r) {
        for (Ranked p : ranks()) {
            if (p.id == r.id) {
                p.level = r.level;
                return p;
            }
        }
        Ranked p = new Ranked(r.id, r.name, r.level);
        ranks.add(p);
        return p;
    }

    private Ranked rankedById(int id) {
        for (Ranked p : ranks()) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private boolean arena(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        Ranked me = ranked(r);
        int sub = GameServerStub.num(v, 0);
        switch (sub) {
        case 0:
            arenaList(c, r, me);
            return true;
        case 1: { // 开始挑战 (i id): a fight against the player, by its level (the hero's HP come back after it)
            Ranked them = rankedById(GameServerStub.num(v, 1));
            if (them == null || them == me) {
                return true;
            }
            if (me.tries <= 0) {
                ItemArea.message(c, "今日挑战次数已用完。");
                arenaList(c, r, me);
                return true;
            }
            me.tries--;
            int[] f = Seed.fighter(them.level);
            server.area(BattleArea.class).start(c, r, BattleArea.PLAYER, them.id, them.name, them.level, f[0], f[1], f[2], true,
                    false, end -> challengeFought(c, r, me, them, end == BattleArea.WON));
            return true;
        }
        case 2: { // an opponent's details: b2, i id, text
            Ranked them = rankedById(GameServerStub.num(v, 1));
            GameServerStub.send(c.out, 1094, (byte) 2, GameServerStub.num(v, 1),
                    them == null ? "" : them.name + "_等级：" + them.level + "_排名：第" + (ranks.indexOf(them) + 1) + "名");
            return true;
        }
        case 3: // 兑换: the points held
            GameServerStub.send(c.out, 1094, (byte) 5);
            ItemArea.message(c, "当前斗胜值：" + me.points + "。");
            return true;
        case 4: // the loadout's items (b count, ids): kept when sent, then sent back
        case 5: { // its skills
            int[] ids = sub == 4 ? me.items : me.skills;
            boolean saving = v.size() > 1;
            for (int i = 0; saving && i < ids.length; i++) {
                ids[i] = GameServerStub.num(v, 2 + i);
            }
            GameServerStub.send(c.out, 1094, (byte) sub, (byte) 3, ids[0], ids[1], ids[2]);
            if (saving) {
                ItemArea.message(c, "配置已保存。");
            }
            return true;
        }
        case 8: // 战况: b8, text
            GameServerStub.send(c.out, 1094, (byte) 8, battleLog(me));
            return true;
        default:
            return false;
        }
    }

    /** A challenge's fight ended (fled or lost: a loss): a win swaps the two ranks. */
    void challengeFought(GameServerStub.Client c, GameServerStub.Role r, Ranked me, Ranked them, boolean won) throws IOException {
        int mine = ranks.indexOf(me), theirs = ranks.indexOf(them);
        if (won && theirs < mine) {
            ranks.set(theirs, me);
            ranks.set(mine, them);
        }
        me.points += won ? Seed.ARENA_WIN : Seed.ARENA_LOSS;
        if (won) {
            me.wins++;
        } else {
            me.losses++;
        }
        String line = "挑战" + them.name + (won ? "胜利，排名第" + (ranks.indexOf(me) + 1) + "名" : "失败");
        me.log.add(line);
        ItemArea.message(c, line + "。");
        arenaList(c, r, me);
    }

    /** 1094 sub 0: b0, b tries left, b tries a day, b count, the (up to 3) players ranked just above the hero: i id, i rank, name, i level, "" (asked for with sub 2); then i 0, i the points a win gives. And the hero's rank (attribute 84). */
    private void arenaList(GameServerStub.Client c, GameServerStub.Role r, Ranked me) throws IOException {
        int mine = ranks.indexOf(me);
        List<Object> out = new ArrayList<Object>();
        out.add(Byte.valueOf((byte) me.tries));
        out.add(Byte.valueOf((byte) Seed.ARENA_TRIES));
        int from = Math.max(0, mine - 3);
        out.add(Byte.valueOf((byte) (mine - from)));
        for (int i = from; i < mine; i++) {
            Ranked p = ranks.get(i);
            out.addAll(java.util.Arrays.asList(p.id, i + 1, p.name, p.level, ""));
        }
        out.add(0, Byte.valueOf((byte) 0));
        out.add(0);
        out.add(Seed.ARENA_WIN);
        GameServerStub.send(c.out, 1017, (byte) 0, r.id, 1, (byte) 84, mine + 1);
        GameServerStub.send(c.out, 1094, out.toArray());
    }

    private static String battleLog(Ranked me) {
        StringBuilder b = new StringBuilder("胜：" + me.wins + " 负：" + me.losses + " 斗胜值：" + me.points);
        for (String line : me.log) {
            b.append('_').append(line);
        }
        return b.toString();
    }

    private boolean drill(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        Ranked me = ranked(r);
        switch (GameServerStub.num(v, 0)) {
        case 0: { // b0, s the hero's rank, i its points, s total, b count, per player: i id, i rank, name, i points, its text
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 0));
            out.add(Short.valueOf((short) (ranks.indexOf(me) + 1)));
            out.add(me.points);
            out.add(Short.valueOf((short) ranks.size()));
            out.add(Byte.valueOf((byte) ranks.size()));
            for (int i = 0; i < ranks.size(); i++) {
                Ranked p = ranks.get(i);
                out.addAll(java.util.Arrays.asList(p.id, i + 1, p.name, p.points, p.name + "_等级：" + p.level));
            }
            GameServerStub.send(c.out, 1095, out.toArray());
            return true;
        }
        case 1: // 战况: b1, the summary (it opens 413)
            GameServerStub.send(c.out, 1095, (byte) 1, "排名：第" + (ranks.indexOf(me) + 1) + "名_胜：" + me.wins + " 负：" + me.losses);
            return true;
        case 2: { // 413's lines: b2, b total, b count, the lines
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 2));
            out.add(Byte.valueOf((byte) me.log.size()));
            out.add(Byte.valueOf((byte) me.log.size()));
            out.addAll(me.log);
            GameServerStub.send(c.out, 1095, out.toArray());
            return true;
        }
        case 8: // 传送
            GameServerStub.send(c.out, 1095, (byte) 8);
            ItemArea.message(c, "演兵时间为周一至周五20:00-21:00，现在不能传送。");
            return true;
        default:
            return false;
        }
    }

    // ---- 排行榜

    /** The Seed.RANKINGS row of a ranking id, or null. */
    private static Object[] rankingRow(int id) {
        for (Object[] row : Seed.RANKINGS) {
            if (((Integer) row[0]).intValue() == id) {
                return row;
            }
        }
        return null;
    }

    private boolean ranking(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        int sub = GameServerStub.num(v, 0), window = GameServerStub.num(v, 1), id = GameServerStub.num(v, 2);
        Object[] row = rankingRow(id);
        if (row == null) {
            return false;
        }
        switch (sub) {
        case 1: // the leaf picked: its list one level deeper
            MapArea.openScreen(c.out, window + 1, id);
            return true;
        case 2:
            GameServerStub.send(c.out, 1067, (byte) 2, window, row[1]);
            return true;
        case 0: { // the ranked players as the list's entries: i id, str "place. name value"
            int value = ((Integer) row[2]).intValue();
            List<Object[]> players = new ArrayList<Object[]>();
            players.add(new Object[] { r.name, Integer.valueOf(heroValue(c, r, value)) });
            players.add(new Object[] { Seed.OTHER_PLAYER_NAME, Seed.RANKED[0][value + 1] });
            for (int i = 1; i < Seed.RANKED.length; i++) {
                players.add(new Object[] { Seed.RANKED[i][0], Seed.RANKED[i][value + 1] });
            }
            Collections.sort(players, (a, b) -> ((Integer) b[1]).intValue() - ((Integer) a[1]).intValue());
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 0));
            out.add(Integer.valueOf(window));
            out.add(row[1]);
            out.add(Byte.valueOf((byte) (players.size() + 1)));
            int place = 0;
            for (int i = 0; i < players.size(); i++) {
                Object[] p = players.get(i);
                if (p[0].equals(r.name)) {
                    place = i + 1;
                }
                out.add(Integer.valueOf(id * 100 + i + 1));
                out.add((i + 1) + ". " + p[0] + " " + p[1]);
            }
            out.add(Integer.valueOf(id * 100));
            out.add(Seed.MY_PLACE + place + "名");
            GameServerStub.send(c.out, 1067, out.toArray());
            return true;
        }
        default:
            return false;
        }
    }

    /** The hero's own value for a ranking's column of Seed.RANKED (0 level, 1 silver; none else). */
    private int heroValue(GameServerStub.Client c, GameServerStub.Role r, int value) {
        switch (value) {
        case 0:
            return r.level;
        case 1:
            return HeroArea.get(r, HeroArea.SILVER);
        default:
            return 0;
        }
    }

    // ---- 副本

    /** The Seed.DUNGEONS row of a dungeon id, or null. */
    private static Object[] dungeonRow(int id) {
        for (Object[] row : Seed.DUNGEONS) {
            if (((Integer) row[0]).intValue() == id) {
                return row;
            }
        }
        return null;
    }

    private boolean dungeon(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        int sub = GameServerStub.num(v, 0);
        Object[] d = dungeonRow(GameServerStub.num(v, 1));
        if (d == null && sub > 2) { // no such dungeon: only the client's wait is ended
            GameServerStub.send(c.out, 1153, (byte) sub);
            return true;
        }
        switch (sub) {
        case 1: // the list's header
            GameServerStub.send(c.out, 1153, (byte) 1, "副本", "等级", "人数");
            return true;
        case 2: { // a page: b2, s total, b count, then per dungeon: i id, i colour, name, level, players
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 2));
            out.add(Short.valueOf((short) Seed.DUNGEONS.length));
            out.add(Byte.valueOf((byte) Seed.DUNGEONS.length));
            for (Object[] row : Seed.DUNGEONS) {
                out.add(row[0]);
                out.add(Integer.valueOf(9));
                out.add(row[1]);
                out.add(row[2] + "级");
                out.add(row[3] + "人");
            }
            GameServerStub.send(c.out, 1153, out.toArray());
            return true;
        }
        case 5: // its info
            GameServerStub.send(c.out, 1153, (byte) 5, d == null ? "" : d[4]);
            return true;
        case 3: // its progress: the progress screen, then its lines and the hero as its one member
            MapArea.openScreen(c.out, 397, 0);
            progress(c.out, r, d);
            return true;
        case 7: // reset: the chest is to be had again
            chestOpened.remove(r.id);
            GameServerStub.send(c.out, 1153, (byte) 7);
            ItemArea.message(c, d[1] + "已重置。");
            return true;
        case 6: // enter it
            GameServerStub.send(c.out, 1153, (byte) 6);
            if (r.level < ((Integer) d[2]).intValue()) {
                ItemArea.message(c, "等级不足" + d[2] + "级，无法进入" + d[1] + "。");
            } else {
                inDungeon.add(r.id);
                r.mapId = Seed.DUNGEON_MAP;
                r.x = Seed.MAP_START_X;
                r.y = Seed.MAP_START_Y;
                GameServerStub.send(c.out, 1110, Seed.DUNGEON_FLAGS, Seed.DUNGEON_MAP, Seed.DUNGEON_MAP, d[1]);
            }
            return true;
        default:
            return false;
        }
    }

    private void progress(DataOutputStream out, GameServerStub.Role r, Object[] d) throws IOException {
        boolean opened = chestOpened.contains(r.id);
        GameServerStub.send(out, 1153, (byte) 3, d[1] + (opened ? "：已通关" : inDungeon.contains(r.id) ? "：进行中" : "：未开启"),
                (byte) 2, "首领：" + Seed.DUNGEON_BOSS + (opened ? " 已击败" : " 未击败"),
                "宝箱：" + (opened ? "已开启" : "未开启"));
        GameServerStub.send(out, 1153, (byte) 4, (byte) 1, r.id, r.name, r.level, r.type);
    }

    /** The chest at the dungeon's end: the chest screen and the loot, once until the dungeon is reset. */
    private void openChest(GameServerStub.Client c, GameServerStub.Role r) throws IOException {
        if (!chestOpened.add(r.id)) {
            ItemArea.message(c, "宝箱已经打开过了。");
            return;
        }
        MapArea.openScreen(c.out, 362, 0);
        ItemArea items = server.area(ItemArea.class);
        items.silver(c, Seed.CHEST_SILVER);
        boolean given = items.give(c, Seed.CHEST_ITEM, Seed.CHEST_COUNT);
        ItemArea.message(c, "打开宝箱，获得银两" + Seed.CHEST_SILVER
                + (given ? "、" + Seed.CHEST_ITEM.name + "×" + Seed.CHEST_COUNT : "（背包已满，物品未能放入）") + "。");
    }

    /** The objects of the dungeon's map, after the start exchange puts the hero on it. */
    void occupants(DataOutputStream out, GameServerStub.Role r) throws IOException {
        if (inDungeon.contains(r.id) && r.mapId == Seed.DUNGEON_MAP) {
            // 2030 NPC: id, x, y, look, 0, 0, name, flags, caption
            GameServerStub.send(out, 2030, Seed.CHEST_ID, Seed.CHEST_X, Seed.CHEST_Y, Seed.LOOK, 0, 0, Seed.CHEST_NAME, 0, "");
            // 1126 its way out, and 1141 the auto-path list (周围NPC), as the map area sends them for 新手村
            GameServerStub.send(out, 1126, (byte) 0, (byte) 1, Seed.DUNGEON_EXIT_ID, Seed.DUNGEON_EXIT_X, Seed.DUNGEON_EXIT_Y, 0,
                    Seed.MAP_NAMES[0]);
            GameServerStub.send(out, 1141, 2, Seed.CHEST_ID, Seed.CHEST_NAME, 1, Seed.CHEST_X, Seed.CHEST_Y, 0, 0, r.mapId, 0,
                    Seed.DUNGEON_EXIT_ID, Seed.MAP_NAMES[0], 2, Seed.DUNGEON_EXIT_X, Seed.DUNGEON_EXIT_Y, 1, 0, r.mapId, 0);
        }
    }
}
