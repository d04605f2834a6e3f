package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Crafting as a user does it on the map: 菜单 > 服务 > 打造装备 (the label the menu grid hands to
 * the HUD) down to a recipe, the forge; the NPC's dialog entries for inlay and enhance.
 */
public class CraftTest {

    static final int NPC_ID = 3000001;

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("craft");
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    @Test
    public void aSwordIsForgedFromOreAndSilver() throws Exception {
        final ItemData ore = inBag("玄铁矿");
        final int oreCount = ore.stackCount;
        waitFor("the hero's silver (1017)", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.getAttribute((byte) 50) > 0;
            }
        });
        final int silver = GameState.player.getAttribute((byte) 50);
        quiet();
        MainScreen.getInstance().acceptInput("打造装备");
        pickCategory(340, "武器");
        pickCategory(341, "10级武器");
        final ForgeScreen forge = (ForgeScreen) waitForScreen("the forge (356)", 356);
        final Selector recipes = (Selector) forge.findItem(356003);
        waitFor("the recipes (1084/0)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(recipes).indexOf("精钢剑") >= 0;
            }
        });
        // a tap on the first recipe, selected and focused, offers 打造 / 查看 (Selector.onPointerPress)
        quiet();
        HudMenuTest.tap(recipes.posX + 30, recipes.posY + 10);
        PopupMenu menu = (PopupMenu) waitForScreen("the recipe's options (28)", 28);
        menu.list.setCursor(0);
        assertEquals("打造", menu.list.getSelectedItem());
        quiet();
        menu.onDetach(menu.list);
        final CraftScreen craft = (CraftScreen) waitForScreen("the craft screen (355)", 355);
        waitFor("the recipe's materials (1084/2)", new Callable<Boolean>() {
            public Boolean call() {
                return "玄铁矿×5".equals(((ListItem) craft.findItem(328008)).text);
            }
        });
        quiet();
        craft.onDetach(craft.findItem(328006));
        confirm();
        waitForMessage("打造成功，获得精钢剑");
        waitFor("ore and silver spent, the sword in the bag", new Callable<Boolean>() {
            public Boolean call() {
                return ore.stackCount == oreCount - 5 && GameState.player.getAttribute((byte) 50) == silver - 200
                        && titled(UnitRegistry.getInventory(), "精钢剑") != null;
            }
        });
        for (int id = 356; id >= 340; id--) {
            ComponentFactory.getInstance().closeWindow(id);
        }
    }

    /**
     * The NPC's 装备镶嵌 opens the inlay screen (324): the sword and a gem, 确定: the gem leaves the
     * bag and sits in the sword's open hole. Its 装备强化 opens the enhance window (389): one stone
     * (50 %) fails by the stand-in's rule and is spent, two succeed and raise the sword's 物攻.
     */
    @Test
    public void aGemIsInlaidInTheSwordThenStonesEnhanceIt() throws Exception {
        final int serial = inBag("青锋剑").serial;
        final ItemData gem = inBag("火曜灵石");
        final int gems = gem.stackCount;
        npcEntry("装备镶嵌");
        final InlayScreen inlay = (InlayScreen) waitForScreen("the inlay screen (324)", 324);
        fill(inlay, 324006, "青锋剑");
        fill(inlay, 324012, "火曜灵石");
        quiet();
        inlay.onDetach(inlay.findItem(324010));
        confirm();
        waitForMessage("镶嵌成功");
        waitFor("a gem in the sword's first hole, one gem fewer", new Callable<Boolean>() {
            public Boolean call() {
                Equipment sword = (Equipment) UnitRegistry.findById(serial);
                return sword != null && sword.getSlotFlag((byte) 0) >= 20 && gem.stackCount == gems - 1;
            }
        });
        ComponentFactory.getInstance().closeWindow(324);

        final int attack = ((Equipment) UnitRegistry.findById(serial)).getSlotLevel((byte) 0);
        final ItemData stones = inBag("强化石");
        final int stoneCount = stones.stackCount;
        npcEntry("装备强化");
        final EnhanceWindow enhance = (EnhanceWindow) waitForScreen("the enhance window (389)", 389);
        fill(enhance, 324006, "青锋剑");
        fill(enhance, 324012, "强化石");
        waitFor("the stone's chance (1009/74)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) enhance.findItem(324007)).indexOf("50.0%") >= 0;
            }
        });
        dismissMessage();
        quiet();
        enhance.onDetach(enhance.findItem(324010));
        confirm();
        waitForMessage("强化失败（成功率50%");
        waitFor("the stone spent", new Callable<Boolean>() {
            public Boolean call() {
                return stones.stackCount == stoneCount - 1;
            }
        });
        assertEquals(attack, ((Equipment) UnitRegistry.findById(serial)).getSlotLevel((byte) 0));

        // the window puts the bag's next stone back in its slot (onEnter, after the 1009/92 reply)
        waitFor("the stone's chance again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) enhance.findItem(324007)).indexOf("50.0%") >= 0;
            }
        });
        quiet();
        enhance.onDetach(enhance.findItem(324016)); // + : two stones, 100 %
        dismissMessage();
        quiet();
        enhance.onDetach(enhance.findItem(324010));
        confirm();
        waitForMessage("强化成功（成功率100%）");
        waitFor("the sword's 物攻 raised, two stones spent", new Callable<Boolean>() {
            public Boolean call() {
                Equipment sword = (Equipment) UnitRegistry.findById(serial);
                return sword != null && sword.getSlotLevel((byte) 0) == attack + 5 && stones.stackCount == stoneCount - 3;
            }
        });
    }

    // ---- the user's steps

    /** The NPC tapped on the map: talk (2031); its dialog's (6) entry of that text. */
    private static void npcEntry(String text) throws Exception {
        ComponentFactory.getInstance().closeWindow(6);
        waitFor("the NPC on the map (2030)", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getPropById(NPC_ID) != null;
            }
        });
        IsoMap.getInstance().setSelectedId(NPC_ID);
        quiet();
        MainScreen.triggerAction(IsoMap.getInstance().getPropById(NPC_ID));
        final RewardScreen dialog = (RewardScreen) waitForScreen("the NPC's dialog (6)", 6);
        final String wanted = text;
        waitFor("the dialog's entry " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return entry(dialog, wanted) >= 0;
            }
        });
        Selector choices = (Selector) dialog.findItem(6006);
        ClientHarness.selectRow(choices, entry(dialog, text));
        quiet();
        dialog.onItemSelect(choices);
    }

    static int entry(RewardScreen dialog, String text) {
        for (int i = 0; i < dialog.rewardEntries.size(); i++) {
            if (text.equals(((Value[]) dialog.rewardEntries.elementAt(i))[1].toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Fires the slot (an empty one opens the item picker, 11) and picks the bag's item of that name. */
    private static void fill(WidgetContainer screen, int slot, String title) throws Exception {
        quiet();
        screen.setFocusById(slot);
        screen.onDetach(screen.findItem(slot));
        final TradeScreen picker = (TradeScreen) waitForScreen("the item picker (11)", 11);
        ItemData item = titled(UnitRegistry.getInventory(), title);
        for (int tab = 0; tab < picker.grid.getItemCount(); tab++) {
            picker.grid.setCursor(tab);
            quiet();
            picker.onDetach(picker.grid);
            int row = picker.currentItems().indexOf(item);
            if (row >= 0) {
                picker.listView.setSelectedAndScroll(row);
                picker.refreshSelection();
                // its description (1009/82) first: two threads sending at once spoil a frame
                final int code = item.code;
                waitFor("the item's description", new Callable<Boolean>() {
                    public Boolean call() {
                        return UnitRegistry.getName(code) != null;
                    }
                });
                quiet();
                picker.onItemSelect(picker.listView);
                waitFor("the picker closed", new Callable<Boolean>() {
                    public Boolean call() {
                        return ComponentFactory.getInstance().getExisting(11) == null;
                    }
                });
                return;
            }
        }
        throw new AssertionError(title + " is not offered");
    }

    /** 确定 (1004) on the confirmation dialog (1). */
    private static void confirm() throws Exception {
        QuantityDialog dialog = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        quiet();
        dialog.onDetach(dialog.findItem(1004));
    }

    /**
     * Waits until the client has handled what arrived (the frame loop may answer it with a request
     * of its own) and a moment more: the test thread and the frame loop sending at once spoil a
     * frame (SocketClient.send builds it in a field), which a user, on the one thread, never does.
     */
    static void quiet() throws Exception {
        waitFor("the client to handle what arrived", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Vector) field(NetManager.class, "pendingStreams").get(NetManager.getInstance())).isEmpty();
            }
        });
        Thread.sleep(100);
    }

    /** Any key closes the message box (50), as a user does before the next step. */
    private static void dismissMessage() {
        WidgetContainer box = ComponentFactory.getInstance().getExisting(50);
        if (box != null) {
            box.hasMore();
        }
    }

    /** Fires the category screen's cell of that name (1067 sub 1). */
    private static void pickCategory(final int id, final String name) throws Exception {
        final CategoryScreen screen = (CategoryScreen) waitForScreen("category screen " + id, id);
        final TileGrid grid = (TileGrid) screen.findItem(340001);
        waitFor(name + " on screen " + id, new Callable<Boolean>() {
            public Boolean call() {
                return cell(grid, name) >= 0;
            }
        });
        quiet();
        grid.setCursorRow(cell(grid, name));
        screen.onDetach(grid);
    }

    private static int cell(TileGrid grid, String name) {
        for (int i = 0; i < grid.itemCount() && grid.itemAt(i) != null; i++) {
            if (name.equals(((ListItem) grid.itemAt(i)).text)) {
                return i;
            }
        }
        return -1;
    }

    static ItemData inBag(final String title) throws Exception {
        waitFor(title + " in the bag", new Callable<Boolean>() {
            public Boolean call() {
                return titled(UnitRegistry.getInventory(), title) != null;
            }
        });
        return titled(UnitRegistry.getInventory(), title);
    }

    static ItemData titled(Vector items, String title) {
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(((ItemData) items.elementAt(i)).title)) {
                return (ItemData) items.elementAt(i);
            }
        }
        return null;
    }
}
