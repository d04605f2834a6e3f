/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The battle area: a fight starts
 * from 战斗 on the map's monster (2029/1), from 切磋 on the second player (1157/2: its side is shown
 * in 128 by 1157/1, and 1157/5 accepts), from PK on it (1158/2), from 比武 on it (1518/7, like 切磋
 * the hero's HP come back) or from 战斗 on it (1095/3, like PK). The stand-in runs the fight from
 * its own state: the sides (the hero, then the enemies), each round's result computed from the
 * command the client sends (1041: attack, skill, item, defend, flee; auto battle sends the same)
 * and simple rules (damage from the attack and defence values; a side whose HP are all 0 loses),
 * and the end (win: experience and an item through ItemArea.give; loss; flee). The hero's HP, MP,
 * experience, combat stats and skills are HeroArea's (get/set, skillOf); its items ItemArea's.
 * start(c, r, kind, id, name, hp, attack, defence, spar, rewards, then) starts a fight against one
 * enemy; then (if not null) is told how it ended once the battle screen has closed.
 *
 * What the client reads (PacketDispatcher, BattleManager): 1040/0 opens the battle screen 20;
 * 1048 = one fighter (its attributes by index, see fighter()); 1040/1 = the round starts (the
 * fighters are placed, the hero's menu opens); 1042 = one action of the round's show; 1040/2 =
 * the show starts (phase 0: another round follows, 1: the fight is over); the client answers the
 * drained show with 1040/2 [round], and after the last one 1040/4 closes the battle screen.
 * 1049/3 shows the win's report on the map (经验+, 获得), 1017 the hero's values after it.
 *
 * 观战 (1040/5) on the low-level player (Seed.LOW_PLAYER_*; his attribute 0 has flag 131072, in a
 * fight, until the hero has watched it end): the same screen with the hero as onlooker (side 3,
 * titled 观战); an onlooker answers no round, so the stand-in plays one every Seed.WATCH_MILLIS,
 * then closes the screen (1040/4); 退出 (1041/10) leaves it (1041 10). Once it has ended: 1040/6.
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

final class BattleArea extends Area {
    /** The commands of 1041 (BattleScreen.acceptInput and its auto battle). */
    static final int ATTACK = 1, DEFEND = 2, ITEM = 4, FLEE = 6, INSPECT = 13, SKILL = 99;
    /** Fighter kinds (1048 value 7): a player's role, a monster. */
    static final short PLAYER = 1, MONSTER = 4;
    /** Fighter flags (value 1): every target kind the client looks for (mask 508) and bit 1, what a battle item aims at. */
    static final int TARGETS = 509;
    /** Effect types of an action's entries: HP change, MP change. */
    static final int HP = 22, MP = 23;
    /** How a fight ends. */
    static final int ON = 0, WON = 1, LOST = 2, FLED = 3;

    /** What a fight's caller does when it ends (WON, LOST or FLED), after the battle screen closed. */
    interface Ending {
        void ended(int end) throws IOException;
    }

    /** One fighter; side 2 is the hero's, 1 the other. */
    static final class Unit {
        final int id, side, slot, look, level, atk, def, matk, mdef, maxHp, maxMp;
        final short kind;
        final String name;
        int hp, mp;
        boolean defending;

        Unit(int id, int side, int slot, short kind, int look, String name, int level, int hp, int maxHp, int mp,
                int maxMp, int atk, int def, int matk, int mdef) {
            this.id = id;
            this.side = side;
            this.slot = slot;
            this.kind = kind;
            this.look = look;
            this.name = name;
            this.level = level;
            this.hp = hp;
            this.maxHp = maxHp;
            this.mp = mp;
            this.maxMp = maxMp;
            this.atk = atk;
            this.def = def;
            this.matk = matk;
            this.mdef = mdef;
        }
    }

    /** One fight of one hero. */
    static final class Fight {
        final List<Unit> units = new ArrayList<Unit>();
        final boolean spar, rewards;
        final Ending then;
        int round, end = ON, healthBefore;

        Fight(boolean spar, boolean rewards, Ending then) {
            this.spar = spar;
            this.rewards = rewards;
            this.then = then;
        }

        Unit unit(int id) {
            for (Unit u : units) {
                if (u.id == id) {
                    return u;
                }
            }
            return null;
        }

        /** The first living fighter of a side, the one at slot (if any) first. */
        Unit living(int side, int slot) {
            Unit first = null;
            for (Unit u : units) {
                if (u.side == side && u.hp > 0 && (first == null || u.slot == slot)) {
                    first = u;
                }
            }
            return first;
        }
    }

    private final Map<Integer, Fight> fights = new HashMap<Integer, Fight>();
    /** The low-level player's fight each hero is watching, and the heroes who have watched it end. */
    private final Map<Integer, Fight> watching = new HashMap<Integer, Fight>();
    private final Set<Integer> watchedToTheEnd = new HashSet<Integer>();
    private final Timer watchedRounds = new Timer("watched rounds", true);

    BattleArea(GameServerStub server) {
        super(server);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        int sub = GameServerStub.num(v, 0);
        Fight f = fights.get(r.id);
        switch (op) {
        case 1010:
            if (sub == 14) { // the hero has entered the map: a fight left open (a connection lost mid-fight) is dropped
                fights.remove(r.id);
            }
            return false;
        case 1103: { // b 1, i id, b level: a skill's description, for the skill list 26
            Object[] skill = Seed.battleSkill(GameServerStub.num(v, 1));
            if (sub != 1 || skill == null) {
                return false;
            }
            GameServerStub.send(c.out, 1103, (byte) 1, skill[0], GameServerStub.num(v, 2), skill[2]);
            return true;
        }
        case 2029: // 战斗 on a monster: b 1, i id
            if (sub == 1 && GameServerStub.num(v, 1) == Seed.MONSTER_ID && f == null) {
                start(c, r, MONSTER, Seed.MONSTER_ID, Seed.MONSTER_NAME, Seed.MONSTER_LEVEL, Seed.MONSTER_HP, Seed.MONSTER_ATTACK,
                        Seed.MONSTER_DEFENCE, false, true, null);
            }
            return true;
        case 1157: // 切磋: b 2 (asked), then b 5 (accepted in 128) or b 4 (refused)
            if (sub == 2 && GameServerStub.num(v, 2) == Seed.OTHER_PLAYER_ID) {
                GameServerStub.send(c.out, 1157, (byte) 1, Seed.OTHER_PLAYER_ID, r.id, (byte) 1, Seed.OTHER_PLAYER_NAME,
                        Seed.OTHER_PLAYER_LEVEL, Seed.OTHER_PLAYER_SECT);
            } else if (sub == 5 && f == null) {
                start(c, r, PLAYER, Seed.OTHER_PLAYER_ID, Seed.OTHER_PLAYER_NAME, Seed.OTHER_PLAYER_LEVEL, Seed.OTHER_PLAYER_HP,
                        Seed.OTHER_PLAYER_ATTACK, Seed.OTHER_PLAYER_DEFENCE, true, false, null);
            }
            return true;
        case 1158: // PK: b 2, i hero, i target
            if (sub == 2 && GameServerStub.num(v, 2) == Seed.OTHER_PLAYER_ID && f == null) {
                start(c, r, PLAYER, Seed.OTHER_PLAYER_ID, Seed.OTHER_PLAYER_NAME, Seed.OTHER_PLAYER_LEVEL, Seed.OTHER_PLAYER_HP,
                        Seed.OTHER_PLAYER_ATTACK, Seed.OTHER_PLAYER_DEFENCE, false, false, null);
            }
            return true;
        case 1518: // 比武 (a team leader, on a map with flag 4096): b 7, i target
        case 1095: // 战斗 on a player (a map with flag 524288): b 3, i target
            if (sub != (op == 1518 ? 7 : 3)) {
                return false;
            }
            if (GameServerStub.num(v, 1) == Seed.OTHER_PLAYER_ID && f == null) {
                start(c, r, PLAYER, Seed.OTHER_PLAYER_ID, Seed.OTHER_PLAYER_NAME, Seed.OTHER_PLAYER_LEVEL, Seed.OTHER_PLAYER_HP,
                        Seed.OTHER_PLAYER_ATTACK, Seed.OTHER_PLAYER_DEFENCE, op == 1518, false, null);
            }
            return true;
        case 1041: // a command: i command, b round, i fighter, i its kind, i target, i target kind, i param, i param2
            if (sub == 10 && watching.remove(r.id) != null) { // an onlooker's 退出
                GameServerStub.send(c.out, 1041, 10, r.id);
                return true;
            }
            if (f != null && f.end == ON && GameServerStub.num(v, 2) == r.id && GameServerStub.num(v, 1) == f.round
                    && GameServerStub.num(v, 0) != INSPECT) { // 查看 keeps the turn open
                round(c, r, f, GameServerStub.num(v, 0), GameServerStub.num(v, 4), GameServerStub.num(v, 6));
            }
            return f != null;
        case 1040: // b 2, i round: the client has shown the round; b 5, i player: 观战
            if (sub == 2 && f != null && f.end != ON) {
                finish(c, r, f);
            } else if (sub == 5) {
                watch(c, r, GameServerStub.num(v, 1));
            }
            return sub == 2 || sub == 5;
        default:
            return false;
        }
    }

    /**
     * A fight of the hero against one enemy (kind PLAYER or MONSTER; its magic defence is half its
     * defence): 1040/0, the fighters (the hero first, with HeroArea's HP, MP and combat stats
     * 44-47), 1040/1. spar: the hero's HP come back afterwards; rewards: a win gives the
     * monster's experience and Seed.LOOT; then (or null): told how the fight ended, instead of the
     * win's report or the end's message.
     */
    void start(GameServerStub.Client c, GameServerStub.Role r, short kind, int id, String name, int level, int hp, int attack,
            int defence, boolean spar, boolean rewards, Ending then) throws IOException {
        Fight f = new Fight(spar, rewards, then);
        f.healthBefore = HeroArea.get(r, HeroArea.LIFE);
        f.units.add(new Unit(r.id, 2, 1, PLAYER, 0, r.name, r.level, f.healthBefore, HeroArea.get(r, HeroArea.MAX_LIFE),
                HeroArea.get(r, HeroArea.MANA), HeroArea.get(r, HeroArea.MAX_MANA), HeroArea.get(r, 44),
                HeroArea.get(r, 45), HeroArea.get(r, 46), HeroArea.get(r, 47)));
        f.units.add(new Unit(id, 1, 1, kind, kind == PLAYER ? 0 : Seed.LOOK, name, level, hp, hp, 0, 0, attack, defence, 0,
                defence / 2));
        fights.put(r.id, f);
        open(c, f);
    }

    /** The battle screen (1040/0), the fighters, the first round (1040/1). */
    private static void open(GameServerStub.Client c, Fight f) throws IOException {
        GameServerStub.send(c.out, 1040, (byte) 0);
        for (Unit u : f.units) {
            fighter(c, u);
        }
        GameServerStub.send(c.out, 1040, (byte) 1, f.round, 0, Seed.ROUND_SECONDS, (short) 0, "", (short) 0, "", (byte) 0);
    }

    /** After the map's occupants: the low-level player is in a fight (attribute 0, flag 131072) until the hero has watched it end. */
    void occupants(java.io.DataOutputStream out, GameServerStub.Role r) throws IOException {
        if (r.mapId == 1 && !watchedToTheEnd.contains(r.id)) {
            GameServerStub.send(out, 1017, (byte) 0, Seed.LOW_PLAYER_ID, 1, (byte) 0, 131072);
        }
    }

    /** 观战 on a player: his fight against a 野猪, the hero as onlooker, a round every Seed.WATCH_MILLIS; an ended one: 1040/6. */
    private void watch(final GameServerStub.Client c, final GameServerStub.Role r, int id) throws IOException {
        if (id != Seed.LOW_PLAYER_ID || watchedToTheEnd.contains(r.id)) {
            GameServerStub.send(c.out, 1040, (byte) 6);
            return;
        }
        if (watching.containsKey(r.id) || fights.containsKey(r.id)) {
            return;
        }
        final Fight f = new Fight(false, false, null);
        f.units.add(new Unit(id, 2, 1, PLAYER, 0, Seed.LOW_PLAYER_NAME, Seed.LOW_PLAYER_LEVEL, Seed.LOW_PLAYER_HP,
                Seed.LOW_PLAYER_HP, 0, 0, Seed.LOW_PLAYER_ATTACK, Seed.LOW_PLAYER_DEFENCE, 0, Seed.LOW_PLAYER_DEFENCE / 2));
        f.units.add(new Unit(Seed.MONSTER_ID, 1, 1, MONSTER, Seed.LOOK, Seed.MONSTER_NAME, Seed.MONSTER_LEVEL,
                Seed.MONSTER_HP, Seed.MONSTER_HP, 0, 0, Seed.MONSTER_ATTACK, Seed.MONSTER_DEFENCE, 0, Seed.MONSTER_DEFENCE / 2));
        f.units.add(new Unit(r.id, 3, 1, PLAYER, 0, r.name, r.level, HeroArea.get(r, HeroArea.LIFE),
                HeroArea.get(r, HeroArea.MAX_LIFE), HeroArea.get(r, HeroArea.MANA), HeroArea.get(r, HeroArea.MAX_MANA), 0, 0, 0, 0));
        watching.put(r.id, f);
        open(c, f);
        watchedRounds.schedule(new TimerTask() {
            public void run() {
                synchronized (server) {
                    try {
                        if (watching.get(r.id) != f || !server.clients.contains(c) || !watchedRound(c, r, f)) {
                            cancel();
                        }
                    } catch (IOException e) {
                        watching.remove(r.id);
                        cancel();
                    }
                }
            }
        }, Seed.WATCH_MILLIS, Seed.WATCH_MILLIS);
    }

    /**
     * One round of the watched fight: the player hits the 野猪, the 野猪 (alive) hits him, the show
     * (1040/2); after the last one the battle screen closes (1040/4) and the fight is over for
     * the hero. Returns whether more is to come.
     */
    private boolean watchedRound(GameServerStub.Client c, GameServerStub.Role r, Fight f) throws IOException {
        if (f.end != ON) {
            watching.remove(r.id);
            watchedToTheEnd.add(r.id);
            GameServerStub.send(c.out, 1040, (byte) 4);
            return false;
        }
        Unit player = f.living(2, 1), monster = f.living(1, 1);
        action(c, f, player, monster.id, 1, player.name + "攻击" + monster.name, monster.id, HP,
                -hit(monster, player.atk * 2 - monster.def));
        if (monster.hp > 0) {
            action(c, f, monster, player.id, 1, monster.name + "攻击" + player.name, player.id, HP,
                    -hit(player, monster.atk * 2 - player.def));
        }
        f.end = monster.hp == 0 ? WON : player.hp == 0 ? LOST : ON;
        GameServerStub.send(c.out, 1040, (byte) 2, f.round, (byte) (f.end == ON ? 0 : 1), 0, (short) 0, "", (short) 0,
                "", (byte) 0);
        f.round++;
        return true;
    }

    /**
     * 1048, as PacketDispatcher.onActorSpawn reads it: value i is the fighter's attribute i: 0 its
     * look - 1 (a player: flags), 1 flags, 2 appearance, 3 HP, 4 level (Fighter.getLevel), 5 side, 6 name, 7 kind (short), 8 slot, 9 id, 10 MP,
     * 11 max HP, 12 max MP, 13-20 a player's looks, 21 (short) its tier.
     */
    private static void fighter(GameServerStub.Client c, Unit u) throws IOException {
        Object[] p = new Object[22];
        for (int i = 0; i < p.length; i++) {
            p[i] = 0;
        }
        p[0] = u.kind == PLAYER ? 0 : u.look - 1; // a player's are flags (8388608: riding)
        p[1] = TARGETS;
        p[3] = u.hp;
        p[4] = u.level;
        p[5] = u.side;
        p[6] = u.name;
        p[7] = u.kind;
        p[8] = u.slot;
        p[9] = u.id;
        p[10] = u.mp;
        p[11] = u.maxHp;
        p[12] = u.maxMp;
        p[21] = (short) 0;
        GameServerStub.send(c.out, 1048, p);
    }

    /** The hero's command, then each living enemy attacks the hero; the show, then whether the fight goes on. */
    private void round(GameServerStub.Client c, GameServerStub.Role r, Fight f, int command, int target, int param)
            throws IOException {
        Unit me = f.unit(r.id);
        me.defending = command == DEFEND;
        switch (command) {
        case ATTACK: {
            Unit t = f.unit(target);
            t = t != null && t.side != me.side && t.hp > 0 ? t : f.living(1, 1);
            int damage = hit(t, me.atk * 2 - t.def);
            action(c, f, me, t.id, 1, me.name + "攻击" + t.name, t.id, HP, -damage);
            break;
        }
        case SKILL: { // the target is a cell: side * 100 + slot (BattleManager.getCellCode); a skill the hero has learnt
            Object[] skill = HeroArea.skillOf(r, param), power = Seed.battleSkill(param);
            Unit t = f.living(target / 100, target % 100);
            if (skill == null || (Integer) skill[2] == 0 || power == null || t == null) {
                action(c, f, me, 0, DEFEND, "技能无效");
            } else if (me.mp < (Integer) skill[6]) {
                action(c, f, me, 0, DEFEND, "法力不足，" + skill[0] + "施放失败");
            } else {
                int cost = (Integer) skill[6];
                me.mp -= cost;
                int damage = hit(t, (Integer) power[1] + me.matk * 2 - t.mdef);
                action(c, f, me, target, SKILL, me.name + "使用" + skill[0], t.id, HP, -damage, me.id, MP, -cost);
            }
            break;
        }
        case ITEM: { // the item's serial; the target a fighter's id
            ItemArea.Stock s = server.area(ItemArea.class).stock(r);
            ItemArea.Item it = s.find(s.bag, param);
            Unit t = f.unit(target);
            if (it == null || t == null || !server.area(ItemArea.class).take(c, param, 1)) {
                action(c, f, me, 0, DEFEND, "没有可用的物品");
            } else {
                int heal = Math.min(it.health, t.maxHp - t.hp);
                t.hp += heal;
                action(c, f, me, t.id, ITEM, me.name + "使用" + it.name, t.id, HP, heal);
            }
            break;
        }
        case FLEE:
            f.end = FLED;
            action(c, f, me, 0, FLEE, me.name + "逃跑成功");
            break;
        default:
            action(c, f, me, 0, DEFEND, me.name + "防御");
            break;
        }
        if (f.end == ON && f.living(1, 0) == null) {
            f.end = WON;
        }
        for (Unit u : f.units) {
            if (f.end == ON && u.side == 1 && u.hp > 0) {
                int damage = hit(me, (u.atk * 2 - me.def) / (me.defending ? 2 : 1));
                action(c, f, u, me.id, 1, u.name + "攻击" + me.name, me.id, HP, -damage);
                if (me.hp == 0) {
                    f.end = LOST;
                }
            }
        }
        GameServerStub.send(c.out, 1040, (byte) 2, f.round, (byte) (f.end == ON ? 0 : 1), 0, (short) 0, "", (short) 0,
                "", (byte) 0);
        f.round++;
    }

    /** Takes the damage (at least 1) from the unit's HP; returns what it took. */
    private static int hit(Unit u, int damage) {
        damage = Math.min(u.hp, Math.max(1, damage));
        u.hp -= damage;
        return damage;
    }

    /** 1042: one action of the show; effects are (fighter id, type, amount) triples. */
    private static void action(GameServerStub.Client c, Fight f, Unit sender, int target, int kind, String text,
            int... effects) throws IOException {
        List<Object> v = new ArrayList<Object>();
        v.add(f.round);
        v.add(sender.id);
        v.add(target);
        v.add((byte) kind);
        v.add((byte) 1);
        v.add((byte) 0);
        v.add(0);
        v.add(0);
        v.add(text);
        v.add(effects.length / 3);
        for (int i = 0; i < effects.length; i += 3) {
            v.add(effects[i]);
            v.add(0);
            v.add(effects[i + 1]);
            v.add(effects[i + 2]);
            v.add("");
        }
        GameServerStub.send(c.out, 1042, v.toArray());
    }

    /** After the last show: close the battle screen, then the hero's values (HeroArea) and the win's report. */
    private void finish(GameServerStub.Client c, GameServerStub.Role r, Fight f) throws IOException {
        fights.remove(r.id);
        GameServerStub.send(c.out, 1040, (byte) 4);
        Unit me = f.unit(r.id);
        HeroArea.set(c, r, HeroArea.LIFE, f.spar ? f.healthBefore : Math.max(1, me.hp));
        HeroArea.set(c, r, HeroArea.MANA, me.mp);
        if (f.then != null) {
            f.then.ended(f.end);
        } else if (f.end == WON && f.rewards) {
            HeroArea.set(c, r, HeroArea.EXP, HeroArea.get(r, HeroArea.EXP) + Seed.MONSTER_EXP);
            boolean given = server.area(ItemArea.class).give(c, Seed.LOOT, 1);
            GameServerStub.send(c.out, 1049, (byte) 3, Seed.MONSTER_EXP, 0, 0, 0, given ? Seed.LOOT.name : "");
        } else {
            ItemArea.message(c, f.end == WON ? "战斗胜利" : f.end == LOST ? "战斗失败" : "你逃离了战斗");
        }
    }
}
