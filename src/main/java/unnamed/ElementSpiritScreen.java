/*
 * Shows the player's spirit skills from GameData.tradeContainer in a grid, with five element
 * buttons placed around a center button, each with a fill gauge. onLoaded finds and positions the
 * widgets, marks the player's current element, then calls onStart to build one grid cell per
 * skill. onBlur updates the center icon and info list for the grid, or shows a value pair for an
 * element button. onDetach offers the view/use options, and acceptInput turns the chosen command
 * into packet 1071 with sub-code 3 (query detail) or 2 (use, plus a target element byte).
 * paintChildren layers the effects and gauges, and onEvent starts a one-shot flash.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ElementSpiritScreen extends ContainerPanel {
    private CellGrid skillGrid;
    private ButtonWidget centerButton;
    private ButtonWidget currentElementButton;
    private Pet backgroundEffect = Pet.create(5860000, false);
    private Pet tierTwoEffect = Pet.create(5860001, false);
    private Pet tierThreeEffect = Pet.create(5860002, false);
    private Pet flashEffect;
    private Pet elementMarkEffect = Pet.create(5860004, false);
    private Pet ringEffect = Pet.create(5860003, false);
    private ScrollList infoList;
    private ImageSprite metalGauge = ImageLoader.getImage(5860020);
    private ImageSprite woodGauge = ImageLoader.getImage(5860017);
    private ImageSprite waterGauge = ImageLoader.getImage(5860016);
    private ImageSprite fireGauge = ImageLoader.getImage(5860019);
    private ImageSprite earthGauge = ImageLoader.getImage(5860018);
    private Sprite[] elementLabels;
    private Sprite[] elementIcons;
    private ImageSprite[] gaugeImages;
    private int selectedSkillId;
    private int spiritTier;
    /**
     * Pixel offsets from the center button's midpoint for the gauge of each element. Index i lines
     * up with elementButtonIds, gaugeImages, elementIcons and elementLabels, in the order metal,
     * wood, water, fire, earth.
     */
    private int[][] buttonOffsets = {{-11, -64}, {21, 32}, {40, -29}, {-41, 32}, {-61, -28}};
    /**
     * Element button ids in the same order as buttonOffsets. A value v from 1 to 5 in player
     * attribute 74 maps to index v - 1.
     */
    private int[] elementButtonIds = new int[]{331003, 331007, 331005, 331006, 331004};
    private Player player = Player.getInstance();

    protected final void onLoaded() {
        setTitle(player.getAttributeText((byte) 53));
        spiritTier = player.getAttribute((byte) 60);
        skillGrid = (CellGrid) findItem(331001);
        gaugeImages = new ImageSprite[]{metalGauge, woodGauge, waterGauge, fireGauge, earthGauge};
        elementIcons = new Sprite[]{new Sprite(5860015), new Sprite(5860012), new Sprite(5860011), new Sprite(5860013), new Sprite(5860014)};
        elementLabels = new Sprite[]{new Sprite(5861718, 0), new Sprite(5861718, 1), new Sprite(5861718, 2), new Sprite(5861718, 3), new Sprite(5861718, 4)};
        centerButton = (ButtonWidget) findItem(331008);
        centerButton.addFlag(8);
        infoList = (ScrollList) findItem(331009);
        infoList.initTimers(2000);

        // place the element buttons around the center button
        int i;
        // Each button is laid out once here and is not moved again. paintChildren relies on these
        // positions both for the gauge spots and for the label placement.
        for (i = 0; i < buttonOffsets.length; ++i) {
            ButtonWidget button = (ButtonWidget) findItem(elementButtonIds[i]);
            // Centers the button on the gauge image, which paintChildren draws with its top-left
            // at midpoint plus offset. For example, a 31-wide button over a 21-wide image starts 5
            // px left of the gauge's left edge.
            button.x = (short) (centerButton.getMidX() + buttonOffsets[i][0] - (button.width - metalGauge.image.getWidth()) / 2);
            button.y = (short) (centerButton.getMidY() + buttonOffsets[i][1] - (button.height - metalGauge.image.getHeight()) / 2);
            button.setIcon(elementIcons[i], (byte) 0);
        }

        // Player attribute 74 holds the current element as 1 to 5. Zero or less means no element.
        i = player.getAttribute((byte) 74);
        // For example, a value of 3 selects elementButtonIds[2] = 331005. For no element, id 0 is
        // looked up instead, and paintChildren draws the element marker only when that lookup
        // gives a non-null button.
        i = i <= 0 ? 0 : elementButtonIds[i - 1];
        currentElementButton = (ButtonWidget) findItem(i);
        onStart();
    }

    public final void onStart() {
        // Rebuilds the grid from scratch, so cell i always matches tradeContainer item i.
        // onDetach, onBlur and acceptInput depend on this when they index items by the grid
        // cursor.
        skillGrid.clearCells();
        if (GameData.tradeContainer != null) {
            int i;
            for (i = 0; i < GameData.tradeContainer.items.size(); ++i) {
                LeveledSkill skill = (LeveledSkill) GameData.tradeContainer.getSkillAt(i);
                ButtonWidget cell = new ButtonWidget("", 0, 0);
                // Attribute 4 selects the icon. A skill whose attribute 0 is zero gets an outlined
                // icon, and onDetach offers that same skill only the view option, not use.
                Sprite icon = GameUtils.decodeDate(skill.getAttribute(4));
                if (0 == skill.getAttribute(0)) {
                    icon.outlined = true;
                }

                cell.setIcon(icon, (byte) 0);
                skillGrid.setCell(cell, i);
            }

        }
    }

    protected final void onDetach(Widget widget) {
        // The cursor is checked against the item count, so a stale cursor past the end of the list
        // does nothing.
        int cursor = skillGrid.getCursor();
        if (GameData.tradeContainer != null && GameData.tradeContainer.items.size() > 0 && cursor < GameData.tradeContainer.items.size()) {
            LeveledSkill skill = (LeveledSkill) GameData.tradeContainer.getSkillAt(cursor);
            if (skill == null) {
                return;
            }

            switch (widget.id) {
                case 331001:
                    if (skill.getAttribute(0) == 0) {
                        WidgetFactory.getInstance().showOptions(new String[]{"查看"}, this);
                    } else {
                        WidgetFactory.getInstance().showOptions(new String[]{"使用", "查看"}, this);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Clears the info list on every call, so passing null only empties it.
     */
    private void showSkillInfo(LeveledSkill skill) {
        this.infoList.reset();
        if (skill != null) {
            StringBuffer text = new StringBuffer();
            text.append("*9");
            text.append("灵阶：");
            // spiritTier comes from player attribute 60 when the screen loads and is used as a
            // direct index into GameTables.spiritLevels.
            text.append(GameTables.spiritLevels[spiritTier]);
            this.infoList.addLine(text.toString());
            text.setLength(0);
            text.append("技能");
            text.append("：");
            text.append(skill.getAttributeText(3));
            // The skill name line goes through updateLastItem instead of being added with addLine.
            this.infoList.updateLastItem((text.toString()));
            int cost;
            // For slot-tier skills, the cost in attribute 5 is scaled by integer division. A base
            // of 7 gives 10 for the opposing element (21/2), 3 for the supporting element (7/2)
            // and 7 for the rest.
            if (LeveledSkill.SLOT_TIER == skill.getAttribute(2)) {
                cost = skill.getAttribute(5);
                text.setLength(0);
                text.append("*9使用时，需要消耗的副灵力：相克消耗");
                text.append(cost * 3 / 2);
                text.append("点，相生消耗");
                text.append(cost / 2);
                text.append("点，其余消耗");
                text.append(cost);
                text.append("点。");
                this.infoList.addLine((text.toString()));
            } else {
                text.setLength(0);
                text.append("*9使用时，需要消耗");
                text.append(skill.getAttribute(5));
                text.append("点主灵力");
                this.infoList.addLine((text.toString()));
            }

        }
    }

    public final boolean acceptInput(String command) {
        // Every command, including the element names chosen from the list shown for "使用", runs
        // only while the grid cursor is inside the container. The method always reports the input
        // as handled.
        if (GameData.tradeContainer != null && GameData.tradeContainer.items.size() > this.skillGrid.getCursor()) {
            LeveledSkill skill = (LeveledSkill) GameData.tradeContainer.getSkillAt(this.skillGrid.getCursor());
            if (command.equals("查看")) {
                // If the skill has no detail text yet, the detail is requested from the server
                // with sub-code 3. Otherwise, panel 9 is opened and the text built by
                // describeSkill is shown.
                if (skill.detail == null) {
                    if (this.selectedSkillId != 0) {
                        PacketList.sendByteInt(1071, (byte) 3, this.selectedSkillId);
                    }
                } else {
                    WidgetFactory.getInstance().showPanel(9);
                    WidgetFactory.getInstance().showSystemMessage(this.describeSkill());
                }
            } else if (command.equals("使用")) {
                if (this.selectedSkillId != 0) {
                    // A slot-tier skill needs a target element, so the player picks from a list of
                    // the element names other than their own. With no element set (attribute 74 at
                    // zero or less), nothing happens. Other skills are sent at once with target 0.
                    if (skill.getAttribute(2) == LeveledSkill.SLOT_TIER) {
                        Vector choices = new Vector();
                        int element = this.player.getAttribute((byte) 74);
                        if (element <= 0) {
                            return true;
                        }

                        for (int i = 0; i < GameTables.elementNames.length; i++) {
                            if (element - 1 != i) {
                                choices.addElement(GameTables.elementNames[i]);
                            }
                        }

                        WidgetFactory.getInstance().showList(choices, this);
                    } else {
                        PacketList.sendByteIntByte(1071, (byte) 2, this.selectedSkillId, (byte) 0);
                    }
                }
            } else if (command.equals("金")) {
                PacketList.sendByteIntByte(1071, (byte) 2, this.selectedSkillId, (byte) 1);
            } else if (command.equals("木")) {
                PacketList.sendByteIntByte(1071, (byte) 2, this.selectedSkillId, (byte) 2);
            } else if (command.equals("水")) {
                PacketList.sendByteIntByte(1071, (byte) 2, this.selectedSkillId, (byte) 3);
            } else if (command.equals("火")) {
                PacketList.sendByteIntByte(1071, (byte) 2, this.selectedSkillId, (byte) 4);
            } else if (command.equals("土")) {
                PacketList.sendByteIntByte(1071, (byte) 2, this.selectedSkillId, (byte) 5);
            }

        }
        return true;
    }

    protected final void onBlur(Widget widget) {
        // Resets the menu, the info list and the center icon before either branch. This means a
        // skill left without a selection (id 0), or an empty grid, shows nothing stale.
        showMenu((String[]) null);
        this.showSkillInfo((LeveledSkill) null);
        this.centerButton.clear();
        String label;
        switch (widget.id) {
            case 331001:
                int cursor = this.skillGrid.getCursor();
                if (GameData.tradeContainer != null && GameData.tradeContainer.items.size() > 0 && cursor < GameData.tradeContainer.items.size()) {
                    LeveledSkill skill = (LeveledSkill) GameData.tradeContainer.getSkillAt(cursor);
                    if (skill == null) {
                        return;
                    }

                    // Attribute 1 becomes the id that the commands in acceptInput and the text in
                    // describeSkill work on. Attribute 2, minus one, picks the frame of the center
                    // icon.
                    this.selectedSkillId = skill.getAttribute(1);
                    if (this.selectedSkillId != 0) {
                        this.centerButton.setIcon(new Sprite(5861515, skill.getAttribute(2) - 1), (byte) 0);
                    }

                    this.showSkillInfo(skill);
                } else {
                    this.centerButton.clear();
                }
                break;
            case 331003:
            case 331004:
            case 331005:
            case 331006:
            case 331007:
                label = null;
                int widgetId = widget.id;

                // Element i shows its label followed by player attributes 64 + 2i and 65 + 2i,
                // separated by a slash. For example, i = 2 reads attributes 68 and 69, the same
                // pair that paintChildren uses for that gauge.
                for (int i = 0; i < this.elementButtonIds.length; ++i) {
                    if (this.elementButtonIds[i] == widgetId) {
                        StringBuffer text = new StringBuffer();
                        text.append(GameTables.elementPowerLabels[i]);
                        text.append(this.player.getAttribute((byte) (64 + (i << 1))));
                        text.append("/");
                        text.append(this.player.getAttribute((byte) (65 + (i << 1))));
                        label = text.toString();
                        break;
                    }
                }

                this.showMenu(new String[]{label});
        }
    }

    public final void paintChildren(Graphics graphics, int x, int y) {
        // The background and ring effects are drawn before super.paintChildren so they sit behind
        // the widgets. The gauges, tier effects, labels, flash and marker are drawn afterwards so
        // they sit on top.
        this.backgroundEffect.draw(this.centerButton.getMidX(), this.centerButton.getMidY(), graphics);
        this.ringEffect.draw(this.centerButton.getMidX(), this.centerButton.getMidY(), graphics);
        super.paintChildren(graphics, x, y);

        // element gauges are filled from the bottom
        int i;
        int fill;
        for (i = 0; i < this.buttonOffsets.length; ++i) {
            // The gauge height, from 0 to 21 px, is computed from the same pair of player
            // attributes that onBlur shows for that element.
            fill = GameUtils.scaledDivide(21, this.player.getAttribute((byte) (65 + (i << 1))), this.player.getAttribute((byte) (64 + (i << 1))));
            // Only the bottom fill rows of the image are drawn, shifted down by 21 - fill so the
            // gauge grows upward. For example, a fill of 7 copies source rows 14 to 20 to 14 px
            // below the gauge top.
            this.gaugeImages[i].drawClipped(graphics, 0, 21 - fill, 21, fill, 0, this.centerButton.getMidX() + this.buttonOffsets[i][0], this.centerButton.getMidY() + this.buttonOffsets[i][1] + 21 - fill);
        }

        // Tiers 2 and 3 add their own overlay on the center. Any other tier draws no extra effect.
        if (2 == this.spiritTier) {
            this.tierTwoEffect.draw(this.centerButton.getMidX(), this.centerButton.getMidY(), graphics);
        } else if (3 == this.spiritTier) {
            this.tierThreeEffect.draw(this.centerButton.getMidX(), this.centerButton.getMidY(), graphics);
        }

        ButtonWidget button = (ButtonWidget) findItem(this.elementButtonIds[0]);
        // Each label is placed on the side of its button that faces away from the center. Label 0
        // sits centered above its button, labels 1 and 3 sit below to the right and left, and
        // labels 2 and 4 sit beside their buttons at mid height.
        this.elementLabels[0].paint(graphics, button.x + (button.width - this.elementLabels[0].getWidth()) / 2, button.y - this.elementLabels[0].getHeight() - 5);
        button = (ButtonWidget) findItem(this.elementButtonIds[1]);
        this.elementLabels[1].paint(graphics, button.x + button.width, button.y + button.height - 3);
        button = (ButtonWidget) findItem(this.elementButtonIds[2]);
        this.elementLabels[2].paint(graphics, button.x + button.width + 5, button.y + (button.height - this.elementLabels[0].getHeight()) / 2);
        button = (ButtonWidget) findItem(this.elementButtonIds[3]);
        this.elementLabels[3].paint(graphics, button.x - this.elementLabels[3].getWidth() - 5, button.y + button.height - 3);
        button = (ButtonWidget) findItem(this.elementButtonIds[4]);
        this.elementLabels[4].paint(graphics, button.x - this.elementLabels[3].getWidth() - 5, button.y + (button.height - this.elementLabels[0].getHeight()) / 2);
        // The flash that onEvent creates is drawn each frame until isReady returns true. At that
        // point it is dropped without being drawn, so it plays once.
        if (this.flashEffect != null) {
            if (this.flashEffect.isReady()) {
                this.flashEffect = null;
            } else {
                this.flashEffect.draw(this.centerButton.getMidX(), this.centerButton.getMidY(), graphics);
            }
        }

        if (this.currentElementButton != null) {
            this.elementMarkEffect.draw(this.currentElementButton.getMidX(), this.currentElementButton.getMidY(), graphics);
        }

    }

    /**
     * Builds the text that acceptInput shows, with '_' between sections. An empty string comes
     * back when no skill is selected.
     */
    public final String describeSkill() {
        if (this.selectedSkillId == 0) {
            return "";
        } else {
            LeveledSkill skill = (LeveledSkill) GameData.tradeContainer.findById(this.selectedSkillId);
            StringBuffer text = new StringBuffer();
            // The style tag for attribute 4 is added only when that attribute is non-zero.
            if (0 != skill.getAttribute(4)) {
                text.append(TextLayout.buildStyleTag(0, skill.getAttribute(4), 0, 0));
                text.append(' ');
            }

            text.append(skill.getAttributeText(3));
            if (skill.getAttribute(6) > 0) {
                text.append('_');
                text.append("等级");
                text.append("：");
                text.append(skill.getAttribute(6));
            }

            String realm = skill.getAttributeText(8);
            // The upgrade condition appears only when attribute 7 is 1 and the realm text is not
            // empty.
            if (1 == skill.getAttribute(7) && realm.length() > 0) {
                text.append('_');
                text.append("升级");
                text.append("条件：");
                text.append('_');
                text.append("达到境界：");
                text.append(realm);
            }

            // skill.tier is formatted as a clock value for the status duration and is left out
            // when it is zero or less.
            if (skill.tier > 0) {
                text.append('_');
                text.append("状态");
                text.append("持续时间");
                text.append("：");
                text.append('_');
                text.append(GameUtils.formatClock(skill.tier));
            }

            text.append('_');
            text.append("技能效果：");
            // With no detail yet, the text ends at the effect heading and a detail request with
            // sub-code 3 is sent as a side effect.
            if (skill.detail != null) {
                text.append('_');
                text.append(skill.detail);
            } else {
                PacketList.sendByteInt(1071, (byte) 3, this.selectedSkillId);
            }

            return text.toString();
        }
    }

    public final void onEvent(PacketList packet) {
        // Only a packet whose first byte is 4 has an effect: it restarts the flash at the center,
        // replacing any flash still playing.
        if (packet.getByteAt(0) == 4) {
            this.flashEffect = Pet.create(5860005, false);
        }

    }
}
