/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Friends and enemies (1019) and
 * master and apprentices (1082) of each role, in memory. The second player of the map
 * (Seed.OTHER_PLAYER_*) and the low-level one (Seed.LOW_PLAYER_*) are always online and say yes
 * to every request; other roles are the ones the accounts hold, online while a connection has
 * entered with them.
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.GameServerStub.Client;
import stub.GameServerStub.Role;

final class SocialArea extends Area {
    /** One role's relations: ids of friends and enemies, its master (0: none) and apprentices. */
    static final class Relations {
        final List<Integer> friends = new ArrayList<Integer>();
        final List<Integer> enemies = new ArrayList<Integer>();
        int master;
        final List<Integer> apprentices = new ArrayList<Integer>();
        boolean graduationClaimed;
    }

    private final Map<Integer, Relations> relations = new HashMap<Integer, Relations>();
    /** The enemies each connection was sent: the client adds each 1019/28 list to the one it holds. */
    private final Map<Client, List<Integer>> enemiesSent = new HashMap<Client, List<Integer>>();

    SocialArea(GameServerStub server) {
        super(server);
        Role disciple = server.seedAccount(Seed.DISCIPLE_ACCOUNT, 998, Seed.DISCIPLE_PASSWORD, Seed.DISCIPLE_ID, Seed.DISCIPLE_NAME);
        disciple.level = Seed.DISCIPLE_LEVEL;
        of(disciple).master = Seed.OTHER_PLAYER_ID;
    }

    Relations of(Role r) {
        Relations rel = relations.get(r.id);
        if (rel == null) {
            rel = new Relations();
            rel.enemies.add(Seed.ENEMY_ID);
            relations.put(r.id, rel);
        }
        return rel;
    }

    boolean handle(Client c, int op, List<Object> v) throws IOException {
        Role hero = server.current(c.account);
        if (hero == null) {
            return false;
        }
        Relations rel = of(hero);
        if (op == 1010 && GameServerStub.num(v, 0) == 13) {
            // the map is loaded: the friend list goes with it (the start exchange answers the rest)
            sendList(c, 15, ids(rel.friends));
            return false;
        }
        if (op != 1019 && op != 1082) {
            return false;
        }
        int sub = GameServerStub.num(v, 0);
        if (op == 1019) {
            switch (sub) {
            case 10: { // add a friend: i id (0: by name), str name
                int id = idOf(GameServerStub.num(v, 1), GameServerStub.str(v, 2));
                if (id == 0 || id == hero.id) {
                    GameServerStub.send(c.out, 1512, (byte) 0, id == 0 ? "没有这个玩家。" : "您不可以加自己为好友");
                } else if (rel.friends.contains(id)) {
                    GameServerStub.send(c.out, 1512, (byte) 0, nameOf(id) + "已经是您的好友。");
                } else {
                    // the other side accepts at once: both lists get the new friend
                    rel.friends.add(id);
                    Role other = server.roleById(id);
                    if (other != null && !of(other).friends.contains(hero.id)) {
                        of(other).friends.add(hero.id);
                    }
                    sendList(c, 15, new int[] { id });
                    GameServerStub.send(c.out, 1512, (byte) 0, nameOf(id) + "同意了您的好友请求。");
                }
                return true;
            }
            case 14: // break off: i id, str name
                rel.friends.remove(Integer.valueOf(GameServerStub.num(v, 1)));
                GameServerStub.send(c.out, 1019, (byte) 14, GameServerStub.num(v, 1));
                return true;
            case 18: // remove an enemy: i id, str name
                rel.enemies.remove(Integer.valueOf(GameServerStub.num(v, 1)));
                if (enemiesSent.containsKey(c)) {
                    enemiesSent.get(c).remove(Integer.valueOf(GameServerStub.num(v, 1)));
                }
                GameServerStub.send(c.out, 1019, (byte) 18, GameServerStub.num(v, 1));
                return true;
            case 28: { // the enemy list: those this connection does not hold yet
                List<Integer> sent = enemiesSent.get(c);
                if (sent == null) {
                    enemiesSent.put(c, sent = new ArrayList<Integer>());
                }
                List<Integer> news = new ArrayList<Integer>(rel.enemies);
                news.removeAll(sent);
                sent.addAll(news);
                sendList(c, 28, ids(news));
                return true;
            }
            default:
                return false;
            }
        }
        switch (sub) {
        case 0: // master and apprentices: id, name, level, online, 1 master / 2 apprentice
            sendMentors(c, rel);
            return true;
        case 3: // take the selected player as apprentice
        case 4: { // ask the selected player to be the master
            int id = GameServerStub.num(v, 1);
            String refusal = sub == 4 ? (rel.master != 0 ? "您已经有师傅了。" : levelOf(id) < 30 ? "对方等级不足30级，不能收徒。" : null)
                    : rel.apprentices.contains(id) ? "对方已经是您的徒弟。" : levelOf(id) >= 30 ? "对方等级已达30级，不能拜师。" : null;
            if (nameOf(id) == null) {
                refusal = "没有这个玩家。";
            }
            if (refusal != null) {
                GameServerStub.send(c.out, 1512, (byte) 0, refusal);
            } else if (sub == 4) {
                rel.master = id;
                GameServerStub.send(c.out, 1512, (byte) 0, nameOf(id) + "收您为徒。");
            } else {
                rel.apprentices.add(id);
                GameServerStub.send(c.out, 1512, (byte) 0, nameOf(id) + "拜您为师。");
            }
            return true;
        }
        case 5: // expel an apprentice
        case 8: // pass power to an apprentice: nothing to change here but the answer
            if (sub == 5) {
                rel.apprentices.remove(Integer.valueOf(GameServerStub.num(v, 1)));
                GameServerStub.send(c.out, 1082, (byte) 2, GameServerStub.num(v, 1));
            } else {
                GameServerStub.send(c.out, 1512, (byte) 0, "传功成功。");
            }
            return true;
        case 6: // leave the master
        case 7: // graduate
            if (sub == 7 && hero.level < 30) {
                GameServerStub.send(c.out, 1512, (byte) 0, "等级达到30级才可以出师。");
                return true;
            }
            GameServerStub.send(c.out, 1082, (byte) 2, rel.master);
            rel.master = 0;
            return true;
        case 10: // what the master's reward holds
            GameServerStub.send(c.out, 1082, (byte) 10, rel.apprentices.size() + "个徒弟，暂无可领取的为师奖励。");
            return true;
        case 11: // what graduating would give
            GameServerStub.send(c.out, 1082, (byte) 11, graduation(rel));
            return true;
        case 12:
            GameServerStub.send(c.out, 1512, (byte) 0, "暂无可领取的为师奖励。");
            return true;
        case 13: // claim the graduation reward: once, from level 30
            if (rel.master == 0 || hero.level < 30 || rel.graduationClaimed) {
                GameServerStub.send(c.out, 1082, (byte) 13, rel.graduationClaimed ? "出师奖励已经领取过了。"
                        : rel.master == 0 ? graduation(rel) : "等级达到30级才可以领取出师奖励。");
            } else {
                rel.graduationClaimed = true;
                HeroArea.set(c, hero, HeroArea.EXP, HeroArea.get(hero, HeroArea.EXP) + hero.level * 1000);
                GameServerStub.send(c.out, 1082, (byte) 13, "领取了出师奖励：经验" + hero.level * 1000 + "。");
            }
            return true;
        default:
            return false;
        }
    }

    private static String graduation(Relations rel) {
        return rel.master == 0 ? "您还没有师傅。" : "出师可获得经验和福缘奖励。";
    }

    private void sendMentors(Client c, Relations rel) throws IOException {
        List<Object> out = new ArrayList<Object>();
        out.add(Byte.valueOf((byte) 0));
        List<Integer> ids = new ArrayList<Integer>(rel.apprentices);
        if (rel.master != 0) {
            ids.add(0, rel.master);
        }
        out.add(Byte.valueOf((byte) ids.size()));
        for (int id : ids) {
            out.add(id);
            out.add(nameOf(id));
            out.add(levelOf(id));
            out.add(online(id) ? 1 : 0);
            out.add(id == rel.master ? 1 : 2);
        }
        GameServerStub.send(c.out, 1082, out.toArray());
    }

    /** 1019 sub 15 (friends) or 28 (enemies): count, then id, name, online, level, 0 each. */
    void sendList(Client c, int sub, int[] ids) throws IOException {
        List<Object> out = new ArrayList<Object>();
        out.add(Byte.valueOf((byte) sub));
        out.add(Byte.valueOf((byte) ids.length));
        for (int id : ids) {
            out.add(id);
            out.add(nameOf(id));
            out.add(online(id) ? 1 : 0);
            out.add(levelOf(id));
            out.add(0);
        }
        GameServerStub.send(c.out, 1019, out.toArray());
    }

    static int[] ids(List<Integer> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }

    /** The id of a known player by id or, with id 0, by name; 0 when unknown. */
    private int idOf(int id, String name) {
        if (id != 0) {
            return nameOf(id) == null ? 0 : id;
        }
        if (Seed.OTHER_PLAYER_NAME.equals(name)) {
            return Seed.OTHER_PLAYER_ID;
        }
        if (Seed.ENEMY_NAME.equals(name)) {
            return Seed.ENEMY_ID;
        }
        Role r = server.roleByName(name);
        return r == null ? 0 : r.id;
    }

    String nameOf(int id) {
        if (id == Seed.OTHER_PLAYER_ID) {
            return Seed.OTHER_PLAYER_NAME;
        }
        if (id == Seed.ENEMY_ID) {
            return Seed.ENEMY_NAME;
        }
        if (id == Seed.LOW_PLAYER_ID) {
            return Seed.LOW_PLAYER_NAME;
        }
        Role r = server.roleById(id);
        return r == null ? null : r.name;
    }

    private int levelOf(int id) {
        Role r = server.roleById(id);
        return r != null ? r.level : id == Seed.ENEMY_ID ? 20 : id == Seed.LOW_PLAYER_ID ? Seed.LOW_PLAYER_LEVEL
                : nameOf(id) == null ? 0 : Seed.OTHER_PLAYER_LEVEL;
    }

    private boolean online(int id) {
        return id == Seed.OTHER_PLAYER_ID || id == Seed.LOW_PLAYER_ID || server.clientOf(id) != null;
    }
}
