/*
 * Shows the player's dungeon instances as a paged list and sends the player's chosen action for
 * one of them to the server on command 1153. onLoaded asks for a summary header (sub-command 1)
 * and the first page (sub-command 2), then starts a connection wait. handleEvent does one of three
 * things: fills the header, appends records whose ids are not yet cached, or opens a detail panel.
 * It ends the wait after every reply. Records are kept in the records vector so onEnter can redraw
 * the list, and the list's selected index links that vector to the action menu.
 */
package unnamed;

import java.util.Vector;

public final class DungeonCopyScreen extends WidgetContainer {

    private Selector list;
    private Selector infoList;
    private Scroller progress;
    /**
     * Holds one Value[] per dungeon in the order received, index-aligned with infoList rows. [0]
     * is the id sent back to the server, [1] the colour code and [2] to [4] the three column
     * texts.
     */
    private Vector records = new Vector();

    protected final void onLoaded() {
        list = (Selector) findItem(301003);
        list.width += 15;
        infoList = (Selector) findItem(301002);
        infoList.addFlags(3);
        progress = infoList.getScroll();
        setTitle("副本");
        // The header request goes before the first page request, and the two replies arrive
        // through handleEvent as sub-commands 1 and 2.
        PacketList.sendByte(1153, (byte) 1);
        requestProgress();
        initHelpButton();
    }

    public final void onHelp() {
        String help = "*3【副本进度】_*9副本会自动为玩家保存进度，在副本开启到下次重置期间。玩家可以反复进度该副本，即使挑战失败，也能继续挑战。不过副本只允许开启副本成员随意进出。外来人员无法进入。_*3【副本资料】_*9副本资料记录了该副本的等级，重置时间，采集点，boss，以及副本的背景。想要挑战副本，先看看资料吧。毕竟知己知彼，方能百战不殆哦。_*3【副本boss】_*9副本中的boss只会刷新一次，挑战成功，则再下次重置前不会再刷新。_*3【副本采集】_*9副本中能采集到一些打造用的材料，不过采集术等级未达到的玩家是无法采集的。此外，副本中的采集点与副本boss一样，重置前，只会刷新一次。";
        ComponentFactory.getInstance().showChat(help);
    }

    protected final void onDetach(Widget s1) {
        switch (s1.ownerId) {
            case 301002:
                int selected = infoList.getSelected();
                // The selection can point past the cached records, so both menu paths return early
                // instead of reading a missing element.
                if (selected >= records.size()) {
                    return;
                }
                Value[] service = (Value[]) records.elementAt(selected);
                if (service != null) {
                    String[] choices = {"进度查询", "副本资料", "副本重置", "自动寻路"};
                    ComponentFactory.getInstance().showMessage(choices, this);
                }
                break;
        }
    }

    public final boolean acceptInput(String text) {
        int selected = infoList.getSelected();
        if (selected >= records.size()) {
            return true;
        }
        Value[] service = (Value[]) records.elementAt(selected);
        if (text.equals("进度查询")) {
            // Each menu label maps to its own sub-command byte, sent with the record id: query 3,
            // details 5, reset 7, route 6.
            PacketList.sendByteInt(1153, (byte) 3, service[0].getValue());
        } else if (text.equals("副本资料")) {
            PacketList.sendByteInt(1153, (byte) 5, service[0].getValue());
        } else if (text.equals("副本重置")) {
            PacketList.sendByteInt(1153, (byte) 7, service[0].getValue());
        } else if (text.equals("自动寻路")) {
            PacketList.sendByteInt(1153, (byte) 6, service[0].getValue());
        }
        MainCanvas.startConnectWait(true, true);
        return true;
    }

    protected final void onRemove(Widget view) {
        if (infoList == view) {
            int count = records.size();
            // More records are requested when nothing has loaded yet, or when the scroller's
            // containsIndex holds for the index one past the last loaded record.
            if (count == 0 ? true : progress.containsIndex(count)) {
                requestProgress();
            }
        }
    }

    private void requestProgress() {
        // Asks for a page by sending the scroller's current page count and page size as single
        // bytes.
        PacketList.sendThreeBytes(1153, (byte) 2,
                (byte) progress.getPageCount(),
                (byte) progress.pageSize);
        MainCanvas.startConnectWait(true, false);
    }

    // 接收网络命令执行后响应事件
    public final void handleEvent(PacketList event) {
        switch (event.getByteAt(0)) {
            case 1:
                list.reset();
                list.appendLine(event.getStringAt(1));
                list.addTextToLast(event.getStringAt(2), infoList.width * 5 / 12);
                list.setLastItemText(event.getStringAt(3));
                break;

            case 2:
                short total = event.getShortAt(1);
                byte len = event.getByteAt(2);
                if (len <= 0) {
                    break;
                }
                // Records are packed after three leading items and split evenly by len. For 23
                // items and len 4, stepSize is 5 and the slices start at 3, 8, 13 and 18.
                int stepSize = (event.items.size() - 3) / len;
                for (byte i = 0; i < len; i = (byte) (i + 1)) {
                    Value[] service2 = GameUtils.sliceValues(stepSize, 3 + i * stepSize, event);
                    int id = service2[0].getValue();
                    byte movecurrent = -1;
                    // A record whose id is already cached is skipped, so a page received twice
                    // does not add its rows twice.
                    for (byte j = 0; j < records.size(); j = (byte) (j + 1)) {
                        Value[] service_temp = (Value[]) records.elementAt(j);
                        if (id == service_temp[0].getValue()) {
                            movecurrent = j;
                            break;
                        }
                    }
                    if (-1 != movecurrent) {
                        continue;
                    }
                    addRecord(service2);
                    records.addElement(service2);

                }
                // The server's total becomes the scroller limit, which the next onRemove check
                // reads through the scroller.
                progress.limit = total;
                break;
            case 5:
                TextPanel textbox = (TextPanel) ComponentFactory.getInstance().getExisting(9);
                if (textbox == null) {
                    textbox = (TextPanel) ComponentFactory.getInstance().getOrCreate(9);
                }
                String text = event.getStringAt(1);
                textbox.titleView.setEnabled(false);
                textbox.bodyView.posY = (short)(textbox.posY + 28);
                textbox.bodyView.addFlags(262668);
                textbox.bodyView.reset();
                textbox.bodyView.addTextSplit(text);
                textbox.center();
                int selected = infoList.getSelected();
                // The detail panel takes its title from the selected record's first text column,
                // but only while the selection still points at a cached record.
                if (selected < records.size()) {
                    Value[] service3 = (Value[]) records.elementAt(selected);
                    textbox.setTitle(service3[2].toString());
                }
                break;
        }
        // Runs for every reply, whatever its sub-command, closing the wait opened by each request.
        MainCanvas.startConnectWait(false, false);
    }

    /**
     * Each column is prefixed with '*' and the record's colour code, so colour 3 and text "A" give
     * "*3A". The middle column is placed with width infoList.width * 5 / 12, which is 100 for a
     * width of 240.
     */
    private void addRecord(Value[] datas) {
        int color = datas[1].getValue();
        StringBuffer stringbuffer = new StringBuffer();

        stringbuffer.append('*');
        stringbuffer.append(color);
        stringbuffer.append(datas[2].toString());
        infoList.appendLine(stringbuffer.toString());
        stringbuffer.setLength(0);

        stringbuffer.append('*');
        stringbuffer.append(color);
        stringbuffer.append(datas[3].toString());
        infoList.addTextToLast(stringbuffer.toString(), infoList.width * 5 / 12);
        stringbuffer.setLength(0);

        stringbuffer.append('*');
        stringbuffer.append(color);
        stringbuffer.append(datas[4].toString());
        infoList.setLastItemText(stringbuffer.toString());
        stringbuffer.setLength(0);
    }

    public final void onEnter() {
        // Rebuilds the rows from the cached records rather than asking the server again, then lets
        // the list correct a selection that no longer fits.
        infoList.clearItems();
        for (int i = 0; i < records.size(); i++) {
            Value[] datas = (Value[]) records.elementAt(i);
            addRecord(datas);
        }
        infoList.validateSelection();
    }
}
