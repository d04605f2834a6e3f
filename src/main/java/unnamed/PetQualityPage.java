/*
 * Shows a pet's six quality values, draws its attribute bars, frames some skill cells and lets the
 * player open skill details. onEnter stores the pet in the pet field, preferring the copy
 * GameState holds. It asks for the skills with packet 1103 when they are absent, and paint,
 * onDetach, onBlur and findSkill then read that field. Selecting a grid cell fills SkillInfoPanel
 * 370 and sends packet 1103 subcode 12 for that skill, while item 138005 sends subcode 15.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetQualityPage extends WidgetContainer {


    private TileGrid grid;


    private Selector qualityList;


    private ListItem iconWidget;

    /**
     * Set in onEnter and possibly replaced by the GameState copy; the handlers check it and its
     * skills for null.
     */
    private Banner pet;


    protected final void onLoaded() {
        grid = (TileGrid) findItem(138003);
        qualityList = (Selector) findItem(138007);
        iconWidget = (ListItem) findItem(138001);
        // Size of the first cell, used for every skill frame in paint.
        cellWidth = grid.columnWidth(0);
        cellHeight = grid.rowHeight(0);
    }


    public final void onHelp() {
        final StringBuffer helpText = new StringBuffer();
        helpText.append("*4");
        helpText.append("【");
        helpText.append("宠物资质");
        helpText.append("】");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("体资质：");
        helpText.append("*9");
        helpText.append("影响生命上限。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("攻资质：");
        helpText.append("*9");
        helpText.append("影响物攻。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("防资质：");
        helpText.append("*9");
        helpText.append("影响物防。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("法资质：");
        helpText.append("*9");
        helpText.append("影响法攻。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("精资质：");
        helpText.append("*9");
        helpText.append("影响法防。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("速资质：");
        helpText.append("*9");
        helpText.append("影响速度。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("当前资质：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("标尺的橙色部分与标尺后面的数字，表示该宠物的当前资质。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("资质上限：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("标尺的深黄色部分表示该宠物此项资质可提升的上限；在宠物资质合成时，放入相应宠物精华，有可能提升资质上限。");

        ComponentFactory.getInstance().showChat(helpText.toString());
    }


    private Banner getPet() {
        TabbedScreen panel = (TabbedScreen) this.parent;
        if (panel == null) {
            return null;
        }
        return panel.owner;
    }


    public final void paint(Graphics g, int x0, int y0) {
        super.paint(g, x0, y0);
        // Bars start 5 pixels right of the icon at the quality list's top, and are drawn for
        // getPet() rather than the stored field.
        GameUi.getInstance().drawAttributes(g, iconWidget.getRight() + 5, qualityList.posY, getPet());


        // Frame every skill cell from slot 3 on
        if (pet != null && null != pet.skills) {
            // Frames are drawn only when the pet's stage is non-zero.
            if (pet.stage != 0) {
                SkillList skills = pet.skills;
                int cnt = skills.entries.size();
                for (int i = 0; i < cnt; i++) {
                    Skill sk = pet.skills.get(i);
                    // The skill's SKILL_ID serves as its grid cell index, the same key findSkill
                    // matches.
                    int slot = sk.getAttribute(Skill.SKILL_ID);
                    if (slot >= 3) {
                        // Each frame reaches 3 pixels past the cell on every side, so a 20 by 20
                        // cell gets a 26 by 26 frame starting 3 pixels up and left.
                        GameUi.drawFrame(g, grid.cellX(slot, false) - 3, grid.cellY(slot, false) - 3, cellWidth + 6, cellHeight + 6);
                    }
                }
            }
        }


    }


    public final void onEnter() {
        pet = getPet();
        iconWidget.badge = pet.createSprite();

        qualityList.reset();
        // Attributes 47 to 57, odd numbers only, are stored in hundredths, so 1234 is passed on as
        // 12.34.
        qualityList.addLabel(GameUtils.formatFloat(pet.getAttribute((byte) 47) / 100.0F));
        qualityList.addLabel(GameUtils.formatFloat(pet.getAttribute((byte) 49) / 100.0F));
        qualityList.addLabel(GameUtils.formatFloat(pet.getAttribute((byte) 51) / 100.0F));
        qualityList.addLabel(GameUtils.formatFloat(pet.getAttribute((byte) 53) / 100.0F));
        qualityList.addLabel(GameUtils.formatFloat(pet.getAttribute((byte) 55) / 100.0F));
        qualityList.addLabel(GameUtils.formatFloat(pet.getAttribute((byte) 57) / 100.0F));


        // If GameState holds this pet, its copy replaces the field and subcode 10 is requested,
        // otherwise subcode 11; either request is sent only when skills are null.
        Banner petEx = GameState.findPetById(pet.getId());
        if (petEx == null) {
            if (null == pet.skills) {
                PacketList.sendByteInt(1103, (byte) 11, pet.getId());
            }
        } else {
            pet = petEx;
            if (null == pet.skills) {
                PacketList.sendByteInt(1103, (byte) 10, pet.getId());
            }
        }
    }


    /**
     * Returns early until both the pet and its skill list are present.
     */
    protected final void onDetach(Widget widget) {
        if (pet == null) {
            return;
        }
        if (null == pet.skills) {
            return;
        }
        switch (widget.ownerId) {
            case 138003 :
                // A cursor at or past the pet's capacity, or on a cell with no matching skill,
                // does nothing.
                if (grid.cursor() >= pet.capacity) {
                    break;
                }
                Skill skill = findSkill(grid.cursor());
                if (skill == null) {
                    break;
                }
                SkillInfoPanel ssp = (SkillInfoPanel) ComponentFactory.getInstance().getOrCreate(370);
                ssp.pet = pet;
                ssp.skill = skill;


                int lvl = ssp.skill.getAttribute(Skill.LEVEL);
                // Each flag is 1 when the skill has a level but lacks its title or description,
                // and both flags go out with the request.
                boolean noA = (lvl > 0) && (skill.title == null);
                boolean noB = (lvl > 0) && (skill.description == null);


                PacketList.sendItems6(1103, new ByteValue((byte) 12), new IntValue(ssp.pet.getId()),
                        new IntValue(skill.getId()), new ByteValue((byte) skill.getAttribute(Skill.LEVEL)),
                        new ByteValue((byte) (noA ? 1 : 0)), new ByteValue((byte) (noB ? 1 : 0))
                );


                MainCanvas.startConnectWait(true, false);
                // Both panel labels are cleared and refilled from the skill right after the
                // request is sent.
                ssp.nameLabel.reset();
                ssp.detailLabel.reset();
                final StringBuffer name = new StringBuffer(TextFormat.format(0, ssp.skill.getAttribute(Skill.ICON_ID), 0, 0));


                int maxLev = ssp.skill.getAttribute(Skill.MAX_LEVEL);
                // The '*3' marker is added only for a level from 1 up to MAX_LEVEL.
                if (lvl > 0 && lvl <= maxLev) {
                    name.append("*3");
                }
                name.append(' ');


                name.append(ssp.skill.getAttributeText(0));
                if (lvl > 0) {
                    name.append(' ');
                    name.append("等级");
                    name.append(lvl);
                }
                ssp.nameLabel.appendLine(name.toString());
                name.setLength(0);


                // For a skill with a level, the MP and HP cost lines appear only when the cost is
                // positive.
                if (lvl > 0) {
                    int v = skill.getAttribute(Skill.MP_COST);
                    if (v > 0) {
                        name.append("消耗");
                        name.append("法力:");
                        name.append(skill.getAttribute(Skill.MP_COST));
                        ssp.detailLabel.appendLine(name.toString());
                        name.setLength(0);
                    }
                }
                if (lvl > 0) {
                    int v = skill.getAttribute(Skill.HP_COST);
                    if (v > 0) {
                        name.append("消耗");
                        name.append("生命:");
                        name.append(skill.getAttribute(Skill.HP_COST));
                        ssp.detailLabel.appendLine(name.toString());
                        name.setLength(0);
                    }
                }


                // Title and description are shown only if already present; when they are missing,
                // the flags above were sent as 1.
                if (lvl > 0) {
                    if (ssp.skill.title != null) {
                        ssp.detailLabel.appendLine(ssp.skill.title);
                    }
                    if (ssp.skill.description != null) {
                        ssp.detailLabel.appendLine(ssp.skill.description);
                    }
                }
                break;


            case 138005 :
                PacketList.sendByteInt(1103, (byte) 15, pet.getId());
                // This wait passes false, true, unlike the true, false used by the other requests.
                MainCanvas.startConnectWait(false, true);
                break;
        }
    }


    /**
     * Clears the menu first. Then, if the grid has focus and its cursor matches a skill, it shows
     * a one-entry menu holding that skill's name.
     */
    protected final void onBlur(Widget widget) {


        showMenu((String[]) null);
        if (getFocusedId() == 138003) {
            if (pet == null) {
                return;
            }
            if (null == pet.skills) {
                return;
            }


            final Skill skill = findSkill(grid.cursor());
            if (skill != null) {
                final String[] newMenu = new String[1];


                newMenu[0] = skill.getAttributeText(0);


                showMenu(newMenu);
            }
        }
    }


    /**
     * Searches the pet's skills one by one for a SKILL_ID equal to id and returns null when none
     * matches, which every caller checks. Needs pet and pet.skills to be non-null.
     */
    private Skill findSkill(int id) {
        int cnt = pet.skills.entries.size();
        for (int i = 0; i < cnt; i++) {
            Skill skill = pet.skills.get(i);
            if (skill.getAttribute(Skill.SKILL_ID) == id) {
                return skill;
            }
        }
        return null;
    }


    /**
     * Filled by onLoaded and used as the frame size in paint.
     */
    private int cellWidth = 0;
    private int cellHeight = 0;
}
