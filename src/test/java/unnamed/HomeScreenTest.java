package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.ClientHarness.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.HttpGateway;

/** The home screen's entries (310) and the account panel (114), as a user takes them from the home screen. */
public class HomeScreenTest {

    private static HttpGateway gateway;

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        // what README's -Dgateway= does for a user: the HTTP transport posts to the stand-in's listener
        gateway = new HttpGateway(stub, 0);
        gateway.start();
        System.setProperty("gateway", "http://127.0.0.1:" + gateway.getPort());
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
        gateway.close();
    }

    @Before
    public void backToHomeScreen() throws Exception {
        forget("KEY_ACCOUNT");
        forget("KEY_LOGIN_SERVER");
        GameConfig.defaultFlag = 0;
        newSession();
    }

    /** 310012 on a channel of 70-119 opens 114 at depth 2; the stand-in answers from its accounts. */
    @Test
    public void retrievingAPasswordAnswersFromTheStandInsAccounts() throws Exception {
        String account = newAccount("lost");
        register(account, "pass7");
        GameConfig.defaultFlag = 70; // as res/channel.o gives it
        HomeScreen home = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
        home.onDetach(home.findItem(310012));
        AccountPanel panel = (AccountPanel) waitForScreen("the retrieve-password panel (114)", 114);
        assertEquals(2, panel.getDepth());
        submit(panel, account, "13800000000", "13900000000");
        waitForChat("两次输入的手机号码不一致");
        submit(panel, account, "13800000000", "13800000000");
        waitForMessage("密码已发送到绑定的手机。");
        ComponentFactory.getInstance().closeWindow(50); // a message arriving while one shows is cleared (createTextFieldWithLimit)
        submit(panel, account + "no", "13800000000", "13800000000");
        waitForMessage("无此账号");
    }

    /** 网络设置 -> CMWAP: the HTTP transport (HttpPoster) through the stand-in's gateway, register and log in. */
    @Test
    public void cmwapReachesTheServerList() throws Exception {
        choose("CMWAP");
        try {
            assertEquals(HttpPoster.class, NetManager.getInstance().mainConn.getClass());
            String account = newAccount("wap");
            register(account, "pass8");
            login(account, "pass8");
            assertEquals("示例一区", ((ListItem) serverList().serverList.itemAt(0)).text);
        } finally {
            newSession();
            choose("CMNET");
        }
    }

    /** The panel's checks: the client's own (empty field, passwords differ) and the stand-in's 1055/1 (too short, illegal characters). */
    @Test
    public void registrationChecksGetTheClientsMessages() throws Exception {
        HomeScreen home = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
        home.onDetach(home.findItem(310011));
        AccountPanel panel = (AccountPanel) waitForScreen("the registration panel (114)", 114);
        submit(panel, "", "pass9", "pass9");
        waitForChat("请输入完整的信息");
        submit(panel, newAccount("differ"), "pass9", "pass0");
        waitForChat("两次输入的密码不一致");
        submit(panel, newAccount("short"), "p9", "p9");
        waitForMessage("账号或密码中有非法字符。");
        ComponentFactory.getInstance().closeWindow(50);
        submit(panel, newAccount("odd") + "-_", "pass9", "pass9");
        waitForMessage("账号或密码中有非法字符。");
        assertNotNull("the panel stays open", ComponentFactory.getInstance().getExisting(114));
    }

    private static void submit(AccountPanel panel, String account, String first, String second) {
        ((TextEditor) panel.findItem(114007)).setText(account);
        ((TextEditor) panel.findItem(114008)).setText(first);
        ((TextEditor) panel.findItem(114011)).setText(second);
        panel.onDetach(panel.findItem(114009));
    }

    /** 310014 opens the menu {CMNET, CMWAP}; its list 28001 hands the chosen label back to the home screen. */
    private static void choose(String transport) throws Exception {
        HomeScreen home = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
        home.onDetach(home.findItem(310014));
        PopupMenu menu = (PopupMenu) ComponentFactory.getInstance().peekTop();
        menu.list.setCursor(transport.equals("CMWAP") ? 1 : 0);
        menu.onDetach(menu.list);
    }
}
