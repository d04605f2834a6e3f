package unnamed;

import java.util.Vector;

/**
 * Screen with a tab grid, a detail panel, an entry list and a text panel. Entries are cached per
 * tab in slots and matched by field 0, their id, so a repeated packet never adds a duplicate.
 */
public final class FormationScreen extends WidgetContainer {
    /** Detail panel (322002). */
    private Selector detailPanel;
    /** Entry list panel (322003). */
    private Selector listPanel;
    /** Text panel for the selected entry (322004). */
    private Selector buttonPanel;
    /** Tab grid (322001). */
    private LinkedPicker gridView;
    /** Cached entry lists, one per grid tab. */
    private Vector[] slots;
    /** Scroll state of the list panel. */
    private Scroller turnCounter;
    /** Deferred-refresh timer. */
    private Timeout refreshTimer = new Timeout();
    /** Per-tab totals received from the server. */
    private int[] slotLevels;
    /** Whether entries have arrived for each tab. */
    private boolean[] slotReady;
    /** Detail entries (5 values each) from subtype-1 packets. */
    private Vector pendingSlots = new Vector();
    private boolean firstLoad = true;

    /**
     * Looks up the panels and sets up their flags.
     */
    protected final void onLoaded() {
        // The grid starts disabled. Only a non-zero layout flag in a subtype-0 packet enables it.
        gridView = (LinkedPicker) findItem(322001);
        gridView.setEnabled(false);

        detailPanel = (Selector) findItem(322002);
        listPanel = (Selector) findItem(322003);
        listPanel.addFlags(3);

        buttonPanel   = (Selector) findItem(322004);
        buttonPanel.addFlags(524298);
        buttonPanel.initTimers(2000);

        // turnCounter is the list panel's own scroll state, so the page, pageSize and total set
        // through it drive that panel's paging.
        turnCounter = listPanel.getScroll();
    }

    /**
     * Sends the open request, then the detail and entry requests for the current tab.
     */
    public final void setLevel(int depth) {
        super.setLevel(depth);
        // Open request: subtype 0 with the depth cast to a byte. It goes before the tab requests,
        // which read getSelectedTab().
        PacketList.sendTwoBytes(1081, (byte) 0, (byte) getDepth());
        sendStatus();
        sendReady();
    }

    /**
     * Handles packets from the server. byte[0] is the sub-type:
     *  0 = tab names, layout flag and caption
     *  1 = detail entry (5 values)
     *  2, 5 = entries for a tab
     *  6 = entry removed
     *  7 = entry replaced
     *  8 = text of an entry updated
     */
    public final void handleEvent(PacketList packet) {
        switch (packet.getByteAt(0)) {

        case 0: {
            int inputOffset;
            byte itemCount;
            // Names come from consecutive items starting at index 2, and inputOffset ends on the
            // layout flag right after the last name. For example, 3 names use items 2 to 4, the
            // flag is item 5 and the caption item 6.
            String[] tileNames = new String[(int) (itemCount = packet.getByteAt(1))];
            inputOffset = 2;
            for (byte b2 = 0; b2 < itemCount; ++b2)
                tileNames[b2] = packet.getStringAt(inputOffset++);
            applyTileNames(tileNames);

            // One entry list per grid tab.
            int slotCount = gridView == null ? 1 : gridView.getItemCount();
            // Reallocating discards every cached entry, total and ready mark, so a second
            // subtype-0 packet leaves all tabs empty. It must arrive before any subtype 2, 5, 6, 7
            // or 8 packet, since those index these arrays by tab.
            slots = new Vector[slotCount];
            for (int s = 0; s < slots.length; ++s) slots[s] = new Vector();
            slotReady = new boolean[slotCount];
            slotLevels = new int[slotCount];

            // A non-zero flag enables the grid; otherwise the panels are stacked below it.
            if (0 == packet.getByteAt(inputOffset)) {
                // Stacked layout: the detail panel takes the grid's y and each panel starts at the
                // bottom of the one before it. The text panel also takes over the detail panel's
                // height. Clearing firstLoad switches refreshDetail to the proportional column
                // width.
                firstLoad = false;
                ((Widget) detailPanel).posY = ((Widget) gridView).posY;
                ((Widget) listPanel).posY = (short) detailPanel.getTotalHeight();
                ((Widget) buttonPanel).posY = (short) listPanel.getTotalHeight();
                buttonPanel.setHeight(buttonPanel.height + detailPanel.height);
            } else {
                gridView.setEnabled(true);
            }
            setCaption(packet.getStringAt(++inputOffset));
            break;
        }

        case 1: {
            Value[] entry = new Value[5];
            for (byte b5 = 0; b5 < 5; ++b5)
                entry[b5] = (Value) packet.items.elementAt(b5 + 1);
            // Detail entries are keyed by value 0, which refreshDetail compares with the tab
            // index. A later entry with the same key is dropped, so the first one kept wins.
            if (-1 == findPendingIndex(entry[0].getValue()))
                pendingSlots.addElement(entry);
            refreshDetail();
            break;
        }

        case 2:
        case 5: {
            // Layout: item 1 is the tab total, item 2 the entry count, item 3 the tab index, and
            // entries start at item 4. fieldOffset is the number of items per entry; for example,
            // 40 items with count 4 gives (40 - 4) / 4 = 9. With count 0 nothing is merged, but
            // the total and the ready mark are still set.
            short var = packet.getShortAt(1);
            byte count = packet.getByteAt(2);
            byte slot = packet.getByteAt(3);
            int fieldOffset = 0;
            if (count > 0) fieldOffset = (packet.items.size() - 4) / count;
            mergeEntriesForSlot(slot, count, packet, fieldOffset);
            // Cache the tab's total and apply it.
            slotLevels[slot] = var;
            applyLevel();
            // Mark the tab as loaded and schedule the deferred refresh.
            slotReady[slot] = true;
            // Restarting instead of starting folds a burst of packets into one onUpdate 200 ms
            // after the last one.
            refreshTimer.restart(200);
            break;
        }

        case 6: {
            byte contentIdx = packet.getByteAt(1);
            // Here item 3 is the entry id and item 2 the tab's new total. An unknown id leaves the
            // list, the total and the paging untouched.
            int idx = indexOfEntry(slots[contentIdx], packet.getIntAt(3));
            if (-1 != idx) {
                slots[contentIdx].removeElementAt(idx);
                rebuildEntries();
                listPanel.validateSelection();
                slotLevels[packet.getByteAt(1)] = packet.getShortAt(2);
                applyLevel();
                // After a removal the page may have room again, so the next page is requested if
                // the scroll window accepts the new size.
                if (isLastSlot()) {
                    sendReady();
                }
            }
            break;
        }

        case 7: {
            byte contentIdx = packet.getByteAt(1);
            int idx = indexOfEntry(slots[contentIdx], packet.getIntAt(2));
            if (-1 != idx) {
                // The replacement is built from every item from index 2 onward (size - 2 of them)
                // and keeps the old entry's position in the list.
                slots[contentIdx].setElementAt(packet.getRange(packet.items.size() - 2, 2), idx);
                rebuildEntries();
                listPanel.validateSelection();
            }
            break;
        }

        case 8: {
            byte contentIdx = packet.getByteAt(1);
            int idx = indexOfEntry(slots[contentIdx], packet.getIntAt(2));
            if (-1 != idx) {
                // Update the text field (field[8]) of the affected entry.
                EntryList entry = (EntryList) slots[contentIdx].elementAt(idx);
                // Field 8 must hold a StringValue or this cast fails.
                StringValue detailText = (StringValue) entry.entries[8];
                detailText.setText(packet.getStringAt(3));
            }
            // Runs even when the id is not cached, so the current selection's text is shown again
            // or requested.
            sendSelection();
            break;
        }

        default:
            break;
        }

        // Every subtype, handled or not, clears the busy state set by sendReady.
        MainCanvas.startConnectWait(false, false);
    }

    /**
     * Sets the tab names on the grid and links it to the list panel.
     */
    private void applyTileNames(String[] tileNames) {
        gridView.addFlags(8912912);
        gridView.setItems(tileNames);
        // Each tab gets an equal share of the grid width by integer division; for example, 240
        // pixels with 7 tabs gives 34-pixel cells.
        gridView.setCellSize(((Widget) gridView).width / tileNames.length, gridView.height);
        gridView.fillMarkers();
        listPanel.setLinkedPicker(gridView);
        for (int i = 0; i < gridView.getItemCount(); ++i) {
            // Tabs are registered under ids 10 and up, one per grid item.
            addOverlay(i + 10, gridView);
        }
    }

    /**
     * Adds the new entries of a packet to a tab's list; shown at once if that tab is current.
     */
    private void mergeEntriesForSlot(byte slot, byte count, PacketList packet, int fieldOffset) {
        Vector vector = slots[slot];
        // Entries for a tab other than the current one are only cached. rebuildEntries shows them
        // when that tab is selected.
        int contentTop = getSelectedTab();
        for (int i = 0; i < count; ++i) {
            EntryList entry = packet.getRange(fieldOffset, 4 + i * fieldOffset);
            if (!containsEntry(vector, entry)) {
                vector.addElement(entry);
                if (contentTop == slot) {
                    fillEntry(entry);
                }
            }
        }
    }

    /**
     * Sends the chosen option of the selected entry to the server.
     */
    public final boolean acceptInput(String selectedLabel) {
        String[] subLabels = null;
        EntryList entry = (EntryList) getSelectedList().elementAt(listPanel.getSelected());
        // An entry with an empty field 5 has no options, so nothing is sent. The option goes out
        // as its position in the '_'-separated list, together with 3220000 plus the depth.
        if (entry.labelAt(5).length() > 0) {
            subLabels = GameUtils.split(entry.labelAt(5), "_");
            for (byte i = 0; i < subLabels.length; ++i) {
                if (selectedLabel.equals(subLabels[i])) {
                    PacketList.sendMixedSix(1081, (byte) 4, 3220000 + getDepth(), (byte) getSelectedTab(),
                            entry.valueAt(0), i);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds detailPanel from the detail entry of the current tab, or requests it.
     */
    private void refreshDetail() {
        detailPanel.clearItems();
        byte index;
        // No detail entry for this tab yet, so it is requested. The subtype-1 reply calls back
        // here.
        if (-1 == (index = findPendingIndex(getSelectedTab()))) {
            sendStatus();
            return;
        }
        if (index >= pendingSlots.size()) return;
        Value[] entry = (Value[]) pendingSlots.elementAt(index);
        if (entry == null) return;
        detailPanel.appendLine(entry[2].toString());
        // Fixed column width until the panels are stacked; then a third of the panel width.
        if (firstLoad)
            detailPanel.addTextToLast(entry[3].toString(), 50);
        else
            detailPanel.addTextToLast(entry[3].toString(), ((Widget) detailPanel).width / 3);
        detailPanel.setLastItemText(entry[4].toString());
    }

    /**
     * Scan pendingSlots for an entry matching targetId.
     * Returns the entry index, or -1 if not present.
     */
    private byte findPendingIndex(int targetId) {
        for (byte index = 0; index < pendingSlots.size(); ++index) {
            Value[] entry = (Value[]) pendingSlots.elementAt(index);
            if (entry[0].getValue() == targetId) return index;
        }
        return -1;
    }

    /**
     * Appends one entry to the list panel.
     */
    private void fillEntry(EntryList entry) {
        String detailText = entry.labelAt(9);
        if (entry.labelAt(6).length() > 0) {
            // Entry with its own title (field 6).
            listPanel.appendLine(entry.labelAt(6));
            listPanel.addTextToLast(entry.labelAt(2), ((Widget) listPanel).width / 3);
            // Field 9 text wins. Field 3 is the fallback in both layouts.
            if (detailText.length() == 0)
                detailText = entry.labelAt(3);
            listPanel.setLastItemText(detailText);
        } else {
            // Otherwise the number (field 1) is the title.
            listPanel.appendLine(entry.valueAt(1) + "");
            listPanel.addTextToLast(entry.labelAt(2), 40);
            if (detailText.length() > 0) {
                listPanel.setLastItemText(detailText);
            } else {
                listPanel.setLastItemText(entry.labelAt(3) +  "");
            }
        }
    }

    /**
     * Rebuild the full listPanel from the list of the current tab.
     */
    private void rebuildEntries() {
        listPanel.clearItems();
        Vector vector = getSelectedList();
        for (int i = 0; i < vector.size(); ++i)
            fillEntry((EntryList) vector.elementAt(i));
    }

    /**
     * For a selectable entry (field 7 == 1), shows its '_'-separated text from field 8,
     * or asks the server for it.
     */
    private void sendSelection() {
        Vector vector = getSelectedList();
        // The selection can lie past the cached list, for example after a removal; then nothing is
        // shown.
        if (listPanel.getSelected() >= vector.size()) return;
        EntryList entry = (EntryList) vector.elementAt(listPanel.getSelected());
        if (entry.valueAt(7) == 1) {
            if (entry.labelAt(8).length() > 0) {
                // Cached text is shown at three quarters of the screen width. Otherwise a
                // subtype-8 request goes out. Its reply stores the text in field 8 and calls back
                // here, so the next call shows it from the cache.
                showMenuAt(GameUtils.split(entry.labelAt(8), "_"), MainCanvas.screenWidth * 3 / 4);
                return;
            }
            byte depth = (byte) getDepth();
            byte contentTop = (byte) getSelectedTab();
            int entryId = entry.valueAt(0);
            PacketWriter writer = new PacketWriter(1081);
            writer.writeByteValue(8);
            writer.writeByteValue(depth);
            writer.writeByteValue(contentTop);
            writer.writeIntValue(entryId);
            PacketDispatcher.client.sendSecondary(writer.buffer.toByteArray());
        }
    }

    /**
     * Apply the cached total for the current tab to turnCounter.
     */
    private void applyLevel() {
        // A zero total is not applied, so the previous total stays for a tab that has none.
        if (slotLevels[getSelectedTab()] > 0)
            turnCounter.limit = (short) slotLevels[getSelectedTab()];
    }

    /**
     * For the list panel: clears the selection text, resets the text panel and schedules a refresh.
     */
    protected final void onBlur(Widget w) {
        if (listPanel == w) {
            showMenu((String[]) null);
            buttonPanel.reset();
            refreshTimer.restart(200);
        }
    }

    /**
     * Requests more entries when the list panel reports it and the current page allows it.
     */
    protected final void onRemove(Widget w) {
        if (listPanel == w && isLastSlot()) {
            sendReady();
        }
    }

    /**
     * Shows the selected entry's '_'-separated options (field 5) for the list panel.
     */
    protected final void onItemSelect(Widget w) {
        if (322003 == w.ownerId) {
            Vector vector = getSelectedList();
            EntryList entry = (EntryList) vector.elementAt(listPanel.getSelected());
            String[] subLabels;
            if ((subLabels = GameUtils.split(entry.labelAt(5), "_")).length > 0)
                ComponentFactory.getInstance().showMessage(subLabels, this);
        }
    }

    /**
     * For the grid: resets the panels, then loads or redraws the current tab.
     */
    protected final void onDetach(Widget w) {
        if (w.ownerId == 322001) {
            listPanel.reset();
            buttonPanel.reset();
            showMenu((String[]) null);
            applyLevel();
            // An unloaded tab whose size the scroll window accepts is requested. Otherwise it is
            // redrawn from the cache.
            if (isLastSlot() && !slotReady[getSelectedTab()]) {
                sendReady();
            } else {
                rebuildEntries();
                applyLevel();
            }
            refreshDetail();
            refreshTimer.restart(200);
        }
    }

    /**
     * When the refresh timer expires: resets the text panel, shows the selected entry's text
     * and handles the selection.
     */
    public final void onBeforeShow() {
        if (this.refreshTimer.isExpired()) {
            refreshTimer.startTime = 0L;
            buttonPanel.reset();
            Vector vector = getSelectedList();
            if (listPanel.getSelected() < vector.size()) {
                EntryList entry = (EntryList) vector.elementAt(listPanel.getSelected());
                buttonPanel.addTextSplit(entry.labelAt(4));
            }
            sendSelection();
        }
    }

    /**
     * Whether the current tab is empty or its size is accepted by the scroll window.
     */
    private boolean isLastSlot() {
        int count;
        // An empty tab always counts as the last page, so it is always requested.
        if ((count = getSelectedList().size()) == 0) return true;
        return turnCounter.containsIndex(count);
    }

    private static boolean containsEntry(Vector vector, EntryList entry) {
        int i = 0;
        int n = 0;
        n = vector.size();
        for (i = 0; i < n; ++i) {
            EntryList entry2 = (EntryList) vector.elementAt(i);
            if (entry.valueAt(0) == entry2.valueAt(0))
                return true;
        }
        return false;
    }

    private static int indexOfEntry(Vector vector, int targetId) {
        int i = 0;
        int n = 0;
        n = vector.size();
        for (i = 0; i < n; ++i) {
            EntryList entry = (EntryList) vector.elementAt(i);
            if (targetId == entry.valueAt(0))
                return i;
        }
        return -1;
    }

    /**
     * Returns the selected grid tab, or 0 when there is no grid.
     */
    private int getSelectedTab() {
        if (gridView == null) return 0;
        return gridView.getCursor();
    }

    /**
     * Return the entry list for the current grid tab.
     */
    private Vector getSelectedList() {
        return slots[getSelectedTab()];
    }

    /**
     * Requests the detail entry for the current tab.
     */
    private void sendStatus() {
        PacketList.sendThreeBytes(1081, (byte) 1, (byte) getSelectedTab(), (byte) getDepth());
    }

    /**
     * Requests entries for the current tab and scroll position, and marks the view busy.
     */
    private void sendReady() {
        // Request layout: subtype 2, page, page size, tab and depth, one byte each. Values above
        // 127 wrap when cast.
        byte page = (byte) turnCounter.getPageCount();
        byte pageSize = (byte) turnCounter.pageSize;
        byte contentTop = (byte) getSelectedTab();
        byte depth = (byte) getDepth();
        PacketWriter writer = new PacketWriter(1081);
        writer.writeByteValue(2);
        writer.writeByteValue(page);
        writer.writeByteValue(pageSize);
        writer.writeByteValue(contentTop);
        writer.writeByteValue(depth);
        PacketDispatcher.client.sendSecondary(writer.buffer.toByteArray());
        MainCanvas.startConnectWait(true, false);
    }
}
