package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import stub.GameServerStub;

/**
 * The steps every test of a job shares, as a user takes them: MicroEmulator starts MyMidlet (as its
 * Headless launcher does), the client talks to the stand-in game server started here on a free
 * port, and each user action is the screen's own handler (the fire hook of a widget, the entry a
 * menu hands back). Every check waits (at most 10 s) for what the client itself shows. Each test
 * class runs in a JVM of its own (pom.xml), so start() is called once per class.
 */
final class ClientHarness {

    static final long TIMEOUT = 10000L;

    static GameServerStub stub;
    private static Thread stubThread;
    private static int accounts;

    private ClientHarness() {
    }

    /** The stand-in on a free port, then the MIDlet as `Headless --rms memory --appclassloader system` runs it. */
    static void start() throws Exception {
        start(false);
    }

    /**
     * firstRun: no transport stored on the phone, so the boot probes the connection (MainCanvas.run)
     * over channel data handed in as a download (UnitMover.buffer) that names the stand-in's port;
     * this returns once the probe has its answer (it ends the connect wait).
     */
    static void start(boolean firstRun) throws Exception {
        stub = new GameServerStub(0);
        stubThread = new Thread(stub, "stand-in game server");
        stubThread.setDaemon(true);
        stubThread.start();

        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "work.main.MyMidlet"));
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                true, false), J2SEDevice.class);
        // MIDP's Displayable gets its device in its constructor: a canvas that another test made
        // before this emulator existed cannot be shown, so the MIDlet builds its own.
        field(MainCanvas.class, "instance").set(null, null);
        if (firstRun) {
            ByteArrayOutputStream channel = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(channel);
            out.writeUTF("");
            out.writeShort(0);
            out.writeUTF("127.0.0.1:" + stub.getPort());
            UnitMover.buffer = channel.toByteArray();
        } else {
            // What choosing CMNET on the home screen stores: socket transport, no probing at boot,
            // so the client connects only when the user logs in (startup-protocol.md 1.2).
            PersistentCache.writeString("KEY_CONNECT_TYPE", "1");
        }
        // Surefire tries a failed test again in the same JVM: the last run's home screen and
        // connections are still there, so wait for this boot's own (it reads channel.o first).
        final WidgetContainer lastHome = ComponentFactory.getInstance().getExisting(310);
        GameConfig.serverAddress = null;
        emulator.initMIDlet(true);

        waitFor("the home screen (310) and the connections the boot builds after it", new Callable<Boolean>() {
            public Boolean call() {
                WidgetContainer home = ComponentFactory.getInstance().getExisting(310);
                return GameConfig.serverAddress != null && home != null && home != lastHome
                        && NetManager.getInstance().mainConn != null;
            }
        });
        // The boot has read /res/channel.o by now (it does so before opening 310): point the
        // login address at the stand-in's port. NetManager.getServerUrl reads it at each login.
        GameConfig.serverAddress = "127.0.0.1:" + stub.getPort();
        if (firstRun) {
            UnitMover.buffer = null; // read by the boot alone here; the world map reads it too
            waitFor("the probe's answer", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !field(MainCanvas.class, "connectWaiting").getBoolean(null);
                }
            });
        }
    }

    static void stop() throws Exception {
        newSession();
        stub.close();
        stubThread.join(TIMEOUT);
        // MainCanvas.run loops for as long as the program runs and has no way to be told to stop;
        // end it so later test classes do not share the screens with it.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (isFrameLoop(e.getValue())) {
                stopThread(e.getKey());
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void stopThread(Thread t) throws InterruptedException {
        try {
            t.stop();
            t.join(TIMEOUT);
        } catch (UnsupportedOperationException e) {
            // newer JVMs cannot stop a thread; it then ends with the test JVM
        }
    }

    /**
     * Where each test starts, as a new user does: the home screen, logged out, no account saved on
     * the phone (with one saved, home button 310011 logs in with it instead of registering).
     */
    static void backToHomeScreen() throws Exception {
        forget("KEY_ACCOUNT");
        forget("KEY_LOGIN_SERVER");
        newSession();
    }

    /**
     * Closes the connections as NetManager.logout does first, waits for their readers to end (one that
     * finds its socket closed logs out on its own thread, SocketClient.run: "网络连接错误！" or
     * "断开连接！"; a logout here at the same time would walk the same caches) and for the packets
     * already received to be handled, then logs out with nothing left, so nothing lands on the next
     * session.
     */
    static void newSession() throws Exception {
        NetManager manager = NetManager.getInstance();
        if (manager.mainConn != null) {
            manager.mainConn.onClose();
        }
        if (manager.subConn != null) {
            manager.subConn.onClose();
        }
        long end = System.currentTimeMillis() + TIMEOUT;
        while (connectionThreads() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // a frame that throws skips NetManager.processPending; each logout lets the next frames run
        for (int i = 0; i < 5 && pendingPackets() > 0; i++) {
            NetManager.logout("");
            for (int wait = 0; wait < 100 && pendingPackets() > 0; wait++) {
                Thread.sleep(20);
            }
        }
        NetManager.logout("");
        waitForScreen("the home screen (310)", 310);
    }

    private static int pendingPackets() throws Exception {
        return ((Vector) field(NetManager.class, "pendingStreams").get(NetManager.getInstance())).size();
    }

    /** Threads running SocketClient's reader or its SendLoop. */
    private static int connectionThreads() {
        int count = 0;
        for (StackTraceElement[] frames : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : frames) {
                if (frame.getMethodName().equals("run") && (frame.getClassName().equals(SocketClient.class.getName())
                        || frame.getClassName().equals(SendLoop.class.getName()))) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    static void forget(String key) throws Exception {
        try {
            RecordStore.deleteRecordStore(key);
        } catch (RecordStoreNotFoundException e) {
            // nothing saved
        }
    }

    /** Register, log in, pick the server, create a role and enter with it; returns when the map and HUD are drawn. */
    static void enterTheMap(String prefix) throws Exception {
        String account = newAccount(prefix);
        register(account, "pass2");
        login(account, "pass2");
        ServerSelectScreen servers = serverList();
        // grid 10016 fired on the first server: 1051 -> 1052 -> game connection -> 1080 sub 0, no role yet
        servers.serverList.setCursorRow(0);
        servers.onDetach(servers.serverList);
        LevelSelectScreen create = (LevelSelectScreen) waitForScreen("the create-role screen (354)", 354);
        // the 1080 sub 4 reply puts a name the server offers into field 354015
        final TextEditor name = (TextEditor) create.findItem(354015);
        waitFor("a name offered by 1080 sub 4", new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().length() > 0;
            }
        });
        String roleName = name.getText();
        create.onDetach(create.findItem(354016));
        final RoleSelectScreen roles = (RoleSelectScreen) waitForScreen("the role list (14)", 14);
        waitFor("the new role in the role list (1080 sub 0)", new Callable<Boolean>() {
            public Boolean call() {
                return roles.roles.get(0) != null;
            }
        });
        Hero role = (Hero) roles.roles.get(0);
        assertEquals(roleName, role.getName());
        // grid 14001 fired on the role's row opens the menu {"进入游戏", "返回"}; its list 28001
        // fired on the first entry hands "进入游戏" to the screen, which sends 1080 sub 0 with the role
        ((TileGrid) roles.findItem(14001)).setCursorRow(0);
        roles.onDetach(roles.findItem(14001));
        PopupMenu menu = (PopupMenu) ComponentFactory.getInstance().peekTop();
        menu.onDetach(menu.findItem(28001));
        waitFor("the hero (1006)", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player != null;
            }
        });
        assertEquals(role.getId(), GameState.player.getId());
        waitFor("the map loaded: 61 closed, the HUD (3) on top and drawn", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(61) == null
                        && ComponentFactory.getInstance().peekTop() instanceof MainScreen
                        && !MainCanvas.getInstance().skipRender;
            }
        });
    }

    /** Logs in with a seeded account (its one role), picks the server and enters the map with the role. */
    static void enterAs(String account, String password) throws Exception {
        login(account, password);
        ServerSelectScreen servers = serverList();
        servers.serverList.setCursorRow(0);
        servers.onDetach(servers.serverList);
        final RoleSelectScreen roles = (RoleSelectScreen) waitForScreen("the role list (14)", 14);
        waitFor("the account's role (1080 sub 0)", new Callable<Boolean>() {
            public Boolean call() {
                return roles.roles.get(0) != null;
            }
        });
        ((TileGrid) roles.findItem(14001)).setCursorRow(0);
        roles.onDetach(roles.findItem(14001));
        choose("进入游戏");
        waitFor("the map with the HUD (3)", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player != null && ComponentFactory.getInstance().peekTop() instanceof MainScreen;
            }
        });
    }

    // ---- user actions, each through the screen's own handler

    static String newAccount(String prefix) {
        return prefix + (++accounts) + "x" + (System.nanoTime() % 100000);
    }

    /** Home screen 310011 (no saved account) opens the registration panel 114; 114009 submits it. */
    static void submitRegistration(String account, String password) throws Exception {
        AccountPanel panel = (AccountPanel) ComponentFactory.getInstance().getExisting(114);
        if (panel == null) {
            HomeScreen home = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
            home.onDetach(home.findItem(310011));
            panel = (AccountPanel) waitForScreen("the registration panel (114)", 114);
        }
        assertEquals("registration", 0, panel.getDepth());
        ((TextEditor) panel.findItem(114007)).setText(account);
        ((TextEditor) panel.findItem(114008)).setText(password);
        ((TextEditor) panel.findItem(114011)).setText(password);
        panel.onDetach(panel.findItem(114009));
    }

    static void register(String account, String password) throws Exception {
        submitRegistration(account, password);
        waitForMessage("恭喜您，注册成功。");
        waitFor("the registration panel to close", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(114) == null;
            }
        });
        // The other steps start from a new session, as after backing out of the server list
        // (loginRightAfterRegisteringReachesTheServerList keeps the registration's connection).
        newSession();
    }

    /** Home screen 310010 shows the login popup (screen 2); a tap on its button 2006 sends 1077. */
    static void login(String account, String password) throws Exception {
        final HomeScreen home = (HomeScreen) ComponentFactory.getInstance().getExisting(310);
        home.onDetach(home.findItem(310010));
        LoginPanel popup = home.mainMenu;
        assertTrue("the login popup is shown", popup.isEnabled());
        ((TextEditor) popup.findItem(2002)).setText(account);
        ((TextEditor) popup.findItem(2004)).setText(password);
        if (ComponentFactory.getInstance().getExisting(50) != null) {
            HudMenuTest.tap(1, 1); // a message still shown (注册成功, a refusal) closes at a tap
        }
        waitFor("the home screen on top", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().peekTop() == home;
            }
        });
        Widget login = popup.findItem(2006);
        HudMenuTest.tap(login.posX + login.width / 2, login.posY + login.height / 2); // a tap, as a user's
    }

    // ---- what the client shows

    /** Fires the entry with this label in the menu on top (28/29/30), as its list 28001 does. */
    static void choose(final String label) throws Exception {
        waitFor("a menu offering " + label, new Callable<Boolean>() {
            public Boolean call() {
                PopupMenu menu = (PopupMenu) ComponentFactory.getInstance().peekTop();
                for (int i = 0; i < menu.list.getItemCount(); i++) {
                    menu.list.setCursor(i);
                    if (label.equals(menu.list.getSelectedItem())) {
                        return true;
                    }
                }
                return false;
            }
        });
        PopupMenu menu = (PopupMenu) ComponentFactory.getInstance().peekTop();
        menu.onDetach(menu.list);
    }

    static ServerSelectScreen serverListFilled() {
        ServerSelectScreen screen = (ServerSelectScreen) ComponentFactory.getInstance().getExisting(10);
        return screen != null && screen.serverList != null && screen.serverList.itemCount() > 0
                && screen.serverList.itemAt(0) != null ? screen : null;
    }

    static ServerSelectScreen serverList() throws Exception {
        waitFor("the server list (10) filled from the 1077 reply", new Callable<Boolean>() {
            public Boolean call() {
                return serverListFilled() != null;
            }
        });
        return serverListFilled();
    }

    static WidgetContainer waitForScreen(String what, final int id) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(id) != null;
            }
        });
        return ComponentFactory.getInstance().getExisting(id);
    }

    /** Waits until the message box (screen 50) shows the text. */
    static void waitForMessage(final String text) throws Exception {
        waitFor("the message \"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownMessage().indexOf(text) >= 0;
            }
        });
    }

    /** The lines of the message box (screen 50), as its Selector 50001 laid them out. */
    static String shownMessage() throws Exception {
        TextInputPanel box = (TextInputPanel) ComponentFactory.getInstance().getExisting(50);
        if (box == null || box.titleLabel == null) {
            return "";
        }
        return shownText(box.titleLabel);
    }

    /** The text a Selector shows, a line each, as its TextFormat lines hold it. */
    static String shownText(Selector selector) throws Exception {
        StringBuffer shown = new StringBuffer();
        Vector lines = (Vector) field(Selector.class, "items").get(selector);
        for (int i = 0; i < lines.size(); i++) {
            Vector elements = (Vector) field(TextFormat.class, "items").get(lines.elementAt(i));
            for (int j = 0; j < elements.size(); j++) {
                Object element = elements.elementAt(j);
                if (element instanceof TextElement) {
                    shown.append(((TextElement) element).text);
                }
            }
            shown.append('\n');
        }
        return shown.toString();
    }

    static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.call().booleanValue()) {
                    return;
                }
            } catch (RuntimeException e) {
                // a screen still being built
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what + "; screens " + screens() + "; message box: " + shownMessage()
                + "; login connection: " + connection(NetManager.getInstance().mainConn) + "; frame loop at " + frameLoop());
    }

    /** The ids of the screens on the client's stack, bottom first. */
    static String screens() throws Exception {
        Vector stack = (Vector) field(ScreenStack.class, "stack").get(ComponentFactory.getInstance());
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < stack.size(); i++) {
            ids.append(' ').append(((WidgetContainer) stack.elementAt(i)).ownerId);
        }
        return "[" + ids + " ]";
    }

    static String connection(AbstractConnection c) {
        if (!(c instanceof SocketClient)) {
            return String.valueOf(c);
        }
        SocketClient socket = (SocketClient) c;
        return socket.url + " closed=" + socket.closed + " reader=" + socket.connectThread + " queued=" + socket.queue.size();
    }

    static String frameLoop() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (isFrameLoop(e.getValue())) {
                return Arrays.asList(e.getValue()).subList(0, Math.min(8, e.getValue().length)).toString();
            }
        }
        return "(not running)";
    }

    static boolean isFrameLoop(StackTraceElement[] frames) {
        for (StackTraceElement frame : frames) {
            if (frame.getClassName().equals(MainCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                return true;
            }
        }
        return false;
    }

    // ---- the notice panel (screen 9) that showChat fills, e.g. a form's own check

    /** Waits until the notice panel (screen 9) shows the text. */
    /** Until the client takes keys again: while it waits for a reply (its connect wait) a key is ignored. */
    static void waitForKeys() throws Exception {
        waitFor("the client to take keys (no connect wait)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !field(MainCanvas.class, "connectWaiting").getBoolean(null)
                        && !field(MainCanvas.class, "connectTimeoutActive").getBoolean(null);
            }
        });
    }

    static void waitForChat(final String text) throws Exception {
        waitFor("the notice \"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                TextPanel panel = (TextPanel) ComponentFactory.getInstance().getExisting(9);
                return shownText(panel.bodyView).indexOf(text) >= 0;
            }
        });
    }

    // ---- character info and skills

    /** The choice a menu entry hands to the map screen (菜单 > X > Y hands over Y). */
    static void chooseOnTheMap(String entry) {
        MainScreen.getInstance().acceptInput(entry);
    }

    /**
     * Selects a row of a list as a user's key or tap does; a list not yet laid out (its scroll bar
     * not there before its first frame) is tried again.
     */
    static void selectRow(final Selector list, final int row) throws Exception {
        waitFor("row " + row + " selected", new Callable<Boolean>() {
            public Boolean call() {
                list.setSelectedAndScroll(row);
                return list.getSelected() == row;
            }
        });
    }

    /** 菜单 > 角色信息 > 人物技能, its 帮派 tab (1132/0): the guild and life skills, the cursor on skill `index`. */
    static SkillDetailPanel guildTab(final int index) throws Exception {
        chooseOnTheMap("人物技能");
        SkillTabPanel tabs = (SkillTabPanel) waitForScreen("the skill panel (203)", 203);
        LinkedPicker bar = (LinkedPicker) tabs.findItem(203001);
        bar.setCursor(2);
        tabs.onBlur(bar);
        final SkillDetailPanel page = tabs.skillPage;
        waitFor("the guild skills (1132/0)", new Callable<Boolean>() {
            public Boolean call() {
                return page.getDepth() == 2 && page.list.itemAt(index) != null;
            }
        });
        page.list.setCursor(index);
        return page;
    }
}
