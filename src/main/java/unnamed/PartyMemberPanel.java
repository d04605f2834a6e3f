/*
 * Shows a table of party members with accept and decline buttons for an incoming request.
 * handleEvent stores the request row and the member rows, lays out the table, title bar and
 * buttons, and fills the table cells. Both buttons read memberRows element 0, so handleEvent must
 * run before either is pressed. If SettingsStore.musicOn is false, the request is declined at once
 * and nothing is shown.
 */
package unnamed;

import java.util.Vector;

public final class PartyMemberPanel extends WidgetContainer {

    private TileGrid memberTable;
    private LinkedPicker footer;
    private Selector titleBar;
    /**
     * Element 0 is the request row: two ids, then the member count in slot 2. The elements after
     * it are member rows of name, level and sect code.
     */
    private Vector memberRows;
   
    protected final void onLoaded() {
        titleBar = (Selector) findItem(0x1F403);
        titleBar.addFlags(8388608);
        memberTable = (TileGrid) findItem(0x1F402);
        footer = (LinkedPicker) findItem(0x1F401);
        footer.addFlags(512);
        memberRows = new Vector();
        memberTable.addFlags(324);
        addFlag((byte)8);
    }

    protected final void onDetach(Widget widget) {
        int ownerId;
        if((ownerId = widget.ownerId) == 0x1F404) {
        	Value[] slots = (Value[])memberRows.elementAt(0);
        	PacketList.getInstance();
        	// Sends code 5 with the two ids from the request row. The other button sends code 4
        	// with the same ids.
        	PacketList.sendByteTwoInts(1157, (byte)5, slots[0].getValue(), slots[1].getValue());
            notifyClosed();
            return;
        } else if(ownerId == 0x1F405) {
        	Value[] slots = (Value[])memberRows.elementAt(0);
        	PacketList.sendByteTwoInts(1157, (byte)4, slots[0].getValue(), slots[1].getValue());
            notifyClosed();
        }
    }

    public final void handleEvent(PacketList packet) {
    	// The request row is three values starting at item 1. The number of member rows is the
    	// byte at item 3, and each member row is three values starting at item 4.
    	Value[] slots = GameUtils.sliceValues(3, 1, packet);
        if(!SettingsStore.musicOn) {
        	// Answers with the same code-4 packet as button 0x1F405 and closes without touching
        	// memberRows.
        	PacketList.sendByteTwoInts(1157, (byte)4, slots[0].getValue(), slots[1].getValue());
            notifyClosed();
            return;
        }
        memberRows.removeAllElements();
        memberRows.addElement(slots);
    	for(int i = 0; i < packet.getByteAt(3); i++) {
     	   slots = GameUtils.sliceValues(3, 4 + i * 3, packet);
     	   memberRows.addElement(slots);
     	}
        PartyMemberPanel panel = this;
        Value[] headerRow;
        int count = (headerRow = (Value[])panel.memberRows.elementAt(0))[2].getValue();
        String[] sects = new String[count];
        String[] names = new String[count];
        short[] sectCodes = new short[count];
        short[] levels = new short[count];
        // One header row plus one row per member, each three cells wide. For example, a count of 2
        // gives 9 cells.
        panel.memberTable.setColumns((count + 1) * 3);
        ((Widget) panel.titleBar).posY = (short) (((Widget) panel.memberTable).posY + ((Widget) panel.memberTable).height);
        ((Widget) panel.findItem(0x1F405)).posY = ((Widget) panel.findItem(0x1F404)).posY = (short) (((Widget) panel.titleBar).posY + ((Widget) panel.titleBar).height);
        ((Widget)panel.footer).height = panel.findItem(0x1F405).getBottomEdge() - ((Widget) panel.memberTable).posY + 5;
        for (int i = 0; i < count; i++) {
            Value[] memberSlots = (Value[])panel.memberRows.elementAt(i + 1);
            names[i] = memberSlots[0].toString();
            levels[i] = (short) memberSlots[1].getValue();
            sectCodes[i] = (short) memberSlots[2].getValue();
        }
        for (int i = 0; i < count; i++) {
        	// Sect codes are turned into display names through Hero.kindNameOf.
        	sects[i] = Hero.kindNameOf(sectCodes[i]);
        }
        int cell = panel.memberTable.itemCount();
        int slot = 0;
        int nameIdx = 0;
        int levelIdx = 0;
        int sectIdx = 0;
        // cells are filled row by row: name, level, sect; the first row holds the headers
        for (int row = 0; row < cell; row++) {
            // slot % 3 picks the column. Each column's counter starts at 0 for its header text, so
            // cells 0 to 2 are headers and cell 3 holds names[0].
            switch (slot % 3) {
                case 0: {
                	ListItem el;
                	if (nameIdx == 0) el = new ListItem("名称", GameConfig.palette[9]);
                	else el = new ListItem(names[nameIdx - 1], GameConfig.palette[9]);
                    panel.memberTable.setItem(el, slot);
                    nameIdx++;
                    break;
                }
                case 1: {
                	ListItem el;
                	if (levelIdx == 0) el = new ListItem("等级", GameConfig.palette[9]);
                	else el = new ListItem("" + levels[levelIdx - 1], GameConfig.palette[9]);
                	panel.memberTable.setItem(el, slot);
                    levelIdx++;
                    break;
                }
                case 2: {
                	ListItem el;
                	if (sectIdx == 0) el = new ListItem("门派", GameConfig.palette[9]);
                	else el = new ListItem(sects[sectIdx - 1], GameConfig.palette[9]);
                	panel.memberTable.setItem(el, slot);
                	sectIdx++;
                    break;
                }
            }
            slot++;
        }
    }
}
