package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in's seeded GM (gm / gm123, role [GM]管理员): the GM's 操作 entries and chat commands. */
public class GmTest {

    @BeforeClass
    public static void enterAsTheGm() throws Exception {
        start();
        waitFor("the connections the boot makes (MainCanvas.run)", new Callable<Boolean>() {
            public Boolean call() {
                return NetManager.getInstance().mainConn != null;
            }
        });
        enterAs("gm", "gm123");
        assertTrue(Player.getInstance().isGameMaster());
    }

    /** Back on the map, with the message box gone (a second message within its 3 s shows empty). */
    @Before
    public void onTheMap() throws Exception {
        for (int id : new int[] { 28, 9, 388, 216 }) {
            ComponentFactory.getInstance().closeWindow(id);
        }
        waitFor("the message box to close", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().getExisting(50) == null;
            }
        });
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    /** 操作 > BattleTest sends its chat command; the stand-in answers it. */
    @Test
    public void aGmEntryIsAnswered() throws Exception {
        MainScreen.getInstance().onBack();
        ClientHarness.choose("BattleTest");
        waitForMessage("GM指令已执行：/battle2 11400 10");
    }

    /** /open 388 1 opens 388 at page 1, which fills its list from 1079; picking an entry shows its text in 9. */
    @Test
    public void openedInfoListsAndShowsAnEntry() throws Exception {
        ChatManager.getInstance().sendChat("", new StringBuffer("/open 388 1"));
        final ItemDetailScreen info = (ItemDetailScreen) waitForScreen("388", 388);
        final Selector list = (Selector) info.findItem(301002);
        waitFor("388's entries (1079 sub 0)", new Callable<Boolean>() {
            public Boolean call() {
                return list.getItemCount() == 2;
            }
        });
        list.setSelectedAndScroll(0);
        info.onDetach(list);
        ClientHarness.choose("详情内容");
        final TextPanel text = (TextPanel) waitForScreen("the entry's text (9)", 9);
        waitFor("the entry's text (1079 subs 2, 3)", new Callable<Boolean>() {
            public Boolean call() {
                return text.bodyView.getItemCount() > 0;
            }
        });
        assertEquals("详情内容", text.getTitle());
    }

    /** /open 216: the connection log (layout 23) lists what the connection logged. */
    @Test
    public void openedConnectionLogListsTheLines() throws Exception {
        ChatManager.getInstance().sendChat("", new StringBuffer("/open 216"));
        final ChatHistoryPanel log = (ChatHistoryPanel) waitForScreen("the connection log (216)", 216);
        waitFor("the connection's log lines", new Callable<Boolean>() {
            public Boolean call() {
                return ((Selector) log.findItem(23003)).getItemCount() > 0;
            }
        });
    }
}
