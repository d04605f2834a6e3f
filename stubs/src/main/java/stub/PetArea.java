/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Pets and mounts: each hero's
 * pets (seeded from Seed.PETS when the hero enters the map), its pet storage, and the requests of
 * the pet list (47), a pet's tabs (32), the pet storage (48), fusion and refining (105, 139);
 * and each hero's mount, an item in the bag (or, while ridden, in the storage slot 51) with the
 * mount screens' requests (352, 361, 359: 1024) and the food fed to it (1009/59, from 喂养 or from
 * 使用 in the bag; the pills, food and card are ItemArea's bag items). A pet is its attribute list as the client keeps
 * it (index = attribute number).
 */
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PetArea extends Area {
    private static final int ATTRIBUTES = 80;
    private static final String MOUNT_TEXT = "温顺的白马，升阶后属性更高。";
    private static final String[] PILLS = { "", "金内丹", "木内丹", "水内丹", "火内丹", "土内丹" };

    private final Map<Integer, List<Object[]>> pets = new HashMap<Integer, List<Object[]>>();
    private final Map<Integer, List<Object[]>> stored = new HashMap<Integer, List<Object[]>>();
    /**
     * Per hero: the mount's serial, rank, ridden (1) or not, its satiety, its form (0 普通, 1 灵兽).
     * The pills, food and evolve card it takes are ItemArea's bag items (Seed.MOUNT_PILL ...).
     */
    private final Map<Integer, int[]> mounts = new HashMap<Integer, int[]>();
    private int nextPetId = 5000001, nextSerial = 7000001;

    PetArea(GameServerStub server) {
        super(server);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        if (op == 1080 && GameServerStub.num(v, 0) == 0) { // entering the map: the pets come first
            for (Object[] pet : petsOf(GameServerStub.num(v, 1))) {
                sendPet(c.out, pet);
            }
            int[] m = mountOf(GameServerStub.num(v, 1));
            if (m[0] != 0) { // not discarded
                sendMount(c.out, m);
            }
            return false; // the start exchange goes on with the hero
        }
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        int sub = GameServerStub.num(v, 0);
        switch (op) {
        case 1127:
            return view(c.out, r, sub, GameServerStub.num(v, 1));
        case 1130:
            return petRequest(c.out, r, sub, v);
        case 1134: {
            if (sub != 1) {
                return false;
            }
            Object[] pet = find(r.id, GameServerStub.num(v, 1));
            if (pet != null) { // a pet put into the fusion panel: its aptitudes and lifespan
                sendChanges(c.out, 1, pet, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59);
            }
            return true;
        }
        case 1128: { // points given to the five stats: i pet, s 2, five shorts
            Object[] pet = find(r.id, GameServerStub.num(v, 0));
            int sum = 0;
            for (int i = 0; i < 5; i++) {
                sum += GameServerStub.num(v, 2 + i);
            }
            if (pet == null || GameServerStub.num(v, 1) != 2 || sum > num(pet, 37)) {
                return pet != null;
            }
            for (int i = 0; i < 5; i++) {
                pet[32 + i] = num(pet, 32 + i) + GameServerStub.num(v, 2 + i);
            }
            pet[37] = num(pet, 37) - sum;
            sendChanges(c.out, 0, pet, 37);
            return view(c.out, r, 9, id(pet));
        }
        case 1103:
            return petSkills(c.out, r, sub, v);
        case 1506:
            return fuse(c.out, r, sub, v);
        case 1067:
            return storageMenu(c.out, sub, v);
        case 1024:
            return mount(c, mountOf(r.id), sub, v);
        case 1009: // 59: an item used on a mount (喂养, or 使用 of the food in the bag): item, mount
            return sub == 59 && feed(c, mountOf(r.id), GameServerStub.num(v, 1), GameServerStub.num(v, 2));
        case 1032: { // 查看 on the mount in the bag (1, i serial): its page (9), as ItemArea's items get theirs
            int[] m = mountOf(r.id);
            if (sub != 1 || GameServerStub.num(v, 1) != m[0]) {
                return false;
            }
            GameServerStub.send(c.out, 1032, (byte) 1, Seed.MOUNT_CODE + m[4], (short) 0, Seed.MOUNT_NAME + "_" + MOUNT_TEXT);
            return true;
        }
        default:
            return false;
        }
    }

    List<Object[]> petsOf(int roleId) { // ShopArea reads and adds (consigned pets)
        List<Object[]> list = pets.get(roleId);
        if (list == null) {
            list = new ArrayList<Object[]>();
            for (String[] seed : Seed.PETS) {
                Object[] pet = new Object[ATTRIBUTES];
                pet[1] = nextPetId++;
                for (String each : seed) {
                    int at = each.indexOf('=');
                    String value = each.substring(at + 1);
                    pet[Integer.parseInt(each.substring(0, at))] = value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value;
                }
                list.add(pet);
            }
            pets.put(roleId, list);
            stored.put(roleId, new ArrayList<Object[]>());
        }
        return list;
    }

    private Object[] find(int roleId, int petId) {
        for (Object[] pet : petsOf(roleId)) {
            if (id(pet) == petId) {
                return pet;
            }
        }
        return null;
    }

    private static int id(Object[] pet) {
        return num(pet, 1);
    }

    private static int num(Object[] pet, int attr) {
        return pet[attr] instanceof Integer ? ((Integer) pet[attr]).intValue() : 0;
    }

    private static Object value(Object[] pet, int attr) {
        return pet[attr] == null ? Integer.valueOf(0) : pet[attr];
    }

    /** 1127 sub 1: a pet joins the hero's pet list; value i is attribute i. */
    private static void sendPet(DataOutputStream out, Object[] pet) throws IOException {
        Object[] v = new Object[ATTRIBUTES];
        v[0] = (byte) 1;
        for (int i = 1; i < ATTRIBUTES; i++) {
            v[i] = value(pet, i);
        }
        GameServerStub.send(out, 1127, v);
    }

    /** 1134: changed attributes of a pet (sub 0 the pet list, 1 the fusion panel, 2 the result panel, 3 the pet's tabs). */
    private static void sendChanges(DataOutputStream out, int sub, Object[] pet, int... attrs) throws IOException {
        Object[] v = new Object[3 + 2 * attrs.length];
        v[0] = (byte) sub;
        v[1] = id(pet);
        v[2] = attrs.length;
        for (int i = 0; i < attrs.length; i++) {
            v[3 + 2 * i] = (byte) attrs[i];
            v[4 + 2 * i] = value(pet, attrs[i]);
        }
        GameServerStub.send(out, 1134, v);
    }

    /** The list's copy and the open tabs (if they show this pet) both take the change. */
    private static void changed(DataOutputStream out, Object[] pet, int... attrs) throws IOException {
        sendChanges(out, 0, pet, attrs);
        sendChanges(out, 3, pet, attrs);
    }

    /** 1127 sub 9 (a pet of the list) or 4 (a stored pet): the attributes the pet's tabs show. */
    private boolean view(DataOutputStream out, GameServerStub.Role r, int sub, int petId) throws IOException {
        if (sub != 9 && sub != 4) {
            return false;
        }
        Object[] pet = find(r.id, petId);
        for (Object[] each : stored.get(r.id)) {
            pet = id(each) == petId ? each : pet;
        }
        if (pet == null) {
            return true;
        }
        List<Object> v = new ArrayList<Object>();
        v.add((byte) sub);
        v.add(petId); // sub 4: values 1-9 are attributes 1-9, then 30 on; sub 9: attributes 30 on
        for (int i = sub == 4 ? 2 : 30; i < ATTRIBUTES; i = i == 9 ? 30 : i + 1) {
            v.add(value(pet, i));
        }
        GameServerStub.send(out, 1127, v.toArray());
        return true;
    }

    private boolean petRequest(DataOutputStream out, GameServerStub.Role r, int sub, List<Object> v) throws IOException {
        Object[] pet = find(r.id, GameServerStub.num(v, 1));
        List<Object[]> list = petsOf(r.id);
        switch (sub) {
        case 10: // 出战 (1) / 待命 (0)
            if (pet != null) {
                int fight = GameServerStub.num(v, 2);
                for (Object[] other : list) {
                    if (fight == 1 && other != pet && num(other, 11) == 1) {
                        other[11] = 0; // one pet fights at a time
                        changed(out, other, 11);
                    }
                }
                pet[11] = fight;
                changed(out, pet, 11);
            }
            return true;
        case 48: // 溜宠 (1) / 隐藏 (0)
            if (pet != null) {
                pet[12] = GameServerStub.num(v, 2);
                changed(out, pet, 12);
            }
            return true;
        case 15: // rename
            if (pet != null) {
                pet[3] = GameServerStub.str(v, 2);
                GameServerStub.send(out, 1130, (byte) 15, id(pet), pet[3]);
            }
            return true;
        case 1: // release
            if (pet != null) {
                list.remove(pet);
                GameServerStub.send(out, 1130, (byte) 1, id(pet));
            }
            return true;
        case 12: // inner pill level-up: the pills it may become, one row each (kind, name, six effect ranges)
            if (pet != null) {
                List<Object> rows = new ArrayList<Object>();
                rows.add((byte) 12);
                rows.add(id(pet));
                for (int row = 0; row < 3; row++) {
                    int kind = row == 0 ? num(pet, 62) : (num(pet, 62) + row - 1) % 5 + 1;
                    rows.add(kind);
                    rows.add(PILLS[kind]);
                    for (int m = 0; m < 6; m++) {
                        rows.add(m == kind - 1 ? 100 * (num(pet, 63) + 1) : 0);
                        rows.add(m == kind - 1 ? 200 * (num(pet, 63) + 1) : 0);
                    }
                }
                GameServerStub.send(out, 1130, rows.toArray());
            }
            return true;
        case 11: // the level-up confirmed on row num(v, 2) of the sub-12 reply
            if (pet != null && num(pet, 64) >= num(pet, 65) && num(pet, 63) < 10) {
                int kind = GameServerStub.num(v, 2) == 0 ? num(pet, 62) : (num(pet, 62) + GameServerStub.num(v, 2) - 1) % 5 + 1;
                pet[64] = num(pet, 64) - num(pet, 65);
                pet[65] = num(pet, 65) * 2;
                pet[63] = num(pet, 63) + 1;
                pet[62] = kind;
                pet[61] = PILLS[kind];
                for (int m = 0; m < 6; m++) {
                    pet[66 + m] = m == kind - 1 ? 100 * num(pet, 63) : 0;
                }
                changed(out, pet, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71);
            }
            return true;
        case 16: // 顿悟: an insight point gives a level back
            if (pet != null && num(pet, 73) > 0) {
                pet[73] = num(pet, 73) - 1;
                pet[7] = num(pet, 7) + 1;
                sendChanges(out, 0, pet, 7, 73);
            }
            GameServerStub.send(out, 1130, (byte) 16, GameServerStub.num(v, 1));
            return true;
        case 9: // inner pill refine: a new kind for 1000 progress
            if (pet != null && num(pet, 64) >= 1000) {
                pet[64] = num(pet, 64) - 1000;
                pet[62] = num(pet, 62) % 5 + 1;
                pet[61] = PILLS[num(pet, 62)];
                changed(out, pet, 61, 62, 64);
            }
            return true;
        case 3: // deposit into the pet storage (by the pet's attribute 1, its id)
        case 6:
            if (pet != null) {
                List<Object[]> storage = stored.get(r.id);
                if (storage.size() >= Seed.PET_STORAGE_SIZE) {
                    GameServerStub.send(out, 1512, (byte) 0, "宠物仓库已满");
                    GameServerStub.send(out, 1130, (byte) 3);
                    return true;
                }
                list.remove(pet);
                storage.add(pet);
                if (num(pet, 11) == 1) {
                    pet[11] = 0;
                }
                GameServerStub.send(out, 1130, (byte) 1, id(pet));
                GameServerStub.send(out, 1130, (byte) 3);
            }
            return true;
        case 2: // a page of the storage: s capacity, s count, s page, then (id, level, name, icon) each
        case 5: {
            List<Object[]> storage = stored.get(r.id);
            int size = sub == 2 ? GameServerStub.num(v, 3) : GameServerStub.num(v, 2);
            int page = sub == 2 ? GameServerStub.num(v, 2) : GameServerStub.num(v, 1);
            List<Object> reply = new ArrayList<Object>();
            reply.add((byte) 2);
            reply.add((short) Seed.PET_STORAGE_SIZE);
            reply.add((short) 0);
            reply.add((short) page);
            for (int i = page * size; i < storage.size() && i < (page + 1) * size; i++) {
                Object[] each = storage.get(i);
                reply.add(id(each));
                reply.add((short) num(each, 7));
                reply.add(value(each, 3));
                reply.add(0);
            }
            reply.set(2, (short) ((reply.size() - 4) / 4));
            GameServerStub.send(out, 1130, reply.toArray());
            return true;
        }
        case 4: // take a pet out of the storage
        case 7:
            for (Object[] each : stored.get(r.id)) {
                if (id(each) == GameServerStub.num(v, 1)) {
                    stored.get(r.id).remove(each);
                    list.add(each);
                    GameServerStub.send(out, 1130, (byte) 4, id(each));
                    sendPet(out, each);
                    return true;
                }
            }
            return true;
        default:
            return false;
        }
    }

    /** 1506: 5 fuses the sub pet into the main pet, 6 previews it, 3 and 4 refine pets into essence. */
    private boolean fuse(DataOutputStream out, GameServerStub.Role r, int sub, List<Object> v) throws IOException {
        Object[] main = find(r.id, GameServerStub.num(v, 1));
        Object[] other = find(r.id, GameServerStub.num(v, 2));
        switch (sub) {
        case 6:
            if (main != null && other != null) {
                // the client lists 攻 (49), 体 (47), 精 (55), 法 (53), 防 (51), 速 (57): each now ~ now + the gain
                List<Object> reply = new ArrayList<Object>();
                reply.add((byte) 6);
                for (int attr : new int[] { 49, 47, 55, 53, 51, 57 }) {
                    reply.add(num(main, attr));
                    reply.add(Math.min(num(main, attr + 1), num(main, attr) + gain(main, other, attr)));
                }
                GameServerStub.send(out, 1506, reply.toArray());
            }
            return true;
        case 5:
            if (main == null || other == null || main == other) {
                GameServerStub.send(out, 1512, (byte) 0, "请把宠物放入宠物栏中");
                return true;
            }
            for (int attr = 47; attr <= 57; attr += 2) {
                main[attr] = Math.min(num(main, attr + 1), num(main, attr) + gain(main, other, attr));
            }
            main[7] = 1; // a fused pet starts again at level 1
            petsOf(r.id).remove(other);
            GameServerStub.send(out, 1130, (byte) 1, id(other));
            sendChanges(out, 2, main, 7, 47, 49, 51, 53, 55, 57);
            sendChanges(out, 0, main, 7, 47, 49, 51, 53, 55, 57);
            return true;
        case 3:
        case 4:
            if (main == null) {
                GameServerStub.send(out, 1512, (byte) 0, "请把宠物放入宠物栏中");
                return true;
            }
            petsOf(r.id).remove(main);
            GameServerStub.send(out, 1130, (byte) 1, id(main));
            if (other != null) {
                petsOf(r.id).remove(other);
                GameServerStub.send(out, 1130, (byte) 1, id(other));
            }
            GameServerStub.send(out, 1512, (byte) 0, "炼化成功，获得" + value(main, 3) + "的宠物精华");
            return true;
        default:
            return false;
        }
    }

    /** What fusing adds to an aptitude: a tenth of the sub pet's, where the sub pet's is above the main pet's. */
    private static int gain(Object[] main, Object[] other, int attr) {
        return Math.max(0, (num(other, attr) - num(main, attr) / 2) / 10);
    }

    /** 服务 > 宠物仓库: the category screen 340 at level 2400 lists 寄存宠物 and 领取宠物; a pick opens 47 or 48. */
    private boolean storageMenu(DataOutputStream out, int sub, List<Object> v) throws IOException {
        int screen = GameServerStub.num(v, 1), key = GameServerStub.num(v, 2);
        if ((sub == 0 || sub == 2) && screen == 340 && key == 2400) {
            if (sub == 0) {
                GameServerStub.send(out, 1067, (byte) 0, 340, "宠物仓库", (byte) 2, Seed.PET_DEPOSIT_ENTRY, "寄存宠物",
                        Seed.PET_WITHDRAW_ENTRY, "领取宠物");
            } else {
                GameServerStub.send(out, 1067, (byte) 2, 340, "宠物仓库");
            }
            return true;
        }
        if (sub == 1 && (key == Seed.PET_DEPOSIT_ENTRY || key == Seed.PET_WITHDRAW_ENTRY)) {
            int window = key == Seed.PET_DEPOSIT_ENTRY ? 47 : 48;
            GameServerStub.send(out, 1010, 0, (short) 0, (short) 0, 0, window, (short) 69);
            return true;
        }
        return false;
    }

    /** 1 while the hero's mount lies in the bag (not ridden, not discarded): the client counts it there (ItemArea.used). */
    int inBag(int roleId) {
        int[] m = mountOf(roleId);
        return m[0] != 0 && m[2] != 1 ? 1 : 0;
    }

    private int[] mountOf(int roleId) {
        int[] m = mounts.get(roleId);
        if (m == null) {
            m = new int[] { nextSerial++, Seed.MOUNT_RANK, 0, Seed.MOUNT_SATIETY, 0 };
            mounts.put(roleId, m);
        }
        return m;
    }

    /**
     * 1008 sub 1: an item joins the bag (slot: the bag's tab, 杂物 for the mount; 51: the storage list, where the ridden mount is).
     * A mount (code 17xxxxxxx) carries its record at 34-42: level, intimacy / cap, satiety / cap,
     * rank, image, evolve target (what the list shows under it; 361 offers 进化 while it is set).
     */
    private static void sendItem(DataOutputStream out, int serial, short count, int slot, int code, String title, int[] m)
            throws IOException {
        Object[] v = new Object[m == null ? 15 : 43];
        Object[] head = { (byte) 1, serial, count, (short) 99, (byte) slot, 0, 0, code, title, (short) 0, (short) 0,
                (byte) 0, (short) 0, 0, count };
        System.arraycopy(head, 0, v, 0, head.length);
        for (int i = head.length; i < v.length; i++) {
            v[i] = 0;
        }
        if (m != null) {
            v[35] = Seed.MOUNT_INTIMACY;
            v[36] = 100;
            v[37] = m[3];
            v[38] = 1000;
            v[39] = (byte) 0;
            v[40] = (byte) m[1];
            v[42] = m[4] == 0 ? "可进化为灵兽" : "";
        }
        GameServerStub.send(out, 1008, v);
    }

    private static void sendMount(DataOutputStream out, int[] m) throws IOException {
        sendItem(out, m[0], (short) 1, m[2] == 1 ? 51 : ItemArea.TAB_MISC, Seed.MOUNT_CODE + m[4], Seed.MOUNT_NAME, m);
    }

    /** 1009 sub 3: the item leaves the list that holds it. */
    private static void removeItem(DataOutputStream out, int serial) throws IOException {
        GameServerStub.send(out, 1009, (short) 3, serial);
    }

    /**
     * 1024: 22 ride or dismount, 23 discard, 20 the mount's attributes (361), 21/32 a look at its
     * forms, 30/31 the 图鉴 list and an entry's text, 0/1/3 upgrade and 10/13/11 evolve (359).
     */
    private boolean mount(GameServerStub.Client c, int[] m, int sub, List<Object> v) throws IOException {
        DataOutputStream out = c.out;
        boolean mine = GameServerStub.num(v, 1) == m[0];
        switch (sub) {
        case 22:
            if (mine) {
                removeItem(out, m[0]);
                m[2] = 1 - m[2];
                sendMount(out, m);
                GameServerStub.send(out, 1024, (byte) 22, m[0]);
            }
            return true;
        case 20:
            GameServerStub.send(out, 1024, (byte) 20, m[0], "移动速度+" + (10 * m[1]) + "%_气血+" + (50 * m[1]) + "_饱食" + m[3] + "/1000",
                    Seed.MOUNT_NAME + " " + m[1] + "品阶", MOUNT_TEXT);
            return true;
        case 21:
        case 32:
            GameServerStub.send(out, 1024, (byte) sub, 0);
            return true;
        case 30: // 图鉴: every mount there is, (code, name, image, 1 ride / 2 flying) each
            GameServerStub.send(out, 1024, (byte) 30, (byte) 1, Seed.MOUNT_CODE, Seed.MOUNT_NAME, 0, (byte) 1);
            return true;
        case 31:
            GameServerStub.send(out, 1024, (byte) 31, MOUNT_TEXT);
            return true;
        case 23: // 丢弃
            if (mine) {
                removeItem(out, m[0]);
                m[0] = 0;
                GameServerStub.send(out, 1024, (byte) 23, GameServerStub.num(v, 1));
            }
            return true;
        case 0: // 升阶 from the mount screen: the server opens the upgrade window on it
            if (mine) {
                GameServerStub.send(out, 1010, 0, (short) 0, (short) 0, 1, 359, (short) 69);
                GameServerStub.send(out, 1024, (byte) 0, m[0], "请放入玄冥丹");
            }
            return true;
        case 1: // the pill put in: the rank it leads to and the chance
            if (mine) {
                GameServerStub.send(out, 1024, (byte) 1, (byte) (m[1] + 1), (byte) 100, "玄冥丹品阶不低于坐骑，成功率100%");
            }
            return true;
        case 3:
            if (!mine || !useItem(c, GameServerStub.num(v, 2), Seed.MOUNT_PILL.code)) {
                GameServerStub.send(out, 1024, (byte) 2);
                return true;
            }
            m[1]++;
            removeItem(out, m[0]);
            sendMount(out, m);
            GameServerStub.send(out, 1024, (byte) 3, m[0], "升阶成功，" + Seed.MOUNT_NAME + "已达" + m[1] + "品阶");
            return true;
        case 10: // 进化 (352's menu or 361's button): the server opens the window in evolve mode on it
            if (mine) {
                GameServerStub.send(out, 1010, 0, (short) 0, (short) 0, 2, 359, (short) 69);
                GameServerStub.send(out, 1024, (byte) 10, m[0], m[4] == 0 ? Seed.MOUNT_CODE + 1 : 0, 0,
                        m[4] == 0 ? "请放入进灵卡" : "已是灵兽，不能再进化");
            }
            return true;
        case 13: // the card put in
            if (mine) {
                GameServerStub.send(out, 1024, (byte) 13, "进化后" + Seed.MOUNT_NAME + "成为灵兽");
            }
            return true;
        case 11:
            if (!mine || m[4] != 0 || !useItem(c, GameServerStub.num(v, 2), Seed.MOUNT_CARD.code)) {
                GameServerStub.send(out, 1024, (byte) 12);
                return true;
            }
            m[4] = 1;
            removeItem(out, m[0]);
            sendMount(out, m);
            GameServerStub.send(out, 1024, (byte) 11, m[0], 0, 0, "进化成功，" + Seed.MOUNT_NAME + "已成为灵兽");
            return true;
        default:
            return false;
        }
    }

    /** 1009 sub 59: the food on the mount adds a meal to its satiety; the use's answer 1009/4 refreshes 352 and the picker. */
    private boolean feed(GameServerStub.Client c, int[] m, int item, int mount) throws IOException {
        DataOutputStream out = c.out;
        if (mount == m[0] && m[3] >= 1000) {
            GameServerStub.send(out, 1512, (byte) 0, Seed.MOUNT_NAME + "的饱食度已满");
            return true;
        }
        if (mount != m[0] || !useItem(c, item, Seed.MOUNT_FOOD.code)) {
            GameServerStub.send(out, 1512, (byte) 0, "该物品不能用于此坐骑");
            return true;
        }
        m[3] = Math.min(1000, m[3] + Seed.MOUNT_MEAL);
        removeItem(out, m[0]);
        sendMount(out, m);
        GameServerStub.send(out, 1512, (byte) 0, Seed.MOUNT_NAME + "的饱食度增加到" + m[3]);
        GameServerStub.send(out, 1009, (short) 4);
        return true;
    }

    /** Takes one from the bag's stack (ItemArea's) with this serial when it is the item with this code. */
    private boolean useItem(GameServerStub.Client c, int serial, int code) throws IOException {
        ItemArea items = server.area(ItemArea.class);
        ItemArea.Stock s = items.stock(server.current(c.account));
        ItemArea.Item it = s.find(s.bag, serial);
        return it != null && it.code == code && items.take(c, serial, 1);
    }

    /**
     * 1103 sub 10/11: a pet's skills (b count, b usable cells, then per skill: name, id, level,
     * top level, icon, life cost, mana cost, flags, index, requirement, grid cell); sub 12: one
     * skill's needs and effect (level needed, kind, grade, effect, name, description).
     */
    private boolean petSkills(DataOutputStream out, GameServerStub.Role r, int sub, List<Object> v) throws IOException {
        if (sub == 10 || sub == 11) {
            List<Object> reply = new ArrayList<Object>();
            reply.add((byte) sub);
            reply.add(GameServerStub.num(v, 1));
            reply.add((byte) Seed.PET_SKILLS.length);
            reply.add((byte) 3);
            for (int i = 0; i < Seed.PET_SKILLS.length; i++) {
                reply.add(Seed.PET_SKILLS[i][0]);
                reply.add(Integer.valueOf(Seed.PET_SKILLS[i][1]));
                reply.add(Integer.valueOf(Seed.PET_SKILLS[i][2]));
                reply.addAll(java.util.Arrays.asList((Object) 10, 0, 0, 10, 2, i, 0, i));
            }
            GameServerStub.send(out, 1103, reply.toArray());
            return true;
        }
        if (sub == 12) {
            for (String[] skill : Seed.PET_SKILLS) {
                if (Integer.parseInt(skill[1]) == GameServerStub.num(v, 2)) {
                    GameServerStub.send(out, 1103, (byte) 12, GameServerStub.num(v, 2), GameServerStub.num(v, 3), 10, "宠物",
                            0, skill[3], skill[0], skill[3]);
                }
            }
            return true;
        }
        return false;
    }
}
