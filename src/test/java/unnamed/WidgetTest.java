/*
 * Exercises the UI widgets: a container built from a binary .ui layout, Selector wrapping,
 * scrolling and key selection, a TextFormat link past many text runs, TileGrid selection by
 * pointer and keys, and ComponentFactory's shared-slot registration. A class-level setup builds a
 * MicroEmulator device with no window, so Font.getFont works. The byte helpers write layouts in
 * the layout format, and writeLayout puts them on disk where loadUi finds them. Fonts and the
 * factory singleton are shared static state across the tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class WidgetTest {

    /** MicroEmulator's device (fonts, display) without a window: Font.getFont needs it. */
    @BeforeClass
    public static void initEmulator() throws Exception {
        // The context gives the device its fonts, input and display. No display component is
        // returned, so nothing is drawn on screen.
        EmulatorContext context = new EmulatorContext() {
            private final FontManager fonts = new J2SEFontManager();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return WidgetTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, WidgetTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    // ---- .ui layout bytes (startup-protocol.md 3.2): big-endian, strings as s16 length + UTF-8

    private static void base(DataOutputStream out, int x, int y, int w, int h, int state) throws IOException {
        // Common widget header: an int, then x, y, width and height as 16-bit values, another int,
        // then one state byte. The tests pass 8 or 8|4 as the state.
        out.writeInt(0);
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(w);
        out.writeShort(h);
        out.writeInt(0);
        out.writeByte(state);
    }

    private static void text(DataOutputStream out, String s) throws IOException {
        // The length is the UTF-8 byte count, not the character count. "OK" writes 2 and then two
        // bytes, and an empty string writes only a zero length.
        byte[] b = s.getBytes("UTF-8");
        out.writeShort(b.length);
        out.write(b);
    }

    /** Container 0,0 240x320 with a button, a text list and a 3x2 grid; focus offset 1. */
    private static byte[] layout(int id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(id);
        out.writeByte(1);
        base(out, 0, 0, 240, 320, 8);
        out.writeByte(1);
        out.write(new byte[3]);
        out.writeByte(3);
        // First child, id+1 with type byte 2. The test reads it back as a ListItem labelled OK.
        out.writeInt(id + 1);
        out.writeByte(2);
        base(out, 10, 40, 60, 20, 8 | 4);
        text(out, "OK");
        out.writeInt(0);
        out.writeByte(0);
        out.writeByte(0);
        // Child id+2 with type byte 11 and empty text, read back as a Selector.
        out.writeInt(id + 2);
        out.writeByte(11);
        base(out, 10, 70, 200, 80, 8);
        text(out, "");
        out.writeInt(id + 3);
        out.writeByte(12);
        // The grid gets a size of 0x0 here. Its size comes from the three column widths of 30 and
        // the two row heights of 25 that follow.
        base(out, 20, 160, 0, 0, 8 | 4);
        out.writeByte(3);
        out.write(new byte[] {30, 30, 30});
        out.writeByte(2);
        out.write(new byte[] {25, 25});
        out.writeByte(0);
        return bytes.toByteArray();
    }

    /**
     * Writes the layout beside the test classes where loadUi looks (ui360 below 361 px height).
     * Callers delete it afterwards, so a shipped layout with the same id is not shadowed.
     */
    private static File writeLayout(int id) throws Exception {
        // The directory the test classes were loaded from, which loadUi searches as a resource
        // root.
        File root = new File(WidgetTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // MainCanvas.isCompact picks the folder, so the file lands in the one loadUi reads for the
        // current screen height.
        File file = new File(root, (MainCanvas.isCompact ? "res/ui360/" : "res/ui/") + id + ".ui");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(layout(id));
        out.close();
        return file;
    }

    @Test
    public void loadsContainerFromUiLayout() throws Exception {
        File file = writeLayout(9100);
        WidgetContainer panel = new WidgetContainer();
        // The file is deleted even if loadUi throws, and before any assertion can fail.
        try {
            assertTrue(panel.loadUi(9100));
        } finally {
            file.delete();
        }
        assertEquals(240, panel.width);
        assertTrue(panel.findItem(9101) instanceof ListItem);
        assertTrue(panel.findItem(9102) instanceof Selector);
        TileGrid grid = (TileGrid) panel.findItem(9103);
        assertEquals(20, grid.posX);
        assertEquals(160, grid.posY);
        // The grid's size is the sum of its cells: 3×30 = 90 wide and 2×25 = 50 high.
        assertEquals(90, grid.width);
        assertEquals(50, grid.height);
        // 3 columns × 2 rows gives 6 cells.
        assertEquals(6, grid.itemCount());
        ListItem button = (ListItem) panel.findItem(9101);
        assertEquals(10, button.posX);
        assertEquals(40, button.posY);
        assertEquals("OK", button.getText());
        // The focus offset 1 picks the first child, id 9101.
        assertEquals(9101, panel.getFocusedId());
        // No file exists for 9199, so loadUi reports false.
        assertFalse(panel.loadUi(9199));
    }

    @Test
    public void selectorWrapsLongLinesAndScrollsToSelection() {
        // 80 pixels wide and five lines high.
        Selector list = new Selector(80, 5 * Config.lineHeight);
        list.addFlags(262144);
        // appendLine returns false for a line that fits and true for one that wraps. Twenty CJK
        // characters in 80 px take more than two lines.
        assertFalse(list.appendLine("ab"));
        assertTrue(list.appendLine("一二三四五六七八九十一二三四五六七八九十"));
        assertTrue(list.getTotalHeight() > 2 * Config.lineHeight);
        // Twenty more rows push the list well past its five-line page, so selecting row 15 has to
        // scroll.
        for (int i = 0; i < 20; i++) {
            list.appendLine("row " + i);
        }
        Scroller scroll = list.getScroll();
        list.setSelectedAndScroll(15);
        assertEquals(15, list.getSelected());
        assertTrue(scroll.position > 0);
        // Row 15 ends up strictly inside the visible page, clear of its top row and its last two
        // rows.
        assertTrue(15 - scroll.position > 0);
        assertTrue(15 - scroll.position < scroll.pageSize - 2);
        list.setSelectedAndScroll(0);
        assertEquals(0, scroll.position);
    }

    @Test
    public void selectorWithoutScrollFlagMovesSelectionByKeys() {
        Selector list = new Selector(80, 5 * Config.lineHeight);
        list.appendLine("row 0");
        list.appendLine("row 1");
        list.appendLine("row 2");
        // keyCodes[5] moves the selection down by one and keyCodes[4] moves it up. Both return
        // true when they handle the key.
        assertTrue(list.onSpecialKey(Config.keyCodes[5]));
        assertEquals(1, list.getSelected());
        assertTrue(list.onSpecialKey(Config.keyCodes[4]));
        assertEquals(0, list.getSelected());
    }

    /** A link after 130 runs of coloured text is still the one selected (its index past a byte's range). */
    @Test
    public void textLinkPastTheFirst128RunsIsSelected() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 130; i++) {
            text.append("*1a");
        }
        TextFormat line = new TextFormat();
        // A width of 100000 keeps everything on one line. The link is the 131st run, so its index
        // no longer fits in a signed byte.
        line.layoutText(text.append("#~{{42}}link#~").toString(), 100000, 0, 0, 0);
        assertEquals(42, line.getSpan());
        assertEquals("link", line.getSelectedText());
    }

    private static TileGrid grid() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // A grid at (10,20) with three columns and two rows, each 20 px, built straight from
            // bytes with id 500.
            base(out, 10, 20, 0, 0, 8 | 4);
            out.writeByte(3);
            out.write(new byte[] {20, 20, 20});
            out.writeByte(2);
            out.write(new byte[] {20, 20});
            out.writeByte(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new TileGrid(500, new DataReader(bytes.toByteArray()));
    }

    @Test
    public void tileGridSelectsCellsByPointerKeysAndArrows() {
        TileGrid grid = grid();
        // Point (35,45) is 25 px right and 25 px down from the origin, which is column 1, row 1:
        // cell 1×3+1 = 4.
        assertTrue(grid.onPointerPress(10 + 20 + 5, 20 + 20 + 5));
        assertEquals(4, grid.cursor());
        assertEquals(1, grid.cursorRow());
        grid.onSpecialKey(Config.keyCodes[3]);
        assertEquals(5, grid.cursor());
        // Cell 5 is the last column, so moving right again leaves the cursor there instead of
        // wrapping.
        grid.onSpecialKey(Config.keyCodes[3]);
        assertEquals(5, grid.cursor());
        // Up moves back one row of three: 5 − 3 = 2.
        grid.onSpecialKey(Config.keyCodes[4]);
        assertEquals(2, grid.cursor());
        assertTrue(grid.onKeyPress(10));
        assertEquals(0, grid.cursor());
        // (5,5) lies left of and above the grid, so the press is not taken and the cursor stays
        // put.
        assertFalse(grid.onPointerPress(5, 5));
        assertEquals(0, grid.cursor());
    }

    @Test
    public void tileGridIgnoresDigitKeyPastItsCells() {
        TileGrid grid = grid();
        // Key 16 would point past the six cells, so it is refused. The grid holds no items, so
        // there is no current item.
        assertFalse(grid.onKeyPress(16));
        assertEquals(0, grid.cursor());
        assertNull(grid.currentItem());
    }

    @Test
    public void sharedSlotRegistrationLoadsSlotLayoutAndReplacesOldEntry() throws Exception {
        // 29 and 30 share slot 28: both load the shipped menu layout 28.ui
        ComponentFactory factory = ComponentFactory.getInstance();
        WidgetContainer first = new WidgetContainer();
        WidgetContainer second = new WidgetContainer();
        // Registering 29 loads the shared slot's layout into the container and records 29 as its
        // owner.
        factory.mapNodeType(29, first);
        factory.mapNodeType(30, second);
        assertSame(first, factory.getExisting(29));
        assertEquals(29, first.ownerId);
        assertNotNull(first.findItem(28001));
        assertSame(second, factory.peekTop());
        // Registering an already-registered container again brings it back to the top.
        factory.mapNodeType(29, first);
        assertSame(first, factory.peekTop());
        assertTrue(factory.closeWindow(29));
        assertNull(factory.getExisting(29));
        assertSame(second, factory.peekTop());
        // Closing both leaves the singleton factory empty for the tests that follow.
        assertTrue(factory.closeWindow(30));
    }
}
