/*
 * Holds a shared list of decoded values that callers read back by position with typed getters, and
 * provides static helpers that each build and send one outgoing packet. Each helper creates a
 * fresh PacketWriter and starts it with the opcode, through resetWithShort or, in a few helpers,
 * the opcode constructor. It then writes its arguments in parameter order and hands the buffer's
 * bytes to PacketDispatcher.client through sendSecondary. The helpers share no state with the
 * list. Most differ only in which values they write and whether writeValue, writeByteValue,
 * writeShortValue or writeIntValue writes them.
 */
package unnamed;

import java.util.Vector;

public final class PacketList {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static PacketList instance;
    /**
     * Values in the order they were added; the getters never remove entries, so they remain until
     * clear runs.
     */
    public Vector items = new Vector();

    public static PacketList getInstance() {
        if (instance == null) {
            instance = new PacketList();
        }
        return instance;
    }

    /**
     * Each getter casts the element at the index. A wrong holder type throws ClassCastException,
     * and an index past the end throws ArrayIndexOutOfBoundsException from Vector.
     */
    public final byte getByteAt(final int index) {
        return ((ByteValue)this.items.elementAt(index)).value;
    }

    /**
     * Expects a ShortValue at the index.
     */
    public final short getShortAt(final int index) {
        return ((ShortValue)this.items.elementAt(index)).value;
    }

    /**
     * Accepts any Value subtype through getValue, so narrower holders come back widened to int.
     */
    public final int getIntAt(final int index) {
        return ((Value)this.items.elementAt(index)).getValue();
    }

    /**
     * Performs the same lookup as getIntAt.
     */
    public final int getNumberAt(final int index) {
        return ((Value)this.items.elementAt(index)).getValue();
    }

    /**
     * Expects a StringValue at the index and returns its text.
     */
    public final String getStringAt(final int index) {
        return ((StringValue)this.items.elementAt(index)).getText();
    }

    /**
     * Expects a raw byte array stored directly in the list, not wrapped in a Value.
     */
    public final byte[] getBytesAt(final int index) {
        return (byte[])this.items.elementAt(index);
    }

    /**
     * Returns the holder itself and leaves the type choice to the caller.
     */
    public final Value getValueAt(final int index) {
        return (Value)this.items.elementAt(index);
    }

    /**
     * Count comes first, then start: count 3 with start 2 fills entries 0 to 2 from items 2, 3 and
     * 4. A range running past the end throws.
     */
    public final EntryList getRange(final int count, final int start) {
        EntryList tupleList;
        final Value[] entries = (tupleList = new EntryList(count)).entries;
        for (int i = 0; i < count; ++i) {
            entries[i] = (Value)this.items.elementAt(i + start);
        }

        return tupleList;
    }

    /**
     * Empties the list for every caller, since the instance is shared.
     */
    public final void clear() {
        this.items.removeAllElements();
    }

    /**
     * One Value after the opcode; how many bytes follow depends on how writeValue encodes that
     * value's type.
     */
    public static void sendItem(final int opcode, final Value value) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Values go out in parameter order, which is the order the receiver must read them.
     */
    public static void sendItems2(final int opcode, final Value value, final Value value2) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Like sendItems2, with a third value after the second.
     */
    public static void sendItems3(final int opcode, final Value value, final Value value2, final Value value3) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Four values in parameter order after the opcode.
     */
    public static void sendItems4(final int opcode, final Value value, final Value value2, final Value value3, final Value value4) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Five values in parameter order; each goes through writeValue, so each is encoded by its own
     * type.
     */
    public static void sendItems5(final int opcode, final Value value, final Value value2, final Value value3, final Value value4, final Value value5) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        packetWriter.writeValue(value5);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Six values in parameter order after the opcode.
     */
    public static void sendItems6(final int opcode, final Value value, final Value value2, final Value value3, final Value value4, final Value value5, final Value value6) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        packetWriter.writeValue(value5);
        packetWriter.writeValue(value6);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Seven values in parameter order after the opcode.
     */
    public static void sendItems7(final int opcode, final Value value, final Value value2, final Value value3, final Value value4, final Value value5, final Value value6, final Value value7) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        packetWriter.writeValue(value5);
        packetWriter.writeValue(value6);
        packetWriter.writeValue(value7);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Eight values, the most any fixed helper here writes; longer lists go through
     * sendItemsWithList.
     */
    public static void sendItems8(final int opcode, final Value value, final Value value2, final Value value3, final Value value4, final Value value5, final Value value6, final Value value7, final Value value8) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        packetWriter.writeValue(value5);
        packetWriter.writeValue(value6);
        packetWriter.writeValue(value7);
        packetWriter.writeValue(value8);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Writes the byte, then the array length as a byte, then each int.
     */
    public static void sendByteArray(final int opcode, final byte value, final int[] array) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        // The length must fit a signed byte: 128 entries become -128, and the loop below then
        // writes no ints.
        final byte length = (byte)array.length;
        packetWriter.writeByteValue(length);
        for (byte b = 0; b < length; ++b) {
            packetWriter.writeIntValue(array[b]);
        }
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * No count precedes the ints, so the receiver must know how many follow. Each int is wrapped
     * in an IntValue and written through writeValue, unlike sendByteArray.
     */
    public static void sendItemsWithInts(final int opcode, final Value value, final Value value2, final int[] array) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        // The byte counter covers up to 127 entries; at 128 it wraps to -128 and the array access
        // throws.
        for (byte b = 0; b < array.length; ++b) {
            packetWriter.writeValue(new IntValue(array[b]));
        }
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Three fixed values, then every element of the list, again with no count written before them.
     */
    public static void sendItemsWithList(final int opcode, final Value value, final Value value2, final Value value3, final Value[] array) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        for (int i = 0; i < array.length; ++i) {
            packetWriter.writeValue(array[i]);
        }
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * One short after the opcode.
     */
    public static void sendShort(final int opcode, final short value) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeShortValue(value);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * One int after the opcode.
     */
    public static void sendInt(final int opcode, final int value) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeIntValue(value);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * A short, then an int.
     */
    public static void sendShortInt(final int opcode, final short value, final int value2) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeShortValue(value);
        packetWriter.writeIntValue(value2);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * One byte after the opcode.
     */
    public static void sendByte(final int opcode, final byte value) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Byte, int, byte; reordering these writes changes the layout the receiver reads.
     */
    public static void sendByteIntByte(final int opcode, final byte value, final int value2, final byte value3) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeByteValue(value3);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * A byte followed by two ints.
     */
    public static void sendByteTwoInts(final int opcode, final byte value, final int value2, final int value3) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeIntValue(value3);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * A byte followed by three ints.
     */
    public static void sendByteThreeInts(final int opcode, final byte value, final int value2, final int value3, final int value4) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeIntValue(value3);
        packetWriter.writeIntValue(value4);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Despite the name, writes five values after the opcode: byte, int, byte, int, byte.
     */
    public static void sendMixedSix(final int opcode, final byte value, final int value2, final byte value3, final int value4, final byte value5) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeByteValue(value3);
        packetWriter.writeIntValue(value4);
        packetWriter.writeByteValue(value5);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * A byte followed by four ints.
     */
    public static void sendByteFourInts(final int opcode, final byte value, final int value2, final int value3, final int value4, final int value5) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeIntValue(value3);
        packetWriter.writeIntValue(value4);
        packetWriter.writeIntValue(value5);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Byte, int, then two bytes.
     */
    public static void sendByteIntByteByte(final int opcode, final byte value, final int value2, final byte value3, final byte value4) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeByteValue(value3);
        packetWriter.writeByteValue(value4);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Starts the writer through the opcode constructor rather than resetWithShort, then writes a
     * short and two ints.
     */
    public static void sendShortTwoInts(final int opcode, final short value, final int value2, final int value3) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter(opcode)).writeShortValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeIntValue(value3);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Uses the opcode constructor, then writes two bytes.
     */
    public static void sendTwoBytes(final int opcode, final byte value, final byte value2) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter(opcode)).writeByteValue(value);
        packetWriter.writeByteValue(value2);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Uses the opcode constructor, then writes three bytes.
     */
    public static void sendThreeBytes(final int opcode, final byte value, final byte value2, final byte value3) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter(opcode)).writeByteValue(value);
        packetWriter.writeByteValue(value2);
        packetWriter.writeByteValue(value3);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Uses the opcode constructor, then writes four bytes.
     */
    public static void sendFourBytes(final int opcode, final byte value, final byte value2, final byte value3, final byte value4) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter(opcode)).writeByteValue(value);
        packetWriter.writeByteValue(value2);
        packetWriter.writeByteValue(value3);
        packetWriter.writeByteValue(value4);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Uses the opcode constructor, then writes a byte and an int.
     */
    public static void sendByteInt(final int opcode, final byte value, final int value2) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter(opcode)).writeByteValue(value);
        packetWriter.writeIntValue(value2);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Byte, two ints, then a closing byte.
     */
    public static void sendByteTwoIntsByte(final int opcode, final byte value, final int value2, final int value3, final byte value4) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeIntValue(value3);
        packetWriter.writeByteValue(value4);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * A byte followed by five ints.
     */
    public static void sendByteFiveInts(final int opcode, final byte value, final int value2, final int value3, final int value4, final int value5, final int value6) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeIntValue(value3);
        packetWriter.writeIntValue(value4);
        packetWriter.writeIntValue(value5);
        packetWriter.writeIntValue(value6);
        final NetManager client = PacketDispatcher.client;
        final PacketWriter packet = packetWriter;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Byte, two ints, then two bytes.
     */
    public static void sendByteTwoIntsTwoBytes(final int opcode, final byte value, final int value2, final int value3, final byte value4, final byte value5) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeIntValue(value3);
        packetWriter.writeByteValue(value4);
        packetWriter.writeByteValue(value5);
        final NetManager client = PacketDispatcher.client;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Two bytes, then an int.
     */
    public static void sendTwoBytesInt(final int opcode, final byte value, final byte value2, final int value3) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeByteValue(value2);
        packetWriter.writeIntValue(value3);
        final NetManager client = PacketDispatcher.client;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }

    /**
     * Byte, int, two bytes, then a final int, in that order.
     */
    public static void sendByteIntTwoBytesInt(final int opcode, final byte value, final int value2, final byte value3, final byte value4, final int value5) {
        PacketWriter packetWriter;
        (packetWriter = new PacketWriter()).resetWithShort(opcode);
        packetWriter.writeByteValue(value);
        packetWriter.writeIntValue(value2);
        packetWriter.writeByteValue(value3);
        packetWriter.writeByteValue(value4);
        packetWriter.writeIntValue(value5);
        final NetManager client = PacketDispatcher.client;
        client.sendSecondary(packetWriter.buffer.toByteArray());
    }
}
