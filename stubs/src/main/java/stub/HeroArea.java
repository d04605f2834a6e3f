/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The hero's own screens: its
 * attributes and free points (人物属性: 1039, 1128, 1129, 1065), another player's view (查看:
 * 1303, 1039/2), its skills (人物技能: 1103, 1025, 1159; 升级: 1143; the 帮派 tab's guild and life
 * skills: 1132/0, 3, and the upgrade 329 with its dialog page), 随身修炼 (1085/1, 1135), 修真
 * (1071), 声望 (1081).
 *
 * The hero's attributes live here, one array a role: HeroArea.attrs(role)[N] is the client's
 * attribute N (Hero.getAttribute(N)), an Integer (a String for the name, 3). 1006
 * (GameServerStub.sendHero -> HeroArea.enter) sends the whole array. Other areas (items, battle,
 * shops) read attrs(role)[N] and change a value with HeroArea.set(c, role, N, value), which also
 * tells the client (1017). Numbers used: 1 id, 3 name, 6 sex, 11 level, 22 role type, 31
 * experience, 32 experience for the next level, 33-37 strength, stamina, intellect, spirit,
 * agility, 38 free points, 40/41 life and its top, 42/43 mana and its top, 44-48 physical attack,
 * physical defence, magic attack, magic defence, speed, 50 silver (Player.getMoney), 52 crystals,
 * 60 spirit tier, 63 the weapons mastered (a bit each), 64-73 the five elements' spirit power and
 * its top, 74 the element in use, 80 power (神通); texts: 10 guild, 53 realm, 54 spouse, 79
 * master. Seed's "hero" section holds the starting values.
 */
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HeroArea extends Area {
    static final int LEVEL = 11, EXP = 31, NEXT_EXP = 32, STRENGTH = 33, FREE_POINTS = 38, LIFE = 40,
            MAX_LIFE = 41, MANA = 42, MAX_MANA = 43, SILVER = 50, ATTRIBUTES = 90;

    /** One role's state: its attributes, its skills (Seed.SKILLS rows) and its statuses (Seed.STATUSES rows). */
    private static final class State {
        final Object[] attrs = new Object[ATTRIBUTES];
        final List<Object[]> skills = new ArrayList<Object[]>();
        final List<Object[]> statuses = new ArrayList<Object[]>();
        /** 随身修炼: who trains in which room (id, room, mode, experience, silver, crystals, seconds, start ms). */
        final List<long[]> trainees = new ArrayList<long[]>();
        /** Rooms opened with crystals (room, seconds); rooms 1 and 2 need no opening. */
        final List<int[]> rooms = new ArrayList<int[]>();
        /** 声望: the reputation with each of Seed.REPUTATIONS. */
        final int[] reputation = new int[Seed.REPUTATIONS.length];
        /** What the worn equipment adds to the combat stats 44-48 (ItemArea tells it). */
        final int[] worn = new int[5];
        /** The guild and life skills (Seed.GUILD_SKILLS rows); the one whose upgrade 329 shows. */
        final List<Object[]> guildSkills = new ArrayList<Object[]>();
        int offered;
    }

    private static final Map<GameServerStub.Role, State> states = new WeakHashMap<GameServerStub.Role, State>();

    HeroArea(GameServerStub server) {
        super(server);
    }

    private static synchronized State state(GameServerStub.Role r) {
        State s = states.get(r);
        if (s == null) {
            s = new State();
            for (int i = 0; i < ATTRIBUTES; i++) {
                s.attrs[i] = Integer.valueOf(0);
            }
            for (int[] pair : Seed.HERO_ATTRIBUTES) {
                s.attrs[pair[0]] = Integer.valueOf(pair[1]);
            }
            for (Object[] text : Seed.HERO_TEXTS) {
                s.attrs[(Integer) text[0]] = text[1];
            }
            for (Object[] skill : Seed.SKILLS) {
                s.skills.add(skill.clone());
            }
            for (Object[] status : Seed.STATUSES) {
                s.statuses.add(status.clone());
            }
            for (Object[] skill : Seed.GUILD_SKILLS) {
                s.guildSkills.add(skill.clone());
            }
            for (int i = 0; i < s.reputation.length; i++) {
                s.reputation[i] = (Integer) Seed.REPUTATIONS[i][3];
            }
            states.put(r, s);
        }
        s.attrs[1] = Integer.valueOf(r.id);
        s.attrs[3] = r.name;
        s.attrs[6] = Integer.valueOf(r.type % 2);
        s.attrs[LEVEL] = Integer.valueOf(r.level);
        s.attrs[22] = Integer.valueOf(r.type);
        derive(s.attrs, s.worn);
        return s;
    }

    /** The role's attributes, indexed by the client's attribute number. */
    static Object[] attrs(GameServerStub.Role r) {
        return state(r).attrs;
    }

    static int get(GameServerStub.Role r, int attr) {
        return ((Number) attrs(r)[attr]).intValue();
    }

    /** Sets attribute attr of the role and sends the client the change (1017). */
    static void set(GameServerStub.Client c, GameServerStub.Role r, int attr, int value) throws IOException {
        attrs(r)[attr] = Integer.valueOf(value);
        if (attr == LEVEL) {
            r.level = value;
        }
        GameServerStub.send(c.out, 1017, (byte) 0, r.id, 1, (byte) attr, value);
    }

    /** The worn equipment's share of the combat stats 44-48 changed: they are derived again and sent (1017). */
    static void wear(GameServerStub.Client c, GameServerStub.Role r, int[] worn) throws IOException {
        State s = state(r);
        System.arraycopy(worn, 0, s.worn, 0, s.worn.length);
        derive(s.attrs, s.worn);
        for (int k = 0; k < s.worn.length; k++) {
            GameServerStub.send(c.out, 1017, (byte) 0, r.id, 1, (byte) (44 + k), n(s.attrs, 44 + k));
        }
    }

    /** The values that follow from the five base attributes, the level and what is worn. */
    private static void derive(Object[] a, int[] worn) {
        int str = n(a, 33), sta = n(a, 34), intel = n(a, 35), spi = n(a, 36), agi = n(a, 37), level = n(a, LEVEL);
        a[MAX_LIFE] = Integer.valueOf(50 + 10 * sta + 5 * level);
        a[MAX_MANA] = Integer.valueOf(30 + 5 * intel + 5 * spi);
        a[44] = Integer.valueOf(2 * str + agi + worn[0]);
        a[45] = Integer.valueOf(str + sta + worn[1]);
        a[46] = Integer.valueOf(2 * intel + spi + worn[2]);
        a[47] = Integer.valueOf(intel + spi + sta + worn[3]);
        a[48] = Integer.valueOf(agi + str / 2 + worn[4]);
        a[80] = Integer.valueOf(level);
    }

    private static int n(Object[] a, int i) {
        return ((Number) a[i]).intValue();
    }

    /** 1006 (the hero entering the map), then its skills (1103/0) and statuses (1065/0). */
    static void enter(DataOutputStream out, GameServerStub.Role r) throws IOException {
        State s = state(r);
        // v0 counts the attributes that follow; value i is attribute i - 1 up to 30, and from 30
        // on value k is attribute k (PacketDispatcher.onEnterMap).
        Object[] v = new Object[ATTRIBUTES];
        v[0] = Integer.valueOf(30);
        for (int i = 1; i <= 30; i++) {
            v[i] = s.attrs[i - 1];
        }
        for (int k = 31; k < ATTRIBUTES; k++) {
            v[k] = s.attrs[k];
        }
        GameServerStub.send(out, 1006, v);
        sendSkills(out, s.skills);
        List<Object> st = new ArrayList<Object>();
        st.add(Byte.valueOf((byte) 0));
        st.add(Short.valueOf((short) s.statuses.size()));
        for (Object[] status : s.statuses) {
            st.addAll(java.util.Arrays.asList(status));
        }
        GameServerStub.send(out, 1065, st.toArray());
        List<Object> arts = new ArrayList<Object>(); // 修真: the arts the hero knows (1071/0)
        arts.add(Byte.valueOf((byte) 0));
        arts.add(Byte.valueOf((byte) Seed.ARTS.length));
        for (Object[] art : Seed.ARTS) {
            arts.addAll(java.util.Arrays.asList(art));
        }
        GameServerStub.send(out, 1071, arts.toArray());
    }

    /** 1103/0: skill rows as Skill reads them (name, id, level, top level, icon, ... slot, ready). */
    private static void sendSkills(DataOutputStream out, List<Object[]> skills) throws IOException {
        List<Object> v = new ArrayList<Object>();
        v.add(Byte.valueOf((byte) 0));
        v.add(Byte.valueOf((byte) skills.size()));
        for (Object[] skill : skills) {
            v.addAll(java.util.Arrays.asList(skill));
        }
        GameServerStub.send(out, 1103, v.toArray());
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        State s = state(r);
        switch (op) {
        case 1039:
            return power(c, r, v);
        case 1128:
            return points(c, r, s, v);
        case 1129: // s 3: level up, once the experience reaches the next level's
            if (GameServerStub.num(v, 0) == 3 && get(r, EXP) >= get(r, NEXT_EXP)) {
                levelUp(c, r, s);
            }
            return true;
        case 1065: { // b 3, i status id: cancel the status
            for (Object[] status : s.statuses) {
                if (status[0].equals(Integer.valueOf(GameServerStub.num(v, 1)))) {
                    s.statuses.remove(status);
                    GameServerStub.send(c.out, 1065, (byte) 3, (short) 1, status[0]);
                    return true;
                }
            }
            GameServerStub.send(c.out, 1069, (byte) 99);
            return true;
        }
        case 1303: // b 1, i role id: another player's equipment view (EquipScreen, 18): 路人甲's or 小石头's
            if (GameServerStub.num(v, 1) != Seed.OTHER_PLAYER_ID && GameServerStub.num(v, 1) != Seed.LOW_PLAYER_ID) {
                return false;
            }
            otherPlayer(c, GameServerStub.num(v, 1));
            return true;
        case 1103:
            return skill(c, r, s, v);
        case 1085: // b 1: 服务 > 随身修炼 opens the training rooms (405 at page 1)
            if (GameServerStub.num(v, 0) != 1) {
                return false;
            }
            GameServerStub.send(c.out, 1010, 0, (short) 0, (short) 0, 1, 405, (short) 69);
            return true;
        case 1135:
            training(c, r, s, v);
            return true;
        case 1071:
            return art(c, r, s, v);
        case 1081:
            return reputation(c, r, s, v);
        case 1143:
            return upgrade(c, r, s, v);
        case 1132:
            return guildSkill(c, s, v);
        case 1025: { // b0, b weapon kind: what the hero's skill with that kind of weapon is (204 at 兵器)
            int kind = GameServerStub.num(v, 1);
            GameServerStub.send(c.out, 1025, (byte) 0, kind, (get(r, 63) & 1 << kind) != 0 ? "熟练度：1/100" : "未掌握");
            return true;
        }
        case 1159: { // b0, i skill id: use a skill off the battlefield, paying its mana
            Object[] skill = find(s.skills, GameServerStub.num(v, 1));
            if (skill == null || (Integer) skill[2] == 0) {
                return false;
            }
            set(c, r, MANA, Math.max(0, get(r, MANA) - (Integer) skill[6]));
            return true;
        }
        default:
            return false;
        }
    }

    /** 1039 b1: the hero's power (PowerInfoWindow in 31); b2, i id: another player's (358). */
    private boolean power(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        int sub = GameServerStub.num(v, 0);
        if (sub == 1) {
            int level = get(r, LEVEL);
            GameServerStub.send(c.out, 1039, (byte) 1, r.id, get(r, 80), level, 0, 0, 0, 0, 0, 0, 0, 100);
            return true;
        }
        if (sub == 2 && GameServerStub.num(v, 1) == Seed.OTHER_PLAYER_ID) {
            GameServerStub.send(c.out, 1039, (byte) 2, Seed.OTHER_PLAYER_ID, Seed.OTHER_PLAYER_LEVEL,
                    Seed.OTHER_PLAYER_LEVEL, 0, 0, 0, 0, 0, 0, 0, 100, 95, 105);
            return true;
        }
        return false;
    }

    /** 1128: i role id, s sub, then five counts: 1 spend the free points, 3 spread them evenly, 4 take them back, 5 preview. */
    private boolean points(GameServerStub.Client c, GameServerStub.Role r, State s, List<Object> v) throws IOException {
        if (GameServerStub.num(v, 0) != r.id) {
            return false; // a pet's points
        }
        int sub = GameServerStub.num(v, 1);
        Object[] a = s.attrs;
        int free = n(a, FREE_POINTS);
        int[] add = new int[5];
        if (sub == 1) {
            int sum = 0;
            for (int i = 0; i < 5; i++) {
                add[i] = Math.max(0, GameServerStub.num(v, 2 + i));
                sum += add[i];
            }
            if (sum > free) {
                add = new int[5];
            }
        } else if (sub == 3) {
            for (int i = 0; i < free; i++) {
                add[i % 5]++;
            }
        } else if (sub == 4) {
            for (int i = 0; i < 5; i++) {
                add[i] = Seed.HERO_BASE - n(a, STRENGTH + i);
            }
        } else if (sub == 5) { // 加点预览: what the counts would give, nothing spent
            Object[] preview = a.clone();
            for (int i = 0; i < 5; i++) {
                preview[STRENGTH + i] = Integer.valueOf(n(a, STRENGTH + i) + Math.max(0, GameServerStub.num(v, 2 + i)));
            }
            derive(preview, state(r).worn);
            GameServerStub.send(c.out, 1128, r.id, preview[MAX_LIFE], preview[MAX_MANA], preview[44], preview[45],
                    preview[46], preview[47], preview[48]);
            return true;
        }
        for (int i = 0; i < 5; i++) {
            a[STRENGTH + i] = Integer.valueOf(n(a, STRENGTH + i) + add[i]);
            a[FREE_POINTS] = Integer.valueOf(n(a, FREE_POINTS) - add[i]);
        }
        derive(a, state(r).worn);
        sendAttributes(c, r, STRENGTH, STRENGTH + 1, STRENGTH + 2, STRENGTH + 3, STRENGTH + 4, FREE_POINTS, MAX_LIFE,
                MAX_MANA, 44, 45, 46, 47, 48);
        GameServerStub.send(c.out, 1069, (byte) 99); // clears the client's wait
        return true;
    }

    private static void sendAttributes(GameServerStub.Client c, GameServerStub.Role r, int... attrs) throws IOException {
        List<Object> v = new ArrayList<Object>();
        v.add(Byte.valueOf((byte) 0));
        v.add(Integer.valueOf(r.id));
        v.add(Integer.valueOf(attrs.length));
        for (int attr : attrs) {
            v.add(Byte.valueOf((byte) attr));
            v.add(attrs(r)[attr]);
        }
        GameServerStub.send(c.out, 1017, v.toArray());
    }

    private void levelUp(GameServerStub.Client c, GameServerStub.Role r, State s) throws IOException {
        Object[] a = s.attrs;
        int life = n(a, MAX_LIFE), mana = n(a, MAX_MANA), pa = n(a, 44), pd = n(a, 45), ma = n(a, 46), md = n(a, 47), speed = n(a, 48);
        a[EXP] = Integer.valueOf(n(a, EXP) - n(a, NEXT_EXP));
        a[NEXT_EXP] = Integer.valueOf(n(a, NEXT_EXP) * 2);
        a[FREE_POINTS] = Integer.valueOf(n(a, FREE_POINTS) + 5);
        r.level++;
        a[LEVEL] = Integer.valueOf(r.level);
        derive(a, state(r).worn);
        a[LIFE] = a[MAX_LIFE];
        a[MANA] = a[MAX_MANA];
        sendAttributes(c, r, LEVEL, EXP, NEXT_EXP, FREE_POINTS, LIFE, MAX_LIFE, MANA, MAX_MANA, 44, 45, 46, 47, 48, 80);
        // the gains as MainScreen.showResult reads them: 3 life, 4 mana, 5-11 the other values
        GameServerStub.send(c.out, 1129, r.id, r.level, 0, n(a, MAX_LIFE) - life, n(a, MAX_MANA) - mana,
                n(a, 44) - pa, n(a, 45) - pd, n(a, 48) - speed, 0, 0, n(a, 46) - ma, n(a, 47) - md);
    }

    /**
     * The skill trainer: the skill tree (179) at page 1, where 学习 learns or raises a skill
     * (1010 event 69: window, then page). The NPC's dialog opens it, as the game's trainer does.
     */
    static void openSkillTrainer(GameServerStub.Client c) throws IOException {
        GameServerStub.send(c.out, 1010, 0, (short) 0, (short) 0, 1, 179, (short) 69);
    }

    /** Opens the skill trainer (else 升级, 327) on every connection that has entered the map with a role. */
    public static void openSkillTrainer(GameServerStub server, boolean trainer) throws IOException {
        synchronized (server) {
            for (GameServerStub.Client c : server.clients) {
                if (server.current(c.account) != null && trainer) {
                    openSkillTrainer(c);
                } else if (server.current(c.account) != null) {
                    openUpgrade(c);
                }
            }
        }
    }

    /**
     * 1135, 随身修炼 (TrainingPanel at page 1): b12 who trains, b15 the opened rooms, b13 i id, b
     * mode, i hours: what it costs and yields; b10 i id, b mode, b room, i hours: start (pays
     * the silver); b11 i id: take back (the experience of the time trained); b16 b room, i days:
     * open a room for crystals.
     */
    private void training(GameServerStub.Client c, GameServerStub.Role r, State s, List<Object> v) throws IOException {
        int sub = GameServerStub.num(v, 0);
        if (sub == 12 && !s.trainees.isEmpty()) {
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 0));
            out.add(Byte.valueOf((byte) s.trainees.size()));
            for (long[] t : s.trainees) {
                addTrainee(out, t);
            }
            GameServerStub.send(c.out, 1135, out.toArray());
        } else if (sub == 15 && !s.rooms.isEmpty()) {
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 5));
            out.add(Byte.valueOf((byte) s.rooms.size()));
            for (int[] room : s.rooms) {
                out.add(Integer.valueOf(room[0]));
                out.add(Integer.valueOf(room[1]));
            }
            GameServerStub.send(c.out, 1135, out.toArray());
        } else if (sub == 13) {
            int[] yield = Seed.trainingYield(GameServerStub.num(v, 2), GameServerStub.num(v, 3));
            GameServerStub.send(c.out, 1135, (byte) 3, GameServerStub.num(v, 1), yield[0], yield[1], 0);
        } else if (sub == 10) {
            int id = GameServerStub.num(v, 1), mode = GameServerStub.num(v, 2), room = GameServerStub.num(v, 3);
            int hours = GameServerStub.num(v, 4);
            int[] yield = Seed.trainingYield(mode, hours);
            if (get(r, SILVER) < yield[1]) {
                GameServerStub.send(c.out, 1069, (byte) 99);
                return;
            }
            set(c, r, SILVER, get(r, SILVER) - yield[1]);
            long[] t = { id, room, mode, yield[0], yield[1], 0, hours * 3600L, System.currentTimeMillis() };
            s.trainees.add(t);
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 0));
            out.add(Byte.valueOf((byte) 1));
            addTrainee(out, t);
            GameServerStub.send(c.out, 1135, out.toArray());
        } else if (sub == 11) {
            for (long[] t : s.trainees) {
                if (t[0] == GameServerStub.num(v, 1)) {
                    s.trainees.remove(t);
                    long trained = Math.min(t[6], (System.currentTimeMillis() - t[7]) / 1000);
                    if (t[0] == r.id) {
                        set(c, r, EXP, get(r, EXP) + (int) (t[3] * trained / t[6]));
                    }
                    GameServerStub.send(c.out, 1135, (byte) 1, (int) t[0], (byte) t[1]);
                    return;
                }
            }
        } else if (sub == 16) {
            int room = GameServerStub.num(v, 1), days = GameServerStub.num(v, 2);
            int crystals = days >= 30 ? 150 : 50; // the prices TrainingPanel names
            if (get(r, 52) < crystals) {
                GameServerStub.send(c.out, 1069, (byte) 99);
                return;
            }
            set(c, r, 52, get(r, 52) - crystals);
            s.rooms.add(new int[] { room, days * 86400 });
            GameServerStub.send(c.out, 1135, (byte) 5, (byte) 1, room, days * 86400);
        }
    }

    private static void addTrainee(List<Object> out, long[] t) {
        long left = Math.max(0, t[6] - (System.currentTimeMillis() - t[7]) / 1000);
        for (int i = 0; i < 6; i++) {
            out.add(Integer.valueOf((int) t[i]));
        }
        out.add(Integer.valueOf((int) left));
    }

    /**
     * 1071, 修真 (SpiritArrayScreen): b3 i id: an art's effect text; b2 i id, b element (0, or
     * 1-5 for 金木水火土): use it, paying its cost from that element's spirit power (attribute
     * 64 + 2 x (element - 1); 64 for 0), which gives the hero the art's status.
     */
    private boolean art(GameServerStub.Client c, GameServerStub.Role r, State s, List<Object> v) throws IOException {
        Object[] art = null;
        for (Object[] each : Seed.ARTS) {
            if (each[1].equals(Integer.valueOf(GameServerStub.num(v, 1)))) {
                art = each;
            }
        }
        if (art == null) {
            return false;
        }
        int id = (Integer) art[1], sub = GameServerStub.num(v, 0);
        if (sub == 3) {
            GameServerStub.send(c.out, 1071, (byte) 3, id, Seed.ART_SECONDS, art[3] + "：" + Seed.ART_EFFECT);
        } else if (sub == 2) {
            int power = 64 + 2 * Math.max(0, GameServerStub.num(v, 2) - 1), cost = (Integer) art[5];
            if ((Integer) art[0] != 0 && get(r, power) >= cost) {
                set(c, r, power, get(r, power) - cost);
                Object[] status = { 100 + id, art[3], Seed.ART_EFFECT, Seed.ART_SECONDS };
                s.statuses.add(status);
                GameServerStub.send(c.out, 1065, (byte) 1, (short) 1, status[0], status[1], status[2], status[3]);
                GameServerStub.send(c.out, 1071, (byte) 4);
            }
            GameServerStub.send(c.out, 1071, (byte) 2);
        }
        return true;
    }

    /**
     * 1081, 声望 (FormationScreen at level 1): b0 level: its tabs; b1 tab, level: the tab's heading;
     * b2 page, size, tab, level: 总声望 and the tab's reputations; b4 i 3220000 + level, b tab, i id, b
     * option: 兑换 trades Seed.REPUTATION_PRICE reputation for Seed.REPUTATION_SILVER silver (b7: the
     * reputation's row and 总声望 anew).
     */
    private boolean reputation(GameServerStub.Client c, GameServerStub.Role r, State s, List<Object> v) throws IOException {
        int sub = GameServerStub.num(v, 0);
        if (sub == 0) {
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 0));
            out.add(Byte.valueOf((byte) Seed.REPUTATION_TABS.length));
            out.addAll(java.util.Arrays.asList((Object[]) Seed.REPUTATION_TABS));
            out.add(Byte.valueOf((byte) 1)); // the tabs in a grid
            out.add("声望");
            GameServerStub.send(c.out, 1081, out.toArray());
        } else if (sub == 1) { // the tab's heading: the client keeps the first one while 322 is open
            GameServerStub.send(c.out, 1081, (byte) 1, GameServerStub.num(v, 1), 0, "声望", "名称", "等级");
        } else if (sub == 2) {
            int tab = GameServerStub.num(v, 3);
            List<Object> rows = new ArrayList<Object>(totalRow(s, tab));
            for (int i = 0; i < s.reputation.length; i++) {
                if ((Integer) Seed.REPUTATIONS[i][0] == tab) {
                    rows.addAll(reputationRow(s, i));
                }
            }
            int count = rows.size() / 10;
            rows.add(0, Byte.valueOf((byte) tab));
            rows.add(0, Byte.valueOf((byte) count));
            rows.add(0, Short.valueOf((short) count));
            rows.add(0, Byte.valueOf((byte) 2));
            GameServerStub.send(c.out, 1081, rows.toArray());
        } else if (sub == 4) {
            int i = GameServerStub.num(v, 3) - 1;
            if (i < 0 || i >= s.reputation.length) {
                return false;
            }
            if (s.reputation[i] >= Seed.REPUTATION_PRICE) {
                s.reputation[i] -= Seed.REPUTATION_PRICE;
                set(c, r, SILVER, get(r, SILVER) + Seed.REPUTATION_SILVER);
            }
            for (List<Object> row : java.util.Arrays.asList(reputationRow(s, i), totalRow(s, GameServerStub.num(v, 2)))) {
                List<Object> out = new ArrayList<Object>();
                out.add(Byte.valueOf((byte) 7));
                out.add(Byte.valueOf((byte) GameServerStub.num(v, 2)));
                out.addAll(row);
                GameServerStub.send(c.out, 1081, out.toArray());
            }
        } else {
            return false;
        }
        return true;
    }

    /** 总声望, the tab's first entry (id 0, no options): the sum of its reputations; 兑换 replaces it (1081/7) with its row. */
    private static List<Object> totalRow(State s, int tab) {
        int total = 0;
        for (int i = 0; i < s.reputation.length; i++) {
            total += (Integer) Seed.REPUTATIONS[i][0] == tab ? s.reputation[i] : 0;
        }
        return java.util.Arrays.asList((Object) Integer.valueOf(0), Integer.valueOf(total), "总声望", "", "本页声望之和。", "", "",
                Integer.valueOf(0), "", "");
    }

    /** One reputation as FormationScreen reads an entry: id, value, name, rank, description, options, title, 0, "", "". */
    private static List<Object> reputationRow(State s, int i) {
        Object[] rep = Seed.REPUTATIONS[i];
        int value = s.reputation[i];
        String rank = value >= 1000 ? "崇敬" : value >= 300 ? "尊敬" : "友善";
        return java.util.Arrays.asList((Object) Integer.valueOf(i + 1), Integer.valueOf(value), rep[1], rank, rep[2],
                "兑换", "", Integer.valueOf(0), "", "");
    }

    private static Object[] find(List<Object[]> rows, int id) {
        for (Object[] row : rows) {
            if (row[1].equals(Integer.valueOf(id))) {
                return row;
            }
        }
        return null;
    }

    /** The role's skill row with this id (as Seed.SKILLS holds it: [2] its level, [6] its MP cost), or null. */
    static Object[] skillOf(GameServerStub.Role r, int id) {
        return find(state(r).skills, id);
    }

    /**
     * 升级 (UpgradePanel, 327): the hero's skills with what raising each costs. The NPC's dialog
     * opens it, as the game's trainer does (1010 event 69, then 1143/0: list id, rank, level,
     * what is raised, a line about it).
     */
    static void openUpgrade(GameServerStub.Client c) throws IOException {
        GameServerStub.send(c.out, 1010, 0, (short) 0, (short) 0, 0, 327, (short) 69);
        GameServerStub.send(c.out, 1143, (byte) 0, 1, "门派", (byte) 1, "门派技能", "提升技能需要银两和经验。");
    }

    /** 1143: b1 i list, b page, b size: the entries; b2 i id: its text; b3 i id: raise it (pays what it costs). */
    private boolean upgrade(GameServerStub.Client c, GameServerStub.Role r, State s, List<Object> v) throws IOException {
        int sub = GameServerStub.num(v, 0);
        if (sub == 1) {
            List<Object> out = new ArrayList<Object>();
            int count = 0;
            for (Object[] skill : s.skills) {
                if ((Integer) skill[2] < (Integer) skill[3]) {
                    out.addAll(upgradeRow(skill));
                    count++;
                }
            }
            out.add(0, Byte.valueOf((byte) count));
            out.add(0, Byte.valueOf((byte) count));
            out.add(0, Byte.valueOf((byte) 1));
            GameServerStub.send(c.out, 1143, out.toArray());
            return true;
        }
        Object[] skill = find(s.skills, GameServerStub.num(v, 1));
        if (skill == null) {
            return false;
        }
        int id = (Integer) skill[1], level = (Integer) skill[2];
        if (sub == 2) {
            GameServerStub.send(c.out, 1143, (byte) 2, Seed.skillText(id, level + 1));
        } else if (sub == 3) {
            int[] cost = Seed.skillCost(id, level);
            if (level < (Integer) skill[3] && get(r, LEVEL) >= cost[0] && get(r, SILVER) >= cost[1] && get(r, EXP) >= cost[2]) {
                set(c, r, SILVER, get(r, SILVER) - cost[1]);
                set(c, r, EXP, get(r, EXP) - cost[2]);
                skill[2] = Integer.valueOf(level + 1);
                List<Object[]> one = new ArrayList<Object[]>();
                one.add(skill);
                sendSkills(c.out, one);
            }
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 3));
            out.add(Byte.valueOf((byte) s.skills.size()));
            out.add(Integer.valueOf(id));
            if ((Integer) skill[2] < (Integer) skill[3]) {
                out.addAll(upgradeRow(skill));
            } else {
                out.add(Integer.valueOf(0)); // at its top level: the entry goes
            }
            GameServerStub.send(c.out, 1143, out.toArray());
        } else {
            return false;
        }
        return true;
    }

    /** An UpgradePanel entry: id, level, level needed, silver, experience, name, its level now. */
    private static List<Object> upgradeRow(Object[] skill) {
        int id = (Integer) skill[1], level = (Integer) skill[2];
        int[] cost = Seed.skillCost(id, level);
        return java.util.Arrays.asList((Object) id, level, cost[0], cost[1], cost[2], skill[0],
                "等级" + level + "/" + skill[3]);
    }

    /**
     * 1132 (人物技能's 帮派 tab, 204 at level 2): b0 the guild and life skills; b3 i id, b level: a
     * skill's text; b1 i id (a learned skill fired), for one with a cost: its upgrade (329 by
     * 1010 event 69, filled by 1132/4) and a dialog page whose GUILD_UPGRADE entry raises it.
     */
    private boolean guildSkill(GameServerStub.Client c, State s, List<Object> v) throws IOException {
        int sub = GameServerStub.num(v, 0);
        if (sub == 0) {
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 0));
            out.add(Byte.valueOf((byte) s.guildSkills.size()));
            for (Object[] skill : s.guildSkills) {
                out.addAll(java.util.Arrays.asList(skill));
            }
            GameServerStub.send(c.out, 1132, out.toArray());
            return true;
        }
        Object[] skill = find(s.guildSkills, GameServerStub.num(v, 1));
        if (skill == null) {
            return false;
        }
        if (sub == 3) {
            GameServerStub.send(c.out, 1132, (byte) 3, skill[1], skill[2], Seed.GUILD_SKILL_TEXT);
        } else if (sub == 1 && (Integer) skill[8] > 0) {
            s.offered = (Integer) skill[1];
            MapArea.openScreen(c.out, 329, 0);
            sendGuildSkill(c, skill);
            GameServerStub.send(c.out, 2032, Seed.NPC_ID, (byte) 3, 0, 0, 0, (short) 0, 0, (byte) 1,
                    skill[0] + "：" + skill[2] + "/" + skill[3] + "级", 0, 0, 0, 0, (short) 0, UPGRADE, (byte) 2,
                    Seed.GUILD_UPGRADE, 0, 0, 0, 0, (short) 0, 0, (byte) 100, "", 0);
        } else {
            return false;
        }
        return true;
    }

    /** The dialog page's entry (2032 b UPGRADE), which MapArea hands on: raises the skill 329 shows. */
    static final int UPGRADE = 34;

    static void upgradeGuildSkill(GameServerStub.Client c, GameServerStub.Role r) throws IOException {
        Object[] skill = find(state(r).guildSkills, state(r).offered);
        if (skill == null) {
            return;
        }
        int level = (Integer) skill[2], cost = (Integer) skill[8];
        if (level >= (Integer) skill[3]) {
            ItemArea.message(c, skill[0] + "已达最高等级");
        } else if (get(r, LEVEL) < (Integer) skill[5]) {
            ItemArea.message(c, "等级不足，升级" + skill[0] + "需要等级" + skill[5] + "级");
        } else if (get(r, SILVER) < cost) {
            ItemArea.message(c, "银两不足，升级" + skill[0] + "需要" + cost + "银两");
        } else {
            set(c, r, SILVER, get(r, SILVER) - cost);
            skill[2] = Integer.valueOf(level + 1);
            skill[5] = Integer.valueOf(level + 1);
            skill[8] = Integer.valueOf(cost / level * (level + 1));
            sendGuildSkill(c, skill);
            ItemArea.message(c, skill[0] + "升到" + (level + 1) + "级");
        }
    }

    /** A guild or life skill (Seed.GUILD_SKILLS row) of the role. */
    static Object[] guildSkill(GameServerStub.Role r, int id) {
        return find(state(r).guildSkills, id);
    }

    /** 1132/4: the skill's row again (the 帮派 tab, and 329 when open). */
    static void sendGuildSkill(GameServerStub.Client c, Object[] skill) throws IOException {
        List<Object> out = new ArrayList<Object>();
        out.add(Byte.valueOf((byte) 4));
        out.add(Byte.valueOf((byte) 1));
        out.addAll(java.util.Arrays.asList(skill));
        GameServerStub.send(c.out, 1132, out.toArray());
    }

    /** 1303 b2: another player's view as EquipScreen.handleEvent reads it, with no equipment. */
    private void otherPlayer(GameServerStub.Client c, int id) throws IOException {
        int level = id == Seed.OTHER_PLAYER_ID ? Seed.OTHER_PLAYER_LEVEL : Seed.LOW_PLAYER_LEVEL;
        // 1 id, 2 level, 3 attr 7, 4 name, 5 attr 2, 6 guild, 7 level, 8 attr 12, 9-16 attrs 14-21,
        // 17 role type, 18 spouse, 19 attr 75, 20 equipment count, then master and rank
        GameServerStub.send(c.out, 1303, (byte) 2, id, level, 0,
                id == Seed.OTHER_PLAYER_ID ? Seed.OTHER_PLAYER_NAME : Seed.LOW_PLAYER_NAME, 0, "", level, Seed.OTHER_PLAYER_SECT,
                0, 0, 0, 0, 0, 0, 0, 0, 1, "无", 0, 0, "无", 0);
    }

    /** 1103: b2 a skill's requirements (SkillDetailScreen), b3 learn or raise it, b4 its hint. */
    private boolean skill(GameServerStub.Client c, GameServerStub.Role r, State s, List<Object> v) throws IOException {
        int sub = GameServerStub.num(v, 0);
        Object[] skill = null;
        for (Object[] each : s.skills) {
            if (each[1].equals(Integer.valueOf(GameServerStub.num(v, 1)))) {
                skill = each;
            }
        }
        if (skill == null) {
            return false;
        }
        int id = GameServerStub.num(v, 1), level = (Integer) skill[2];
        switch (sub) {
        case 2: {
            int[] cost = Seed.skillCost(id, level);
            GameServerStub.send(c.out, 1103, (byte) 2, id, level, cost[0], cost[1], cost[2], 0, 0,
                    Seed.skillText(id, level + 1).replace('_', '，'), "", "", 0, "", 0);
            return true;
        }
        case 3: {
            int[] cost = Seed.skillCost(id, level);
            if (level >= (Integer) skill[3] || get(r, LEVEL) < cost[0] || get(r, SILVER) < cost[1] || get(r, EXP) < cost[2]) {
                GameServerStub.send(c.out, 1069, (byte) 99);
                return true;
            }
            set(c, r, SILVER, get(r, SILVER) - cost[1]);
            set(c, r, EXP, get(r, EXP) - cost[2]);
            skill[2] = Integer.valueOf(level + 1);
            List<Object[]> one = new ArrayList<Object[]>();
            one.add(skill);
            sendSkills(c.out, one);
            return true;
        }
        case 4:
            GameServerStub.send(c.out, 1103, (byte) 4, id, level, Seed.skillText(id, level));
            return true;
        default:
            return false;
        }
    }
}
