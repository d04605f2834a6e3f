/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Rankings, arena, tower, boss
 * and dungeons (issue 34), from Seed's "arena area" section and a small state per role.
 *
 * 排行榜: the category screens (CategoryArea) hold the tree under 1000; a picked leaf of it is a
 * ranking (Seed.RANKINGS), shown one level deeper as that screen's 1067 list: the players (the
 * hero, the second player, the seeded names) best first by the list's value, then the hero's place.
 * 副本 (396, 1153): the dungeon list, its info, its progress (397 by 1010 event 69, then 1153 sub
 * 3 and 4), entering it (自动寻路: the dungeon's map by 1110) and its chest at the end (an object
 * on the dungeon's map; talking to it opens the chest screen 362 and gives the loot once).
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
        case 1010: // a zone chosen on the world map leaves the dungeon (the map area moves the hero)
            if (GameServerStub.num(v, 0) == 97) {
                inDungeon.remove(r.id);
            }
            return false;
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
            return server.area(ItemArea.class).stock(r).silver;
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
                GameServerStub.send(c.out, 1110, 0, Seed.DUNGEON_MAP, Seed.DUNGEON_MAP, d[1]);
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
        }
    }
}
