/*
 * Drives the client through pet and mount features end to end, with the harness's stub answering
 * its requests. Each test starts from a fresh session with a new hero, opens screens by handing
 * menu labels to MainScreen, fires widgets through onDetach, and polls with waitFor until client
 * state or shown text reflects the reply. Screens are found by numeric id through waitForScreen
 * and ComponentFactory, widgets by numeric item id. Where a handler both sends a request and opens
 * the screen its reply fills, the widget is fired while holding the stub's lock so the reply
 * cannot be handled first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pets as a user runs them: the pet list (菜单 > 宠物列表), a pet's tabs, fusion (菜单 > 服务 > 宠物合成). */
public class PetTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
    }

    /**
     * Shuts down what start() brought up, once after the last test.
     */
    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    /** A new hero on the map: the stand-in gives it three pets (1127 sub 1) as it enters. */
    @Before
    public void enterWithANewHero() throws Exception {
        // The saved account and login-server keys are dropped before newSession, so the session
        // does not start from what an earlier test stored.
        forget("KEY_ACCOUNT");
        forget("KEY_LOGIN_SERVER");
        newSession();
        enterTheMap("pet");
        // Tests index petList rows 0 to 2 and look up 元灵果 in the bag, so set-up waits until all
        // three pets and that item have arrived; checking sooner would race the replies.
        waitFor("the hero's pets and bag", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.petList.size() == 3 && bagItem("元灵果") != null;
            }
        });
    }

    /** 菜单 > 宠物列表, the way MainScreen takes the label from the menu grid. */
    private static TileGrid openPetList() throws Exception {
        // acceptInput takes the entry's label alone, not its menu path; the screen appears later,
        // so waitForScreen polls for id 47.
        MainScreen.getInstance().acceptInput("宠物列表");
        PetListPanel panel = (PetListPanel) waitForScreen("the pet list (47)", 47);
        // The grid sits in the panel's list field and is read by reflection through field(), so
        // tests can move its cursor and fire it directly.
        return (TileGrid) field(PetListPanel.class, "list").get(panel);
    }

    /** Fires the list on a pet's row (the menu of what can be done with it) and picks the entry. */
    private static void onPet(TileGrid list, int row, String entry) throws Exception {
        // The panel acts on the grid's cursor row, so the row is set before the list is fired;
        // choose then picks the entry by its label.
        list.setCursorRow(row);
        ((PetListPanel) ComponentFactory.getInstance().getExisting(47)).onDetach(list);
        choose(entry);
    }

    private static void waitForRow(final TileGrid list, final int row, final String text) throws Exception {
        waitFor("\"" + text + "\" in row " + row + " of the pet list", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each pet takes two grid items and the row's text is the second, so row r is read
                // at item 2r+1: row 0 at item 1, row 2 at item 5.
                return shownText((Selector) list.itemAt(2 * row + 1)).indexOf(text) >= 0;
            }
        });
    }

    @Test
    public void thePetListShowsThePetsAndSetsOneToFightOrRest() throws Exception {
        TileGrid list = openPetList();
        String first = shownText((Selector) list.itemAt(1));
        // The row's text is the failure message, so a failed check shows what was displayed.
        assertTrue(first, first.indexOf("小白狐") >= 0 && first.indexOf("5级") >= 0 && first.indexOf("状态：待命") >= 0);

        onPet(list, 0, "出战");
        waitForRow(list, 0, "状态：出战");
        // assertSame: the fighting pet must be the very object in petList, not an equal one.
        assertSame(GameState.petList.elementAt(0), GameState.pet);

        onPet(list, 0, "待命");
        waitForRow(list, 0, "状态：待命");
        assertNull(GameState.pet);
    }

    /** The client refuses a pet more than 5 levels above the hero (山猫 is 18, the hero 1). */
    @Test
    public void aPetFarAboveTheHeroMayNotFight() throws Exception {
        TileGrid list = openPetList();
        onPet(list, 1, "出战");
        waitForMessage("该宠物等级高于您5级以上,不可出战.");
        // After the refusal no pet is active.
        assertNull(GameState.pet);
    }

    @Test
    public void renamingAndReleasingAPetChangeTheList() throws Exception {
        // list is final because the Callable below reads it.
        final TileGrid list = openPetList();
        onPet(list, 0, "改名");
        // Dialog 1 serves here as rename, release confirmation and the later confirmations; 1003
        // is its text field and 1004 the button that commits.
        QuantityDialog dialog = (QuantityDialog) waitForScreen("the rename dialog (1)", 1);
        ((TextEditor) dialog.findItem(1003)).setText("雪球");
        dialog.onDetach(dialog.findItem(1004));
        waitForRow(list, 0, "雪球");

        // Row 2 is released after the rename so row 0's new name stays the one checked; 3 pets
        // become 2, so the grid goes from 6 items to 4.
        onPet(list, 2, "放生");
        dialog = (QuantityDialog) waitForScreen("the release confirmation (1)", 1);
        dialog.onDetach(dialog.findItem(1004));
        waitFor("the released pet gone from the list", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.petList.size() == 2 && list.itemCount() == 4;
            }
        });
    }

    /** 属性 opens the pet's tabs (32); 内丹 > 内丹升级 offers the pills (140); the pick levels the pill up. */
    @Test
    public void levellingUpTheInnerPill() throws Exception {
        TileGrid list = openPetList();
        synchronized (stub) { // 属性 sends 1127 sub 9, then opens the tabs its reply fills (see inTurn)
            onPet(list, 0, "属性");
        }
        final TabbedScreen tabs = (TabbedScreen) waitForScreen("the pet's tabs (32)", 32);
        waitFor("the 基础 tab filled from the pet's attributes (1127 sub 9)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // 141002 is the label on the 基础 tab, panels[0], that shows name and level.
                String info = shownText((Selector) tabs.panels[0].findItem(141002));
                return info.indexOf("名称：小白狐") >= 0 && info.indexOf("等级：5") >= 0;
            }
        });

        // panels[2] is the 内丹 tab; 134004 shows the pill's level and 134002 is the button that
        // asks for a level-up.
        final WidgetContainer pill = tabs.panels[2];
        waitFor("the 内丹 tab: the pill at level 1", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) pill.findItem(134004)).indexOf("等级：1") >= 0;
            }
        });
        // The button's handler sends the request and opens 140, so it is fired through inTurn to
        // make the pill list arrive after the panel exists.
        inTurn(pill, pill.findItem(134002));
        final InnerElixirUpgradePanel choices = (InnerElixirUpgradePanel) waitForScreen("the pill choices (140)", 140);
        final TileGrid rows = (TileGrid) choices.findItem(140001);
        waitFor("the pills offered (1130 sub 12)", new Callable<Boolean>() {
            public Boolean call() {
                // Item 1 holds a row's text (as in waitForRow), so its presence means at least one
                // pill row was filled.
                return rows.itemAt(1) != null;
            }
        });
        // Row 0 is picked and fired; the confirmation's button 1004 then commits the level-up.
        rows.setCursorRow(0);
        choices.onDetach(rows);
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        confirm.onDetach(confirm.findItem(1004));
        waitFor("the pill at level 2 on the 内丹 tab", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) pill.findItem(134004)).indexOf("等级：2") >= 0;
            }
        });

        // the progress (20 of the 200 needed now) no longer allows a level-up
        pill.onDetach(pill.findItem(134002));
        // The same button now yields this refusal instead of a confirmation; the text is matched
        // exactly.
        waitForMessage("对不起，您当前内丹修炼值还未达到下级所需经验。");
    }

    /**
     * Fires a widget whose handler sends a request and then opens the screen the reply fills. On
     * the phone both happen in one event, before the frame loop reads the reply; here the test
     * thread fires it, so the stand-in is held until the handler returns.
     */
    private static void inTurn(WidgetContainer screen, Widget widget) {
        // Holding the stub's lock while onDetach runs keeps the reply from being handled until the
        // handler has returned and its screen exists.
        synchronized (stub) {
            screen.onDetach(widget);
        }
    }

    /** 资质 (138) asks for the pet's skills (1103 sub 10); a skill's cell opens its details (370, 1103 sub 12). */
    @Test
    public void theQualityTabShowsASkillsDetails() throws Exception {
        TileGrid list = openPetList();
        synchronized (stub) {
            onPet(list, 0, "属性");
        }
        final TabbedScreen tabs = (TabbedScreen) waitForScreen("the pet's tabs (32)", 32);
        // panels[3] is the 资质 tab, which asks for the skills as it is built.
        final PetQualityPage quality = (PetQualityPage) tabs.panels[3];
        waitFor("the pet's skills (1103 sub 10)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Skills are stored on the pet found by the tabs' owner id, not on the tab, so the
                // wait reads them from GameState.
                Banner pet = GameState.findPetById(tabs.owner.getId());
                return pet.skills != null && pet.skills.entries.size() == 2;
            }
        });
        TileGrid cells = (TileGrid) quality.findItem(138003);
        // Cell 0 is the first skill, 撕咬, whose details are checked below.
        cells.setCursor(0);
        inTurn(quality, cells);
        final SkillInfoPanel info = (SkillInfoPanel) waitForScreen("the skill's details (370)", 370);
        waitFor("the skill's effect (1103 sub 12)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Name and detail labels are joined so one check covers both texts.
                String shown = shownText(info.nameLabel) + shownText(info.detailLabel);
                return shown.indexOf("撕咬") >= 0 && shown.indexOf("对单个敌人造成物理伤害") >= 0;
            }
        });
    }

    /** Puts a pet into the fusion panel's slot: focusing the slot lists the pets, 放入 takes the row's. */
    private static void putIntoSlot(PetFusionPanel fusion, int slot, int row) throws Exception {
        // Focusing the slot is enough to open the picker 47; no fire is needed.
        fusion.setFocusById(slot);
        PetListPanel pets = (PetListPanel) waitForScreen("the pets to choose from (47)", 47);
        TileGrid list = (TileGrid) field(PetListPanel.class, "list").get(pets);
        list.setCursorRow(row);
        pets.onDetach(list);
        choose("放入");
    }

    /**
     * A message that comes while another shows clears the box (createTextFieldWithLimit), so the
     * box is closed first, as its timer does after 3 s.
     */
    private static void messageGone() {
        ComponentFactory.getInstance().closeWindow(50);
    }

    @Test
    public void fusingTwoPetsShowsTheResult() throws Exception {
        MainScreen.getInstance().acceptInput("宠物合成");
        final PetFusionPanel fusion = (PetFusionPanel) waitForScreen("the fusion panel (105)", 105);
        // Confirming with both slots empty gives the prompt to put pets in, which is waited for
        // and then cleared.
        fusion.setFocusById(105008);
        waitForMessage("请把宠物放入宠物栏中");
        messageGone();
        // Row 0, 小白狐 at level 5, is refused for not being above level 10.
        putIntoSlot(fusion, 105003, 0);
        waitForMessage("宠物等级需要大于10级");
        putIntoSlot(fusion, 105003, 1); // 山猫, 18
        putIntoSlot(fusion, 105004, 1); // 云豹, 12 (山猫 is no longer offered)
        // subPet is taken from the slot 105004 pick, so it is the second pet chosen.
        assertEquals("云豹", fusion.subPet.getName());
        waitFor("the sub pet's aptitudes (1134 sub 1)", new Callable<Boolean>() {
            public Boolean call() {
                return fusion.subPet.getAttribute((byte) 59) == 50;
            }
        });

        fusion.setFocusById(105008);
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        // Confirming sends the fusion and opens 139, which the reply fills, so it goes through
        // inTurn.
        inTurn(confirm, confirm.findItem(1004));
        final RefineResultPanel result = (RefineResultPanel) waitForScreen("the result (139)", 139);
        waitFor("the fused pet's new aptitudes (1134 sub 2)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The line shows old -> new attack aptitude, 41.0 to 43.35; attribute 7 of the
                // result pet must also read 1.
                return shownText((Selector) result.findItem(139004)).indexOf("攻资：41.0 -> 43.35") >= 0
                        && result.currentPet.getAttribute((byte) 7) == 1;
            }
        });
        // Fusion uses up the sub pet: 3 pets become 2.
        assertEquals("the sub pet is gone", 2, GameState.petList.size());
    }

    /** 服务 > 宠物仓库 lists 寄存宠物 and 领取宠物 (340 at 2400, 1067); each pick opens its screen (1010 event 69). */
    private static void storageEntry(int row) throws Exception {
        // getExisting gives null when 340 is not open; then the label opens it, so the second call
        // in the storage test reuses the open menu.
        CategoryScreen menu = (CategoryScreen) ComponentFactory.getInstance().getExisting(340);
        if (menu == null) {
            MainScreen.getInstance().acceptInput("宠物仓库");
            menu = (CategoryScreen) waitForScreen("the 宠物仓库 entries (340)", 340);
        }
        final TileGrid entries = (TileGrid) menu.findItem(340001);
        waitFor("the entries (1067 sub 0)", new Callable<Boolean>() {
            public Boolean call() {
                return entries.itemAt(1) != null;
            }
        });
        // setCursor takes the entry row: 0 deposits, 1 withdraws.
        entries.setCursor(row);
        menu.onDetach(entries);
    }

    @Test
    public void aPetPutIntoTheStorageComesOutAgain() throws Exception {
        // Row 0 opens the picker 47, where 寄存 applies to row 2, 云豹.
        storageEntry(0);
        PetListPanel pets = (PetListPanel) waitForScreen("the pets to deposit (47)", 47);
        TileGrid list = (TileGrid) field(PetListPanel.class, "list").get(pets);
        onPet(list, 2, "寄存");
        waitFor("云豹 gone from the pet list", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.petList.size() == 2;
            }
        });
        // The picker is closed by id before the withdrawal entry is opened.
        ComponentFactory.getInstance().closeWindow(47);

        storageEntry(1);
        final PetStoragePanel storage = (PetStoragePanel) waitForScreen("the pet storage (48)", 48);
        // 301002 lists the stored pets and is the widget fired to withdraw one; 301003 shows
        // capacity, here one slot used of four.
        final Selector stored = (Selector) storage.findItem(301002);
        waitFor("云豹 in the storage (1130 sub 2)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(stored).indexOf("云豹") >= 0;
            }
        });
        assertTrue(shownText((Selector) storage.findItem(301003)).indexOf("容量:1/4") >= 0);
        storage.onDetach(stored);
        choose("领出");
        waitFor("云豹 back in the pet list and gone from the storage", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Both must hold: the pet list back at 3 and the storage text no longer naming 云豹.
                return GameState.petList.size() == 3 && shownText(stored).indexOf("云豹") < 0;
            }
        });
    }

    /** The pet picker (47), handed an empty list and then the pets while it stays open, offers them. */
    @Test
    public void thePetPickerRefilledAfterAnEmptyListOffersThePets() throws Exception {
        // The first picker's return is ignored; only the same screen, refilled with petList while
        // still open, is checked.
        ComponentFactory.getInstance().createSelectMenu(new Vector(), (String[]) null, (WidgetContainer) null);
        PetListPanel picker = ComponentFactory.getInstance().createSelectMenu(GameState.petList, (String[]) null, (WidgetContainer) null);
        assertTrue(((TileGrid) field(PetListPanel.class, "list").get(picker)).isEnabled());
    }

    /** 菜单 > 服务 > 宠物炼化 opens 105 at level 1: one pet, 炼化, and the pet becomes essence. */
    @Test
    public void refiningAPetTurnsItIntoEssence() throws Exception {
        MainScreen.getInstance().acceptInput("宠物炼化");
        PetFusionPanel refine = (PetFusionPanel) waitForScreen("the refining panel (105)", 105);
        // Refining uses the same panel id 105 as fusion; its depth of 1 is what the test checks.
        assertEquals(1, refine.getDepth());
        putIntoSlot(refine, 105003, 0);
        assertEquals("小白狐", refine.mainPet.getName());
        refine.setFocusById(105008);
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        confirm.onDetach(confirm.findItem(1004));
        waitForMessage("炼化成功，获得小白狐的宠物精华");
        assertEquals(2, GameState.petList.size());
        // The pet is consumed: mainPet is cleared and the list drops from 3 to 2.
        assertNull(refine.mainPet);
    }

    /** 菜单 > 角色信息 > 坐骑 (352): the stand-in's ride 白马 in the bag; ride, dismount, then 升阶 with a 玄冥丹 (359). */
    @Test
    public void ridingDismountingAndUpgradingTheMount() throws Exception {
        MainScreen.getInstance().acceptInput("坐骑");
        final MountWindow mounts = (MountWindow) waitForScreen("the mount list (352)", 352);
        final TileGrid list = (TileGrid) mounts.findItem(352003);
        // Item 1 holds row 0's text, which names 白马.
        assertTrue(shownText((Selector) list.itemAt(1)).indexOf("白马") >= 0);

        list.setCursorRow(0);
        // The cursor stays on row 0 for each later action, so only onDetach and choose repeat.
        mounts.onDetach(list);
        choose("骑乘");
        waitFor("白马 shown as ridden", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) list.itemAt(1)).indexOf("【骑乘】") >= 0;
            }
        });
        mounts.onDetach(list);
        choose("下骑");
        waitFor("白马 no longer ridden", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) list.itemAt(1)).indexOf("【骑乘】") < 0;
            }
        });

        mounts.onDetach(list);
        choose("属性");
        final PetEvolvePanel attributes = (PetEvolvePanel) waitForScreen("the mount's attributes (361)", 361);
        waitFor("the attributes (1024 sub 20)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) attributes.findItem(361010)).indexOf("移动速度+30%") >= 0;
            }
        });
        // onBack closes 361 so the next fire lands on the mount list again.
        attributes.onBack();

        mounts.onDetach(list);
        choose("升阶");
        final MountUpgradeWindow upgrade = (MountUpgradeWindow) waitForScreen("the upgrade window (359)", 359);
        final Selector info = (Selector) upgrade.findItem(359013);
        waitFor("the mount in the upgrade window (1024 sub 0)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(info).indexOf("白马:3品阶") >= 0;
            }
        });
        // the bag's item picker (11) hands the chosen 玄冥丹 over as acceptOption
        upgrade.setFocusById(359016);
        ItemData pill = bagItem("玄冥丹");
        // acceptOption is called directly with the bag's ItemData instead of picking it in 11.
        upgrade.acceptOption(pill);
        waitFor("the chance of the upgrade (1024 sub 1)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The info text must show both the next rank 4 and a 100% chance before the
                // upgrade is fired.
                return shownText(info).indexOf("4品阶") >= 0 && shownText(info).indexOf("100%") >= 0;
            }
        });
        upgrade.onDetach(upgrade.findItem(359008));
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        confirm.onDetach(confirm.findItem(1004));
        waitFor("白马 at rank 4, one 玄冥丹 left", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // kind2 on the bag's 白马 holds its rank here, 3 before and 4 after.
                return shownText(info).indexOf("白马:4品阶") >= 0 && ((EliteCombatant) bagItem("白马")).kind2 == 4;
            }
        });
        // pill is still the bag entry read earlier, so its stackCount of 1 shows what the upgrade
        // left.
        assertEquals(1, pill.stackCount);
    }

    /** 使用 of the food (元灵果, flag 2048) in the bag opens 352 on it: a pick feeds 白马; then 进化 with the card (359). */
    @Test
    public void theFoodFromTheBagFeedsTheMountAndACardEvolvesIt() throws Exception {
        // food is kept so its stackCount can be checked after feeding.
        final ItemData food = bagItem("元灵果");
        // Using the food opens 352 tied to it, so firing a mount row feeds it instead of opening
        // the action menu.
        GameUi.dispatchItemUse(food);
        final MountWindow mounts = (MountWindow) waitForScreen("the mount list (352) on the food", 352);
        final TileGrid list = (TileGrid) mounts.findItem(352003);
        list.setCursorRow(0);
        mounts.onDetach(list);
        waitFor("白马's satiety 700 -> 800 (1009 sub 59), two 元灵果 left", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // range on the bag's 白马 holds satiety: 700 before, 800 after; the food stack drops
                // to 2.
                return ((EliteCombatant) bagItem("白马")).range == 800 && food.stackCount == 2;
            }
        });
        waitForMessage("白马的饱食度增加到800");

        mounts.itemId = 0; // as opened from 菜单 > 角色信息 > 坐骑
        mounts.onDetach(list);
        choose("进化");
        final MountUpgradeWindow evolve = (MountUpgradeWindow) waitForScreen("the evolve window (359)", 359);
        waitFor("the mount in the evolve window (1024 sub 10)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) evolve.findItem(359013)).indexOf("灵兽") >= 0;
            }
        });
        evolve.setFocusById(359016);
        evolve.acceptOption(bagItem("白马进灵卡"));
        waitFor("进化 offered (1024 sub 13)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // 359008 turning focusable is the sign the reply has arrived; it is fired only
                // after that.
                return evolve.findItem(359008).isFocusable();
            }
        });
        evolve.onDetach(evolve.findItem(359008));
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        confirm.onDetach(confirm.findItem(1004));
        waitFor("白马 a 灵兽 in the mount list (1024 sub 11), the card used", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The used card leaves the bag, so bagItem returns null for it.
                return shownText((Selector) list.itemAt(1)).indexOf("形态 灵兽") >= 0 && bagItem("白马进灵卡") == null;
            }
        });
    }

    /**
     * Scans the inventory in order and returns the first item with that title, or null when none
     * has it; callers use null to check an item is gone.
     */
    private static ItemData bagItem(String title) {
        for (int i = 0; i < UnitRegistry.getInventory().size(); i++) {
            ItemData item = (ItemData) UnitRegistry.getInventory().elementAt(i);
            if (item.title.equals(title)) {
                return item;
            }
        }
        return null;
    }
}
