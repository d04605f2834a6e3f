/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The hero's tasks, achievements,
 * 累计礼包, 福缘, 飘渺助手, the events list and the sacrifice window, each from a small state of
 * each role (seeded from Seed, section tasks):
 * - tasks (1403): the NPC's dialog lists the task it offers or takes back (1403/20 after its 2032);
 *   picking it shows the task (1403/12 offer, 13 under way, 14 hand in) on screen 74; 1403/8
 *   accepts, gathering the herb (2027) meets the goal, 1403/16 hands it in for the reward (once),
 *   1403/7 abandons; the task list (399) asks for its tabs with 1403/6 and gets 1403/2 updates;
 *   神炼值 (408) lists the seeded 神炼 tasks (1403/50, their texts 1403/52);
 * - achievements (1073, screen 334): earned ones give points; a reward needs points, claimed once;
 *   when a hand-in's points reach a reward, 1010 event 278 makes 操作 offer 领成就奖;
 * - 累计礼包 (1092, 375), 福缘 (1054, 338), 飘渺助手 (1090, 501-503), events (1061, 386) and
 *   the sacrifice (1095, 412): lists from Seed and their actions. Screens with no opener of their
 *   own are opened by 1010 event 69 (MapArea.openScreen) from the helper's rows.
 */
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TaskArea extends Area {
    /** Task states as the task list reads them. */
    static final int NOT_TAKEN = 0, UNDER_WAY = 1, DONE = 2, HANDED_IN = 5;

    /** One role's progress in this area. */
    static final class Progress {
        int task = NOT_TAKEN, gathered, blessings, sacrificeLevel = 1, total = Seed.GIFT_TOTAL;
        boolean signed;
        final List<Integer> claimed = new ArrayList<Integer>(), gifts = new ArrayList<Integer>();
    }

    private final Map<Integer, Progress> progress = new HashMap<Integer, Progress>();

    TaskArea(GameServerStub server) {
        super(server);
    }

    Progress progress(GameServerStub.Role r) {
        Progress p = progress.get(r.id);
        if (p == null) {
            p = new Progress();
            progress.put(r.id, p);
        }
        return p;
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        Progress p = progress(r);
        int sub = GameServerStub.num(v, 0);
        switch (op) {
        case 2031: // talk to the NPC: its dialog (the map area's), then the task it has for the hero
            if (GameServerStub.num(v, 0) != Seed.NPC_ID) {
                return false;
            }
            server.area(MapArea.class).handle(c, op, v);
            if (p.task != HANDED_IN) {
                GameServerStub.send(c.out, 1403, (byte) 20, Seed.NPC_ID, 1, Seed.TASK_ID, Seed.TASK_NAME, p.task == DONE ? 1 : 0);
            }
            return true;
        case 2027: // gathering: the herb counts for the task (the map area answers the gathering)
            if (sub == 1 && GameServerStub.num(v, 1) == Seed.HERB_ID && p.task == UNDER_WAY) {
                p.gathered++;
                p.task = DONE;
                sendTask(c.out, 2, p);
                ItemArea.message(c, "任务目标完成：" + Seed.TASK_GOAL + "，回去找" + Seed.NPC_NAME + "吧。");
            }
            return false;
        case 1010: // the hero on the map: its 神炼值
            if (sub == 14) {
                ItemArea.sendAttribute(c, r, (byte) 82, Seed.REFINING_VALUE); // 神炼值 and its maximum
                ItemArea.sendAttribute(c, r, (byte) 83, Seed.REFINING_MAX);
            }
            return false;
        case 1403:
            return task(c, p, sub, v);
        case 1073:
            achievement(c, p, sub, v);
            return true;
        case 1092:
            gift(c, p, sub, v);
            return true;
        case 1054:
            return blessing(c, p, sub, v);
        case 1090:
            helper(c, p, sub, v);
            return true;
        case 1061:
            events(c, sub, v);
            return true;
        case 1095:
            return sacrifice(c, p, sub, v);
        default:
            return false;
        }
    }

    // ---- tasks

    private boolean task(GameServerStub.Client c, Progress p, int sub, List<Object> v) throws IOException {
        DataOutputStream out = c.out;
        switch (sub) {
        case 11: // a task picked in the NPC's dialog (id, NPC): offer it, show it or take it back
            if (GameServerStub.num(v, 1) == Seed.TASK_ID && p.task != HANDED_IN) {
                sendDetails(out, p.task == NOT_TAKEN ? 12 : p.task == DONE ? 14 : 13, p);
            } else {
                ItemArea.message(c, "没有这个任务。"); // ends the client's wait
            }
            return true;
        case 15: // 任务说明 from the list
        case 22:
            if (GameServerStub.num(v, 1) == Seed.TASK_ID) {
                sendDetails(out, sub, p);
            }
            return true;
        case 8: // 接受 (NPC, id)
            if (p.task == NOT_TAKEN && GameServerStub.num(v, 2) == Seed.TASK_ID) {
                p.task = UNDER_WAY;
                sendTask(out, 2, p);
                ItemArea.message(c, "接受任务：" + Seed.TASK_NAME);
            }
            return true;
        case 16: // 完成任务 (id, reward picked, NPC, pet)
            if (p.task == HANDED_IN) {
                ItemArea.message(c, "该任务已经完成。");
            } else if (p.task != DONE) {
                ItemArea.message(c, "任务目标尚未完成。");
            } else if (!server.area(ItemArea.class).give(c, Seed.POTION, Seed.TASK_POTIONS)) {
                ItemArea.message(c, "背包已满");
            } else {
                int before = points(p);
                p.task = HANDED_IN;
                server.area(ItemArea.class).silver(c, Seed.TASK_SILVER);
                GameServerStub.send(out, 1403, (byte) 7, (short) 0, Seed.TASK_ID, 0, 0, 0, 0, 0, (byte) 1);
                ItemArea.message(c, "完成任务：" + Seed.TASK_NAME + "，获得" + Seed.TASK_REWARD);
                claimable(c, p, before);
            }
            return true;
        case 7: // 放弃任务 (0, id, page, size)
            if (GameServerStub.num(v, 2) == Seed.TASK_ID && (p.task == UNDER_WAY || p.task == DONE)) {
                p.task = NOT_TAKEN;
                GameServerStub.send(out, 1403, (byte) 7, (short) 0, Seed.TASK_ID, 0, 0, 0, 0, 0, (byte) 1);
                ItemArea.message(c, "放弃任务：" + Seed.TASK_NAME);
            }
            return true;
        case 50: { // 神炼值 (408): id, name, state (1 to take, 2 under way, 3 to hand in), map, x, y, NPC
            List<Object> a = new ArrayList<Object>();
            add(a, (byte) 50, (short) Seed.REFINING.length, (byte) Seed.REFINING.length);
            for (Object[] t : Seed.REFINING) {
                add(a, t[0], t[1], t[2], 1, Seed.NPC_X, Seed.NPC_Y, Seed.NPC_ID);
            }
            GameServerStub.send(out, 1403, a.toArray());
            return true;
        }
        case 52: // a 神炼 task's text (id)
            for (Object[] t : Seed.REFINING) {
                if (t[0].equals(GameServerStub.num(v, 1))) {
                    GameServerStub.send(out, 1403, (byte) 52, t[0], t[1], t[3], "", "", 0, "", 0, 0, 0, 0);
                }
            }
            return true;
        case 6: // a tab of the list (page, size, tab): the task is on the first, 主线
            if (GameServerStub.num(v, 3) == 1 && (p.task == UNDER_WAY || p.task == DONE)) {
                sendTask(out, 6, p);
            } else {
                GameServerStub.send(out, 1403, (byte) 6, (short) 0, (byte) 0, (byte) GameServerStub.num(v, 3));
            }
            return true;
        default:
            return false;
        }
    }

    /** 1403 kind 2 or 6: the task as the list reads it (id, name, level, colour, state, map, x, y, NPC). */
    private void sendTask(DataOutputStream out, int kind, Progress p) throws IOException {
        GameServerStub.send(out, 1403, (byte) kind, (short) 1, (byte) 1, (byte) 1, Seed.TASK_ID, Seed.TASK_NAME,
                Seed.TASK_LEVEL, 3, p.task, 1, Seed.NPC_X, Seed.NPC_Y, Seed.NPC_ID);
    }

    /**
     * 1403 kinds 12-15, 22 (screen 74): id, title, text, goal, text on handing in, daily count,
     * item name, pet, seconds, then the counts of goal items and rewards to pick (none here).
     */
    private void sendDetails(DataOutputStream out, int kind, Progress p) throws IOException {
        GameServerStub.send(out, 1403, (byte) kind, Seed.TASK_ID, Seed.TASK_NAME,
                Seed.TASK_TEXT + (kind == 15 ? "" : "_任务目标：" + Seed.TASK_GOAL) + "_奖励：" + Seed.TASK_REWARD, Seed.TASK_GOAL + " (" + p.gathered + "/1)",
                Seed.TASK_HAND_IN, 0, "", 0, 0, 0, 0);
    }

    // ---- achievements

    /** The achievements the role has earned: entering the game, and the task handed in. */
    private boolean earned(Progress p, int i) {
        return i == 0 || p.task == HANDED_IN;
    }

    private int points(Progress p) {
        int sum = 0;
        for (int i = 0; i < Seed.ACHIEVEMENTS.length; i++) {
            sum += earned(p, i) ? (Integer) Seed.ACHIEVEMENTS[i][2] : 0;
        }
        return sum;
    }

    /** 1010 event 278 (操作 offers 领成就奖) when the points earned last reach a reward not claimed. */
    private void claimable(GameServerStub.Client c, Progress p, int before) throws IOException {
        for (Object[] a : Seed.ACHIEVEMENT_REWARDS) {
            if ((Integer) a[2] <= points(p) && (Integer) a[2] > before && !p.claimed.contains(a[0])) {
                GameServerStub.send(c.out, 1010, 0, (short) 0, (short) 0, 0, 0, (short) 278);
                return;
            }
        }
    }

    private void achievement(GameServerStub.Client c, Progress p, int sub, List<Object> v) throws IOException {
        DataOutputStream out = c.out;
        switch (sub) {
        case 0: { // 成就类型: id, text id, name, count, of, points, text
            GameServerStub.send(out, 1073, (byte) 1, (short) points(p));
            List<Object> a = head(0, 0, Seed.ACHIEVEMENTS.length);
            for (int i = 0; i < Seed.ACHIEVEMENTS.length; i++) {
                Object[] e = Seed.ACHIEVEMENTS[i];
                add(a, e[0], e[0], e[1], earned(p, i) ? 1 : 0, 1, e[2], "");
            }
            GameServerStub.send(out, 1073, a.toArray());
            return;
        }
        case 3: { // 奖励品: id, 0, name, points needed, claimed, text
            GameServerStub.send(out, 1073, (byte) 1, (short) points(p));
            List<Object> a = head(3, 1, Seed.ACHIEVEMENT_REWARDS.length);
            for (Object[] e : Seed.ACHIEVEMENT_REWARDS) {
                add(a, e[0], 0, e[1], e[2], p.claimed.contains(e[0]) ? 1 : 0, "");
            }
            GameServerStub.send(out, 1073, a.toArray());
            return;
        }
        case 2: // a text (id, tab)
        case 5:
            for (Object[] e : sub == 2 ? Seed.ACHIEVEMENTS : Seed.ACHIEVEMENT_REWARDS) {
                if (e[0].equals(GameServerStub.num(v, 1))) {
                    GameServerStub.send(out, 1073, (byte) sub, (byte) (sub == 2 ? 0 : 1), e[0], e[3]);
                }
            }
            return;
        case 4: // 领取 (id, 1)
            for (Object[] e : Seed.ACHIEVEMENT_REWARDS) {
                if (!e[0].equals(GameServerStub.num(v, 1))) {
                    continue;
                }
                if (p.claimed.contains(e[0])) {
                    ItemArea.message(c, "礼包已领取！当日不可再领");
                } else if ((Integer) e[2] > points(p)) {
                    ItemArea.message(c, "礼包所需的成就值不足，不能领取！");
                } else {
                    p.claimed.add((Integer) e[0]);
                    server.area(ItemArea.class).silver(c, (Integer) e[4]);
                    ItemArea.message(c, "领取" + e[1] + "：银两" + e[4]);
                }
                GameServerStub.send(out, 1073, (byte) 4, (byte) 1, e[0], (byte) (p.claimed.contains(e[0]) ? 1 : 0));
            }
            return;
        default:
            GameServerStub.send(out, 1073, (byte) 99);
        }
    }

    /** A list reply's head: kind, tab, total, count (the rows follow). */
    private static List<Object> head(int kind, int tab, int count) {
        List<Object> a = new ArrayList<Object>();
        add(a, (byte) kind, (byte) tab, (byte) count, (byte) count);
        return a;
    }

    private static void add(List<Object> a, Object... values) {
        for (Object o : values) {
            a.add(o);
        }
    }

    // ---- 累计礼包

    private void gift(GameServerStub.Client c, Progress p, int sub, List<Object> v) throws IOException {
        DataOutputStream out = c.out;
        switch (sub) {
        case 4: // the sum so far
            GameServerStub.send(out, 1092, (byte) 4, p.total);
            return;
        case 0: { // the gifts: id, name, sum needed, state (0 not yet, 1 can be claimed, 2 claimed), text
            List<Object> a = new ArrayList<Object>();
            add(a, (byte) 0, (short) Seed.GIFTS.length, (byte) Seed.GIFTS.length);
            for (Object[] g : Seed.GIFTS) {
                add(a, g[0], g[1], g[2], giftState(p, g), "");
            }
            GameServerStub.send(out, 1092, a.toArray());
            return;
        }
        case 3: // a gift's text
            for (Object[] g : Seed.GIFTS) {
                if (g[0].equals(GameServerStub.num(v, 1))) {
                    GameServerStub.send(out, 1092, (byte) 3, g[0], g[3]);
                }
            }
            return;
        case 2: // 领取
            for (Object[] g : Seed.GIFTS) {
                if (g[0].equals(GameServerStub.num(v, 1))) {
                    if (giftState(p, g) == 1) {
                        p.gifts.add((Integer) g[0]);
                        server.area(ItemArea.class).silver(c, (Integer) g[4]);
                        ItemArea.message(c, "领取" + g[1] + "：银两" + g[4]);
                    } else {
                        ItemArea.message(c, giftState(p, g) == 2 ? "该礼包已经领取。" : "累计数额不足，不能领取。");
                    }
                    GameServerStub.send(out, 1092, (byte) 1, g[0], (byte) giftState(p, g));
                }
            }
            return;
        default:
            GameServerStub.send(out, 1092, (byte) 99);
        }
    }

    private static int giftState(Progress p, Object[] g) {
        return p.gifts.contains(g[0]) ? 2 : p.total >= (Integer) g[2] ? 1 : 0;
    }

    // ---- 福缘

    private boolean blessing(GameServerStub.Client c, Progress p, int sub, List<Object> v) throws IOException {
        DataOutputStream out = c.out;
        switch (sub) {
        case 0: { // title, total, count, then id, name, tier, the "_"-separated actions, text
            List<Object> a = new ArrayList<Object>();
            add(a, (byte) 0, "福缘：" + Seed.BLESSING_POINTS, (byte) Seed.BLESSINGS.length, (byte) Seed.BLESSINGS.length);
            for (Object[] b : Seed.BLESSINGS) {
                add(a, b[0], b[1], b[2], b[3], "");
            }
            GameServerStub.send(out, 1054, a.toArray());
            GameServerStub.send(out, 1054, (byte) 1, "当前福缘值：" + Seed.BLESSING_POINTS + "，一阶福缘");
            return true;
        }
        case 3: // an entry's text
            for (Object[] b : Seed.BLESSINGS) {
                if (b[0].equals(GameServerStub.num(v, 1))) {
                    GameServerStub.send(out, 1054, (byte) 3, b[0], b[4]);
                }
            }
            return true;
        case 2: { // an action (338, 0, id, action): 祈福 draws the next of the seeded blessings in turn
            String drawn = Seed.BLESSING_DRAWS[p.blessings++ % Seed.BLESSING_DRAWS.length];
            GameServerStub.send(out, 1054, (byte) 1, "祈福获得：" + drawn);
            ItemArea.message(c, "祈福获得：" + drawn);
            return true;
        }
        case 4: // 补充福缘, 快捷升阶: paid with 仙晶, which the stand-in's heroes have none of
        case 5:
            ItemArea.message(c, "仙晶不足。");
            GameServerStub.send(out, 1054, (byte) 99);
            return true;
        default:
            return false; // 1054/8 is the exit screen's (SystemArea)
        }
    }

    // ---- 飘渺助手 (501 at level 0; 502, 503 at the levels its rows open them on)

    private void helper(GameServerStub.Client c, Progress p, int sub, List<Object> v) throws IOException {
        DataOutputStream out = c.out;
        int level = GameServerStub.num(v, 2);
        switch (sub) {
        case 0: // the title (screen, level)
            GameServerStub.send(out, 1090, (byte) 0, level, level == 0 ? "飘渺助手" : Seed.HELPER_TITLES[level - 1]);
            return;
        case 1: { // the rows (screen, level, page, size): id, three columns, the "_"-separated actions
            Object[][] rows = level == 0 ? Seed.HELPER : Seed.HELPER_PAGES[level - 1];
            List<Object> a = new ArrayList<Object>();
            add(a, (byte) 1, level, (short) rows.length, (byte) rows.length);
            for (Object[] row : rows) {
                add(a, row[0], row[1], row[0].equals(Seed.SIGN_IN) && p.signed ? "已签到" : row[2], row[3], row[4]);
            }
            GameServerStub.send(out, 1090, a.toArray());
            return;
        }
        case 2: // an action (level + 10000 x screen, row id, action): the row opens its screen, or signs in
            for (Object[] row : Seed.HELPER) {
                if (!row[0].equals(level)) {
                    continue;
                }
                if (!row[0].equals(Seed.SIGN_IN)) {
                    MapArea.openScreen(out, (Integer) row[5], (Integer) row[6]);
                } else if (p.signed) {
                    ItemArea.message(c, "今天已经签到过了。");
                } else {
                    p.signed = true;
                    server.area(ItemArea.class).silver(c, Seed.SIGN_IN_SILVER);
                    GameServerStub.send(out, 1090, (byte) 3, 0, level, row[1], "已签到", row[3], row[4]);
                    ItemArea.message(c, "签到成功，获得银两" + Seed.SIGN_IN_SILVER);
                }
            }
            return;
        default:
            GameServerStub.send(out, 1090, (byte) 99);
        }
    }

    // ---- the events list (386)

    private void events(GameServerStub.Client c, int sub, List<Object> v) throws IOException {
        DataOutputStream out = c.out;
        if (sub == 0) { // the title and the tabs
            GameServerStub.send(out, 1061, (byte) 0, "活动", (byte) 2, "今日活动", "每周活动");
        } else if (sub == 1) { // a tab's rows: id, name, time
            int tab = GameServerStub.num(v, 1);
            List<Object> a = new ArrayList<Object>();
            Object[][] rows = Seed.EVENTS[Math.min(tab, 1)];
            add(a, (byte) 1, (byte) tab, (byte) rows.length, (byte) rows.length);
            for (Object[] row : rows) {
                add(a, row[0], row[1], row[2]);
            }
            GameServerStub.send(out, 1061, a.toArray());
        } else if (sub == 2) { // 详情内容
            for (Object[][] rows : Seed.EVENTS) {
                for (Object[] row : rows) {
                    if (row[0].equals(GameServerStub.num(v, 1))) {
                        GameServerStub.send(out, 1061, (byte) 2, row[0], row[3]);
                    }
                }
            }
        }
    }

    // ---- 上古大帝拜祭 (412)

    private boolean sacrifice(GameServerStub.Client c, Progress p, int sub, List<Object> v) throws IOException {
        if (sub == 5) { // costs, name, text, then the levels and their effects
            List<Object> a = new ArrayList<Object>();
            add(a, (byte) 5, (short) Seed.SACRIFICE_SILVER, (short) Seed.SACRIFICE_CRYSTAL,
                    "拜祭等级：" + p.sacrificeLevel, Seed.SACRIFICE_TEXT, (byte) Seed.SACRIFICE_LEVELS.length,
                    (byte) Seed.SACRIFICE_LEVELS.length);
            for (String[] level : Seed.SACRIFICE_LEVELS) {
                add(a, level[0], level[1]);
            }
            GameServerStub.send(c.out, 1095, a.toArray());
            return true;
        }
        if (sub == 6) { // 拜祭 (silver: the level; 仙晶: 0, cost)
            if (GameServerStub.num(v, 1) == 0) {
                ItemArea.message(c, "仙晶不足。");
            } else if (p.sacrificeLevel >= Seed.SACRIFICE_LEVELS.length) {
                ItemArea.message(c, "拜祭等级已满。");
            } else if (!server.area(ItemArea.class).silver(c, -Seed.SACRIFICE_SILVER)) {
                ItemArea.message(c, "银两不足。");
            } else {
                p.sacrificeLevel++;
                ItemArea.message(c, "拜祭成功，拜祭等级提升到" + p.sacrificeLevel);
            }
            GameServerStub.send(c.out, 1095, (byte) 7, "拜祭等级：" + p.sacrificeLevel);
            return true;
        }
        return false; // 1095's other kinds (the arena's) are another area's
    }
}
