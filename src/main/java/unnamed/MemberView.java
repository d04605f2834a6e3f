/*
 * Shows one member's details as text lines built from a server packet. onLoaded finds the info
 * panel and disables widget 9003. handleEvent accepts only packets whose byte 0 is 2 and that
 * carry at least ten items. It copies the items from position 1 onward into memberFields, appends
 * nine labelled lines, and resizes the panel to fit them.
 */
package unnamed;

public final class MemberView extends WidgetContainer {
    private Selector infoPanel;
    private Value[] memberFields = null;

    protected final void onLoaded() {
        this.setTitle("成员一览");
        this.infoPanel = (Selector)this.findItem(9002);
        ((Selector)this.findItem(9003)).setEnabled(false);
    }

    public final void handleEvent(PacketList packet) {
        if(packet.items.size() < 2) {
            return;
        }

        if(packet.getByteAt(0) == 2) {
            if(packet.items.size() < 10) {
                return;
            }

            // The copy drops the leading subtype byte, so memberFields[k] is packet item k+1. Ten
            // items give nine fields, indices 0 to 8, which are the ones the lines below read.
            int fieldCount = packet.items.size() - 1;
            this.memberFields = new Value[fieldCount];

            for(int i = 0; i < fieldCount; ++i) {
                this.memberFields[i] = packet.getValueAt(i + 1);
            }

            if(this.memberFields == null) {
                return;
            }

            StringBuffer line;
            (line = new StringBuffer()).append("*9");
            line.append("名称：");
            line.append("*0");
            line.append(this.memberFields[0].toString());
            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("性别：");
            line.append("*0");
            // Hero.parityOf returning 0 shows 男; any other result shows 女.
            if(Hero.parityOf(this.memberFields[1].getValue()) == 0) {
                line.append("男");
            } else {
                line.append("女");
            }

            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("等级：");
            line.append("*0");
            line.append(this.memberFields[2].toString());
            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("种族：");
            line.append("*0");
            line.append(Hero.titleOf(this.memberFields[3].getValue()));
            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            line.append("*9");
            line.append("门派");
            line.append("：*0");
            line.append(Hero.kindNameOf(this.memberFields[4].getValue()));
            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            line.append("*9入帮时间：*0");
            // the join date is packed as decimal digits and printed as three zero-padded parts
            int joinDate = this.memberFields[5].getValue();
            if(joinDate / 10000 < 10) {
                line.append("0");
            }

            line.append(joinDate / 10000);
            line.append("-");
            int rest = joinDate % 10000;
            if(rest / 100 < 10) {
                line.append("0");
            }

            line.append(rest / 100);
            line.append("-");
            int last = rest % 100;
            if(last < 10) {
                line.append("0");
            }

            line.append(last);
            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            line.append("*9帮派职务：*0");
            line.append(Hero.roleName(this.memberFields[6].getValue()));
            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            line.append("*9帮派贡献：*0");
            line.append(this.memberFields[7].toString());
            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            line.append("*9离线/在线：*0");
            // Any nonzero value reads as online; zero prints 离线 after the *1 prefix.
            if(this.memberFields[8].getValue() != 0) {
                line.append("在线");
            } else {
                line.append("*1");
                line.append("离线");
            }

            this.infoPanel.appendLine(line.toString());
            line.setLength(0);
            // The panel is not cleared here, so each accepted packet adds its lines below any
            // earlier ones, and the height is reset to the new total.
            this.infoPanel.setSize(0, this.infoPanel.getTotalHeight());
        }
    }
}
