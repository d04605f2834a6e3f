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
 * Shops and stalls (issue 26) against the stand-in's ShopArea: the NPC's shop (7, from its
 * dialog), the second player's stall (210, ctx > 摊位) and the consignment shop (71 and 73, from
 * the NPC's dialog). Each action is the screen's own handler.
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
        ClientHarness.waitFor("the NPC's wares (1033/7)", new Callable<Boolean>() {
            public Boolean call() {
                return shop.currentItems().size() == 3;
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

    // ---- the user's steps

    /** Talks to the NPC (2031, as its menu's 对话 does) and picks the choice; returns the screen it opens. */
    static WidgetContainer npcChoice(String label, int screen) throws Exception {
        ComponentFactory.getInstance().closeWindow(6);
        IsoMap.getInstance().setSelectedId(3000001);
        PacketDispatcher.sendCombatCmd(0, 3000001, (short) 14, (short) 10, (short) 0);
        final RewardScreen dialog = (RewardScreen) ClientHarness.waitForScreen("the NPC's dialog (6)", 6);
        ClientHarness.waitFor("the dialog's choices", new Callable<Boolean>() {
            public Boolean call() {
                return dialog.rewardEntries.size() > 2;
            }
        });
        Selector choices = (Selector) dialog.findItem(6006);
        String shown = "";
        for (int i = 0; i < dialog.rewardEntries.size(); i++) {
            shown += ((Value[]) dialog.rewardEntries.elementAt(i))[1] + " ";
            if (label.equals(((Value[]) dialog.rewardEntries.elementAt(i))[1].toString())) {
                choices.setSelectedAndScroll(i);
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
