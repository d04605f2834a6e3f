/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Each role's mail (1500), in
 * memory, seeded from Seed.MAIL: the list by pages, reading a mail, taking its attachment once,
 * deleting one; a hero entering a map with unread mail gets map event 277 (操作 > 查看邮箱).
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.GameServerStub.Client;
import stub.GameServerStub.Role;

final class MailArea extends Area {
    static final class Mail {
        int id;
        String sender, text;
        ItemArea.Item item;
        int count;
        boolean read;
    }

    private final Map<Integer, List<Mail>> mailboxes = new HashMap<Integer, List<Mail>>();
    private int nextMailId = 1;

    MailArea(GameServerStub server) {
        super(server);
    }

    private List<Mail> mailOf(Role r) {
        List<Mail> box = mailboxes.get(r.id);
        if (box == null) {
            box = new ArrayList<Mail>();
            for (Object[] seed : Seed.MAIL) {
                Mail m = new Mail();
                m.id = nextMailId++;
                m.sender = (String) seed[0];
                m.text = (String) seed[1];
                m.item = (ItemArea.Item) seed[2];
                m.count = ((Integer) seed[3]).intValue();
                box.add(m);
            }
            mailboxes.put(r.id, box);
        }
        return box;
    }

    boolean handle(Client c, int op, List<Object> v) throws IOException {
        Role hero = server.current(c.account);
        if (op == 1010 && GameServerStub.num(v, 0) == 13 && hero != null) {
            // the map is loaded: unread mail lights the HUD's 操作, which then offers 查看邮箱 (map event 277)
            for (Mail m : mailOf(hero)) {
                if (!m.read) {
                    MapArea.event(c.out, 0, 0, 0, 277);
                    break;
                }
            }
            return false;
        }
        if (op != 1500 || hero == null) {
            return false;
        }
        List<Mail> box = mailOf(hero);
        int sub = GameServerStub.num(v, 0);
        switch (sub) {
        case 12: { // a page: b page, b page size -> 11: s total, b count, then 6 values a mail
            int size = Math.max(1, GameServerStub.num(v, 2));
            int from = Math.min(box.size(), GameServerStub.num(v, 1) * size);
            List<Mail> page = box.subList(from, Math.min(box.size(), from + size));
            List<Object> out = new ArrayList<Object>();
            out.add(Byte.valueOf((byte) 11));
            out.add(Short.valueOf((short) box.size()));
            out.add(Byte.valueOf((byte) page.size()));
            for (Mail m : page) {
                out.add(m.id);
                out.add(0);
                out.add(0);
                out.add(Seed.MAIL_DATE);
                out.add(m.sender);
                out.add((m.read ? 1 : 0) | (m.count > 0 ? 2 : 0)); // bit 0 read, bit 1 something to take
            }
            GameServerStub.send(c.out, 1500, out.toArray());
            return true;
        }
        case 13: { // read: i id -> 14
            Mail m = find(box, GameServerStub.num(v, 1));
            if (m == null) {
                GameServerStub.send(c.out, 1512, (byte) 0, "信件不存在。");
                return true;
            }
            m.read = true;
            // 14: i mail, i attached item (0: none), b kind (1 item), i count, s icon, str item,
            // str sender, str text, str "sent_kept until", b something to take
            GameServerStub.send(c.out, 1500, (byte) 14, m.id, m.count > 0 ? m.id : 0, (byte) 1, m.count, (short) 0,
                    m.item == null ? "" : m.item.name, m.sender, m.text, Seed.MAIL_DATE + "_" + Seed.MAIL_DATE,
                    (byte) (m.count > 0 ? 1 : 0));
            return true;
        }
        case 15: { // take the attachment: i id -> 15 (once)
            Mail m = find(box, GameServerStub.num(v, 1));
            if (m == null || m.count == 0) {
                GameServerStub.send(c.out, 1512, (byte) 0, "没有可提取的物品。");
                return true;
            }
            if (!server.area(ItemArea.class).give(c, m.item, m.count)) {
                ItemArea.message(c, "背包已满，无法提取。");
                return true;
            }
            m.count = 0;
            GameServerStub.send(c.out, 1500, (byte) 15, m.id, Seed.MAIL_DATE + "_" + Seed.MAIL_DATE);
            return true;
        }
        case 16: { // delete: i id -> 16: s total, i id
            Mail m = find(box, GameServerStub.num(v, 1));
            if (m != null) {
                box.remove(m);
            }
            GameServerStub.send(c.out, 1500, (byte) 16, (short) box.size(), GameServerStub.num(v, 1));
            return true;
        }
        default:
            return false;
        }
    }

    private static Mail find(List<Mail> box, int id) {
        for (Mail m : box) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
}
