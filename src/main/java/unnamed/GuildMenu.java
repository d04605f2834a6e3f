/*
 * Shows the guild main menu and the guild's summary. onLoaded picks the menu entries by the
 * player's role value, 200 or 1000. Picking an entry either opens a sub-option list whose choice
 * returns through acceptInput, opens panel 315 or 316, or shows a confirmation. onEvent rewrites
 * the info box from fixed packet positions, and onIndexChanged sends 1107 code 3 on index 0.
 */
package unnamed;

public final class GuildMenu extends ContainerPanel {

    private ItemGridView menu;
    private ScrollList infoBox;
    /**
     * Positions in packet.items that onEvent reads for the six info lines.
     */
    private byte nameIndex=2,  founderIndex=3,  leaderIndex=4,  memberCountIndex=5,  fundsIndex=6,  activityIndex=7;

    protected void onLoaded() {
        menu = (ItemGridView) findItem(318001);
        infoBox = (ScrollList) findItem(318002);
        menu.setAnchor(8388640);
        menu.clearItems();
        // the menu entries depend on the player's guild role
        String[] items=null;
        // A role other than 200 or 1000 leaves items null, and that null is what setItems
        // receives.
        if(CustomUIText.player.getRole() == 200)
        {
            items=new String[]{"帮派成员", "脱离帮派"};
        }else if(CustomUIText.player.getRole() == 1000)
        {
            items=new String[]{"帮派管理", "申  请  人", "脱离帮派"};
        }
        menu.setItems(items);
    }

    protected void onDetach(Widget item) {
        if (item.id == 318001) {
            String text = menu.getSelectedItem();
            if(text.equals("帮派管理")||text.equals("帮派公告")||text.equals("帮派关系"))
            {
                String[] items = new String[0];
                if(text.equals("帮派管理"))
                {
                    items = new String[]{"招收成员", "成员管理"};
                }else if(text.equals("帮派公告"))
                {
                    items = new String[]{"帮派宗旨", "帮派告示", "帮派大事", "工资查看"};
                }else if(text.equals("帮派关系"))
                {
                    items = new String[]{"设置同盟", "设置敌对", "解除同盟", "解除敌对"};
                }
                WidgetFactory.getInstance().showOptions(items, this);
            }else if(text.equals("申  请  人"))
            {
                WidgetFactory.getInstance().getOrCreate(316);
            }else if(text.equals("帮派成员"))
            {
                WidgetFactory.getInstance().getOrCreate(315);
            }else if(text.equals("脱离帮派"))
            {
                StringBuffer message = GameUtils.appendString((StringBuffer) null, "您确定要");
                GameUtils.appendString(message, "背叛帮派");
                GameUtils.appendString(message, "?");
                WidgetFactory.getInstance().createSprite(message.toString(), 0, this);
            }
        }
    }

    public boolean acceptInput(String option) {
        if (option.equals("招收成员")) {
            WidgetFactory.getInstance().refreshPlayerList(6);
        }
        else if (option.equals("成员管理")||option.equals("帮派成员")) {
            WidgetFactory.getInstance().getOrCreate(315);
        }
        return true;
    }

    public void onIndexChanged(int index) {
        if(index == 0)
        {
            PacketList.sendShort(1107, (short) 3);
        }
    }

    public void onEvent(PacketList packet) {
        // Cleared first so each packet replaces the lines rather than adding to them.
        infoBox.clearItems();
        // Each line puts the label after *9 and the value after *0.
        infoBox.addLine("*9帮派名称：*0"+packet.items.elementAt(nameIndex).toString());
        infoBox.addLine("*9帮派创始人：*0"+packet.items.elementAt(founderIndex).toString());
        infoBox.addLine("*9现任帮主：*0"+packet.items.elementAt(leaderIndex).toString());
        infoBox.addLine("*9帮派成员数：*0"+packet.items.elementAt(memberCountIndex).toString());
        infoBox.addLine("*9帮派资金：*0"+packet.items.elementAt(fundsIndex).toString());
        infoBox.addLine("*9活跃度:*0"+packet.items.elementAt(activityIndex).toString());
        // The box is sized to the height of its lines.
        infoBox.setHeight(infoBox.getTotalHeight());
    }
}
