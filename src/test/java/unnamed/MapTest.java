package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

public class MapTest {
    /**
     * IsoMap draws into an off-screen image and asks the canvas for pointer support, so a
     * headless MicroEmulator device must be up (as `Headless` starts it, without a MIDlet). The
     * canvas is allocated without its constructor, which would start the game thread.
     */
    @BeforeClass
    public static void startDevice() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // A stand-in device left by another test class would break the launcher's set-up.
        Field current = DeviceFactory.class.getDeclaredField("device");
        current.setAccessible(true);
        current.set(null, null);
        Headless headless = new Headless();
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((Common) emulator.get(headless)).initParams(
                new ArrayList(Arrays.asList(new String[] { "--rms", "memory" })),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object canvas = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, MainCanvas.class);
        Field device = javax.microedition.lcdui.Displayable.class.getDeclaredField("device");
        device.setAccessible(true);
        device.set(canvas, DeviceFactory.getDevice());
        Field instance = MainCanvas.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, canvas);
    }

    /**
     * A fresh 5 x 5 map; each listed cell gets its bit in the plane, which blocks it.
     */
    private static IsoMap mapWithBlocked(int[][] cells) {
        IsoMap.resetInstance();
        IsoMap map = IsoMap.getInstance();
        map.setBounds((byte) 0, (byte) 5, (byte) 5);
        byte[] bits = new byte[(5 * 5 + 7) / 8];
        for (int i = 0; i < cells.length; i++) {
            int bit = cells[i][0] + 5 * cells[i][1];
            bits[bit / 8] |= 1 << (bit % 8);
        }
        map.readPassableBits(bits);
        return map;
    }

    @Test
    public void looksUpTilesAndTheirPassability() {
        IsoMap map = mapWithBlocked(new int[][] { { 2, 1 }, { 4, 4 } });
        // isPassable answers "blocked": set bits and cells off the map.
        assertTrue(map.isPassable(2, 1));
        assertTrue(map.isPassable(4, 4));
        assertFalse(map.isPassable(1, 2));
        assertFalse(map.isPassable(0, 0));
        assertTrue(map.isPassable(-1, 0));
        assertTrue(map.isPassable(5, 2));
        // tileToScreen gives a tile's top corner; the point half a tile below it maps back.
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                Point p = map.tileToScreen(x, y);
                Point tile = map.screenToTile(p.x, p.y + IsoMap.tileHeight / 2);
                assertEquals("x of " + x + "," + y, x, tile.x);
                assertEquals("y of " + x + "," + y, y, tile.y);
            }
        }
    }

    @Test
    public void routesAroundABlockedWall() {
        IsoMap map = mapWithBlocked(new int[][] { { 2, 1 }, { 2, 2 }, { 2, 3 } });
        Vector path = new Vector();
        assertTrue(new PathFinder().findPath(new Point(0, 2), new Point(4, 2), 5, 5, 2000, false, path));
        Point last = new Point(0, 2);
        for (int i = 0; i < path.size(); i++) {
            Point step = (Point) path.elementAt(i);
            assertTrue("step " + i + " is one tile", Math.abs(step.x - last.x) <= 1 && Math.abs(step.y - last.y) <= 1);
            assertFalse("step " + i + " is free", map.isPassable(step.x, step.y));
            last = step;
        }
        assertEquals(4, last.x);
        assertEquals(2, last.y);
    }

    @Test
    public void findsNoRouteToAWalledInGoal() {
        mapWithBlocked(new int[][] { { 3, 3 }, { 3, 4 }, { 4, 3 } });
        Vector path = new Vector();
        assertFalse(new PathFinder().findPath(new Point(0, 0), new Point(4, 4), 5, 5, 2000, false, path));
        assertEquals(0, path.size());
    }
}
