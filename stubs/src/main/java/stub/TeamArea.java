/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Teams (1023), in memory: each
 * team is a list of role ids, its leader first. Members are the accounts' roles and the map's
 * second player (Seed.OTHER_PLAYER_*), who says yes to every invitation and application, leads a
 * team of his own while in no other (auto join, 21, takes a role into a team with room: his, for a
 * new hero), and, when the hero leaves a team, invites the hero to his (also with auto join on; 21
 * never takes a role back into the one it left or the one it is then invited to). Alone in his
 * team, he leaves it to apply to a team the hero creates or to take its invitation.
 *
 * What the client reads: 1017 attribute 0 of a role holds its team bits (0x40 leader, 0x200000
 * member: Hero.isMarked / isHighlighted); 1026 sub 2 = the whole member list, sub 0 = one member
 * joined (a row: name, id, max health, health, school, level (a short), mana, max mana, flags: bit 0 away);
 * 1023 (s sub, i id ...) sub 1 / 12 = a member left (the hero's own id: the hero is out), 11 = the
 * team is gone, 2 = an invitation (id, name, level, school), 6 = an application (id, name, level,
 * school, 0), 17 / 18 = back / away, 20 = the new leader, 50 = a team of the search list (leader
 * id, name, level, school, size).
 */
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.GameServerStub.Client;
import stub.GameServerStub.Role;

final class TeamArea extends Area {
    static final int LEADER = 0x40, MEMBER = 0x200000, MAX = 5;

    static final class Team {
        final List<Integer> members = new ArrayList<Integer>();
        final Set<Integer> away = new HashSet<Integer>();
    }

    private final List<Team> teams = new ArrayList<Team>();
    private final Set<Integer> autoJoin = new HashSet<Integer>();
    /** The team each role left last and the one 路人甲 then invited it to: auto join (21) takes it into neither until it switches auto join on again. */
    private final Map<Integer, List<Team>> left = new HashMap<Integer, List<Team>>();

    TeamArea(GameServerStub server) {
        super(server);
    }

    boolean handle(Client c, int op, List<Object> v) throws IOException {
        Role hero = server.current(c.account);
        if (hero == null) {
            return false;
        }
        if (op == 1010 && GameServerStub.num(v, 0) == 14) { // the hero enters (before the map loads): its team
            for (Team t : new ArrayList<Team>(teams)) { // a role gone off line has left
                for (int id : new ArrayList<Integer>(t.members)) {
                    if (id != Seed.OTHER_PLAYER_ID && server.clientOf(id) == null) {
                        leave(t, id);
                    }
                }
            }
            if (teamOf(Seed.OTHER_PLAYER_ID) == null) { // 路人甲 in no team leads one of his own
                Team his = new Team();
                his.members.add(Seed.OTHER_PLAYER_ID);
                teams.add(his);
            }
            if (teamOf(hero.id) != null) {
                sendTeam(c, teamOf(hero.id));
            }
            return false;
        }
        if (op == 1004 && GameServerStub.num(v, 1) == ChatArea.TEAM && teamOf(hero.id) != null) {
            for (int each : teamOf(hero.id).members) { // a team line goes to the other members
                if (each != hero.id) {
                    send(each, 1004, 0, (short) ChatArea.TEAM, (short) 0, 0, hero.name, "", GameServerStub.str(v, 6));
                }
            }
            return true;
        }
        if (op != 1023) {
            return false;
        }
        int sub = GameServerStub.num(v, 0), id = GameServerStub.num(v, 1);
        Team mine = teamOf(hero.id), theirs = teamOf(id);
        switch (sub) {
        case 1: // create a team
            if (mine == null) {
                alone();
                mine = new Team();
                teams.add(mine);
                join(mine, hero.id);
                ItemArea.message(c, Seed.TEAM_CREATED);
                if (teamOf(Seed.OTHER_PLAYER_ID) == null) { // the second player applies to it
                    GameServerStub.send(c.out, 1023, (short) 6, Seed.OTHER_PLAYER_ID, Seed.OTHER_PLAYER_NAME,
                            (short) Seed.OTHER_PLAYER_LEVEL, (byte) Seed.OTHER_PLAYER_SECT, 0);
                }
            }
            return true;
        case 2: // invite id (a hero with no team leads a new one)
        case 41:
            if (id == Seed.OTHER_PLAYER_ID && alone()) {
                theirs = null;
            }
            if (mine == null) {
                mine = new Team();
                teams.add(mine);
                join(mine, hero.id);
            }
            if (theirs != null) {
                ItemArea.message(c, nameOf(id) + Seed.TEAM_HAS_ONE);
            } else if (mine.members.size() >= MAX) {
                ItemArea.message(c, Seed.TEAM_FULL);
            } else if (id == Seed.OTHER_PLAYER_ID) {
                join(mine, id);
            } else if (server.clientOf(id) != null) {
                GameServerStub.send(server.clientOf(id).out, 1023, (short) 2, hero.id, hero.name, (short) hero.level,
                        (byte) schoolOf(hero.id));
            }
            return true;
        case 3: // accept the invitation of id
            if (theirs == null) {
                ItemArea.message(c, Seed.TEAM_GONE);
            } else if (theirs.members.size() >= MAX) {
                ItemArea.message(c, Seed.TEAM_FULL);
            } else if (theirs != mine) {
                if (mine != null) {
                    leave(mine, hero.id);
                }
                join(theirs, hero.id);
            }
            return true;
        case 7: // the leader lets applicant id in
            if (mine == null || theirs != null) {
                ItemArea.message(c, nameOf(id) + Seed.TEAM_HAS_ONE);
            } else if (mine.members.size() >= MAX) {
                ItemArea.message(c, Seed.TEAM_FULL);
            } else {
                join(mine, id);
            }
            return true;
        case 6: // apply to the team of id
            if (theirs == null) {
                ItemArea.message(c, nameOf(id) + Seed.TEAM_NONE);
            } else if (theirs.members.size() >= MAX) {
                ItemArea.message(c, Seed.TEAM_FULL);
            } else if (theirs.members.get(0) == Seed.OTHER_PLAYER_ID) {
                join(theirs, hero.id);
            } else if (server.clientOf(theirs.members.get(0)) != null) {
                GameServerStub.send(server.clientOf(theirs.members.get(0)).out, 1023, (short) 6, hero.id, hero.name,
                        (short) hero.level, (byte) schoolOf(hero.id), 0);
            }
            return true;
        case 0: // leave the team
            if (mine != null) {
                leave(mine, hero.id);
                invite(c, hero);
                left.put(hero.id, java.util.Arrays.asList(mine, teamOf(Seed.OTHER_PLAYER_ID)));
            }
            return true;
        case 11: // the leader ends the team
            if (mine != null && mine.members.get(0) == hero.id) {
                teams.remove(mine);
                for (int each : mine.members) {
                    send(each, 1023, (short) 11, each);
                    attribute(each);
                }
            }
            return true;
        case 12: // the leader puts id out
            if (mine != null && mine.members.get(0) == hero.id && mine.members.contains(id)) {
                leave(mine, id);
                ItemArea.message(c, nameOf(id) + Seed.TEAM_PUT_OUT); // 80 waits for an answer
            }
            return true;
        case 17: // back with the team
        case 18: // away from it
        case 19: // the leader calls an away member back
            if (mine != null) {
                int who = sub == 19 ? id : hero.id;
                if (sub == 18) {
                    mine.away.add(who);
                } else {
                    mine.away.remove(who);
                }
                for (int each : mine.members) {
                    send(each, 1023, (short) (sub == 18 ? 18 : 17), who);
                }
            }
            return true;
        case 20: // hand the lead to id
            if (mine != null && mine.members.get(0) == hero.id && mine.members.contains(id)) {
                mine.members.remove(Integer.valueOf(id));
                mine.members.add(0, id);
                mine.away.remove(id);
                for (int each : mine.members) {
                    send(each, 1023, (short) 20, id);
                }
                attribute(id);
                attribute(hero.id);
            }
            return true;
        case 15: // auto join on / off
        case 16:
            if (sub == 15) {
                autoJoin.add(hero.id);
                left.remove(hero.id);
            } else {
                autoJoin.remove(hero.id);
            }
            return true;
        case 21: // auto join: a team with room takes the hero
            for (Team t : teams) {
                if (mine == null && autoJoin.contains(hero.id) && t.members.size() < MAX
                        && (!left.containsKey(hero.id) || !left.get(hero.id).contains(t))) {
                    join(t, hero.id);
                    return true;
                }
            }
            return true;
        case 50: // the teams the hero may apply to
            for (Team t : teams) {
                if (!t.members.contains(hero.id)) {
                    int leader = t.members.get(0);
                    GameServerStub.send(c.out, 1023, (short) 50, leader, nameOf(leader), (short) levelOf(leader),
                            (byte) schoolOf(leader), (byte) t.members.size());
                }
            }
            return true;
        default: // 4, 5, 38: an invitation declined; 8, 9, 10: applications refused; 13, 14: the leader's switch
            return true;
        }
    }

    /** 路人甲 alone in a team leaves it (it ends); whether he was. */
    private boolean alone() throws IOException {
        Team t = teamOf(Seed.OTHER_PLAYER_ID);
        if (t == null || t.members.size() > 1) {
            return false;
        }
        teams.remove(t);
        attribute(Seed.OTHER_PLAYER_ID);
        return true;
    }

    /** After the hero left a team: the second player, with no team or alone in his, invites it to his. */
    private void invite(Client c, Role hero) throws IOException {
        Team t = teamOf(Seed.OTHER_PLAYER_ID);
        if (t != null && t.members.size() > 1) {
            return;
        }
        if (t == null) {
            t = new Team();
            teams.add(t);
            join(t, Seed.OTHER_PLAYER_ID);
        }
        GameServerStub.send(c.out, 1023, (short) 2, Seed.OTHER_PLAYER_ID, Seed.OTHER_PLAYER_NAME,
                (short) Seed.OTHER_PLAYER_LEVEL, (byte) Seed.OTHER_PLAYER_SECT);
    }

    private void join(Team t, int id) throws IOException {
        t.members.add(id);
        attribute(id);
        Client joiner = server.clientOf(id);
        if (joiner != null) {
            sendTeam(joiner, t);
            if (t.members.size() > 1) {
                ItemArea.message(joiner, Seed.TEAM_YOU_JOINED + nameOf(t.members.get(0)) + "的队伍。");
            }
        }
        for (int each : t.members) {
            if (each != id) {
                send(each, 1026, row(id, (byte) 0, t).toArray());
                if (server.clientOf(each) != null) {
                    ItemArea.message(server.clientOf(each), nameOf(id) + Seed.TEAM_JOINED);
                }
            }
        }
    }

    private void leave(Team t, int id) throws IOException {
        boolean wasLeader = t.members.get(0) == id;
        for (int each : t.members) {
            send(each, 1023, (short) 1, id);
        }
        t.members.remove(Integer.valueOf(id));
        t.away.remove(id);
        attribute(id);
        if (t.members.isEmpty()) {
            teams.remove(t);
        } else if (wasLeader) {
            t.away.remove(t.members.get(0));
            for (int each : t.members) {
                send(each, 1023, (short) 20, t.members.get(0));
            }
            attribute(t.members.get(0));
        }
    }

    Team teamOf(int id) {
        for (Team t : teams) {
            if (t.members.contains(id)) {
                return t;
            }
        }
        return null;
    }

    private int bits(int id) {
        Team t = teamOf(id);
        return t == null ? 0 : t.members.get(0) == id ? LEADER : MEMBER;
    }

    /** 1017: a role's team bits (its attribute 0), to every client on line. */
    private void attribute(int id) throws IOException {
        for (Client each : new ArrayList<Client>(server.clients)) {
            Role viewer = server.current(each.account);
            if (viewer != null) {
                attribute(each.out, id, viewer);
            }
        }
    }

    /** 1017 attribute 0 whole, as the viewer's map shows it: the stall bit stays beside the team bits. */
    private void attribute(DataOutputStream out, int id, Role viewer) throws IOException {
        GameServerStub.send(out, 1017, (byte) 0, id, 1, (byte) 0, bits(id) | server.area(ShopArea.class).stallFlag(id, viewer));
    }

    /** After the map's occupants (whose 1014 and stall 1017 leave the team bits out): each member's attribute 0 whole. */
    void occupants(DataOutputStream out, Role viewer) throws IOException {
        for (Team t : teams) {
            for (int id : t.members) {
                attribute(out, id, viewer);
            }
        }
    }

    /** 1026 sub 2: the whole team, to a member. */
    private void sendTeam(Client c, Team t) throws IOException {
        List<Object> out = new ArrayList<Object>();
        out.add(Byte.valueOf((byte) 2));
        out.add(Byte.valueOf((byte) t.members.size()));
        for (int id : t.members) {
            out.addAll(row(id, null, t));
        }
        GameServerStub.send(c.out, 1026, out.toArray());
    }

    private List<Object> row(int id, Byte sub, Team t) {
        List<Object> out = new ArrayList<Object>();
        if (sub != null) {
            out.add(sub);
            out.add(0);
        }
        out.add(nameOf(id));
        out.add(id);
        out.add(100);
        out.add(100);
        out.add(schoolOf(id));
        out.add((short) levelOf(id)); // a short: the HUD's team bars read it so
        out.add(50);
        out.add(50);
        out.add(t.away.contains(id) ? 1 : 0);
        return out;
    }

    /** A frame to the client of a role on line (the second player has none). */
    private void send(int id, int op, Object... values) throws IOException {
        Client c = server.clientOf(id);
        if (c != null) {
            GameServerStub.send(c.out, op, values);
        }
    }

    private String nameOf(int id) {
        Role r = server.roleById(id);
        return r != null ? r.name : id == Seed.OTHER_PLAYER_ID ? Seed.OTHER_PLAYER_NAME : "";
    }

    private int levelOf(int id) {
        Role r = server.roleById(id);
        return r != null ? r.level : Seed.OTHER_PLAYER_LEVEL;
    }

    private static int schoolOf(int id) {
        return id == Seed.OTHER_PLAYER_ID ? Seed.OTHER_PLAYER_SECT : Seed.HERO_SCHOOL;
    }
}
