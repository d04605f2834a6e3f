/*
 * Runs a crafting screen with four material slots, a result slot and a craft button, and exchanges
 * opcode-1084 packets about one recipe. onLoaded sets up the widgets. handleEvent then fills
 * slots, labels and six stat lists from replies numbered 2 and 3, and on reply 5 builds per-slot
 * marker paths. paint draws connectors and, while craftTimer runs, first moves markers from each
 * enabled slot toward the result slot, then moves slot 0's marker onto it and plays craftEffect.
 * Both the end of that effect and an expired timer lead to resetCraft, which clears the path state
 * and sends a refresh request.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Crafting Screen
 */
public final class CraftScreen extends WidgetContainer {

    /**
     * material item id
     */
    private int[] slotItemIds;

    /**
     * material item name
     */
    private String[] slotItemNames;

    /**
     * crafting recipe
     */
    ItemData recipe;

    /**
     * One sprite is shared as the centre icon of the result slot and all four material slots.
     */
    private Sprite bufferPool;
    private Pet craftEffect;
    private AnimatedSprite pathMarker;
    private AnimatedSprite slotHighlight;
    /**
     * Runs from reply 5 until resetCraft; while it is started, paint draws the highlight and
     * marker animation.
     */
    private Timeout craftTimer;
    /**
     * Layout mode read from reply 2; modes 2 and 3 move widgets there and switch paint to the
     * locally drawn yellow connectors.
     */
    private byte craftState;
    /**
     * Per-slot marker positions, filled by reply 5 and moved in place by computePath on every
     * paint, so they hold the current marker position, not the original start.
     */
    private Point[] startPoints;
    private Point[] midPoints;
    private Point[] endPoints;
    private Point targetPoint;
    /**
     * True while the markers run from each slot toward the junction; computePath clears it once a
     * bent path reaches its end, which switches paint to the second phase.
     */
    private boolean pathValid;
    ListItem resultSlot;
    private ListItem material1;
    private ListItem material2;
    private ListItem material4;
    private ListItem material3;

    /**
     * Instantiates a new craft screen
     */
    public CraftScreen() {
        bufferPool = new Sprite(250000);
        craftEffect = Pet.create(5890050, false);
        craftTimer = new Timeout();
        craftState = 0;
        startPoints = new Point[4];
        midPoints = new Point[4];
        endPoints = new Point[4];
        pathValid = true;
    }

    /* (non-Javadoc)
     * @see unnamed.ContainerPanel#onLoaded()
     */
    protected final void onLoaded()
    {
        // Widgets are looked up by fixed ids: 328001-328004 are material slots, 328005 the result,
        // 328006 the craft button, 328008-328011 the material name labels.
        findItem(328013).setEnabled(false);

        // initialize button item
        resultSlot = (ListItem) findItem(328005);
        resultSlot.centerIcon = bufferPool;
        resultSlot.setEnabled(false);

        material1 = (ListItem) findItem(328001);
        material2 = (ListItem) findItem(328002);
        material3 = (ListItem) findItem(328003);
        material4 = (ListItem) findItem(328004);

        // The craft button's caption; its presses arrive in onDetach.
        findItem(328006).setText("打造");
        // initialize material button item
        for (int i = 0; i < 4; i++)
        {
            ListItem buttonItem = (ListItem) findItem(328001 + i);
            buttonItem.centerIcon = bufferPool;
            buttonItem.setEnabled(false);
            // The label matching slot i sits 7 ids above it, the same offset refreshSlots and
            // handleEvent use.
            buttonItem = (ListItem) findItem(328008 + i);
            buttonItem.color = GameConfig.palette[3];
            buttonItem.setEnabled(false);
        }

        refreshHeader();

        initHelpButton();
    }

    /* (non-Javadoc)
     * @see unnamed.ContainerPanel#onHelp()
     */
    public final void onHelp()
    {
        ComponentFactory.getInstance().showChat("*9打造_*4材料帮助：_*4【灵珠】*9世界掉落或使用珠灵术结化_*4【矿石】*9取自野外，需要采矿术，另部分商店有售_*4【精华】*9分解装备产物，据装备等级和品质而略有不同");
    }

    /* (non-Javadoc)
     * @see unnamed.ContainerPanel#onDetach(unnamed.Widget)
     */
    protected final void onDetach(Widget widget)
    {
        // Dispatches on the id of the widget that fired.
        switch (widget.ownerId)
        {
            case 328001:
            case 328002:
            case 328003:
            case 328004:
            {
                // A slot's state is its item id; 0 means empty, so nothing is requested.
                int itemId = findItem(widget.ownerId).getState();
                if (itemId != 0)
                {
                    PacketDispatcher.requestPartyInfo(itemId);
                }
                break;
            }

            case 328005:
                if (recipe != null)
                {
                    // Sub-command 4 of opcode 1084 carries only the recipe serial.
                    PacketList.getInstance().sendByteInt(1084,
                            (byte) 4, recipe.serial);
                }
                break;

            case 328006:
                // With no recipe loaded the button does nothing.
                if (recipe == null) return;

                StringBuffer sb = new StringBuffer("确定打造");
                sb.append("*3");
                sb.append(recipe.title);
                sb.append("*0");
                sb.append("？");
                // Opens a confirmation prompt that names the recipe title, with this screen as
                // listener; picking option 1 arrives in onIndexChanged.
                ComponentFactory.getInstance().createNode(sb.toString(),
                        1, this);
                break;

            default:
                break;
        }

    }

    /* (non-Javadoc)
     * @see unnamed.ContainerPanel#onIndexChanged(int)
     */
    public final void onIndexChanged(int newIndex)
    {
        // Index 1 is the confirming choice of the prompt built in onDetach; the request carries
        // the recipe serial and the four slot values in slot order 1-4.
        if (newIndex == 1 && recipe != null)
        {
            PacketList.sendByteFiveInts(
                    1084, (byte) 5, recipe.serial,
                    material1.value,
                    material2.value,
                    material3.value,
                    material4.value);
            // Blocks input until the server replies, which is expected as event 5 to start the
            // animation.
            MainCanvas.startConnectWait(true, false);
        }
    }

    /* (non-Javadoc)
     * @see unnamed.ContainerPanel#onNpcState(unnamed.Widget)
     */
    protected final void onBlur(Widget widget)
    {
        // Only the result slot gets a menu, holding the recipe title; focus on any other widget
        // clears the menu.
        if (widget.ownerId == 328005)
        {
            if (recipe != null)
            {
                showMenu(new String[] { recipe.title });
            }
        }
        else
        {
            showMenu((String[]) null);
        }
    }

    /* (non-Javadoc)
     * @see unnamed.ContainerPanel#onEvent(unnamed.PacketList)
     */
    public final void handleEvent(PacketList event)
    {
        // Byte 0 is the reply kind; later fields are read by index, each int or string taking one
        // position.
        switch (event.getByteAt(0))
        {
            case 3:
                refreshHeader();
                refreshSlots();
                findItem(328006).setFocusable(true);
                ComponentFactory.getInstance().releaseNode(356);

                // Kind 3 has its six stat strings right after the kind byte, at positions 1-6.
                applyStats(event, 1);
                break;

            case 2:
            {
                int pos = 1;
                // Kind 2 layout: position 1 is the mode, positions 2-9 four (item id, name) pairs,
                // positions 10-15 the stats.
                craftState = event.getByteAt(pos++);

                // Mode 3 centres label 328010 and slot 3 over the result slot on the top row and
                // moves the result below slot 4; mode 2 puts the result on slot 4's row.
                if (craftState == 3) {
                    Widget item = findItem(328010);
                    item.posX = (short) (resultSlot.posX + (resultSlot.width - item.width) / 2);
                    item.posY = findItem(328008).posY;
                    item = material3;
                    item.posX = (short) (resultSlot.posX + (resultSlot.width - item.width) / 2);
                    item.posY = material1.posY;
                    resultSlot.posY = (short) material4.getBottomEdge();
                } else if (craftState == 2) {
                    resultSlot.posY = material4.posY;
                }
                // parse material item id and name
                for (byte i = 0; i < 4; i++)
                {
                    // The arrays are created lazily on the first kind-2 reply and reused after
                    // that.
                    if (slotItemIds == null)
                    {
                        slotItemIds = new int[4];
                    }
                    slotItemIds[i] = event.getIntAt(pos++);

                    if (slotItemNames == null)
                    {
                        slotItemNames = new String[4];
                    }
                    slotItemNames[i] = event.getStringAt(pos++);
                }

                // Must run after the id loop, because refreshSlots reads slotItemIds.
                refreshSlots();

                // show material names
                for (byte i = 0; i < slotItemIds.length; i++)
                {
                    ListItem buttonItem = (ListItem) findItem(328008 + i);
                    // A label whose name is empty keeps its earlier text and enabled state.
                    if (slotItemNames[i].length() > 0) {
                        buttonItem.setText(slotItemNames[i]);
                        buttonItem.setEnabled(true);
                    }
                }
                // Enabling the result slot makes it respond in onDetach and onBlur.
                resultSlot.setEnabled(true);

                //parse crafting statistics
                applyStats(event, pos);

                break;
            }

            case 5:
            {
                // Builds one path per enabled slot: down or up to a junction row, then across to
                // the result's centre column.
                final int resultMidX = resultSlot.getMidX();

                for (byte i = 0; i < slotItemIds.length; i++)
                {
                    ListItem buttonItem = (ListItem) findItem(328001 + i);
                    // Disabled slots get no points, so paint skips them.
                    if (!buttonItem.isEnabled())
                    {
                        continue;
                    }
                    int startX = buttonItem.getMidX();
                    int midY;
                    int startY;

                    // For a slot above the result, midY is halfway between its bottom edge and the
                    // result's top; for example a bottom edge of 41 and a top of 101 give 20 + 50
                    // = 70.
                    if (buttonItem.posY < resultSlot.posY)
                    {
                        startY = buttonItem.getBottomEdge();
                        midY = buttonItem.getBottomEdge() / 2 + resultSlot.posY / 2;
                    }
                    else
                    {
                        startY = buttonItem.posY;
                        midY = buttonItem.posY / 2 + resultSlot.getBottomEdge() / 2;
                    }
                    // Points are only created when null, so a repeated reply while the animation
                    // runs leaves markers where they are.
                    if (null == startPoints[i])
                    {
                        startPoints[i] = new Point(startX, startY);
                    }
                    if (null == midPoints[i])
                    {
                        // cross point
                        if (startX != resultMidX && startY != midY)
                        {
                            midPoints[i] = new Point(startX, midY);
                        }
                    }
                    if (null == endPoints[i])
                    {
                        endPoints[i] = new Point(resultMidX, midY);
                    }
                    if (targetPoint == null)
                    {
                        // Only the first enabled slot sets the target: the result's top edge if
                        // the junction lies above it, otherwise its bottom edge.
                        int targetPointY = midY < resultSlot.posY ? resultSlot.posY : resultSlot.getBottomEdge();
                        targetPoint = new Point(resultMidX, targetPointY);
                    }
                }
                // Each new reply restarts the first phase of the animation.
                pathValid = true;
                if (pathMarker == null)
                {
                    pathMarker = new AnimatedSprite(5891215);
                }
                if (slotHighlight == null)
                {
                    slotHighlight = new AnimatedSprite(5892828);
                }
                // Rewinds the finishing effect so it plays from its start.
                craftEffect.setLevel(0);
                findItem(328006).setFocusable(false);
                // The button stays unfocusable until a kind-3 reply arrives; after 4000 on the
                // timer, onBeforeShow ends the animation.
                craftTimer.restart(4000);

                break;
            }
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see unnamed.ContainerPanel#onUpdate()
     */
    protected final void onBeforeShow()
    {
        // If the timer runs out before the effect finishes, the animation is cut off here.
        if (craftTimer.isExpired())
        {
            resetCraft();
        }
    }

    /**
     * Clears all animation state and asks for a refresh with sub-command 3 and the current slot
     * values.
     */
    private void resetCraft()
    {
        // Zeroing the start time stops the timer, so paint draws no markers until reply 5 restarts
        // it.
        craftTimer.startTime = 0L;
        pathMarker = null;
        slotHighlight = null;
        for (int i = 0; i < 4; i++)
        {
            startPoints[i] = null;
            midPoints[i] = null;
            endPoints[i] = null;
        }
        targetPoint = null;
        if (recipe != null)
        {
            PacketList.sendByteFiveInts(
                    1084, (byte) 3, recipe.serial,
                    material1.value,
                    material2.value,
                    material3.value,
                    material4.value);
        }
    }

    /**
     * Refresh top list
     */
    private void refreshHeader() {
        // Rebuilds the header line with the player's attribute 50 shown after the caption.
        Selector moneyList = (Selector) findItem(328007);
        moneyList.clearItems();

        StringBuffer text = new StringBuffer("*9");
        text.append("背包");
        text.append("银两");
        text.append(":  ");
        text.append("*4");
        text.append(String.valueOf(GameState.player.getAttribute((byte) 50)));
        moneyList.appendLine(text.toString());
    }

    /**
     * Refresh material item
     */
    private void refreshSlots()
    {
        // Only slots with an id above zero change; other slots keep their earlier contents and
        // state.
        for (byte i = 0; i < slotItemIds.length; i++)
        {
            ListItem buttonItem = (ListItem) findItem(328001 + i);
            if (slotItemIds[i] > 0)
            {
                final int itemId = slotItemIds[i];
                ItemData item = null;

                Vector items = UnitRegistry.getInventory();
                // Linear search of the inventory for the first item whose code matches the slot's
                // id.
                for (int j = 0, vectorSize = items.size(); j < vectorSize; j++)
                {
                    ItemData candidate = (ItemData) items.elementAt(j);
                    if (itemId == candidate.code)
                    {
                        item = candidate;
                        break;
                    }
                }
                if (item != null)
                {
                    buttonItem.setItem(item);
                }
                else
                {
                    // If the player lacks the material, the slot is emptied and its label
                    // recoloured with palette entry 1, but the slot is still enabled.
                    buttonItem.clear();
                    ListItem label = (ListItem) findItem(328008 + i);
                    label.color = GameConfig.palette[1];
                }
                buttonItem.setEnabled(true);
            }
        }
    }

    /**
     * Refresh the craft statistic
     *
     */
    private void applyStats(PacketList event, int pos) {
        // Reads six consecutive strings from pos into lists 328014-328019, so the caller must pass
        // the index of the first stat string.
        for (byte i = 0; i < 6; i++)
        {
            Selector list = (Selector) findItem(328014 + i);
            list.reset();
            list.setEnabled(true);
            list.addTextSplit(event.getStringAt(pos++));
        }

        // Every key column gets the width of this fixed label, so the three value columns line up.
        int maxAdjust = Config.smallFont.stringWidth("示例公司：");
        // resize bounds
        for (byte i = 0; i < 3; i++)
        {
            // Pairs are (328014, 328015), (328016, 328017) and (328018, 328019); each value starts
            // at its key's right edge.
            Widget keyWidget = (Selector) findItem(328014 + (i << 1));
            keyWidget.width = maxAdjust;
            Widget valueWidget = (Selector) findItem(328015 + (i << 1));
            valueWidget.posX = (short) keyWidget.getRightEdge();
        }
        Selector skillList = (Selector) findItem(328017);
        // List 328017 may wrap to several lines, so its layout is recomputed before the last pair
        // is placed 2 px below it.
        skillList.updateLayout();
        Widget header = findItem(328018);
        header.posY = (short) (skillList.getBottomEdge() + 2);
        header = findItem(328019);
        header.posY = (short) (skillList.getBottomEdge() + 2);
    }

    /* (non-Javadoc)
     * @see unnamed.ContainerPanel#paint(javax.microedition.lcdui.Graphics, int, int)
     */
    public final void paint(Graphics graphics, int x, int y)
    {
        super.paint(graphics, x, y);

        // In modes 2 and 3, slots 1, 2 and the enabled slot 3 join at a point halfway down to the
        // result, and the result is joined up to it; slot 4 gets no line.
        if (craftState == 2 || craftState == 3) {
            final int resultMidX = resultSlot.getMidX();
            // Halves each edge before adding, in the same way as the junction row in handleEvent.
            int resultMidY = resultSlot.posY / 2 + material1.getBottomEdge() / 2;
            drawConnector(graphics, material1.getMidX(), material1.getBottomEdge(),
                    resultMidX, resultMidY, GameConfig.colorYellow);
            drawConnector(graphics, material2.getMidX(), material2.getBottomEdge(),
                    resultMidX, resultMidY, GameConfig.colorYellow);
            if (material3.isEnabled()) {
                drawConnector(graphics, material3.getMidX(), material3.getBottomEdge(),
                        resultMidX, resultMidY, GameConfig.colorYellow);
            }
            drawConnector(graphics, resultSlot.getMidX(), resultSlot.posY,
                    resultMidX, resultMidY, GameConfig.colorYellow);
        } else {
            GameUi.drawConnector(graphics, material1, resultSlot);
            GameUi.drawConnector(graphics, material2, resultSlot);
            GameUi.drawConnector(graphics, material3, resultSlot);
            GameUi.drawConnector(graphics, material4, resultSlot);
        }

        // The highlight is drawn centred on every enabled slot for the whole time the timer is
        // running.
        if (craftTimer.isStarted())
        {
            for (byte i = 0; i < 4; i++)
            {
                Widget materialItem = findItem(328001 + i);
                if (materialItem.isEnabled())
                {
                    slotHighlight.paintAnimated(graphics,
                            materialItem.posX + (materialItem.width - slotHighlight.getWidth()) / 2,
                            materialItem.posY + (materialItem.height - slotHighlight.getHeight()) / 2);
                }
            }
            // The marker sprite is only created by reply 5, so there is nothing more to draw
            // before that.
            if (pathMarker == null) return;

            if (pathValid)
            {
                for (int i = 0; i < 4; i++)
                {
                    Widget materialItem = findItem(328001 + i);
                    if (materialItem.isEnabled())
                    {
                        // Each call moves that slot's marker one step, so the animation speed
                        // depends on how often paint runs.
                        Point pt = computePath(startPoints[i], midPoints[i], endPoints[i]);
                        if (pt != null)
                        {
                            pathMarker.paintAnimated(graphics,
                                    pt.x - pathMarker.getWidth() / 2,
                                    pt.y - pathMarker.getHeight() / 2);
                        }
                    }
                }

            }
            else
            {
                // The second phase follows slot 0's marker only; if slot 0 had no path, nothing
                // more is drawn.
                if (null == startPoints[0] || targetPoint == null)
                {
                    return;
                }

                // Once the marker reaches the result edge, the effect is drawn half a slot height
                // below it, and when the effect reports ready, the whole animation is reset.
                if (startPoints[0].sameAs(targetPoint))
                {
                    craftEffect.draw(startPoints[0].x, startPoints[0].y + resultSlot.height / 2, graphics);
                    if (craftEffect.isReady())
                    {
                        resetCraft();
                    }
                    return;
                }

                // No bend point, so the marker moves straight up or down toward the target.
                Point pt = computePath(startPoints[0], null, targetPoint);
                if (pt != null)
                {
                    pathMarker.paintAnimated(graphics,
                            pt.x - pathMarker.getWidth() / 2,
                            pt.y - pathMarker.getHeight() / 2);
                }
            }
        }
    }

    /**
     * Moves start in place by at most 5 px and returns it. With a bend point it first moves
     * vertically to mid, then horizontally to end; without one it moves only vertically. It
     * returns null if start or end is missing.
     */
    private Point computePath(final Point start, final Point mid, final Point end)
    {
        if (start == null || end == null)
        {
            return null;
        }
        // For example, from (30,40) with a bend point at (30,70), six calls reach y 70, after
        // which x moves toward end.
        if (mid != null)
        {
            if (!start.sameAs(mid))
            {
                // mid.x equals start.x when it is built, so this move is vertical.
                int shiftY = clampOffset(mid.y - start.y);
                start.translate(0, shiftY);
            }
            else
            {
                // From here mid is pinned to start on each call, so the first check stays equal
                // and the marker keeps moving horizontally.
                if (!start.sameAs(end))
                {
                    int shiftX = clampOffset(end.x - start.x);
                    start.translate(shiftX, 0);
                }
                else
                {
                    // end reached, all paths finished
                    end.setXY(start.x, start.y);
                    // Any one bent path reaching its end ends the first phase for every marker.
                    pathValid = false;
                }
                // keep mid point on the current position
                mid.setXY(start.x, start.y);
            }
        }
        else if (!start.sameAs(end))
        {
            // Only this vertical move is made; this branch never clears pathValid.
            int shiftY = clampOffset(end.y - start.y);
            start.translate(0, shiftY);
        }
        else
        {
            // end reached
            end.setXY(start.x, start.y);
        }
        // The same object is returned, so callers see the marker's live position.
        return start;
    }

    /**
     * Limits one step to the range -5 to 5: 12 gives 5, -3 stays -3.
     */
    private static int clampOffset(int offset)
    {
        // Without the clamp a marker would jump straight to its destination in one frame.
        if (offset < -5)
        {
            offset = -5;
        }
        else if (offset > 5)
        {
            offset = 5;
        }

        return offset;
    }

    /**
     * Draws a line three pixels thick. When both coordinates differ it runs vertically from
     * (x1,y1) to row y2, then horizontally to x2. It draws nothing when the two points are equal.
     */
    private static void drawConnector(Graphics graphics, int x1, int y1, int x2, int y2, int color)
    {
        // draw in target color
        graphics.setColor(color);
        // The extra lines overlap at the corner so that the bend has no gap.
        if (x1 != x2 && y1 != y2)
        {
            // L-shaped line
            graphics.drawLine(x1 - 1, y1, x1 - 1, y2);
            graphics.drawLine(x1, y1, x1, y2 + 1);
            graphics.drawLine(x1 + 1, y1, x1 + 1, y2 + 1);
            graphics.drawLine(x1 + 1, y2 - 1, x2, y2 - 1);
            graphics.drawLine(x1, y2, x2, y2);
            graphics.drawLine(x1 - 1, y2 + 1, x2, y2 + 1);
        }
        else if (x1 == x2 && y1 != y2)
        {
            // vertical line
            graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
            // The centre line; the other two are offset by one pixel to each side.
            graphics.drawLine(x1, y1, x2, y2);
            graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
        }
        else if (x1 != x2 && y1 == y2)
        {
            // horizontal line
            graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
            // The centre line; the other two are offset by one pixel above and below.
            graphics.drawLine(x1, y1, x2, y2);
            graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
        }
    }

}
