/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The system area: settings that
 * reach the server (help on/off, deleting a role), the shortcut keys (1523), help pages (1167), notices (1059, 1533), the recharge pages (answered as
 * unpaid), the GM's message (1004 mode 2011) and GM commands, and the exit dialog (1054/8).
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SystemArea extends Area {
    /** Shortcut keys per role: key "roleId/bar" (bar 0 outside battle, 1 in battle), slot -> bound id. */
    final Map<String, Map<Integer, Integer>> shortcuts = new HashMap<String, Map<Integer, Integer>>();
    /** Help on or off per role (1167/2), and what was written to the GM. */
    final Map<Integer, Boolean> helpOn = new HashMap<Integer, Boolean>();
    final List<String> gmMessages = new ArrayList<String>();

    SystemArea(GameServerStub server) {
        super(server);
        server.seedAccount(Seed.GM_ACCOUNT, 999, Seed.GM_PASSWORD, 999001, Seed.GM_ROLE_NAME);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        int sub = GameServerStub.num(v, 0);
        switch (op) {
        case 1010:
            return event(c, r, sub);
        case 1523:
            return shortcut(c, r, sub, GameServerStub.num(v, 1), GameServerStub.num(v, 2));
        case 1167:
            return help(c, r, v, sub);
        case 1059: // 公告: 0 the list, 1 one notice (shown by 1533 in 402)
        case 1533: // 402 asks for a notice by id (0 and 1: the latest)
            if (op == 1059 && sub == 0) {
                List<Object> list = new ArrayList<Object>();
                list.add((byte) 0);
                list.add((byte) Seed.NOTICES.length);
                for (Object[] n : Seed.NOTICES) {
                    list.add(n[0]);
                    list.add(n[1]);
                }
                GameServerStub.send(c.out, 1059, list.toArray());
            } else {
                notice(c, GameServerStub.num(v, 1));
            }
            return true;
        case 1511: // card recharge: b type, i amount, str card number, str password, b channel group, i 0
            ItemArea.message(c, "充值未到账：" + GameServerStub.num(v, 1) + "元，卡号" + GameServerStub.str(v, 2) + "（测试服不受理充值）。");
            return true;
        case 1520: // purchase: b 1, i 0, b 0, str, str, i amount; amount 0 comes from 422 and opens 421
            if (GameServerStub.num(v, 5) == 0) {
                MapArea.openScreen(c.out, 421, 0);
            } else {
                ItemArea.message(c, "购买未完成：" + GameServerStub.num(v, 5) + "个91豆未支付（测试服不受理充值）。");
            }
            return true;
        case 1079: // 388 at page 1: 0 a page of entries, 1 the header, 2 one entry (2 then 3)
        case 1068: // 388 at page 2: 10, 11, 12 the same
            info(c, op, sub % 10, GameServerStub.num(v, 1));
            return true;
        case 1091: // 422: the recharge records
            GameServerStub.send(c.out, 1091, (byte) 0, (byte) 1, "充值记录", "无");
            return true;
        case 1054: // 8: the text of the exit dialog (395); the other subs belong to 福缘
            if (sub != 8) {
                return false;
            }
            GameServerStub.send(c.out, 1054, (byte) 8, (byte) 1, "今日福缘已领取。_确定要退出游戏吗？");
            return true;
        case 1004: { // i 0, s mode, s 0, i 0, str name, str target, str text
            String text = GameServerStub.str(v, 6);
            if (GameServerStub.num(v, 1) == 2011) {
                gmMessages.add(r.name + ": " + text);
                System.out.println("to the GM from " + r.name + ": " + text);
                return true;
            }
            if (r.name.indexOf("[GM]") < 0 || !text.startsWith("/")) {
                return false;
            }
            if (text.startsWith("/open 387")) { // the client opened 387 itself: its rows and the first one's text
                List<Object> rows = new ArrayList<Object>();
                rows.add((byte) 0);
                for (Object[] n : Seed.INFO) {
                    rows.add(n[1]);
                }
                GameServerStub.send(c.out, 1069, rows.toArray());
                GameServerStub.send(c.out, 1069, (byte) 1, Seed.INFO[0][2]);
            }
            ItemArea.message(c, "GM指令已执行：" + text);
            return true;
        }
        default:
            return false;
        }
    }

    /** 1010 from the client: s event, i value. */
    private boolean event(GameServerStub.Client c, GameServerStub.Role r, int event) throws IOException {
        switch (event) {
        case 14: // the hero is on the map (the bag and the map events go on elsewhere)
            for (int bar = 0; bar < 2; bar++) { // the keys this role set before (1523 sub 1 / 6)
                Map<Integer, Integer> keys = shortcuts.get(r.id + "/" + bar);
                if (keys != null && !keys.isEmpty()) {
                    List<Object> list = new ArrayList<Object>();
                    list.add((byte) (bar == 0 ? 1 : 6));
                    list.add((byte) keys.size());
                    for (Map.Entry<Integer, Integer> k : keys.entrySet()) {
                        list.add(k.getValue());
                        list.add((byte) k.getKey().intValue());
                    }
                    GameServerStub.send(c.out, 1523, list.toArray());
                }
            }
            return false;
        case 26: // 删除角色: the role goes, and the client ends on the same event
            server.accounts.get(c.account).roles.remove(r);
            GameServerStub.send(c.out, 1010, r.id, (short) 0, (short) 0, 0, 0, (short) 26);
            return true;
        case 283: // 420: the recharge notes; 103 / 104: records and total
        case 103:
        case 104:
            GameServerStub.send(c.out, 1511, (short) 283, event == 283 ? "充值1元可得30仙晶。" : "暂无充值记录，充值总额0元。");
            return true;
        case 284: // 400: the card notes
            GameServerStub.send(c.out, 1511, (short) 284, "请选择与卡面一致的金额。");
            return true;
        default:
            return false;
        }
    }

    /** 1523: 3 / 7 bind (or clear with 0) a key outside / in battle, 4 / 9 back to the defaults. */
    private boolean shortcut(GameServerStub.Client c, GameServerStub.Role r, int sub, int id, int slot) throws IOException {
        int bar = sub < 4 ? 0 : 1;
        Map<Integer, Integer> keys = shortcuts.get(r.id + "/" + bar);
        if (keys == null) {
            keys = new HashMap<Integer, Integer>();
            shortcuts.put(r.id + "/" + bar, keys);
        }
        if (sub == 3 || sub == 7) {
            keys.put(slot, id);
            GameServerStub.send(c.out, 1523, (byte) sub, (byte) 1, id, (byte) slot);
        } else if (sub == 4 || sub == 9) {
            keys.clear();
        }
        return true;
    }

    /** 1167: 0 a page of help titles, 1 one page's text, 2 help on (1) or off (0). */
    private boolean help(GameServerStub.Client c, GameServerStub.Role r, List<Object> v, int sub) throws IOException {
        if (sub == 0) {
            List<Object> page = new ArrayList<Object>();
            page.add((byte) 0);
            page.add(Seed.HELP.length);
            page.add(0);
            page.add(Seed.HELP.length);
            for (String[] h : Seed.HELP) {
                page.add(h[0]);
            }
            GameServerStub.send(c.out, 1167, page.toArray());
        } else if (sub == 1) {
            int i = GameServerStub.num(v, 1);
            GameServerStub.send(c.out, 1167, (byte) 1, i, i < Seed.HELP.length ? Seed.HELP[i][1] : "");
        } else if (sub == 2) {
            helpOn.put(r.id, GameServerStub.num(v, 1) == 1);
        }
        return true;
    }

    /** 1533 opens 402: type 0 the notice's lines, type 2 the list of notices (code, unread text, count, id + title each). */
    private void notice(GameServerStub.Client c, int id) throws IOException {
        Object[] shown = Seed.NOTICES[0];
        for (Object[] n : Seed.NOTICES) {
            if (n[0].equals(id)) {
                shown = n;
            }
        }
        GameServerStub.send(c.out, 1533, (byte) 0, shown[0], shown[1], shown[2], "", "");
        List<Object> list = new ArrayList<Object>();
        list.add((byte) 2);
        list.add(shown[0]);
        list.add("");
        list.add((short) Seed.NOTICES.length);
        for (Object[] n : Seed.NOTICES) {
            list.add(n[0]);
            list.add(n[1]);
        }
        GameServerStub.send(c.out, 1533, list.toArray());
    }

    /** 388's list (Seed.INFO): sub 0 / 10 entries (id, title), 1 / 11 header, 2 / 12 one entry's text. */
    private void info(GameServerStub.Client c, int op, int sub, int id) throws IOException {
        int base = op == 1068 ? 10 : 0;
        if (sub == 0) {
            List<Object> page = new ArrayList<Object>();
            page.add((byte) base);
            page.add(Seed.INFO.length);
            page.add(Seed.INFO.length);
            for (Object[] n : Seed.INFO) {
                page.add(n[0]);
                page.add(n[1]);
            }
            GameServerStub.send(c.out, op, page.toArray());
            return;
        }
        if (sub == 1) {
            GameServerStub.send(c.out, op, (byte) (base + 1), op == 1068 ? "本周资讯" : "今日资讯", "选一条，查看详情内容。");
            return;
        }
        for (Object[] n : Seed.INFO) {
            if (n[0].equals(id) && op == 1068) {
                GameServerStub.send(c.out, op, (byte) 12, n[2]);
            } else if (n[0].equals(id)) {
                GameServerStub.send(c.out, op, (byte) 2, n[1], "", "");
                GameServerStub.send(c.out, op, (byte) 3, n[2]);
            }
        }
    }
}
