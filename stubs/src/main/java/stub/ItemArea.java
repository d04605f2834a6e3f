/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). The hero's items: the bag, the
 * warehouse and the worn equipment of each role, and the hero's attributes that items change
 * (silver, warehouse silver, health, the combat stats, the bag and warehouse sizes). It answers
 * the bag's, the equipment screen's and the warehouse's requests (1009, 1032/1, 1085/2) from that
 * state, and sends it all when the hero enters the map (the client's 1010 event 14).
 *
 * For other areas (shops, crafting, trade, ...): stock(role) is a role's Stock; an Item is one
 * stack, `place` is where it lies (a bag tab, WORN or WAREHOUSE) and `serial` names it to the
 * client. give(c, template, count) puts it onto a stack of its kind with room or into a new stack
 * and tells the client (false when the bag is full: used(r, s) counts what the client counts);
 * take(c, serial, count) takes from a bag stack (false when it has fewer);
 * silver(c, delta) changes the hero's silver (false when too little); message(c, text) shows a
 * line the client's own message box shows.
 *
 * What the client reads (PacketDispatcher): 1008 sub 1 = one whole item record (onItemSlot; the
 * slot byte is the place); 1009 sub 3 = an item gone (from any list), sub 25 = a stack's new
 * count, sub 5 / 6 = refresh the bag and the equipment screen; 1017 = the hero's attributes;
 * 1512 = a message; 1010 event 69 = open a window (the warehouse, 4) on a page.
 */
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ItemArea extends Area {
    /** Places (the slot byte of 1008): the bag's tabs (道具 装备 材料 杂物), worn, in the warehouse. */
    static final int TAB_GOODS = 150, TAB_EQUIPMENT = 100, TAB_MATERIAL = 160, TAB_MISC = 170, WORN = 51, WAREHOUSE = -55;
    /** Item flags the client reads: 1 / 2 usable in / out of battle (the shortcut picker), 4 used on the hero, 64 stacks; use flag 2 offers 使用. */
    static final int IN_BATTLE = 1, OUT_OF_BATTLE = 2, ON_SELF = 4, STACKS = 64, USABLE = 2;
    /**
     * Hero attributes: level, silver (two slots), warehouse silver, health and its maximum, max
     * mana, the first combat stat, bag and warehouse sizes, the weapon kinds the hero can use.
     */
    static final byte WAREHOUSE_SILVER = 51, BAG_LIMIT = 62, WAREHOUSE_LIMIT = 64, WEAPON_KINDS = 63;

    /** One stack. An item is equipment when its code's category ((code / 10^7) % 100) is 1 to 21; 10 is a weapon. */
    static final class Item {
        int serial, count, place;
        final int code, max, flags, use, level, price, health;
        final String name, text;
        /** For equipment: what it adds to 物攻 物防 法攻 法防 (the hero's attributes 44 to 47). */
        final short[] stats;
        /** For equipment: its 5 base and 5 bonus (五行) values and its 5 holes (0 none, 1-9 open, 20 and up a gem). */
        byte[] values = new byte[10];
        short[] holes = new short[5];

        Item(int code, String name, int place, int count, int max, int flags, int use, int level, int price,
                int health, short[] stats, String text) {
            this.code = code;
            this.name = name;
            this.place = place;
            this.count = count;
            this.max = max;
            this.flags = flags;
            this.use = use;
            this.level = level;
            this.price = price;
            this.health = health;
            this.stats = stats;
            this.text = text;
        }

        Item copy(int serial, int count) {
            Item it = new Item(code, name, place, count, max, flags, use, level, price, health,
                    stats == null ? null : stats.clone(), text);
            it.serial = serial;
            it.values = values.clone();
            it.holes = holes.clone();
            return it;
        }

        boolean isEquipment() {
            int category = code / 10000000 % 100;
            return category > 0 && category <= 21;
        }

        int part() {
            return code / 10000000 % 100;
        }
    }

    /** One role's items and the attributes they touch. */
    static final class Stock {
        final List<Item> bag = new ArrayList<Item>(), warehouse = new ArrayList<Item>(), worn = new ArrayList<Item>();
        int warehouseSilver = Seed.WAREHOUSE_SILVER;
        int bagLimit = Seed.BAG_LIMIT, warehouseLimit = Seed.WAREHOUSE_LIMIT;

        Item find(List<Item> list, int serial) {
            for (Item it : list) {
                if (it.serial == serial) {
                    return it;
                }
            }
            return null;
        }

        Item any(int serial) {
            Item it = find(bag, serial);
            if (it == null) {
                it = find(worn, serial);
            }
            return it != null ? it : find(warehouse, serial);
        }

        /** What the worn items add to the combat stat 44 + k. */
        int stat(int k) {
            int sum = 0;
            for (Item it : worn) {
                sum += k < 4 && it.stats != null ? it.stats[k] : 0;
            }
            return sum;
        }
    }

    private final Map<Integer, Stock> stocks = new HashMap<Integer, Stock>();
    private int nextSerial = 5000001;

    ItemArea(GameServerStub server) {
        super(server);
    }

    /** The role's items, seeded (Seed, section items) the first time they are asked for. */
    Stock stock(GameServerStub.Role r) {
        Stock s = stocks.get(r.id);
        if (s == null) {
            s = new Stock();
            for (Item it : Seed.bag()) {
                s.bag.add(it.copy(nextSerial++, it.count));
            }
            for (Item it : Seed.worn()) {
                Item w = it.copy(nextSerial++, 1);
                w.place = WORN;
                s.worn.add(w);
            }
            for (Item it : Seed.warehouse()) {
                Item w = it.copy(nextSerial++, it.count);
                w.place = WAREHOUSE;
                s.warehouse.add(w);
            }
            stocks.put(r.id, s);
        }
        return s;
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        int sub = GameServerStub.num(v, 0);
        if (op == 1010 && sub == 14) { // the hero has entered the map: its items and attributes
            Stock s = stock(r);
            for (Item it : s.bag) {
                sendItem(c.out, it);
            }
            for (Item it : s.worn) {
                sendItem(c.out, it);
            }
            sendAttributes(c, r, s);
            return false; // the map's own answer to event 14, if any, goes on
        }
        if (op == 1085 && sub == 2) { // 服务 > 仓库: open the warehouse (4) on page 1, then fill it
            GameServerStub.send(c.out, 1010, 0, (short) 0, (short) 0, 1, 4, (short) 69);
            for (Item it : stock(r).warehouse) {
                sendItem(c.out, it);
            }
            return true;
        }
        if (op == 1032 && sub == 1) { // 查看: the item's page (9)
            Item it = stock(r).any(GameServerStub.num(v, 1));
            if (it != null) {
                sendView(c.out, it);
            }
            return it != null; // another area's 查看 (a pet, ...) may know the id
        }
        return op == 1009 && item(c, r, stock(r), sub, v);
    }

    /** 1009: the bag's, equipment screen's and warehouse's requests (short sub, then ints). */
    private boolean item(GameServerStub.Client c, GameServerStub.Role r, Stock s, int sub, List<Object> v)
            throws IOException {
        int serial = GameServerStub.num(v, 1);
        DataOutputStream out = c.out;
        switch (sub) {
        case 82: { // an item kind's description, by code
            String text = "";
            for (Item it : Seed.all()) {
                if (it.code == serial) {
                    text = it.text;
                }
            }
            GameServerStub.send(out, 1009, (short) 82, serial, text);
            return true;
        }
        case 3: { // 丢弃
            Item it = s.find(s.bag, serial);
            if (it != null) {
                s.bag.remove(it);
                GameServerStub.send(out, 1009, (short) 3, serial);
            }
            return true;
        }
        case 4: { // 使用 on the hero (serial, target id)
            Item it = s.find(s.bag, serial);
            if (it == null || (it.use & USABLE) == 0) {
                message(c, "此物品不能使用");
            } else if (it.level > r.level) {
                message(c, "人物等级不足，不能使用。");
            } else {
                int before = HeroArea.get(r, HeroArea.LIFE);
                int after = Math.min(HeroArea.get(r, HeroArea.MAX_LIFE), before + it.health);
                changeCount(c, s, it, it.count - 1);
                HeroArea.set(c, r, HeroArea.LIFE, after);
                message(c, "使用" + it.name + "，生命+" + (after - before));
            }
            return true;
        }
        case 5: { // 装备 (from the bag through the picker): what was worn there goes back to the bag
            Item it = s.find(s.bag, serial);
            if (it == null || !it.isEquipment()) {
                return true;
            }
            if (it.level > r.level) {
                message(c, "人物等级不足，不能装备。");
                return true;
            }
            Item old = null;
            for (Item w : s.worn) {
                if (w.part() == it.part()) {
                    old = w;
                }
            }
            s.bag.remove(it);
            GameServerStub.send(out, 1009, (short) 3, it.serial);
            it.place = WORN;
            s.worn.add(it);
            sendItem(out, it);
            if (old != null) {
                unwear(c, s, old);
            }
            sendStats(c, r, s);
            GameServerStub.send(out, 1009, (short) 5);
            return true;
        }
        case 6: { // 卸下
            Item it = s.find(s.worn, serial);
            if (it == null) {
                return true;
            }
            if (used(r, s) >= s.bagLimit) {
                message(c, "背包已满");
                return true;
            }
            unwear(c, s, it);
            sendStats(c, r, s);
            GameServerStub.send(out, 1009, (short) 6);
            return true;
        }
        case 7: { // 拆分 (serial, quantity): a new stack of that many
            Item it = s.find(s.bag, serial);
            int n = GameServerStub.num(v, 2);
            if (it == null) {
                return true;
            }
            if (n <= 0 || n >= it.count) {
                message(c, "拆分数量必须在1到" + (it.count - 1) + "之间");
            } else if (used(r, s) >= s.bagLimit) {
                message(c, "背包已满");
            } else {
                changeCount(c, s, it, it.count - n);
                Item part = it.copy(nextSerial++, n);
                s.bag.add(part);
                sendItem(out, part);
            }
            return true;
        }
        case 8: { // 合并 (the selected stack, the stack picked to join it)
            Item from = s.find(s.bag, serial), to = s.find(s.bag, GameServerStub.num(v, 2));
            if (from == null || to == null || from == to || from.code != to.code) {
                message(c, "无法合并");
                return true;
            }
            int n = Math.min(to.count, from.max - from.count);
            changeCount(c, s, from, from.count + n);
            changeCount(c, s, to, to.count - n);
            return true;
        }
        case 29: // 存放 (serial[, warehouse NPC]): the whole stack into the warehouse
        case 47: {
            Item it = s.find(s.bag, serial);
            if (it == null) {
                return true;
            }
            if (s.warehouse.size() >= s.warehouseLimit) {
                message(c, "仓库已满");
                return true;
            }
            s.bag.remove(it);
            GameServerStub.send(out, 1009, (short) 3, it.serial);
            it.place = WAREHOUSE;
            s.warehouse.add(it);
            sendItem(out, it);
            return true;
        }
        case 30: // 取出 (serial[, warehouse NPC]): back into the bag, on its own tab
        case 48: {
            Item it = s.find(s.warehouse, serial);
            if (it == null) {
                return true;
            }
            if (used(r, s) >= s.bagLimit) {
                message(c, "背包已满");
                return true;
            }
            s.warehouse.remove(it);
            it.place = tabOf(it);
            s.bag.add(it);
            sendItem(out, it);
            return true;
        }
        case 10: // silver into the warehouse (NPC, amount) or (amount)
        case 45:
        case 11: // silver out of the warehouse
        case 46: {
            int amount = GameServerStub.num(v, sub == 10 || sub == 11 ? 2 : 1);
            boolean in = sub == 10 || sub == 45;
            if (amount <= 0 || amount > (in ? HeroArea.get(r, HeroArea.SILVER) : s.warehouseSilver)) {
                message(c, in ? "背包银两不足" : "仓库银两不足");
                return true;
            }
            HeroArea.set(c, r, HeroArea.SILVER, HeroArea.get(r, HeroArea.SILVER) + (in ? -amount : amount));
            s.warehouseSilver += in ? amount : -amount;
            sendAttribute(c, r, WAREHOUSE_SILVER, s.warehouseSilver);
            return true;
        }
        default:
            return false;
        }
    }

    /** Worn back into the bag: gone from the worn list (1009/3), then a new bag item (1008). */
    private void unwear(GameServerStub.Client c, Stock s, Item it) throws IOException {
        s.worn.remove(it);
        GameServerStub.send(c.out, 1009, (short) 3, it.serial);
        it.place = TAB_EQUIPMENT;
        s.bag.add(it);
        sendItem(c.out, it);
    }

    /** The bag tab an item lies on: equipment on its own, usable stacks on goods, the rest on materials. */
    static int tabOf(Item it) {
        return it.isEquipment() ? TAB_EQUIPMENT : (it.use & USABLE) != 0 ? TAB_GOODS : TAB_MATERIAL;
    }

    /** A bag stack's new count: 1009/25, or 1009/3 when none is left. */
    private void changeCount(GameServerStub.Client c, Stock s, Item it, int count) throws IOException {
        it.count = count;
        if (count > 0) {
            GameServerStub.send(c.out, 1009, (short) 25, it.serial, count);
        } else {
            s.bag.remove(it);
            GameServerStub.send(c.out, 1009, (short) 3, it.serial);
        }
    }

    // ---- for the other areas (see the top of the file)

    /**
     * What the client counts in the bag (UnitRegistry.getCount): the stacks, the hero's mount while
     * not ridden (PetArea) and the items on the hero's stall (ShopArea), which the client keeps.
     */
    int used(GameServerStub.Role r, Stock s) {
        return s.bag.size() + server.area(PetArea.class).inBag(r.id) + server.area(ShopArea.class).onStall(r.id);
    }

    /** The template into the bag: onto a stack of its kind with room, else a new stack; false (and nothing sent) when the bag is full. */
    boolean give(GameServerStub.Client c, Item template, int count) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        Stock s = stock(r);
        for (Item held : s.bag) {
            if (held.code == template.code && (held.flags & STACKS) != 0 && held.count + count <= held.max) {
                changeCount(c, s, held, held.count + count);
                return true;
            }
        }
        if (used(r, s) >= s.bagLimit) {
            return false;
        }
        Item it = template.copy(nextSerial++, count);
        it.place = tabOf(it);
        s.bag.add(it);
        sendItem(c.out, it);
        return true;
    }

    /** Takes count from a bag stack; false when the bag has no such stack or fewer. */
    boolean take(GameServerStub.Client c, int serial, int count) throws IOException {
        Stock s = stock(server.current(c.account));
        Item it = s.find(s.bag, serial);
        if (it == null || it.count < count) {
            return false;
        }
        changeCount(c, s, it, it.count - count);
        return true;
    }

    /** Adds delta to the hero's silver; false (and nothing changed) when it would go below 0. */
    boolean silver(GameServerStub.Client c, int delta) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        Stock s = stock(r);
        if (HeroArea.get(r, HeroArea.SILVER) + delta < 0) {
            return false;
        }
        HeroArea.set(c, r, HeroArea.SILVER, HeroArea.get(r, HeroArea.SILVER) + delta);
        return true;
    }

    static void message(GameServerStub.Client c, String text) throws IOException {
        GameServerStub.send(c.out, 1512, (byte) 0, text);
    }

    // ---- what the client reads

    /** 1032 sub 1: an item's page (9): its code, level, then its name and description ('_' between). */
    static void sendView(DataOutputStream out, Item it) throws IOException {
        GameServerStub.send(out, 1032, (byte) 1, it.code, (short) it.level, it.name + "_" + it.text);
    }

    /**
     * 1008 sub 1: sub, serial, count, max, place, price, slot (equipment: the part it is worn on,
     * its code's category; else its kind, by which a quick-bar key finds it), code, name, flags,
     * use flags, level, icon, extra flags, minutes left (-1: none); equipment adds its 4 stats,
     * 5 base values, 5 bonus values and 5 hole flags.
     */
    static void sendItem(DataOutputStream out, Item it) throws IOException {
        List<Object> v = new ArrayList<Object>();
        v.add((byte) 1);
        v.add(it.serial);
        v.add((short) it.count);
        v.add((short) it.max);
        v.add((byte) it.place);
        v.add(it.price);
        v.add(it.isEquipment() ? it.part() : it.code);
        v.add(it.code);
        v.add(it.name);
        v.add((short) it.flags);
        v.add((short) it.use);
        v.add((byte) it.level);
        v.add((short) 0);
        v.add(0);
        v.add((short) -1);
        if (it.isEquipment()) {
            for (int k = 0; k < 4; k++) {
                v.add(it.stats[k]);
            }
            for (int k = 0; k < 10; k++) {
                v.add(it.values[k]);
            }
            for (int k = 0; k < 5; k++) {
                v.add(it.holes[k]);
            }
        }
        GameServerStub.send(out, 1008, v.toArray());
    }

    private void sendAttributes(GameServerStub.Client c, GameServerStub.Role r, Stock s) throws IOException {
        sendAttribute(c, r, WAREHOUSE_SILVER, s.warehouseSilver);
        sendAttribute(c, r, BAG_LIMIT, s.bagLimit);
        sendAttribute(c, r, WAREHOUSE_LIMIT, s.warehouseLimit);
        sendAttribute(c, r, WEAPON_KINDS, Seed.WEAPON_KINDS);
        sendStats(c, r, s);
    }

    /** The combat stats 44 to 48: the hero's own (HeroArea) plus what it wears. */
    private void sendStats(GameServerStub.Client c, GameServerStub.Role r, Stock s) throws IOException {
        int[] worn = new int[5];
        for (int k = 0; k < worn.length; k++) {
            worn[k] = s.stat(k);
        }
        HeroArea.wear(c, r, worn);
    }

    /** An attribute of the hero's, kept by HeroArea, which tells the client (1017). */
    static void sendAttribute(GameServerStub.Client c, GameServerStub.Role r, byte attr, int value) throws IOException {
        HeroArea.set(c, r, attr, value);
    }
}
