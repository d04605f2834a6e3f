/*
 * Lists pets in a two-column CellGrid, where each row pairs a sprite thumbnail in the even cell
 * with an info ScrollList in the odd cell. setData stores the pets and mode flags and rebuilds the
 * grid through onStart. Selecting a row in onDetach tries four actions in order: use itemId on the
 * pet, show the fixed menuOptions, build a per-pet popup, or hand the pet to the parent panel.
 * Popup choices come back through acceptInput and text dialogs through acceptText, which send the
 * matching server packets. paintChildren overlays HP and attack bars when showStats is on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PetListScreen extends ContainerPanel {

    private CellGrid list;
    private Vector pets;
    /**
     * Nonzero means the list picks a pet to use this item on. It also replaces the title and hides
     * the status and loyalty lines.
     */
    private int itemId;
    private boolean showStats;
    private boolean canShowMenu;
    /**
     * When set, these options are shown instead of the built popup menu.
     */
    private String[] menuOptions;
    /**
     * Entries 0, 1 and 2 of sheets 2400506 and 2400406 are combined pairwise in paintChildren. The
     * bar pair draws each row's full-width track, the label pair the HP fill and the value pair
     * the attack fill.
     */
    private Sprite hpLabelStyle = new Sprite(2400506, 0);
    private Sprite hpValueStyle = new Sprite(2400506, 1);
    private Sprite hpBarStyle = new Sprite(2400506, 2);
    private Sprite atkLabelStyle = new Sprite(2400406, 0);
    private Sprite atkValueStyle = new Sprite(2400406, 1);
    private Sprite atkBarStyle = new Sprite(2400406, 2);
    /**
     * Reused by paintChildren for every number label and cleared before each use.
     */
    private StringBuffer textBuffer = new StringBuffer();

    protected final void onLoaded() {
        this.list = (CellGrid)this.findItem(47003);
        this.list.addFlag(260);
    }

    /**
     * Receives text from dialogs opened in acceptInput, whose index argument picks the meaning: 0
     * is a new name, 1 a consignment price, 2 a stall price. Empty text returns false without
     * sending anything.
     */
    public final boolean acceptText(int selectedIndex, String text) {
        Banner pet = (Banner)this.pets.elementAt(this.list.getCursorRow());
        if(selectedIndex == 0) {
            if(text.equals("")) {
                return false;
            }

            PacketList.sendItems3(1130,
                    new ByteValue((byte)15),
                    new IntValue(pet.getTypeId()),
                    new StringValue(text));
        } else if(1 == selectedIndex || 2 == selectedIndex) {
            if(text.length() == 0) {
                return false;
            }

            // parseInt accepts only an optional sign and digits; anything else throws
            // NumberFormatException.
            int price = Integer.parseInt(text);
            if(1 == selectedIndex) {
                PacketList.sendItems6(1138,
                        new ByteValue((byte)9),
                        new IntValue(pet.getTypeId()),
                        new ByteValue((byte)3),
                        new IntValue(IsoMap.getInstance().getSelectedId()),
                        new ByteValue((byte)1),
                        new IntValue(price));
            } else if(2 == selectedIndex) {
                PacketList.sendByteTwoIntsByte(1731, (byte)5, pet.getTypeId(), price, (byte)1);
            }

            this.showMessage();
        }

        return true;
    }

    /**
     * Index 0 requests details of the pet under the cursor with packet 1130, subcode 1.
     */
    public final void onIndexChanged(int index) {
        if(index == 0) {
            Banner pet = (Banner)this.pets.elementAt(this.list.getCursorRow());
            PacketList.sendByteInt(1130, (byte)1, pet.getTypeId());
        }

    }

    /**
     * Only the grid (id 47003) reacts. The cursor row indexes pets directly, and rows past the end
     * are ignored.
     */
    protected final void onDetach(Widget item) {
        switch(item.id) {
            case 47003:
                if(this.list.getCursorRow() >= this.pets.size())
                    return;

                GameObject pet = (GameObject)this.pets.elementAt(this.list.getCursorRow());
                int typeId;
                typeId = pet.getTypeId();
                // Item mode takes priority. If the item is gone from ItemRegistry, the player gets
                // a used-up message and showMessage is called; otherwise request 1009 applies the
                // item to the pet.
                if(this.itemId != 0) {
                    if(ItemRegistry.findItem(this.itemId) == null) {
                        UiManager.getInstance().showSystemMessage("物品已用完");
                        this.showMessage();
                    } else {
                        PacketList.sendShortTwoInts(1009, (short)4, this.itemId, typeId);
                    }
                } else {
                    // Without an item, fixed options win over the built popup. The parent gets the
                    // pet only when neither menu is configured, and showMessage follows only if
                    // the parent accepts it.
                    if(this.menuOptions != null) {
                        UiManager.getInstance().showOptions(this.menuOptions, this);
                    } else if(this.canShowMenu) {
                        UiManager.getInstance().showList(this.buildPetPopupMenu(), this);
                    } else if(this.parent != null && this.parent.acceptSelection(pet)) {
                        this.showMessage();
                    }
                }
            default:
        }
    }

    public final void paintChildren(Graphics g, int x, int y) {
        super.paintChildren(g, x, y);
        if(this.showStats) {
            if(this.pets == null || this.pets.size() <= 0) {
                return;
            }

            // The info list for pet index sits in cell index*2+1. Painting stops at the first pet
            // whose cell is missing or not yet placed (x <= 0).
            for(int index = 0; index < this.pets.size(); ++index) {
                GameObject pet = (GameObject)this.pets.elementAt(index);
                ScrollList infoList;
                if((infoList = (ScrollList)this.list.getCell((index << 1) + 1)) == null) {
                    return;
                }

                int hpNow = 0;
                int hp = 0;
                int atkNow = 0;
                int atk = 0;

                Value[] statValues;
                // Attribute slots differ by source. The local player keeps HP in 40/41 and attack
                // in 42/43, a Banner in 38/39 and 40/41, and other objects read entries 3, 2, 6
                // and 7 from BlacklistService by templateId. The first of each pair is shown
                // before the slash; with no source, all values stay 0.
                if(pet == Player.getLocalPlayer()) {
                    hpNow = pet.getAttribute((byte)40);
                    hp = pet.getAttribute((byte)41);
                    atkNow = pet.getAttribute((byte)42);
                    atk = pet.getAttribute((byte)43);
                } else if(pet instanceof Banner) {
                    hpNow = pet.getAttribute((byte)38);
                    hp = pet.getAttribute((byte)39);
                    atkNow = pet.getAttribute((byte)40);
                    atk = pet.getAttribute((byte)41);
                } else if((statValues = BlacklistService.getStatValues(pet.templateId)) != null) {
                    hpNow = statValues[3].getValue();
                    hp = statValues[2].getValue();
                    atkNow = statValues[6].getValue();
                    atk = statValues[7].getValue();
                }

                short barX;
                if((barX = ((Widget)infoList).x) <= 0) {
                    return;
                }

                // Bars start 4 pixels below the info list's text.
                int barY = ((Widget)infoList).y + infoList.getTotalHeight() + 4;
                short barWidth = 80;
                int labelX = barX + barWidth + 5;
                short rowHeight = 8;
                // Centers the 8-pixel number row on the label sprite height: a 12-pixel sprite
                // gives an offset of 2.
                int labelY = barY + (this.hpLabelStyle.getHeight() - 8) / 2;
                // The fill width comes from GameUtils.scaledDivide of the 80-pixel width, hp and
                // hpNow, and is used as the clip width of the overlay bar.
                int fillWidth = GameUtils.scaledDivide(barWidth, hp, hpNow);

                // The full-width track is drawn first, then the fill is drawn over it, clipped to
                // fillWidth.
                GameUtils.drawSpriteBar(g, this.atkBarStyle, this.hpBarStyle, barX, barY, barWidth);
                GameUtils.drawSpriteBarClipped(g, this.atkLabelStyle, this.hpLabelStyle, barX, barY, fillWidth, barWidth);

                NumberLabel hpLabel;
                (hpLabel = new NumberLabel(26, rowHeight, 5560507)).setPosition(labelX, labelY);
                this.textBuffer.setLength(0);
                this.textBuffer.append(hpNow);
                this.textBuffer.append('/');
                this.textBuffer.append(hp);
                hpLabel.setDisplayText(this.textBuffer.toString());
                hpLabel.paint(g, x, y);

                // The attack row repeats the same layout 8 pixels lower.
                barY += rowHeight;
                labelY += rowHeight;
                fillWidth = GameUtils.scaledDivide(barWidth, atk, atkNow);

                GameUtils.drawSpriteBar(g, this.atkBarStyle, this.hpBarStyle, barX, barY, barWidth);
                GameUtils.drawSpriteBarClipped(g, this.atkValueStyle, this.hpValueStyle, barX, barY, fillWidth, barWidth);

                NumberLabel atkLabel;
                (atkLabel = new NumberLabel(26, rowHeight, 5560507)).setPosition(labelX, labelY);
                this.textBuffer.setLength(0);
                this.textBuffer.append(atkNow);
                this.textBuffer.append('/');
                this.textBuffer.append(atk);
                atkLabel.setDisplayText(this.textBuffer.toString());
                atkLabel.paint(g, x, y);
            }

        }
    }

    /**
     * Builds the title for the current mode, then rebuilds every row. It must run after setData,
     * since it reads pets without a null check.
     */
    public final void onStart() {
        StringBuffer sb = new StringBuffer();

        if(this.itemId != 0) {
            ItemData itemDetail = ItemRegistry.findItem(this.itemId);
            if(itemDetail == null) {
                // With the item gone, only the title signals it; the rows are still built.
                this.setTitle("物品已用完");
            } else {
                sb.setLength(0);
                sb.append(itemDetail.title);

                if(itemDetail.stackCount > 1) {
                    sb.append(":");
                    sb.append(itemDetail.stackCount);
                    sb.append("个");
                }

                this.setTitle(sb.toString());
            }
        } else {
            sb.setLength(0);
            // The title shows the companion count over the player's maximum pet slots.
            sb.append("宠物列表").append(GameState.countCompanions())
                    .append("/")
                    .append(Player.getLocalPlayer().getMaxPetSlots());
            this.setTitle(sb.toString());
        }

        // An empty list is disabled and keeps whatever cells it already had.
        if(0 == this.pets.size()) {
            this.list.setEnabled(false);
            return;
        }

        this.list.setEnabled(true);
        this.list.clearCells();
        int petCount = this.pets.size();
        // Passes a cell count, pets times columns. The i<<1 and (i<<1)+1 indexing below assumes
        // two columns.
        this.list.setRowCount(petCount * this.list.getColumnCount());

        for(int i = 0; i < petCount; ++i) {
            GameObject petData = (GameObject)this.pets.elementAt(i);
            Pet petSprite = petData.createSprite();

            ButtonWidget petThumbnail;
            petThumbnail = new ButtonWidget("", 0, 0);
            petThumbnail.marker = petSprite;
            this.list.setCell(petThumbnail, i << 1);

            ScrollList infoList = new ScrollList(this.list.getColumnWidth(1), this.list.getRowHeight(1));
            infoList.addLine(petData.getLabel());

            sb.setLength(0);
            sb.append("*9").append(petData.getLevel())
                    .append("级");

            infoList.updateLastItem(sb.toString());

            // Status and loyalty lines appear only in plain list mode and only for Banner pets.
            if(this.itemId == 0 && petData instanceof Banner) {
                Banner banner = (Banner)petData;
                sb.setLength(0);
                sb.append("*9")
                        .append("状态：");

                // Attribute 11 equal to 1 shows deployed, and any other value shows standby.
                // Attribute 12 equal to 1 adds the walking tag.
                if(banner.getAttribute((byte)11) == 1) {
                    sb.append("出战");
                } else {
                    sb.append("待命");
                }

                if(banner.getAttribute((byte)12) == 1) {
                    sb.append("/");
                    sb.append("溜宠");
                }

                infoList.addLine(sb.toString());

                if(banner.getAttribute((byte)6) > 0) {
                    int loyalty = banner.getAttribute((byte)6);
                    // Maps loyalty to 0..15 symbols with rounding: loyalty 60 gives (900 + 50) /
                    // 100 = 9, and loyalty 100 gives 15.
                    int stars = (loyalty * 15 + 50) / 100;
                    String loyaltyText = GameUi.buildRepeatedText(5650513, stars, 15, 3, true);
                    infoList.addLine(loyaltyText);
                }
            }

            // Row height is the taller of the pet sprite and the text plus 25 pixels. Thumbnail,
            // info list and grid row all take that height.
            int cellHeight = Math.max(petData.getSpriteHeight(), infoList.getTotalHeight() + 25);

            petThumbnail.setSize(50, cellHeight);
            infoList.setHeight(cellHeight);
            this.list.setCell(infoList, (i << 1) + 1);
            this.list.setRowHeight(i, cellHeight);
        }

        // When a selectable cell is found, the panel scrolls as if the key in Config.keyCodes slot
        // 4 were pressed.
        if(this.list.moveCursorToValid()) {
            this.scrollForKey(Config.keyCodes[4]);
        }

    }

    /**
     * showDetails turns on the stat bars. isShow enables the built popup menu, which is used only
     * when options is null.
     */
    public final void setData(Vector petList, String[] options, int itemId, boolean showDetails, boolean isShow) {
        this.pets = petList;
        this.menuOptions = options;
        this.itemId = itemId;
        this.showStats = showDetails;
        this.canShowMenu = isShow;
        this.onStart();
    }

    /**
     * Handles a popup choice by its exact label text for the pet under the cursor. Unknown labels
     * do nothing, and the result is always true.
     */
    public final boolean acceptInput(String optionText) {
        if(this.list.getCursorRow() >= this.pets.size()) {
            return true;
        }

        GameObject selectedRole = (GameObject)this.pets.elementAt(this.list.getCursorRow());

        if("属性".equals(optionText)) {
            Point.linkItem((Banner)selectedRole);
        } else if("待命".equals(optionText)) {
            // Packet 1130 subcode 10 sets the deploy state: last byte 0 for standby, 1 for deploy.
            PacketList.sendByteIntByte(1130, (byte)10, selectedRole.getTypeId(), (byte)0);
        } else if("出战".equals(optionText)) {
            int playerLevel;
            playerLevel = Player.getLocalPlayer().getLevel();
            // Attribute 9 is the player level required to deploy. The pet may also be at most 5
            // levels above the player: a level 30 player can deploy a level 35 pet but not a level
            // 36 one.
            if(selectedRole.getAttribute((byte)9) > playerLevel) {
                StringBuffer text = (new StringBuffer()).append("出战该宠物需要等级达到").append(selectedRole.getAttribute((byte)9));
                UiManager.getInstance().showSystemMessage(text.toString());
            } else if(selectedRole.getLevel() - playerLevel > 5) {
                UiManager.getInstance().showSystemMessage("该宠物等级高于您5级以上,不可出战.");
            } else {
                PacketList.sendByteIntByte(1130, (byte)10, selectedRole.getTypeId(), (byte)1);
            }
        } else if("改名".equals(optionText)) {
            // Opens a text dialog with index 0, which acceptText treats as a rename.
            UiManager.getInstance().createPlayerSprite("请输入一个新的名字：", 0, this, 7, "宠物改名", 0, selectedRole.getLabel());
        } else if("放生".equals(optionText)) {
            StringBuffer text;
            // Opens a confirmation naming the pet; no packet is sent here.
            GameUtils.appendString(text = GameUtils.appendString((StringBuffer)null, "您确定要放弃"), selectedRole.getLabel());
            GameUtils.appendString(text, "？");
            UiManager.getInstance().createSprite(text.toString(), 0, this);
        } else if("溜宠".equals(optionText)) {
            // Subcode 48 sets walking: 1 shows the pet, 0 hides it.
            PacketList.sendByteIntByte(1130, (byte)48, selectedRole.getTypeId(), (byte)1);
        } else if("隐藏".equals(optionText)) {
            PacketList.sendByteIntByte(1130, (byte)48, selectedRole.getTypeId(), (byte)0);
        } else if(optionText.equals("放入")) {
            if(super.parent != null && super.parent.acceptSelection(selectedRole)) {
                this.showMessage();
            }
        } else if(optionText.equals("查看")) {
            // The local player's own entry opens the player panel instead of a pet view.
            if(selectedRole.getTypeId() == GameState.playerId.getTypeId()) {
                UiManager.getInstance();
                UiManager.createPlayerPanel();
            } else {
                Point.linkItem((Banner)selectedRole);
            }
        } else if(optionText.equals("寄售") || optionText.equals("摆摊")) {
            int selectedIndex;
            // 1 for consignment and 2 for stall, matching the branches in acceptText.
            selectedIndex = optionText.equals("寄售") ? 1 : 2;
            UiManager.getInstance().createPlayerSprite((new StringBuffer()).append("请输入售价 ").append(selectedRole.getLabel()).toString(), selectedIndex, this, 9, "请输入售价", 2, "");
        } else if(optionText.equals("寄存")) {
            // At depth 1, storage uses subcode 6 with the pet's attribute 1. Deeper panels use
            // subcode 3 and add the id selected on the map. Either way the view is then marked
            // busy.
            if(this.getDepth() == 1) {
                PacketList.sendByteInt(1130, (byte)6, selectedRole.getAttribute((byte)1));
            } else {
                PacketList.sendByteTwoInts(1130, (byte)3, selectedRole.getAttribute((byte)1), IsoMap.getInstance().getSelectedId());
            }

            GameView.setBusy(true, false);
        }

        return true;
    }

    /**
     * Always offers attributes, rename and release. Deploy or standby follows attribute 11 (values
     * other than 0 or 1 add neither), and walk or hide follows attribute 12.
     */
    private Vector buildPetPopupMenu() {
        Vector options = new Vector(5);
        // Assumes the pet under the cursor is a Banner.
        Banner pet = (Banner)this.pets.elementAt(this.list.getCursorRow());
        options.addElement("属性");
        int state;
        if((state = pet.getAttribute((byte)11)) == 0) {
            options.addElement("出战");
        } else if(state == 1) {
            options.addElement("待命");
        }

        options.addElement("改名");
        options.addElement("放生");
        if(pet.getAttribute((byte)12) == 0) {
            options.addElement("溜宠");
        } else {
            options.addElement("隐藏");
        }

        return options;
    }

    public final void setDepth(int depth) {
        super.setDepth(depth);
    }
}
