/*
 * Checks PacketWriter's framing by writing one value of each type after opcode 1077 and reading
 * the buffer back with DataInputStream: a big-endian short opcode, then per value a one-byte tag
 * (2 byte, 3 short, 4 int, 6 string) and its body.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class PacketWriterTest {
    @Test
    public void writesEachValueTypeWithItsTagAndLength() throws Exception {
        PacketWriter writer = new PacketWriter(1077);
        writer.writeValue(new ByteValue((byte) 7));
        writer.writeValue(new ShortValue((short) 300));
        writer.writeValue(new IntValue(70000));
        writer.writeValue(new StringValue("服务器"));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(writer.buffer.toByteArray()));
        assertEquals(1077, in.readShort());
        assertEquals(2, in.readByte());
        assertEquals(7, in.readByte());
        assertEquals(3, in.readByte());
        assertEquals(300, in.readShort());
        assertEquals(4, in.readByte());
        assertEquals(70000, in.readInt());
        assertEquals(6, in.readByte());
        // A string's body is a short byte count and then UTF-8 bytes, nine for these three
        // characters.
        byte[] text = new byte[in.readShort()];
        in.readFully(text);
        assertEquals("服务器", new String(text, "UTF-8"));
        assertEquals(0, in.available());
    }
}
