/*
 * Shared base for windows that pair an item list with a detail list, optionally switched between
 * several item lists by a grid. Subclasses store a Vector per grid entry through setCurrentItems
 * and call reloadItems or fillLists; picking an item calls onItemSelected. Detail updates are
 * deferred through timer: blur, reloads and grid changes restart it, and onBeforeShow calls
 * refreshSelection once it expires. showItem renders an item into a Selector as either a
 * description view or, on a positive frame for usable items, a stats view, and records it in
 * activeList and activeItem.
 */
package unnamed;

import java.util.Vector;

/** Base class for windows with an item list and a detail list. */
public class ItemDetail extends WidgetContainer {
    protected Selector listView;
    protected Selector secondaryList;
    LinkedPicker grid;
    /**
     * One Vector per grid entry, or a single one without a grid, indexed by currentIndex.
     */
    Vector[] itemLists;
    /**
     * Delay before the detail list is refreshed; onBeforeShow checks it.
     */
    Timeout timer = new Timeout();
    protected Scroller scrollWindow;
    /**
     * Last list and item passed to the three-argument showItem; set even when the item is null.
     */
    public static Selector activeList;
    public static ItemData activeItem;

    /**
     * Gets both lists by id. A gridId of 0 means there is no grid and a single item list.
     * Otherwise there is one item list per grid entry, picked by the grid cursor. The slots start
     * null, so setCurrentItems must fill the current slot before fillPrimaryList or getSelectedItem
     * run.
     */
    protected final void setupLists(int groupId, int secondaryId, int gridId) {
        this.listView = (Selector) findItem(groupId);
        this.secondaryList = (Selector) findItem(secondaryId);
        if (gridId != 0) {
            this.grid = (LinkedPicker) findItem(gridId);
            this.listView.setLinkedPicker(this.grid);
            this.grid.addFlags(8388624);
            // Grid entries get overlay ids 10 onward in order; the detail list gets id 7 below.
            for (int i = 0; i < this.grid.getItemCount(); i++) {
                addOverlay(10 + i, this.grid);
            }
            this.grid.fillMarkers();
            this.grid.addFlags(524288);
        }
        int listsCount;
        listsCount = 1;
        if (this.grid != null) {
            listsCount = this.grid.getItemCount();
        }
        // Allocated after the grid lookup so its length matches the grid entry count.
        itemLists = new Vector[listsCount];
        this.listView.addFlags(2);
        this.secondaryList.addFlags(524298);
        this.secondaryList.initTimers(2000);
        addOverlay(7, this.secondaryList);
        this.scrollWindow = this.listView.getScroll();
    }

    public final void onBeforeShow() {
        // Clearing startTime stops the timer so the refresh runs once per restart.
        if (this.timer.isStarted() && this.timer.isExpired()) {
            this.timer.startTime = 0;
            refreshSelection();
        }
    }

    /**
     * Leaving the item list clears the details and refreshes them after a 200 timeout.
     */
    protected final void onBlur(Widget child) {
        if (this.listView == child) {
            this.secondaryList.reset();
            this.timer.restart(200);
        }
    }

    /**
     * Null when the selection index is past the end of the current list, e.g. on an empty list.
     */
    protected final ItemData getSelectedItem() {
        Vector currentItems = currentItems();
        int sel = this.listView.getSelected();
        if (sel >= currentItems.size()) {
            return null;
        }
        return (ItemData) currentItems.elementAt(sel);
    }

    private int currentIndex() {
        int cursor;
        if (this.grid == null) {
            cursor = 0;
        } else {
            cursor = this.grid.getCursor();
        }
        return cursor;
    }

    protected final Vector currentItems() {
        return this.itemLists[currentIndex()];
    }

    protected final void setCurrentItems(Vector src) {
        this.itemLists[currentIndex()] = src;
    }

    /**
     * Rebuilds the list, lets the list fix an out-of-range selection, and schedules a detail
     * refresh.
     */
    protected final void reloadItems() {
        this.listView.clearItems();
        fillPrimaryList();
        this.listView.validateSelection();
        this.timer.restart(1);
    }

    protected final void restartTimer() {
        this.timer.restart(1);
    }

    /**
     * Each line is the display name followed by the stack suffix; subclasses may override this to
     * show other text.
     */
    protected void fillPrimaryList() {
        Vector vec2 = currentItems();
        int count = vec2.size();
        for (int i = 0; i < count; i++) {
            ItemData item = (ItemData) vec2.elementAt(i);
            this.listView.appendLine(item.getDisplayName() + item.getStackSuffix());
        }
    }

    protected void onItemSelected(ItemData item) {
    }

    protected void onItemSelect(Widget self) {
        if (this.listView == (Widget) self) {
            ItemData item = getSelectedItem();
            if (item != null) {
                onItemSelected(item);
            }
        }
    }

    /**
     * Detaching the detail list re-shows the selected item, which flips its view for usable items;
     * detaching the grid means a new grid entry is current, so both lists are reset and refilled
     * from that entry's Vector.
     */
    protected void onDetach(Widget detached) {
        if (this.secondaryList == (Widget) detached) {
            ItemData current = getSelectedItem();
            showItem(this.secondaryList, current);
        }
        else if (this.grid == (Widget) detached) {
            this.listView.reset();
            if (this.secondaryList != null) {
                this.secondaryList.reset();
            }
            fillPrimaryList();
            this.timer.restart(1);
        }
    }

    protected final void fillLists() {
        fillPrimaryList();
    }

    protected void refreshSelection() {
        ItemData current = getSelectedItem();
        showItem(this.secondaryList, current, this);
    }

    /**
     * Null and unusable items are ignored; otherwise the frame is advanced, switching which view
     * the next call shows, and the caption is left untouched.
     */
    public static void showItem(Selector dest, ItemData item) {
        if (item == null || !item.isUsable()) return;
        dest.advanceFrame();
        showItem(dest, item, null);
    }

    /**
     * Clears dest and any caption, then records dest and item; with a null item dest stays empty.
     */
    public static void showItem(Selector dest, ItemData item, WidgetContainer panel) {
        dest.reset();
        if (panel != null) {
            panel.setCaption("");
        }

        activeList = dest;
        activeItem = item;
        if (item == null) return;

        if (panel != null && item.isUsable()) {
            panel.setCaption("*键或点击切换信息");
        }

        // a positive phase on a usable item lists its stats instead of the description
        if (dest.getFrame() > 0 && item.isUsable()) {
            // Usable items are cast to Equipment here, so any usable item must be one.
            Equipment equip = (Equipment) item;
            StringBuffer string = new StringBuffer();
            // Lists each of the four combat stats with a positive level as name:level.
            for (byte slot = 0; slot < 4; slot++) {
                int stat = equip.getSlotLevel(slot);
                if (stat > 0) {
                    string.append(GameText.combatStatNames[slot]);
                    string.append(":");
                    string.append(stat);
                    dest.appendTextAlternating(string.toString());
                    string.setLength(0);
                }
            }

            // Each of five attributes with a nonzero part prints its label, the base when nonzero
            // and +bonus when nonzero; e.g. base 10 and bonus 5 give label10+5, base 0 and bonus 5
            // give label+5.
            for (byte attr = 0; attr < 5; attr++) {
                int baseValue = equip.getBaseValue(attr);
                int bonusValue = equip.getBonusValue(attr);
                if (baseValue != 0 || bonusValue != 0) {
                    string.append(GameText.attributeLabelsB[attr]);
                    if (baseValue != 0) {
                        string.append(baseValue);
                    }
                    if (bonusValue != 0) {
                        string.append("+");
                        string.append(bonusValue);
                    }
                    dest.appendTextAlternating(string.toString());
                    string.setLength(0);
                }
            }
            return;
        }

        StringBuffer tmpString = new StringBuffer();

        // Sellable items are also treated as Equipment and add a quality line when their bonus is
        // positive; others show just the display name.
        if (item.isSellable()) {
            dest.appendLine(((Equipment) item).getDescription2());
            if (item.getBonus() > 0) {
                tmpString.append("品质:");
                tmpString.append(item.getDescription());
                dest.appendLine(tmpString.toString());
                tmpString.setLength(0);
            }
        }
        else {
            dest.appendLine(item.getDisplayName());
        }

        // Flag 8 marks timed items: a positive quantity shows remaining time as quantity minutes
        // minus seconds since timestamp, e.g. quantity 2 with 30 s elapsed gives 90 s; zero shows
        // the expired line and a negative quantity shows nothing.
        if (item.hasFlag(8)) {
            boolean includeItem = item.quantity >= 0;
            if (includeItem) {
                int seconds = 0;
                tmpString.setLength(0);
                if (item.quantity > 0) {
                    tmpString.append("*3");
                    tmpString.append("持续时间");
                    tmpString.append(":");
                    seconds = (int) (item.quantity * 60 - (System.currentTimeMillis() - item.timestamp) / 1000L);
                    tmpString.append(GameUtils.formatDuration(seconds));
                    dest.appendLine(tmpString.toString());
                }
                else {
                    tmpString.append("*2");
                    tmpString.append("已过期");
                    dest.appendLine(tmpString.toString());
                }
            }
            tmpString.setLength(0);
        }

        // Status 512 and 1024 each add a gender requirement line; the marker and genderTag are
        // inserted when Player.isActive() is true for 512 and false for 1024.
        if (item.hasStatus(512)) {
            tmpString.append("性别需求:");
            if (Player.getInstance().isActive()) {
                tmpString.append("*");
                tmpString.append(GameConfig.genderTag);
            }
            tmpString.append("男");
            dest.appendLine(tmpString.toString());
            tmpString.setLength(0);
        }
        else if (item.hasStatus(1024)) {
            tmpString.append("性别需求:");
            if (!Player.getInstance().isActive()) {
                tmpString.append("*");
                tmpString.append(GameConfig.genderTag);
            }
            tmpString.append("女");
            dest.appendLine(tmpString.toString());
            tmpString.setLength(0);
        }

        // With a positive bonus the requirement replaces the last line's text, which is the
        // quality line added above when the item is sellable.
        String reqStr = item.getLevelRequirement(Player.getInstance().getLevel());
        if (reqStr != null) {
            if (item.getBonus() > 0) {
                dest.setLastItemText(reqStr);
            }
            else {
                dest.appendLine(reqStr);
            }
        }

        // When the registry has no name yet, a request is sent with packet 1009 and nothing is
        // appended this time.
        String description = UnitRegistry.getName(item.code);
        if (description == null) {
            PacketList.sendShortInt(1009, (short) 82, item.code);
        }
        else {
            dest.addTextSplit(description);
        }
    }
}
