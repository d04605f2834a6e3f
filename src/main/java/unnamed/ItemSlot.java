package unnamed;

/**
 * values always holds four ints, allocated with the slot.
 */
final class ItemSlot {
    public byte type;
    public int[] values = new int[4];

    ItemSlot(MainScreen owner) {
    }
}
