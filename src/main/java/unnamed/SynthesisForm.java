/*
 * Runs a two-slot item combining screen. A message with code 70 fills both slots, the base amount,
 * the largest multiplier and one success rate per multiplier, and code 71 replaces the base
 * amount. The user moves the multiplier between 2 and maxMultiplier and the quantity between 1 and
 * maxQuantity, which is always recomputed as baseAmount / multiplier, by buttons, two configured
 * keys or typing. Each change refreshes the limit icons, the rate label and the info text. The
 * confirm button checks the typed count and sends recipe, multiplier and quantity on 1009 with
 * sub-code 71.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SynthesisForm extends WidgetContainer {
    private Sprite emptyColor;
    private Sprite inactiveColor;
    private Sprite activeColor;
    private Selector nameLabel;
    private ListItem slotA;
    private ListItem slotB;
    private ListItem countLabel;
    private TextEditor countInput;
    /**
     * Shows formatRate for the current multiplier.
     */
    private Selector rateLabel;
    private Selector infoPanel;
    private String itemName;
    /**
     * Zero until a code 70 message arrives; onDetach and updateInfoText do nothing for it while it
     * is zero.
     */
    private int recipeId;
    private int secondRecipeId;
    private int maxMultiplier;
    /**
     * Starts at 2, the lowest value the decrement allows, and is reset to maxMultiplier by code
     * 70.
     */
    private int multiplier;
    private int quantity;
    /**
     * Always baseAmount / multiplier, so base 25 with multiplier 3 allows 8.
     */
    private int maxQuantity;
    private short baseAmount;
    /**
     * Holds maxMultiplier - 1 rates, one for each multiplier from 2 up, read at index multiplier -
     * 2.
     */
    private int[] successRates;
    private StringBuffer infoText;

    public SynthesisForm() {
        emptyColor = new Sprite(250000);
        inactiveColor = new Sprite(761520, 1);
        activeColor = new Sprite(761520, 1);
        itemName = "";
        recipeId = 0;
        secondRecipeId = 0;
        multiplier = 2;
        quantity = 1;
        baseAmount = 0;
    }

    protected final void onLoaded() {
        setTitle("物品合成");
        nameLabel = (Selector) findItem(357003);
        nameLabel.addFlags(8388608);
        Widget label = findItem(357004);
        label.addFlags(8388608);
        slotA = (ListItem) findItem(357001);
        slotA.centerIcon = emptyColor;
        slotB = (ListItem) findItem(357002);
        slotB.centerIcon = emptyColor;
        findItem(357005).addFlags(2);
        byte b;
        // Two passes, since b << 1 is 0 then 2: the first sets ids 357011 and 357012, the second
        // 357013 and 357014.
        for (b = 0; b < 2; b++) {
            ListItem btn = (ListItem) findItem(357011 + (b << 1));
            btn.setEmptyIcon(new Sprite(761520, 0), (byte) 0);
            btn.addFlags(524288);
            btn = (ListItem) findItem(357012 + (b << 1));
            btn.setEmptyIcon(new Sprite(761520, 0), (byte) 2);
            btn.addFlags(524288);
        }
        countLabel = (ListItem) findItem(357015);
        countLabel.addFlags(2048);
        countInput = (TextEditor) findItem(357016);
        countInput.constraints[0] = 3;
        rateLabel = (Selector) findItem(357010);
        infoPanel = (Selector) findItem(357021);
        infoPanel.addFlags(2);
        infoPanel.initTimers(2000);
        // Focus starts on the multiplier row, which isKeyConsumed and paintItems treat apart from
        // the count row.
        setFocusById(357015);
    }

    public final void setLevel(int depth) {
        super.setLevel(depth);
    }

    protected final void onChange() {
        // Empty or non-positive input becomes 1 and input over the limit is cut down: with
        // maxQuantity 25, typing 40 shows 25.
        if (countInput.getBuffer().toString().length() == 0) {
            quantity = 1;
        } else {
            int parsed = Integer.parseInt(countInput.getBuffer().toString());
            if (parsed <= 0) {
                quantity = 1;
            } else {
                if (parsed > maxQuantity) {
                    quantity = maxQuantity;
                } else {
                    quantity = parsed;
                }

            }
        }
        // The clamped value is written back so the field and quantity agree.
        countInput.setText(String.valueOf(quantity));
        updateInfoText();
    }

    public final boolean acceptInput(String action) {
        int focusedId = getFocusedId();
        if (focusedId == 357001) {
            // Only slot A checks the action label; either slot sends 1032 with sub-code 2 and its
            // own id.
            if (action.equals("查看") && recipeId != 0) {
                PacketList.getInstance();
                PacketList.sendByteInt(1032, (byte) 2, recipeId);
            }
        } else if ((focusedId == 357002) && (secondRecipeId != 0)) {
            PacketList.getInstance();
            PacketList.sendByteInt(1032, (byte) 2, secondRecipeId);
        }
        // Returns true for any action and any focus.
        return true;
    }

    protected final void onDetach(Widget m) {
        Widget m2 = m;
        switch (m.ownerId) {
            case 357001: {
                if (recipeId != 0) {
                    // Opens a one-option menu with this form as handler, so the choice comes back
                    // through acceptInput.
                    ComponentFactory.getInstance().showMessage(new String[]{"查看"}, this);
                    break;
                }
                break;
            }
            case 357002: {
                if (secondRecipeId != 0) {
                    ComponentFactory.getInstance().showMessage(new String[]{"查看"}, this);
                    break;
                }
                break;
            }
            case 357011: {
                decrementMultiplier();
                break;
            }
            case 357012: {
                incrementMultiplier();
                break;
            }
            case 357013: {
                decrementQuantity();
                break;
            }
            case 357014: {
                incrementQuantity();
                break;
            }
            case 357020: {
                if (recipeId != 0) {
                    // Checks run in order: no room at all, then over the limit, then non-positive,
                    // and each resets the field and stops without sending.
                    if (maxQuantity == 0) {
                        ComponentFactory.getInstance().createTextField("物品不满足合成条件");
                        quantity = 1;
                        countInput.setText(String.valueOf(quantity));
                        return;
                    }
                    if (Integer.parseInt(countInput.getBuffer().toString()) > maxQuantity) {
                        ComponentFactory.getInstance().createTextField("*2已超出最大合成个数，请重新输入");
                        quantity = maxQuantity;
                        countInput.setText(String.valueOf(quantity));
                        return;
                    }
                    if (Integer.parseInt(countInput.getBuffer().toString()) <= 0) {
                        quantity = 1;
                        countInput.setText(String.valueOf(quantity));
                        return;
                    }
                    byte multiplierByte = (byte) multiplier;
                    int recipeCopy = recipeId;
                    short quantityShort = (short) quantity;
                    byte byteCopy = multiplierByte;
                    int recipeCopy2 = recipeCopy;
                    int i1 = 71;
                    int i2 = 1009;
                    PacketWriter w = new PacketWriter();
                    // Packet layout: short 1009, short 71, int recipe id, byte multiplier, short
                    // quantity.
                    w.resetWithShort(1009);
                    w.writeShortValue(71);
                    w.writeIntValue(recipeCopy2);
                    w.writeByteValue(byteCopy);
                    w.writeShortValue(quantityShort);
                    NetManager dispatcher = PacketDispatcher.client;
                    dispatcher.sendSecondary(w.buffer.toByteArray());
                    break;
                }
                break;
            }
        }
    }

    public final void handleEvent(PacketList j) {
        switch (j.getShortAt(0)) {
            case 70: {
                // Ints at 1 and 5 are the two slot ids, the short at 4 the base amount; if the
                // first id is not in the inventory the form closes.
                recipeId = j.getIntAt(1);
                secondRecipeId = j.getIntAt(5);
                baseAmount = j.getShortAt(4);
                if (null == findRecipe(recipeId)) {
                    notifyClosed();
                    break;

                }
                // Shorts 3 and 7 pick the icons of slot A and slot B.
                slotA.setIcon(GameUtils.decodeDate(j.getShortAt(3)), (byte) 0);
                itemName = j.getStringAt(2);
                nameLabel.appendLine(itemName);
                StringBuffer buf = new StringBuffer();
                buf.append("*9");
                buf.append("( ");
                buf.append("*3");
                buf.append('×');
                buf.append((int) baseAmount);
                buf.append("*9");
                buf.append(" )");
                nameLabel.appendLine(buf.toString());
                slotB.setIcon(GameUtils.decodeDate(j.getShortAt(7)), (byte) 0);
                findItem(357004).setText(j.getStringAt(6));
                findItem(357006).setText("合成");
                findItem(357020).setText("合成");
                findItem(357008).setText("*9合成基数:");
                maxMultiplier = j.getByteAt(8);
                // The form opens at the largest multiplier, so the first rate and limit are for
                // that multiplier.
                multiplier = maxMultiplier;
                if ((maxMultiplier == 10) || (multiplier == 10)) {
                    countLabel.setIcon(new Sprite(6190000), (byte) 0);
                } else {
                    countLabel.setIcon(new Sprite(6161415, multiplier), (byte) 0);
                }
                findItem(357009).setText("*9合成数量:");
                countInput.setText(String.valueOf(quantity));
                // With base 25 and maxMultiplier 5 this allows 5 per confirm.
                maxQuantity = baseAmount / maxMultiplier;
                int index = 9;
                successRates = new int[maxMultiplier - 1];
                // Rates follow from index 9: with maxMultiplier 5, four ints at 9 to 12 cover
                // multipliers 2 to 5.
                for (byte b = 0; b < successRates.length; b++) {
                    successRates[b] = j.getIntAt(index++);
                }
                findItem(357007).setText("*9成功概率:");
                rateLabel.setText(formatRate());
                updateButtons();
                updateInfoText();
                break;
            }
            case 71:
                // Closes when the slot item is gone or fewer than 2 remain, since 2 is the lowest
                // multiplier.
                if ((null == findRecipe(recipeId)) || (j.getShortAt(1) < 2)) {
                    notifyClosed();
                    break;
                }
                nameLabel.clearItems();
                nameLabel.appendLine(itemName);
                baseAmount = j.getShortAt(1);
                StringBuffer buf = new StringBuffer("*9");
                buf.append("( ");
                buf.append("*3");
                buf.append('×');
                buf.append((int) baseAmount);
                buf.append("*9");
                buf.append(" )");
                nameLabel.appendLine(buf.toString());
                // Recomputes maxQuantity from the new base amount and clamps the typed count to
                // it.
                handleKeyEvent(baseAmount);
                updateButtons();
                updateInfoText();
        }
    }

    /**
     * Linear search of the inventory by item code; null when none matches.
     */
    private static ItemData findRecipe(int id) {
        Vector items = UnitRegistry.getInventory();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ItemData item = (ItemData) items.elementAt(i);
            if (item.code == id) {
                return item;
            }
        }
        return null;
    }

    protected final boolean isKeyConsumed(int keyCode) {
        int focusedId = getFocusedId();
        // The key at keyCodes[2] lowers and keyCodes[3] raises whichever of the two focused rows
        // it is on; false lets other keys and focuses pass on.
        if (Config.keyCodes[2] == keyCode) {
            if (focusedId == 357015) {
                decrementMultiplier();
                return true;
            }
            if (focusedId == 357016) {
                decrementQuantity();
                return true;
            }
        } else if (Config.keyCodes[3] == keyCode) {
            if (focusedId == 357015) {
                incrementMultiplier();
                return true;
            }
            if (focusedId == 357016) {
                incrementQuantity();
                return true;
            }
        }
        return false;
    }

    private void decrementMultiplier() {
        multiplier--;
        // The floor is 2 because successRates starts at multiplier 2.
        if (multiplier < 2) {
            multiplier = 2;
        }
        // A new multiplier changes the rate, maxQuantity and possibly the quantity, so these run
        // before the icons and text are rebuilt.
        updateCountAndRate();
        updateButtons();
        updateInfoText();
    }

    private void incrementMultiplier() {
        multiplier++;
        if (multiplier > maxMultiplier) {
            multiplier = maxMultiplier;
        }
        updateCountAndRate();
        updateButtons();
        updateInfoText();
    }

    private void decrementQuantity() {
        // Steps to the next lower multiple of 10, with 1 as the floor: 23 becomes 20, 20 becomes
        // 10, and 10 becomes 0, then 1.
        if ((quantity % 10) != 0) {
            quantity = (quantity / 10) * 10;
        } else {
            quantity -= 10;
        }
        quantity = Math.max(quantity, 1);
        countInput.setText(String.valueOf(quantity));
        updateButtons();
        updateInfoText();
    }

    private void incrementQuantity() {
        if ((quantity % 10) != 0) {
            // Steps to the next higher multiple of 10 and then caps: 23 becomes 30, and 30 becomes
            // 40, then 35 when maxQuantity is 35.
            quantity = ((quantity + 10) / 10) * 10;
        } else {
            quantity += 10;
        }
        quantity = Math.min(quantity, maxQuantity);
        countInput.setText(String.valueOf(quantity));
        updateButtons();
        updateInfoText();
    }

    private void updateButtons() {
        // Each of the four buttons gets an icon when its value sits at that limit and is cleared
        // otherwise.
        if (multiplier == maxMultiplier) {
            ((ListItem) findItem(357012)).setIcon(activeColor, (byte) 2);
        } else {
            ((ListItem) findItem(357012)).clear();
        }
        if (multiplier <= 2) {
            ((ListItem) findItem(357011)).setIcon(activeColor, (byte) 0);
        } else {
            ((ListItem) findItem(357011)).clear();
        }
        if (quantity <= 1) {
            ((ListItem) findItem(357013)).setIcon(inactiveColor, (byte) 0);
        } else {
            ((ListItem) findItem(357013)).clear();
        }
        if (quantity >= maxQuantity) {
            ((ListItem) findItem(357014)).setIcon(inactiveColor, (byte) 2);
        } else {
            ((ListItem) findItem(357014)).clear();
        }
    }

    private String formatRate() {
        if (successRates == null) {
            return "0%";
        }
        // Rates are in hundredths of a percent: 10000 is 100%, 5523 gives 55.23% with a *2 prefix
        // because 55 is under 60, 45 gives 0.45% and 7 gives 0.07%.
        int rate = successRates[multiplier - 2];
        if (rate >= 10000) {
            return "*3100%";
        }
        StringBuffer buf = new StringBuffer();
        if (rate >= 100) {
            if ((rate / 100) < 60) {
                buf.append("*2");
            }
            buf.append(rate / 100);
            buf.append('.');
            int remainder = rate % 100;
            // A remainder under 10 is padded, so 6005 prints as 60.05 and not 60.5.
            if (remainder >= 10) {
                buf.append(remainder);
            } else {
                buf.append('0');
                buf.append(remainder);
            }
        } else if (rate >= 10) {
            buf.append('0');
            buf.append('.');
            buf.append(rate);
        } else if (rate >= 0) {
            buf.append('0');
            buf.append('.');
            buf.append('0');
            buf.append(rate);
        }
        buf.append('%');
        return buf.toString();
    }

    private void updateCountAndRate() {
        // Multipliers under 10 pick a frame of the same sprite; 10 and up use a separate sprite,
        // as code 70 does for 10.
        if (multiplier < 10) {
            countLabel.setIcon(new Sprite(6161415, multiplier), (byte) 0);
        } else {
            countLabel.setIcon(new Sprite(6190000), (byte) 0);
        }
        rateLabel.setText(formatRate());
        // Called with baseAmount so a new multiplier resets maxQuantity.
        handleKeyEvent(baseAmount);
    }

    private void handleKeyEvent(int i) {
        maxQuantity = i / multiplier;
        // The typed count is cut down to the new limit, or to 1 when the limit is 0 or less: base
        // 25, multiplier 3 and input 10 give 8.
        quantity = Math.min(Integer.parseInt(countInput.getBuffer().toString()), maxQuantity <= 0 ? 1 : maxQuantity);
        countInput.setText(String.valueOf(quantity));
    }

    private void updateInfoText() {
        // Nothing to describe until a code 70 message has set a recipe.
        if (recipeId == 0) {
            return;
        }
        if (infoText == null) {
            infoText = new StringBuffer();
        }
        // The panel and the reused buffer are both emptied so the text is replaced, not appended.
        infoPanel.clearItems();
        infoText.setLength(0);
        infoText.append("*9以");
        infoText.append("*3");
        infoText.append(multiplier);
        infoText.append("*9个原品为基数合成");
        infoText.append("*3");
        infoText.append(1);
        infoText.append("*9个成品时，成功率为");
        infoText.append("*3");
        infoText.append(formatRate());
        infoText.append("*9。当前合成成品数量为");
        infoText.append("*3");
        infoText.append(countInput.getBuffer().toString());
        infoText.append("*9个，需要消耗");
        infoText.append("*3");
        // Material used is the typed count times the multiplier: 8 at multiplier 3 uses 24.
        infoText.append(Integer.parseInt(countInput.getBuffer().toString()) * multiplier);
        infoText.append("*9个原品(不管是否成功)");
        infoPanel.appendLine(infoText.toString());
    }

    public final void paintItems(Graphics g, int n, int n2) {
        Widget button = findItem(357012);
        Widget label = findItem(357008);
        // The highlight starts 5 pixels left of label 357008 and uses button 357012's height plus
        // 10 and its right edge plus 5 as width.
        int left = label.posX - 5;
        int top = button.posY - 5;
        int height = button.height + 10;
        int width = button.getRightEdge() + 5;
        if (getFocusedId() == 357015) {
            GameUtils.drawBevelPanel(g, left, top, width, height, GameConfig.frame, 16777215, 16777215);
        } else if (getFocusedId() == 357016) {
            Widget input = findItem(357016);
            // For the count row only the top moves, to 5 pixels above the input field.
            GameUtils.drawBevelPanel(g, left, input.posY - 5, width, height, GameConfig.frame, 16777215, 16777215);
        }
        // Drawn after the highlight so the widgets sit on top of it.
        super.paintItems(g, n, n2);
    }
}
