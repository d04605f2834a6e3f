/*
 * Lets the player pick one of the account's roles from a two-column grid, enter the game with it,
 * or create a role in an empty slot. onLoaded titles the screen from the saved login server.
 * onEnter fills each grid row from roles, showing a placeholder icon for empty slots or a portrait
 * and stats for filled ones. The grid's cursor row indexes roles for both the menu choice and
 * acceptInput. onBack and any failure in restoreSelectedRole log out.
 */
package unnamed;

public final class RoleSelectScreen extends WidgetContainer {
    /**
     * Indexed by grid row. A null entry is an empty slot that offers role creation.
     */
    public KeyValueIterator roles;

    public RoleSelectScreen() {
    	roles = new KeyValueIterator();
    }

    protected final void onLoaded() {
        SettingsStore.loginServer = PersistentCache.readString("KEY_LOGIN_SERVER");
        // The server string is split on '|' and its first part becomes the title. If no parts are
        // available, a fixed title is used.
        if (SettingsStore.loginServer != null) SettingsStore.loginServerParts = GameUtils.split(SettingsStore.loginServer, "|");
        if (SettingsStore.loginServerParts == null) setTitle("角色选择");
        else setTitle(SettingsStore.loginServerParts[0]);
        findItem(0x36B1).addFlags(260);
    }

    public final void onBack() {
        NetManager.loginState = 0;
        // Drops the login state and sends the 1003 packet, pauses one second, then logs out. An
        // interrupt only cuts the pause short.
        PacketList.sendInt(1003, 0);
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {}
        NetManager.logout("");
        super.onBack();
    }

    public final void onEnter() {
    	TileGrid grid;
        int rowCount = (grid = (TileGrid) findItem(0x36B1)).rowCount();
        for (int i = 0; i < rowCount; i++) {
            Hero role = (Hero)roles.get(i);
            // Column 0 of row i is cell columnCount * i. For example, with 2 columns, row 3 uses
            // cells 6 and 7.
            int cellY = grid.columnCount() * i;
            ListItem item = new ListItem("", 
        			grid.columnWidth(0), grid.rowHeight(0));
            if(role == null) {
            	Sprite paint = new Sprite(5831521, 0);
            	item.setIcon(paint, (byte) 0);
                
                grid.setItem(item, cellY);
                // An empty slot clears the second column so no stale stats stay from an earlier
                // fill.
                grid.setItem(null, cellY + 1);
            } else {
            	Pet badge = role.createSprite();
                item.badge = badge;
                grid.setItem(item, cellY);
                
                Selector info;
                (info = new Selector(grid.columnWidth(1), grid.rowHeight(1))).appendLine(role.getName());
                // Level is attribute 11. The next two lines show race and sect, each with its
                // label.
                info.appendLine(new StringValue("等级：", role.getAttribute((byte) 11)).toString());
                info.appendLine(new StringValue("种族：", role.getDescription()).toString());
                info.appendLine(new StringValue("门派：", role.getKindName()).toString());
                grid.setItem(info, cellY + 1);
            }
        }
    }

    /**
     * Sends the role id saved under RMS_ROLE_ID if a listed role has it. A missing or unlisted id
     * logs out and returns false. Any exception, such as a non-numeric id, also logs out and
     * returns false.
     */
    public final boolean restoreSelectedRole() {
        try {
            String roleId = PersistentCache.readString("RMS_ROLE_ID");
            if (roleId == null || roleId.length() == 0) {
                NetManager.logout("登陆角色失败，请重新登陆");
                return false;
            }
            int parseInt = Integer.parseInt(roleId);
            RoleSelectScreen screen = this;
            TileGrid grid;
            int count = (grid = (TileGrid) findItem(0x36B1)).rowCount();
            int roleIndex = -1;
            for (int i = 0; i < count; i++) {
                Hero role = (Hero)screen.roles.get(i);
                if (role != null && parseInt == role.getId()) {
                    // Keeps the matched role id rather than the loop index, since the id is what
                    // packet 1080 carries, as in acceptInput.
                    roleIndex = parseInt;
                    break;
                }
            }
            if (roleIndex == -1) {
                NetManager.logout("登陆角色失败，请重新登陆");
                return false;
            }
            PacketList.sendShortInt(1080, (short) 0, roleIndex);
            MainCanvas.startConnectWait(true, true);
            return true;
        } catch (Exception e) {
            NetManager.logout("登陆角色失败，请重新登陆");
        }
        return false;
    }

    public final byte findLastVisible() {
    	TileGrid grid;
        // Returns the grid's cursor row narrowed to a byte, which is then used as the index into
        // roles.
        return (byte) (grid = (TileGrid) findItem(0x36B1)).cursorRow();
    }

    private Hero getSelectedRole() {
        byte index = findLastVisible();
        RoleSelectScreen screen = this;
        return (Hero)roles.get(index);
    }

    public final boolean acceptInput(String command) {
    	Hero role = getSelectedRole();
    	if (command.equals("进入游戏")) {
            // Entering needs a role in the selected row, and creating needs an empty one. Any
            // other pairing does nothing.
            if (role != null) {
                PacketList.sendShortInt(1080, (short) 0, role.getId());
                MainCanvas.startConnectWait(true, true);
            }
        } else if (command.equals("创建角色")) {
            if (role == null) {
                // Opens component 354 before sending the create request, then waits for the reply.
                ComponentFactory.getInstance().getOrCreate(354);
                PacketList.sendShort(1080, (short)4);
                MainCanvas.startConnectWait(true, true);
            }
        }
        return true;
    }

    protected final void onDetach(Widget widget) {
    	Widget alias = (Widget) widget;
        if (14001 == widget.ownerId) {
            // The menu offered depends on whether the cursor row holds a role, matching the checks
            // in acceptInput.
            if (null != getSelectedRole()) {
                String[] items = new String[]{ "进入游戏", "返回" };
                ComponentFactory.getInstance().showMessage(items, this);
            } else {
            	String[] items = new String[]{ "创建角色", "返回" };
                ComponentFactory.getInstance().showMessage(items, this);
            }
        }
    }
}
