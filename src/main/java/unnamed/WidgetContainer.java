/*
 * Builds a screen or nested panel of widgets, which can be loaded from a binary ".ui" resource and
 * then painted, scrolled and driven by keys and touch. loadFrom creates the children and registers
 * each through addItem: pageCache keeps every child by ownerId, and visibleWidgets keeps the
 * enabled ones in add order for painting and hit testing. Focus is held in focused and is changed
 * by moveFocus, focusNext and widget events that arrive through onWidgetEvent. Scrolling shifts
 * all children through moveY and keeps the scroll bar offset in step. A container whose listener
 * is null is top level: only it sets the paint clip, closes its window and paints the chain of
 * open popup menus.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WidgetContainer extends Widget implements DataHandler {

	/**
	 * Bits kept in flags2 and tested with hasFlag. They pick the frame style and change how much
	 * of the height getContentTop and getContentBottom reserve for the title bar and the button
	 * bar.
	 */
	private static final byte FLAG_PANEL = 1;
	private static final byte FLAG_SCROLL_SHADOW = 16;
	private static final byte FLAG_DRAW_SHADOW = 2;
	private static final byte FLAG_MODAL = 4;

    private static final byte FLAG_OVERLAY = 32;

    private static final byte FLAG_HIDDEN_FRAME = 8;

    /**
     * Enabled children in the order they were added. Painting walks the list forward, so later
     * widgets draw on top, and pointer handling walks it backward so the topmost widget is hit
     * first.
     */
    private Vector visibleWidgets;
    private String caption;
    private ListItem helpButton;
    private ListItem backButton;
    /**
     * Every child ever added, keyed by ownerId; the first widget registered under an id is kept.
     * Focus search, findItem and the moveX/moveY shifts all go through it, disabled children
     * included.
     */
    private KeyValueIterator pageCache;
    public Widget focused;
    public NetManager fonts;
    public WidgetContainer parent;
    private String leftLabel;
    private String rightLabel;
    private String text;
    public GameUi theme;
    /**
     * Colored title parts built by parseSegments. They are painted after the plain title text,
     * centered as a single run.
     */
    private Vector segments;
    /**
     * Pixel width of the default right-label string in the small font, measured once in the static
     * block. paintLabels uses it to size both soft-key bars.
     */
    public static final byte backLabelWidth;
    private Selector menu;
    /**
     * Time showMenuAt was last called; paintMenuChain only draws a menu once more than 500 ms have
     * passed since then.
     */
    private long openedTime;
    private Sprite customContent;
    private byte flags2;
    /**
     * Maps a key index from dispatchKey to the widget that receives that key press.
     */
    private IntHashtable overlays;
    public int depth;
    /**
     * Children stacked vertically by layoutChildren; when present, the last enabled one replaces
     * lastItem as the content end used by scrolling.
     */
    private Vector itemList;
    private ScrollBar scroller;
    /**
     * Set by loadFrom to the child with the greatest bottom edge; it is the content end used for
     * scrolling when itemList is empty.
     */
    private Widget lastItem;
    /**
     * Set by loadFrom to the child with the smallest posY, the top of the content. Scroll offsets
     * are measured from it.
     */
    private Widget bottomItem;
    
    public final Widget getFocused() {
        return focused;
    }
    public final void setCaption(String s) {
        caption = s;
    }
    /**
     * The button is centered across the container and placed 35 px above its bottom. For example,
     * with the container at x 0 and width 240, and the button width of 80, posX is 0 + (160 >> 1)
     * = 80. It is placed once, so a later change of width is not reflected until centerHorizontal
     * or centerVertical shift it.
     */
    public final void initHelpButton() {
        helpButton = new ListItem("\u5e2e\u52a9", 80, 35);
        helpButton.addFlags(262144);
        helpButton.color = 16316576;
        int j = 5880912;
        int i = 10;
        Sprite imgItem = new Sprite(j, i);
        ListItem p2= helpButton;
        p2.trailingIcon = imgItem;
        helpButton.posX = (short)(super.posX + (width - helpButton.width >> 1));
        helpButton.posY = (short)(super.posY + height - 35);
    }
	
	public final void setHelpEnabled(boolean z) {
		if (helpButton != null) {
			helpButton.setEnabled(z);
		}
	}

	/**
	 * Sized to its icon and placed 5 px in from the top-right corner; this.width is needed because
	 * the local width holds the icon width.
	 */
	public final void initBackButton() {
        Sprite image = new Sprite(6230000);
        int width = image.getWidth();
        int height = image.getHeight();
        backButton = new ListItem("", width, height);
        backButton.addFlags(262144);
        backButton.centerIcon = image;
        backButton.posX = (short)(super.posX + this.width - width - 5);
        backButton.posY = (short)(super.posY + 5);
	}
    /**
     * Sets the default left and right soft-key labels. It binds the scroll bar to this container,
     * so the bar is available before any content is loaded.
     */
    public WidgetContainer(){
    	super(0 ,0);
        visibleWidgets = new Vector(5);
        fonts = NetManager.getInstance();
        segments = null;
        theme = GameUi.getInstance();
        pageCache = new KeyValueIterator();
        leftLabel = "\u64cd\u4f5c";
        rightLabel = "\u8fd4\u56de";
        scroller = new ScrollBar(this);
    }
	
	/**
	 * Builds the path as root + resId + ".ui", using the compact root on compact screens, then
	 * reads the whole stream into memory and parses it with loadFrom. Returns false only when the
	 * resource cannot be opened; an IOException while reading is swallowed and the method still
	 * returns true.
	 */
	public final boolean loadUi(int resId) {
		String resRoot = Config.resourcePaths[1];
        if (MainCanvas.isCompact) {
            resRoot = "/res/ui360/";
        }
        StringBuffer path = new StringBuffer(resRoot);
        path.append(resId);
        path.append(".ui");
        try {
            InputStream stream = Config.openResource(path.toString());
            if (stream == null) {
                return false;
            }
			byte[] data = new byte[stream.available()];
			new DataInputStream(stream).readFully(data);
			DataReader source = new DataReader(data);
            loadFrom(source);
            stream.close();
            source.close();
        } catch (IOException e) {   
        	// Ignore
        }
        return true;
	}
	
    public final byte getType() {
        return 1;
    }
    public final void setParent(WidgetContainer parent) {
        this.parent = parent;
    }
    /**
     * A title that contains "*" is split into colored parts in segments, and text is left
     * unchanged; any other title is stored as plain text.
     */
    public final void setTitle(String s) {
        if (-1 != s.indexOf("*")) {
            if (segments == null) {
                segments = new Vector();
            } else {
                segments.removeAllElements();
            }
            parseSegments(s);
        } else {
            text = s;
        }
    }
    public final String getTitle() {
        return text;
    }
    public final void setLeftLabel(String leftLabel) {
        this.leftLabel = leftLabel;
    }
    public final String getLeftLabel() {
        return leftLabel;
    }
    public final void setRightLabel(String rightLabel) {
        this.rightLabel = rightLabel;
    }
    public void handleEvent(PacketList packet) {}

    protected void onLoaded() {}

    // Splits the text at "*<digit>" markers; the digit selects the color of the following part.
    private void parseSegments(String text) {
        if (text == null) {
            return;
        }
        int last = 0;
        int textLen = text.length();
        byte color = 0;
        for (int i = 0; i < textLen; i++) {
            if ('*' == text.charAt(i)) {
                int next = i + 1;
                if (next < textLen) {
                    char c = text.charAt(next);
                    if (Character.isDigit(c)) {
                        if (last < i) {
                            TextLine line = new TextLine(text.substring(last, i));
                            line.color = GameConfig.colorOf(color);
                            segments.addElement(line);
                        }
                        last = i + 2;
                        color = Byte.parseByte(String.valueOf(c));
                        i++;
                    }
                }
            }
        }
        if (last < textLen) {
        	TextLine line = new TextLine(text.substring(last));
            line.color = GameConfig.colorOf(color);
            segments.addElement(line);
        }
    }

    /**
     * With FLAG_SCROLL_SHADOW the fill covers the full height less the 39 px button bar. Otherwise
     * it starts below the 26 px title area and leaves 65 px in all, for the title band and the
     * bottom bar. FLAG_DRAW_SHADOW fills the 36 px bottom band as well.
     */
    protected void paintBackground(Graphics g) {
        g.setColor(GameConfig.clientId);
        if (hasFlag(FLAG_SCROLL_SHADOW)) {
        	g.fillRect(super.posX, super.posY, width, height - 36 - 3);
        } else {
        	g.fillRect(super.posX, super.posY + 3 + 23, width, height - 59 - 6); 
        }
        if (hasFlag(FLAG_DRAW_SHADOW)) {
            g.fillRect(super.posX, super.posY + height - 36 - 3, width, 36);
        }
    }

    /**
     * Without FLAG_SCROLL_SHADOW the title band is filled and its decoration is drawn twice, once
     * mirrored at the right edge. The frame is only drawn when both style images load. Without
     * FLAG_DRAW_SHADOW it also adds the separator lines, the bottom bar and the caption, centered
     * on the screen rather than on the container.
     */
    protected void paintButtons(Graphics g) {
        g.setColor(GameConfig.clientId);
        if (!hasFlag(FLAG_SCROLL_SHADOW)) {
        	g.fillRect(super.posX + 21, super.posY + 3, width - 42, 23);
            ImageSprite scrollTopOverlay = ImageLoader.getImage(110000);
            if (scrollTopOverlay != null) {
            	scrollTopOverlay.drawAt(g, super.posX + 30, super.posY + 5);
            	scrollTopOverlay.drawFlipped(g, super.posX + width - scrollTopOverlay.image.getWidth() - 30, super.posY + 5, 2);
            }
        }
        ImageSprite styleTop = ImageLoader.getImage(100000);
        ImageSprite styleBottom = ImageLoader.getImage(120000);
        if (styleTop == null || styleBottom == null) {
        	return;
        }
        if (!hasFlag(FLAG_DRAW_SHADOW)) {
            g.setColor(GameConfig.sessionId);
            if (!hasFlag(FLAG_SCROLL_SHADOW)) {
                g.drawLine(super.posX, super.posY + styleTop.image.getHeight(), super.posX + width, super.posY + styleTop.image.getHeight());
            }
            GameUtils.fillRect(g, super.posX , super.posY + height - 36 - 3, width, 36, GameConfig.clientId);
            if (caption != null) {
                g.setColor(GameConfig.colorWhite);
                g.drawString(caption, (MainCanvas.screenWidth >> 1) - (Config.smallFont.stringWidth(caption) >> 1), MainCanvas.screenHeight - 36, 0);
            }
            ImageLoader.drawNineSlice(g, styleTop, styleBottom, super.posX, super.posY, width, height);
            g.setColor(GameConfig.sessionId);
            int i = super.posY + height - 36;
            g.drawLine(super.posX + styleBottom.image.getHeight(), i , super.posX + width - styleBottom.image.getHeight(), i);
            return;
        }
        ImageLoader.drawNineSlice(g, styleTop, styleBottom, super.posX, super.posY, width, height);
    }

    /**
     * px == -1 means no pointer is active. A label is drawn pressed (state 2) when the pointer is
     * in the bottom 35 px strip, within 45 px of its side of the screen. Both bars are
     * backLabelWidth + 10 wide.
     */
    public void paintLabels(Graphics g, int px, int py) {
    	 int labelH = 35;
    	 
        int baseY = MainCanvas.screenHeight - labelH;
        
        if (leftLabel.length() > 0) {
            int pad = 10;
            int leftState = 0;
            if (px != -1 && px < (labelH + pad) && py >= baseY) {
                leftState = 2;
            }
            
            int rectW = backLabelWidth + pad;
            GameUtils.drawBar(g, 2, baseY, rectW, (byte)leftState);
            GameUtils.drawShadowedString(g, leftLabel, 7, baseY + (labelH - Config.lineHeight) / 2, 16316576);
        }
        
        if (rightLabel.length() > 0) {
            int pad = 10;
            int rightState = 0;
            if (px != -1 && px >= (MainCanvas.screenWidth - (labelH + 10)) && py >= baseY) {
                rightState = 2;
            }
            
            int rectW = backLabelWidth + pad;
            int rectX = MainCanvas.screenWidth - backLabelWidth - 8 + 1;
            GameUtils.drawBar(g, rectX -5, baseY, rectW, (byte)rightState);
            GameUtils.drawShadowedString(g, rightLabel, rectX, baseY + (labelH - Config.lineHeight) / 2, 16316576);
        }
    }

    /**
     * Feeds the scroll bar with the viewport and the content span. The span runs from min(content
     * top, bottomItem.posY) to max(content bottom, the last item's bottom edge). For example, with
     * a top of 26, a bottom of 282 and items covering 10 to 500, the viewport is 256 px and the
     * span is 490 px. Nothing is drawn without both a last item and bottomItem.
     */
    protected void paintContent(Graphics g) {
        Widget focus = findLastVisible();
        if (focus == null || bottomItem == null) {
            return;
        }
        int clipTop = getContentTop();
        int contentBottom = getContentBottom();
        int end = getBottomEdge();
        if (customContent == null) {
            // This reserve mirrors getContentBottom: 38 px for the default frame, 3 px for panel
            // or shadowed styles, and none for a hidden frame.
            if (!hasFlag(FLAG_PANEL) && !hasFlag(FLAG_DRAW_SHADOW)) {
                if (!hasFlag(FLAG_HIDDEN_FRAME)) {
                    end -= 36 + 2;
                }
            } else {
                end -= 3;
            }
        }
        int contentHeight = end - clipTop;
        int top = Math.min(clipTop, bottomItem.posY);
        int bottom = Math.max(contentBottom, focus.getBottomEdge());
        int totalHeight = bottom - top;
        scroller.paintBar(g, clipTop, contentHeight, contentBottom - clipTop, totalHeight);
    }

    public final void showMenu(String[] items) {
        showMenuAt(items, MainCanvas.screenWidth - 6);
    }

    public final boolean hasItems() {
        if (menu == null || menu.getItemCount() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * The menu is placed beside the focused widget: to its left if it fits, else to its right,
     * else centered. Vertically it goes above, else below, else against the screen edge nearer the
     * widget's center. For example, with focused x 50 and a menu width of 40, left is 9 > 0, so
     * the menu sits at x 9. A null items array leaves an empty menu, which hasItems reports as
     * false.
     */
    public final void showMenuAt(String[] items, int width) {
        openedTime = System.currentTimeMillis();
        if (menu == null) {
            menu = new Selector(0, 0);
        }
        menu.reset();
        if (items == null) {
            return;
        }
        menu.setSize(width, 1);
        int count = items.length;
        for (int i = 0; i < count; i++) {
            menu.appendLine(items[i]);
        }
        menu.computeHeight();
        menu.updateLayout();
        int centerX;
        int centerY;
        if (focused != null) {
            int left = focused.getX() - menu.width - 1;
            if (left > 0) {
                centerX = left;
            } else if ((focused.getRight() + menu.width + 1) < MainCanvas.screenWidth) {
                centerX = focused.getRight() + 1;
            } else {
                centerX = (MainCanvas.screenWidth - menu.width) >> 1;
            }
            int top = focused.getY() - menu.height - 2;
            if (top > 0) {
                centerY = top;
            } else if (focused.getBottom() + menu.height + 2 < MainCanvas.screenHeight) {
                centerY = focused.getBottom() + 2;
            } else if (focused.getCenterY() < (MainCanvas.screenHeight >> 1)) {
                centerY = 2;
            } else {
                centerY = MainCanvas.screenHeight - menu.height - 2;
            }
        } else {
            centerX = (MainCanvas.screenWidth - menu.width) >> 1;
            centerY = (MainCanvas.screenHeight - menu.height) >> 1;
        }
        menu.setPosition(centerX, centerY);
    }

    /**
     * Walks down the chain of focused child containers (type 1), painting the open menu of each
     * level, so a menu opened in a nested panel draws above everything else.
     */
    private void paintMenuChain(Graphics graphics, int x, int y) {
        WidgetContainer current = this;
        while (current != null) {
            if (current.menu != null && current.menu.getItemCount() > 0 && System.currentTimeMillis() - current.openedTime > 500) {
                ImageLoader.drawPanel(graphics, current.menu.posX - 1, current.menu.posY, current.menu.width + 2, current.menu.height + 1);
                graphics.setColor(GameConfig.focusColor);
                graphics.drawRect(current.menu.posX - 1, current.menu.posY - 2, current.menu.width + 2, current.menu.height + 4);
                current.menu.paint(graphics, x, y);
            }
            if (null != current.focused && 1 == current.focused.getType()) {
                current = (WidgetContainer) current.focused;
            } else {
                return;
            }
        }
    }
    
    public final void setContent(Sprite image) {
        customContent = image;
    }
    public final void addFlag(byte flag) {
        flags2 |= flag;
    }
    /**
     * True if any bit of the given mask is set, so a combined mask matches on any one of its bits.
     */
    public final boolean hasFlag(byte flag) {
        if ((flags2 & flag) != 0) {
            return true;
        }
        return false;
    }
    /**
     * Only the default framed style with a title bar reserves the 26 px title area; overlay,
     * panel, hidden-frame, scroll-shadow and custom-content styles start content at posY.
     */
    protected int getContentTop() {
            int top = super.posY;
            if (!hasFlag(FLAG_SCROLL_SHADOW) && customContent == null && !hasFlag(FLAG_PANEL) && !hasFlag(FLAG_HIDDEN_FRAME) && !hasFlag(FLAG_OVERLAY)) {
                top += 26;
            }
            return top;
        }
    /**
     * Custom content uses the full height. The default frame without FLAG_DRAW_SHADOW reserves 38
     * px for the button bar, and panel or shadowed styles reserve 3 px.
     */
    protected int getContentBottom() {
            int bottom = getBottomEdge();
            if (customContent != null) {
                return bottom;
            }
            if (!hasFlag(FLAG_PANEL) && !hasFlag(FLAG_DRAW_SHADOW)) {
                if (!hasFlag(FLAG_HIDDEN_FRAME)) {
                    bottom -= 38;
                }
            } else {
                bottom -= 3;
            }
            return bottom;
        }
    /**
     * Paint order matters. The frame or background is drawn first. Then the children and the
     * scroll bar are drawn inside the clip, which only a top-level container pushes and pops.
     * Soft-key labels, the help and back buttons and the menu chain come last, outside the clip,
     * so they are never cut off.
     */
    public void paint(Graphics g, int arg1, int arg2) {
        if (!hasFlag(FLAG_HIDDEN_FRAME)) {
            if (hasFlag(FLAG_OVERLAY)) {
                ImageLoader.drawPanel(g, super.posX, super.posY, width, height);
        	} else if (customContent != null) {
                int tx = super.posX + ((width - customContent.getWidth()) / 2);
                int ty = super.posY + ((height - customContent.getHeight()) / 2);
                customContent.paint(g, tx, ty);
            } else if (hasFlag(FLAG_PANEL)) {
                ImageLoader.drawFramedImage(g, 320000, 330000, 340000, super.posX, super.posY, width, height);
            } else {
                paintBackground(g);
                if (hasFlag(FLAG_MODAL)) {
                    ImageLoader.drawFramedImage(g, 700000, 710000, 720000, super.posX + 4, super.posY + 26, width - 8 - ScrollBar.barWidth, height - 52);
                }
            }
        }
        if (listener == null) {
        	ClipStack.pushClip(g, super.posX, super.posY, width, height);
        }
        paintItems(g, arg1, arg2);
        if (customContent == null && !hasFlag(FLAG_PANEL) && !hasFlag(FLAG_HIDDEN_FRAME) && !hasFlag(FLAG_OVERLAY)){
        	paintButtons(g);
        }
        paintContent(g);
        // The title is drawn only when FLAG_SCROLL_SHADOW is off. Plain text and segments are both
        // drawn at the same y position if both are set.
        if (!hasFlag(FLAG_SCROLL_SHADOW)) {
        	Graphics graphics = g;
    		WidgetContainer n = this;
            if (null != n.text) {
            	GameUtils.drawShadowedString(graphics, n.text.toString(), super.posX + (n.width - Config.smallFont.stringWidth(n.text.toString())) / 2, super.posY + 4, 0xFFFFFF);
            	}
			    if (n.segments != null && n.segments.size() != 0) {
			        // Two passes: the first sums the segment widths, so the second can start at
			        // (width - total) / 2 and advance by each part's width.
			        int totalWidth = 0;
			        byte i = 0;
			        while (true) {
			            if (i < n.segments.size()) {
			            	TextLine part = (TextLine) n.segments.elementAt(i);
			                totalWidth += part.textWidth;
			                    i++;
			            } else {
					            int accum = 0;
					            byte j = 0;
					            while (true) {
					                if (j >= n.segments.size()) {
					                        break;
					                        }
					                    	TextLine part = (TextLine) n.segments.elementAt(j);
						                GameUtils.drawShadowedString(graphics, part.text, super.posX + (n.width - totalWidth) / 2 + accum, super.posY + 4, part.color);
						                accum += part.textWidth;
						                    j++;
						            }
				                break;
			            }
			        }
			    }
		}
        if (listener == null) {
            ClipStack.popClip(g);
        }
        paintLabels(g, arg1, arg2);
        if (helpButton != null && helpButton.isEnabled()) {
            helpButton.paint(g, arg1, arg2);
        }
        if (backButton != null) {
            backButton.paint(g, arg1, arg2);
        }
        if (listener == null) {
        	paintMenuChain(g, arg1, arg2);
        }
    }

    /**
     * Maps a raw key code to a key index. Entries 2 to 18 of the key table map to their own index;
     * entry 39 maps to 7 and entry 28 maps to 8. A match in GameConfig.keyCodes2 maps to its
     * position + 9, searched from the end. Returns whatever dispatchKey returns, or false if no
     * key matched.
     */
    public final boolean handleNumericKey(int keyCode) {
        int kindex;
        for (kindex = 2; kindex <= 18; kindex++) {
            if (keyCode == Config.keyCodes[kindex]) {
                return dispatchKey(kindex);
            }
        }
        if (keyCode == Config.keyCodes[39]) {
            return dispatchKey(7);
        } else if (keyCode == Config.keyCodes[28]) {
            return dispatchKey(8);
        } else {
            kindex = GameConfig.keyCodes2.length - 1;
            while (kindex >= 0) {
                if (keyCode == Config.keyCodes[GameConfig.keyCodes2[kindex]]) {
                    return dispatchKey(kindex + 9);
                }
                kindex--;
            }
            return false;
        }
    }
    protected void onBeforeShow() {}

    /**
     * isKeyConsumed can stop the key entirely. The numeric dispatch result is ignored, and focus
     * movement is tried before the focused widget gets the command. scrollOnKey runs after the
     * focus has moved, so the view can follow the new focus.
     */
    private void processKey(int keyCode) {
        if (isKeyConsumed(keyCode)) {
            return;
        }
        handleNumericKey(keyCode);
        if (!onSpecialKey(keyCode)) {
            if (focused != null) {
                focused.handleCommand(keyCode);
            }
        }
        scrollOnKey(keyCode);
    }
    /**
     * Direction keys (table entries 2 to 5) are fully processed on release and count as handled.
     * Entries 1 and 6 are passed to the focused widget's release handler. Every other key is
     * handled only if handleKeyHook claims it.
     */
    public final boolean handleKeyRelease(int keyCode) {
        boolean found = false;
        if (Config.keyCodes[2] != keyCode && Config.keyCodes[3] != keyCode && Config.keyCodes[4] != keyCode && Config.keyCodes[5] != keyCode) {
            if (Config.keyCodes[1] == keyCode || Config.keyCodes[6] == keyCode) {
                if (focused != null) {
                    return focused.handleKeyRelease(keyCode);
                }
                return false;
            }
        } else {
        	processKey(keyCode);
            found = true;
        }
        if (handleKeyHook(keyCode)) {
            return true;
        } else if (found) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The back key calls onBack and still falls through to processKey. Entry 1 stops early when
     * hasMore returns true, and entry 6 stops early when tryScroll succeeds.
     */
    public final void handleCommand(int keyCode) {
        if (keyCode == Config.keyCodes[0]) {
            onBack();
        } else if (keyCode == Config.keyCodes[1]) {
            if (hasMore()) {
                return;
            }
        } else if (Config.keyCodes[6] == keyCode && tryScroll()) {
            return;
        }
        processKey(keyCode);
    }
    public final void refresh() {
        onBeforeShow();
    }
    /**
     * Binds an already loaded child, found by ownerId, to a key index; unknown ids are ignored.
     */
    public final void attachWidget(int position, int widgetId) {
        Widget item = findItem(widgetId);
        if (item != null) {
            addOverlay(position, item);
        }
    }
    public final void addOverlay(int position, Widget item) {
        if (overlays == null) {
            overlays = new IntHashtable(1);
        }
        overlays.put(position, item);
    }
    public final void clearOverlays() {
        if (overlays != null) {
            overlays.clear();
        }
    }
    /**
     * A hit starts the button's press timer and calls onHelp. The bounds test passes the left and
     * right edges first, then the top and bottom edges.
     */
    public final boolean handleHelpTouch(int x, int y) {
        if (helpButton == null) {
            return false;
        } else if (GameUtils.isInside(x, y, helpButton.posX, helpButton.getRightEdge(), helpButton.posY, helpButton.getBottomEdge())) {
            helpButton.startPressTimer();
            onHelp();
            return true;
        } else {
            return false;
        }
    }
    /**
     * A hit closes the window through notifyClosed, so it has an effect only on a top-level
     * container.
     */
    public boolean handleBackTouch(int x, int y) {
        if (backButton == null) {
            return false;
        } else if (GameUtils.isInside(x, y, backButton.posX, backButton.getRightEdge(), backButton.posY, backButton.getBottomEdge())) {
            notifyClosed();
            return true;
        } else {
            return false;
        }
    }
    public void onHelp() {}

    /**
     * With a help button, index 7 always goes to help before the overlays are checked. An overlay
     * widget must be enabled and focusable. It takes focus after the key press unless it carries
     * flag bit 524288, and its own key result is returned.
     */
    public boolean dispatchKey(int keyCode) {
    	int keyId = keyCode;
        if (helpButton != null && 7 == keyId) {
            helpButton.startPressTimer();
            onHelp();
            return true;
        } else if (overlays != null) {
            Widget item = (Widget) overlays.get(keyId);
            if (item != null && item.isEnabled() && item.isFocusable()) {
                boolean ret = item.onKeyPress(keyId);
                if (!item.hasFlag(524288)) {
                    item.setFocused(true);
                }
                return ret;
            }
        }
        return false;
    }
    protected void onItemFocus(Widget widget) {}

    protected void onDetach(Widget widget) {}

    protected void onItemSelect(Widget widget) {}

    public boolean hasMore() {
        return false;
    }
    protected boolean tryScroll() {
        return false;
    }
    public void onPointerMove(int x, int y) {}

    protected boolean handleKeyHook(int keyCode) {
        return false;
    }
    protected boolean isKeyConsumed(int keyCode) {
        return false;
    }
    
    public void onBack() {
        notifyClosed();
    }
    
    protected void onBlur(Widget widget) {}

    protected void onChange() {}
    protected void onRemove(Widget widget) {}

    public boolean confirmVector(Vector items) {
        return true;
    }
    public boolean acceptOption(ItemData equipment) {
        return true;
    }
    public boolean acceptSkill(int id, Skill skill) {
        return true;
    }
    public boolean acceptSelection(GameObject creature) {
        return true;
    }
    public void onIndexChanged(int index) {}

    public boolean validateText(int type, String text) {
        return true;
    }
    public void commitValue(int index) {}

    public boolean acceptInput(String text) {
        return true;
    }
    public void onResize() {}

    /**
     * Widgets report to their container here. Event 5 keeps visibleWidgets in step with a widget's
     * enabled state, but only for widgets registered in pageCache. If the focused widget is
     * disabled, focus is cleared and passed on by focusNext. Event 0 records a newly focused
     * widget and unfocuses the one it replaces.
     */
    public final void onWidgetEvent(int eventType, Widget widget) {
        switch (eventType) {
            case 1:
                onBlur(widget);
                return;
            case 2:
                onItemFocus(widget);
                return;
            case 3:
                onDetach(widget);
                return;
            case 5:
                Widget bw = widget;
				WidgetContainer n = this;
	            if (null == n.findItem(bw.ownerId)) {
					break;
				}
				if (bw.isEnabled()) {
					if (!n.visibleWidgets.contains(bw)) {
						n.visibleWidgets.addElement(bw);
					}
        		} else {
        			n.visibleWidgets.removeElement(bw);
        			if (n.focused == bw) {
        				n.focused.setFocused(false);
        				n.focused = null;
        				n.focusNext();
        			}
        		}
            	break;
            case 6:
                onChange();
                return;
            case 7:
                onRemove(widget);
                return;
            case 8:
                onItemSelect(widget);
                return;
            case 0:
            	Widget item = widget;
            	WidgetContainer wc = this;
                if (wc.focused == item) {
                    if (!wc.focused.isFocused()) {
                        wc.onBlur(item);
                    }
                } else {
                    if (wc.focused != null) {
                        wc.focused.setFocused(false);
                    }
                    wc.focused = item;
                    wc.onBlur(item);
                }
                break;
            default:
                return;
        }
    }
    /**
     * Input type 1 must pass the email check and type 2 the numeric check. Types 4 and 65536 must
     * be alphanumeric after trimming, and other types are not checked. Rejected input opens a
     * 2000-limit message and changes nothing. Accepted input replaces the text of a focused type 7
     * widget, and onChange fires only when the text actually changed.
     */
    public final void onEntry(String text, int inputType) {
        String input = text;
        boolean reject = false;
        switch (inputType) {
            case 1:
                if (!GameUtils.isValidEmail(input)) {
                    reject = true;
                    break;
                }
                break;
            case 2:
                if (!GameUtils.isNumeric(input)) {
                    reject = true;
                    break;
                }
                break;
            case 4:
            case 65536:
                if (!GameUtils.isAlphanumeric(input.trim())) {
                    reject = true;
                    break;
                }
                break;
        }
        if (reject) {
            ComponentFactory.getInstance().createTextFieldWithLimit("\u975e\u6cd5\u5b57\u7b26,\u8bf7\u91cd\u65b0\u8f93\u5165", 2000);
        } else if (focused != null && 7 == focused.getType()) {
            String old = focused.getText();
            focused.setText(text);
            if (!old.equals(text)) {
                onChange();
            }
        }
    }
    
    /**
     * Layout of the stream: an int id, one skipped byte, the widget's own data read by load, a
     * selection byte, three skipped bytes, a child count byte, then for each child an int id, a
     * type byte and the child's data. Only types 2, 4, 7, 11 and 12 create widgets. The selection
     * byte is an offset from ownerId; a raw 255 becomes -1 after the cast and means no preset
     * selection.
     */
    private void loadFrom(DataReader data) {
        int selId = -1;
        int id = data.readInt();
        data.read();
        load(id, data);
        byte overlaySelId = (byte) data.read();
        if (-1 != overlaySelId) {
            selId = ownerId + overlaySelId;
        }
        data.read();
        data.read();
        data.read();
        byte childCount = (byte) data.read();
        for (byte itemIndex = 0; itemIndex < childCount; itemIndex++) {
            int childId = data.readInt();
            int type = data.read();
            Widget child = null;
            switch (type) {
                case 0: break;
                case 1: break;
                case 2:
                    child = new ListItem(childId, data);
                    break;
                case 3: break;
                case 4:
                    child = new LinkedPicker(childId, data);
                    break;
                case 5: break;
                case 6: break;
                case 7:
                    child = new TextEditor(childId, data);
                    break;
                case 8: break;
                case 9: break;
                case 10: break;
                case 11:
                    child = new Selector(childId, data);
                    break;
                case 12:
                    child = new TileGrid(childId, data);
                    break;
            }
            if (child != null) {
                addItem(child);
                if (lastItem == null) {
                    lastItem = child;
                } else if (child.getBottomEdge() > lastItem.getBottomEdge()) {
                    lastItem = child;
                }
                if (bottomItem == null) {
                    bottomItem = child;
                } else if (child.posY < bottomItem.posY) {
                    bottomItem = child;
                }
            }
        }
        // A preset selection is forced into focus before onLoaded runs. focusNext is only a
        // fallback when neither that nor onLoaded set focus.
        if (-1 != selId) {
            Widget target = findItem(selId);
            if (target != null) {
                focused = target;
                focused.forceFocused();
            }
        }
        onLoaded();
        if (focused == null) {
            focusNext();
        }
    }
    /**
     * The scroll bar gets the first chance at the release. After that the topmost enabled widget
     * that is focusable and contains the point decides the result, and widgets below it are not
     * tried. Selectors with flag bit 262144 can take a drag before the containment test. A handled
     * release focuses the widget by id, unless it has bit 524288, and reports onItemFocus.
     */
    public final boolean onPointerRelease(int x, int y) {
        if (scroller.handlePointer(x, y)) {
            return true;
        } else {
            for (int i = visibleWidgets.size() - 1; i >= 0; i--) {
                Widget item = (Widget) visibleWidgets.elementAt(i);
				if (item.isEnabled()) {
					if (item.hasFlag(262144) && 11 == item.getType()) {
	                    Selector option = (Selector) item;
                
                        if (option.handleDrag(x, y)) {
                            return true;
                        }
                    }
                    if (item.isFocusable() && item.containsPoint(x, y)) {
                    	boolean result = item.onPointerRelease(x, y);
                        if (result) {
                            if (!item.hasFlag(524288)) {
                                setFocusById(item.ownerId);
                            }
                            onItemFocus(item);
                        }
                        return result;
                    }
				}
            }
            return false;
        }
    }
    /**
     * A point more than 2 px outside the bounds counts as outside, and it also triggers onBack.
     */
    public final boolean isOutside(int x, int y) {
        if (x < super.posX - 2 || x > super.posX + width + 2 || y < super.posY - 2 || y > super.posY + height + 2) {
            onBack();
            return true;
        }
        return false;
    }
    /**
     * Only enabled widgets with flag bit 262144 take presses, topmost first. If nothing contains
     * the point, the press is passed to onPointerMove instead.
     */
    public final boolean onPointerPress(int x, int y) {
        for (int i = visibleWidgets.size() - 1; i >= 0; i--) {
            Widget item = (Widget) visibleWidgets.elementAt(i);
			if (item.isEnabled() && item.hasFlag(262144)) {
                if (item.isFocusable() && item.containsPoint(x, y)) {
                    boolean result = item.onPointerPress(x, y);
                    if (result) {
                        if (!item.hasFlag(524288)) {
                            item.setFocused(true);
                        }
                        item.notifyChanged();
                    }
                    return result;
                }
            }
        }
        onPointerMove(x, y);
        return false;
    }

    public final void readFrom(DataInputStream stream) {}

    public final void onSelect(int arg1) {}
    
    /**
     * Makes this container the child's listener, so the child's events arrive in onWidgetEvent.
     * The child is also registered in pageCache (an existing id is kept) and, if enabled, in
     * visibleWidgets.
     */
    public final void addItem(Widget item) {
        int itemId = item.ownerId;
		WidgetContainer n = this;
        if (n.pageCache.get(itemId) == null) {
            n.pageCache.put(itemId, item);
        }
        Widget iw = item;
		item.listener = n;
		if (iw.isEnabled()) {
			if (!n.visibleWidgets.contains(iw)) {
				n.visibleWidgets.addElement(iw);
			}		 
		}
    } 
    /**
     * Scans pageCache in its iteration order and force-focuses the first widget that is enabled
     * and focusable, carries flag bit 262144 and lacks bit 524288. Returns false when none
     * qualifies, and focused is then left as it was.
     */
    protected boolean focusNext() {
        int itemCount = pageCache.reset();
        for (int i = 0; i < itemCount; i++) {
            Widget item = (Widget) pageCache.nextKey();
            if (item.isEnabled() && item.hasFlag(262144) && !item.hasFlag(524288) && item.isFocusable()) {
                focused = item;
                focused.forceFocused();
                return true;
            }
        }
        return false;
    }

    public void paintItems(Graphics g, int px, int py) {
        int itemCount = this.visibleWidgets.size();
        for (int i = 0; i < itemCount; i++) {
            Widget item = (Widget) this.visibleWidgets.elementAt(i);
            item.paint(g, px, py);
        }
    }
    public final Widget findItem(int targetId) {
        Widget result = (Widget) pageCache.get(targetId);
        return result;
    }
    public final int getFocusedId() {
        if (focused == null) {
            return -1;
        } else {
            return focused.ownerId;
        }
    }
    /**
     * -1 clears focus. Any other id only asks the widget to focus itself and does not assign
     * focused here; unknown ids are ignored.
     */
    public final void setFocusById(int targetId) {
        if (targetId == -1) {
            if (focused != null) {
                focused.setFocused(false);
                focused = null;
            }
        } else {
            Widget target = findItem(targetId);
            if (target != null) {
                target.setFocused(true);
            }
        }
    }
    /**
     * Nested containers have a listener and never close a window themselves.
     */
    public final void notifyClosed() {
        if (listener == null) {
            ComponentFactory.getInstance().closeWindow(ownerId);
        }
    }
    private static boolean canFocus(Widget widget) {
        if (widget.isEnabled() && widget.isFocusable() && widget.hasFlag(262144) && !widget.hasFlag(524288)) {
            return true;
        }
        return false;
    }
    public final boolean isFocusable() {
        return true;
    }
    // Picks the nearest focusable widget in the direction of the key, weighting the off-axis distance.
    private boolean moveFocus(int direction, Widget current) {
        if (direction == 0) {
            return false;
        } else if (current != null && current.isEnabled()) {
            int currentX = current.getCenterX();
            int currentY = current.getCenterY();
            Widget next = null;
            int best = 99999;
            int dy;
            Widget candidate;
            if (Config.keyCodes[2] == direction || Config.keyCodes[3] == direction) {
                for (int i = 0; i < visibleWidgets.size(); i++) {
                    candidate = (Widget) visibleWidgets.elementAt(i);
                    if (current != candidate && canFocus(candidate)) {
                        int dx = Config.keyCodes[2] == direction ? current.getX() - candidate.getRight() : candidate.getX() - current.getRight();
                        if (dx >= 0) {
                            dy = Math.abs(candidate.getCenterY() - currentY);
                            if (dy <= (Math.abs(candidate.getCenterX() - currentX) * 2)) {
                                int dist = dx + (dy * 2);
                                if (dist < best) {
                                	best = dist;
                                	next = candidate;
                                }
                            }
                        }
                    }
                }
            } else if (Config.keyCodes[4] == direction || Config.keyCodes[5] == direction) {
                for (int i = 0; i < visibleWidgets.size(); i++) {
                    candidate = (Widget) visibleWidgets.elementAt(i);
                    if (current != candidate && canFocus(candidate)) {
                        dy = Config.keyCodes[4] == direction ? current.getY() - candidate.getBottom() : candidate.getY() - current.getBottom();
                        if (dy >= 0) {
                            int dist = dy * 5 + Math.abs(candidate.getCenterX() - currentX);
                            if (dist < best) {
                                best = dist;
                                next = candidate;
                            }
                        }
                    }
                }
            }
            boolean moved = false;
            if (next != null) {
                moved = true;
                if (1 == next.getType()) {
                	WidgetContainer container = (WidgetContainer) next;
                    moved = container.moveFocus(direction, current);
                }
                if (moved) {
                    next.setFocused(true);
                }
            }
            return moved;
        } else {
            return focusNext();
        }
    }	
    /**
     * The focused widget may consume the key itself; only if it does not is the key tried as a
     * focus move.
     */
    public boolean onSpecialKey(int keyCode) {
        if (focused == null || !focused.isEnabled()) {
            return false;
        }
        if (focused.onSpecialKey(keyCode)) {
            return true;
        }
        if (!moveFocus(keyCode, focused)) {
            return false;
        } else {
            return true;
        }
    }
    public final int getDepth() {
        return depth;
    }
    public void setLevel(int newLevel) {
        depth = newLevel;
    }
    public void onEnter() {}

    public final void addChild(Widget child) {
        if (itemList == null) {
            itemList = new Vector(3);
        }
        itemList.addElement(child);
    }
    /**
     * Stacks the enabled children from the first child's posY with a 2 px gap; for example, a
     * child at 30 with a bottom edge of 50 puts the next one at 52. Disabled children keep their
     * position and take no space.
     */
    public final void layoutChildren() {
        if (itemList == null || 0 == itemList.size()) {
            return;
        }
        Widget first = (Widget) itemList.elementAt(0);
        int y = first.posY;
        for (int i = 0; i < itemList.size(); i++) {
            Widget child = (Widget) itemList.elementAt(i);
			if (child.isEnabled()) {
                child.posY = (short)(y);
                y = child.getBottomEdge() + 2;
			}
        }
    }
    /**
     * Returns null when itemList exists but every entry is disabled; lastItem is only used when
     * itemList is empty.
     */
    private Widget findLastVisible() {
        if (itemList == null || itemList.size() == 0) {
            return lastItem;
        }
        for (int i = itemList.size() - 1; i >= 0; i--) {
            Widget candidate = (Widget) itemList.elementAt(i);
            if (candidate.isEnabled()) {
                return candidate;
            }
        }
        return null;
    }
    public void center() {
        centerHorizontal();
        centerVertical();
    }
    /**
     * Every child in pageCache is shifted, disabled ones included. The container's own position
     * moves here only when it is nested; a top-level container moves its children only, so
     * scrolling leaves its frame in place.
     */
    public final void moveX(int deltaX) {
        if (deltaX == 0) {
            return;
        }
        int itemCount = pageCache.reset();
        for (int i = 0; i < itemCount; i++) {
            Widget item = (Widget) pageCache.nextKey();
            item.moveX(deltaX);
        }
        if (listener != null) {
            super.moveX(deltaX);
        }
    }
    public final void moveY(int deltaY) {
        if (deltaY == 0) {
            return;
        }
        int itemCount = pageCache.reset();
        for (int i = 0; i < itemCount; i++) {
            Widget item = (Widget)pageCache.nextKey();
            item.moveY(deltaY);
        }
        if (listener != null) {
            super.moveY(deltaY);
        }
    }
    /**
     * Target x is (screen width - width) >> 1; for example, with a screen of 240 and a width of
     * 200 it is 20. A container as wide as the screen or wider is not moved. The help and back
     * buttons are shifted separately because they are not in pageCache.
     */
    public final void centerHorizontal() {
        int centerX = MainCanvas.screenWidth - width;
        centerX >>= 1;
        if (centerX > 0) {
            int deltaX = centerX - super.posX;
            moveX(deltaX);
            if (helpButton != null) {
                helpButton.moveX(deltaX);
            }
            if (backButton != null) {
                backButton.moveX(deltaX);
            }
            super.posX = (short)centerX;
        }
    }
    public void centerVertical() {
        int centerY = MainCanvas.screenHeight - height;
        centerY >>= 1;
        if (centerY > 0) {
            int deltaY = centerY - super.posY;
            moveY(deltaY);
            if (helpButton != null) {
                helpButton.moveY(deltaY);
            }
            if (backButton != null) {
                backButton.moveY(deltaY);
            }
            super.posY = (short)centerY;
        }
    }
    /**
     * The height is the content bottom minus posY plus 29 px of padding, clamped to the screen.
     * For example, with posY 0 and a bottom of 200 on a 320 screen, it gives 229. A
     * shorter-than-screen result sets FLAG_DRAW_SHADOW, and a full-height one clears it.
     * centerVertical then moves y to (320 - 229) >> 1 = 45.
     */
    public final void adjustHeight() {
        Widget lastVisible = findLastVisible();

        if (lastVisible == null) {
            return;
        }
        int bottom = lastVisible.getBottomEdge();
        
		int paddingTop = 23;
		int paddingBottom = 6;
        int desiredHeight = bottom - super.posY + paddingTop + paddingBottom;
        
        int adjustedHeight = Math.min(MainCanvas.screenHeight, desiredHeight);
        setHeight(adjustedHeight);
        if (adjustedHeight < MainCanvas.screenHeight) {
            flags2 |= FLAG_DRAW_SHADOW;
        } else {
            flags2 &= ~FLAG_DRAW_SHADOW;
        }
        centerVertical();
    }
    /**
     * Down scrolls by one line, or by enough to reveal the focused widget's bottom plus 1 px: a
     * bottom 10 px below the content bottom gives 11. Up does the same for the top: a top 6 px
     * above the content top gives 7.
     */
    public void scrollOnKey(int keyCode) {
        if (Config.keyCodes[5] == keyCode) {
            int scrollAmount = Config.lineHeight;
            if (focused != null) {
                int overflow = focused.getBottom() - getContentBottom();
                if (overflow + 1 > 0) {
                    scrollAmount = overflow + 1;
                }
            }
            scrollBy(scrollAmount);
        } else if (Config.keyCodes[4] == keyCode) {
            int scrollAmount = Config.lineHeight;
            if (focused != null) {
                int overflow = focused.getY() - getContentTop();
                if (overflow - 1 < 0) {
                    scrollAmount = -overflow + 1;
                }
            }
            scrollPrev(scrollAmount);
        }
    }
    /**
     * Moves the children up only while the last visible item still ends below the content bottom.
     * The bar offset is then how far the content top sits below bottomItem.posY, clamped at 0.
     */
    private boolean scrollBy(int deltaY) {
        Widget last = findLastVisible();
        if (last == null || bottomItem == null) {
            return false;
        }
        int visibleBottom = getContentBottom();
        int overflow = last.getBottomEdge() - visibleBottom;
        if (overflow <= 0) {
            return false;
        }
        moveY(-deltaY);
        int consumed = Math.max(0, getContentTop() - bottomItem.posY);
        scroller.setOffset(consumed);
        return true;
    }
    public final boolean isCheckable() {
        return scrollBy(Config.lineHeight);
    }
    /**
     * The reverse of scrollBy: moves the children down only while bottomItem is still above the
     * content top.
     */
    private boolean scrollPrev(int deltaY) {
        Widget last = findLastVisible();
        if (last == null || bottomItem == null) {
            return false;
        }
        int visibleTop = getContentTop();
        int overflow = bottomItem.posY - visibleTop;
        if (overflow >= 0) {
            return false;
        }
        moveY(deltaY);
        int consumed = Math.max(0, getContentTop() - bottomItem.posY);
        scroller.setOffset(consumed);
        return true;
    }
    public final boolean isPressed() {
        return scrollPrev(Config.lineHeight);
    }
    public final boolean canScroll() {
        return scrollPrev(Config.lineHeight);
    }
    public final boolean isEditable() {
        return scrollBy(Config.lineHeight);
    }
    /**
     * Checks the topmost children first; bounds are inclusive on all four edges, and only widgets
     * with flag bit 262144 that also accept the hit themselves count.
     */
    public final boolean hitTest(int x, int y, int dx, int dy, int arg5) {
        for (int i = visibleWidgets.size() - 1; i >= 0; i--) {
            Widget item = (Widget) visibleWidgets.elementAt(i);
            if (item.hasFlag(262144) && (x >= item.posX
                    && (x <= item.posX + item.width) && (y >= item.posY)) && (y <= item.posY + item.height) && item.hitTest(x, y, dx, dy, arg5)) {
                return true;
            }
        }
        return false;
    }
    static  {
        backLabelWidth = (byte)Config.smallFont.stringWidth("\u8fd4\u56de");
    }
}
