/*
 * Hosts a set of child screens behind a tab bar and shows only the one whose tab is selected.
 * setupTabs must run after onLoaded has found the tab bar; it builds the panels, fills the tabs
 * and shows the first panel. Later tab changes arrive in onBlur and go through processKey. Help
 * and enter events are passed on to the panels. paintItems draws a marker over the second tab when
 * a count read from the player or from owner is positive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TabbedScreen extends WidgetContainer {

    public Banner owner; //设置宝宝主人, 为空代表玩家
    private LinkedPicker tabBar;
    public WidgetContainer[] panels;
    private AnimatedSprite highlight;

    /**
     * Left empty so outside calls do not reposition the screen; setupTabs calls super.center
     * instead.
     */
    public final void center() {
    }

    protected final void onLoaded() {
        tabBar = (LinkedPicker) findItem(31001);
        tabBar.addFlags(8388624);
    }

    public final void processKey(int i) {
        // Enables only the panel at index i and disables the rest. An index outside the array
        // leaves every panel disabled.
        for (int j = 0; j < panels.length; j++) {
            WidgetContainer panel = panels[j];
            if (j == i) {
                panel.setEnabled(true);
            } else {
                panel.setEnabled(false);
            }
        }
    }

    // 接收LinkedPicker项改变事件
    protected final void onBlur(Widget view) {
        if (tabBar == view) {
            int i = tabBar.getCursor();
            processKey(i);
        }
    }

    protected final void onBeforeShow() {
        TabbedScreen screen = (TabbedScreen) ComponentFactory.getInstance().getExisting(31);
        // Assumes panels[0] is a PlayerInfoScreen whenever screen 31 exists.
        if (screen != null && panels != null) {
            PlayerInfoScreen infoScreen = (PlayerInfoScreen) panels[0];
            infoScreen.onBeforeShow();
        }
    }

    public final void setupTabs(int[] screenIDs, String[] titles, String s1, boolean btnHelp) {
        setTitle(s1);
        int itemCount = screenIDs.length;
        panels = new WidgetContainer[itemCount];
        for (int i = 0; i < itemCount; i++) {
            ComponentFactory.getInstance();
            WidgetContainer n = ComponentFactory.createByType(screenIDs[i]);
            n.loadUi(screenIDs[i]);
            n.setFocusById(-1);
            n.addFlag((byte) 1);
            addItem(n);
            n.setParent(this);
            panels[i] = n;
        }
        tabBar.setItems(titles);
        // Each cell is the bar width split evenly across the titles and at least one line high; a
        // 240-wide bar with 3 titles gives cells 80 wide.
        int k = tabBar.height > Config.lineHeight ? tabBar.height : Config.lineHeight;
        final int titleCount = titles.length;
        tabBar.setCellSize(tabBar.width / titleCount, k);
        for (int i = 0; i < itemCount; i++) {
            attachWidget(10 + i, 31001);
        }
        tabBar.fillMarkers();
        // Starts on the first tab so that only the first panel is visible.
        processKey(0);
        if (btnHelp) {
            initHelpButton();
        }
        super.center();
    }

    public final void updateSelection() {
        int count;
        TabbedScreen screen = (TabbedScreen) ComponentFactory.getInstance().getExisting(31);
        // Without screen 31 the count comes from owner, or is 0 when owner is null; when screen 31
        // exists it comes from the player.
        if (screen == null) {
            count = owner == null ? 0 : owner.getAttribute((byte) 37);
        } else {
            count = Player.getInstance().getAttribute((byte) 38);
        }
        // 计数大于0时切到第二个标签
        if (count > 0) {
            tabBar.setCursor(1);
            processKey(1);
        } else {
            int cursel = tabBar.getCursor();
            tabBar.setCursor(cursel);
            processKey(cursel);
        }
    }

    public final void onHelp() {
        // Help goes only to the first enabled panel.
        for (int i = 0; i < panels.length; i++) {
            WidgetContainer panel = panels[i];
            if (panel.isEnabled()) {
                panel.onHelp();
                return;
            }
        }
    }

    public final void onEnter() {
        for (int i = 0; i < panels.length; i++) {
            WidgetContainer panel = panels[i];
            panel.onEnter();
        }
    }

    public final void paintItems(Graphics g, int offsetX, int offsetY) {
        super.paintItems(g, offsetX, offsetY);
        int count;
        if (owner == null) {
            count = Player.getInstance().getAttribute((byte) 38);
        } else {
            count = owner.getAttribute((byte) 37);
        }

        if (count <= 0) {
            return;
        }
        // The sprite is created on the first paint that needs it and reused afterwards.
        if (highlight == null) {
            highlight = new AnimatedSprite(5860606);
        }
        // Guards the division below when the bar has no items. The marker's x lands 3 pixels right
        // of the second tab's left edge: posX + 83 for a 240-wide bar with 3 items.
        if (0 == tabBar.getItemCount()) {
            return;
        }
        // 提示标记画在第二个标签的左上方
        highlight.paint(g, tabBar.posX + tabBar.width / tabBar.getItemCount()
                + 3,
                tabBar.getBottomEdge() - highlight.getHeight());
    }
}
