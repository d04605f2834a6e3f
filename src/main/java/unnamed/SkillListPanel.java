/*
 * Fills a cell grid for the current depth and shows details for the focused cell after a delay.
 * onStart runs on each setDepth; it rebuilds the grid, clears the detail list and restarts the
 * timer. onBlur also clears the details and can restart the timer. onUpdate waits for that timer,
 * then adds lines for the focused cell, asking the server through PacketList when the data is not
 * yet held in GameState. Selecting a depth-2 cell may send a request for that passive skill.
 */
package unnamed;

import java.util.Vector;

/**
 * Grid panel — shows different content based on depth:
 *   1 = one cell per weapon type
 *   2 = skills from the warehouse container with their details
 */
public final class SkillListPanel extends ContainerPanel {
    public CellGrid progress;         // 204002 - grid (CellGrid)
    public ScrollList detailList;     // 204003 - detail text list
    private Vector skills;            // filtered skill list
    private Timeout timer = new Timeout();

    protected final void onLoaded() {
        skills = new Vector();
        progress = (CellGrid) findItem(204002);
        detailList = (ScrollList) findItem(204003);
        detailList.addFlag(2);
        findItem(204001).addFlag(2);
        detailList.initTimers(2000);

        // Pre-filter bag entries with a positive slot count
        for (byte i = 0; i < GameState.bagContainer.items.size(); i++) {
            Skill skill = GameState.bagContainer.getSkillAt(i);
            if (skill.getAttribute(Skill.SLOT_COUNT) > 0) {
                skills.addElement(skill);
            }
        }
    }

    protected final void onDetach(Widget w) {
        int wId = w.id;
        switch (wId) {
        case 204002: {
            SkillListPanel self = this;
            switch (getDepth()) {
            case 2: {
                // The cursor must fall inside the warehouse container. The request is sent only
                // for a non-null passive without flag 4 and with a positive secondary value.
                if (GameState.warehouseContainer != null
                        && self.progress.getCursor()
                                < GameState.warehouseContainer.items.size())
                {
                    PassiveSkill passive = (PassiveSkill)
                            GameState.warehouseContainer.getSkillAt(self.progress.getCursor());
                    if (passive != null
                            && !passive.hasFlag(4)
                            && passive.getSecondaryValue() > 0)
                    {
                        PacketList.sendByteInt(
                                1132, (byte) 1, passive.getId());
                    }
                }
                break;
            }
            }
            break;
        }
        }
    }

    protected final void onBlur(Widget blurred) {
        detailList.reset();
        int wId = blurred.id;
        switch (wId) {
        case 204002:
            // Only a blur from the grid restarts the timer; other widgets just clear the details.
            timer.restart(200);
            break;
        }
    }

    protected final void onUpdate() {
        if (this.timer.isExpired()) {
            SkillListPanel self = this;
            // Details are built only while the grid has focus and the cell at the cursor exists.
            if (progress.isFocused()) {
                int selIdx = self.progress.getCursor();
                if (null != self.progress.getCell(selIdx)) {
                    switch (self.getDepth()) {
                    case 1: {
                        // The weapon type text is added only for indices inside the table; the
                        // secondary lookup below runs either way.
                        if (selIdx < GameTables.weaponTypes.length) {
                            self.detailList.addText(GameTables.weaponTypes[selIdx]);
                        }
                        // An index of -1 means the secondary entry is not held yet, so it is
                        // requested with the cell index. Otherwise element 1 of the stored Value
                        // array is shown.
                        byte skillIdx = GameState.indexOfSecondary(selIdx);
                        if (-1 == skillIdx) {
                            PacketList.sendTwoBytes(
                                    1025, (byte) 0, (byte) selIdx);
                        } else {
                            Value[] ps = (Value[])
                                    GameState.secondaryEntries.elementAt(skillIdx);
                            self.detailList.addLine(ps[1].toString());
                        }
                        break;
                    }
                    case 2: {
                        if (GameState.warehouseContainer != null) {
                            PassiveSkill passive = (PassiveSkill)
                                    GameState.warehouseContainer.getSkillAt(selIdx);
                            if (passive != null) {
                                StringBuffer buf =
                                        new StringBuffer();
                                // Colour rules: attribute 2 equal to attribute 3 gives *6,
                                // attribute 2 of 0 gives *1 with "未学", and anything else gives *3.
                                // Example: attributes 2 and 3 of 3 and 5 give "*3<name> 等级3". When
                                // both are 0 the first branch wins and the line shows level 0.
                                if (passive.getAttribute(2)
                                        == passive.getAttribute(3)) {
                                    buf.append("*6");
                                    buf.append(passive.getAttributeText(0));
                                    buf.append(' ');
                                    buf.append("等级");
                                    buf.append(
                                            passive.getAttribute(2));
                                    self.detailList.addLine(buf.toString());
                                } else if (passive.getAttribute(2) == 0) {
                                    buf.append("*1");
                                    buf.append(passive.getAttributeText(0));
                                    buf.append(' ');
                                    buf.append("未学");
                                    self.detailList.addLine(buf.toString());
                                } else {
                                    buf.append("*3");
                                    buf.append(passive.getAttributeText(0));
                                    buf.append(' ');
                                    buf.append("等级");
                                    buf.append(passive.getAttribute(2));
                                    self.detailList.addLine(buf.toString());
                                }

                                buf.setLength(0);

                                // The proficiency line, attribute 4 over attribute 5, needs
                                // attribute 2 above 0, flag 1 and a positive attribute 5.
                                if (passive.getAttribute(2) > 0
                                        && passive.hasFlag(1)
                                        && passive.getAttribute(5) > 0)
                                {
                                    buf.append("*9熟练度：");
                                    buf.append(passive.getAttribute(4));
                                    buf.append("/");
                                    buf.append(passive.getAttribute(5));
                                    self.detailList.addLine(buf.toString());
                                }

                                buf.setLength(0);

                                // A missing label is requested with the id and the secondary value
                                // cast to a byte; otherwise the stored label is shown.
                                if (passive.label == null) {
                                    PacketList.sendByteIntByte(
                                            1132, (byte) 3, passive.getId(), (byte) passive.getSecondaryValue());
                                } else {
                                    self.detailList.addLine(passive.label);
                                }
                            }
                        }
                        break;
                    }
                    }
                }
            }
            Timeout timer = this.timer;
            // startTime is zeroed after the pass. onBlur and onStart set the timer again with
            // restart(200).
            timer.startTime = 0L;
        }
    }

    public final void setDepth(int depth) {
        // Setting the depth rebuilds the grid at once.
        super.setDepth(depth);
        onStart();
    }

    public final void onStart() {
        switch (getDepth()) {
        case 1: {
            SkillListPanel self = this;
            self.progress.clearCells();
            int flagMask = GameState.gameContext.getFlagMask((byte) 63);
            for (int i = 0; i < GameTables.weaponTypes.length; i++) {
                // Icons whose bit is not set in the mask are drawn outlined
                Sprite glyph = new Sprite(3811616, i);
                // Example: a mask of 5 (binary 101) leaves cells 0 and 2 plain and outlines cell
                // 1.
                if ((1 << i & flagMask) == 0) {
                    glyph.outlined = true;
                }
                ButtonWidget cell = new ButtonWidget("", -1, -1);
                cell.setIcon(glyph, (byte) 0);
                self.progress.setCell(cell, i);
            }
            break;
        }
        case 2: {
            SkillListPanel self = this;
            self.progress.clearCells();
            // A null container leaves the grid empty, and the break still reaches the reset and
            // timer restart below the switch.
            if (GameState.warehouseContainer == null) {
                break;
            }
            for (int i = 0; i < GameState.warehouseContainer.items.size(); i++) {
                PassiveSkill passive = (PassiveSkill)
                        GameState.warehouseContainer.getSkillAt(i);
                ButtonWidget cell = new ButtonWidget("", 0,
                        0);
                // Each icon comes from attribute 7 via GameUtils.decodeDate and is outlined while
                // attribute 2 is 0.
                Sprite glyph = GameUtils.decodeDate(
                        passive.getAttribute(7));
                if (0 == passive.getAttribute(2)) {
                    glyph.outlined = true;
                }
                cell.setIcon(glyph, (byte) 0);
                self.progress.setCell(cell, i);
            }
            break;
        }
        }
        detailList.reset();
        timer.restart(200);
    }
}
