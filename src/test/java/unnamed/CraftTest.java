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
        final int silver = GameState.player.getAttribute((byte) 50);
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
        recipes.setSelectedAndScroll(0);
        forge.acceptInput("打造");
        final CraftScreen craft = (CraftScreen) waitForScreen("the craft screen (355)", 355);
        waitFor("the recipe's materials (1084/2)", new Callable<Boolean>() {
            public Boolean call() {
                return "玄铁矿×5".equals(((ListItem) craft.findItem(328008)).text);
            }
        });
        craft.onDetach(craft.findItem(328006));
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        confirm.onDetach(confirm.findItem(1004));
        waitForMessage("打造成功，获得精钢剑");
        waitFor("ore and silver spent, the sword in the bag", new Callable<Boolean>() {
            public Boolean call() {
                return ore.stackCount == oreCount - 5 && GameState.player.getAttribute((byte) 50) == silver - 200
                        && titled(UnitRegistry.getInventory(), "精钢剑") != null;
            }
        });
    }

    // ---- the user's steps

    /** Fires the category screen's cell of that name (1067 sub 1). */
    private static void pickCategory(final int id, final String name) throws Exception {
        final CategoryScreen screen = (CategoryScreen) waitForScreen("category screen " + id, id);
        final TileGrid grid = (TileGrid) screen.findItem(340001);
        waitFor(name + " on screen " + id, new Callable<Boolean>() {
            public Boolean call() {
                return cell(grid, name) >= 0;
            }
        });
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

    private static ItemData inBag(final String title) throws Exception {
        waitFor(title + " in the bag", new Callable<Boolean>() {
            public Boolean call() {
                return titled(UnitRegistry.getInventory(), title) != null;
            }
        });
        return titled(UnitRegistry.getInventory(), title);
    }

    private static ItemData titled(Vector items, String title) {
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(((ItemData) items.elementAt(i)).title)) {
                return (ItemData) items.elementAt(i);
            }
        }
        return null;
    }
}
