/*
 * Tracks the team in static state. In entries, column 1 is the hero id, column 5 is averaged
 * against heroes' attribute 11, and column 8 is a flag word; in pending, rows are keyed by column
 * 0. Requests go out as packet 1023 with a code and an id. clearEntries restores member heroes on
 * the map before emptying both lists. Two Timeouts throttle the state sync (30000) and the
 * automatic invitations (70000), and the first call of each sends at once. linkHeroes chains
 * members behind the player when the player heads the list.
 */
package unnamed;

import java.util.Vector;

/**
 * Keeps the team member list and sends the team requests.
 * Members are added based on their level and state.
 */
public final class ResetHelper {

    // Request codes sent with packet type 1023
    static final short REQ_SELF_RESET    = 0;
    static final short REQ_SELF_STATE    = 1;
    static final short REQ_TOGGLE        = 2;
    static final short REQ_LEAVE         = 6;
    static final short REQ_ACCEPT        = 7;
    static final short REQ_STATE_SYNC    = 21;
    static final short REQ_REPLY_READY   = 41;

    /**
     * Members in team order; linkHeroes and getFirstTargetId treat element 0 as the leader.
     */
    public static Vector entries = new Vector(2);
    public static Vector pending = new Vector();
    public static IntHashtable pendingTable = new IntHashtable();
    public static volatile boolean refreshing;
    public static volatile boolean flushing;
    public static boolean autoInvite;
    public static boolean autoJoin;
    /**
     * While set, join requests from other players are refused (applyOpen) and team invites are
     * refused (autoRefuse) without asking.
     */
    public static boolean applyOpen;
    public static boolean autoRefuse;

    private static final int MAX_MEMBERS = 5;

    // Cooldown for the state sync request (30 seconds)
    private static Timeout refreshTimeout;

    /**
     * Full at 5 members.
     */
    public static boolean isFull() {
        return entries.size() >= MAX_MEMBERS;
    }

    /** Resets the members found on the map and clears both lists. */
    private static void clearEntries() {
        // Members not found on the map are skipped, yet both lists are still emptied afterwards.
        for (int i = 0, n = entries.size(); i < n; ++i) {
            final Value[] entry = (Value[]) entries.elementAt(i);
            final Hero h = IsoMap.getInstance().findObject(entry[1].getValue(), true);
            if (h == null) {
                continue;
            }
            if (h.animating) {
                h.setIdleFrame();
            }
            h.linkToCommands();
            h.stepTowardTarget();
        }
        entries.removeAllElements();
        pending.removeAllElements();
        refreshing = false;
        flushing = false;
    }

    public static void reset() {
        clearEntries();
        autoInvite = false;
        autoJoin = false;
        pendingTable.clear();
        // With the timers nulled, the next refreshCooldown and refreshPending calls send at once.
        refreshTimeout = null;
        pendingRefreshTimeout = null;
    }

    public static int getFirstTargetId() {
        if (entries.size() == 0) {
            return 0;
        }
        return ((Value[]) entries.elementAt(0))[1].getValue();
    }

    public static int idOf(final Value[] entry) {
        return entry[1].getValue();
    }

    /** Remove a target by ID. */
    public static boolean removeTarget(final int id) {
        // Removes only the first row with that id.
        for (int i = 0, n = entries.size(); i < n; ++i) {
            if (id == ((Value[]) entries.elementAt(i))[1].getValue()) {
                entries.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    public static void requestSelfState() {
        PacketList.sendShortInt(1023, REQ_SELF_STATE, GameState.player.getId());
    }

    /** Find a member entry by target ID. */
    public static Value[] findEntry(final int id) {
        for (int i = 0; i < entries.size(); ++i) {
            final Value[] entry = (Value[]) entries.elementAt(i);
            if (id == entry[1].getValue()) {
                return entry;
            }
        }
        return null;
    }

    public static boolean hasEntry(final int id) {
        return findEntry(id) != null;
    }

    /** Move the entry to the front of the list. */
    public static void moveToFront(final int id) {
        final Value[] entry = findEntry(id);
        if (entry == null) {
            return;
        }
        // Vector.removeElement uses equals, which for arrays matches this same row, so the other
        // rows keep their order.
        entries.removeElement(entry);
        entries.insertElementAt(entry, 0);
    }

    /** Sends request 6 for the given id. */
    public static void requestRemove(final int id) {
        PacketList.sendShortInt(1023, REQ_LEAVE, id);
    }

    /** Request team join. */
    public static void requestJoin(final int id) {
        // A flagged player refuses when the team has 5 members. Otherwise it accepts with code 7
        // if the id was pending, and sends code 2 if it was not. An unflagged player sends code 6
        // when the target is missing or flagged; otherwise it sends code 0 for itself, then code
        // 2.
        if (GameState.player.isFlagged()) {
            if (isFull()) {
                ComponentFactory.getInstance().createTextField("\u961f\u4f0d\u5df2\u6ee1");
                return;
            }
            if (removePending(id)) {
                PacketList.sendShortInt(1023, REQ_ACCEPT, id);
            } else {
                PacketList.sendShortInt(1023, REQ_TOGGLE, id);
            }
        } else {
            final Hero target = IsoMap.getInstance().getObjectById(id);
            if (target == null || target.isFlagged()) {
                requestRemove(id);
                return;
            }
            requestSelfReset();
            PacketList.sendShortInt(1023, REQ_TOGGLE, id);
        }
    }

    /** Remove from pending. */
    public static boolean removePending(final int id) {
        for (int i = 0; i < pending.size(); ++i) {
            if (id == ((Value[]) pending.elementAt(i))[0].getValue()) {
                pending.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /** Add to the front of pending. */
    public static void addPending(final Value[] entry) {
        final int id = entry[0].getValue();
        // Any older row with the id is removed first, so each id appears once and the newest
        // request is at index 0.
        removePending(id);
        pending.insertElementAt(entry, 0);
    }

    public static void requestSelfReset() {
        PacketList.sendShortInt(1023, REQ_SELF_RESET, GameState.player.getId());
    }

    /**
     * Set/clear bit 0 of an entry's flags (slot 8).
     */
    public static void setFlag(final int id, final boolean set) {
        final Value[] entry = findEntry(id);
        if (entry != null) {
            final int val = entry[8].getValue();
            // -2 has every bit except bit 0, so clearing keeps the other flags: 7 becomes 6, and
            // setting on 6 gives 7.
            entry[8].setValue(set ? (val | 1) : (val & -2));
        }
    }

    /** Check that bit 0 of a member's flags is clear. */
    public static boolean isFlagClear(final int id) {
        final Value[] entry = findEntry(id);
        return entry != null && (entry[8].getValue() & 1) == 0;
    }

    public static void refreshCooldown() {
        // The first call sends at once and starts the 30000 timeout; later calls send only when
        // fireIfExpired returns true.
        if (refreshTimeout == null) {
            refreshTimeout = new Timeout(30000);
            PacketList.sendShortInt(1023, REQ_STATE_SYNC, GameState.player.getId());
        } else if (refreshTimeout.fireIfExpired()) {
            PacketList.sendShortInt(1023, REQ_STATE_SYNC, GameState.player.getId());
        }
    }

    /**
     * Invites from random map objects, up to the number of free slots. The mean of column 5 over
     * members is 0 with no team. Each draw takes a random index from a shrinking copy and removes
     * it; only unflagged heroes count. Those with flag 128 excluded and attribute 11 within 5 of
     * the mean get code 41; the rest go through requestJoin. Example: 3 members and 10 objects
     * give a maximum of 2, so drawing stops after 2 unflagged heroes or after all 10 objects.
     */
    private static void autoSummon() {
        final IsoMap map = IsoMap.getInstance();
        final Vector objects = map.getObjects();
        final int remaining = MAX_MEMBERS - entries.size();
        int size = objects.size();
        int avgLevel = 0;
        if (entries.size() != 0) {
            int total = 0;
            for (int i = 0; i < entries.size(); ++i) {
                total += ((Value[]) entries.elementAt(i))[5].getValue();
            }
            avgLevel = total / entries.size();
        }
        if (size > 0) {
            // A copy is used so picks can be removed without changing the map's own list.
            final Vector nearby = new Vector(size);
            for (int i = 0; i < objects.size(); ++i) {
                nearby.addElement(objects.elementAt(i));
            }
            int added = 0;
            // skipped counts flagged objects; size shrinks with every pick
            for (int skipped = 0, max = Math.min(size, remaining); added < max && size > 0; ) {
                final int idx = GameUtils.nextRandom(size--);
                final Hero h = (Hero) nearby.elementAt(idx);
                final int sprite = h.getId();
                if (!h.isFlagged()) {
                    final int level = h.getAttribute((byte) 11);
                    if (h.isExcludedFlag(128) && Math.abs(level - avgLevel) <= 5) {
                        PacketList.sendShortInt(1023, REQ_REPLY_READY, sprite);
                    } else {
                        requestJoin(sprite);
                    }
                    ++added;
                } else {
                    ++skipped;
                }
                nearby.removeElementAt(idx);
            }
        }
    }

    // -- Periodic auto join --

    private static Timeout pendingRefreshTimeout;

    public static void refreshPending() {
        if (pendingRefreshTimeout == null) {
            pendingRefreshTimeout = new Timeout(70000);
            autoSummon();
        } else if (pendingRefreshTimeout.fireIfExpired()) {
            autoSummon();
        }
    }

    /**
     * Link all team members in a chain behind the leader.
     */
    public static void linkHeroes() {
        final int count = entries.size();
        if (count == 0) {
            return;
        }
        final Value[] leaderEntry = (Value[]) entries.firstElement();
        // The chain is built only when the player's id heads the list. Members missing from the
        // map or unable to move are skipped, so [player, A, B] with A off-map links the player
        // directly to B.
        if (leaderEntry[1].getValue() != Player.getInstance().getId()) {
            return;
        }
        Hero prev = Player.getInstance();
        for (int i = 1; i < count; ++i) {
            final Value[] entry = (Value[]) entries.elementAt(i);
            final Hero h = IsoMap.getInstance().findObject(entry[1].getValue(), true);
            if (h != null && h.canMove()) {
                prev.setLinked(h);
                prev = h;
            }
        }
        // Clearing the last hero's link ends the chain; if no member was found, this clears the
        // player's own link.
        prev.setLinked(null);
    }

    /**
     * Unlike reset, this keeps autoInvite, autoJoin, pendingTable and both timers, and it also
     * closes windows 80 and 81.
     */
    public static void resetAndNotify() {
        clearEntries();
        ComponentFactory.getInstance().closeWindow(80);
        ComponentFactory.getInstance().closeWindow(81);
    }

    /** Clamp attribute values to their max. */
    public static void clampValues() {
        for (int i = 0, n = entries.size(); i < n; ++i) {
            final Value[] entry = (Value[]) entries.elementAt(i);
            // Column 3 is capped at column 2 and column 6 at column 7; smaller values are left
            // unchanged.
            if (entry[3].getValue() > entry[2].getValue()) {
                entry[3].setValue(entry[2].getValue());
            }
            if (entry[6].getValue() > entry[7].getValue()) {
                entry[6].setValue(entry[7].getValue());
            }
        }
    }

    /** Collect visible team members into a Vector. */
    public static void collectVisibleTargets(final Vector out) {
        for (int i = 0, n = entries.size(); i < n; ++i) {
            final Value[] entry = (Value[]) entries.elementAt(i);
            final int id = entry[1].getValue();
            // Skips the player, members whose flag bit 0 is set by setFlag, and members not found
            // on the map.
            if (id != GameState.player.getId() && (entry[8].getValue() & 1) == 0) {
                final Hero h = IsoMap.getInstance().getObjectById(id);
                if (h != null) {
                    out.addElement(h);
                }
            }
        }
    }
}
