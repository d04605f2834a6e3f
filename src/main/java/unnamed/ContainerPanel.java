/*
 * Builds a screen-level container widget. It loads its children from a binary layout resource,
 * keeps them both in an id registry and in an ordered list of enabled children, and routes key,
 * pointer and gesture input to them. Focus lives in one field: a direction key first goes to the
 * focused child, then moves focus to the nearest focusable neighbour by a distance score, and
 * finally scrolls the content. Painting draws a flag-selected background, the clipped children,
 * soft keys, scroll bar and title, the bottom labels, optional help and command buttons, and any
 * popup menu. Children report focus and enablement changes back through handleEvent, because
 * addChild makes this panel their listener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ContainerPanel extends Widget implements DataHandler {
    /**
     * Set only through setParent; nothing else in this class reads it.
     */
    public ContainerPanel parent;
    /**
     * Every child ever passed to addChild, keyed by id, including disabled ones. focusNext and the
     * moveX/moveY shifts iterate it, so disabled children still move with the panel.
     */
    private KeyValueIterator registry;
    /**
     * Enabled children in paint order. Pointer and gesture dispatch walk it from the end, so the
     * child painted last gets input first. handleEvent type 5 adds and removes entries as children
     * are enabled or disabled.
     */
    private Vector children = new Vector(5);
    /**
     * Currently focused child, or null. It may itself be a ContainerPanel, in which case
     * paintPopups and findNeighbor descend into it.
     */
    public Widget focused;
    /**
     * Soft-key captions drawn by paintLabels. An empty string hides that side, and null is not
     * allowed because paintLabels calls length() on both.
     */
    private String leftLabel;
    private String rightLabel;
    private String title;
    /**
     * Drawn centred near the screen bottom by paintSoftKeys, and only when flag 2 is clear and
     * both frame images are loaded.
     */
    private String hint;
    /**
     * Created only by initHelpButton. While it is null, command 7 falls through to the listener
     * table and pressHelpAt never matches.
     */
    private ButtonWidget helpButton;
    /**
     * Created only by initCommandButton. A press inside it calls showMessage.
     */
    private ButtonWidget commandButton;
    public GameUi theme;
    public GameClient fonts;
    /**
     * Pixel width of the default right label text in the small font, set once in the static
     * initializer. Both soft-key bars are this width plus 10.
     */
    public static final byte backWidth;
    /**
     * Created lazily by showMenuAt and reused afterwards. It is shown only while it holds at least
     * one line.
     */
    private ScrollList popupMenu;
    /**
     * Time of the last showMenuAt call. paintPopups waits more than 500 ms after it before drawing
     * the menu.
     */
    private long lastInputTime;
    /**
     * When set, it replaces the framed background and removes the top and bottom band margins from
     * the content area.
     */
    private Sprite overlay;
    /**
     * Bits tested by hasFlag: 1, 2, 4, 8, 16 and 32 select the background style, the bars and the
     * content margins. Only addFlags and fitToBottom change it.
     */
    private byte flags2;
    /**
     * Maps a command number to its target widget. It is filled by putChild, read by fireCommand,
     * and created on the first putChild.
     */
    private IntHashtable listeners;
    public int depth;
    /**
     * Items queued by addToRow. When non-empty, these items, not lastItem, decide the scroll
     * extent through getLastItem.
     */
    private Vector pendingItems;
    private Scrollbar scrollBar;
    /**
     * The loaded child with the lowest bottom edge, tracked while the layout is read.
     */
    private Widget lastItem;
    /**
     * The loaded child with the smallest y. scrollUp stops once its top reaches the content top.
     */
    private Widget bottomItem;

    public final Widget getFocused() {
        return this.focused;
    }

    public final void setHint(String text) {
        this.hint = text;
    }

    /**
     * Builds an 80 by 23 button, centred horizontally on the panel's bottom 23 rows. For example,
     * x 0 and width 240 give x 80. Call this once the panel has its position and size; after that,
     * only centerHorizontally and centerVertically move the button.
     */
    public final void initHelpButton() {
        this.helpButton = new ButtonWidget("帮助", 80, 23);
        this.helpButton.addFlag(262144);
        this.helpButton.color = 16316576;
        this.helpButton.rightIcon = new Sprite(5880912, 10);
        this.helpButton.x = (short) (this.x + (this.width - this.helpButton.width >> 1));
        this.helpButton.y = (short) (this.y + this.height - 23);
    }

    /**
     * paint draws the help button only while it is enabled.
     */
    public final void setHelpEnabled(boolean enabled) {
        if (this.helpButton != null) {
            this.helpButton.setEnabled(enabled);
        }
    }

    /**
     * Sizes the button to its icon and pins it 5 pixels inside the panel's top-right corner. For
     * example, a 20-pixel icon on a 240-wide panel at x 0 lands at x 215.
     */
    public final void initCommandButton() {
        Sprite icon = new Sprite(6230000);
        int iconWidth = icon.getWidth();
        int iconHeight = icon.getHeight();
        this.commandButton = new ButtonWidget("", iconWidth, iconHeight);
        this.commandButton.addFlag(262144);
        this.commandButton.badgeIcon = icon;
        this.commandButton.x = (short) (this.x + this.width - iconWidth - 5);
        this.commandButton.y = (short) (this.y + 5);
    }

    /**
     * Begins with zero size. The default soft-key labels are set here, so paintLabels has non-null
     * strings unless a setter passes null.
     */
    public ContainerPanel() {
        super(0, 0);
        this.theme = GameUi.getInstance();
        this.fonts = GameClient.getInstance();
        this.registry = new KeyValueIterator();
        this.leftLabel = "操作";
        this.rightLabel = "返回";
        this.scrollBar = new Scrollbar(this);
    }

    /**
     * Builds the resource name from the second configured path, the id and ".ui"; for example, a
     * base of "ui/" and id 12 give "ui/12.ui". Returns false only when the resource cannot be
     * opened. Otherwise it reads the whole stream into memory and parses it with readLayout.
     */
    public final boolean loadLayout(int layoutId) {
        String basePath = Config.resourcePaths[1];
        StringBuffer path;
        (path = new StringBuffer(basePath)).append(layoutId);
        path.append(".ui");

        try {
            InputStream stream;
            if ((stream = Config.openResource(path.toString())) == null) {
                return false;
            }

            // The buffer size comes from available(), and readFully throws if the stream ends
            // before the buffer is full.
            byte[] data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            DataReader reader = new DataReader(data);
            this.readLayout(reader);
            stream.close();
            reader.close();
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * Kind 1 marks a container. paintPopups and findNeighbor test for it before casting a widget
     * to ContainerPanel.
     */
    public final byte getKind() {
        return 1;
    }

    public final void setParent(ContainerPanel container) {
        this.parent = container;
    }

    public final void setTitle(String text) {
        this.title = text;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setLeftLabel(String text) {
        this.leftLabel = text;
    }

    public final String getLeftLabel() {
        return this.leftLabel;
    }

    public final void setRightLabel(String text) {
        this.rightLabel = text;
    }

    public void onEvent(PacketList packet) {
    }

    /**
     * Called by readLayout after the children are built and the layout's focus is applied, but
     * before the fallback focusNext. Setting focus here prevents that fallback.
     */
    protected void onLoaded() {
    }

    /**
     * With flag 16, the fill covers everything above the bottom 26 rows. Otherwise it skips a
     * 26-pixel band at the top and a matching one at the bottom; for example, y 0 and height 200
     * fill rows 26 to 174.
     */
    protected void paintBackground(Graphics g) {
        g.setColor(GameConfig.clientId);
        if (this.hasFlag((byte) 16)) {
            g.fillRect(this.x, this.y, this.width, this.height - 23 - 3);
        } else {
            g.fillRect(this.x, this.y + 3 + 23, this.width, this.height - 46 - 6);
        }

        // Flag 2 adds a 23-pixel bar, inset 21 pixels on each side, ending 3 pixels above the
        // panel bottom.
        if (this.hasFlag((byte) 2)) {
            int barY = this.y + this.height - 23 - 3;
            g.fillRect(this.x + 21, barY, this.width - 42, 23);
        }
    }

    /**
     * Draws the title band with two mirrored ornaments, then the nine-slice frame. With flag 2
     * only the frame is added; otherwise separator lines, the bottom bar and the hint are drawn as
     * well. If either frame image is missing, nothing past the title band is drawn.
     */
    protected void paintSoftKeys(Graphics g) {
        g.setColor(GameConfig.clientId);
        if (!this.hasFlag((byte) 16)) {
            g.fillRect(this.x + 21, this.y + 3, this.width - 42, 23);
            ImageSprite ornament = ImageLoader.getImage(110000);
            if (ornament != null) {
                ornament.drawAt(g, this.x + 30, this.y + 5);
                // The second ornament is flipped and placed 30 pixels in from the right edge, so
                // the pair matches the first one at 30 pixels from the left.
                ornament.drawFlipped(g, this.x + this.width - ornament.image.getWidth() - 30, this.y + 5, 2);
            }
        }

        ImageSprite edge = ImageLoader.getImage(100000);
        ImageSprite corner = ImageLoader.getImage(120000);
        if (edge != null && corner != null) {
            if (!this.hasFlag((byte) 2)) {
                g.setColor(GameConfig.sessionId);
                if (!this.hasFlag((byte) 16)) {
                    g.drawLine(this.x, this.y + edge.image.getHeight(), this.x + this.width, this.y + edge.image.getHeight());
                }

                ImageLoader.drawNineSlice(g, edge, corner, this.x, this.y, this.width, this.height);
                int barY = this.y + this.height - 23 - 2;
                GameUtils.drawShadowedString(g, this.x + 21, barY, this.width - 42, 23, GameConfig.clientId);
                if (this.hint != null) {
                    g.setColor(GameConfig.colorWhite);
                    // Centred on the whole screen rather than the panel, 23 rows above the screen
                    // bottom.
                    g.drawString(this.hint, (GameView.screenWidth >> 1) - (Config.smallFont.stringWidth(this.hint) >> 1), GameView.screenHeight - 23, 0);
                }

                g.setColor(GameConfig.sessionId);
                int lineY = this.y + this.height - edge.image.getHeight();
                // The line is inset at each end by the corner image's height.
                g.drawLine(this.x + corner.image.getHeight(), lineY, this.x + this.width - corner.image.getHeight(), lineY);
                // Returns early so the frame below is not drawn a second time.
                return;
            }
            ImageLoader.drawNineSlice(g, edge, corner, this.x, this.y, this.width, this.height);
        }
    }

    /**
     * Draws the left and right soft-key bars on the bottom 23 screen rows. A side shows pressed
     * (state 2) when the pointer is within 45 pixels of that screen edge inside the bar; pointerX
     * -1 means no pointer. For example, on a 240 by 320 screen, a press at (10, 310) highlights
     * the left bar, since 10 < 45 and 310 >= 297.
     */
    public void paintLabels(Graphics g, int pointerX, int pointerY) {
        int barY = GameView.screenHeight - 23;
        if (this.leftLabel.length() > 0) {
            int state = 0;
            if (pointerX != -1 && pointerX < 45 && pointerY >= barY) {
                state = 2;
            }

            GameUtils.drawBorderedBar(g, 3, barY, backWidth + 10, (byte) state);
            // Centres the text vertically in the 23-pixel bar, using the configured line height.
            GameUtils.drawShadowedString(g, this.leftLabel, 8, barY + (23 - Config.lineHeight) / 2, 16316576);
        }

        if (this.rightLabel.length() > 0) {
            // Right text starts backWidth plus 8 from the screen's right edge, and its bar begins
            // 5 pixels further left.
            int labelX = GameView.screenWidth - backWidth - 8;
            int state = 0;
            if (pointerX != -1 && pointerX >= GameView.screenWidth - 45 && pointerY >= barY) {
                state = 2;
            }

            GameUtils.drawBorderedBar(g, labelX - 5, barY, backWidth + 10, (byte) state);
            GameUtils.drawShadowedString(g, this.rightLabel, labelX, barY + (23 - Config.lineHeight) / 2, 16316576);
        }
    }

    /**
     * Needs both extent items. The track runs from the content top to the bottom edge, shortened
     * by the same margins getContentBottom uses when no overlay is set. The visible height is the
     * content band. The total height runs from the higher of the content top and the topmost item
     * down to the lower of the content bottom and the lowest item. For example, content 26..174
     * with items spanning 10..400 gives visible 148 and total 390.
     */
    protected void paintScrollBar(Graphics g) {
        Widget last = this.getLastItem();
        if (last != null && this.bottomItem != null) {
            int contentTop = this.getContentTop();
            int contentBottom = this.getContentBottom();
            int trackBottom = this.getBottomEdge();
            if (this.overlay == null) {
                if (!this.hasFlag((byte) 1) && !this.hasFlag((byte) 2)) {
                    if (!this.hasFlag((byte) 8)) {
                        trackBottom -= 26;
                    }
                } else {
                    trackBottom -= 3;
                }
            }

            int trackHeight = trackBottom - contentTop;
            int totalHeight = Math.max(contentBottom, last.getBottomEdge()) - Math.min(contentTop, this.bottomItem.y);
            this.scrollBar.paint(g, contentTop, trackHeight, contentBottom - contentTop, totalHeight);
        }
    }

    /**
     * Caps the menu width at the screen width minus 4.
     */
    public final void showMenu(String[] itemList) {
        this.showMenuAt(itemList, GameView.screenWidth - 4);
    }

    public final boolean hasMenuItems() {
        return this.popupMenu != null && this.popupMenu.size() > 0;
    }

    /**
     * Rebuilds the popup from the items and places it next to the focused child, or centres it
     * when nothing is focused. A null list leaves the menu empty, and paintPopups skips an empty
     * menu. The timestamp delays drawing by 500 ms.
     */
    public final void showMenuAt(String[] itemList, int maxWidth) {
        this.lastInputTime = System.currentTimeMillis();
        if (this.popupMenu == null) {
            this.popupMenu = new ScrollList(0, 0);
        }

        this.popupMenu.reset();
        if (itemList == null) {
            return;
        }

        // The given width caps the list. recomputeWidth and refreshScroll run before the placement
        // below reads the list's width and height.
        this.popupMenu.setSize(maxWidth, 1);
        int count = itemList.length;
        for (int i = 0; i < count; ++i) {
            this.popupMenu.addLine(itemList[i]);
        }

        this.popupMenu.recomputeWidth();
        this.popupMenu.refreshScroll();
        int menuX;
        int menuY;
        if (this.focused != null) {
            // Tries left of the focused child with a 1-pixel gap, then right of it, then centred.
            // For example, focused x 50 and menu width 60 give leftX -11, so the menu goes at the
            // child's right edge plus 1 if that fits on screen.
            int leftX = this.focused.getX() - this.popupMenu.width - 1;
            if (leftX > 0) {
                menuX = leftX;
            } else if (this.focused.getRight() + this.popupMenu.width + 1 < GameView.screenWidth) {
                menuX = this.focused.getRight() + 1;
            } else {
                menuX = GameView.screenWidth - this.popupMenu.width >> 1;
            }

            // Tries above with a 2-pixel gap, then below. Failing both, the menu is pinned 2
            // pixels from the top or the bottom screen edge, whichever half holds the child's
            // vertical centre.
            int aboveY = this.focused.getY() - this.popupMenu.height - 2;
            if (aboveY > 0) {
                menuY = aboveY;
            } else if (this.focused.getBottom() + this.popupMenu.height + 2 < GameView.screenHeight) {
                menuY = this.focused.getBottom() + 2;
            } else if (this.focused.getCenterY() < GameView.screenHeight >> 1) {
                menuY = 2;
            } else {
                menuY = GameView.screenHeight - this.popupMenu.height - 2;
            }
        } else {
            menuX = GameView.screenWidth - this.popupMenu.width >> 1;
            menuY = GameView.screenHeight - this.popupMenu.height >> 1;
        }

        this.popupMenu.setPosition(menuX, menuY);
    }

    // Paints the popup menus of this panel and of nested focused panels.
    private void paintPopups(Graphics g, int pointerX, int pointerY) {
        // Each level's menu is drawn after its parent's, so deeper menus appear on top.
        ContainerPanel panel = this;
        while (true) {
            // A menu is drawn only when it has items and more than 500 ms have passed since
            // showMenuAt.
            if (panel.popupMenu != null && panel.popupMenu.size() > 0 && System.currentTimeMillis() - panel.lastInputTime > 500L) {
                ScrollList menu = panel.popupMenu;
                ImageLoader.drawPanel(g, menu.x - 1, menu.y, menu.width + 2, menu.height + 1);
                g.setColor(GameConfig.colorGold);
                g.drawRect(menu.x - 1, menu.y - 2, menu.width + 2, menu.height + 4);
                menu.paint(g, pointerX, pointerY);
            }

            // Stops at the first focused child that is not a container (kind 1).
            if (panel.focused == null || 1 != panel.focused.getKind()) {
                return;
            }

            panel = (ContainerPanel) panel.focused;
        }
    }

    public final void setOverlay(Sprite sprite) {
        this.overlay = sprite;
    }

    /**
     * Only ORs bits in; fitToBottom is the only place that clears one (bit 2).
     */
    public final void addFlags(byte flags) {
        this.flags2 = (byte) (this.flags2 | flags);
    }

    public final boolean hasFlag(byte flag) {
        return (this.flags2 & flag) != 0;
    }

    /**
     * Panel top plus the 26-pixel title band. There is no band when an overlay is set or any of
     * flags 1, 8, 16 or 32 is on.
     */
    private int getContentTop() {
        int top = this.y;
        if (this.overlay != null) {
            return top;
        }

        if (!this.hasFlag((byte) 1) && !this.hasFlag((byte) 8) && !this.hasFlag((byte) 16) && !this.hasFlag((byte) 32)) {
            top += 26;
        }

        return top;
    }

    /**
     * With an overlay, this is the panel bottom. With flag 1 or 2 it is 3 pixels above the bottom;
     * with none of 1, 2 and 8 it is 26 pixels above; with flag 8 but neither 1 nor 2 it is the
     * bottom edge itself.
     */
    private int getContentBottom() {
        int bottom = this.getBottomEdge();
        if (this.overlay != null) {
            return bottom;
        }

        if (!this.hasFlag((byte) 1) && !this.hasFlag((byte) 2)) {
            if (!this.hasFlag((byte) 8)) {
                bottom -= 26;
            }
        } else {
            bottom -= 3;
        }

        return bottom;
    }

    /**
     * Drawing order matters. Background, clipped children, soft keys, scroll bar and title come
     * first. Then the unclipped labels and buttons, and for a top-level panel the popups last so
     * they sit above everything. Flag 8 skips the background entirely.
     */
    public void paint(Graphics g, int pointerX, int pointerY) {
        if (!this.hasFlag((byte) 8)) {
            // The first match wins: flag 32 draws a plain panel, then an overlay is centred, then
            // flag 1 draws a framed image, and otherwise the default background is drawn, with an
            // inner frame added for flag 4.
            if (this.hasFlag((byte) 32)) {
                ImageLoader.drawPanel(g, this.x, this.y, this.width, this.height);
            } else if (this.overlay != null) {
                int overlayX = this.x + (this.width - this.overlay.getWidth()) / 2;
                int overlayY = this.y + (this.height - this.overlay.getHeight()) / 2;
                this.overlay.paint(g, overlayX, overlayY);
            } else if (this.hasFlag((byte) 1)) {
                ImageLoader.drawFramedImage(
                    g, 320000, 330000, 340000, this.x, this.y, this.width, this.height
                );
            } else {
                this.paintBackground(g);
                if (this.hasFlag((byte) 4)) {
                    // The inner frame starts below the 26-pixel title band, 4 pixels in from the
                    // left, and stops short of the scroll bar on the right.
                    ImageLoader.drawFramedImage(
                        g,
                        700000,
                        710000,
                        720000,
                        this.x + 4,
                        this.y + 26,
                        this.width - 8 - Scrollbar.barWidth,
                        this.height - 52
                    );
                }
            }
        }

        // Only a top-level panel (no listener) clips to its bounds; a nested panel paints inside
        // its parent's clip. The popClip below must match this push.
        if (this.listener == null) {
            ClipStack.pushClip(g, this.x, this.y, this.width, this.height);
        }

        this.paintChildren(g, pointerX, pointerY);
        if (this.overlay == null && !this.hasFlag((byte) 1) && !this.hasFlag((byte) 8) && !this.hasFlag((byte) 32)) {
            this.paintSoftKeys(g);
        }

        this.paintScrollBar(g);
        if (!this.hasFlag((byte) 16)) {
            if (this.title != null) {
                // Centred using the small font's width, 4 pixels below the panel top.
                GameUtils.drawShadowedString(g, this.title.toString(), this.x + (this.width - Config.smallFont.stringWidth(this.title.toString())) / 2, this.y + 4, 16777215);
            }
        }

        if (this.listener == null) {
            ClipStack.popClip(g);
        }

        // Runs after the clip is popped, because the labels sit on the screen bottom, which can
        // lie outside the panel.
        this.paintLabels(g, pointerX, pointerY);
        if (this.helpButton != null && this.helpButton.isEnabled()) {
            this.helpButton.paint(g, pointerX, pointerY);
        }

        if (this.commandButton != null) {
            this.commandButton.paint(g, pointerX, pointerY);
        }

        // Nested panels leave popup drawing to the top-level panel, whose paintPopups walks down
        // to them.
        if (this.listener == null) {
            this.paintPopups(g, pointerX, pointerY);
        }
    }

    /**
     * Maps a raw key to a command number. Key codes at indexes 2 to 18 map to their own index,
     * index 39 to 7, index 28 to 8, and each keyCodes2 entry to its position plus 9. The first
     * match wins, and within keyCodes2 the last position is checked first. Returns false when
     * nothing matches or fireCommand declines.
     */
    public final boolean handleKey(int keyCode) {
        for (int i = 2; i <= 18; ++i) {
            if (keyCode == Config.keyCodes[i]) {
                return this.fireCommand(i);
            }
        }

        if (keyCode == Config.keyCodes[39]) {
            return this.fireCommand(7);
        }

        if (keyCode == Config.keyCodes[28]) {
            return this.fireCommand(8);
        }

        for (int i = GameConfig.keyCodes2.length - 1; i >= 0; --i) {
            if (keyCode == Config.keyCodes[GameConfig.keyCodes2[i]]) {
                return this.fireCommand(i + 9);
            }
        }

        return false;
    }

    protected void onUpdate() {
    }

    /**
     * Handles a key in four steps: skip it if blocked, fire its command, and let the focused child
     * act or move focus. Only if neither happens does the focused child's release handler get the
     * key. Last, scroll so the focus stays in view. The command's result does not stop the later
     * steps.
     */
    private void handleKeyEvent(int keyCode) {
        if (this.isKeyBlocked(keyCode)) {
            return;
        }

        this.handleKey(keyCode);
        if (!this.handleAction(keyCode)) {
            if (this.focused != null) {
                this.focused.handleKeyRelease(keyCode);
            }
        }

        this.scrollForKey(keyCode);
    }

    /**
     * The four direction keys (indexes 2 to 5) run the full handleKeyEvent path and always report
     * handled. Keys at indexes 1 and 6 go straight to the focused child and never reach onKeyDown.
     * Any other key goes only to onKeyDown.
     */
    public final boolean handleFire(int keyCode) {
        boolean dpadKey = false;

        if (Config.keyCodes[2] != keyCode && Config.keyCodes[3] != keyCode && Config.keyCodes[4] != keyCode && Config.keyCodes[5] != keyCode) {
            if (Config.keyCodes[1] == keyCode || Config.keyCodes[6] == keyCode) {
                if (this.focused != null) {
                    return this.focused.handleFire(keyCode);
                }

                return false;
            }
        } else {
            this.handleKeyEvent(keyCode);
            dpadKey = true;
        }

        boolean handled;
        if ((handled = this.onKeyDown(keyCode)) || dpadKey) {
            return true;
        }

        return false;
    }

    /**
     * Index 0 calls goBack and still continues into handleKeyEvent. Index 1 stops here when
     * canGoBack returns true, and index 6 when canConsumeKey does. Both return false by default,
     * so those keys are processed normally.
     */
    public final void handleKeyRelease(int keyCode) {
        if (keyCode == Config.keyCodes[0]) {
            this.goBack();
        } else if (keyCode == Config.keyCodes[1]) {
            if (this.canGoBack()) {
                return;
            }
        } else if (Config.keyCodes[6] == keyCode && this.canConsumeKey()) {
            return;
        }

        this.handleKeyEvent(keyCode);
    }

    public final void refresh() {
        this.onUpdate();
    }

    /**
     * Binds a command number to a loaded child by id; unknown ids are ignored.
     */
    public final void bindItemAt(int index, int targetId) {
        Widget target = this.findItem(targetId);
        if (target != null) {
            this.putChild(index, target);
        }
    }

    /**
     * The target is not checked against this panel's children.
     */
    public final void putChild(int index, Widget target) {
        if (this.listeners == null) {
            this.listeners = new IntHashtable(1);
        }

        this.listeners.put(index, target);
    }

    /**
     * Hit-tests the help button; inRect takes the x range, then the y range. A hit plays the press
     * effect and runs onHelp, the same as command 7.
     */
    public final boolean pressHelpAt(int px, int py) {
        if (this.helpButton == null) {
            return false;
        } else if (GameUtils.inRect(px, py, this.helpButton.x, this.helpButton.getRightEdge(), this.helpButton.y, this.helpButton.getBottomEdge())) {
            this.helpButton.startPressEffect();
            this.onHelp();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A hit on the command button calls showMessage, which hides the panel only when it is top
     * level.
     */
    public boolean pressCommandAt(int px, int py) {
        if (this.commandButton == null) {
            return false;
        } else if (GameUtils.inRect(px, py, this.commandButton.x, this.commandButton.getRightEdge(), this.commandButton.y, this.commandButton.getBottomEdge())) {
            this.showMessage();
            return true;
        } else {
            return false;
        }
    }

    public void onHelp() {
    }

    /**
     * Command 7 is taken by the help button whenever one exists. Otherwise, the bound target gets
     * the command only if it is enabled and visible. It then takes focus unless flagged 524288,
     * and its handleKeyPress result is returned. An unbound or inactive target returns false.
     */
    public boolean fireCommand(int command) {
        if (this.helpButton != null && 7 == command) {
            this.helpButton.startPressEffect();
            this.onHelp();
            return true;
        }

        if (this.listeners != null) {
            Widget target = (Widget) this.listeners.get(command);
            if (target != null && target.isEnabled() && target.isVisible()) {
                boolean handled = target.handleKeyPress(command);
                if (!target.isFlagged(524288)) {
                    target.setFocused(true);
                }

                return handled;
            }
        }

        return false;
    }

    protected void onAttach(Widget target) {
    }

    protected void onDetach(Widget target) {
    }

    protected void onFocus(Widget target) {
    }

    public boolean canGoBack() {
        return false;
    }

    protected boolean canConsumeKey() {
        return false;
    }

    public void onPointerDrag(int px, int py) {
    }

    protected boolean onKeyDown(int keyCode) {
        return false;
    }

    protected boolean isKeyBlocked(int keyCode) {
        return false;
    }

    /**
     * By default, going back hides this panel when it is top level.
     */
    public void goBack() {
        this.showMessage();
    }

    protected void onBlur(Widget target) {
    }

    protected void onItemsChanged() {
    }

    protected void onRemove(Widget target) {
    }

    /**
     * These validation hooks accept everything by default; subclasses can override them.
     */
    public boolean confirmVector(Vector items) {
        return true;
    }

    public boolean acceptOption(ItemData option) {
        return true;
    }

    public boolean acceptSelection(GameObject selection) {
        return true;
    }

    public void onIndexChanged(int index) {
    }

    public boolean acceptText(int index, String text) {
        return true;
    }

    public void onScroll(int offset) {
    }

    public boolean acceptInput(String text) {
        return true;
    }

    public void onResize() {
    }

    /**
     * Children report changes here. Type 0 makes the target the focused child. Types 1 and 8 call
     * onBlur and onFocus, types 2 and 3 call the attach and detach hooks, type 5 handles an
     * enablement change, type 6 means items changed, and type 7 means removal. Any other type is
     * ignored.
     */
    public final void handleEvent(int eventType, Widget target) {
        switch (eventType) {
        case 0:
            // Re-reporting the current focus changes nothing, except that onBlur runs when the
            // child is no longer focusable.
            if (this.focused == target) {
                if (!this.focused.isFocusable()) {
                    this.onBlur(target);
                }
                break;
            }

            if (this.focused != null) {
                // Unfocuses the previous child before switching.
                this.focused.setFocused(false);
            }

            this.focused = target;
            this.onBlur(target);
            return;
        case 1:
            this.onBlur(target);
            return;
        case 2:
            this.onAttach(target);
            return;
        case 3:
            this.onDetach(target);
            return;
        case 5:
            // Only registered children are tracked. An enabled child is appended to the list once;
            // a disabled one is removed. If the removed child held focus, focus passes to the
            // first focusable registered child.
            if (null != this.findItem(target.id)) {
                if (target.isEnabled()) {
                    if (!this.children.contains(target)) {
                        this.children.addElement(target);
                        return;
                    }
                    break;
                }

                this.children.removeElement(target);
                if (this.focused == target) {
                    this.focused.setFocused(false);
                    this.focused = null;
                    this.focusNext();
                    return;
                }
            }
            break;
        case 6:
            this.onItemsChanged();
            return;
        case 7:
            this.onRemove(target);
            break;
        case 8:
            this.onFocus(target);
            return;
        default:
            break;
        }
    }

    /**
     * Checks text by input mode: mode 1 with isValidName, mode 2 with isNumeric, and modes 4 and
     * 65536 with isValidText after trimming; other modes skip checks. Invalid text shows an error
     * message and changes nothing. Valid text goes into the focused child only when it is an input
     * field (kind 7), and onItemsChanged runs only when the text differs from the previous value.
     */
    public final void acceptInput(String text, int inputMode) {
        boolean invalid = false;
        switch (inputMode) {
        case 1:
            if (!GameUtils.isValidName(text)) {
                invalid = true;
            }
            break;
        case 2:
            if (!GameUtils.isNumeric(text)) {
                invalid = true;
            }
            break;
        case 4:
        case 65536:
            if (!GameUtils.isValidText(text.trim())) {
                invalid = true;
            }
            break;
        default:
            break;
        }

        if (invalid) {
            WidgetFactory.getInstance().createTextFieldWithLimit("非法字符,请重新输入", 2000);
            return;
        }

        if (this.focused != null && this.focused.getKind() == 7) {
            String previous = this.focused.getText();
            this.focused.setText(text);
            if (!previous.equals(text)) {
                this.onItemsChanged();
            }
        }
    }

    /**
     * Reads, in order: an int layout id, a skipped byte, the panel's own fields via readFrom, and
     * a focus byte. Then two skipped bytes, a child count, and for each child an int id, a type
     * byte and that type's own fields.
     */
    private void readLayout(DataReader reader) {
        int layoutId = reader.readInt();
        reader.read();
        this.readFrom(layoutId, reader);
        // Read as a signed byte, so a stored 255 becomes -1, meaning no initial focus. Otherwise
        // it is an offset from this panel's id; for example, id 1000 and offset 3 give focus id
        // 1003.
        byte focusOffset = (byte) reader.read();
        int focusId = -1;
        if (-1 != focusOffset) {
            focusId = this.id + focusOffset;
        }

        reader.read();
        reader.read();
        // Signed byte: a stored count above 127 becomes negative, and the loop then reads no
        // children.
        byte childCount = (byte) reader.read();

        for (int i = 0; i < childCount; ++i) {
            int childId = reader.readInt();
            byte childType = (byte) reader.read();
            Widget child = null;
            switch (childType) {
            case 2:
                child = new ButtonWidget(childId, reader);
                break;
            case 4:
                child = new ItemGridView(childId, reader);
                break;
            case 7:
                child = new InputField(childId, reader);
                break;
            case 11:
                child = new ScrollList(childId, reader);
                break;
            case 12:
                child = new CellGrid(childId, reader);
                break;
            default:
                break;
            }

            if (child != null) {
                this.addChild(child);
                // Tracks the lowest and the topmost children, which bound scrolling and the scroll
                // bar.
                if (this.lastItem == null || child.getBottomEdge() > this.lastItem.getBottomEdge()) {
                    this.lastItem = child;
                }

                if (this.bottomItem == null || child.y < this.bottomItem.y) {
                    this.bottomItem = child;
                }
            }
        }

        Widget initial;
        // The layout's focus is applied only if that id was actually loaded.
        if (-1 != focusId && (initial = this.findItem(focusId)) != null) {
            this.focused = initial;
            this.focused.focus();
        }

        this.onLoaded();
        // If neither the layout nor onLoaded chose a focus, the first focusable registered child
        // gets it.
        if (this.focused == null) {
            this.focusNext();
        }
    }

    /**
     * The scroll bar gets the first chance. Enabled children are then tried from last to first. A
     * list (kind 11) flagged 262144 is offered the event as a drag before its bounds are tested.
     * The first visible child containing the point decides the result. If it handles the event, it
     * takes focus (unless flagged 524288) and onAttach runs.
     */
    public final boolean handlePointerEvent(int px, int py) {
        if (this.scrollBar.handlePress(px, py)) {
            return true;
        }

        int size = this.children.size();
        for (int i = size - 1; i >= 0; --i) {
            Widget child = (Widget) this.children.elementAt(i);
            if (child.isEnabled()) {
                if (child.isFlagged(262144) && 11 == child.getKind() && ((ScrollList) child).handleDrag(px, py)) {
                    return true;
                }

                if (child.isVisible() && child.contains(px, py)) {
                    boolean handled;
                    if (handled = child.handlePointerEvent(px, py)) {
                        if (!child.isFlagged(524288)) {
                            this.focusById(child.id);
                        }

                        this.onAttach(child);
                    }

                    return handled;
                }
            }
        }

        return false;
    }

    /**
     * Only enabled, visible children flagged 262144 take presses, tried last first. If no child
     * contains the point, onPointerDrag runs.
     */
    public final boolean handlePointerPress(int x, int y) {
        int size = this.children.size();

        for (int i = size - 1; i >= 0; --i) {
            Widget child;
            if ((child = (Widget) this.children.elementAt(i)).isEnabled() && child.isFlagged(262144) && child.isVisible() && child.contains(x, y)) {
                boolean handled;
                if (handled = child.handlePointerPress(x, y)) {
                    if (!child.isFlagged(524288)) {
                        child.setFocused(true);
                    }

                    child.notifyListener();
                }

                return handled;
            }
        }

        this.onPointerDrag(x, y);
        return false;
    }

    public final void readFrom(DataInputStream dataIn) {
    }

    public final void onSelect(int index) {
    }

    /**
     * Keeps the first widget registered under a given id, and makes this panel the target's
     * listener so its events arrive in handleEvent. Only an enabled target is listed for painting
     * and input; a disabled one is listed later, when handleEvent receives type 5.
     */
    public final void addChild(Widget target) {
        int targetId = target.id;
        if (this.registry.get(targetId) == null) {
            this.registry.put(targetId, target);
        }

        target.listener = this;
        if (target.isEnabled() && !this.children.contains(target)) {
            this.children.addElement(target);
        }
    }

    /**
     * Picks the first registered child, in registry iteration order, that is enabled, visible,
     * flagged 262144 and not flagged 524288, and calls its focus(). Returns false and leaves focus
     * unchanged when none qualifies.
     */
    protected boolean focusNext() {
        int count = this.registry.reset();

        for (int i = 0; i < count; ++i) {
            Widget target;
            if ((target = (Widget) this.registry.nextKey()).isEnabled() && target.isFlagged(262144) && !target.isFlagged(524288) && target.isVisible()) {
                this.focused = target;
                this.focused.focus();
                return true;
            }
        }

        return false;
    }

    /**
     * Paints in list order, so later children overlap earlier ones; input dispatch walks the other
     * way.
     */
    public void paintChildren(Graphics g, int pointerX, int pointerY) {
        int size = this.children.size();

        for (int i = 0; i < size; ++i) {
            Widget child = (Widget) this.children.elementAt(i);
            child.paint(g, pointerX, pointerY);
        }
    }

    public final Widget findItem(int itemId) {
        return (Widget) this.registry.get(itemId);
    }

    /**
     * Returns -1 when nothing is focused, the same value focusById treats as "clear focus".
     */
    public final int getFocusedId() {
        if (this.focused == null) {
            return -1;
        } else {
            return this.focused.id;
        }
    }

    /**
     * -1 clears focus directly. Any other id only calls setFocused(true) on the registered child,
     * and unknown ids are ignored.
     */
    public final void focusById(int itemId) {
        if (itemId == -1) {
            if (this.focused != null) {
                this.focused.setFocused(false);
                this.focused = null;
            }
            return;
        }

        Widget target = this.findItem(itemId);
        if (target != null) {
            target.setFocused(true);
        }
    }

    /**
     * Only a top-level panel (no listener) hides itself, by id, through the widget factory; for a
     * nested panel this does nothing.
     */
    public final void showMessage() {
        if (this.listener == null) {
            WidgetFactory.getInstance().hideById(this.id);
        }
    }

    /**
     * Uses the same test as focusNext: enabled, visible, flagged 262144 and not flagged 524288.
     */
    private static boolean isFocusable(Widget target) {
        if (target.isEnabled() && target.isVisible() && target.isFlagged(262144) && !target.isFlagged(524288)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A panel always reports visible, so a nested container passes the visibility check when
     * chosen as a navigation target.
     */
    public final boolean isVisible() {
        return true;
    }

    // Moves focus to the nearest focusable child in the direction of the key.
    private boolean findNeighbor(int direction, Widget source) {
        // A key code of 0 never moves focus.
        if (direction == 0) {
            return false;
        }

        // With no enabled source to measure from, the first focusable child takes focus instead.
        if (source != null && source.isEnabled()) {
            int bestScore = 99999;
            Widget best = null;
            // Keys at indexes 2 and 3 search horizontally, and 4 and 5 vertically. Any other key
            // leaves best null and returns false.
            if (Config.keyCodes[2] != direction && Config.keyCodes[3] != direction) {
                if (Config.keyCodes[4] == direction || Config.keyCodes[5] == direction) {
                    int size = this.children.size();
                    for (int i = 0; i < size; ++i) {
                        Widget candidate = (Widget) this.children.elementAt(i);
                        int gap;
                        int score;
                        // Index 4 looks above the source and index 5 below; candidates with a
                        // negative gap are skipped. The score is the gap times 5 plus the centre
                        // offset across, so distance along the key's axis dominates. For example,
                        // gap 10 with offset 30 scores 80, beating gap 20 with offset 0 at 100.
                        if (source != candidate && isFocusable(candidate)
                                && (gap = Config.keyCodes[4] == direction ? source.getY() - candidate.getBottom() : candidate.getY() - source.getBottom()) >= 0
                                && (score = gap * 5 + Math.abs(candidate.getCenterX() - source.getCenterX())) < bestScore) {
                            bestScore = score;
                            best = candidate;
                        }
                    }
                }
            } else {
                int size = this.children.size();
                for (int i = 0; i < size; ++i) {
                    Widget candidate = (Widget) this.children.elementAt(i);
                    int gap;
                    if (source != candidate && isFocusable(candidate)
                            && (gap = Config.keyCodes[2] == direction ? source.getX() - candidate.getRight() : candidate.getX() - source.getRight()) >= 0) {
                        // Index 2 looks left and index 3 right. A candidate is skipped when its
                        // vertical centre offset exceeds twice its horizontal one. The score is
                        // the gap plus twice the vertical offset. For example, gap 8, vertical
                        // offset 10 and horizontal offset 40 qualify with a score of 28.
                        int offset = Math.abs(candidate.getCenterY() - source.getCenterY());
                        int score;
                        if (offset <= Math.abs(candidate.getCenterX() - source.getCenterX()) * 2 && (score = gap + (offset << 1)) < bestScore) {
                            bestScore = score;
                            best = candidate;
                        }
                    }
                }
            }

            boolean moved = false;
            if (best != null) {
                moved = true;
                // A nested container repeats the search inside itself from the same source, and
                // takes focus only if it found a target of its own.
                if (1 == best.getKind()) {
                    moved = ((ContainerPanel) best).findNeighbor(direction, source);
                }

                if (moved) {
                    best.setFocused(true);
                }
            }

            return moved;
        }

        return this.focusNext();
    }

    /**
     * The focused child handles the key first; if it declines, focus moves to a neighbour in that
     * key's direction. Returns false when there is no enabled focused child.
     */
    public boolean handleAction(int keyCode) {
        if (this.focused != null && this.focused.isEnabled()) {
            if (this.focused.handleAction(keyCode)) {
                return true;
            }

            return this.findNeighbor(keyCode, this.focused);
        }

        return false;
    }

    public final int getDepth() {
        return this.depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void onStart() {
    }

    /**
     * Once any item is queued here, getLastItem uses this queue instead of lastItem.
     */
    public final void addToRow(Widget target) {
        if (this.pendingItems == null) {
            this.pendingItems = new Vector(3);
        }

        this.pendingItems.addElement(target);
    }

    // Stacks the enabled row items vertically below the first one.
    public final void layoutRow() {
        if (this.pendingItems != null && 0 != this.pendingItems.size()) {
            Widget firstItem = (Widget) this.pendingItems.elementAt(0);
            // Stacking starts at the first item's y even if that item is disabled, and each
            // enabled item goes 2 pixels below the previous bottom edge. For example, a bottom
            // edge of 60 puts the next enabled item at y 62.
            int cursorY = firstItem.y;
            int count = this.pendingItems.size();

            for (int i = 0; i < count; ++i) {
                Widget item;
                if ((item = (Widget) this.pendingItems.elementAt(i)).isEnabled()) {
                    item.y = (short) cursorY;
                    cursorY = item.getBottomEdge() + 2;
                }
            }
        }
    }

    /**
     * With queued row items, returns the last enabled one, or null when all are disabled.
     * Otherwise returns the lowest child found while loading.
     */
    private Widget getLastItem() {
        if (this.pendingItems != null && this.pendingItems.size() != 0) {
            int count = this.pendingItems.size();

            for (int i = count - 1; i >= 0; --i) {
                Widget item;
                if ((item = (Widget) this.pendingItems.elementAt(i)).isEnabled()) {
                    return item;
                }
            }

            return null;
        } else {
            return this.lastItem;
        }
    }

    public void relayout() {
        this.centerHorizontally();
        this.centerVertically();
    }

    /**
     * Shifts every registered child, disabled ones included. The panel's own x moves only when it
     * is nested; a top-level panel keeps its x, so callers such as centerHorizontally store it
     * themselves.
     */
    public final void moveX(int dx) {
        if (dx != 0) {
            int count = this.registry.reset();

            for (int i = 0; i < count; ++i) {
                Widget item = (Widget) this.registry.nextKey();
                item.moveX(dx);
            }

            if (this.listener != null) {
                super.moveX(dx);
            }
        }
    }

    /**
     * Scrolling relies on this: for a top-level panel, the children move while the panel and its
     * content band stay put. The help and command buttons are not registered, so they must be
     * moved separately.
     */
    public final void moveY(int dy) {
        if (dy != 0) {
            int count = this.registry.reset();

            for (int i = 0; i < count; ++i) {
                Widget item = (Widget) this.registry.nextKey();
                item.moveY(dy);
            }

            if (this.listener != null) {
                super.moveY(dy);
            }
        }
    }

    /**
     * Centres only when the panel is narrower than the screen. For example, width 200 on a 240
     * screen gives x 20, and children shift by 20 minus the old x. The buttons are moved before
     * the new x is stored.
     */
    public final void centerHorizontally() {
        int newX;
        if ((newX = (GameView.screenWidth - this.width) / 2) > 0) {
            int dx = newX - this.x;
            this.moveX(dx);
            if (this.helpButton != null) {
                this.helpButton.moveX(dx);
            }

            if (this.commandButton != null) {
                this.commandButton.moveX(dx);
            }

            this.x = (short) newX;
        }
    }

    /**
     * Same as centerHorizontally, on the vertical axis; a panel as tall as the screen or taller is
     * left in place.
     */
    private void centerVertically() {
        int newY;
        if ((newY = (GameView.screenHeight - this.height) / 2) > 0) {
            int dy = newY - this.y;
            this.moveY(dy);
            if (this.helpButton != null) {
                this.helpButton.moveY(dy);
            }

            if (this.commandButton != null) {
                this.commandButton.moveY(dy);
            }

            this.y = (short) newY;
        }
    }

    /**
     * Resizes the panel to end 29 pixels (23 plus 6) below the lowest item, capped at the screen
     * height, then recentres it vertically. For example, y 0, last bottom 200 and screen 320 give
     * height 229 with flag 2 set.
     */
    public final void fitToBottom() {
        Widget last;
        if ((last = this.getLastItem()) == null) {
            return;
        }

        int bottom = last.getBottomEdge();
        int newHeight = Math.min(GameView.screenHeight, bottom - this.y + 23 + 6);
        this.setHeight(newHeight);
        if (newHeight < GameView.screenHeight) {
            this.flags2 = (byte) (this.flags2 | 2);
        } else {
            // -3 has every bit set except bit 2, so this clears flag 2 alone.
            this.flags2 = (byte) (this.flags2 & -3);
        }

        this.centerVertically();
    }

    /**
     * Scrolls one line, or further when the focused child sticks out of the content band. Down:
     * content bottom 174 and focused bottom 190 give overflow 16, so the step is 17. Up: focused y
     * 20 and content top 26 give overflow -6, so the step is 7.
     */
    public void scrollForKey(int keyCode) {
        int step;
        int overflow;
        if (Config.keyCodes[5] == keyCode) {
            step = Config.lineHeight;
            if (this.focused != null && (overflow = this.focused.getBottom() - this.getContentBottom()) + 1 > 0) {
                step = overflow + 1;
            }

            this.scrollDown(step);
        } else if (Config.keyCodes[4] == keyCode) {
            step = Config.lineHeight;
            if (this.focused != null && (overflow = this.focused.getY() - this.getContentTop()) - 1 < 0) {
                step = -overflow + 1;
            }

            this.scrollUp(step);
        }
    }

    /**
     * Moves all children up while the lowest item still extends past the content bottom. The
     * scroll bar offset is how far the topmost item sits above the content top, never negative.
     * Returns false at the end or when there are no extent items.
     */
    private boolean scrollDown(int amount) {
        Widget last = this.getLastItem();
        if (last != null && this.bottomItem != null) {
            int contentBottom = this.getContentBottom();
            if (last.getBottomEdge() - contentBottom <= 0) {
                return false;
            }

            this.moveY(-amount);
            int offset = Math.max(0, this.getContentTop() - this.bottomItem.y);
            this.scrollBar.scrollTo(offset);
            return true;
        }

        return false;
    }

    /**
     * Scrolls down one line and reports whether it moved.
     */
    public final boolean isEditable() {
        return this.scrollDown(Config.lineHeight);
    }

    /**
     * Stops once the topmost item's top is at or below the content top.
     */
    private boolean scrollUp(int amount) {
        if (this.getLastItem() != null && this.bottomItem != null) {
            if (this.bottomItem.y - this.getContentTop() >= 0) {
                return false;
            }

            this.moveY(amount);
            int offset = Math.max(0, this.getContentTop() - this.bottomItem.y);
            this.scrollBar.scrollTo(offset);
            return true;
        }

        return false;
    }

    /**
     * Both this and isSelectable scroll up one line and report whether they moved.
     */
    public final boolean isLocked() {
        return this.scrollUp(Config.lineHeight);
    }

    public final boolean isSelectable() {
        return this.scrollUp(Config.lineHeight);
    }

    public final boolean isDraggable() {
        return this.scrollDown(Config.lineHeight);
    }

    /**
     * Offers the gesture to children flagged 262144 whose bounds, right and bottom edges included,
     * contain the start point, last first. Stops at the first child that handles it.
     */
    public final boolean handleGesture(int startX, int startY, int endX, int endY, int gestureMode) {
        int childCount = this.children.size();

        for (int i = childCount - 1; i >= 0; --i) {
            Widget child;
            if ((child = (Widget) this.children.elementAt(i)).isFlagged(262144) && startX >= child.x && startX <= child.x + child.width && startY >= child.y && startY <= child.y + child.height && child.handleGesture(startX, startY, endX, endY, gestureMode)) {
                return true;
            }
        }

        return false;
    }

    static {
        // Measured once, so the soft-key bar width is fixed for the life of the class.
        backWidth = (byte) Config.smallFont.stringWidth("返回");
    }
}
