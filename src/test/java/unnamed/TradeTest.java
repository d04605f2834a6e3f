package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Trade and gifts with the second player, against the stand-in's TradeArea, which plays
 * the second player's side: ctx > 交易 opens the trade screen (16) it accepts, ctx > 赠送 the picker
 * (11). Each action is the screen's own handler.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest {

    @BeforeClass
    public static void enter() throws Exception {
        ClientHarness.start();
        ClientHarness.forget("KEY_ACCOUNT");
        ClientHarness.newSession();
        ClientHarness.enterTheMap("trade");
        ClientHarness.waitFor("the second player and the bag", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getObjectById(2000001) != null && ShopTest.bagItem("玄铁矿") != null;
            }
        });
    }

    @AfterClass
    public static void leave() throws Exception {
        ClientHarness.stop();
    }

    /** The hero puts up its ore and 100 silver, the second player its 2 herbs and 20 silver; both confirm and they change hands. */
    @Test
    public void aBothSidesConfirmAndTheItemsChangeHands() throws Exception {
        final PlayerTradeScreen trade = openTrade();
        final ItemData ore = ShopTest.bagItem("玄铁矿");
        final int silver = Player.getInstance().getMoney();
        putUp(trade, ore);
        ((TextEditor) trade.findItem(16010)).setText("100");
        trade.onDetach(trade.findItem(16011));
        trade.onDetach(trade.findItem(16017)); // 提交物品: the offer (1056/20)
        Thread.sleep(300); // the second player's confirmation (1056/10)
        trade.onDetach(trade.findItem(16018)); // 确认交易
        ClientHarness.waitFor("the ore given, the herbs taken, 100 silver paid and 20 received", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(16) == null && !UnitRegistry.getInventory().contains(ore)
                        && ShopTest.count("灵芝") == 2 && Player.getInstance().getMoney() == silver - 100 + 20;
            }
        });
    }

    /** Leaving the trade screen after putting up an item moves nothing. */
    @Test
    public void bCancellingKeepsEachSidesItems() throws Exception {
        PlayerTradeScreen trade = openTrade();
        final ItemData sword = ShopTest.bagItem("青锋剑");
        final int silver = Player.getInstance().getMoney();
        putUp(trade, sword);
        trade.onDetach(trade.findItem(16017));
        trade.onBack(); // 退出: 1056/4
        Thread.sleep(300); // the stand-in's answer (its message)
        assertEquals(null, ComponentFactory.getInstance().getExisting(16));
        assertTrue(UnitRegistry.getInventory().contains(sword));
        assertEquals(silver, Player.getInstance().getMoney());
        assertEquals(2, ShopTest.count("灵芝"));
    }

    /** ctx > 赠送: the sword picked in the picker (11) goes to the second player. */
    @Test
    public void cAGiftLeavesTheBag() throws Exception {
        final ItemData sword = ShopTest.bagItem("青锋剑");
        ComponentFactory.getInstance().closeWindow(50);
        GameState.map = IsoMap.getInstance().getObjectById(2000001);
        MainScreen.getInstance().acceptInput("赠送");
        TradeScreen picker = (TradeScreen) ClientHarness.waitForScreen("the picker (11)", 11);
        ShopTest.select(picker, sword);
        ShopTest.choose(picker, picker.listView, "赠送");
        ClientHarness.waitForMessage("你将青锋剑赠送给了路人甲");
        ClientHarness.waitFor("the sword out of the bag", new Callable<Boolean>() {
            public Boolean call() {
                return !UnitRegistry.getInventory().contains(sword);
            }
        });
        ComponentFactory.getInstance().closeWindow(11);
    }

    // ---- the user's steps

    /** ctx > 交易 on the second player (1056/1); the stand-in accepts (1056/5) and puts up its herbs (1008/2). */
    private static PlayerTradeScreen openTrade() throws Exception {
        ComponentFactory.getInstance().closeWindow(50);
        GameState.map = IsoMap.getInstance().getObjectById(2000001);
        MainScreen.getInstance().acceptInput("交易");
        final PlayerTradeScreen trade = (PlayerTradeScreen) ClientHarness.waitForScreen("the trade screen (16)", 16);
        ClientHarness.waitFor("the second player's offer", new Callable<Boolean>() {
            public Boolean call() {
                return trade.tradeItems.size() == 1 && "路人甲".equals(trade.partnerName);
            }
        });
        return trade;
    }

    /** An empty cell of the own side opens the picker (11); 交易 marks the item, 完成 hands the choice back. */
    private static void putUp(PlayerTradeScreen trade, ItemData item) throws Exception {
        trade.onDetach(trade.findItem(16004));
        TradeScreen picker = (TradeScreen) ClientHarness.waitForScreen("the picker (11)", 11);
        ShopTest.select(picker, item);
        ShopTest.choose(picker, picker.listView, "交易");
        picker.onBack();
        assertNotNull(((TileGrid) trade.findItem(16004)).currentItem());
    }
}
