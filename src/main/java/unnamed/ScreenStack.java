/*
 * Keeps open panels in a Vector with the last element on top; input goes to the topmost enabled
 * panel, and painting runs from the bottom up. Most input methods scan from the top and pass the
 * event only to the first enabled panel, returning its result, so lower panels never see it.
 * pushScreen removes any panel with the same id and puts the given panel on top. findTopVisible
 * gives paintFrom a start index at the topmost full-screen panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScreenStack {
    /**
     * Index 0 is the bottom panel and the last element is the top.
     */
    private Vector stack = new Vector(5);

    protected ScreenStack() {
    }

    // Index of the topmost enabled panel that covers the whole screen and has neither flag 8 nor flag 32 set
    public final int findTopVisible() {
        final int size = stack.size();
        WidgetContainer panel = null;
        for (int i = size - 1; i >= 0; i--) {
            panel = (WidgetContainer) stack.elementAt(i);
            if (panel.isEnabled()
                    && panel.width >= MainCanvas.screenWidth
                    && panel.height >= MainCanvas.screenHeight
                    && !panel.hasFlag((byte) 8)
                    && !panel.hasFlag((byte) 32)) {
                return i;
            }
        }
        // When nothing qualifies, -1 is returned; paintFrom clamps it to 0 and paints every panel.
        return -1;
    }

    public final WidgetContainer peekTop() {
        // Throws NoSuchElementException when the stack is empty.
        return (WidgetContainer) stack.lastElement();
    }

    /**
     * Removes only the topmost panel with that ownerId and reports whether one was found;
     * System.gc follows a removal.
     */
    public final boolean closeWindow(final int panelId) {
        final int size = stack.size();
        WidgetContainer panel = null;
        for (int i = size - 1; i >= 0; i--) {
            panel = (WidgetContainer) stack.elementAt(i);
            if (panel.ownerId == panelId) {
                stack.removeElementAt(i);
                System.gc();
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the point to onPointerRelease of the topmost enabled panel; returns false when no
     * panel is enabled.
     */
    public final boolean dispatchKey(final int x, final int y) {
        final int size = stack.size();
        for (int i = size - 1; i >= 0; i--) {
            final WidgetContainer panel = (WidgetContainer) stack.elementAt(i);
            if (panel.isEnabled()) {
                return panel.onPointerRelease(x, y);
            }
        }
        return false;
    }

    public final boolean dispatchPointer(final int x1, final int y1, final int x2, final int y2, final int gesture) {
        final int size = stack.size();
        for (int i = size - 1; i >= 0; i--) {
            final WidgetContainer panel = (WidgetContainer) stack.elementAt(i);
            if (panel.isEnabled()) {
                return panel.hitTest(x1, y1, x2, y2, gesture);
            }
        }
        return false;
    }

    /**
     * A tap in the 45 by 23 pixel bottom-right corner sends keyCodes[0], and one in the
     * bottom-left corner sends keyCodes[1]. Any other tap goes to back touch, then help touch,
     * then onPointerPress. Example: screen 240x320, tap at (230, 310) sends keyCodes[0]. Only the
     * topmost enabled panel handles the tap.
     */
    public final void handlePointer(final int x, final int y) {
        final int size = stack.size();
        for (int i = size - 1; i >= 0; i--) {
            final WidgetContainer panel = (WidgetContainer) stack.elementAt(i);
            if (!panel.isEnabled()) {
                continue;
            }
            if (GameUtils.isInside(x, y, MainCanvas.screenWidth - 45, MainCanvas.screenWidth, MainCanvas.screenHeight - 23, MainCanvas.screenHeight)) {
                panel.handleCommand(Config.keyCodes[0]);
            } else if (GameUtils.isInside(x, y, 0, 45, MainCanvas.screenHeight - 23, MainCanvas.screenHeight)) {
                panel.handleCommand(Config.keyCodes[1]);
            } else if (!panel.handleBackTouch(x, y)) {
                if (panel.handleHelpTouch(x, y)) {
                    return;
                }
                panel.onPointerPress(x, y);
            }
            return;
        }
    }

    public final boolean dispatchKeyCode(final int key) {
        final int size = stack.size();
        for (int i = size - 1; i >= 0; i--) {
            final WidgetContainer panel = (WidgetContainer) stack.elementAt(i);
            if (panel.isEnabled()) {
                return panel.handleKeyRelease(key);
            }
        }
        return false;
    }

    public final void dispatchCommand(final int key) {
        final int size = stack.size();
        for (int i = size - 1; i >= 0; i--) {
            final WidgetContainer panel = (WidgetContainer) stack.elementAt(i);
            if (panel.isEnabled()) {
                panel.handleCommand(key);
                return;
            }
        }
    }

    /**
     * Refreshes every panel, enabled or not, from top to bottom.
     */
    public final void updateAll() {
        final int size = stack.size();
        for (int i = size - 1; i >= 0; i--) {
            final WidgetContainer panel = (WidgetContainer) stack.elementAt(i);
            panel.refresh();
        }
    }

    /**
     * Later panels draw over earlier ones. Only the top of the stack gets the pointer position;
     * others get -1, -1, so they show no pointer state.
     */
    public final void paintFrom(final Graphics graphics, final int fromIndex, final int pointerX, final int pointerY) {
        WidgetContainer panel = null;
        final int size = stack.size();
        for (int i = Math.max(fromIndex, 0); i < size; ++i) {
            panel = (WidgetContainer) stack.elementAt(i);
            if (panel.isEnabled()) {
                if (i == size - 1) {
                    panel.paint(graphics, pointerX, pointerY);
                } else {
                    panel.paint(graphics, -1, -1);
                }
            }
        }
    }

    public final int findKindIndex(final int kind) {
        final int size = stack.size();
        for (int i = size - 1; i >= 0; --i) {
            final Widget widget = (WidgetContainer) stack.elementAt(i);
            if (widget != null) {
                // This matches panels whose id equals kind and returns -1 if none is found.
                if (widget.ownerId == kind) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same search as findKindIndex, but returns the panel itself, or null.
     */
    public final WidgetContainer getExisting(final int kind) {
        final int size = stack.size();
        WidgetContainer panel = null;
        for (int i = size - 1; i >= 0; --i) {
            panel = (WidgetContainer) stack.elementAt(i);
            if (panel != null && panel.ownerId == kind) {
                return panel;
            }
        }
        return null;
    }

    /**
     * When a panel with panelId was on the stack, it is removed and loadUi is skipped. Otherwise
     * the given panel is loaded, tagged and centered, and false is returned with the stack
     * unchanged if loading fails.
     */
    protected final boolean pushScreen(final int panelId, final WidgetContainer containerPanel, final int layoutId) {
        if (!closeWindow(panelId)) {
            if (!containerPanel.loadUi(layoutId)) {
                return false;
            }
            containerPanel.ownerId = panelId;
            containerPanel.center();
        }
        containerPanel.setFocused(true);
        containerPanel.setEnabled(true);
        stack.addElement(containerPanel);
        return true;
    }

    /**
     * Empties the stack and also clears the MainScreen instance.
     */
    public final void clearAll() {
        stack.removeAllElements();
        MainScreen.clearInstance();
    }
}
