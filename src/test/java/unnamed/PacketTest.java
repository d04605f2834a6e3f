package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One packet each way through the real classes: PacketList sender -> PacketWriter -> NetManager ->
 * SocketClient frame; and payload bytes -> NetManager queue -> PacketDispatcher parse -> the
 * handler's getters -> its reply frame.
 */
public class PacketTest {
    private SocketClient game;

    /** PacketDispatcher's statics reach fonts, so a MicroEmulator device must be set up first. */
    @BeforeClass
    public static void startDevice() throws Exception {
        MapTest.startDevice();
    }

    @Before
    public void setUp() {
        NetManager.legacyMode = true;
        NetManager manager = NetManager.getInstance();
        game = new SocketClient();
        manager.subConn = game;
        new PacketDispatcher(manager);
    }

    private static DataInputStream payload(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    @Test
    public void outgoingSenderFramesOpcodeAndTaggedValues() {
        // Enter the game with role 1000001 (start-up protocol 2.4): [u16 len][s16 1080][tag3 0][tag4 id]
        PacketList.sendShortInt(1080, (short) 0, 1000001);

        assertEquals(1, game.queue.size());
        assertArrayEquals(new byte[] {0x00, 0x0c, 0x04, 0x38, 0x03, 0x00, 0x00, 0x04, 0x00, 0x0f, 0x42, 0x41},
                (byte[]) game.queue.elementAt(0));
    }

    @Test
    public void incomingTimestampIsParsedAndEchoed() throws Exception {
        // Server ping 1012 [tag4 t]; the handler reads getIntAt(0) and answers 1012 [t, t ^ now, 0].
        NetManager.getInstance().readFrom(payload(0x03, 0xf4, 0x04, 0x12, 0x34, 0x56, 0x78));
        assertTrue(NetManager.getInstance().processPending());

        DataInputStream reply = new DataInputStream(new ByteArrayInputStream((byte[]) game.queue.elementAt(0)));
        assertEquals(2 + 2 + 3 * 5, reply.readShort());
        assertEquals(1012, reply.readShort());
        assertEquals(4, reply.readByte());
        assertEquals(0x12345678, reply.readInt());
        assertEquals(4, reply.readByte());
        reply.readInt();
        assertEquals(4, reply.readByte());
        assertEquals(0, reply.readInt());
    }

    @Test
    public void strictGetterOnWrongTagDropsOnlyThatPacket() throws Exception {
        // 1407's handler starts with getByteAt(0); an int (tag4) there is a ClassCastException,
        // so that packet is dropped and the next one still runs.
        NetManager.getInstance().readFrom(payload(0x05, 0x7f, 0x04, 0x00, 0x00, 0x00, 0x05));
        assertFalse(NetManager.getInstance().processPending());
        assertEquals(0, game.queue.size());

        NetManager.getInstance().readFrom(payload(0x03, 0xf4, 0x04, 0x00, 0x00, 0x00, 0x07));
        assertTrue(NetManager.getInstance().processPending());
        assertEquals(1, game.queue.size());
    }
}
