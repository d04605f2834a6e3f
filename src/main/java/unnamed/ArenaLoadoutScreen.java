/*
 * Runs a six-slot loadout screen. Slots 511001 to 511003 show items found in GameState.tradeState
 * by the ids in equipIds, and slots 511004 to 511006 show skills of GameState.pet by the ids in
 * skillIds. Both arrays are static, so they survive between instances. When one is missing, the
 * screen asks the server for it with message 1094 and waits, and handleEvent stores the reply. An
 * empty slot opens a picker over its array, and a filled slot offers two choices that acceptInput
 * handles. A picked record comes back through acceptSkill, which writes its value into the array,
 * and buttons 511015 and 511016 send the edited arrays back.
 */
package unnamed;

public final class ArenaLoadoutScreen extends WidgetContainer
{
    /**
     * One style sprite, shared as the centre icon of all six slots.
     */
    private Sprite slotStyle;
    /**
     * Ids for the item slots, where index i belongs to slot 511001 + i and a 0 entry is an empty
     * slot. Null until the sub-4 reply arrives.
     */
    public static int[] equipIds;
    /**
     * Ids for the skill slots, where index i belongs to slot 511004 + i. Null until the sub-5
     * reply arrives.
     */
    public static int[] skillIds;
    
    public ArenaLoadoutScreen() {
        this.slotStyle = new Sprite(250000);
    }
    
    protected final void onLoaded() {
        ((ListItem)this.findItem(511001)).centerIcon = this.slotStyle;
        ((ListItem)this.findItem(511002)).centerIcon = this.slotStyle;
        ((ListItem)this.findItem(511003)).centerIcon = this.slotStyle;
        ((ListItem)this.findItem(511004)).centerIcon = this.slotStyle;
        ((ListItem)this.findItem(511005)).centerIcon = this.slotStyle;
        ((ListItem)this.findItem(511006)).centerIcon = this.slotStyle;
        this.addFlag((byte)1);
        // Each slot is filled from the id at its index, and an id the lookup does not find leaves
        // its slot as it is. A missing array is requested here, and its slots stay unfilled for
        // now.
        if (hasEquipIds()) {
            for (int i = 0; i < ArenaLoadoutScreen.equipIds.length; ++i) {
                final ListItem listItem = (ListItem)this.findItem(511001 + i);
                // Without a trade state no item can be looked up, so the whole loop stops instead
                // of skipping one slot.
                if (GameState.tradeState == null) {
                    break;
                }
                final Skill skill = GameState.tradeState.findById(ArenaLoadoutScreen.equipIds[i]);
                if (skill != null) {
                    listItem.applyRecord(skill);
                }
            }
        }
        if (hasSkillIds()) {
            for (int i = 0; i < ArenaLoadoutScreen.skillIds.length; ++i) {
                final ListItem listItem2 = (ListItem)this.findItem(511004 + i);
                // Returning ends onLoaded as a whole, which skips nothing only because this loop
                // is its last step.
                if (null == GameState.pet.skills) {
                    return;
                }
                final Skill skill2 = GameState.pet.skills.findById(ArenaLoadoutScreen.skillIds[i]);
                if (skill2 != null) {
                    listItem2.applyRecord(skill2);
                }
            }
        }
    }
    
    /**
     * Reports whether equipIds is loaded. If it is not, it asks for it with 1094 sub 4 and shows
     * the connection wait, and the reply reaches handleEvent.
     */
    private static boolean hasEquipIds() {
        if (ArenaLoadoutScreen.equipIds == null) {
            PacketList.sendByte(1094, (byte)4);
            MainCanvas.startConnectWait(true, false);
            return false;
        }
        return true;
    }
    
    /**
     * Without a fighting pet, skills are neither shown nor requested.
     */
    private static boolean hasSkillIds() {
        if (GameState.pet == null) {
            return false;
        }
        if (ArenaLoadoutScreen.skillIds == null) {
            PacketList.sendByte(1094, (byte)5);
            MainCanvas.startConnectWait(true, false);
            return false;
        }
        return true;
    }
    
    public final void onEnter() {
    }

    /** 1094 sub 4 / 5 (b sub, b count, the ids): the loadout's items / skills, as 511015 / 511016 send them. */
    public final void handleEvent(final PacketList packet) {
        // A count of 3 reads the ints at indexes 2, 3 and 4, and a negative count gives an empty
        // array. An array built for any other sub is dropped.
        final int[] ids = new int[Math.max(0, packet.getByteAt(1))];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = packet.getIntAt(2 + i);
        }
        if (packet.getByteAt(0) == 4) {
            ArenaLoadoutScreen.equipIds = ids;
        } else if (packet.getByteAt(0) == 5) {
            ArenaLoadoutScreen.skillIds = ids;
        }
    }
    
    public final void onBack() {
        super.onBack();
    }
    
    /**
     * The matching array must be loaded before a slot opens anything; if it is not, it is
     * requested instead. A slot whose value is 0 opens the picker at once, and a filled one offers
     * the two choices that acceptInput answers.
     */
    protected final void onDetach(final Widget widget) {
        switch (widget.ownerId) {
            case 511001:
            case 511002:
            case 511003: {
                if (hasEquipIds()) {
                    final ListItem listItem = (ListItem)this.findItem(widget.ownerId);
                    if (0 == listItem.value) {
                        // The picker type, 0 here and AutoState.ACTIVE_MODE for skills, is what
                        // acceptSkill checks to choose which array to write.
                        ComponentFactory.getInstance().createAnimation(this, (byte)0, ArenaLoadoutScreen.equipIds);
                        break;
                    }
                    ComponentFactory.getInstance().showMessage(new String[] { "\u66f4\u6362", "\u5378\u4e0b" }, this);
                    break;
                }
                break;
            }
            case 511004:
            case 511005:
            case 511006: {
                if (hasSkillIds()) {
                    final ListItem listItem2 = (ListItem)this.findItem(widget.ownerId);
                    if (0 == listItem2.value) {
                        ComponentFactory.getInstance().createAnimation(this, AutoState.ACTIVE_MODE, ArenaLoadoutScreen.skillIds);
                        break;
                    }
                    ComponentFactory.getInstance().showMessage(new String[] { "\u66f4\u6362", "\u5378\u4e0b" }, this);
                    break;
                }
                break;
            }
            case 511015: {
                if (ArenaLoadoutScreen.equipIds != null) {
                    // Sends the whole array, with empty slots as 0, and waits for the reply.
                    // Nothing is sent before the array has loaded.
                    PacketList.sendByteArray(1094, (byte)4, ArenaLoadoutScreen.equipIds);
                    MainCanvas.startConnectWait(true, true);
                    break;
                }
                break;
            }
            case 511016: {
                // Skills are sent only while a pet exists, the same condition hasSkillIds uses.
                if (GameState.pet != null && ArenaLoadoutScreen.skillIds != null) {
                    PacketList.sendByteArray(1094, (byte)5, ArenaLoadoutScreen.skillIds);
                    MainCanvas.startConnectWait(true, true);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Answers the two-choice menu for the focused slot. The second choice offered in onDetach
     * zeros the slot's id and clears its display, and the first reopens the picker. The id modulo
     * the group's first id gives the array index, for example 511002 % 511001 = 1 and 511006 %
     * 511004 = 2. Always returns true.
     */
    public final boolean acceptInput(final String s) {
        final int focusedId = this.getFocusedId();
        final ListItem listItem = (ListItem)this.findItem(focusedId);
        if (focusedId == 511001 || focusedId == 511002 || focusedId == 511003) {
            if (s.equals("\u5378\u4e0b")) {
                ArenaLoadoutScreen.equipIds[focusedId % 511001] = 0;
                listItem.clear();
            }
            else if (s.equals("\u66f4\u6362")) {
                ComponentFactory.getInstance().createAnimation(this, (byte)0, ArenaLoadoutScreen.equipIds);
            }
        }
        else if (focusedId == 511004 || focusedId == 511005 || focusedId == 511006) {
            if (s.equals("\u5378\u4e0b")) {
                ArenaLoadoutScreen.skillIds[focusedId % 511004] = 0;
                listItem.clear();
            }
            else if (s.equals("\u66f4\u6362") && GameState.pet != null && ArenaLoadoutScreen.skillIds != null) {
                ComponentFactory.getInstance().createAnimation(this, AutoState.ACTIVE_MODE, ArenaLoadoutScreen.skillIds);
            }
        }
        return true;
    }
    
    /**
     * Takes the record chosen in the picker and shows it in the focused slot first. Its value is
     * then stored at that slot's index, but only when the picker type matches the slot's group and
     * the array is loaded. For example, focus 511003 with type 0 stores into equipIds[2]. Always
     * returns true.
     */
    public final boolean acceptSkill(final int type, final Skill skill) {
        final int focusedId = this.getFocusedId();
        final ListItem listItem = (ListItem)this.findItem(focusedId);
        listItem.applyRecord(skill);
        if (type == 0 && ArenaLoadoutScreen.equipIds != null) {
            if (focusedId >= 511001 && focusedId <= 511003) {
                ArenaLoadoutScreen.equipIds[focusedId % 511001] = listItem.value;
            }
        }
        else if (type == AutoState.ACTIVE_MODE && ArenaLoadoutScreen.skillIds != null && focusedId >= 511004 && focusedId <= 511006) {
            ArenaLoadoutScreen.skillIds[focusedId % 511004] = listItem.value;
        }
        return true;
    }
}
