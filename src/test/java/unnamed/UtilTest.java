/*
 * Checks the client's time, decimal and bar formatting, the record-store string cache, and that a
 * saved login server and account come back from the settings store, all without an emulator
 * window. One class-level setup installs proxy objects for MicroEmulator and the device, so
 * RecordStore keeps its records in memory and fonts come from the desktop font manager. The tests
 * after it share that static state.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

public class UtilTest {
    /**
     * RecordStore asks MicroEmulator for its store manager (an in-memory one is enough here), and
     * the fonts that MainScreen's classes measure come from the device's font manager.
     */
    @BeforeClass
    public static void useMemoryRecordStoresAndFonts() {
        MIDletBridge.setMicroEmulator((MicroEmulator) stub(MicroEmulator.class, "getRecordStoreManager",
                new MemoryRecordStoreManager()));
        DeviceFactory.setDevice((Device) stub(Device.class, "getFontManager", new J2SEFontManager()));
    }

    /**
     * Builds a dynamic proxy for the given interface that answers one method by name with the
     * given value. Every other method returns false if it returns boolean, otherwise null.
     */
    private static Object stub(Class type, final String getter, final Object value) {
        return Proxy.newProxyInstance(UtilTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Boolean.FALSE rather than null, because a proxy returning null for a primitive
                // boolean would throw when the caller unboxes it.
                return getter.equals(method.getName()) ? value
                        : method.getReturnType() == boolean.class ? (Object) Boolean.FALSE : null;
            }
        });
    }

    @Test
    public void formatsTimesAndDecimalsAsScreensShowThem() {
        // 3725 seconds is 1 h 2 min 5 s; each part is padded to two digits.
        assertEquals("01:02:05", GameUtils.formatTime(3725));
        // 360000 seconds is 100 hours, so the hours are not capped at two digits.
        assertEquals("100:00:00", GameUtils.formatTime(360000));
        assertEquals("1.50", GameUtils.formatFloat(1.5f));
        // 2.349 gives "2.34": digits past the second are dropped, not rounded up.
        assertEquals("2.34", GameUtils.formatFloat(2.349f));
        // A 32-pixel bar for 37 of 100.
        assertEquals(11, GameUtils.scale(32, 100, 37));
    }

    @Test
    public void persistentCacheKeepsOneRecordPerKey() throws Exception {
        // The in-memory store starts empty, so a key never written reads as null.
        assertNull(PersistentCache.readString("KEY_TEST"));
        PersistentCache.writeString("KEY_TEST", "甲|1");
        PersistentCache.writeString("KEY_TEST", "乙|2");
        assertEquals("乙|2", PersistentCache.readString("KEY_TEST"));
        // The second write replaced the first record instead of adding one.
        assertEquals(1, RecordStore.openRecordStore("KEY_TEST", false).getNumRecords());
    }

    @Test
    public void savedServerPickComesBackWithItsName() {
        EntryList server = new EntryList(4);
        server.entries[0] = new IntValue(3);
        server.entries[1] = new StringValue("紫霞");
        server.entries[2] = new IntValue(0);
        server.entries[3] = new IntValue(7);
        GameUi.saveLoginServer(server);
        SettingsStore.saveLoginServer();
        SettingsStore.saveAccount("player1", "secret", 1, 0);
        // Cleared so the parts compared below are the ones loadSettings reads back.
        SettingsStore.loginServer = null;

        SettingsStore.loadSettings();
        // The four entries come back as strings, in their saved order.
        assertArrayEquals(new String[] { "3", "紫霞", "0", "7" }, SettingsStore.loginServerParts);
        assertEquals("player1|secret|1|0", PersistentCache.readString("KEY_ACCOUNT"));
    }
}
