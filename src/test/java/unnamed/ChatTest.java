package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ClientHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chat as a user runs it from the map: the chat page (21) opened by 菜单 > 聊天, lines
 * sent in its channels, the private answer of the stand-in's second player, and what arrives in the
 * page and in the HUD's chat lines (3008).
 */
public class ChatTest {

    /** The stand-in's second player (stub.Seed.OTHER_PLAYER_NAME) and the start of its answer (Seed.CHAT_REPLY). */
    private static final String OTHER_PLAYER = "路人甲";
    private static final String REPLY = "收到你的话：";

    private static ChatPage page;

    @BeforeClass
    public static void startClientAndStub() throws Exception {
        start();
        enterTheMap("chat");
        // 菜单 hands its label to the HUD's handler
        MainScreen.getInstance().acceptInput("聊天");
        page = (ChatPage) waitForScreen("the chat page (21)", 21);
    }

    @AfterClass
    public static void stopClientAndStub() throws Exception {
        stop();
    }

    /**
     * A line typed in 世界 reaches another user on line through the stand-in, and that user's
     * answer shows in the page and on the HUD.
     */
    @Test
    public void aWorldLineReachesTheOthersAndTheirsShowsInThePageAndOnTheHud() throws Exception {
        OtherUser other = new OtherUser("chatother" + System.nanoTime() % 100000, "对面的人");
        try {
            channel("世界");
            send("大家好");
            List<Object> line = other.next(1004);
            assertEquals("the world channel", 2021, ((Number) line.get(1)).intValue());
            assertEquals(GameState.player.getName(), line.get(4));
            assertEquals("大家好", line.get(6));

            other.send(1004, 0, (short) 2021, (short) 0, 0, other.role, "", "你好，新来的");
            waitForLine("[世]对面的人说：你好，新来的");
        } finally {
            other.close();
        }
    }

    /**
     * 私聊 to the second player brings its answer; a name nobody has brings the stand-in's refusal
     * as a system line; with 私聊频道 switched off in the channel settings (a tap on its row once
     * selected) the answer is no longer shown.
     */
    @Test
    public void aPrivateLineGetsTheSecondPlayersAnswer() throws Exception {
        channel("私聊");
        ((TextEditor) page.findItem(21001)).setText(OTHER_PLAYER);
        send("在吗");
        waitForLine("[私]" + OTHER_PLAYER + "对你说：" + REPLY + "在吗");

        ((TextEditor) page.findItem(21001)).setText("无此人");
        send("在吗");
        waitForLine("[系统]玩家无此人不在线或不存在。");

        ((TextEditor) page.findItem(21001)).setText(OTHER_PLAYER);
        menu(1); // 设置
        WidgetContainer settings = waitForScreen("the channel settings (307)", 307);
        Selector rows = (Selector) settings.findItem(307001);
        Vector items = (Vector) field(Selector.class, "items").get(rows);
        int first = ((TextFormat) items.elementAt(0)).getHeight();
        int y = rows.posY + 3 + first + first / 2; // the second row, 私聊频道
        settings.onPointerPress(rows.posX + 20, y);
        settings.onPointerPress(rows.posX + 20, y);
        assertTrue("[关] on the private row: " + shown(rows), shown(rows).split("\n")[1].endsWith("[关]"));
        settings.onBack();
        send("还在吗");
        waitForLine("[私]我对" + OTHER_PLAYER + "说：还在吗");
        Thread.sleep(1000);
        assertEquals("no answer shown", -1, shown(page.messageList).indexOf(REPLY + "还在吗"));
    }

    /** An expression (表情, 308) and a quick phrase (发送 with an empty line, 404) are sent like a typed line. */
    @Test
    public void anExpressionAndAQuickPhraseAreSent() throws Exception {
        channel("公聊");
        menu(2); // 表情
        ChatInputPage faces = (ChatInputPage) waitForScreen("the expressions (308)", 308);
        faces.onDetach(faces.findItem(308001));
        assertEquals("#00", page.getInputField().getText());
        page.getInputField().setText(page.getInputField().getText() + "好");
        page.onDetach(page.findItem(21002));
        waitForLine("[公]我说：好");

        page.onDetach(page.findItem(21002));
        WidgetContainer phrases = waitForScreen("the quick phrases (404)", 404);
        phrases.onDetach(phrases.findItem(301002));
        pick("选取");
        assertEquals("您好啊", page.getInputField().getText());
        page.onDetach(page.findItem(21002));
        waitForLine("[公]我说：您好啊");
    }

    // ---- the page's own handlers, as a tap or the fire key reaches them

    private static void send(String text) {
        page.getInputField().setText(text);
        page.onDetach(page.findItem(21002));
    }

    /** An entry of the page's menu bar (21015), by its place. */
    private static void menu(int index) {
        LinkedPicker bar = (LinkedPicker) page.findItem(21015);
        bar.setSelectedIndex(index);
        page.setFocusById(21015);
        page.onDetach(bar);
    }

    /** The channel list that the bar's first entry (the channel's name) opens, then the channel. */
    private static void channel(String name) throws Exception {
        menu(0);
        pick(name);
    }

    /** An entry of the popup menu (28) on top. */
    private static void pick(final String label) throws Exception {
        waitFor("the menu (28)", new Callable<Boolean>() {
            public Boolean call() {
                return ComponentFactory.getInstance().peekTop() instanceof PopupMenu;
            }
        });
        PopupMenu menu = (PopupMenu) ComponentFactory.getInstance().peekTop();
        LinkedPicker list = (LinkedPicker) menu.findItem(28001);
        for (int i = 0; i < list.getItemCount(); i++) {
            list.setSelectedIndex(i);
            if (list.getSelectedItem().equals(label)) {
                menu.onDetach(list);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu");
    }

    /** Waits for the line in the page (21003) and in the HUD's chat lines (3008). */
    private static void waitForLine(final String line) throws Exception {
        waitFor("\"" + line + "\" in the page and on the HUD", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shown(page.messageList).indexOf(line) >= 0
                        && shown(MainScreen.getInstance().getSelector()).replace("\n", "").indexOf(line) >= 0;
            }
        });
    }

    /** The text of a Selector's lines, one line each. */
    static String shown(Selector list) throws Exception {
        StringBuffer shown = new StringBuffer();
        Vector lines = (Vector) field(Selector.class, "items").get(list);
        for (int i = 0; i < lines.size(); i++) {
            Vector elements = (Vector) field(TextFormat.class, "items").get(lines.elementAt(i));
            for (int j = 0; j < elements.size(); j++) {
                if (elements.elementAt(j) instanceof TextElement) {
                    shown.append(((TextElement) elements.elementAt(j)).text);
                }
            }
            shown.append('\n');
        }
        return shown.toString();
    }

    /** A second user on line: the start exchange spoken over a plain socket, then its game connection. */
    static final class OtherUser {
        final String role;
        private Socket socket;

        OtherUser(String account, String role) throws IOException {
            this.role = role;
            connect();
            send(1055, (byte) 0, account, "pass1");
            next(1055);
            send(1051, account, "pass1", "1");
            List<Object> server = next(1052);
            socket.close();
            connect();
            send(1052, server.get(0), server.get(1));
            next(1080);
            send(1080, (short) 2, role, (byte) 0, (byte) 0);
            List<Object> roles = next(1080);
            send(1080, (short) 0, roles.get(2));
            next(1006);
        }

        private void connect() throws IOException {
            socket = new Socket("127.0.0.1", stub.getPort());
            socket.setSoTimeout((int) TIMEOUT);
        }

        void send(int op, Object... values) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            d.writeShort(op);
            for (Object o : values) {
                if (o instanceof Byte) {
                    d.writeByte(2);
                    d.writeByte((Byte) o);
                } else if (o instanceof Short) {
                    d.writeByte(3);
                    d.writeShort((Short) o);
                } else if (o instanceof Integer) {
                    d.writeByte(4);
                    d.writeInt((Integer) o);
                } else {
                    byte[] s = o.toString().getBytes("UTF-8");
                    d.writeByte(6);
                    d.writeShort(s.length);
                    d.write(s);
                }
            }
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeShort(bytes.size() + 2);
            out.write(bytes.toByteArray());
            out.flush();
        }

        /** The values of the next frame with that opcode (frames before it are skipped). */
        List<Object> next(int op) throws IOException {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort() - 2];
                in.readFully(frame);
                DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(frame));
                int got = body.readShort();
                List<Object> values = new ArrayList<Object>();
                for (int tag; (tag = body.read()) != -1;) {
                    if (tag == 2) {
                        values.add(body.readByte());
                    } else if (tag == 3) {
                        values.add(body.readShort());
                    } else if (tag == 4) {
                        values.add(body.readInt());
                    } else {
                        byte[] s = new byte[body.readUnsignedShort()];
                        body.readFully(s);
                        values.add(new String(s, "UTF-8"));
                    }
                }
                if (got == op) {
                    return values;
                }
            }
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
