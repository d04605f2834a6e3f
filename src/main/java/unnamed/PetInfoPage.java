/*
 * Shows a pet's basic details in two text lists beside its sprite, together with a help text.
 * onLoaded looks up the sprite item and both lists, which onEnter needs before it resets and
 * refills them from the pet's attributes. The page's one action comes from detaching item 141004,
 * which sends packet 1130 with subcode 16 and the pet id. That item is enabled only when GameState
 * knows a pet with this id.
 */
package unnamed;

public final class PetInfoPage extends WidgetContainer {


    private ListItem petModel;


    private Selector infoList;


    private Selector statList;


    protected final void onLoaded() {
        petModel = (ListItem) findItem(141001);
        infoList = (Selector) findItem(141002);
        // Both lists get the same argument, 20000 / 10 = 2000.
        infoList.initTimers(20000 / 10);
        statList = (Selector) findItem(141003);
        statList.initTimers(20000 / 10);
    }


    public final void onHelp() {
        final StringBuffer helpText = new StringBuffer();
        helpText.append("*4");
        helpText.append("【");
        helpText.append("宠物基础信息");
        helpText.append("】");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("类型：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("宠物类型，共2种，分为“宝宝”宠和“野生”宠，宝宝宠的资质一般都明显优于野生宠。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("品阶：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("宠物的品阶以该宠物所有资质中最高的一项作为衡量标准。");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("例如：某宠物体资质最高，数值为70，那么该宠物品阶就是7。");
        helpText.append('_');
        helpText.append("*5");
        helpText.append("顿悟点：");
        helpText.append('_');
        helpText.append("*9");
        helpText.append("宠物进行资质合成，等级会降为1级，可通过顿悟使宠物等级和经验恢复到炼化前，每次顿悟消耗1顿悟点，宠物每升一级可获得1顿悟点。");

        ComponentFactory.getInstance().showChat(helpText.toString());
    }


    /**
     * Returns the parent TabbedScreen's owner, or null when there is no parent.
     */
    private Banner getPet() {
        TabbedScreen panel = (TabbedScreen) this.parent;
        if (panel == null) {
            return null;
        }
        return panel.owner;
    }


    /**
     * Only item 141004 acts; every other id falls to the default branch and does nothing.
     */
    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            default :
                break;


            case 141004 :
                PacketList.sendByteInt(1130, (byte) 16, getPet().getId());
                MainCanvas.startConnectWait(true, false);
                break;
        }
    }


    public final void onEnter() {
        Banner pet = getPet();
        if (pet == null) {
            return;
        }


        // The sprite item's badge is rebuilt from the pet on every entry.
        this.petModel.badge = pet.createSprite();


        {
            // The info list is rebuilt each time from text attributes 3 and 0x4f and numeric
            // attributes 7, 6, 73 and 78, mixing appendLine with setLastItemText.
            infoList.reset();
            final StringBuffer line = new StringBuffer();
            line.setLength(0);
            line.append("*9");
            line.append("名称：");
            line.append(pet.getAttributeText((byte) 0x03));


            infoList.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("种类");
            line.append("：");
            line.append(pet.getAttributeText((byte) 0x4f));


            infoList.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("等级：");
            line.append(pet.getAttribute((byte) 0x07));


            infoList.appendLine(line.toString());
            // The rank text is added only when attribute 6 is positive.
            if (pet.getAttribute((byte) 6) > 0) {
                // Scales attribute 6 by 15/100, with the +50 rounding to the nearest whole number:
                // 20 gives (300 + 50) / 100 = 3, and 10 gives 200 / 100 = 2.
                final int level = (pet.getAttribute((byte) 6) * 15 + 50) / 100;
                line.setLength(0);
                line.append("*9");
                line.append("品阶");
                line.append("：");
                line.append(GameUi.buildRepeatedText(5650513, level, 15, 3, true));


                infoList.setLastItemText(line.toString());
            }


            line.setLength(0);
            line.append("*9");
            line.append("顿悟点");
            line.append("：");
            line.append(pet.getAttribute((byte) 73));


            infoList.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("神通：");
            line.append(pet.getAttribute((byte) 78));


            infoList.setLastItemText(line.toString());
        }


        {
            // The second list is rebuilt from attributes 59, 60, 38 to 41, 30, 31, 76, 77, 74 and
            // 75, alternating appendLine with addTextCentered.
            statList.reset();
            final StringBuffer line = new StringBuffer();
            line.setLength(0);
            line.append("*9");
            line.append("寿命");
            line.append(":");
            line.append(' ');
            line.append(pet.getAttribute((byte) 59));


            statList.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("类型");
            line.append(":");
            line.append(' ');
            int a = pet.getAttribute((byte) 60);
            // Values 1 and 0 pick the two type labels; any other value leaves nothing after the
            // colon and space.
            if (a == 1) {
                line.append("宝宝");
            } else if (a == 0) {
                line.append("野生");
            }


            statList.addTextCentered(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("生命:");
            line.append(' ');
            line.append(pet.getAttribute((byte) 38));
            line.append("/");
            line.append(pet.getAttribute((byte) 39));


            statList.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("法力:");
            line.append(' ');
            line.append(pet.getAttribute((byte) 40));
            line.append("/");
            line.append(pet.getAttribute((byte) 41));


            statList.addTextCentered(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("经验");
            line.append(": ");
            int ratio = 0;


            // Experience appears as a whole percentage, worked out in long so xp * 100 cannot
            // overflow int. For example, 250 of 1000 gives 25. A maximum of 0 or below leaves the
            // ratio at 0.
            long xp = pet.getAttribute((byte) 30);
            long maxXp;
            if ((maxXp = pet.getAttribute((byte) 31)) > 0) {
                ratio = (int) ((xp * 100) / maxXp);
            }
            line.append(ratio);
            line.append("％");


            statList.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("悟修：");
            line.append(' ');
            line.append(pet.getAttribute((byte) 76));
            line.append("/");
            line.append(pet.getAttribute((byte) 77));


            statList.addTextCentered(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("亲密度:");
            line.append(pet.getAttribute((byte) 74));


            statList.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("饱食度:");
            line.append(pet.getAttribute((byte) 75));


            statList.addTextCentered(line.toString());
            line.setLength(0);
        }


        // Re-evaluated on every entry: the action item is enabled exactly when GameState holds a
        // pet with this id.
        Banner petEx = GameState.findPetById(pet.getId());
        if (null == petEx) {
            findItem(141004).setEnabled(false);
        } else {
            findItem(141004).setEnabled(true);
        }


    }
}
