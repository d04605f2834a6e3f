/*
 * Lists the game servers received in a packet and logs in to the one the player picks. onEvent
 * splits the packet into fixed-size server entries, adds them to servers, and rebuilds a grid with
 * two cells per server (name and status). It also puts the cursor on the server stored in
 * SettingsStore. onDetach either sends login packet 1051, using the credentials given to
 * setLoginInfo and the server's label, or offers a choice of lines when the server has more than
 * one. goBack resets the client session before leaving the screen.
 */
package unnamed;

import java.util.Vector;

import work.main.MyMidlet;

public final class ServerListScreen extends ContainerPanel {
    CellGrid serverList;
    private Vector servers;
    private String accountName;
    private String password;
    private boolean autoLogin;
    private boolean rememberAccount;
    /**
     * Indexed by server status value 0 to 3. statusColors in onEvent uses the same index for the
     * palette color.
     */
    private String[] statusLabels;

    public ServerListScreen() {
        servers = new Vector();
        statusLabels = new String[]{"( 维护 )", "( 良好 )", "( 繁忙 )", "( 爆满 )"};
    }

    protected final void onLoaded() {
        setTitle("选择服务器");
        serverList = (CellGrid) findItem(10016);
        serverList.addFlag(260);
    }

    protected final void goBack() {
        GameClient.getInstance();
        GameClient.resetSession("");
        super.goBack();
    }

    public final void onIndexChanged(int index) {
        if (index == 0) {
            MyMidlet.instance.exitWithUrl();
        }

    }

    protected final void onDetach(Widget widget) {
        switch (widget.id) {
            case 10016:
                int row;
                if ((row = this.serverList.getCursorRow()) < this.servers.size()) {
                    EntryList server;
                    // Value 3 of an entry is the server's line count. With one line or none, the
                    // login is sent at once, and only when an account name has been set through
                    // setLoginInfo.
                    if ((server = (EntryList) this.servers.elementAt(row)).valueAt(3) <= 1) {
                        if (this.accountName != null && this.accountName.length() > 0) {
                            row = this.serverList.getCursorRow();
                            server = (EntryList) servers.elementAt(row);
                            if (server != null) {
                                GameClient.state = 0;
                                DataWriter writer;
                                (writer = new DataWriter()).resetWithShort(1051);
                                writer.writeString(this.accountName);
                                writer.writeString(this.password);
                                writer.writeString(server.labelAt(1));
                                writer.writeIntValue(1);
                                if (GameClient.useAltPipe) {
                                    writer.writeByteValue(1);
                                } else {
                                    writer.writeByteValue(0);
                                }

                                GameUi.getInstance();
                                // The chosen server is saved before sending, which is presumably
                                // the stored value that onEvent later matches through
                                // SettingsStore.loginServerParts to restore the cursor.
                                GameUi.saveLoginServer(server);
                                GameClient.getInstance().sendPrimary(writer.buffer.toByteArray());
                                GameView.resetTouch();
                                GameView.setBusy(false, true);
                            }
                        }
                        break;
                    }

                    // Servers with several lines get one option per line, named from lineNames in
                    // order. For example, 3 lines offer the first three names.
                    String[] lines = new String[server.valueAt(3)];
                    String[] lineNames = {"一线", "二线", "三线", "四线", "五线",
                            "六线", "七线", "八线", "九线"};

                    for (int i = 0; i < server.valueAt(3); ++i) {
                        lines[i] = lineNames[i];
                    }

                    WidgetFactory.getInstance().showOptions(lines, this);
                }
        }

    }

    public final void onEvent(PacketList packet) {
        byte count;
        // Byte 2 is the server count. Zero or less leaves the list and the grid untouched.
        if ((count = packet.getByteAt(2)) <= 0) {
            return;
        }

        // Every entry is taken to have the same size, which is the items after the 3-item header
        // divided by the count. For example, 23 items and a count of 4 give entries of 5 items
        // starting at 3, 8, 13 and 18, and any remainder is ignored.
        int entrySize = (packet.items.size() - 3) / count;

        for (int i = 0; i < count; ++i) {
            EntryList entry = packet.getRange(entrySize, 3 + i * entrySize);
            // New entries are appended to servers, which still holds entries from earlier packets.
            // The grid below is rebuilt from the whole vector.
            this.servers.addElement(entry);
        }

        this.serverList.clearCells();
        int size = this.servers.size();
        this.serverList.setRowCount(size << 1);
        byte[] statusColors = new byte[]{10, 3, 6, 2};

        for (int i = 0; i < size; ++i) {
            EntryList server = (EntryList) this.servers.elementAt(i);
            ButtonWidget cell = new ButtonWidget(server.labelAt(0), this.serverList.getColumnWidth(0),
                    this.serverList.getRowHeight(0));
            cell.removeFlag(8388608);
            cell.color = GameConfig.palette[9];
            // Server i uses cell 2i for its name (label 0) and cell 2i + 1 for its status (value
            // 2, from 0 to 3).
            this.serverList.setCell(cell, i << 1);
            cell = new ButtonWidget(this.statusLabels[server.valueAt(2)], GameConfig.palette[statusColors[server.valueAt(2)]]);
            this.serverList.setCell(cell, (i << 1) + 1);
            // A saved value of one part is matched against label 1 through part 0, and a value of
            // four parts through part 1. Any other length leaves the cursor where it is.
            if (SettingsStore.loginServerParts != null) {
                if (SettingsStore.loginServerParts.length == 1) {
                    if (server.labelAt(1).equals(SettingsStore.loginServerParts[0])) {
                        this.serverList.setCursorRow(i);
                    }
                } else if (SettingsStore.loginServerParts.length == 4 && server.labelAt(1)
                        .equals(SettingsStore.loginServerParts[1])) {
                    this.serverList.setCursorRow(i);
                }
            }
        }

    }

    /**
     * Must be called before a server is picked, because onDetach sends no login while the account
     * name is null or empty.
     */
    public final void setLoginInfo(String accountName, String password, boolean autoLogin, boolean rememberAccount) {
        this.accountName = accountName;
        this.password = password;
        this.autoLogin = autoLogin;
        this.rememberAccount = rememberAccount;
    }
}
