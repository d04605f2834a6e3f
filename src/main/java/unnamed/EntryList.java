/*
 * Wraps a fixed-size array of Value objects and exposes each slot's getValue and toString by
 * index.
 */
package unnamed;

public final class EntryList {
    // Indexed list of values
    public Value[] entries;

    public EntryList(int size) {
        this.entries = new Value[size];
    }

    /**
     * A null slot or an index outside the array throws.
     */
    public final int valueAt(int i) {
        return this.entries[i].getValue();
    }

    public final String labelAt(int i) {
        return this.entries[i].toString();
    }
}
