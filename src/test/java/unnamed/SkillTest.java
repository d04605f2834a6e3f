package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.HeroArea;

/** 人物技能 (203 with 179, 204) and learning a skill at the trainer (179 at page 1, 178), against the stand-in. */
public class SkillTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("skill");
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    /** The skill tree at the trainer, with the focus on the skill in tree place `slot`. */
    private static SkillTreePanel trainerAt(int slot) throws Exception {
        HeroArea.openSkillTrainer(stub, true);
        waitFor("the trainer's skill tree (179 at page 1)", new Callable<Boolean>() {
            public Boolean call() {
                WidgetContainer tree = ComponentFactory.getInstance().getExisting(179);
                return tree != null && tree.getDepth() == 1;
            }
        });
        SkillTreePanel tree = (SkillTreePanel) ComponentFactory.getInstance().getExisting(179);
        tree.setFocusById(179000 + slot);
        return tree;
    }

    /** 学习 on the focused skill opens its detail (178), filled from the stand-in's 1103/2 reply. */
    private static SkillDetailScreen detailOf(SkillTreePanel tree, final String silver) throws Exception {
        tree.acceptInput("学习");
        final SkillDetailScreen detail = (SkillDetailScreen) waitForScreen("the skill detail (178)", 178);
        waitFor("the requirements from the stand-in (" + silver + ")", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) detail.findItem(9003)).contains(silver);
            }
        });
        return detail;
    }

    @Test
    public void learningASkillCostsWhatTheStandInSaysAndRaisesIt() throws Exception {
        chooseOnTheMap("人物技能"); // 菜单 > 角色信息 > 人物技能
        SkillTabPanel tabs = (SkillTabPanel) waitForScreen("the skill panel (203)", 203);
        assertTrue("烈焰掌 in its place", ((ListItem) tabs.infoPage.findItem(179005)).isEnabled());
        final Skill palm = GameState.tradeState.findById(102);
        assertEquals(0, palm.getAttribute(Skill.LEVEL));

        SkillDetailScreen detail = detailOf(trainerAt(5), "银两：100");
        detail.hasMore(); // the left soft key 学习 asks to confirm
        QuantityDialog confirm = (QuantityDialog) waitForScreen("您确定要学习烈焰掌？ (1)", 1);
        assertTrue(shownText((Selector) confirm.findItem(1001)).contains("学习烈焰掌"));
        // 确定 hands the dialog's id (0) back, which sends 1103/3. The shipped 1.ui starts its text
        // field enabled, so the dialog's own 确定 takes the text-entry path (validateText) instead:
        // the generic dialog's layout is the HUD helper's, so the test hands the id back itself.
        detail.onIndexChanged(confirm.value);
        confirm.notifyClosed();
        waitFor("烈焰掌 at level 1", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.tradeState.findById(102).getAttribute(Skill.LEVEL) == 1;
            }
        });
        waitFor("the cost taken: silver 5000 - 100, experience 1200 - 50", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getMoney() == 4900 && Player.getInstance().getExp() == 1150;
            }
        });
        // the tree's refresh asks the stand-in again: the next level costs 200
        final Selector requirements = (Selector) detail.findItem(9003);
        waitFor("the next level's requirements", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(requirements).contains("银两：200");
            }
        });
    }

    @Test
    public void tooLittleSilverGetsTheShortfall() throws Exception {
        // 天雷诀 costs 6000 silver; the hero has 5000 silver (attribute 50), or 4900 after 烈焰掌,
        // and more than 500 experience
        SkillDetailScreen detail = detailOf(trainerAt(2), "银两：6000");
        detail.hasMore();
        waitForMessage("缺少" + (6000 - Player.getInstance().getAttribute((byte) 50)) + "银两");
        assertEquals(0, GameState.tradeState.findById(103).getAttribute(Skill.LEVEL));
    }

    /**
     * A learned guild skill fired on the 帮派 tab opens its upgrade (329) with what the next level
     * takes, and the dialog page whose 升级 raises it; the level after that needs a higher hero.
     */
    @Test
    public void aGuildSkillIsRaisedFromItsUpgradePanel() throws Exception {
        final int silver = Player.getInstance().getMoney();
        final SkillUpgradePanel panel = upgradeOf(1); // 强身术, level 1
        waitFor("its conditions: level 1, silver 300", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(menuOf(panel)).contains("需要等级 1级\n需要银两 300");
            }
        });
        raise();
        waitFor("强身术 at level 2 for 300 silver, and what level 3 takes", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameState.guildState.findById(7002).getAttribute(2) == 2 && Player.getInstance().getMoney() == silver - 300
                        && shownText(menuOf(panel)).contains("需要等级 2级\n需要银两 600");
            }
        });
        upgradeOf(1);
        raise();
        waitForMessage("等级不足，升级强身术需要等级2级");
        assertEquals(2, GameState.guildState.findById(7002).getAttribute(2));
        for (int id : new int[] { 6, 329, 203 }) {
            ComponentFactory.getInstance().closeWindow(id);
        }
    }

    private static SkillUpgradePanel upgradeOf(int skill) throws Exception {
        SkillDetailPanel guild = guildTab(skill);
        CraftTest.quiet();
        guild.onDetach(guild.list); // 1132/1
        return (SkillUpgradePanel) waitForScreen("the skill's upgrade (329)", 329);
    }

    private static Selector menuOf(WidgetContainer screen) throws Exception {
        return (Selector) field(WidgetContainer.class, "menu").get(screen);
    }

    /** 升级 on the dialog page that came with 329. */
    private static void raise() throws Exception {
        final RewardScreen dialog = (RewardScreen) waitForScreen("the dialog page (6)", 6);
        waitFor("its entry 升级", new Callable<Boolean>() {
            public Boolean call() {
                return CraftTest.entry(dialog, "升级") >= 0;
            }
        });
        Selector choices = (Selector) dialog.findItem(6006);
        selectRow(choices, CraftTest.entry(dialog, "升级"));
        CraftTest.quiet();
        dialog.onItemSelect(choices);
    }
}
