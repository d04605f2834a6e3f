/*
 * STAND-IN: part of the stand-in game server (see GameServerStub). Crafting: the forge (打造装备:
 * a leaf of the category screens under 2200 opens ForgeScreen 356, its recipes and CraftScreen 355
 * by 1084), 锻造 (the life skill of 人物技能's 帮派 tab: its recipe groups 325, recipes 326 by 1132,
 * made on RecipeCraftPanel 328 by 1143), inlay (InlayScreen 324 at page 3) and enhance (EnhanceWindow 389 at page 4), which the
 * NPC's dialog opens by 1010 event 69, and 五行锻造 (EquipUpgradePanel 103, 1009/109 and 101). The
 * recipes and rules are Seed's crafting section; the items, materials and silver are ItemArea's
 * (a changed item goes to the client as gone, 1009/3, then whole again, 1008). Each mistake the
 * stand-in finds (too few materials, too little silver, an item that cannot take the action) is
 * answered with a message (1512).
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CraftArea extends Area {
    /** The enhance level of each item (serial) enhanced or moved to; the others start at Seed.ENHANCED's or 0. */
    private final Map<Integer, Integer> levels = new HashMap<Integer, Integer>();
    /** Each role's 秘石阁 (510): floor, free cuts left, the stones cut (bit i = stone i), the item cut out but not taken. */
    private final Map<Integer, int[]> gemRooms = new HashMap<Integer, int[]>();
    private final Map<Integer, ItemArea.Item> cutOut = new HashMap<Integer, ItemArea.Item>();

    CraftArea(GameServerStub server) {
        super(server);
    }

    private ItemArea items() {
        return server.area(ItemArea.class);
    }

    boolean handle(GameServerStub.Client c, int op, List<Object> v) throws IOException {
        GameServerStub.Role r = server.current(c.account);
        if (r == null) {
            return false;
        }
        int sub = GameServerStub.num(v, 0);
        switch (op) {
        case 1067: // a leaf of 打造装备 picked on a category screen: the forge (356) for its recipes
            if (sub == 1 && recipes(GameServerStub.num(v, 2)).size() > 0) {
                MapArea.openScreen(c.out, 356, GameServerStub.num(v, 2) * 1000);
                return true;
            }
            return false;
        case 2032: // a crafting entry of the NPC's dialog (b id: its index in Seed.NPC_CHOICES, b 101, str typed)
            for (Object[] s : Seed.CRAFT_SCREENS) {
                if (sub >= 0 && sub < Seed.NPC_CHOICES.length && s[0].equals(Seed.NPC_CHOICES[sub])) {
                    MapArea.openScreen(c.out, (Integer) s[1], (Integer) s[2]);
                    return true;
                }
            }
            return false;
        case 1084:
            forge(c, sub, v);
            return true;
        case 1132:
            return (sub == 5 || GameServerStub.num(v, 1) == Seed.FORGING) && lifeSkill(c, sub, v);
        case 1143:
            return make(c, r, sub, v);
        case 1093:
            cut(c, r, sub, GameServerStub.num(v, 1));
            return true;
        case 1009:
            return item(c, items().stock(r), sub, GameServerStub.num(v, 1), GameServerStub.num(v, 2), v);
        default:
            return false;
        }
    }

    private static List<Object[]> recipes(int leaf) {
        List<Object[]> list = new ArrayList<Object[]>();
        for (Object[] recipe : Seed.RECIPES) {
            if ((Integer) recipe[0] == leaf) {
                list.add(recipe);
            }
        }
        return list;
    }

    private static Object[] recipe(int id) {
        for (Object[] recipe : Seed.RECIPES) {
            if ((Integer) recipe[1] == id) {
                return recipe;
            }
        }
        return null;
    }

    /** How many of the item the bag holds, over all its stacks. */
    private static int carried(ItemArea.Stock s, int code) {
        int n = 0;
        for (ItemArea.Item it : s.bag) {
            n += it.code == code ? it.count : 0;
        }
        return n;
    }

    /** "玄铁矿×5" for each material of the recipe, joined by the separator. */
    private static String materials(Object[] recipe, String separator) {
        StringBuffer b = new StringBuffer();
        for (int i = 4; i + 1 < recipe.length; i += 2) {
            b.append(i > 4 ? separator : "").append(((ItemArea.Item) recipe[i]).name).append('×').append(recipe[i + 1]);
        }
        return b.toString();
    }

    /** 1084: 0 the recipes of a leaf, 1 a recipe's materials, 2 / 3 the craft screen, 4 the item made, 5 forge. */
    private void forge(GameServerStub.Client c, int sub, List<Object> v) throws IOException {
        ItemArea.Stock s = items().stock(server.current(c.account));
        int id = GameServerStub.num(v, 1);
        Object[] recipe = recipe(id);
        switch (sub) {
        case 0: { // b0, i leaf, s depth, s page, b size -> b0, i leaf, s total, b count, 10 values a recipe
            List<Object[]> list = recipes(id);
            List<Object> out = new ArrayList<Object>();
            out.add((byte) 0);
            out.add(id);
            out.add((short) list.size());
            out.add((byte) list.size());
            for (Object[] r : list) {
                ItemArea.Item made = (ItemArea.Item) r[2];
                out.add(r[1]); // recipe id, code, silver, prefix, name, level, stack size, flags, icon, sex (0 any)
                out.add(made.code);
                out.add(r[3]);
                out.add("");
                out.add(made.name);
                out.add((byte) made.level);
                out.add((byte) made.max);
                out.add((byte) 0);
                out.add((short) 0);
                out.add((byte) 0);
            }
            GameServerStub.send(c.out, 1084, out.toArray());
            return;
        }
        case 1: // b1, i recipe, str what it takes
            if (recipe != null) {
                GameServerStub.send(c.out, 1084, (byte) 1, id, "材料:" + materials(recipe, " ") + "_银两:" + recipe[3]);
            }
            return;
        case 2: // b2, b layout, 4 x (i material code, str name), then 6 texts (3 name/value pairs)
        case 3: { // b3, the 6 texts again once a forge is done
            if (recipe == null) {
                return;
            }
            List<Object> out = new ArrayList<Object>();
            out.add((byte) sub);
            if (sub == 2) {
                out.add((byte) 1);
                for (int i = 4; i < 12; i += 2) {
                    ItemArea.Item m = i < recipe.length ? (ItemArea.Item) recipe[i] : null;
                    out.add(m == null ? 0 : m.code);
                    out.add(m == null ? "" : m.name + "×" + recipe[i + 1]);
                }
            }
            ItemArea.Item made = (ItemArea.Item) recipe[2];
            StringBuffer have = new StringBuffer();
            for (int i = 4; i + 1 < recipe.length; i += 2) {
                have.append(i > 4 ? " " : "").append(((ItemArea.Item) recipe[i]).name).append(carried(s, ((ItemArea.Item) recipe[i]).code));
            }
            out.add("成品:");
            out.add(made.name);
            out.add("持有:");
            out.add(have.toString());
            out.add("银两:");
            out.add(String.valueOf(recipe[3]));
            GameServerStub.send(c.out, 1084, out.toArray());
            return;
        }
        case 4: // the item a recipe makes: its page (9), as 1032 sub 1 answers
            if (recipe != null) {
                ItemArea.Item made = (ItemArea.Item) recipe[2];
                ItemArea.sendView(c.out, made);
            }
            return;
        case 5: // b5, i recipe, i 4 material serials: forge it
            if (recipe != null && forged(c, s, recipe)) { // the client's forging effect, then it asks 1084/3
                GameServerStub.send(c.out, 1084, (byte) 5);
            }
            return;
        default:
            return;
        }
    }

    /**
     * 1132 for 锻造: b1 i skill: its recipe groups (325: b1, i skill, the names); b2 i skill, b
     * group, b page, b size: the group's recipes (326: b2, i skill, s name, s text, b total, b
     * count, then i recipe, i item, s name, s silver each); b5 i recipe: what it takes, "_" between lines.
     */
    private boolean lifeSkill(GameServerStub.Client c, int sub, List<Object> v) throws IOException {
        if (sub == 1) {
            List<Object> out = new ArrayList<Object>();
            out.add((byte) 1);
            out.add(Seed.FORGING);
            for (Object[] group : Seed.RECIPE_GROUPS) {
                out.add(group[0]);
            }
            GameServerStub.send(c.out, 1132, out.toArray());
        } else if (sub == 2) {
            int group = GameServerStub.num(v, 2);
            if (group < 0 || group >= Seed.RECIPE_GROUPS.length) {
                return false;
            }
            List<Object[]> list = recipes((Integer) Seed.RECIPE_GROUPS[group][1]);
            List<Object> out = new ArrayList<Object>();
            out.add((byte) 2);
            out.add(Seed.FORGING);
            out.add(Seed.GUILD_SKILLS[0][0]);
            out.add(Seed.RECIPE_GROUPS[group][0]);
            out.add((byte) list.size());
            out.add((byte) list.size());
            for (Object[] recipe : list) {
                out.add(recipe[1]);
                out.add(((ItemArea.Item) recipe[2]).code);
                out.add(((ItemArea.Item) recipe[2]).name);
                out.add("银两" + recipe[3]);
            }
            GameServerStub.send(c.out, 1132, out.toArray());
        } else if (sub == 5 && recipe(GameServerStub.num(v, 1)) != null) {
            Object[] recipe = recipe(GameServerStub.num(v, 1));
            GameServerStub.send(c.out, 1132, (byte) 5, recipe[1],
                    ((ItemArea.Item) recipe[2]).name + "_材料:" + materials(recipe, " ") + "_银两:" + recipe[3]);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 1143 from RecipeCraftPanel (328): b4 i recipe: the item made, its materials (b4, i code, s name, i
     * icon, s text, 4 x i material code, 4 x s label, 4 x b count a time); b5 i recipe, 4 x i
     * serial, b times: made that many times (each as the forge: materials and silver from the bag),
     * then b5 (the slots refilled) and 锻造's proficiency (1132/4).
     */
    private boolean make(GameServerStub.Client c, GameServerStub.Role r, int sub, List<Object> v) throws IOException {
        Object[] recipe = recipe(GameServerStub.num(v, 1));
        if (recipe == null || (sub != 4 && sub != 5)) {
            return false;
        }
        ItemArea.Item made = (ItemArea.Item) recipe[2];
        if (sub == 4) {
            List<Object> out = new ArrayList<Object>();
            out.add((byte) 4);
            out.add(made.code);
            out.add(made.name);
            out.add(0);
            out.add("银两:" + recipe[3]);
            for (int i = 4; i < 12; i += 2) {
                out.add(i < recipe.length ? ((ItemArea.Item) recipe[i]).code : 0);
            }
            for (int i = 4; i < 12; i += 2) {
                out.add(i < recipe.length ? ((ItemArea.Item) recipe[i]).name + "×" + recipe[i + 1] : "");
            }
            for (int i = 4; i < 12; i += 2) {
                out.add((byte) (i < recipe.length ? (Integer) recipe[i + 1] : 0));
            }
            GameServerStub.send(c.out, 1143, out.toArray());
            return true;
        }
        ItemArea.Stock s = items().stock(r);
        int times = GameServerStub.num(v, 6), done = 0;
        while (done < times && forged(c, s, recipe)) {
            done++;
        }
        Object[] skill = HeroArea.guildSkill(r, Seed.FORGING);
        if (done > 0 && skill != null) {
            skill[4] = Math.min((Integer) skill[5], (Integer) skill[4] + done * Seed.CRAFT_PROFICIENCY);
            HeroArea.sendGuildSkill(c, skill);
        }
        GameServerStub.send(c.out, 1143, (byte) 5);
        return true;
    }

    /** Materials and silver leave the bag, the item made arrives; false (and a message) when something is missing. */
    private boolean forged(GameServerStub.Client c, ItemArea.Stock s, Object[] recipe) throws IOException {
        for (int i = 4; i + 1 < recipe.length; i += 2) {
            if (carried(s, ((ItemArea.Item) recipe[i]).code) < (Integer) recipe[i + 1]) {
                ItemArea.message(c, "材料不足，需要" + materials(recipe, "、"));
                return false;
            }
        }
        if (HeroArea.get(server.current(c.account), HeroArea.SILVER) < (Integer) recipe[3]) {
            ItemArea.message(c, "银两不足，打造需要" + recipe[3] + "银两");
            return false;
        }
        if (items().used(server.current(c.account), s) >= s.bagLimit) {
            ItemArea.message(c, "背包已满");
            return false;
        }
        for (int i = 4; i + 1 < recipe.length; i += 2) {
            takeAll(c, s, ((ItemArea.Item) recipe[i]).code, (Integer) recipe[i + 1]);
        }
        items().silver(c, -(Integer) recipe[3]);
        items().give(c, (ItemArea.Item) recipe[2], 1);
        ItemArea.message(c, "打造成功，获得" + ((ItemArea.Item) recipe[2]).name);
        return true;
    }

    /** The item among those carried or worn, or null. */
    private static ItemArea.Item equipment(ItemArea.Stock s, int serial) {
        ItemArea.Item it = s.find(s.bag, serial);
        it = it != null ? it : s.find(s.worn, serial);
        return it != null && it.isEquipment() ? it : null;
    }

    /** The first open hole (1-9) of the item, or -1. */
    private static int openHole(ItemArea.Item it) {
        for (int k = 0; k < it.holes.length; k++) {
            if (it.holes[k] > 0 && it.holes[k] < 10) {
                return k;
            }
        }
        return -1;
    }

    /** A changed item: gone (1009/3), then its whole record again (1008), as the client reads no other change of one. */
    private static void update(GameServerStub.Client c, ItemArea.Item it) throws IOException {
        GameServerStub.send(c.out, 1009, (short) 3, it.serial);
        ItemArea.sendItem(c.out, it);
    }

    /** 1009 (s sub, i item, i material, ...): inlay (324), enhance (389), 五行锻造 (103). */
    private boolean item(GameServerStub.Client c, ItemArea.Stock s, int sub, int serial, int material, List<Object> v)
            throws IOException {
        ItemArea.Item it = equipment(s, serial), m = s.find(s.bag, material);
        switch (sub) {
        case 98: // inlay: what it takes
            GameServerStub.send(c.out, 1009, (short) 98, "放入有孔的装备和曜灵石，每次镶嵌花费" + Seed.INLAY_SILVER + "银两。");
            return true;
        case 94: // inlay preview: b 1 fits, 0 the gem goes back
            boolean fits = it != null && openHole(it) >= 0 && m != null && m.code / 100 == Seed.GEM.code / 100;
            if (!fits) {
                ItemArea.message(c, it != null && openHole(it) < 0 ? "该装备没有空的镶嵌孔" : "该物品不能镶嵌");
            }
            GameServerStub.send(c.out, 1009, (short) 94, (byte) (fits ? 1 : 0));
            return true;
        case 93: { // inlay: the gem goes into the first open hole
            int hole = it == null ? -1 : openHole(it);
            if (hole < 0 || m == null) {
                ItemArea.message(c, "该装备没有空的镶嵌孔");
            } else if (!items().silver(c, -Seed.INLAY_SILVER)) {
                ItemArea.message(c, "银两不足，镶嵌需要" + Seed.INLAY_SILVER + "银两");
            } else {
                items().take(c, m.serial, 1);
                it.holes[hole] += 20;
                update(c, it);
                ItemArea.message(c, "镶嵌成功，" + m.name + "嵌入" + it.name + "第" + (hole + 1) + "孔");
            }
            GameServerStub.send(c.out, 1009, (short) 93);
            return true;
        }
        case 97: // enhance: what it takes
            GameServerStub.send(c.out, 1009, (short) 97, "放入装备和强化石。每颗强化石成功率" + Seed.ENHANCE_RATE / 100
                    + "%，合计达到100%时强化成功，否则强化石消耗而装备不变。");
            return true;
        case 75: // enhance: the equipment placed
            if (it != null) {
                GameServerStub.send(c.out, 1009, (short) 75, it.name + " 物攻" + it.stats[0] + " 物防" + it.stats[1]);
            }
            return true;
        case 77: // enhance: the stone placed (b 0 it goes back, 2 it stays)
            boolean stone = m != null && m.code / 10000 == Seed.ENHANCE_STONE.code / 10000;
            if (!stone) {
                ItemArea.message(c, "该物品不能用于强化");
            }
            GameServerStub.send(c.out, 1009, (short) 77, (byte) (stone ? 2 : 0));
            return true;
        case 74: // enhance: the chance of one stone (s 1/100 %) and what success gives
            GameServerStub.send(c.out, 1009, (short) 74, (short) Seed.ENHANCE_RATE, "成功后" + (it != null && it.part() != 10
                    ? "物防+" : "物攻+") + Seed.ENHANCE_ATTACK);
            return true;
        case 92: { // enhance (i item, i stone, b stones): the stand-in's rule: success when the stones reach 100 %
            int n = GameServerStub.num(v, 3);
            if (it == null || m == null || n <= 0) {
                ItemArea.message(c, "请放入装备和强化石");
            } else if (carried(s, m.code) < n || m.count < n) {
                ItemArea.message(c, "强化石数量不足");
            } else {
                items().take(c, m.serial, n);
                int chance = Math.min(100, n * Seed.ENHANCE_RATE / 100);
                if (chance >= 100) { // a weapon's 物攻 rises, other equipment's 物防
                    it.stats[it.part() == 10 ? 0 : 1] += Seed.ENHANCE_ATTACK;
                    levels.put(it.serial, level(it) + 1);
                    update(c, it);
                    ItemArea.message(c, "强化成功（成功率" + chance + "%），" + it.name + (it.part() == 10 ? "物攻+" : "物防+")
                            + Seed.ENHANCE_ATTACK);
                } else {
                    ItemArea.message(c, "强化失败（成功率" + chance + "%，未达到100%），强化石已消耗");
                }
            }
            GameServerStub.send(c.out, 1009, (short) 92);
            return true;
        }
        case 9: { // 合成 in the bag (i serial): the synthesis form (357), then its figures (70)
            m = s.find(s.bag, serial);
            Object[] row = m == null ? null : synthesis(m.code);
            if (row == null) {
                ItemArea.message(c, "该物品不能合成");
                return true;
            }
            ItemArea.Item made = (ItemArea.Item) row[1];
            int most = (Integer) row[2];
            MapArea.openScreen(c.out, 357, 0);
            List<Object> out = new ArrayList<Object>(java.util.Arrays.<Object>asList((short) 70, m.code, m.name, (short) 0,
                    (short) carried(s, m.code), made.code, made.name, (short) 0, (byte) most));
            for (int k = 2; k <= most; k++) {
                out.add(k * Seed.SYNTHESIS_RATE); // 1/100 % a base of k
            }
            GameServerStub.send(c.out, 1009, out.toArray());
            return true;
        }
        case 71: { // 合成 (i code, b base, s count): base x count leave the bag, each of count succeeds by the rate
            Object[] row = synthesis(serial);
            int k = GameServerStub.num(v, 2), n = GameServerStub.num(v, 3);
            if (row == null || k < 2 || k > (Integer) row[2] || n <= 0 || carried(s, serial) < k * n) {
                ItemArea.message(c, "材料不足");
            } else {
                ItemArea.Item made = (ItemArea.Item) row[1];
                int made2 = n * Math.min(10000, k * Seed.SYNTHESIS_RATE) / 10000;
                if (made2 > 0 && items().used(server.current(c.account), s) >= s.bagLimit) {
                    ItemArea.message(c, "背包已满");
                } else {
                    takeAll(c, s, serial, k * n);
                    if (made2 > 0) {
                        items().give(c, made, made2);
                    }
                    ItemArea.message(c, "合成" + n + "次，成功" + made2 + "个" + made.name);
                }
            }
            GameServerStub.send(c.out, 1009, (short) 71, (short) carried(s, serial));
            return true;
        }
        case 83: // 强化移转: what it takes
            GameServerStub.send(c.out, 1009, (short) 83, "副装备的强化等级须高于主装备。移转后主装备升到副装备的强化等级，副装备消失，"
                    + "每级花费" + Seed.TRANSFER_SILVER + "银两。");
            return true;
        case 84: // the pair chosen (i main, i sub): b 1 it can move (then the cost, 87), 0 the sub goes back
        case 85: { // the preview
            ItemArea.Item sub2 = equipment(s, material);
            boolean can = it != null && sub2 != null && it != sub2 && level(sub2) > level(it);
            if (sub == 84) {
                if (!can) {
                    ItemArea.message(c, "副装备的强化等级须高于主装备");
                }
                GameServerStub.send(c.out, 1009, (short) 84, (byte) (can ? 1 : 0));
                if (can) {
                    GameServerStub.send(c.out, 1009, (short) 87, level(sub2) * Seed.TRANSFER_SILVER);
                }
            } else if (can) {
                GameServerStub.send(c.out, 1009, (short) 85, it.name + "：强化" + level(it) + " -> " + level(sub2) + "，"
                        + (it.part() == 10 ? "物攻+" : "物防+") + (level(sub2) - level(it)) * Seed.ENHANCE_ATTACK + "_" + sub2.name
                        + "将消失");
            }
            return true;
        }
        case 86: { // 移转 (i main, i sub)
            ItemArea.Item sub2 = equipment(s, material);
            if (it == null || sub2 == null || it == sub2 || level(sub2) <= level(it)) {
                ItemArea.message(c, "副装备的强化等级须高于主装备");
            } else if (!items().silver(c, -level(sub2) * Seed.TRANSFER_SILVER)) {
                ItemArea.message(c, "银两不足，移转需要" + level(sub2) * Seed.TRANSFER_SILVER + "银两");
            } else {
                it.stats[it.part() == 10 ? 0 : 1] += (level(sub2) - level(it)) * Seed.ENHANCE_ATTACK;
                levels.put(it.serial, level(sub2));
                (s.bag.contains(sub2) ? s.bag : s.worn).remove(sub2);
                GameServerStub.send(c.out, 1009, (short) 3, sub2.serial);
                update(c, it);
                ItemArea.message(c, "移转成功，" + it.name + "强化等级" + level(it) + "，" + sub2.name + "消失");
            }
            GameServerStub.send(c.out, 1009, (short) 86);
            return true;
        }
        case 109: // 五行锻造 preview (i item, i 珠子)
        case 101: { // 五行锻造: success when the 后天 value is below the 先天 one (+1), else it falls by 1
            int k = m == null ? 0 : m.code / 1000 % 10;
            if (it == null || m == null || m.code / 10000 != Seed.PEARL.code / 10000) {
                ItemArea.message(c, "该物品不能进阶");
                return true;
            }
            boolean up = it.values[5 + k] < it.values[k];
            if (sub == 109) {
                GameServerStub.send(c.out, 1009, (short) 109, m.name + "进阶" + it.name + "：先天" + it.values[k] + "，后天"
                        + it.values[5 + k] + (up ? "，必定成功，后天+1" : "，后天不低于先天，进阶将失败，后天-1"));
                return true;
            }
            items().take(c, m.serial, 1);
            it.values[5 + k] = (byte) Math.max(0, it.values[5 + k] + (up ? 1 : -1));
            update(c, it);
            ItemArea.message(c, (up ? "进阶成功，" : "进阶失败，") + it.name + "后天属性" + it.values[5 + k]);
            return true;
        }
        default:
            return false;
        }
    }

    private int level(ItemArea.Item it) {
        Integer l = levels.get(it.serial);
        if (l != null) {
            return l;
        }
        for (int[] e : Seed.ENHANCED) {
            if (e[0] == it.code) {
                return e[1];
            }
        }
        return 0;
    }

    /** 1093 (b sub[, b stone]): 0 the floor, 1 cut a stone, 2 take what it held, 3 leave it, 4 the next floor (all cut). */
    private void cut(GameServerStub.Client c, GameServerStub.Role r, int sub, int stone) throws IOException {
        int[] room = gemRooms.get(r.id);
        if (room == null) {
            room = new int[] { 1, Seed.FREE_CUTS, 0 };
            gemRooms.put(r.id, room);
        }
        ItemArea.Item held = cutOut.get(r.id);
        switch (sub) {
        case 1:
            if (stone < 0 || stone >= 9 || (room[2] & 1 << stone) != 0) {
                ItemArea.message(c, "该秘石已被切开");
            } else if (held != null) {
                ItemArea.message(c, "请先领取或放弃切出的" + held.name);
            } else if (room[1] == 0 && !items().silver(c, -Seed.CUT_SILVER)) {
                ItemArea.message(c, "银两不足，切开秘石需要" + Seed.CUT_SILVER + "银两");
            } else {
                room[1] = Math.max(0, room[1] - 1);
                room[2] |= 1 << stone;
                held = Seed.CUT_ITEMS[stone % Seed.CUT_ITEMS.length];
                cutOut.put(r.id, held);
                ItemArea.message(c, "秘石切开，得到" + held.name);
            }
            break;
        case 2:
            if (held != null && items().give(c, held, 1)) {
                cutOut.remove(r.id);
                ItemArea.message(c, "获得" + held.name);
            } else if (held != null) {
                ItemArea.message(c, "背包已满");
            }
            break;
        case 3:
            cutOut.remove(r.id);
            break;
        case 4:
            if (room[2] == 511 && room[0] < 9) {
                gemRooms.put(r.id, new int[] { room[0] + 1, Seed.FREE_CUTS, 0 });
            }
            break;
        default:
            break;
        }
        room = gemRooms.get(r.id);
        held = cutOut.get(r.id);
        // i 0, i floor, i free cuts, i item code, i its icon, str name, i price, s stones cut, i 1 when all are cut, i cost
        GameServerStub.send(c.out, 1093, 0, room[0], room[1], held == null ? 0 : held.code, held == null ? 0 : 1,
                held == null ? "" : held.name, held == null ? 0 : held.price, (short) room[2], room[2] == 511 ? 1 : 0,
                room[1] > 0 ? 0 : Seed.CUT_SILVER);
    }

    /** Takes count of the item from the bag's stacks, first stack first. */
    private void takeAll(GameServerStub.Client c, ItemArea.Stock s, int code, int count) throws IOException {
        for (ItemArea.Item it : new ArrayList<ItemArea.Item>(s.bag)) {
            if (count > 0 && it.code == code) {
                int n = Math.min(count, it.count);
                items().take(c, it.serial, n);
                count -= n;
            }
        }
    }

    private static Object[] synthesis(int code) {
        for (Object[] row : Seed.SYNTHESIS) {
            if (((ItemArea.Item) row[0]).code == code) {
                return row;
            }
        }
        return null;
    }
}
