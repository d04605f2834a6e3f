package unnamed;

/**
 * The battle effect that is running, if any; the battle end (op 1040 sub 0) stops it.
 */
public final class BattleEffect {
    public static BattleEffect current;

    /**
     * Stops this effect; with clear it also stops being the current one.
     */
    public final void stop(boolean clear) {
        if (clear && current == this) {
            current = null;
        }
    }
}
