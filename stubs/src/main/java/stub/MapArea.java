/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The map area: the hero's walk
 * (1005), the map's other occupants as the client's map-object packets carry them (a player 1014,
 * an NPC 2030, a monster 2028, a herb to gather 2027, a way to the second map 1126) and the
 * auto-path list (1141), the NPC's dialog (2031 -> 2032) and the screens it opens (1010 event 69),
 * the world map (1010 events 11 and 97) and the map change it leads to (1110, then the start
 * exchange's 1010 events 12 and 13).
 */
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapArea extends Area {
    /** The step of each direction code the client sends (GameUtils.direction: 0 is +y, 2 is -x, 8 none). */
    private static final int[] DX = { 0, -1, -1, -1, 0, 1, 1, 1, 0 }, DY = { 1, 1, 0, -1, -1, -1, 0, 1, 0 };

    /** The roles that hunt (操作 > 自动挂机) and the steps each has roamed since. */
    private final Map<Integer, Integer> hunting = new HashMap<Integer, Integer>();

    MapArea(GameServerStub server) {
        super(server);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        switch (op) {
        case 1005: { // the steps walked: b x, b y (the first tile), b n, then n direction codes (GameUtils.direction)
            int x = GameServerStub.num(v, 0), y = GameServerStub.num(v, 1);
            for (int i = 0; i < GameServerStub.num(v, 2); i++) {
                int d = GameServerStub.num(v, 3 + i);
                x += DX[d];
                y += DY[d];
            }
            r.x = x;
            r.y = y;
            Integer steps = hunting.get(r.id);
            if (steps != null) { // hunting: after a few steps the map's monster meets the hero, a fight as 战斗 on it starts
                hunting.put(r.id, steps + GameServerStub.num(v, 2));
                if (r.mapId == 1 && hunting.get(r.id) >= Seed.HUNT_STEPS) {
                    hunting.remove(r.id);
                    server.area(BattleArea.class).handle(c, 2029, Arrays.<Object>asList(1, Seed.MONSTER_ID));
                }
            }
            return true;
        }
        case 1010:
            switch (GameServerStub.num(v, 0)) {
            case 11: // the world map asks for mapworld.o: the one the client ships is current
                event(c.out, 0, 0, 0, 11);
                return true;
            case 97: // a zone chosen on the world map: event 71 closes the world map, 72 the menu grids that opened it, then the hero goes there
                event(c.out, 0, 45, 0, 71);
                event(c.out, 0, 0, 0, 72);
                changeMap(c.out, r, GameServerStub.num(v, 1));
                return true;
            case 280: // 操作 > 自动挂机: event 280 sets the hero roaming round its tile (寻怪中...); its steps lead to a fight
                hunting.put(r.id, 0);
                event(c.out, 0, 0, 0, 280);
                return true;
            case 7: // the hero stepped on the way to the second map
                if (GameServerStub.num(v, 1) == Seed.WAY_ID) {
                    changeMap(c.out, r, 2);
                }
                return true;
            default:
                return false;
            }
        case 2031: // talk to the NPC (i id, i 0, s x, s y, s 0, s 0): its dialog, as screen 6 reads 2032
            if (GameServerStub.num(v, 0) == Seed.NPC_ID) { // each choice: 0, 0, 0, s 0, id, b 2, text, 0
                List<Object> d = new ArrayList<Object>(Arrays.asList(Seed.NPC_ID, (byte) (Seed.NPC_CHOICES.length + 2), 0, 0,
                        0, (short) 0, 0, (byte) 1,
                        Seed.NPC_GREETING, 0));
                for (int i = 0; i < Seed.NPC_CHOICES.length; i++) {
                    d.addAll(Arrays.asList(0, 0, 0, (short) 0, i, (byte) 2, Seed.NPC_CHOICES[i], 0));
                }
                d.addAll(Arrays.asList(0, 0, 0, (short) 0, 0, (byte) 100, "", 0));
                GameServerStub.send(c.out, 2032, d.toArray());
            }
            return true;
        case 2032: { // a dialog choice: b id (its index in Seed.NPC_CHOICES), b 101, str text
            int id = GameServerStub.num(v, 0);
            String choice = id >= 0 && id < Seed.NPC_CHOICES.length ? Seed.NPC_CHOICES[id] : "";
            if (choice.equals("商店")) {
                openScreen(c.out, 7, 0); // the NPC's shop (ItemShopScreen, page 0: the selected NPC's wares)
            } else if (choice.equals("学习技能")) {
                HeroArea.openSkillTrainer(c);
            } else if (choice.equals("升级")) {
                HeroArea.openUpgrade(c);
            } else if (id == HeroArea.UPGRADE) { // the page that 329 came with: raise the guild skill
                HeroArea.upgradeGuildSkill(c, r);
            } else { // 离开 (and a choice nothing answers): the closed dialog's event 71 ends the client's wait
                event(c.out, 0, 6, 0, 71);
            }
            return true;
        }
        case 1033: // the NPC shop's wares: i npc, b 7, s page, s size, b 0 -> none yet
            GameServerStub.send(c.out, 1033, (byte) 7, GameServerStub.num(v, 0), 0, GameServerStub.num(v, 2), 0, 0,
                    (byte) 0, Seed.NPC_NAME);
            return true;
        case 2027: // gather (b 1, i id): the client shows a progress bar for the seconds given
            if (GameServerStub.num(v, 1) == Seed.HERB_ID) {
                GameServerStub.send(c.out, 2027, (byte) 1, Seed.HERB_SECONDS, Seed.HERB_ID);
            }
            return true;
        default:
            return false;
        }
    }

    /** 1010 event 69: the client opens screen `window` at `page` (screens with no opener of their own). */
    static void openScreen(DataOutputStream out, int window, int page) throws IOException {
        event(out, page, window, 0, 69);
    }

    /** 1010 [i id, s x, s y, i v3, i v4, s event], as PacketDispatcher's map events read it. */
    static void event(DataOutputStream out, int v3, int v4, int id, int event) throws IOException {
        GameServerStub.send(out, 1010, id, (short) 0, (short) 0, v3, v4, (short) event);
    }

    /** To another map the stand-in knows: 1110, then the client asks for it (1010 events 12, 13) as on the start path. */
    private void changeMap(DataOutputStream out, GameServerStub.Role r, int mapId) throws IOException {
        if (mapId >= 1 && mapId <= Seed.MAP_NAMES.length && r.mapId != mapId) {
            r.mapId = mapId;
            r.x = Seed.MAP_START_X;
            r.y = Seed.MAP_START_Y;
            GameServerStub.send(out, 1110, Seed.MAP_FLAGS[mapId - 1], mapId, mapId, Seed.MAP_NAMES[mapId - 1]);
        }
    }

    /** The others on the hero's map, sent once the hero stands on it (after the start exchange's event 14); on map 2 the second player. */
    static void occupants(DataOutputStream out, GameServerStub.Role r) throws IOException {
        if (r.mapId > 2) {
            return;
        }
        Object[] p = new Object[26]; // 1014: value i is the player's attribute i
        for (int i = 0; i < p.length; i++) {
            p[i] = 0;
        }
        p[1] = Seed.OTHER_PLAYER_ID;
        p[3] = Seed.OTHER_PLAYER_NAME;
        p[4] = r.mapId == 1 ? Seed.OTHER_PLAYER_X : Seed.OTHER_PLAYER_X_ON_MAP_2;
        p[5] = r.mapId == 1 ? Seed.OTHER_PLAYER_Y : Seed.OTHER_PLAYER_Y_ON_MAP_2;
        p[11] = Seed.OTHER_PLAYER_LEVEL;
        p[12] = Seed.OTHER_PLAYER_SECT;
        GameServerStub.send(out, 1014, p);
        if (r.mapId != 1) { // map 2 (青木林, or the dungeon on its files): the second player alone
            return;
        }
        p[1] = Seed.LOW_PLAYER_ID; // a player under level 30 (收徒), whose fight BattleArea shows (观战)
        p[3] = Seed.LOW_PLAYER_NAME;
        p[4] = Seed.LOW_PLAYER_X;
        p[5] = Seed.LOW_PLAYER_Y;
        p[11] = Seed.LOW_PLAYER_LEVEL;
        GameServerStub.send(out, 1014, p);
        // 2030 NPC: id, x, y, look, 0, 0, name, flags, caption
        GameServerStub.send(out, 2030, Seed.NPC_ID, Seed.NPC_X, Seed.NPC_Y, Seed.LOOK, 0, 0, Seed.NPC_NAME, 0, "");
        // 2028 monster: id, x, y, look, name
        GameServerStub.send(out, 2028, Seed.MONSTER_ID, Seed.MONSTER_X, Seed.MONSTER_Y, Seed.LOOK, Seed.MONSTER_NAME, 0, 0, 0, 0);
        // 2027 sub 0, a herb to gather: b 0, id, x, y, look, name, 0, 0, 0, the entry its menu offers
        GameServerStub.send(out, 2027, (byte) 0, Seed.HERB_ID, Seed.HERB_X, Seed.HERB_Y, Seed.LOOK, Seed.HERB_NAME, 0, 0, 0,
                Seed.HERB_ACTION);
        // 1126 sub 0, the way to the second map: b 0, b count, then id, x, y, look, name
        GameServerStub.send(out, 1126, (byte) 0, (byte) 1, Seed.WAY_ID, Seed.WAY_X, Seed.WAY_Y, 0, Seed.MAP_NAMES[1]);
        // 1141, the auto-path list: count, then id, name, type (1 NPC, 2 way out, 3 gathering), x, y, 0, 0, map, 0
        GameServerStub.send(out, 1141, 3, Seed.NPC_ID, Seed.NPC_NAME, 1, Seed.NPC_X, Seed.NPC_Y, 0, 0, r.mapId, 0,
                Seed.WAY_ID, Seed.MAP_NAMES[1], 2, Seed.WAY_X, Seed.WAY_Y, 1, 0, r.mapId, 0,
                Seed.HERB_ID, Seed.HERB_NAME, 3, Seed.HERB_X, Seed.HERB_Y, 1, 0, r.mapId, 0);
        ShopArea.occupants(out, r); // the second player's stall
    }
}
