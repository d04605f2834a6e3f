package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A task from the NPC's dialog to its reward, and an achievement's reward, as a user goes (the
 * stand-in's TaskArea: 村长 offers 村长的草药, gathering the herb meets its goal). One hero, tests
 * by name: the task is abandoned (an...) before it is done and handed in (task...), and the first
 * achievement reward is claimed before the hand-in earns the second.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTest {

    /** One hero for the class (each login is a chance for the start path to stall); by name, see the tests. */
    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        forget("KEY_ACCOUNT");
        forget("KEY_LOGIN_SERVER");
        newSession();
        enterTheMap("task");
        waitFor("the map's occupants (the auto-path list 1141 comes last)", new Callable<Boolean>() {
            public Boolean call() {
                return UnitMover.units.size() == 3;
            }
        });
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    /** Back to the map: the screens a test opened, and the message box (so that a message waited for is new). */
    @After
    public void backToTheMap() throws Exception {
        for (int id : new int[] { 9, 28, 50, 74, 6, 300, 386, 503, 502, 501, 399, 334, 375 }) {
            ComponentFactory.getInstance().closeWindow(id);
        }
    }

    /**
     * 村长's dialog lists the task (1403/20); picking it shows it (74) with 接受; the list (399)
     * shows it 未完; the herb gathered, 完成; picked again in the dialog it is handed in (74's
     * 完成任务) for the silver, and leaves the list; its achievement makes 操作 offer 领成就奖.
     */
    @Test
    public void taskFromTheNpcIsAcceptedDoneAndHandedInForItsReward() throws Exception {
        TaskRewardPanel offer = pickTheTask();
        assertEquals("接受", offer.findItem(74005).getText());
        offer.onDetach(offer.findItem(74005));
        waitForMessage("接受任务：村长的草药");

        final TaskListScreen list = openTheList();
        final Selector rows = (Selector) list.findItem(313002);
        waitFor("the task in the list, under way", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(rows).indexOf("村长的草药") >= 0 && shownText(rows).indexOf("未完") >= 0;
            }
        });
        list.notifyClosed();

        gatherTheHerb();
        waitForMessage("任务目标完成");
        final Selector done = (Selector) openTheList().findItem(313002);
        waitFor("the task done in the list", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(done).indexOf("完成") >= 0;
            }
        });
        ComponentFactory.getInstance().closeWindow(399);

        final int silver = Player.getInstance().getAttribute((byte) 50);
        TaskRewardPanel handIn = pickTheTask();
        assertTrue(handIn.findItem(74006).isEnabled());
        handIn.onDetach(handIn.findItem(74006));
        waitFor("the reward's silver", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getAttribute((byte) 50) == silver + 500;
            }
        });
        waitForMessage("完成任务：村长的草药");
        waitFor("操作's 领成就奖 (event 278: 助人为乐's points reach 进阶礼包)", new Callable<Boolean>() {
            public Boolean call() {
                return MainCanvas.isReady;
            }
        });
        final Selector after = (Selector) openTheList().findItem(313002);
        Thread.sleep(500);
        assertEquals("", shownText(after).trim());
    }

    /** Abandoning the task (任务说明 > 放弃任务, confirmed) removes it from the list. */
    @Test
    public void anAcceptedTaskAbandonedLeavesTheList() throws Exception {
        TaskRewardPanel offer = pickTheTask();
        offer.onDetach(offer.findItem(74005));
        waitForMessage("接受任务");
        final TaskListScreen list = openTheList();
        final Selector rows = (Selector) list.findItem(313002);
        waitFor("the task in the list", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(rows).indexOf("村长的草药") >= 0;
            }
        });
        rows.setSelectedAndScroll(0);
        list.onDetach(rows);
        choose("放弃任务");
        list.onIndexChanged(0); // the confirmation's 确定
        waitFor("the task gone from the list", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(rows).indexOf("村长的草药") < 0;
            }
        });
    }

    /**
     * 菜单 > 角色信息 > 成就 (334), tab 奖励品: 新手礼包 (初入仙途's points reach it) claimed gives its
     * silver; a second claim gets the client's own refusal.
     */
    @Test
    public void anAchievementRewardIsClaimedOnce() throws Exception {
        MainScreen.getInstance().acceptInput("成就");
        final AchievementPanel panel = (AchievementPanel) waitForScreen("achievements (334)", 334);
        panel.achievementTypeList.setCursor(1);
        panel.onDetach(panel.achievementTypeList);
        final Selector rows = (Selector) panel.findItem(322003);
        waitFor("the rewards", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(rows).indexOf("新手礼包") >= 0;
            }
        });
        final int silver = Player.getInstance().getAttribute((byte) 50);
        rows.setSelectedAndScroll(0);
        panel.onDetach(rows);
        choose("领取");
        waitFor("the reward's silver", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getAttribute((byte) 50) == silver + 300;
            }
        });
        panel.acceptInput("领取");
        waitForMessage("礼包已领取");
        assertEquals(silver + 300, Player.getInstance().getAttribute((byte) 50));
    }

    /** 菜单 > 仙晶商店 > 累计礼包 (375, 1092): the gift the hero's sum reaches is claimed for its silver. */
    @Test
    public void aGiftIsClaimed() throws Exception {
        MainScreen.getInstance().acceptInput("累计礼包");
        GiftPanel panel = (GiftPanel) waitForScreen("累计礼包 (375)", 375);
        final Selector rows = (Selector) panel.findItem(322003);
        waitFor("the gifts", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(rows).indexOf("十元礼包") >= 0;
            }
        });
        final int silver = Player.getInstance().getAttribute((byte) 50);
        rows.setSelectedAndScroll(0);
        panel.onDetach(rows);
        choose("领取");
        panel.onIndexChanged(0); // the confirmation's 确定
        waitFor("the gift's silver", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().getAttribute((byte) 50) == silver + 1000;
            }
        });
    }

    /**
     * 菜单 > 当前任务 > 飘渺助手 (501, 1090): 签到 updates its row; 活动日程's 查看 makes the stand-in open
     * the events list (386, 1061).
     */
    @Test
    public void theHelperSignsInAndOpensTheEvents() throws Exception {
        MainScreen.getInstance().acceptInput("飘渺助手");
        SkillListPage helper = (SkillListPage) waitForScreen("飘渺助手 (501)", 501);
        final Selector rows = (Selector) helper.findItem(301002);
        waitFor("the helper's rows", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(rows).indexOf("未签到") >= 0;
            }
        });
        rows.setSelectedAndScroll(0);
        helper.onDetach(rows);
        choose("签到");
        waitFor("the row signed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(rows).indexOf("已签到") >= 0;
            }
        });
        rows.setSelectedAndScroll(1);
        helper.onDetach(rows);
        choose("查看");
        BattleSkillPage events = (BattleSkillPage) waitForScreen("the events (386)", 386);
        final Selector list = (Selector) events.findItem(322003);
        waitFor("today's events", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(list).indexOf("守城") >= 0;
            }
        });
    }

    // ---- steps

    /**
     * 村长's dialog (beside it, what a tap on it does; else 菜单 > 地图寻路 > 自动寻路 > 村长, which
     * walks there and does the same); its task row (1403/20) picked shows the task (74).
     */
    static TaskRewardPanel pickTheTask() throws Exception {
        ComponentFactory.getInstance().closeWindow(74);
        Tower npc = IsoMap.getInstance().getPropById(MapJobsTest.Seed_NPC_ID);
        if (Math.abs(((DrawableObject) GameState.player).layer - ((DrawableObject) npc).layer) <= 2
                && Math.abs(GameState.player.direction - npc.direction) <= 2) {
            IsoMap.getInstance().setSelectedId(npc.getId());
            MainScreen.triggerAction(npc);
        } else {
            MainScreen.getInstance().acceptInput("自动寻路");
            AutoPathPanel path = (AutoPathPanel) waitForScreen("the auto-path list (300)", 300);
            Selector list = (Selector) path.findItem(313002);
            list.setSelectedAndScroll(0);
            path.onItemSelect(list);
        }
        final RewardScreen dialog = (RewardScreen) waitForScreen("the NPC's dialog (6)", 6);
        waitFor("the NPC's task", new Callable<Boolean>() {
            public Boolean call() {
                return dialog.rewardItems.size() == 1;
            }
        });
        dialog.rightForm.setSelectedAndScroll(0);
        dialog.onItemSelect(dialog.rightForm);
        return (TaskRewardPanel) waitForScreen("the task (74)", 74);
    }

    /** 菜单 > 当前任务 > 任务, as the menu hands the label over. */
    static TaskListScreen openTheList() throws Exception {
        MainScreen.getInstance().acceptInput("任务");
        return (TaskListScreen) waitForScreen("the task list (399)", 399);
    }

    /** The herb: the hero walks to it (自动寻路), 操作 > 采集. */
    static void gatherTheHerb() throws Exception {
        MainScreen.getInstance().acceptInput("自动寻路");
        AutoPathPanel path = (AutoPathPanel) waitForScreen("the auto-path list (300)", 300);
        Selector list = (Selector) path.findItem(313002);
        list.setSelectedAndScroll(2);
        path.onItemSelect(list);
        waitFor("the herb in reach", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getFocusObject() instanceof LabelObject;
            }
        });
        MainScreen.getInstance().onBack();
        choose("采集");
    }
}
