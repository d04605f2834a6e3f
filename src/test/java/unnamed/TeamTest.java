package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** 菜单 > 队伍 and the player's menu against the stand-in's teams (TeamArea), with the second player 路人甲. */
public class TeamTest {
    static final int OTHER = 2000001; // Seed.OTHER_PLAYER_ID

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    @Before
    public void startAsANewUser() throws Exception {
        backToHomeScreen();
    }

    /**
     * 自动加入 on a new hero takes it into 路人甲's team; leaving it, the hero puts his invitation aside.
     * 创建队伍 makes the hero a leader (attribute 0 bit 0x40) and 路人甲 applies;
     * 邀请加入 (319) takes him in, 队伍信息 (80) lists both; 离开队伍 (confirmed) ends the hero's team
     * and his invitation (83) arrives (auto join does not take the hero back); accepting it makes
     * the hero a member of his team.
     */
    @Test
    public void creatingATeamAndTheSecondPlayerJoining() throws Exception {
        enterTheMap("team");
        assertFalse(GameState.player.isFlagged());
        assertEquals("创建队伍", teamMenu()[0]);
        MainScreen.getInstance().acceptInput("自动加入");
        assertTrue(ResetHelper.autoJoin);
        waitFor("auto join (1023/21) takes the hero into 路人甲's team", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.isHighlighted() && ResetHelper.getFirstTargetId() == OTHER;
            }
        });
        MainScreen.getInstance().acceptInput("离开队伍");
        waitForScreen("路人甲's invitation (83)", 83).onBack(); // 返回: not 拒绝, which keeps his next one away
        MainScreen.getInstance().acceptInput("创建队伍");
        waitFor("the hero leads a team of one and 路人甲 applies (1017, 1026/2, 1023/6)", new Callable<Boolean>() {
            public Boolean call() {
                return Player.getInstance().isMarked() && ResetHelper.entries.size() == 1 && ResetHelper.pending.size() == 1;
            }
        });
        assertEquals("the leader's menu", "邀请加入", teamMenu()[1]);
        MainScreen.getInstance().acceptInput("邀请加入");
        NearbyPlayerScreen near = (NearbyPlayerScreen) waitForScreen("the players to invite (319)", 319);
        near.playerList.setSelectedAndScroll(near.nearbyPlayers.indexOf(IsoMap.getInstance().getObjectById(OTHER)));
        near.acceptInput("邀请加入");
        waitFor("路人甲 in the team (1026/0) as a member (1017)", new Callable<Boolean>() {
            public Boolean call() {
                return ResetHelper.entries.size() == 2 && IsoMap.getInstance().getObjectById(OTHER).isHighlighted();
            }
        });
        assertEquals("his application is gone with it", 0, ResetHelper.pending.size());
        assertTrue("the HUD draws the team's bars", hudPaints());
        MainScreen.getInstance().acceptInput("队伍信息");
        TeamMemberWindow info = (TeamMemberWindow) waitForScreen("the team (80)", 80);
        TileGrid grid = (TileGrid) info.findItem(80007);
        assertEquals("队长", grid.itemAt(0).getText());
        assertEquals(GameState.player.getName(), grid.itemAt(1).getText());
        assertEquals("the hero's school, as the role list has it", "昆仑山", grid.itemAt(2).getText());
        assertEquals("跟随", grid.itemAt(4).getText());
        assertEquals("路人甲", grid.itemAt(5).getText());
        info.notifyClosed();

        MainScreen.getInstance().acceptInput("离开队伍");
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the leader asked first (1, id 14)", 1);
        confirm.onDetach(confirm.findItem(1004));
        final TeamInviteWindow invite = (TeamInviteWindow) waitForScreen("路人甲's invitation (83, 1023/2)", 83);
        assertFalse(GameState.player.isFlagged());
        assertEquals(0, ResetHelper.entries.size());
        waitFor("路人甲 in it (83 is shown before its handler fills it)", new Callable<Boolean>() {
            public Boolean call() {
                Widget name = ((TileGrid) invite.findItem(83001)).itemAt(0);
                return name != null && "路人甲".equals(name.getText());
            }
        });
        assertTrue("he leads his own team now", IsoMap.getInstance().getObjectById(OTHER).isMarked());
        assertTrue("his stall kept beside the team bits (摊位 in his menu)", IsoMap.getInstance().getObjectById(OTHER).isExcludedFlag(8));
        invite.onDetach(invite.findItem(83002));
        waitFor("the hero a member of 路人甲's team", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.isHighlighted() && ResetHelper.entries.size() == 2
                        && ResetHelper.getFirstTargetId() == OTHER;
            }
        });
    }

    /**
     * 申请列表 (81) lets 路人甲's application in; 交队 from his menu (confirmed) makes him the
     * leader; 暂离 and 归队 set and clear the hero's away flag; leaving, the hero declines his
     * invitation, then 申请加入 lists his team (305) and the application takes the hero in.
     */
    @Test
    public void applicationsHandoverAwayAndApplying() throws Exception {
        enterTheMap("apply");
        MainScreen.getInstance().acceptInput("创建队伍");
        waitFor("路人甲's application (1023/6)", new Callable<Boolean>() {
            public Boolean call() {
                return ResetHelper.pending.size() == 1;
            }
        });
        MainScreen.getInstance().acceptInput("申请列表");
        ApplyListWindow applications = (ApplyListWindow) waitForScreen("the applications (81)", 81);
        assertTrue(shownText((Selector) applications.findItem(301002)).indexOf("路人甲") >= 0);
        applications.acceptInput("允许加入");
        waitFor("路人甲 let in", new Callable<Boolean>() {
            public Boolean call() {
                return ResetHelper.entries.size() == 2;
            }
        });
        applications.notifyClosed();

        GameState.map = IsoMap.getInstance().getObjectById(OTHER);
        MainScreen.getInstance().acceptInput("交队");
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the handover asked first (1, id 44)", 1);
        confirm.onDetach(confirm.findItem(1004));
        waitFor("路人甲 leads (1023/20, 1017)", new Callable<Boolean>() {
            public Boolean call() {
                return ResetHelper.getFirstTargetId() == OTHER && GameState.player.isHighlighted()
                        && IsoMap.getInstance().getObjectById(OTHER).isMarked();
            }
        });
        assertEquals("a member's menu", "暂离队伍", teamMenu()[1]);
        GameState.map = IsoMap.getInstance().getObjectById(OTHER);
        MainScreen.getInstance().acceptInput("暂离");
        waitFor("the hero away (1023/18)", new Callable<Boolean>() {
            public Boolean call() {
                return !GameState.player.canMove();
            }
        });
        GameState.map = IsoMap.getInstance().getObjectById(OTHER);
        MainScreen.getInstance().acceptInput("归队");
        waitFor("the hero back (1023/17)", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.canMove();
            }
        });

        MainScreen.getInstance().acceptInput("离开队伍");
        TeamInviteWindow invite = (TeamInviteWindow) waitForScreen("路人甲's invitation (83)", 83);
        invite.onDetach(invite.findItem(83003));
        assertFalse(GameState.player.isFlagged());
        MainScreen.getInstance().acceptInput("申请加入");
        waitFor("路人甲's team listed in the teams (305, 1023/50)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // the test thread opens 305 while the frame loop handles 1023/50: take the one on top
                WidgetContainer top = ComponentFactory.getInstance().peekTop();
                return top instanceof TeamSearchWindow && shownText((Selector) top.findItem(301002)).indexOf("路人甲") >= 0;
            }
        });
        final TeamSearchWindow teams = (TeamSearchWindow) ComponentFactory.getInstance().peekTop();
        teams.acceptInput("申请加入");
        waitFor("the application took the hero in (1023/6)", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.isHighlighted() && ResetHelper.entries.size() == 2;
            }
        });
    }

    /**
     * 自动拒绝 on (no team), 创建队伍: 自动邀请 takes 路人甲's application in without 允许加入; after
     * 离开队伍 his invitation is refused without asking: no 83 by the time 申请加入 lists his team.
     */
    @Test
    public void autoInviteTakesTheApplicationAndAutoRefuseTheInvitation() throws Exception {
        enterTheMap("auto");
        MainScreen.getInstance().acceptInput("自动拒绝");
        assertTrue(ResetHelper.autoRefuse);
        try {
            MainScreen.getInstance().acceptInput("创建队伍");
            waitFor("路人甲's application (1023/6)", new Callable<Boolean>() {
                public Boolean call() {
                    return Player.getInstance().isMarked() && ResetHelper.pending.size() == 1;
                }
            });
            MainScreen.getInstance().acceptInput("自动邀请");
            waitFor("路人甲 taken in (1023/7)", new Callable<Boolean>() {
                public Boolean call() {
                    return ResetHelper.entries.size() == 2;
                }
            });
            MainScreen.getInstance().acceptInput("离开队伍");
            QuantityDialog confirm = (QuantityDialog) waitForScreen("the leader asked first (1, id 14)", 1);
            confirm.onDetach(confirm.findItem(1004));
            waitFor("the hero out", new Callable<Boolean>() {
                public Boolean call() {
                    return !GameState.player.isFlagged();
                }
            });
            MainScreen.getInstance().acceptInput("申请加入");
            waitFor("路人甲's team listed (305, 1023/50)", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    WidgetContainer top = ComponentFactory.getInstance().peekTop();
                    return top instanceof TeamSearchWindow && shownText((Selector) top.findItem(301002)).indexOf("路人甲") >= 0;
                }
            });
            assertNull("his invitation was not shown (83)", ComponentFactory.getInstance().getExisting(83));
        } finally {
            ResetHelper.autoRefuse = false; // a logout keeps it
        }
    }

    /** 菜单 > 队伍: the entries of its grid (opened from the HUD's handler: 380), which then closes. */
    static String[] teamMenu() throws Exception {
        MainScreen.getInstance().acceptInput("队伍");
        EquipPanel grid = (EquipPanel) waitForScreen("菜单 > 队伍 (380)", 380);
        String[] names = grid.itemNames;
        ComponentFactory.getInstance().closeWindow(380);
        return names;
    }

    /** MainScreen.paint ran to its end (it clears pendingAction last; a throw inside skips the rest of the HUD). */
    static boolean hudPaints() throws Exception {
        field(MainScreen.class, "pendingAction").set(MainScreen.getInstance(), Byte.valueOf((byte) 5));
        MainScreen.getInstance().paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), 0, 0);
        return ((Byte) field(MainScreen.class, "pendingAction").get(MainScreen.getInstance())).byteValue() == -1;
    }
}
