package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 菜单 > 系统设置 > 设置 (23) and its 系统快捷键设置 (314, 313), on the map against the stand-in. */
public class SettingsTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("set");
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
        waitFor("the bag item the stand-in sends on entering (1008)", new Callable<Boolean>() {
            public Boolean call() {
                return UnitRegistry.getInventory().size() > 0;
            }
        });
        final ItemData item = (ItemData) UnitRegistry.getInventory().elementAt(0);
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
        waitForMessage("使用了" + item.title);
        assertEquals(count - 1, item.stackCount);
    }

    private static SystemSettingsScreen openSettings() throws Exception {
        MainScreen.getInstance().acceptInput("设置");
        return (SystemSettingsScreen) waitForScreen("设置 (23)", 23);
    }

    /** Fires the entry with that label in the popup list on top (28). */
    static void choose(String label) throws Exception {
        PopupMenu menu = (PopupMenu) waitForScreen("a popup list (28)", 28);
        Vector items = (Vector) field(LinkedPicker.class, "items").get(menu.list);
        assertTrue(label + " in " + items, menu.list.setSelectedIndex(items.indexOf(label)));
        menu.onDetach(menu.list);
    }
}
