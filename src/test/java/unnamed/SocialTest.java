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
        waitFor("the attachment shown", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownText(attachment).indexOf("小还丹") >= 0;
            }
        });
        assertEquals("the list marks the mail read", 1 | 2, ((EntryList) box.mails.elementAt(0)).valueAt(5));
        final int stacks = stacksOf("小还丹");
        assertTrue("leaving with an attachment asks for it", mail.hasMore());
        waitFor("the attachment taken (1500/15) and in the bag", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Integer) field(MailboxScreen.class, "itemCount").get(mail)).intValue() == 0
                        && stacksOf("小还丹") == stacks + 1;
            }
        });
        assertEquals("the list no longer marks an attachment", 1, ((EntryList) box.mails.elementAt(0)).valueAt(5));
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

    private static int stacksOf(String title) {
        int count = 0;
        for (int i = 0; i < UnitRegistry.getInventory().size(); i++) {
            if (title.equals(((ItemData) UnitRegistry.getInventory().elementAt(i)).title)) {
                count++;
            }
        }
        return count;
    }
}
