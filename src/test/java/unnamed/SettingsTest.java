package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 菜单 > 系统设置 > 设置 (23) and its 系统快捷键设置 (314, 313), 联系GM and 退出游戏, on the map against the
 * stand-in. By name, so that 退出游戏 (which logs out) comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
    }

    /** On the map (again, should a test have lost the session), with no message box up. */
    @Before
    public void onTheMap() throws Exception {
        if (ComponentFactory.getInstance().getExisting(3) == null) {
            forget("KEY_ACCOUNT"); // the home screen then registers (310011) instead of logging in
            forget("KEY_LOGIN_SERVER");
            newSession();
            enterTheMap("set");
        }
        waitFor("the message box to close (a second message within its 3 s shows empty)", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(50) == null;
            }
        });
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    /** 聊天条数 set to 3行 is what the chat box reads, is saved on leaving, and is what a new start reads back. */
    @Test
    public void aSettingIsKeptInTheRecordStore() throws Exception {
        SystemSettingsScreen settings = openSettings();
        Selector rows = (Selector) settings.findItem(23003);
        rows.setSelectedAndScroll(0);
        settings.onDetach(rows);
        choose("3行");
        assertEquals(3, MainScreen.lineCount);
        settings.onBack();
        assertEquals("3|", PersistentCache.readString("KEY_SYSTEM").substring(0, 2));
        // what MainCanvas.run reads when the MIDlet starts again
        MainScreen.lineCount = 1;
        SettingsStore.loadSettings();
        assertEquals(3, MainScreen.lineCount);
    }

    /** A bag item put on key 5 (slot 4) outside battle; key 5 on the map then uses it (1009/4). */
    @Test
    public void aShortcutKeyUsesTheItemPutOnIt() throws Exception {
        waitFor("a usable bag item, as the stand-in sends the bag on entering (1008)", new Callable<Boolean>() {
            public Boolean call() {
                return usable() != null;
            }
        });
        final ItemData item = usable();
        final int count = item.stackCount;
        SystemSettingsScreen settings = openSettings();
        Selector rows = (Selector) settings.findItem(23003);
        rows.setSelectedAndScroll(9);
        settings.onDetach(rows);
        ShortcutDialog keys = (ShortcutDialog) waitForScreen("系统快捷键设置 (314)", 314);
        Selector slots = (Selector) keys.findItem(314004);
        slots.setSelectedAndScroll(4);
        keys.onDetach(slots);
        choose("设置");
        ShortcutSelector picker = (ShortcutSelector) waitForScreen("the item picker (313)", 313);
        picker.mode.setSelectedIndex(1);
        picker.onDetach(picker.mode);
        picker.itemList5.setSelectedAndScroll(0);
        picker.onDetach(picker.itemList5);
        choose("设置");
        waitFor("key 5 holding the item (1523 sub 3)", new Callable<Boolean>() {
            public Boolean call() {
                ItemRef ref = ItemList.getInstance((byte) 0).getItem(4);
                return ref.type == 1 && item.title.equals(ref.name);
            }
        });
        keys.notifyClosed();
        settings.notifyClosed();
        assertTrue(MainScreen.getInstance().dispatchKey(14));
        waitForMessage("使用" + item.title);
        assertEquals(count - 1, item.stackCount);
    }

    /** The first bag item that can be used outside battle (the ones the shortcut picker lists). */
    private static ItemData usable() {
        for (int i = 0; i < UnitRegistry.getInventory().size(); i++) {
            ItemData item = (ItemData) UnitRegistry.getInventory().elementAt(i);
            if (item.hasFlag(2)) {
                return item;
            }
        }
        return null;
    }

    private static SystemSettingsScreen openSettings() throws Exception {
        MainScreen.getInstance().acceptInput("设置");
        return (SystemSettingsScreen) waitForScreen("设置 (23)", 23);
    }

    /** 系统设置 > 退出游戏: the stand-in's text (1054/8) in 395, then 退出游戏 logs out to the home screen. */
    @Test
    public void exitingLogsOutToTheHomeScreen() throws Exception {
        MainScreen.getInstance().acceptInput("退出游戏");
        final GroupActionScreen exit = (GroupActionScreen) waitForScreen("退出游戏 (395)", 395);
        waitFor("the stand-in's text in 395 (1054 sub 8)", new Callable<Boolean>() {
            public Boolean call() {
                return ((Selector) exit.findItem(395001)).getItemCount() > 0;
            }
        });
        exit.onDetach(exit.findItem(395004));
        waitForScreen("the home screen (310)", 310);
        assertTrue(GameState.player == null || ComponentFactory.getInstance().getExisting(3) == null);
    }

    /** 服务 > 联系GM: the text typed in the dialog goes out (1004 mode 2011) and the client says so. */
    @Test
    public void aMessageToTheGmIsSent() throws Exception {
        MainScreen.getInstance().acceptInput("联系GM");
        QuantityDialog dialog = (QuantityDialog) waitForScreen("the text dialog (1)", 1);
        ((TextEditor) dialog.findItem(1003)).setText("地图上看不到NPC");
        dialog.onDetach(dialog.findItem(1004));
        waitForMessage("您的建议已经提交到GM");
    }
}
