/*
 * Shows a guild menu whose entries depend on the player's tier, plus a text panel of guild details
 * filled from a server packet. onLoaded finds the two widgets and sets the menu items. onDetach
 * reacts to the chosen menu entry by showing a submenu, opening another component or raising a
 * prompt. acceptInput handles picks by their text, and onIndexChanged sends a request for choice
 * 0. handleEvent rewrites the detail panel each time a packet arrives.
 */
package unnamed;

public final class GuildPanel extends WidgetContainer {
    private LinkedPicker menuView;
    private Selector infoPanel;

    //帮派信息索引
    private byte nameIndex = 2;       //帮派名称索引
    private byte creatorIndex = 3;    //创始人名称索引
    private byte leaderIndex = 4;     //现任帮主名称索引
    private byte memberCountIndex = 5;//帮派成员数量索引
    private byte fundsIndex = 6;      //帮派资金索引
    private byte activityIndex = 7;   //帮派活跃度索引

    protected final void onLoaded() {
        menuView = (LinkedPicker)findItem(318001);
        infoPanel = (Selector)findItem(318002);

        menuView.addFlags(8388640);
        String[] options = null;
        // Tier 200 gets two entries and tier 1000 gets three; onDetach matches the selected text
        // against these labels, so renaming one needs the same change there.
        if(GameState.player.getTier() == 200) {
            options = new String[]{"帮派成员", "脱离帮派"};
        } else if(GameState.player.getTier() == 1000) {
            options = new String[]{"帮派管理", "申  请  人", "脱离帮派"};
        }

        menuView.setItems(options);
        // The markers follow the items: filled before them, the list held none and paint threw.
        menuView.fillMarkers();
    }

    protected final void onDetach(Widget widget) {
        if(widget.ownerId == 318001) {
            String selected;
            // Dispatch goes by the selected item's text, not its position; the first three labels
            // share one branch that picks a submenu list and shows it with this panel passed as
            // receiver.
            if((selected = this.menuView.getSelectedItem()).equals("帮派管理") || selected.equals("帮派公告") || selected.equals("帮派关系")) {
                String[] subOptions = new String[0];
                if(selected.equals("帮派管理")) {
                    subOptions = new String[]{"招收成员", "成员管理"};
                } else if(selected.equals("帮派公告")) {
                    subOptions = new String[]{"帮派宗旨", "帮派告示", "帮派大事", "工资查看"};
                } else if(selected.equals("帮派关系")) {
                    subOptions = new String[]{"设置同盟", "设置敌对", "解除同盟", "解除敌对"};
                }

                ComponentFactory.getInstance().showMessage(subOptions, this);
            } else if(selected.equals("申  请  人")) {
                ComponentFactory.getInstance().getOrCreate(316);
            } else if(selected.equals("帮派成员")) {
                ComponentFactory.getInstance().getOrCreate(315);
            } else if(selected.equals("脱离帮派")) {
                // The prompt is built in three appends, 您确定要 + 背叛帮派 + ?, and handed to createNode
                // together with this panel.
                StringBuffer message = GameUtils.appendString((StringBuffer)null, "您确定要");
                GameUtils.appendString(message, "背叛帮派");
                GameUtils.appendString(message, "?");
                ComponentFactory.getInstance().createNode(message.toString(), 0, this);
            }
        }

    }

    public final boolean acceptInput(String option) {
        // Only these labels act; any other option is ignored, and true is returned in every case.
        if(option.equals("招收成员")) {
            ComponentFactory.getInstance().refreshPlayerList(6);
        } else if(option.equals("成员管理") || option.equals("帮派成员")) {
            ComponentFactory.getInstance().getOrCreate(315);
        }

        return true;
    }

    public final void onIndexChanged(int choice) {
        if(choice == 0) {
            // Only choice 0 acts, sending code 1107 with the short 3; any other value does
            // nothing.
            PacketList.sendShort(1107, (short)3);
        }

    }

    public final void handleEvent(PacketList packet) {
        // Clearing first stops a repeated packet from stacking a second copy of the details. Each
        // line pairs a *9-prefixed label with the *0-prefixed value read at the position held in
        // the matching index field, so the packet needs at least eight items.
        this.infoPanel.clearItems();
        this.infoPanel.appendLine("*9帮派名称："+"*0"+packet.items.elementAt(this.nameIndex).toString());
        this.infoPanel.appendLine("*9帮派创始人："+"*0"+packet.items.elementAt(this.creatorIndex).toString());
        this.infoPanel.appendLine("*9现任帮主："+"*0"+packet.items.elementAt(this.leaderIndex).toString());
        this.infoPanel.appendLine("*9帮派成员数："+"*0"+packet.items.elementAt(this.memberCountIndex).toString());
        this.infoPanel.appendLine("*9帮派资金："+"*0"+packet.items.elementAt(this.fundsIndex).toString());
        this.infoPanel.appendLine("*9活跃度:"+"*0"+packet.items.elementAt(this.activityIndex).toString());
        // Resizing to the total height after the six appends lets the panel cover every line just
        // added.
        this.infoPanel.setHeight(this.infoPanel.getTotalHeight());
    }
}
