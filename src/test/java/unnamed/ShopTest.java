package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Shops and stalls against the stand-in's ShopArea: the NPC's shop (7, from its
 * dialog), the second player's stall (210, ctx > 摊位) and the consignment shop (71 and 73, from
 * the NPC's dialog; 112's pet search). Each action is the screen's own handler.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    @BeforeClass
    public static void enter() throws Exception {
        ClientHarness.start();
        ClientHarness.forget("KEY_ACCOUNT");
        ClientHarness.newSession();
        ClientHarness.enterTheMap("shop");
        ClientHarness.waitFor("the map's occupants", new Callable<Boolean>() {
            public Boolean call() {
                return UnitMover.units.size() == 3 && bagItem("青锋剑") != null;
            }
        });
    }

    @AfterClass
    public static void leave() throws Exception {
        ClientHarness.stop();
    }

    /** The NPC's 商店: the wares listed, a potion bought (silver down, one more in the bag), the sword sold back. */
    @Test
    public void aTheNpcShopSellsAndBuysBack() throws Exception {
        final ItemShopScreen shop = (ItemShopScreen) npcChoice("商店", 7);
        ClientHarness.waitFor("the NPC's wares (1033/7) listed with their prices", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String shown = ClientHarness.shownText(shop.listView);
                return shop.currentItems().size() == 3 && shown.indexOf("小还丹10") >= 0 && shown.indexOf("青锋剑120") >= 0;
            }
        });
        final int silver = Player.getInstance().getMoney();
        final int potions = count("小还丹");
        shop.listView.setSelectedAndScroll(0);
        choose(shop, shop.listView, "购买");
        confirm();
        ClientHarness.waitFor("a potion bought for 10 silver", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getMoney() == silver - 10 && count("小还丹") == potions + 1;
            }
        });

        final ItemData sword = bagItem("青锋剑");
        shop.onDetach(shop.findItem(7005)); // 背包: the bag, to sell from
        TradeScreen bag = (TradeScreen) ClientHarness.waitForScreen("the bag picker (11)", 11);
        select(bag, sword);
        choose(bag, bag.listView, "卖出");
        ClientHarness.waitFor("the sword sold for 30 silver", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getMoney() == silver - 10 + 30 && !UnitRegistry.getInventory().contains(sword);
            }
        });
        ComponentFactory.getInstance().closeWindow(11);
        ComponentFactory.getInstance().closeWindow(7);
    }

    /** ctx > 摊位 on the second player (its stall flag from the stand-in) opens 210; 查看物品 shows a herb, which is bought. */
    @Test
    public void bAStallSellsToTheHero() throws Exception {
        ClientHarness.waitFor("the second player's stall (attributes 0 and 13)", new Callable<Boolean>() {
            public Boolean call() {
                Hero other = IsoMap.getInstance().getObjectById(2000001);
                return other != null && other.isExcludedFlag(8);
            }
        });
        GameState.map = IsoMap.getInstance().getObjectById(2000001);
        MainScreen.getInstance().acceptInput("摊位");
        final ShopScreen stall = (ShopScreen) ClientHarness.waitForScreen("the stall (210)", 210);
        final Selector rows = (Selector) stall.findItem(210007);
        // opened from this thread, the screen asks for its page before the factory holds it, and the
        // frame loop may hand the answer on before then: the list's own request for more (onRemove,
        // what scrolling does) asks again when nothing arrived
        Thread.sleep(300);
        stall.onRemove(rows);
        ClientHarness.waitFor("the stall's two entries (1731/1)", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getItemCount() == 2;
            }
        });
        rows.setSelectedAndScroll(0);
        choose(stall, rows, "查看物品");
        ClientHarness.waitForChat("炼丹的材料。"); // the herb's page (9, 1032/3), as the bag's 查看 shows it
        ComponentFactory.getInstance().closeWindow(9);
        final int silver = Player.getInstance().getMoney();
        rows.setSelectedAndScroll(0);
        choose(stall, rows, "购买");
        confirm();
        ClientHarness.waitFor("the herbs bought for 60 and off the stall", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getMoney() == silver - 60 && count("灵芝") == 3 && rows.getItemCount() == 1;
            }
        });
        ComponentFactory.getInstance().closeWindow(210);
    }

    /** The NPC's 摆摊 sets up the hero's stall (205, 1731/0); the ore goes on it at a price; 关闭摊位 takes it back. */
    @Test
    public void cTheHeroSetsUpAStallAndClosesIt() throws Exception {
        final StallScreen stall = (StallScreen) npcChoice("摆摊", 205);
        final ItemData ore = bagItem("玄铁矿");
        stall.onDetach(stall.findItem(205007)); // 上架物品
        TradeScreen bag = (TradeScreen) ClientHarness.waitForScreen("the bag picker (11)", 11);
        select(bag, ore);
        choose(bag, bag.listView, "摆摊");
        QuantityDialog price = (QuantityDialog) ClientHarness.waitForScreen("the price (1)", 1);
        ((TextEditor) price.findItem(1003)).setText("25");
        price.onDetach(price.findItem(1004));
        ComponentFactory.getInstance().closeWindow(11);
        ClientHarness.waitFor("the ore on the stall at 25", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return UnitRegistry.getActive().contains(ore) && ore.price == 25 && !UnitRegistry.getInventory().contains(ore)
                        && GameState.player.isExcludedFlag(8) && ClientHarness.shownText(stall.listView).indexOf("25") >= 0;
            }
        });
        ComponentFactory.getInstance().closeWindow(11);
        MainScreen.getInstance().acceptInput("关闭摊位");
        ClientHarness.waitFor("the stall closed, the ore back in the bag", new Callable<Boolean>() {
            public Boolean call() {
                return UnitRegistry.getInventory().contains(ore) && UnitRegistry.getActive().size() == 0
                        && ComponentFactory.getInstance().getExisting(205) == null && !GameState.player.isExcludedFlag(8);
            }
        });
    }

    /** 已寄售物品 (70): the great sword consigned at a price shows there; 寄售商人 (71) > 装备 (44) lists the second player's boots (73), which the hero looks at (查看物品) and buys. */
    @Test
    public void dConsignmentSellsAndTakesAnItem() throws Exception {
        final SoldItemsWindow mine = (SoldItemsWindow) npcChoice("已寄售物品", 70);
        final ItemData great = bagItem("玄铁重剑");
        mine.onDetach(mine.findItem(70001)); // 寄售物品
        TradeScreen bag = (TradeScreen) ClientHarness.waitForScreen("the bag picker (11)", 11);
        select(bag, great);
        choose(bag, bag.listView, "寄售");
        QuantityDialog price = (QuantityDialog) ClientHarness.waitForScreen("the price (1)", 1);
        ((TextEditor) price.findItem(1003)).setText("70");
        price.onDetach(price.findItem(1004));
        final Selector consigned = (Selector) mine.findItem(70003);
        ClientHarness.waitFor("the great sword consigned, out of the bag", new Callable<Boolean>() {
            public Boolean call() {
                return consigned.getItemCount() == 1 && bagItem("玄铁重剑") == null;
            }
        });
        ComponentFactory.getInstance().closeWindow(11);
        ComponentFactory.getInstance().closeWindow(70);
        final ConsignItemDialog list = equipmentListings("the boots and the hero's great sword listed (1138/1)", 2);
        final Selector rows = (Selector) list.findItem(301002);
        rows.setSelectedAndScroll(0);
        choose(list, rows, "查看物品");
        ClientHarness.waitForChat("草编的鞋子。"); // the boots' page (9, 1032/9)
        ComponentFactory.getInstance().closeWindow(9);
        final int silver = Player.getInstance().getMoney();
        rows.setSelectedAndScroll(0);
        choose(list, rows, "购买物品");
        confirm();
        ClientHarness.waitFor("the boots bought for 50", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getMoney() == silver - 50 && bagItem("草鞋") != null && rows.getItemCount() == 1;
            }
        });
        ComponentFactory.getInstance().closeWindow(73);
        ComponentFactory.getInstance().closeWindow(44);
        ComponentFactory.getInstance().closeWindow(71);
    }

    /** The hero's own great sword, still listed at 寄售商人 > 装备, is offered to look at but not to buy. */
    @Test
    public void dbTheOwnConsignmentIsNotOfferedToBuy() throws Exception {
        ConsignItemDialog list = equipmentListings("the hero's great sword listed (1138/1)", 1);
        final Selector rows = (Selector) list.findItem(301002);
        rows.setSelectedAndScroll(0);
        ComponentFactory.getInstance().closeWindow(28);
        list.onItemSelect(rows);
        PopupMenu menu = (PopupMenu) ClientHarness.waitForScreen("the options (28)", 28);
        assertEquals(1, menu.list.getItemCount());
        menu.list.setCursor(0);
        assertEquals("查看物品", menu.list.getSelectedItem());
        ComponentFactory.getInstance().closeWindow(28);
        ComponentFactory.getInstance().closeWindow(73);
        ComponentFactory.getInstance().closeWindow(44);
        ComponentFactory.getInstance().closeWindow(71);
    }

    /**
     * 菜单 > 仙晶商店 > 商店仙晶 > 热卖 > 本周热卖 opens the 仙晶 shop (7) with the stand-in's wares; the hero has
     * no 仙晶 (recharge is unpaid), so buying is refused. 账号礼包 gives its potions once.
     */
    @Test
    public void eTheCrystalShopRefusesAndTheGiftIsClaimedOnce() throws Exception {
        MainScreen.getInstance().acceptInput("商店仙晶");
        pick(340, "热卖");
        pick(341, "本周热卖");
        final ItemShopScreen shop = (ItemShopScreen) ClientHarness.waitForScreen("the 仙晶 shop (7)", 7);
        ClientHarness.waitFor("its wares (1033/7, currency 1), the hero's 仙晶 shown", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shop.currentItems().size() == 1 && ClientHarness.shownText((Selector) shop.findItem(7007)).indexOf("仙晶") >= 0;
            }
        });
        shop.listView.setSelectedAndScroll(0);
        choose(shop, shop.listView, "购买");
        ClientHarness.waitForMessage("仙晶不足");
        ComponentFactory.getInstance().closeWindow(7);
        ComponentFactory.getInstance().closeWindow(341);
        ComponentFactory.getInstance().closeWindow(340);

        ComponentFactory.getInstance().closeWindow(50);
        PacketDispatcher.sendRequestB(bagItem("草鞋").serial); // 丢弃 in the bag: room for the gift
        ClientHarness.waitFor("room in the bag", new Callable<Boolean>() {
            public Boolean call() {
                return bagItem("草鞋") == null;
            }
        });
        final int potions = count("小还丹");
        MainScreen.getInstance().acceptInput("账号礼包");
        ClientHarness.waitForMessage("领取成功");
        ClientHarness.waitFor("three potions more", new Callable<Boolean>() {
            public Boolean call() {
                return count("小还丹") == potions + 3;
            }
        });
        ComponentFactory.getInstance().closeWindow(50);
        MainScreen.getInstance().acceptInput("账号礼包");
        ClientHarness.waitForMessage("您已经领取过了");
        assertEquals(potions + 3, count("小还丹"));
    }

    /** The NPC's 兑换商店 opens the honour shop (374) with its wares (1033/8); the hero has no 斗胜值 to pay. */
    @Test
    public void fTheHonourShopListsItsWares() throws Exception {
        ComponentFactory.getInstance().closeWindow(50);
        final ShopWindow shop = (ShopWindow) npcChoice("兑换商店", 374);
        final Selector wares = (Selector) shop.findItem(356003);
        ClientHarness.waitFor("the honour shop's ware", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ClientHarness.shownText(wares).indexOf("荣誉之剑") >= 0;
            }
        });
        wares.setSelectedAndScroll(0);
        choose(shop, wares, "购买");
        ClientHarness.waitForMessage("斗胜值不足");
    }

    /** The NPC's 寄售宠物搜索 (112): a pet of the hero's picked (its species), 搜索 lists the second player's 雪狐 (73), which the hero buys. */
    @Test
    public void gThePetSearchFindsAPetToBuy() throws Exception {
        ComponentFactory.getInstance().closeWindow(374);
        ClientHarness.waitFor("the hero's pets", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.petList.size() == 3;
            }
        });
        ConsignPetSearchPanel search = (ConsignPetSearchPanel) npcChoice("寄售宠物搜索", 112);
        search.acceptSelection((Banner) GameState.petList.elementAt(0)); // the picker's 放入
        search.onDetach(search.findItem(112008)); // 搜索
        final ConsignItemDialog list = (ConsignItemDialog) ClientHarness.waitForScreen("the pets on sale (73)", 73);
        final Selector rows = (Selector) list.findItem(301002);
        ClientHarness.waitFor("the 雪狐 of the pet's species listed (1138/21)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rows.getItemCount() == 1 && ClientHarness.shownText(rows).indexOf("雪狐") >= 0;
            }
        });
        final int silver = Player.getInstance().getMoney();
        rows.setSelectedAndScroll(0);
        choose(list, rows, "购买宠物");
        confirm();
        ClientHarness.waitFor("the 雪狐 bought for 300, among the hero's pets", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getMoney() == silver - 300 && GameState.petList.size() == 4
                        && "雪狐".equals(((Banner) GameState.petList.elementAt(3)).getName()) && rows.getItemCount() == 0;
            }
        });
    }

    // ---- the user's steps

    /** The category screen's (340-343) cell of that name, fired. */
    static void pick(int id, final String name) throws Exception {
        final CategoryScreen screen = (CategoryScreen) ClientHarness.waitForScreen("the categories " + id, id);
        final TileGrid grid = (TileGrid) screen.findItem(340001);
        ClientHarness.waitFor(name + " among the categories", new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < grid.itemCount(); i++) {
                    if (grid.itemAt(i) != null && name.equals(((ListItem) grid.itemAt(i)).getText())) {
                        grid.setCursor(i);
                        return true;
                    }
                }
                return false;
            }
        });
        screen.onDetach(grid);
    }

    /** 寄售商人 (71) > 装备 (44) > the first grade: the listings (73), once they hold count rows (1138/1). */
    private static ConsignItemDialog equipmentListings(String what, final int count) throws Exception {
        final ConsignMerchant merchant = (ConsignMerchant) npcChoice("寄售商人", 71);
        ClientHarness.waitFor("the categories (1138/3)", new Callable<Boolean>() {
            public Boolean call() {
                return merchant.itemIds != null && merchant.itemIds.length == 2;
            }
        });
        merchant.sellList.setCursor(1);
        merchant.onDetach(merchant.sellList);
        ConsignCategoryPanel grades = (ConsignCategoryPanel) ClientHarness.waitForScreen("the grades (44)", 44);
        Thread.sleep(500); // the counts (1138/13)
        grades.onDetach(grades.findItem(44001));
        ConsignItemDialog list = (ConsignItemDialog) ClientHarness.waitForScreen("the listings (73)", 73);
        final Selector rows = (Selector) list.findItem(301002);
        ClientHarness.waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                return rows.getItemCount() == count;
            }
        });
        return list;
    }

    /** Talks to the NPC (2031, as its menu's 对话 does) and picks the choice; returns the screen it opens. */
    static WidgetContainer npcChoice(String label, int screen) throws Exception {
        ComponentFactory.getInstance().closeWindow(6);
        IsoMap.getInstance().setSelectedId(3000001);
        PacketDispatcher.sendCombatCmd(0, 3000001, (short) 14, (short) 10, (short) 0);
        final RewardScreen dialog = (RewardScreen) ClientHarness.waitForScreen("the NPC's dialog (6)", 6);
        final Selector choices = (Selector) dialog.findItem(6006);
        final String wanted = label;
        ClientHarness.waitFor("the dialog's choices shown, " + label + " among them", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ClientHarness.shownText(choices).indexOf(wanted) >= 0;
            }
        });
        String shown = "";
        for (int i = 0; i < dialog.rewardEntries.size(); i++) {
            shown += ((Value[]) dialog.rewardEntries.elementAt(i))[1] + " ";
            if (label.equals(((Value[]) dialog.rewardEntries.elementAt(i))[1].toString())) {
                ClientHarness.selectRow(choices, i);
                dialog.onItemSelect(choices);
                return ClientHarness.waitForScreen("the screen " + screen + " the server opens", screen);
            }
        }
        throw new AssertionError(label + " is not among " + shown);
    }

    /** Fires the widget and, in the options shown (28), the label. */
    static void choose(WidgetContainer screen, Widget fired, String label) throws Exception {
        ComponentFactory.getInstance().closeWindow(28);
        screen.onItemSelect(fired);
        PopupMenu menu = (PopupMenu) ClientHarness.waitForScreen("the options (28)", 28);
        for (int i = 0; i < menu.list.getItemCount(); i++) {
            menu.list.setCursor(i);
            if (label.equals(menu.list.getSelectedItem())) {
                menu.onDetach(menu.list);
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    /** The tab that lists the item, then its row (what the arrow keys do). */
    static void select(ItemDetail screen, ItemData item) {
        for (int tab = 0; tab < screen.grid.getItemCount(); tab++) {
            screen.grid.setCursor(tab);
            screen.onDetach(screen.grid);
            int row = screen.currentItems().indexOf(item);
            if (row >= 0) {
                screen.listView.setSelectedAndScroll(row);
                screen.refreshSelection();
                return;
            }
        }
        throw new AssertionError(item.title + " is listed on no tab");
    }

    /** 确定 (1004) on the confirmation or quantity dialog (1). */
    static void confirm() throws Exception {
        QuantityDialog dialog = (QuantityDialog) ClientHarness.waitForScreen("the dialog (1)", 1);
        dialog.onDetach(dialog.findItem(1004));
    }

    static ItemData bagItem(String title) {
        Vector items = UnitRegistry.getInventory();
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(((ItemData) items.elementAt(i)).title)) {
                return (ItemData) items.elementAt(i);
            }
        }
        return null;
    }

    /** How many of that name the bag holds, all stacks. */
    static int count(String title) {
        int n = 0;
        Vector items = UnitRegistry.getInventory();
        for (int i = 0; i < items.size(); i++) {
            ItemData it = (ItemData) items.elementAt(i);
            n += title.equals(it.title) ? Math.max(1, (int) it.stackCount) : 0;
        }
        return n;
    }
}
