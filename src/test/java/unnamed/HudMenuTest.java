package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HUD's menus on the map as a user opens them: the phone's keys and taps go to MainCanvas,
 * whose frame loop hands them to the top screen (ScreenStack.dispatchCommand / handlePointer).
 */
public class HudMenuTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("hud");
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    /** Back to the bare HUD: every screen above it closes with the right soft key (返回). */
    @After
    public void closeEverythingAboveTheHud() throws Exception {
        for (int i = 0; i < 12 && !(ComponentFactory.getInstance().peekTop() instanceof MainScreen); i++) {
            final WidgetContainer top = ComponentFactory.getInstance().peekTop();
            // a key pressed while the client waits for a reply (its connect wait) is ignored: press again
            for (int tries = 0; tries < 5 && ComponentFactory.getInstance().peekTop() == top; tries++) {
                press(-7);
                for (int wait = 0; wait < 40 && ComponentFactory.getInstance().peekTop() == top; wait++) {
                    Thread.sleep(50);
                }
            }
            waitFor("the right soft key to close " + top.ownerId, new Callable<Boolean>() {
                public Boolean call() {
                    return ComponentFactory.getInstance().peekTop() != top;
                }
            });
        }
    }

    /**
     * A key as the phone hands it over (pressed, released); returns once the frame loop has taken
     * it (it clears pendingKey after handling it, so a key pressed before that would be lost).
     */
    static void press(int key) throws Exception {
        ClientHarness.waitForKeys();
        call("keyPressed", key);
        call("keyReleased", key);
        waitFor("the frame loop to take key " + key, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Short) field(MainCanvas.class, "pendingKey").get(MainCanvas.getInstance())).shortValue() == 0;
            }
        });
    }

    /** A tap at x, y on the phone's screen. */
    static void tap(int x, int y) throws Exception {
        call("pointerPressed", x, y);
        call("pointerReleased", x, y);
    }

    private static void call(String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = Integer.valueOf(args[i]);
        }
        Method m = MainCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(MainCanvas.getInstance(), values);
    }

    static WidgetContainer waitForTop(String what, final int id) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                WidgetContainer top = ComponentFactory.getInstance().peekTop();
                return top.ownerId == id && top.isEnabled();
            }
        });
        return ComponentFactory.getInstance().peekTop();
    }

    /**
     * The texts of a category screen's cells, once its 1067 answer has filled the first count of
     * them (the frame thread sets one cell at a time).
     */
    static List<String> filledCategories(final int id, final int count) throws Exception {
        final TileGrid grid = (TileGrid) waitForTop("category screen " + id, id).findItem(340001);
        waitFor("screen " + id + " filled from the 1067 answer", new Callable<Boolean>() {
            public Boolean call() {
                return grid.itemAt(count - 1) != null && ComponentFactory.getInstance().peekTop().ownerId == id;
            }
        });
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < grid.itemCount() && grid.itemAt(i) != null; i++) {
            texts.add(((ListItem) grid.itemAt(i)).text);
        }
        return texts;
    }

    @Test
    public void menuOpensASubMenuAndItsCategoryScreen() throws Exception {
        // a tap on the 菜单 label (bottom left) opens the grid of the twelve entries
        tap(10, 310);
        EquipPanel menu = (EquipPanel) waitForTop("the menu grid (380)", 380);
        assertEquals("仙晶商店", menu.itemNames[7]);
        // key 8 picks the eighth cell, 仙晶商店: its sub-menu grid opens over the disabled first one
        press(Canvas.KEY_NUM8);
        EquipPanel sub = (EquipPanel) waitForTop("the sub-menu grid (381)", 381);
        assertEquals("仙石商店", sub.itemNames[0]);
        assertTrue(!menu.isEnabled());
        // key 1: 仙石商店, the categories of root 2100
        press(Canvas.KEY_NUM1);
        assertEquals(Arrays.asList("药品", "宝石", "宠物"), filledCategories(340, 3));
        // the fire key on the first entry opens the next level (1067 sub 1, then 1010 event 69)
        press(-5);
        assertEquals(Arrays.asList("回复药", "状态药"), filledCategories(341, 2));
        // 返回 (right soft key) steps back through 341, 340 to the sub-menu
        press(-7);
        waitForTop("340 again", 340);
        press(-7);
        waitForTop("the sub-menu again", 381);
    }

    @Test
    public void leftSoftKeyOpensTheMenuAndItsCloseLabelClosesBothGrids() throws Exception {
        waitForTop("the HUD (3) taking keys", 3);
        press(-6);
        waitForTop("the menu grid (380)", 380);
        press(Canvas.KEY_NUM5); // 服务
        EquipPanel sub = (EquipPanel) waitForTop("the sub-menu grid (381)", 381);
        ListItem close = (ListItem) sub.findItem(380002);
        assertEquals("返回", close.text);
        tap(close.posX + 5, close.posY + 5);
        waitFor("both grids closed", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().peekTop() instanceof MainScreen;
            }
        });
        assertNull(ComponentFactory.getInstance().getExisting(380));
    }

    @Test
    public void rightSoftKeyOpensTheActionList() throws Exception {
        press(-7);
        PopupMenu list = (PopupMenu) waitForTop("the action list (28)", 28);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < list.list.getItemCount(); i++) {
            list.list.setCursor(i);
            entries.add(list.list.getSelectedItem());
        }
        assertEquals(Arrays.asList("查看邮箱", "自动挂机", "周围NPC", "周围玩家", "自动补药", "福缘系统", "返回"), entries);
    }

    /** The quick-bar key 7 (ItemList id 7, 任务) asks the factory for the built task list, 399. */
    @Test
    public void key7OpensTheTaskList() throws Exception {
        // 399 loads layout 313, which ships with another screen; without it nothing could show
        File copied = null;
        if (HudMenuTest.class.getResource("/res/ui360/313.ui") == null) {
            File dir = new File(new File(HudMenuTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "res/ui360");
            dir.mkdirs();
            copied = new File(dir, "313.ui");
            Files.copy(HudMenuTest.class.getResourceAsStream("313-for-tests.ui"), copied.toPath());
        }
        try {
            press(Canvas.KEY_NUM7);
            waitForTop("the task list (399)", 399);
            // 399 asks for its tasks (1403) and waits; no stand-in area answers 1403 yet
            MainCanvas.startConnectWait(false, false);
        } finally {
            if (copied != null) {
                copied.delete();
            }
        }
    }

    /**
     * Each generic dialog, opened by the helper the jobs call, is on top with its layout and
     * draws: a frame that throws would stop the client from reading the server's answers.
     */
    @Test
    public void genericDialogsOpenWithTheirLayoutsAndDraw() throws Exception {
        final MainScreen hud = MainScreen.getInstance();
        ComponentFactory.getInstance().createNode("确认？", 14, hud);
        assertDrawn(1, QuantityDialog.class);
        ComponentFactory.getInstance().showChat("说明");
        assertDrawn(9, TextPanel.class);
        ComponentFactory.getInstance().createTextField("提示");
        assertDrawn(50, TextInputPanel.class);
        Vector<String> names = new Vector<String>(Arrays.asList("甲", "乙"));
        for (int id = 28; id <= 30; id++) {
            ComponentFactory.getInstance().showMessageList(names, hud); // stacked popups: 28, 29, 30
            assertDrawn(id, PopupMenu.class);
        }
        ((OutlinedPanel) ComponentFactory.getInstance().getOrCreate(372)).panel.addTextSplit("说明");
        assertDrawn(372, OutlinedPanel.class);
        ComponentFactory.showOptions(UnitRegistry.getInventory(), "路人甲", hud); // the item picker of 赠送
        assertDrawn(11, TradeScreen.class);
    }

    /** The top screen is the one asked for, and every screen draws (the frame loop held meanwhile). */
    static void assertDrawn(int id, Class<?> type) throws Exception {
        WidgetContainer top = ComponentFactory.getInstance().peekTop();
        assertEquals(id, top.ownerId);
        assertEquals(type, top.getClass());
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.skipRender = true;
        Thread.sleep(200);
        try {
            ComponentFactory.getInstance().paintFrom(Image.createImage(240, 320).getGraphics(), 0, -1, -1);
        } finally {
            canvas.skipRender = false;
        }
    }
}
