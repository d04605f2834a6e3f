/*
 * Holds one lazily created shared object with a countdown of remaining turns, a level and an id
 * for each of two slots, and an enabled flag. setActive loads the countdown with 30 or clears it,
 * tick lowers it by one per call, and isActive and getStatusText read it. reset drops the shared
 * object, so the next getInstance builds fresh defaults.
 */
package unnamed;

public final class AutoState {

    /**
     * Turns left in the current run, kept in 0..30 because only setActive and tick write it.
     */
    private byte remaining;
    public static byte SLOT_ITEM = 0;
    public static byte ACTIVE_MODE = 1;
    /** The partner's depth in the skill panel, after the player (0) and the pet; it has no slot here. */
    public static byte TYPE_ITEM = 2;
    private short[] levels;
    private int[] ids;
    private boolean enabled;
    private static AutoState instance;

    private AutoState() {
        // Both slots start at level 1 and id 0; a slot of 2 or more throws
        // ArrayIndexOutOfBoundsException in every array accessor.
        this.levels = new short[]{1, 1};
        this.ids = new int[2];
        this.enabled = true;
    }

    public static AutoState getInstance() {
        if (AutoState.instance == null) {
            AutoState.instance = new AutoState();
        }
        return AutoState.instance;
    }

    public static void reset() {
        AutoState.instance = null;
    }

    public final int getRemaining() {
        return this.remaining;
    }

    public final short getLevel(byte slot) {
        return this.levels[slot];
    }

    public final void setLevel(byte slot, short val) {
        this.levels[slot] = val;
    }

    public final void tick() {
        // Clamps at zero, so 1 becomes 0 and 0 stays 0 instead of wrapping below zero.
        this.remaining = (byte) Math.max(this.remaining - 1, 0);
    }

    public final boolean isActive() {
        return this.remaining > 0;
    }

    public final String getStatusText() {
        StringBuffer sb = new StringBuffer("\u81ea\u52a8");
        sb.append("\u5269");
        sb.append(' ');
        // A byte has no append overload of its own, so it widens to int and is written as a
        // decimal number.
        sb.append(this.remaining);
        sb.append("\u56de\u5408");
        sb.append(",\u53f3\u952e\u83dc\u5355\u6062\u590d");
        return sb.toString();
    }

    public final void setActive(boolean active) {
        this.remaining = (active ? (byte) 30 : (byte) 0);
    }

    public final void setId(byte slot, int val) {
        this.ids[slot] = val;
    }

    public final void setEnabled(boolean val) {
        this.enabled = val;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getId(byte slot) {
        return this.ids[slot];
    }

    public final Skill getTarget(byte slot) {
        int id = this.ids[slot];
        // Only slot 0 resolves a target, through the trade state's id lookup; every other slot
        // returns null.
        if (slot == 0) {
            return GameState.tradeState.findById(id);
        }
        if (ACTIVE_MODE == slot) {
            if (GameState.guildState == null) {
                return null;
            }
            return null;
        }
        return null;

    }
}
