package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;
import static unnamed.ClientHarness.choose;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 菜单 > 仙晶商店 > 账号充值 (420) and a card recharge (400), which the stand-in answers as unpaid. */
public class RechargeTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("pay");
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    @Test
    public void aCardRechargeIsAnsweredUnpaid() throws Exception {
        MainScreen.getInstance().acceptInput("账号充值");
        RechargeMenuPage menu = (RechargeMenuPage) waitForScreen("账号充值 (420)", 420);
        Selector cards = (Selector) menu.findItem(420015);
        cards.setSelectedAndScroll(0); // 神州行充值卡（推荐）
        menu.onDetach(cards);
        choose("帐号充值");
        CardRechargePage page = (CardRechargePage) waitForScreen("the card page (400)", 400);
        page.onDetach(page.findItem(400007));
        choose("50元");
        ((TextEditor) page.findItem(400006)).setText("9876");
        // an empty card number: the client's own check, nothing is sent
        page.onDetach(page.findItem(400009));
        waitForMessage("账号不能为空！");
        assertNull("no confirmation", ComponentFactory.getInstance().getExisting(1));
        // the message box shows a second message only once the first has gone (createTextFieldWithLimit)
        waitFor("the message box to close (3 s)", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(50) == null;
            }
        });
        ((TextEditor) page.findItem(400004)).setText("1234567890");
        page.onDetach(page.findItem(400009));
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        confirm.onDetach(confirm.findItem(1004));
        waitForMessage("充值未到账");
        String shown = shownMessage().replace("\n", "");
        assertTrue(shown, shown.indexOf("50元，卡号1234567890") >= 0);
        assertNull(ComponentFactory.getInstance().getExisting(400));
    }

    /** 421 (账号充值 on channels 62-69, then F1 in 422): Down, fire, 购买 buys the second price, the row shown. */
    @Test
    public void theSecondPriceIsTheOneBought() throws Exception {
        CreditRechargePanel prices = (CreditRechargePanel) ComponentFactory.getInstance().getOrCreate(421);
        prices.handleCommand(Config.keyCodes[5]); // Down: 300仙晶 10个91豆
        prices.handleCommand(Config.keyCodes[6]); // fire
        choose("购买");
        waitForMessage("购买未完成：10个91豆未支付");
    }
}
