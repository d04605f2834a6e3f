/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Guilds, in memory: the second
 * player's guild (Seed.GUILD_*), which takes every role that applies, and the guilds heroes found.
 * A hero's guild is its attributes 10 (the guild's name, "" for none: Hero.getGroup, which picks
 * 306 or 318 under 社交关系 > 帮派) and 21 (its rank, 200 member or 1000 leader: Hero.getTier),
 * sent by 1017.
 *
 * Requests: 1136 [1, page, size] the guild list; 1107 sub 27 apply (guild id), 11 the hero's
 * guild, 3 leave, 4 put a member out [4, page, size, id], 16 hand the lead over, 29 invite a
 * player, 30 / 25 the invitation taken / refused (guild id); 1137 [1, page, size] the members, [2,
 * id] one member; 1140 [1, page, size] the applicants. Founding: the NPC's 创建帮派 (a choice
 * of its dialog, 2032) answers with a dialog page whose entry of type 3 opens the dialog's name
 * field (RewardScreen); the name typed comes back as 2032 [FOUND, 101, name], and the stand-in
 * checks the name and takes the cost in silver (ItemArea.silver). A 帮派 chat line (1004) of a
 * hero in a guild goes to the other members on line (ChatArea refuses it for one without).
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stub.GameServerStub.Client;
import stub.GameServerStub.Role;

final class GuildArea extends Area {
    static final int MEMBER = 200, LEADER = 1000;
    /** The NPC dialog's choice 创建帮派 (MapArea lists it) and the founding page's entry. */
    static final int FOUND = 33;
    static final byte NAME = 10, RANK = 21;

    static final class Guild {
        final int id;
        final String name, creator;
        final List<Integer> members = new ArrayList<Integer>(); // the leader first
        final List<Integer> applicants = new ArrayList<Integer>();
        int funds;

        Guild(int id, String name, int leader, String creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
            members.add(leader);
        }
    }

    private final List<Guild> guilds = new ArrayList<Guild>();

    GuildArea(GameServerStub server) {
        super(server);
        Guild g = new Guild(Seed.GUILD_ID, Seed.GUILD_NAME, Seed.OTHER_PLAYER_ID, Seed.OTHER_PLAYER_NAME);
        g.funds = Seed.GUILD_FUNDS;
        guilds.add(g);
    }

    boolean handle(Client c, int op, List<Object> v) throws IOException {
        Role hero = server.current(c.account);
        if (hero == null) {
            return false;
        }
        Guild mine = guildOf(hero.id);
        int sub = GameServerStub.num(v, 0);
        if (op == 1010 && sub == 14) { // on the map: the hero's guild and the second player's
            attributes(c, hero.id);
            attributes(c, Seed.OTHER_PLAYER_ID);
            return false;
        }
        if (op == 1004 && GameServerStub.num(v, 1) == ChatArea.GUILD && mine != null) {
            for (int id : mine.members) {
                Client to = server.clientOf(id);
                if (to != null && id != hero.id) {
                    GameServerStub.send(to.out, 1004, 0, (short) ChatArea.GUILD, (short) 0, 0, hero.name, "",
                            GameServerStub.str(v, 6));
                }
            }
            return true;
        }
        if (op == 1136 && sub == 1) {
            List<Object> out = head(1, (short) guilds.size(), (short) guilds.size());
            for (Guild g : guilds) {
                out.add(g.id);
                out.add(g.name);
                out.add(nameOf(g.members.get(0)));
                out.add(g.members.size());
            }
            GameServerStub.send(c.out, 1136, out.toArray());
            return true;
        }
        if (op == 1137 && sub == 1 && mine != null) {
            List<Object> out = head(1, (short) mine.members.size(), (byte) mine.members.size());
            for (int id : mine.members) {
                out.add(id);
                out.add(nameOf(id));
                out.add(rankOf(id));
                out.add(levelOf(id));
                out.add(online(id) ? 1 : 0);
            }
            GameServerStub.send(c.out, 1137, out.toArray());
            return true;
        }
        if (op == 1137 && sub == 2) { // name, look (its parity: 男 / 女), level, race, school, joined (yymmdd), rank, contribution, online
            int id = GameServerStub.num(v, 1);
            Role r = server.roleById(id);
            GameServerStub.send(c.out, 1137, (byte) 2, nameOf(id), r == null ? 0 : r.type, levelOf(id), 0,
                    id == Seed.OTHER_PLAYER_ID ? Seed.OTHER_PLAYER_SECT : 0, Seed.GUILD_JOIN_DATE, rankOf(id),
                    id == Seed.OTHER_PLAYER_ID ? Seed.GUILD_FUNDS / 10 : 0, online(id) ? 1 : 0);
            return true;
        }
        if (op == 1140 && sub == 1) {
            List<Integer> ids = mine == null ? new ArrayList<Integer>() : mine.applicants;
            List<Object> out = head(1, ids.size(), ids.size());
            for (int id : ids) {
                out.add(id);
                out.add(nameOf(id));
                out.add(levelOf(id));
                out.add(id == Seed.GUILD_APPLICANT_ID ? Seed.GUILD_APPLICANT_SECT : 0);
            }
            GameServerStub.send(c.out, 1140, out.toArray());
            return true;
        }
        if (op == 2032 && sub >= 0 && sub < Seed.NPC_CHOICES.length && Seed.NPC_CHOICES[sub].equals(Seed.GUILD_CHOICE)) { // the founding page: its text, the name field's entry (type 3, at most 6), the end
            GameServerStub.send(c.out, 2032, Seed.NPC_ID, (byte) 3, 0, 0, 0, (short) 0, 0, (byte) 1, Seed.GUILD_FOUND_PROMPT, 0,
                    0, 0, 0, (short) 6, FOUND, (byte) 3, Seed.GUILD_FOUND_ENTRY, 0,
                    0, 0, 0, (short) 0, 0, (byte) 100, "", 0);
            return true;
        }
        if (op == 2032 && sub == FOUND) {
            found(c, hero, mine, GameServerStub.str(v, 2).trim());
            return true;
        }
        if (op != 1107) {
            return false;
        }
        int id = GameServerStub.num(v, 1);
        switch (sub) {
        case 11:
            if (mine != null) {
                GameServerStub.send(c.out, 1107, (short) 11, mine.id, mine.name, mine.creator,
                        nameOf(mine.members.get(0)), mine.members.size(), mine.funds, mine.members.size() * 10);
            }
            return true;
        case 27: // apply to guild id
        case 30: { // take the invitation of guild id
            Guild g = guild(id);
            if (mine != null) {
                ItemArea.message(c, Seed.GUILD_HAS_ONE);
            } else if (g == null) {
                ItemArea.message(c, Seed.GUILD_GONE);
            } else if (sub == 30 || g.members.get(0) == Seed.OTHER_PLAYER_ID) {
                join(g, hero.id);
                ItemArea.message(c, Seed.GUILD_WELCOME + g.name + "。");
            } else {
                if (!g.applicants.contains(hero.id)) {
                    g.applicants.add(hero.id);
                }
                ItemArea.message(c, Seed.GUILD_APPLIED);
            }
            return true;
        }
        case 3: // leave
            if (mine != null) {
                if (mine.members.get(0) == hero.id && mine.members.size() > 1) {
                    ItemArea.message(c, Seed.GUILD_LEADER_STAYS);
                    return true;
                }
                out(mine, hero.id, 3);
                ItemArea.message(c, Seed.GUILD_LEFT);
            }
            return true;
        case 4: // the leader puts a member out: [4, page, size, id]
            id = GameServerStub.num(v, 3);
            if (mine != null && mine.members.get(0) == hero.id && id != hero.id && mine.members.contains(id)) {
                out(mine, id, 4);
                GameServerStub.send(c.out, 1137, (byte) 3, (short) mine.members.size(), id);
            }
            return true;
        case 16: // hand the lead to a member
            if (mine != null && mine.members.get(0) == hero.id && mine.members.contains(id)) {
                mine.members.remove(Integer.valueOf(id));
                mine.members.add(0, id);
                everyone(hero.id);
                everyone(id);
            }
            return true;
        case 29: { // invite a player into the hero's guild
            Client to = server.clientOf(id);
            if (mine == null) {
                ItemArea.message(c, Seed.GUILD_NONE);
            } else if (guildOf(id) != null) {
                ItemArea.message(c, nameOf(id) + Seed.GUILD_OTHER_HAS_ONE);
            } else if (to != null) {
                GameServerStub.send(to.out, 1107, (short) 29, mine.id, hero.name, mine.name);
            }
            return true;
        }
        default: // 25: an invitation refused
            return true;
        }
    }

    private void found(Client c, Role hero, Guild mine, String name) throws IOException {
        boolean taken = false;
        for (Guild g : guilds) {
            taken |= g.name.equals(name);
        }
        if (mine != null) {
            ItemArea.message(c, Seed.GUILD_HAS_ONE);
        } else if (name.length() == 0 || name.length() > 6) {
            ItemArea.message(c, Seed.GUILD_BAD_NAME);
        } else if (taken) {
            ItemArea.message(c, Seed.GUILD_NAME_TAKEN);
        } else if (!server.area(ItemArea.class).silver(c, -Seed.GUILD_COST)) {
            ItemArea.message(c, Seed.GUILD_TOO_POOR);
        } else {
            Guild g = new Guild(Seed.GUILD_ID + guilds.size(), name, hero.id, hero.name);
            g.members.clear();
            guilds.add(g);
            g.applicants.add(Seed.GUILD_APPLICANT_ID);
            join(g, hero.id);
            ItemArea.message(c, Seed.GUILD_FOUNDED + name + "。");
        }
    }

    private void join(Guild g, int id) throws IOException {
        g.applicants.remove(Integer.valueOf(id));
        g.members.add(id);
        everyone(id);
    }

    /** A member leaves (sub 3) or is put out (sub 4): its screens of the guild close (1107 sub 3 / 4). */
    private void out(Guild g, int id, int sub) throws IOException {
        g.members.remove(Integer.valueOf(id));
        if (g.members.isEmpty()) {
            guilds.remove(g);
        }
        Client c = server.clientOf(id);
        if (c != null) {
            GameServerStub.send(c.out, 1107, (short) sub);
        }
        everyone(id);
    }

    /** 1017: a role's guild name and rank, to every client on line. */
    private void everyone(int id) throws IOException {
        for (Client each : new ArrayList<Client>(server.clients)) {
            if (server.current(each.account) != null) {
                attributes(each, id);
            }
        }
    }

    private void attributes(Client c, int id) throws IOException {
        Guild g = guildOf(id);
        GameServerStub.send(c.out, 1017, (byte) 0, id, 2, NAME, g == null ? "" : g.name, RANK, rankOf(id));
    }

    private static List<Object> head(int sub, Object total, Object count) {
        List<Object> out = new ArrayList<Object>();
        out.add(Byte.valueOf((byte) sub));
        out.add(total);
        out.add(count);
        return out;
    }

    Guild guildOf(int id) {
        for (Guild g : guilds) {
            if (g.members.contains(id)) {
                return g;
            }
        }
        return null;
    }

    private Guild guild(int id) {
        for (Guild g : guilds) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private int rankOf(int id) {
        Guild g = guildOf(id);
        return g == null ? 0 : g.members.get(0) == id ? LEADER : MEMBER;
    }

    private boolean online(int id) {
        return id == Seed.OTHER_PLAYER_ID || server.clientOf(id) != null;
    }

    private String nameOf(int id) {
        Role r = server.roleById(id);
        return r != null ? r.name : id == Seed.OTHER_PLAYER_ID ? Seed.OTHER_PLAYER_NAME
                : id == Seed.GUILD_APPLICANT_ID ? Seed.GUILD_APPLICANT_NAME : "";
    }

    private int levelOf(int id) {
        Role r = server.roleById(id);
        return r != null ? r.level : id == Seed.OTHER_PLAYER_ID ? Seed.OTHER_PLAYER_LEVEL : Seed.GUILD_APPLICANT_LEVEL;
    }
}
