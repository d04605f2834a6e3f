package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** 社交关系 > 帮派 against the stand-in's guilds (GuildArea): 路人甲's guild 逍遥帮, and founding one at the NPC. */
public class GuildTest {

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
     * Without a guild 帮派 lists the guilds (306, 1136); 申请加入 (1107/27) makes the hero a member
     * of 逍遥帮 (attributes 10, 21); 帮派 then shows it (318, 1107/11), 帮派成员 lists both members
     * (315, 1137/1) and 查看 one member's details (317, 1137/2); leaving (1107/3) ends it.
     */
    @Test
    public void joiningAGuildAndListingItsMembers() throws Exception {
        enterTheMap("guild");
        // An empty group string is how the client shows no guild, so the join below starts from a
        // known state.
        waitFor("the hero in no guild (1017 attribute 10)", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.getGroup().length() == 0;
            }
        });
        MainScreen.getInstance().acceptInput("帮派");
        final GangMemberScreen list = (GangMemberScreen) waitForScreen("the guilds (306)", 306);
        waitFor("逍遥帮 listed with its leader", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) list.findItem(301002)).indexOf("逍遥帮") >= 0;
            }
        });
        assertTrue(shownText((Selector) list.findItem(301002)).indexOf("路人甲") >= 0);
        list.acceptInput("申请加入");
        waitFor("a member of 逍遥帮", new Callable<Boolean>() {
            public Boolean call() {
                // Group and tier are checked together; a member gets tier 200 here, the founder
                // 1000 in the next test.
                return GameState.player.getGroup().equals("逍遥帮") && GameState.player.getTier() == 200;
            }
        });
        // The guild list is closed first, because with a guild the same 帮派 entry opens a different
        // screen, 318.
        list.notifyClosed();

        MainScreen.getInstance().acceptInput("帮派");
        final GuildPanel guild = (GuildPanel) waitForScreen("the guild (318)", 318);
        waitFor("its name and leader (1107/11)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String info = shownText((Selector) guild.findItem(318002));
                return info.indexOf("逍遥帮") >= 0 && info.indexOf("路人甲") >= 0;
            }
        });
        guild.acceptInput("帮派成员");
        final MemberList members = (MemberList) waitForScreen("the members (315)", 315);
        final Selector rows = (Selector) members.findItem(301002);
        waitFor("路人甲 and the hero listed (1137/1)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(rows).indexOf("路人甲") >= 0 && shownText(rows).indexOf(GameState.player.getName()) >= 0;
            }
        });
        // The first row is selected, and the details awaited below expect that row to be 路人甲, the
        // leader.
        rows.setSelectedAndScroll(0);
        members.acceptInput("查看");
        final MemberView view = (MemberView) waitForScreen("the member's details (317)", 317);
        waitFor("路人甲, the leader (1137/2)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String info = shownText((Selector) view.findItem(9002));
                return info.indexOf("路人甲") >= 0 && info.indexOf("帮主") >= 0;
            }
        });

        guild.onIndexChanged(0); // 脱离帮派's confirmation
        waitFor("out of the guild, its screens closed (1107/3)", new Callable<Boolean>() {
            public Boolean call() {
                // Leaving must also close both guild screens, not only clear the group.
                return GameState.player.getGroup().length() == 0 && ComponentFactory.getInstance().getExisting(318) == null
                        && ComponentFactory.getInstance().getExisting(317) == null;
            }
        });
    }

    /**
     * The NPC's 创建帮派 opens its name field (2032 entry type 3): a name already taken gets the
     * stand-in's refusal, a free one founds the guild, takes the cost and makes the hero its leader.
     */
    @Test
    public void foundingAGuildAtTheNpc() throws Exception {
        enterTheMap("found");
        RewardScreen page = foundingPage();
        ((TextEditor) page.findItem(6005)).setText("逍遥帮");
        choose(page, "创建");
        // The refused name is followed by a fresh founding page for the second try, rather than
        // reusing this one.
        waitForMessage("帮派名称已存在");
        page = foundingPage();
        // Silver (attribute 50) is read before the free name is sent, so the cost is checked as a
        // difference: with 3000 before, the wait expects 2500.
        final int silver = GameState.player.getAttribute((byte) 50);
        ((TextEditor) page.findItem(6005)).setText("青云门");
        choose(page, "创建");
        waitFor("the leader of 青云门, 500 silver less", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.player.getGroup().equals("青云门") && GameState.player.getTier() == 1000
                        && GameState.player.getAttribute((byte) 50) == silver - 500;
            }
        });
    }

    /** The NPC's dialog, then its 创建帮派: a new dialog (6) with the name field open. */
    private static RewardScreen foundingPage() throws Exception {
        final RewardScreen dialog = talkToTheNpc();
        choose(dialog, "创建帮派");
        waitFor("the founding page with the name field (6)", new Callable<Boolean>() {
            public Boolean call() {
                WidgetContainer page = ComponentFactory.getInstance().getExisting(6);
                // The NPC dialog and the founding page share id 6, so the page must be a different
                // object than the dialog or the wait could pass on the old one.
                return page != null && page != dialog && page.findItem(6005).isEnabled()
                        && page.findItem(6005).hasFlag(262144); // the flag that lets keys focus it (6.ui)
            }
        });
        return (RewardScreen) ComponentFactory.getInstance().getExisting(6);
    }

    private static RewardScreen talkToTheNpc() throws Exception {
        waitFor("the auto-path list (1141)", new Callable<Boolean>() {
            public Boolean call() {
                // Three units in the mover mean the auto-path list has loaded; the NPC is reached
                // only after that.
                return UnitMover.units.size() == 3;
            }
        });
        // Closing any leftover id 6 lets the later lookups of id 6 find only this talk's dialog.
        ComponentFactory.getInstance().closeWindow(6); // the page left from a try before
        // When the NPC is already selected, 操作 alone opens its dialog; otherwise 周围NPC's first row
        // walks there.
        if (IsoMap.getInstance().getSelectedId() == 3000001) { // the NPC beside the hero and selected: 操作 talks to it
            MainScreen.getInstance().onBack();
        } else {
            MainScreen.getInstance().onBack();
            ClientHarness.choose("周围NPC");
            AutoPathPanel path = (AutoPathPanel) waitForScreen("the auto-path list (300)", 300);
            Selector list = (Selector) path.findItem(313002);
            list.setSelectedAndScroll(0);
            path.onItemSelect(list);
        }
        final RewardScreen dialog = (RewardScreen) waitForScreen("the NPC's dialog (6)", 6);
        waitFor("the dialog's choices", new Callable<Boolean>() {
            public Boolean call() {
                // More than two entries means the dialog's choices have arrived; choose reads
                // labels from them.
                return dialog.rewardEntries.size() > 2;
            }
        });
        return dialog;
    }

    private static void choose(RewardScreen dialog, String label) throws Exception {
        Selector choices = (Selector) dialog.findItem(6006);
        for (int i = 0; i < dialog.rewardEntries.size(); i++) {
            // Each entry is a Value array whose second element is the label shown, and its index
            // is the row in 6006.
            if (label.equals(((Value[]) dialog.rewardEntries.elementAt(i))[1].toString())) {
                ClientHarness.selectRow(choices, i);
                dialog.onItemSelect(choices);
                return;
            }
        }
        // A label not offered fails the test with its name instead of doing nothing.
        throw new AssertionError(label + " is not offered");
    }
}
