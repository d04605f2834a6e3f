package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 人物属性 (31 with its tabs 8, 133, 358, 321) and 声望 (322) as a user opens them from the map, against the stand-in. */
public class CharacterTest {

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("hero");
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    private static TabbedScreen openAttributes() throws Exception {
        WidgetContainer open = ComponentFactory.getInstance().getExisting(31);
        if (open != null) {
            open.notifyClosed(); // each test starts with no points pending
        }
        chooseOnTheMap("人物属性"); // 菜单 > 角色信息 > 人物属性
        return (TabbedScreen) waitForScreen("the character panel (31)", 31);
    }

    @Test
    public void spendingAFreePointRaisesTheAttributeAtTheStandIn() throws Exception {
        TabbedScreen screen = openAttributes();
        final AttributePanel panel = (AttributePanel) screen.panels[1];
        final Selector values = (Selector) panel.findItem(133005);
        // the stand-in's seed: each base attribute 10, 5 free points, life 50 + 10 x stamina + 5 x level
        assertTrue(shownText((Selector) panel.findItem(133008)), shownText((Selector) panel.findItem(133008)).contains("耐力:10"));
        assertTrue(shownText((Selector) panel.findItem(133015)), shownText((Selector) panel.findItem(133015)).contains("5"));
        assertTrue(shownText(values), shownText(values).contains("155"));
        // a tap on the raise cell beside 耐力 (row 1, column 0) adds a point to it
        TileGrid grid = (TileGrid) panel.findItem(133019);
        screen.onPointerPress(grid.cellX(2, true), grid.cellY(2, true));
        assertTrue(shownText((Selector) panel.findItem(133008)).contains("耐力:11"));
        panel.onDetach(panel.findItem(133009)); // 确定加点 sends 1128/1
        waitFor("the stand-in's new life top (165) shown", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(values).contains("165");
            }
        });
        assertEquals(11, Player.getInstance().getAttribute((byte) 34));
        assertEquals(4, Player.getInstance().getAttribute((byte) 38));
        assertTrue(shownText((Selector) panel.findItem(133015)).contains("4"));
        assertTrue(shownText((Selector) panel.findItem(133008)).contains("耐力:11"));
    }

    @Test
    public void previewShowsWhatThePendingPointsWouldGiveAndSpendsNothing() throws Exception {
        TabbedScreen screen = openAttributes();
        final AttributePanel panel = (AttributePanel) screen.panels[1];
        final Selector values = (Selector) panel.findItem(133005);
        int free = Player.getInstance().getAttribute((byte) 38);
        TileGrid grid = (TileGrid) panel.findItem(133019);
        screen.onPointerPress(grid.cellX(0, true), grid.cellY(0, true)); // a tap beside 力量: 物攻 is 2 x 力量 + 敏捷 at the stand-in
        panel.onDetach(panel.findItem(133022)); // 加点预览 sends 1128/5
        assertEquals("取消预览", ((ListItem) panel.findItem(133022)).text);
        waitFor("物攻 shown with the preview's +2", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(values).contains("+2");
            }
        });
        assertEquals(free, Player.getInstance().getAttribute((byte) 38));
    }

    /** 声望 (322): 兑换 on 城镇's 新手村 takes 100 of it; 总声望, a row of the list, follows (1081/7). */
    @Test
    public void exchangingReputationLowersItsTotal() throws Exception {
        chooseOnTheMap("声望"); // 菜单 > 角色信息 > 声望
        final FormationScreen screen = (FormationScreen) waitForScreen("声望 (322)", 322);
        final Selector list = (Selector) screen.findItem(322003);
        waitFor("门派's reputations", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(list).contains("龙虎山");
            }
        });
        LinkedPicker tabs = (LinkedPicker) screen.findItem(322001);
        tabs.setCursor(1);
        screen.onDetach(tabs);
        waitFor("城镇's 总声望 and 新手村", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(list).contains("500总声望") && shownText(list).contains("500新手村");
            }
        });
        selectRow(list, 1);
        screen.acceptInput("兑换");
        waitFor("both 400", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(list).contains("400总声望") && shownText(list).contains("400新手村");
            }
        });
    }

    /** 修真 (331): 查看 on the first art, 金刚护体, fetches its effect (1071/3) and shows that art with its 30 minutes. */
    @Test
    public void viewingAnArtShowsItsOwnEffect() throws Exception {
        chooseOnTheMap("修真"); // 菜单 > 角色信息 > 修真
        final SpiritArrayScreen screen = (SpiritArrayScreen) waitForScreen("修真 (331)", 331);
        final TileGrid arts = (TileGrid) screen.findItem(331001);
        waitFor("the arts (1071/0)", new Callable<Boolean>() {
            public Boolean call() {
                return arts.itemAt(0) != null;
            }
        });
        arts.setCursor(0);
        screen.onWidgetEvent(1, arts); // the list's cursor event picks 金刚护体
        screen.onDetach(arts);
        choose("查看");
        waitForChat("金刚护体");
        waitForChat("30分");
        waitForChat("物防提升10%");
        ComponentFactory.getInstance().closeWindow(9);
        ComponentFactory.getInstance().closeWindow(331);
    }

    /** 周围玩家 > 路人甲 > 玩家详情 opens his view (18); its tab bar's second row (Down) offers 神通, which opens 358. */
    @Test
    public void anotherPlayersTabBarOpensHisPowers() throws Exception {
        PacketDispatcher.sendRequestE(TeamTest.OTHER);
        EquipScreen view = (EquipScreen) waitForScreen("路人甲's view (18)", 18);
        final LinkedPicker tabs = (LinkedPicker) view.findItem(18005);
        waitFor("the tab bar, once his data came (1303)", new Callable<Boolean>() {
            public Boolean call() {
                return tabs.isEnabled();
            }
        });
        view.setFocusById(18005);
        view.handleCommand(Config.keyCodes[5]); // Down: 拉黑 私聊 神通 名片
        view.onPointerPress(tabs.posX + 2 * 55 + 20, tabs.posY + 10); // a tap on 神通
        final PowerInfoWindow powers = (PowerInfoWindow) waitForScreen("神通 (358)", 358);
        assertEquals(TeamTest.OTHER, powers.target.getId());
        waitFor("his powers (1039/2)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(powers.damageLabel).length() > 0;
            }
        });
        assertEquals("对其伤害 and 对其防御 a line each", 2, shownText(powers.damageLabel).split("\n").length);
        assertTrue("the details below both", powers.detailLabel.posY >= powers.damageLabel.posY + powers.damageLabel.getTotalHeight());
    }
}
