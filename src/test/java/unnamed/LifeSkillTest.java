package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The life skill 锻造 from 人物技能's 帮派 tab: its recipe groups (325), a group's recipes (326),
 * 使用锻造 on one (328), then the materials and silver leave the bag and the item arrives.
 */
public class LifeSkillTest {

    /**
     * Looked up in GameState.guildState at the end to read the skill's attribute 4.
     */
    static final int FORGING = 7001; // Seed.FORGING

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("life");
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    @Test
    public void aSwordIsMadeWithTheForgingSkill() throws Exception {
        final ItemData ore = CraftTest.inBag("玄铁矿");
        // Counts are taken before crafting; the final wait expects 5 ore and 200 silver fewer.
        final int oreCount = ore.stackCount, silver = Player.getInstance().getMoney();
        SkillDetailPanel guild = guildTab(0); // 锻造
        CraftTest.quiet();
        guild.onDetach(guild.list); // 1132/1
        final CraftRecipeForm groups = (CraftRecipeForm) waitForScreen("锻造's recipe groups (325)", 325);
        final TileGrid rows = (TileGrid) groups.findItem(44001);
        waitFor("the groups 武器 / 防具", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // itemAt(0) stays null until the groups arrive, so it is checked before its text
                // is read.
                return rows.itemAt(0) != null && shownText((Selector) rows.itemAt(0)).contains("武器");
            }
        });
        CraftTest.quiet();
        rows.setCursorRow(0);
        groups.onDetach(rows); // 1132/2
        final RecipeListPanel recipes = (RecipeListPanel) waitForScreen("the recipes (326)", 326);
        final Selector list = (Selector) recipes.findItem(301002);
        waitFor("精钢剑 among the recipes", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(list).contains("精钢剑");
            }
        });
        // the selected recipe's text (1132/5) shows beside it, from the cache it went to
        waitFor("what 精钢剑 takes", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // hasItems is checked before the private menu field is read; that field's text is
                // expected to show the recipe's 玄铁矿×5.
                return recipes.hasItems() && shownText((Selector) field(WidgetContainer.class, "menu").get(recipes))
                        .contains("玄铁矿×5");
            }
        });
        CraftTest.quiet();
        recipes.onDetach(list);
        PopupMenu use = (PopupMenu) waitForScreen("使用锻造 (28)", 28);
        assertEquals("使用锻造", use.list.getSelectedItem());
        CraftTest.quiet();
        use.onDetach(use.list); // 1143/6, 1143/4
        final RecipeCraftPanel craft = (RecipeCraftPanel) waitForScreen("the craft panel (328)", 328);
        waitFor("the ore in its slot", new Callable<Boolean>() {
            public Boolean call() {
                // Slot 328008 shows the amount the recipe needs, and slot 328001 must hold the
                // serial of the bag's own ore stack.
                return "玄铁矿×5".equals(((ListItem) craft.findItem(328008)).text)
                        && ((ListItem) craft.findItem(328001)).value == ore.serial;
            }
        });
        CraftTest.quiet();
        craft.onDetach(craft.findItem(328006));
        QuantityDialog times = (QuantityDialog) waitForScreen("最多可进行1次 (1)", 1);
        // Field 1001 states how many times the recipe can run. Here it is once, so 确定 crafts once.
        assertTrue(shownText((Selector) times.findItem(1001)).contains("最多可进行1次"));
        CraftTest.quiet();
        times.onDetach(times.findItem(1004)); // one: 1143/5
        waitForMessage("打造成功，获得精钢剑");
        waitFor("ore and silver spent, the sword in the bag, 锻造's proficiency up", new Callable<Boolean>() {
            public Boolean call() {
                // Attribute 4 of the forging skill must read 10 after this single craft.
                return ore.stackCount == oreCount - 5 && Player.getInstance().getMoney() == silver - 200
                        && CraftTest.titled(UnitRegistry.getInventory(), "精钢剑") != null
                        && GameState.guildState.findById(FORGING).getAttribute(4) == 10;
            }
        });
    }
}
