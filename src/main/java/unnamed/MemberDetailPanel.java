/*
 * Shows one guild member's details from a type 2 packet. onEvent copies every item after the type
 * byte into infoFields, field 0 being packet item 1. It then builds nine labelled lines in a
 * single reused buffer and adds them to infoBox: name, sex, level, race, school, join date, guild
 * role, contribution and online state. Afterwards it resizes the box to fit its lines. Packets
 * with fewer than 2 items, another type, or fewer than 10 items for type 2 change nothing.
 */
package unnamed;

public final class MemberDetailPanel 
extends ContainerPanel
{

    private ScrollList infoBox;
    /**
     * Copy of the last detail packet's fields, kept after the lines are built.
     */
    private Value[] infoFields = null;
    
    protected void onLoaded()
    {
        setTitle("成员一览");
        this.infoBox = ((ScrollList)findItem(9002));
        ScrollList btnBox=(ScrollList)findItem(9003);
        // The button box is turned off, so this panel only displays.
        btnBox.setEnabled(false);
    }

    public void onEvent(PacketList packet)
    {
        if (packet.items.size() < 2) {
            return;
        }
        byte type = packet.getByteAt(0);
        switch (type) {
            case 2:
                // Type 2 needs the type byte plus the nine fields read below, 10 items in all.
                if (packet.items.size() < 10) {
                    return;
                }
                int size = packet.items.size() - 1;
                this.infoFields = new Value[size];
                for (int i = 0; i < size; ++i) {
                    this.infoFields[i] = packet.getItemAt(i + 1);
                }
                ScrollList list = this.infoBox;
                Value[] fields = this.infoFields;
                if (fields == null) {
                    return;
                }
                StringBuffer sb = new StringBuffer();
                sb.append("*9");
                sb.append("名称：");
                sb.append("*0");
                sb.append(fields[0].toString());
                list.addLine(sb.toString());
                // The buffer is emptied before each new line so lines do not run together.
                sb.setLength(0);
                sb.append("*9");
                sb.append("性别：");
                sb.append("*0");
                // A parity of 0 shows the first sex label and any other result shows the second.
                byte sex = Hero.parityOf(fields[1].getValue());
                if (sex == 0) {
                    sb.append("男");
                } else {
                    sb.append("女");
                }
                list.addLine(sb.toString());
                sb.setLength(0);
                sb.append("*9");
                sb.append("等级：");
                sb.append("*0");
                sb.append(fields[2].toString());
                list.addLine(sb.toString());
                sb.setLength(0);
                sb.append("*9");
                sb.append("种族：");
                sb.append("*0");
                sb.append(Hero.titleOf(fields[3].getValue()));
                list.addLine(sb.toString());
                sb.setLength(0);
                sb.append("*9");
                sb.append("门派");
                sb.append("：*0");
                sb.append(Hero.kindLabelOf(fields[4].getValue()));
                list.addLine(sb.toString());
                sb.setLength(0);
                sb.append("*9入帮时间：*0");
                // join date is packed as a decimal number, printed as three two-digit groups
                int time = fields[5].getValue();
                // Example: 51207 gives 51207 / 10000 = 5, printed 05, then 1207 / 100 = 12 and
                // 1207 % 100 = 7, so 05-12-07; a leading group above 99 prints all its digits.
                int month = time / 10000;
                if (month < 10) {
                    sb.append("0");
                }
                sb.append(month);
                sb.append("-");
                int time_r = time % 10000;
                int month_d = time_r / 100;
                if (month_d < 10) {
                    sb.append("0");
                }
                sb.append(month_d);
                sb.append("-");
                int time_d = time_r % 100;
                
                if (time_d < 10) {
                    sb.append("0");
                }
                sb.append(time_d);
                list.addLine(sb.toString());
                sb.setLength(0);
                sb.append("*9帮派职务：*0");
                sb.append(Hero.roleName(fields[6].getValue()));
                list.addLine(sb.toString());
                sb.setLength(0);
                sb.append("*9帮派贡献：*0");
                sb.append(fields[7].toString());
                list.addLine(sb.toString());
                sb.setLength(0);
                sb.append("*9离线/在线：*0");
                // Non-zero means online; zero prints the offline label after the *1 prefix.
                if (fields[8].getValue()!=0) {
                    sb.append("在线");
                } else {
                    sb.append("*1");
                    sb.append("离线");
                }
                list.addLine(sb.toString());
                sb.setLength(0);
                // Height is set to the total height of the added lines.
                list.setSize(0, list.getTotalHeight());
        }
    }

}
