/*
 * Builds a panel with one child container per type id and a grid of labels acting as a tab strip,
 * where only the tab matching the strip's cursor is enabled. onLoaded must run before setup, which
 * uses the strip it finds, and setup before the methods reading tabs.
 */
package unnamed;

public final class TabbedPanel extends ContainerPanel {
    private ItemGridView tabBar;
    public ContainerPanel[] tabs;
    public Banner tabContent;

    protected final void onLoaded() {
        this.tabBar = (ItemGridView)this.findItem(31001);
        this.tabBar.addFlag(8388624);
    }

    /**
     * Enables the tab at index and disables every other; an index outside the array leaves all
     * disabled.
     */
    public final void handleKeyEvent(int index) {
        for(int i = 0; i < this.tabs.length; ++i) {
            if (i == index) {
                this.tabs[i].setEnabled(true);
            } else {
                this.tabs[i].setEnabled(false);
            }
        }

    }

    protected final void onBlur(Widget widget) {
        if (this.tabBar == widget) {
            // The strip's cursor position, read as it loses focus, picks the visible tab.
            this.handleKeyEvent(this.tabBar.getCursor());
        }

    }

    protected final void relayout() {
    }

    public final void setup(int[] typeIds, String[] labels, String title, boolean showHelp) {
        this.setTitle(title);
        int count = typeIds.length;
        this.tabs = new ContainerPanel[count];

        int i;
        ContainerPanel tab;
        for(i = 0; i < count; ++i) {
            WidgetFactory.getInstance();
            tab = WidgetFactory.createByType(typeIds[i]);
            tab.loadLayout(typeIds[i]);
            tab.focusById(-1);
            tab.addFlags((byte)1);
            this.addChild(tab);
            this.tabs[i] = tab;
        }

        this.tabBar.setItems(labels);
        // Cell height is the larger of strip height and Config.lineHeight; width splits evenly,
        // e.g. 240 over 3 labels gives 80, so labels must be non-empty.
        i = this.tabBar.height > Config.lineHeight ? this.tabBar.height : Config.lineHeight;
        this.tabBar.setCellSize(this.tabBar.width / labels.length, i);

        for(i = 0; i < count; ++i) {
            this.bindItemAt(i + 10, 31001);
        }

        this.tabBar.fillMarkers();
        // Starts with the first tab shown.
        this.handleKeyEvent(0);
        if (showHelp) {
            this.initHelpButton();
        }

        super.relayout();
    }

    /**
     * Help goes only to the first enabled tab.
     */
    public final void onHelp() {
        for(int i = 0; i < this.tabs.length; ++i) {
            if (this.tabs[i].isEnabled()) {
                this.tabs[i].onHelp();
                return;
            }
        }

    }

    public final void onStart() {
        for(int i = 0; i < this.tabs.length; ++i) {
            this.tabs[i].onStart();
        }

    }
}
