package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start path as a user walks it (ClientHarness: MyMidlet in MicroEmulator against the stand-in). */
public class StartPathTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start(true);
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    @Before
    public void startAsANewUser() throws Exception {
        backToHomeScreen();
    }

    /**
     * A first run (no transport stored) probes the connection at the start: the stand-in's answer
     * ends the probing, so the main loop's 30 s check does not cut the connection the user then logs
     * in over; the socket transport the probe found stays.
     */
    @Test
    public void theProbesAnswerEndsAFirstRunsProbing() throws Exception {
        assertTrue("probing ended", NetManager.hasFlag(NetManager.TRANSPORT_SETTLED));
        assertTrue("sockets kept", NetManager.legacyMode);
    }

    @Test
    public void loginReachesTheServerList() throws Exception {
        String account = newAccount("login");
        register(account, "pass1");
        login(account, "pass1");
        ServerSelectScreen servers = serverList();
        assertEquals("示例一区", ((ListItem) servers.serverList.itemAt(0)).text);
        assertNull("the 1077 reply closes the home screen", ComponentFactory.getInstance().getExisting(310));
    }

    @Test
    public void pickingAServerAndCreatingARoleReachesTheMap() throws Exception {
        // 1010 events 12/13, the 1502 reply and event 14 finish the loading: 61 closes, and the
        // main loop, held while the loading screen painted its own frames, draws the map and HUD
        enterTheMap("role");
        // a message on the HUD (as PacketDispatcher shows a result) slides in, holds 3 s and hides
        final MessageBatcher panel = (MessageBatcher) field(MainScreen.class, "messagePanel").get(MainScreen.getInstance());
        MainScreen.getInstance().showResult(new Value[] { new StringValue("任务完成") }, (byte) 3);
        waitFor("the HUD message slid in", new Callable<Boolean>() {
            public Boolean call() {
                return !panel.scrollingIn && panel.lines.posY == 1;
            }
        });
        waitFor("the HUD message hidden after its hold", new Callable<Boolean>() {
            public Boolean call() {
                return !panel.isEnabled();
            }
        });
    }

    /**
     * What a new user does: register, then press login in the popup that the 1055 reply filled,
     * on the same login connection.
     */
    @Test
    public void loginRightAfterRegisteringReachesTheServerList() throws Exception {
        String account = newAccount("fresh");
        submitRegistration(account, "pass5");
        waitForMessage("恭喜您，注册成功。");
        login(account, "pass5");
        serverList();
    }

    @Test
    public void aWrongPasswordGetsTheClientsRefusal() throws Exception {
        String account = newAccount("wrong");
        register(account, "right");
        login(account, "wrong");
        waitForMessage("错误的账号或密码");
        assertNull("no server list after a refusal", serverListFilled());
        // the empty server list stays over the popup until 返回 (a logout); then the right password logs in
        ComponentFactory.getInstance().getExisting(10).onBack();
        login(account, "right");
        serverList();
    }

    @Test
    public void registeringAnExistingAccountGetsTheClientsMessage() throws Exception {
        String account = newAccount("twice");
        register(account, "pass4");
        submitRegistration(account, "pass4");
        waitForMessage("已存在此账号，请重新输入账号名。");
        assertNotNull("the registration panel stays open", ComponentFactory.getInstance().getExisting(114));
    }

}
