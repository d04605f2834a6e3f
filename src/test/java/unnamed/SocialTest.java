package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Mail, friends and mentor from the map (ClientHarness: MyMidlet in MicroEmulator against the stand-in). */
public class SocialTest {

    /** The stand-in's player under level 30 (Seed.LOW_PLAYER_ID). */
    static final int LOW_PLAYER_ID = 2000041;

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

    /** 菜单 > 邮箱 lists the seeded mail; 查看 opens it (1500/14), 提取 takes its attachment once. */
    @Test
    public void readingAMailAndTakingItsAttachment() throws Exception {
        enterTheMap("mail");
        MainScreen.getInstance().acceptInput("邮箱");
        final MailboxPanel box = (MailboxPanel) waitForScreen("the mailbox (406)", 406);
        waitFor("the seeded mail listed (1500/11)", new Callable<Boolean>() {
            public Boolean call() {
                return box.mails.size() == 2;
            }
        });
        box.acceptInput("查看");
        final MailboxScreen mail = (MailboxScreen) waitForScreen("the mail (407, 1500/14)", 407);
        final Selector attachment = (Selector) mail.findItem(407007);
        waitFor("the attachment shown and the mail marked read in the list", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(attachment).indexOf("小还丹") >= 0 && ((EntryList) box.mails.elementAt(0)).valueAt(5) == (1 | 2);
            }
        });
        final int potions = countOf("小还丹");
        assertTrue("leaving with an attachment asks for it", mail.hasMore());
        waitFor("the attachment taken (1500/15) and in the bag", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Integer) field(MailboxScreen.class, "itemCount").get(mail)).intValue() == 0
                        && countOf("小还丹") == potions + 5;
            }
        });
        assertEquals("the list no longer marks an attachment", 1, ((EntryList) box.mails.elementAt(0)).valueAt(5));
    }

    /** Unread mail on entering (map event 277): 操作 offers 查看邮箱, which opens the mailbox (406) and is then gone. */
    @Test
    public void unreadMailIsOfferedUnderTheActionList() throws Exception {
        enterTheMap("unread");
        MainScreen.getInstance().onBack();
        choose("查看邮箱");
        final MailboxPanel box = (MailboxPanel) waitForScreen("the mailbox (406)", 406);
        waitFor("the seeded mail listed (1500/11)", new Callable<Boolean>() {
            public Boolean call() {
                return box.mails.size() == 2;
            }
        });
        box.onBack();
        MainScreen.getInstance().onBack();
        PopupMenu actions = (PopupMenu) ComponentFactory.getInstance().peekTop();
        actions.list.setCursor(0);
        assertEquals("自动挂机", actions.list.getSelectedItem());
    }

    /** 删除 on an unread mail asks first (dialog 1); its 确定 sends 1500/16 and the mail leaves the list. */
    @Test
    public void deletingAMailAfterTheConfirmation() throws Exception {
        enterTheMap("delete");
        MainScreen.getInstance().acceptInput("邮箱");
        final MailboxPanel box = (MailboxPanel) waitForScreen("the mailbox (406)", 406);
        waitFor("the seeded mail listed (1500/11)", new Callable<Boolean>() {
            public Boolean call() {
                return box.mails.size() == 2;
            }
        });
        ((Selector) box.findItem(301002)).setSelectedAndScroll(1);
        box.acceptInput("删除");
        QuantityDialog confirm = (QuantityDialog) waitForScreen("the confirmation (1)", 1);
        confirm.onDetach(confirm.findItem(1004));
        waitFor("the mail deleted (1500/16)", new Callable<Boolean>() {
            public Boolean call() {
                return box.mails.size() == 1;
            }
        });
    }

    /** ctx > 加友 on the second player: it accepts (the stand-in's 1019/15), and 好友列表 shows it. */
    @Test
    public void addingAFriendListsIt() throws Exception {
        enterTheMap("friend");
        openMenuOf(otherPlayer());
        choose("加友");
        waitForMessage("路人甲同意了您的好友请求。");
        MainScreen.getInstance().acceptInput("好友列表");
        final FriendListScreen friends = (FriendListScreen) waitForScreen("the friend list (301)", 301);
        assertTrue(shownText((Selector) friends.findItem(301002)).indexOf("路人甲") >= 0);
        assertEquals(1, GameState.summonList.size());
        // 社交关系 > 添加好友 lists the players around (319); a friend already listed is refused there
        friends.onBack();
        MainScreen.getInstance().acceptInput("添加好友");
        NearbyPlayerScreen nearby = (NearbyPlayerScreen) waitForScreen("添加好友 (319)", 319);
        nearby.onDetach(nearby.playerList);
        choose("加为好友");
        waitForMessage("对方已在你的好友名单中");
    }

    /** ctx > 拜师 (offered as the hero is under level 30 and the other player above it); 师徒 lists the master. */
    @Test
    public void askingTheOtherPlayerToBeTheMaster() throws Exception {
        enterTheMap("mentor");
        openMenuOf(otherPlayer());
        choose("拜师");
        waitForMessage("路人甲收您为徒。");
        mentorsListing(333002, "路人甲");
    }

    /** The seeded disciple (tudi, level 30): 师徒 > 为徒关系 (337) > 出师奖励 claims the reward once (1082/13). */
    @Test
    public void aDiscipleClaimsTheGraduationRewardOnce() throws Exception {
        enterAs("tudi", "tudi30");
        DiscipleScreen mentors = mentorsListing(333002, "路人甲");
        mentors.onDetach(mentors.findItem(333006));
        final MentorRewardPanel reward = (MentorRewardPanel) waitForScreen("为徒关系 (337)", 337);
        for (final String answer : new String[] { "领取了出师奖励", "出师奖励已经领取过了" }) {
            waitFor("出师奖励 enabled (1082/11)", new Callable<Boolean>() {
                public Boolean call() {
                    return reward.findItem(104002).isEnabled();
                }
            });
            reward.onDetach(reward.findItem(104002));
            waitFor(answer + " (1082/13)", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return shownText((Selector) reward.findItem(104003)).indexOf(answer) >= 0;
                }
            });
        }
    }

    /** The disciple (level 30) beside the low-level player: his menu offers 收徒 (1082/3); 师徒 then lists him. */
    @Test
    public void theDiscipleTakesTheLowLevelPlayerAsApprentice() throws Exception {
        enterAs("tudi", "tudi30");
        waitFor("the low-level player on the map (1014)", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getObjectById(LOW_PLAYER_ID) != null;
            }
        });
        openMenuOf(IsoMap.getInstance().getObjectById(LOW_PLAYER_ID));
        choose("收徒");
        waitForMessage("小石头拜您为师。");
        mentorsListing(333004, "小石头");
    }

    /** 社交关系 > 师徒 (336, 1082/0) listing the name: in 333002 as master, in 333004 as apprentice. */
    private static DiscipleScreen mentorsListing(final int list, final String name) throws Exception {
        MainScreen.getInstance().acceptInput("师徒");
        final DiscipleScreen mentors = (DiscipleScreen) waitForScreen("师徒 (336)", 336);
        waitFor(name + " listed (1082/0)", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText((Selector) mentors.findItem(list)).indexOf(name) >= 0;
            }
        });
        return mentors;
    }

    private static Hero otherPlayer() throws Exception {
        waitFor("the second player on the map (1014)", new Callable<Boolean>() {
            public Boolean call() {
                return IsoMap.getInstance().getObjects().size() > 0;
            }
        });
        return (Hero) IsoMap.getInstance().getObjects().elementAt(0);
    }

    /** The fire key on a selected player opens its menu (MainScreen.openContextMenu). */
    private static void openMenuOf(GameObject player) {
        IsoMap.getInstance().setFocusObject(player);
        MainScreen.getInstance().tryScroll();
    }

    /** How many of that name the bag holds, all stacks (the attachment joins a stack of its kind). */
    private static int countOf(String title) {
        int count = 0;
        for (int i = 0; i < UnitRegistry.getInventory().size(); i++) {
            if (title.equals(((ItemData) UnitRegistry.getInventory().elementAt(i)).title)) {
                count += ((ItemData) UnitRegistry.getInventory().elementAt(i)).stackCount;
            }
        }
        return count;
    }
}
