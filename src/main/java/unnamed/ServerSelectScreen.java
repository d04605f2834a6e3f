/*
 * Shows the server list from a login-flow packet as a two-column grid of name and status, and
 * moves the cursor to the last server used. Picking a server with at most one line sends the login
 * packet built from the credentials that setLoginInfo stored. Picking a server with more lines
 * shows a menu of line names instead. Going back asks the network layer to log out.
 */
package unnamed;

import java.util.Vector;

import work.main.MyMidlet;

public final class ServerSelectScreen extends WidgetContainer {

    TileGrid serverList;
    private Vector servers;
    private String userName;
    private String password;
    private boolean rememberUserName;
    private boolean rememberPassword;

    /**
     * Indexed by a server's status value (0 to 3), in step with the colours in handleEvent.
     */
    private String[] statusLabels = { "( 维护 )", "( 良好 )", "( 繁忙 )", "( 爆满 )" };

    public ServerSelectScreen() {
        servers = new Vector();
    }

    protected final void onLoaded() {
        setCaption("选择服务器");
        serverList = (TileGrid) findItem(10016);
        serverList.addFlags(260);
    }

    public final void onBack() {
        // The logout flag is set before the logout call.
        NetManager.setFlag(NetManager.LOGOUT_REQUESTED);
        NetManager.getInstance();
        NetManager.logout("");
        super.onBack();
    }

    public final void onIndexChanged(int i) { if (i == 0) MyMidlet.midlet.finishWithLink(); }

    protected final void onDetach(Widget widget) {
        switch (widget.ownerId) {
            case 10016:
                int index = serverList.cursorRow();
                // A cursor past the loaded servers does nothing.
                if (index >= servers.size())
                    return;
                EntryList item = (EntryList) servers.elementAt(index);
                // Value 3 holds the number of lines; one or fewer means the server is joined
                // directly.
                if (item.valueAt(3) <= 1) {
                    // With no stored user name there is nothing to log in with, so setLoginInfo
                    // must run before a server is picked.
                    if (userName == null || userName.length() <= 0)
                        return;
                    index = serverList.cursorRow();
                    item = (EntryList) servers.elementAt(index);
                    if (item == null)
                        return;
                    NetManager.loginState = 0;
                    // login request for the chosen server
                    PacketWriter io = new PacketWriter();
                    // The packet holds user name, password, the server label at index 1, the int
                    // 1, and a byte that is 1 only in legacy mode.
                    io.resetWithShort(1051);
                    io.writeString(userName);
                    io.writeString(password);
                    io.writeString(item.labelAt(1));
                    io.writeIntValue(1);
                    if (NetManager.legacyMode)
                        io.writeByteValue(1);
                    else
                        io.writeByteValue(0);
                    // Credentials the user chose not to remember are saved as empty strings with a
                    // 0 flag.
                    SettingsStore.saveAccount(this.rememberUserName ? userName : "", rememberPassword ? password : "",
                            this.rememberUserName ? 1 : 0, rememberPassword ? 1 : 0);
                    GameUi.getInstance();
                    GameUi.saveLoginServer(item);
                    NetManager.getInstance().sendToMain(io.buffer.toByteArray());
                    MainCanvas.resetDragState();
                    MainCanvas.startConnectWait(false, true);
                    return;
                }
                // One menu label per line, taken in order from the Chinese ordinal names.
                String[] strs = new String[item.valueAt(3)];
                String[] numChars = { "一线", "二线", "三线", "四线", "五线", "六线", "七线", "八线", "九线" };
                for (int i = 0; i < item.valueAt(3); i++)
                    strs[i] = numChars[i];
                ComponentFactory.getInstance().showMessage(strs, this);
        }
    }

    public final void handleEvent(PacketList p) {
        byte serverCount = p.getByteAt(2);
        if (serverCount <= 0)
            return;
        // Record size is the items after the three-item header divided by the server count: 13
        // items for 2 servers give records of 5 at indexes 3 and 8.
        int itemSize = (p.items.size() - 3) / serverCount;
        for (int i = 0; i < serverCount; i++) {
            EntryList item = p.getRange(itemSize, 3 + i * itemSize);
            // Servers are appended to those already held.
            servers.addElement(item);
        }
        serverList.clearAll();
        int serverSize = servers.size();
        // Each server fills two cells: its name at i << 1 and its status just after.
        serverList.setColumns(serverSize << 1);
        byte[] colors = { 10, 3, 6, 2 };
        for (int i = 0; i < serverSize; i++) {
            EntryList item = (EntryList) servers.elementAt(i);
            ListItem slot = new ListItem(item.labelAt(0), serverList.columnWidth(0), serverList.rowHeight(0));
            slot.clearFlags(8388608);
            slot.color = GameConfig.palette[9];
            serverList.setItem(slot, i << 1);
            ListItem statusSlot = new ListItem(statusLabels[item.valueAt(2)], GameConfig.palette[colors[item.valueAt(2)]]);
            serverList.setItem(statusSlot, (i << 1) + 1);
            // A saved login entry of one part is matched on its first part, and one of four parts
            // on its second; any other length leaves the cursor where it is.
            if (SettingsStore.loginServerParts != null) {
                if (SettingsStore.loginServerParts.length == 1) {
                    if (item.labelAt(1).equals(SettingsStore.loginServerParts[0]))
                        serverList.setCursorRow(i);
                } else if (SettingsStore.loginServerParts.length == 4 && item.labelAt(1).equals(SettingsStore.loginServerParts[1]))
                    serverList.setCursorRow(i);
            }
        }
    }

    public final void setLoginInfo(String userName, String password, boolean rememberUserName, boolean rememberPassword) {
        this.userName = userName;
        this.password = password;
        this.rememberUserName = rememberUserName;
        this.rememberPassword = rememberPassword;
    }
}
