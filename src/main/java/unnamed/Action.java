package unnamed;

import java.util.Vector;

/**
 * 战斗表现队列的一项: one action of a battle round as the server sends it (op 1040 ack), queued by
 * BattleManager.addAction and played by BattleManager.processQueue.
 */
public final class Action {
    /**
     * Set when a battle unit's stat attributes are rewritten (op 1039 sub 0).
     */
    public static boolean statsChanged;
    // Fighter id of the actor; 0 marks an action with no fighter behind it.
    public int senderId;
    // Fighter id of the target, or a cell code from BattleManager.getCellCode for kind 99.
    public int targetId;
    // 1 attack, 3, 6, 7 call out, 8 call back, 99 skill.
    public byte kind;
    // Strikes still to play; BattleManager uses up one per strike.
    public byte count;
    // Bits tested by hasFlag.
    public byte flags;
    // Damage shown on the sender.
    public int bonus;
    // Extra damage, or the effect code of an area skill.
    public int extra;
    public String text;
    // EntryList rows of 5 values: fighter id, flag bits, effect type, amount, label.
    public Vector entries = new Vector();

    public final boolean hasFlag(byte flag) {
        return (this.flags & flag) != 0;
    }

    /**
     * True while more strikes follow this one: the sender then stays on its target instead of
     * going back to its cell.
     */
    public final boolean isFinished() {
        return this.count > 1;
    }
}
