/*
 * Lets the player spread a pet's unspent attribute points over its stats before committing them. A
 * ten-cell grid pairs a plus cell and a minus cell for each stat. Activating a cell changes the
 * pending per-stat count in counts. refreshStats then rewrites the stat text as base plus pending
 * values and calls refreshButtons to enable or grey out each cell. Detaching item 137009 sends the
 * pending counts in packet 1128 and clears them.
 */
package unnamed;

public final class PetAttributePage extends WidgetContainer {


    /**
     * Points assigned on this page but not yet sent, one count per stat index; onDetach clears it
     * after sending.
     */
    private SlotCounter counts = new SlotCounter();


    private TileGrid grid;


    private Selector statText;


    /**
     * Four frames of one image: plus and minus in enabled and disabled form, chosen per cell by
     * refreshButtons.
     */
    private Sprite plusEnabled = new Sprite(602424, 0);
    private Sprite minusEnabled = new Sprite(602424, 1);
    private Sprite plusDisabled = new Sprite(602424, 2);
    private Sprite minusDisabled = new Sprite(602424, 3);


    protected final void onLoaded() {

        statText = (Selector) findItem(137008);
        statText.addFlags(32);


        grid = (TileGrid) findItem(137018);
        grid.addFlags(1050880);


        grid.setColumns(10);
        grid.setHeight(statText.height);
        // Cells start with disabled icons; even indexes show plus and odd indexes show minus,
        // matching the pairing used by refreshButtons and onItemFocus.
        for (int i = 0; i < grid.itemCount(); i++) {
            final ListItem button = new ListItem("", 0);
            button.addFlags(262144);
            if (i % 2 == 0) {
                button.setIcon(plusDisabled, (byte) 0);
            } else {
                button.setIcon(minusDisabled, (byte) 0);
            }
            grid.setItem(button, i);
            grid.setRowHeight(i, Config.lineHeight);
        }
        statText.updateLayout();


        // Sets the real enabled state; with no pet it returns early and every cell stays disabled.
        refreshButtons();
    }


    public final void onHelp() {
        StringBuffer helpText = new StringBuffer();
        helpText.append("*4");
        helpText.append("【");
        helpText.append("宠物属性");
        helpText.append("】");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("力量：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("影响物攻，物防，速度。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("耐力：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("影响生命上限，速度，物防，法防。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("智力：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("影响法力上限，法攻，法防。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("精神：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("影响法力上限，法功，法防，速度。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("敏捷：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("影响物攻，速度。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("剩余点数：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("宠物每次升级都会获得五点剩余点数，可自由分配到力量、耐力、智力、精神、敏捷。");

        ComponentFactory.getInstance().showChat(helpText.toString());
    }


    // Even cells add a point, odd cells take one back
    private void refreshButtons() {
        if (null == (getPet())) {
            return;
        }


        // Attribute 37 passed through remainingAfter gives the points still free; any positive
        // value enables every plus cell at once.
        int rem = counts.remainingAfter(getPet().getAttribute((byte) 37));
        for (int i = 0; i < 10; i++) {
            ListItem btn = (ListItem) grid.itemAt(i);
            if (i % 2 == 0) {


                if (rem > 0) {
                    btn.setIcon(plusEnabled, (byte) 0);
                    btn.setFocusable(true);
                } else {
                    btn.setIcon(plusDisabled, (byte) 0);
                    btn.setFocusable(false);
                }
            } else {


                // Cells pair with stats by i / 2, so cells 6 and 7 both act on stat 3; a minus
                // cell is live only while that stat has pending points.
                int stat = i / 2;
                if (counts.getCount(stat) > 0) {
                    btn.setIcon(minusEnabled, (byte) 0);
                    btn.setFocusable(true);
                } else {
                    btn.setIcon(minusDisabled, (byte) 0);
                    btn.setFocusable(false);
                }
            }
        }
    }


    /**
     * An even cursor adds a point to stat cursor / 2 when attribute 37 is positive and points
     * remain after pending ones; an odd cursor removes one if that stat has any, so cursor 5
     * decrements stat 2. Each change calls refreshStats so the text and the buttons stay in step.
     */
    protected final void onItemFocus(Widget focus) {
        switch (focus.ownerId) {
            case 137018 :
                final int cursor = grid.cursor();
                if (cursor % 2 == 0) {


                    int rem = getPet().getAttribute((byte) 37);
                    if (rem > 0) {


                        int points = counts.remainingAfter(rem);
                        if (points > 0) {
                            int i = grid.cursor() / 2;
                            counts.increment(i);
                            refreshStats();
                        }
                    }
                } else {


                    int i = grid.cursor() / 2;
                    if (counts.getCount(i) > 0) {
                        counts.decrement(i);
                        refreshStats();
                    }
                }
                break;
        }
    }


    /**
     * Commits pending points when item 137009 is detached, but only if at least one count is
     * non-zero.
     */
    protected final void onDetach(Widget focus) {
        switch (focus.ownerId) {
            case 137009 :
                if (counts.hasAny()) {


                    final short[] adds = counts.counts;
                    // The payload is the pet id, the constant 0x02, then the pending counts for
                    // stats 0 to 4 in order.
                    PacketList.sendItems7(1128,
                            new IntValue(getPet().getId()),
                            new ShortValue((short) 0x02),
                            new ShortValue(adds[0]),
                            new ShortValue(adds[1]),
                            new ShortValue(adds[2]),
                            new ShortValue(adds[3]),
                            new ShortValue(adds[4])
                    );


                    // Each count was copied into its ShortValue as a primitive, so clearing here
                    // leaves the packet's values unchanged, and it stops the same points from
                    // being sent again.
                    MainCanvas.startConnectWait(true, false);
                    counts.clear();
                }
                break;
        }
    }


    /**
     * Returns the owner of the parent TabbedScreen, or null when this page has no parent.
     */
    private Banner getPet() {
        TabbedScreen panel = (TabbedScreen) this.parent;
        if (panel == null) {
            return null;
        }
        return panel.owner;
    }


    /**
     * Rebuilds the stat text, the remaining-points value and the buttons; does nothing without a
     * pet.
     */
    private void refreshStats() {
        Banner pet = getPet();
        if (pet == null) {
            return;
        }


        statText.reset();


        final short[] pending = counts.counts;
        for (byte stat = 0; stat < pending.length; stat++) {


            // Shown value is base attribute 32+stat plus pending points, so stat 2 reads attribute
            // 34. Pending stats are highlighted.
            int value = pet.getAttribute((byte) (stat + 32)) + pending[stat];


            // Stats with pending points get GameConfig.highlightCode after the '*' marker, others
            // get 0.
            byte bold = pending[stat] > 0 ? GameConfig.highlightCode : (byte) 0;
            StringBuffer line = new StringBuffer("*9");
            line.append(GameText.attributeLabelsA[stat]);
            line.append("*");
            line.append(bold);
            line.append(value);
            statText.appendLine(line.toString());
        }
        statText.updateLayout();


        ((Selector) findItem(137015)).addIntAfterClear(counts.remainingAfter(pet.getAttribute((byte) 37)));


        // Buttons are refreshed last so they match the counts just shown.
        refreshButtons();
    }


    public final void onEnter() {
        Banner pet = getPet();
        if (pet == null) {
            return;
        }


        refreshStats();


        Selector valueList = (Selector) findItem(137005);
        valueList.reset();
        // Seven attributes fill list 137005 in this order, with 44 placed before 43.
        valueList.addInt(pet.getAttribute((byte) 39));
        valueList.addInt(pet.getAttribute((byte) 41));
        valueList.addInt(pet.getAttribute((byte) 42));
        valueList.addInt(pet.getAttribute((byte) 44));
        valueList.addInt(pet.getAttribute((byte) 43));
        valueList.addInt(pet.getAttribute((byte) 45));
        valueList.addInt(pet.getAttribute((byte) 46));


        // When GameState has no pet with this id, item 137009 and the grid are disabled, so points
        // can be neither changed nor sent.
        if (null == GameState.findPetById(pet.getId())) {
            findItem(137009).setEnabled(false);
            findItem(137018).setEnabled(false);
        }
    }
}
