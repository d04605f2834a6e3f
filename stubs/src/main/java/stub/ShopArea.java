/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Shops and stalls: the NPC's
 * shop and the currency shops (1033, screens 7 and 374), the 仙晶商店's category leaves (1067),
 * the gifts and rewards of 菜单 > 仙晶商店 (1534, screen 368), the stalls (1731: the hero's, 205,
 * and the second player's, 210), the consignment shop (1138: 71, 44, 73, 70; 112 finds pets, a
 * bought one joins PetArea's list), 查看物品 in 73 and 210 (1032) and the 仙晶 orders (1083: 350,
 * 351). Items and silver go through ItemArea (give, take, silver). The NPC's dialog
 * entries of this area (Seed.NPC_SHOP_CHOICES, listed in Seed.NPC_CHOICES) open their screens (2032).
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ShopArea extends Area {
    /** A ware, a stall's or a consignment's entry: the item, how many, its price, its id to the client. */
    static final class Offer {
        final ItemArea.Item item;
        final int count, price, id;
        final String seller;

        Offer(ItemArea.Item item, int count, int price, int id, String seller) {
            this.item = item;
            this.count = count;
            this.price = price;
            this.id = id;
            this.seller = seller;
        }
    }

    /** Attribute 0's flag of a player with a stall (its name is attribute 13). */
    private static final int STALL_FLAG = 8;
    /** The currency shops' pages (ItemShopScreen): 2xxx pays in 仙石, 3xxx in 仙晶. */
    private static final int STONE_SHOP = 2000, CRYSTAL_SHOP = 3000;

    /** Claimed gifts and rewards, "role id/kind". */
    private final Set<String> claimed = new HashSet<String>();
    /** The stalls by owner id: the second player's seeded, the hero's once set up. */
    private final Map<Integer, List<Offer>> stalls = new HashMap<Integer, List<Offer>>();
    private final Map<Integer, String> stallNames = new HashMap<Integer, String>();
    /** The 仙晶 orders: others' buy orders {id, count, unit price}, and the heroes' own, by role id. */
    private final Map<Integer, List<int[]>> ownOrders = new HashMap<Integer, List<int[]>>();
    /** The consignments on sale, all sellers; the hero's own with its role name as seller. */
    private final List<Offer> consigned = new ArrayList<Offer>();
    /** The pets on consignment, as PetArea keeps a pet (index = the client's pet attribute, 1 its id). */
    private final List<Object[]> consignedPets = new ArrayList<Object[]>();
    private static final int PET_ATTRIBUTES = 80;
    private int nextId = 7000001;

    ShopArea(GameServerStub server) {
        super(server);
        List<Offer> stall = new ArrayList<Offer>();
        for (Object[] row : Seed.OTHER_STALL) {
            stall.add(new Offer((ItemArea.Item) row[0], (Integer) row[1], (Integer) row[2], nextId++, Seed.OTHER_PLAYER_NAME));
        }
        stalls.put(Seed.OTHER_PLAYER_ID, stall);
        stallNames.put(Seed.OTHER_PLAYER_ID, Seed.OTHER_STALL_NAME);
        for (Object[] row : Seed.CONSIGNED) {
            consigned.add(new Offer((ItemArea.Item) row[0], (Integer) row[1], (Integer) row[2], nextId++, Seed.OTHER_PLAYER_NAME));
        }
        Object[] pet = new Object[PET_ATTRIBUTES];
        for (Object[] pair : Seed.CONSIGNED_PET) {
            pet[(Integer) pair[0]] = pair[1];
        }
        consignedPets.add(pet);
    }

    private ItemArea items() {
        return server.area(ItemArea.class);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        switch (op) {
        case 1033:
            return shop(c, r, v);
        case 1731:
            return stall(c, r, v);
        case 1534: // 菜单 > 仙晶商店: 领奖 0, 账号礼包 1, 领仙晶 2
            claim(c, r, GameServerStub.num(v, 0));
            return true;
        case 1067: { // a leaf of 仙石商店 (21xx) or 商店仙晶 (20xx) picked: its wares in the shop 7 (1010 event 69)
            int id = GameServerStub.num(v, 2);
            if (GameServerStub.num(v, 0) != 1 || id % 10 == 0 || id / 100 != 20 && id / 100 != 21) {
                return false;
            }
            GameServerStub.send(c.out, 1067, (byte) 1, GameServerStub.num(v, 1), id); // the pick acknowledged (ends the client's wait)
            MapArea.openScreen(c.out, 7, id / 100 == 21 ? id : id + CRYSTAL_SHOP - STONE_SHOP); // 2xxx pays in 仙石, 3xxx in 仙晶
            return true;
        }
        case 1032: { // 查看物品 on a consignment (73: 9, i id) or on a stall's ware (210: 3, i id, i map): the item's page, as the bag's 查看
            int sub = GameServerStub.num(v, 0);
            List<Offer> all = new ArrayList<Offer>(sub == 9 ? consigned : new ArrayList<Offer>());
            for (List<Offer> stall : sub == 3 ? stalls.values() : new ArrayList<List<Offer>>()) {
                all.addAll(stall);
            }
            Offer o = offer(all, GameServerStub.num(v, 1));
            if (o != null) {
                ItemArea.sendView(c.out, o.item);
            }
            return o != null;
        }
        case 1138:
            return consign(c, r, v);
        case 1083:
            return crystalOrders(c, r, v);
        case 2032: { // an entry of the NPC's dialog (b id: its index in Seed.NPC_CHOICES, b 101, str): this area's open their screens (1010 event 69)
            int id = GameServerStub.num(v, 0);
            int i = java.util.Arrays.asList(Seed.NPC_SHOP_CHOICES).indexOf(id >= 0 && id < Seed.NPC_CHOICES.length ? Seed.NPC_CHOICES[id] : "");
            if (i < 0) {
                return false;
            }
            if (Seed.NPC_SHOP_SCREENS[i][0] == 205) { // 摆摊: the hero's stall set up, its screen opened (1731/0)
                openStall(c, r);
            } else {
                MapArea.openScreen(c.out, Seed.NPC_SHOP_SCREENS[i][0], Seed.NPC_SHOP_SCREENS[i][1]);
            }
            if (Seed.NPC_SHOP_SCREENS[i][0] == 368) { // 可得物品: the gift and the reward, 1 left until claimed (1050/34)
                GameServerStub.send(c.out, 1050, (byte) 34, (byte) 2, ((ItemArea.Item) Seed.GIFT[0]).code, ((ItemArea.Item) Seed.GIFT[0]).name, 0,
                        claimed.contains(r.id + "/1") ? 0 : 1, ((ItemArea.Item) Seed.REWARD[0]).code,
                        ((ItemArea.Item) Seed.REWARD[0]).name, 0, claimed.contains(r.id + "/0") ? 0 : 1);
            }
            return true;
        }
        default:
            return false;
        }
    }

    // ---- 1033: the shops

    /** The wares of a shop: the NPC's (its id), or a currency shop's (its thousands). */
    private static ItemArea.Item[] wares(int shop) {
        return shop == Seed.NPC_ID ? Seed.NPC_WARES : shop == STONE_SHOP ? Seed.STONE_WARES
                : shop == CRYSTAL_SHOP ? Seed.CRYSTAL_WARES : new ItemArea.Item[0];
    }

    private static ItemArea.Item ware(int shop, int code) {
        for (ItemArea.Item it : wares(shop)) {
            if (it.code == code) {
                return it;
            }
        }
        return null;
    }

    private boolean shop(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        int shop = GameServerStub.num(v, 0);
        switch (GameServerStub.num(v, 1)) {
        case 7: { // a page of wares (i shop, b 7, s page, s size, b kind): all on page 0
            ItemArea.Item[] wares = wares(shop);
            int page = GameServerStub.num(v, 2);
            List<Object> out = new ArrayList<Object>();
            out.add((byte) 7);
            out.add(shop);
            out.add(page == 0 ? wares.length : 0);
            out.add(page);
            out.add(wares.length);
            out.add(0);
            out.add((byte) (shop == Seed.NPC_ID ? 0 : shop == CRYSTAL_SHOP ? 1 : 2)); // the currency: silver, 仙晶, 仙石
            for (int i = 0; page == 0 && i < wares.length; i++) {
                ItemArea.Item it = wares[i];
                // code, price, name, grade, stack size, durability and its maximum; equipment adds its 4 stats
                out.add(it.code);
                out.add(it.price);
                out.add(it.name);
                out.add(0);
                out.add(it.max);
                out.add(0);
                out.add(0);
                for (int k = 0; it.isEquipment() && k < 4; k++) {
                    out.add((int) it.stats[k]);
                }
            }
            out.add(shop == Seed.NPC_ID ? Seed.NPC_NAME : shop == CRYSTAL_SHOP ? "仙晶商店" : "仙石商店");
            GameServerStub.send(c.out, 1033, out.toArray());
            return true;
        }
        case 1: { // buy (i shop, b 1, i code, s count): only silver pays; 仙石 and 仙晶 come from recharge, unpaid
            ItemArea.Item it = ware(shop, GameServerStub.num(v, 2));
            int count = GameServerStub.num(v, 3);
            if (it == null || count <= 0) {
                return true;
            }
            if (shop != Seed.NPC_ID) {
                ItemArea.message(c, shop == CRYSTAL_SHOP ? "仙晶不足" : "仙石不足");
            } else if (!items().silver(c, -it.price * count)) {
                ItemArea.message(c, "银两不足");
            } else if (!items().give(c, it, count)) {
                items().silver(c, it.price * count);
                ItemArea.message(c, "背包已满");
            } else {
                GameServerStub.send(c.out, 1033, (byte) 1);
            }
            return true;
        }
        case 2: { // sell (i shop, b 2, i serial, s 1): the whole stack, at the price the client shows
            ItemArea.Item it = items().stock(r).find(items().stock(r).bag, GameServerStub.num(v, 2));
            if (it != null && items().take(c, it.serial, it.count)) {
                items().silver(c, sellPrice(it.price) * ((it.flags & ItemArea.STACKS) != 0 ? it.count : 1));
                GameServerStub.send(c.out, 1033, (byte) 2);
            }
            return true;
        }
        case 8: { // the honour shop (374) page (i shop, b 8, s page, s size, b kind): 11 values an entry
            List<Object> out = new ArrayList<Object>();
            int page = GameServerStub.num(v, 2);
            out.addAll(java.util.Arrays.<Object>asList((byte) 8, Seed.NPC_ID, (short) Seed.HONOUR_WARES.length,
                    (short) (page == 0 ? Seed.HONOUR_WARES.length : 0)));
            for (int i = 0; page == 0 && i < Seed.HONOUR_WARES.length; i++) {
                ItemArea.Item it = Seed.HONOUR_WARES[i];
                // 0, id, price, name, level, flags, count, icon, gender, bound, details
                out.addAll(java.util.Arrays.<Object>asList(0, it.code, it.price, it.name, it.level, it.flags, 1, 0, 0, 0, it.text));
            }
            GameServerStub.send(c.out, 1033, out.toArray());
            return true;
        }
        default:
            return false;
        }
    }

    // ---- 1534: gifts and rewards, each claimed once

    private void claim(GameServerStub.Client c, GameServerStub.Role r, int kind) throws IOException {
        Object[] what = kind == 0 ? Seed.REWARD : kind == 1 ? Seed.GIFT : null;
        if (what == null) { // 领仙晶: the hero's 仙晶 comes only from recharge, which the stand-in answers unpaid
            ItemArea.message(c, "您没有可领取的仙晶");
        } else if (claimed.contains(r.id + "/" + kind)) {
            ItemArea.message(c, "您已经领取过了");
        } else if (!items().give(c, (ItemArea.Item) what[0], (Integer) what[1])) {
            ItemArea.message(c, "背包已满");
        } else {
            claimed.add(r.id + "/" + kind);
            ItemArea.message(c, "领取成功，获得" + ((ItemArea.Item) what[0]).name + "×" + what[1]);
        }
    }

    /** What a shop pays for one, as ItemData.getSellPrice shows it. */
    private static int sellPrice(int price) {
        return price < 10 ? Math.max(1, price >> 1) : price < 100 ? Math.max(1, price * 3 / 10)
                : price < 1000 ? Math.max(30, price / 5) : price < 10000 ? Math.max(200, price / 10) : Math.max(1000, price / 20);
    }

    // ---- 1731: stalls

    /** After the map's occupants (MapArea.occupants): the second player's stall over its head (attributes 0 and 13). */
    static void occupants(java.io.DataOutputStream out, GameServerStub.Role r) throws IOException {
        if (r.mapId == 1) {
            GameServerStub.send(out, 1017, (byte) 0, Seed.OTHER_PLAYER_ID, 2, (byte) 0, STALL_FLAG, (byte) 13, Seed.OTHER_STALL_NAME);
        }
    }

    /** The stall bit of a role's attribute 0 as the viewer's map shows it (the second player's stall stands on map 1), for TeamArea's team bits. */
    int stallFlag(int id, GameServerStub.Role viewer) {
        return stalls.containsKey(id) && (id != Seed.OTHER_PLAYER_ID || viewer.mapId == 1) ? STALL_FLAG : 0;
    }

    /** How many items lie on the hero's stall: the client keeps them among the bag's (ItemArea.used). */
    int onStall(int roleId) {
        List<Offer> own = stalls.get(roleId);
        return own == null ? 0 : own.size();
    }

    private void openStall(GameServerStub.Client c, GameServerStub.Role r) throws IOException {
        if (!stalls.containsKey(r.id)) {
            stalls.put(r.id, new ArrayList<Offer>());
            stallNames.put(r.id, r.name + "的摊位");
        }
        GameServerStub.send(c.out, 1017, (byte) 0, r.id, 2, (byte) 0, STALL_FLAG, (byte) 13, stallNames.get(r.id));
        GameServerStub.send(c.out, 1731, (byte) 0, Seed.STALL_SIZE);
        MapArea.openScreen(c.out, 205, 0); // a map event ends the client's wait for the dialog's answer (1731/0 does not)
    }

    private static Offer offer(List<Offer> list, int id) {
        for (Offer o : list) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    private boolean stall(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        List<Offer> own = stalls.get(r.id);
        ItemArea.Stock s = items().stock(r);
        switch (GameServerStub.num(v, 0)) {
        case 1: { // a page of a stall (i owner, b page, b size): all on page 0; 7 values an entry
            List<Offer> list = stalls.get(GameServerStub.num(v, 1));
            list = list == null || GameServerStub.num(v, 2) > 0 ? new ArrayList<Offer>() : list;
            List<Object> out = new ArrayList<Object>();
            out.addAll(java.util.Arrays.<Object>asList((byte) 1, list.size(), 0, list.size()));
            for (Offer o : list) {
                out.addAll(java.util.Arrays.<Object>asList(0, o.id, o.item.code, o.count, o.price, o.item.name, 0));
            }
            GameServerStub.send(c.out, 1731, out.toArray());
            return true;
        }
        case 4: { // buy from a stall (i owner, i id, b kind)
            List<Offer> list = stalls.get(GameServerStub.num(v, 1));
            Offer o = list == null ? null : offer(list, GameServerStub.num(v, 2));
            if (o == null || list == own) {
                return true;
            }
            if (!items().silver(c, -o.price)) {
                ItemArea.message(c, "银两不足");
            } else if (!items().give(c, o.item, o.count)) {
                items().silver(c, o.price);
                ItemArea.message(c, "背包已满");
            } else {
                list.remove(o);
                GameServerStub.send(c.out, 1731, (byte) 4, o.id);
            }
            return true;
        }
        case 5: { // put a bag item on the hero's stall (i serial, i price, b kind): the client moves it itself
            ItemArea.Item it = s.find(s.bag, GameServerStub.num(v, 1));
            if (own == null || it == null) {
                return true;
            }
            if (own.size() >= Seed.STALL_SIZE) {
                ItemArea.message(c, "摆摊物总数已到上限");
                return true;
            }
            s.bag.remove(it);
            own.add(new Offer(it, it.count, GameServerStub.num(v, 2), it.serial, r.name));
            GameServerStub.send(c.out, 1731, (byte) 5, it.serial, (byte) 0, GameServerStub.num(v, 2));
            return true;
        }
        case 6: { // take one off (i serial, b kind): back into the bag
            Offer o = own == null ? null : offer(own, GameServerStub.num(v, 1));
            if (o != null) {
                own.remove(o);
                s.bag.add(o.item);
                GameServerStub.send(c.out, 1731, (byte) 6, o.id, (byte) 0);
            }
            return true;
        }
        case 3: // the stall's new name
            if (own != null) {
                stallNames.put(r.id, GameServerStub.str(v, 1));
                GameServerStub.send(c.out, 1017, (byte) 0, r.id, 1, (byte) 13, stallNames.get(r.id));
            }
            return true;
        case 7: // 关闭摊位: all back into the bag, the flag off
            if (own != null) {
                for (Offer o : own) {
                    s.bag.add(o.item);
                }
                stalls.remove(r.id);
                GameServerStub.send(c.out, 1731, (byte) 7);
                GameServerStub.send(c.out, 1017, (byte) 0, r.id, 1, (byte) 0, 0);
            }
            return true;
        default:
            return false;
        }
    }

    // ---- 1138: consignment

    /** The consignment categories (寄售商人's tiles): materials, and equipment, which 44 splits by grade. */
    private static int category(ItemArea.Item it) {
        return it.isEquipment() ? 2 : 1;
    }

    private boolean consign(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        switch (GameServerStub.num(v, 0)) {
        case 3: // the item categories: id, name, flag (1: by grade, through 44)
            GameServerStub.send(c.out, 1138, (byte) 3, (byte) 2, 1, "材料", (byte) 0, 2, "装备", (byte) 1);
            return true;
        case 22: // the pet categories: id, name
            GameServerStub.send(c.out, 1138, (byte) 22, (byte) 1, 3, "宠物");
            return true;
        case 13: { // how many of the category on sale: all grades, then grade by grade (the stand-in's are all grade 0)
            int n = 0;
            for (Offer o : consigned) {
                n += category(o.item) == GameServerStub.num(v, 1) ? 1 : 0;
            }
            GameServerStub.send(c.out, 1138, (byte) 13, (byte) 2, n, n);
            return true;
        }
        case 21: { // the pet search (b 21, s page, b size, i npc, i pet, i count): the pets of that pet's species (attribute 10)
            Object species = null;
            for (Object[] pet : server.area(PetArea.class).petsOf(r.id)) {
                species = pet[1].equals(GameServerStub.num(v, 4)) ? pet[10] : species;
            }
            List<Object> out = new ArrayList<Object>();
            out.addAll(java.util.Arrays.<Object>asList((byte) 1, 0, 0, 0));
            for (Object[] pet : consignedPets) {
                if (pet[10].equals(species)) {
                    out.addAll(java.util.Arrays.<Object>asList(3, pet[1], pet[10], 1, Seed.CONSIGNED_PET_PRICE, pet[3], 0, Seed.OTHER_PLAYER_NAME));
                }
            }
            out.set(1, (out.size() - 4) / 8);
            out.set(3, (out.size() - 4) / 8);
            GameServerStub.send(c.out, 1138, out.toArray());
            return true;
        }
        case 1: { // a page of listings (b 1, i npc, i category * 10 + grade, s page, b size): 8 values an entry
            int cat = GameServerStub.num(v, 2) / 10;
            List<Offer> list = new ArrayList<Offer>();
            for (Offer o : consigned) {
                if (cat == 0 || category(o.item) == cat) {
                    list.add(o);
                }
            }
            List<Object> out = new ArrayList<Object>();
            out.addAll(java.util.Arrays.<Object>asList((byte) 1, list.size(), 0, list.size()));
            for (Offer o : list) {
                out.addAll(java.util.Arrays.<Object>asList(1, o.id, o.item.code, o.count, o.price, o.item.name, 0, o.seller));
            }
            GameServerStub.send(c.out, 1138, out.toArray());
            return true;
        }
        case 4: { // buy one (i id, i npc)
            for (Object[] pet : consignedPets) {
                if (pet[1].equals(GameServerStub.num(v, 1))) {
                    buyPet(c, r, pet);
                    return true;
                }
            }
            Offer o = offer(consigned, GameServerStub.num(v, 1));
            if (o == null) {
                return true;
            }
            if (o.seller.equals(r.name)) {
                ItemArea.message(c, "不能购买自己寄售的物品");
            } else if (!items().silver(c, -o.price)) {
                ItemArea.message(c, "银两不足");
            } else if (!items().give(c, o.item, o.count)) {
                items().silver(c, o.price);
                ItemArea.message(c, "背包已满");
            } else {
                consigned.remove(o);
                GameServerStub.send(c.out, 1138, (byte) 12, o.id);
            }
            return true;
        }
        case 7: { // the hero's consignments: 7 values an entry (kind, id, code, count, time left, name, icon)
            List<Object> out = new ArrayList<Object>();
            out.add((byte) 7);
            out.add((byte) 0);
            for (Offer o : consigned) {
                if (o.seller.equals(r.name)) {
                    out.addAll(java.util.Arrays.<Object>asList(1, o.id, o.item.code, o.count, Seed.CONSIGN_SECONDS, o.item.name, 0));
                }
            }
            out.set(1, (byte) ((out.size() - 2) / 7));
            GameServerStub.send(c.out, 1138, out.toArray());
            return true;
        }
        case 9: { // consign a bag stack (i serial, b 1, i npc, b count, i price)
            ItemArea.Stock s = items().stock(r);
            ItemArea.Item it = s.find(s.bag, GameServerStub.num(v, 1));
            if (it == null || !items().take(c, it.serial, it.count)) {
                return true;
            }
            Offer o = new Offer(it, GameServerStub.num(v, 4), GameServerStub.num(v, 5), nextId++, r.name);
            consigned.add(o);
            GameServerStub.send(c.out, 1138, (byte) 9, (byte) 1, 1, o.id, it.code, o.count, Seed.CONSIGN_SECONDS, it.name, 0);
            return true;
        }
        case 2: { // 下架 (i id, b kind, i npc): back into the bag
            Offer o = offer(consigned, GameServerStub.num(v, 1));
            if (o != null && o.seller.equals(r.name) && items().give(c, o.item, o.count)) {
                consigned.remove(o);
                GameServerStub.send(c.out, 1138, (byte) 14, o.id);
            } else if (o != null) {
                ItemArea.message(c, "背包已满");
            }
            return true;
        }
        default:
            return false;
        }
    }

    /** A consigned pet bought: the price leaves the bag, the pet joins the hero's (PetArea's) list and the client's (1127/1). */
    private void buyPet(GameServerStub.Client c, GameServerStub.Role r, Object[] pet) throws IOException {
        if (!items().silver(c, -Seed.CONSIGNED_PET_PRICE)) {
            ItemArea.message(c, "银两不足");
            return;
        }
        consignedPets.remove(pet);
        server.area(PetArea.class).petsOf(r.id).add(pet);
        Object[] v = new Object[PET_ATTRIBUTES];
        v[0] = (byte) 1;
        for (int i = 1; i < PET_ATTRIBUTES; i++) {
            v[i] = pet[i] == null ? Integer.valueOf(0) : pet[i];
        }
        GameServerStub.send(c.out, 1127, v);
        GameServerStub.send(c.out, 1138, (byte) 12, pet[1]);
    }

    // ---- 1083: 仙晶 orders (350 lists the others', 351 posts the hero's)

    private boolean crystalOrders(GameServerStub.Client c, GameServerStub.Role r, List<Object> v) throws IOException {
        List<int[]> own = ownOrders.get(r.id);
        if (own == null) {
            ownOrders.put(r.id, own = new ArrayList<int[]>());
        }
        switch (GameServerStub.num(v, 0)) {
        case 4: // 350's tabs and title
            GameServerStub.send(c.out, 1083, (byte) 4, (byte) 2, "玩家求购单", "玩家出售单", "仙晶交易");
            return true;
        case 5: // a tab's column heads: the tab, then the heads
            GameServerStub.send(c.out, 1083, (byte) 5, (byte) 4, GameServerStub.num(v, 1), "仙晶数量", "单价(银两)", "共计(银两)");
            return true;
        case 0: { // a tab's orders (b page, b size, b tab): the buy orders seeded; nobody sells 仙晶
            int tab = GameServerStub.num(v, 3);
            List<Object> out = new ArrayList<Object>();
            out.addAll(java.util.Arrays.<Object>asList((byte) 0, (short) 0, (byte) 0, (byte) tab));
            for (int i = 0; tab == 0 && GameServerStub.num(v, 1) == 0 && i < Seed.CRYSTAL_ORDERS.length; i++) {
                int[] o = Seed.CRYSTAL_ORDERS[i];
                out.addAll(java.util.Arrays.<Object>asList(o[0], String.valueOf(o[1]), String.valueOf(o[2]), String.valueOf(o[1] * o[2])));
            }
            out.set(2, (byte) ((out.size() - 4) / 4));
            out.set(1, (short) (tab == 0 ? Seed.CRYSTAL_ORDERS.length : 0));
            GameServerStub.send(c.out, 1083, out.toArray());
            return true;
        }
        case 3: // answer an order (i id): selling 仙晶 to a buy order needs 仙晶, which only recharge gives
            ItemArea.message(c, "仙晶不足");
            return true;
        case 10: // 351's tabs and title (b depth: 0 buy, 1 sell)
            GameServerStub.send(c.out, 1083, (byte) 10, (byte) 2, GameServerStub.num(v, 1) == 0 ? "上单求购" : "上单出售",
                    "我的订单", "仙晶挂单");
            return true;
        case 11: { // the hero's own orders: id, unit price, count, when
            List<Object> out = new ArrayList<Object>();
            out.addAll(java.util.Arrays.<Object>asList((byte) 11, (short) own.size(), (byte) own.size()));
            for (int[] o : own) {
                out.addAll(java.util.Arrays.<Object>asList(o[0], String.valueOf(o[2]), String.valueOf(o[1]), Seed.MAIL_DATE));
            }
            GameServerStub.send(c.out, 1083, out.toArray());
            return true;
        }
        case 12: // the fee of an order (b kind, i count, i unit price)
            GameServerStub.send(c.out, 1083, (byte) 12, String.valueOf(fee(GameServerStub.num(v, 2), GameServerStub.num(v, 3))));
            return true;
        case 16: { // a buy order (i count, i unit price): its silver and fee leave the bag until it is answered or taken back
            int count = GameServerStub.num(v, 1), price = GameServerStub.num(v, 2);
            if (!items().silver(c, -(count * price + fee(count, price)))) {
                ItemArea.message(c, "银两不足");
                GameServerStub.send(c.out, 1083, (byte) 17, (short) own.size());
                return true;
            }
            int[] o = { nextId++, count, price };
            own.add(o);
            GameServerStub.send(c.out, 1083, (byte) 16);
            ItemArea.message(c, "求购单已提交");
            return true;
        }
        case 15: // a sell order: the hero has no 仙晶
            ItemArea.message(c, "仙晶不足");
            GameServerStub.send(c.out, 1083, (byte) 17, (short) own.size());
            return true;
        case 13: { // 撤单 (i id): the silver back (the fee is kept)
            for (int[] o : own) {
                if (o[0] == GameServerStub.num(v, 1)) {
                    own.remove(o);
                    items().silver(c, o[1] * o[2]);
                    GameServerStub.send(c.out, 1083, (byte) 13, (short) own.size(), o[0]);
                    break;
                }
            }
            return true;
        }
        default:
            return false;
        }
    }

    /** The fee of a 仙晶 order: a tenth of its silver, at least 1. */
    private static int fee(int count, int price) {
        return Math.max(1, count * price / 10);
    }
}
