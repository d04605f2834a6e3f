/*
 * Runs a player-to-player trade. The local offer is held in bagItems and petItems, drawn in
 * bagList and petBagList. The partner's side is drawn from tradeItems in petList and from
 * opponentPets in opponentPetList. Server messages arrive in handleEvent and set the trade id,
 * capacity limits, partner pets and the partner's silver. Taps arrive in onDetach, keyed by widget
 * id, and option strings come back through acceptInput. Picker results return through
 * confirmVector for items and acceptSelection for pets. Widget 16017 locks the offer once and
 * sends it; after that the local slots offer only "查看".
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerTradeScreen extends WidgetContainer
{
    private Vector bagItems = new Vector(1);
    private Vector petItems = new Vector(1);
    private Banner replacedPet;
    
    public Vector tradeItems = new Vector();
    
    private Vector opponentPets = new Vector();
    private int silver;
    /**
     * Set once the offer has been sent; it blocks a second send, limits slot menus to viewing and
     * draws a panel over the local side.
     */
    private boolean requested;
    /**
     * Set by message 20; paint then draws the same-sized panel over the partner's side.
     */
    private boolean opponentOffered;
    private int tradeId;
    
    public String partnerName = "";
    
    private int cursorWidth, cursorHeight;
    /**
     * Number of items the partner can take; it bounds the inventory picker and drives the capacity
     * warnings.
     */
    private int opponentCapacity;
    private int petLimit;
    private String capacityMessage;

    private TileGrid bagList;
    public TileGrid petList;

    private TileGrid petBagList;
    private TileGrid opponentPetList;
    
    private Selector infoBox;

    public PlayerTradeScreen()
    {
        capacityMessage = "";
    }

    protected final void onLoaded()
    {
        infoBox=(Selector) findItem(16033);
        infoBox.addFlags(524298);
        infoBox.initTimers(2000);
        
        bagList=(TileGrid) findItem(16004);
        petBagList=(TileGrid) findItem(16031);

        petList = ((TileGrid)findItem(16005));
        opponentPetList = (TileGrid)findItem(16032);
        
        attachWidget(8, 16015);
        
        // The panel is 10 pixels larger than the grid and is drawn 5 pixels up and left. Its
        // height runs from the top of bagList to the bottom of petBagList, so it covers both local
        // grids.
        cursorWidth=10+bagList.width;
        cursorHeight=10+petBagList.getBottom()-bagList.posY;

        findItem(16018).setFocusable(false);

        findItem(16008).setText(new StringBuffer("银两:").append(Player.getInstance().getMoney()).toString());
        setRightLabel("退出");
    }

    private void updateCapacityMessage()
    {
        // The message matches the limit handleKeyEvent applies, min(opponentCapacity, bagList
        // slots). With capacity 3 and 5 slots the partner's capacity binds. With capacity 8 and 5
        // slots the local slot count binds.
        if(opponentCapacity < bagList.itemCount())
        {
            capacityMessage = "对方背包已到上限";
        }
        else
        {
            capacityMessage = "可放入个数已到上限";
        }
    }

    public final void onBack()
    {
        // Tells the server, with sub-type 4 and the trade id, before the screen is left.
        PacketList.sendByteInt(1056, (byte)4, tradeId);
        super.onBack();
    }

    public final void showInfo(StringBuffer buffer)
    {
        Selector marquee=((Selector) findItem(16016));
        marquee.insertItem(buffer.toString());
        marquee.updateLayout();
    }

    private static ItemData selectedItem(Vector vector, TileGrid list)
    {
        int index;
        // Returns null for a cursor on an empty slot past the end of the vector.
        if((index=list.cursor())>=vector.size())
        {
            return null;
        }
        return((ItemData)vector.elementAt(index));
    }
    
    private static Banner selectedPet(Vector vector, TileGrid list)
    {
        int index;
        if((index=list.cursor())>=vector.size())
        {
            return null;
        }
        return((Banner)vector.elementAt(index));
    }

    public final boolean acceptInput(String s)
    {
        if(s.equals("查看"))
        {
            if(bagList==getFocused())
            {
                ItemData item = selectedItem(bagItems, bagList);
                PacketDispatcher.requestPartyInfo(item.serial);
            }
            else if(petBagList==getFocused())
            {
                Banner pet=selectedPet(petItems,petBagList);
                if(pet!=null)
                {
                    Point.linkItem(pet);
                }
            }
        }
        else if(s.equals("更换"))
        {
            if(bagList==getFocused())
            {
                ItemData item=selectedItem(bagItems, bagList);
                // Opens the inventory picker with the serial of the item in the focused slot.
                handleKeyEvent(item.serial);
            }
            else if(petBagList==getFocused())
            {
                // acceptSelection appends the chosen pet, so the replacement goes to the end
                // rather than into the old slot. The old pet is dropped only once a pet is chosen.
                replacedPet = selectedPet(petItems, petBagList);
                openPetPicker();
                refreshPets();
            }
        }
        else if(s.equals("卸下"))
        {
            if(bagList==getFocused())
            {
                // Removes by cursor position; refreshBag then rebuilds every slot so the later
                // items shift up.
                bagItems.removeElementAt(bagList.cursor());
                refreshBag();
            }
            else if(petBagList==getFocused())
            {
                petItems.removeElementAt(petBagList.cursor());
                refreshPets();
            }
        }

        return(true);
    }

    protected final void onBlur(Widget widget)
    {
        // Refreshes infoBox for whichever grid the widget is. For any other widget it empties
        // infoBox.
        switch(widget.ownerId)
        {
        case 16031:
            showSelected(petItems, petBagList);
            break;

        case 16032:
            showSelected(opponentPets, opponentPetList);
            break;

        case 16004:
            onBagSelect();
            break;
            
        case 16005:
            onSelectItem();
            break;

        default:
            infoBox.reset();
        }
    }
    
    public final void paint(Graphics graphics, int i, int j)
    {
        super.paint(graphics, i, j);
        if(requested)
        {
            ImageLoader.drawPanel(graphics, -5+bagList.posX, -5 + bagList.posY, cursorWidth, cursorHeight);
        }
        if(opponentOffered)
        {
            ImageLoader.drawPanel(graphics, -5+petList.posX, -5 + petList.posY, cursorWidth, cursorHeight);
        }
    }

    public final void handleEvent(PacketList msg)
    {
        byte type = msg.getByteAt(0);
        switch(type)
        {
        case 6: {
            findItem(16022).setText(new StringBuffer("银:").append(msg.getNumberAt(1)).toString());
            return;
        }
        case 18: {
            opponentCapacity = msg.getNumberAt(1);
            updateCapacityMessage();

            TradeScreen tradeScreen = (TradeScreen)ComponentFactory.getInstance().getExisting(11);
            if(tradeScreen != null)
            {
                tradeScreen.handleKeyEvent(opponentCapacity);
            }
            
            // An offer that now exceeds the partner's capacity gets a warning with the surplus: 6
            // items against capacity 4 asks for 2 to be removed.
            int i = bagItems.size() - opponentCapacity;
            if(i>0)
            {
                ComponentFactory.getInstance().createTextField(new StringBuffer().append("对方背包容量限制,请取下").append(i).append("个").append("物品").toString());
                return;
            }
            return;
        }
        case 8: {
            // One byte gives the pet count. Each pet's id is read from the same slot as its first
            // attribute, and the index advances only on the six attribute reads. So pet 0 uses
            // slots 2 to 7 and pet 1 uses slots 8 to 13.
            byte count = msg.getByteAt(1);
            int index = 2;
            for(int j1 = 0; j1 < count; j1++)
            {
                GameObject pet = new Banner(msg.getNumberAt(index));
                pet.setAttribute((byte)1, msg.getValueAt(index++));
                pet.setAttribute((byte)2, msg.getValueAt(index++));
                pet.setAttribute((byte)3, msg.getValueAt(index++));
                pet.setAttribute((byte)4, msg.getValueAt(index++));
                pet.setAttribute((byte)5, msg.getValueAt(index++));
                pet.setAttribute((byte)8, msg.getValueAt(index++));
                // Pets are appended to those already received, and fillList then rebuilds the
                // whole grid from the vector.
                opponentPets.addElement(pet);
            }
            fillList(opponentPets, opponentPetList);
            if(opponentPetList == getFocused())
            {
                showSelected(opponentPets, opponentPetList);
            }
            return;
        }
        case 19: {
            petLimit = msg.getNumberAt(1);
            return;
        }
        case 10: {
            ((Widget)findItem(16018)).color = GameConfig.palette[3];
            return;
        }
        case 20: {
            opponentOffered = true;
            return;
        }
        case 5: {
            // The trade id is also the partner's object id on the map. If no such object is found,
            // the screen is closed before any limits are stored.
            tradeId = msg.getIntAt(1);
            Hero partner = IsoMap.getInstance().getObjectById(tradeId);
            if(partner == null)
            {
                notifyClosed();
                return;
            }
            partnerName = partner.getName();
            setTitle(new StringBuffer().append("交易 ").append(partnerName).toString());
            opponentCapacity = msg.getNumberAt(2);
            petLimit = msg.getNumberAt(3);
            updateCapacityMessage();
            return;
        }
        }
    }

    protected final void onDetach(Widget widget)
    {
        switch(widget.ownerId)
        {
        case 16004:
        {
            // Once the offer is locked, a filled slot offers only viewing and an empty slot does
            // nothing. Before that, an empty slot opens the inventory picker straight away.
            if(requested)
            {
                if(null != bagList.currentItem())
                {
                    String[] options = {"查看"};
                    ComponentFactory.getInstance().showMessage(options, this);
                    return;
                }
                return;
            }
            if(null == bagList.currentItem())
            {
                handleKeyEvent(0);
                return;
            }
            String[] options = {"查看", "更换", "卸下"};
            ComponentFactory.getInstance().showMessage(options, this);
            return;
        }
        
        case 16005:
        {
            int index;
            if((index = petList.cursor()) < tradeItems.size())
            {
                ItemData item = (ItemData)tradeItems.elementAt(index);
                PacketDispatcher.requestItemInfo(item.serial, tradeId);
            }
            return;
        }
        case 16011:
        {
            TextEditor input = (TextEditor)findItem(16010);
            int amount = 0;
            // only a numeric input with text is parsed
            if(input.constraints[1] == 2 && input.content.length() > 0)
            {
                // A numeric editor with no text leaves the amount at 0.
                amount = Integer.parseInt(input.content.toString());
            }
            // An amount above the player's money is refused, and the previous silver value stays.
            if(amount > Player.getInstance().getMoney())
            {
                ComponentFactory.getInstance().createTextField("银两不足");
                return;
            }
            silver = amount;
            findItem(16021).setText(new StringBuffer("银:").append(silver).toString());
            return;
        }
        case 16015:
        {
            TextEditor p = (TextEditor)findItem(16014);
            StringBuffer buffer = p.getBuffer();
            if(buffer.length() > 0)
            {
                // Formats the typed text as a chat line addressed to the partner and clears the
                // editor before showing it.
                buffer = ChatManager.getInstance().formatMessage(buffer, (byte)1, partnerName);
                p.setText("");
                showInfo(buffer);
                return;
            }
            return;
        }
        case 16017:
            // Sent at most once. The silver and amount editors stop taking focus and 16018 becomes
            // focusable.
            if(!requested)
            {
                requested = true;
                findItem(16010).setFocusable(false);
                findItem(16011).setFocusable(false);
                findItem(16018).setFocusable(true);
                PacketWriter writer = new PacketWriter(1056);
                // Packet order: sub-type 20, the silver amount, a byte item count followed by each
                // item serial, then a byte pet count followed by each pet id.
                writer.writeByteValue(20);
                writer.writeIntValue(silver);
                int size = bagItems.size();
                writer.writeByteValue(size);
                for(int i = 0; i < size; i++)
                {
                    int itemId = ((ItemData)bagItems.elementAt(i)).serial;
                    writer.writeIntValue(itemId);
                }

                int count = petItems.size();
                writer.writeByteValue(count);
                for(int i = 0; i < count; i++)
                {
                     int petTypeId = ((Banner)petItems.elementAt(i)).getId();
                    writer.writeIntValue(petTypeId);
                }
                PacketDispatcher.client.sendSecondary(writer.buffer.toByteArray());
            }
            return;

        case 16018:
            PacketList.sendByteInt(1056, (byte)10, tradeId);
            return;

        case 16032:
            int index;
            if((index = opponentPetList.cursor()) < opponentPets.size())
            {
                Banner pet = (Banner)opponentPets.elementAt(index);
                Point.sendCommand(pet.getId());
            }
            return;

        case 16031: {
            if(requested) {
                if(petBagList.cursor() < petItems.size()) {
                    String[] options = {"查看"};
                    ComponentFactory.getInstance().showMessage(options, this);
                    return;
                }
                break;
            }
            if(petBagList.cursor() < petItems.size()) {
                String[] options = {"查看", "更换", "卸下"};
                ComponentFactory.getInstance().showMessage(options, this);
                return;
            }
            // An empty slot adds a pet rather than replacing one, so any leftover replacement
            // target is cleared first.
            replacedPet = null;
            openPetPicker();
            break;
        }

        case 16033: {
            ItemData item = null;
            if(bagList == getFocused())
            {
                item = selectedItem(bagItems, bagList);
            }
            else if(petList == getFocused())
            {
                item = selectedItem(tradeItems, petList);
            }
            ItemDetail.showItem(infoBox, item);
            break;
        }
        }
    }

    private void openPetPicker()
    {
        // Refuses once the placed pets reach the partner's pet limit from message 5 or 19.
        if(petItems.size() >= petLimit)
        {
            ComponentFactory.getInstance().createTextField("对方宠物背包已满");
            return;
        }
        String[] options = {"放入", "查看", "放生"};
        // With nothing placed, the full pet list is offered as it is.
        if(0 == petItems.size())
        {
            ComponentFactory.getInstance().createSelectMenuEx(GameState.petList, options, 0, false, false, this);
            return;
        }
        Vector<Object> v = new Vector<Object>(1);
        int count = GameState.petList.size();
        
        // offer only the pets not already placed
        for(int i = 0; i < count; i++)
        {
            boolean skip = false;
            Object pet = GameState.petList.elementAt(i);
            for(int j = 0; j < petItems.size(); j++)
            {
                // Placement is checked by reference, so only the very object stored in petItems is
                // left out.
                if(petItems.elementAt(j) == pet)
                {
                    skip = true;
                    break;
                }
            }
            if(!skip)
            {
                v.addElement(pet);
            }
        }
        ComponentFactory.getInstance().createSelectMenuEx(v, options, 0, false, false, this);
    }

    private void handleKeyEvent(int i)
    {
        String[] options = {"交易", "查看", "丢弃"};
        // The picker gets the whole inventory, the current offer and the capacity limit with its
        // matching message.
        ComponentFactory.getInstance().createListViewWithTitle(this, UnitRegistry.getInventory(), UnitRegistry.initialLevel, options, i, bagItems, Math.min(opponentCapacity, bagList.itemCount()), capacityMessage);
    }
    
    public void onSelectItem()
    {
        ItemData item = selectedItem(tradeItems, petList);
        ItemDetail.showItem(infoBox, item, this);
    }

    private void onBagSelect()
    {
        ItemData item = selectedItem(bagItems, bagList);
        ItemDetail.showItem(infoBox, item, this);
    }

    private void refreshBag()
    {
        Vector<?> items = bagItems;
        TileGrid list = bagList;
        list.clearAll();
        int size = items.size();
        for(int i = 0; i < size; i++)
        {
            ItemData item = (ItemData)items.elementAt(i);
            ListItem button = new ListItem("", 0);
            button.setItem(item);
            list.setItem(button, i);
            // A stack badge is set only for a stackable item with more than one unit.
            if(item.stackCount > 1 && item.isStackable())
            {
                list.setItemFlag(i, item.stackCount);
            }
        }
        onBagSelect();
    }

    public final boolean confirmVector(Vector items) {
        // Keeps the picker's vector itself as the new offer, then redraws it.
        bagItems = items;
        refreshBag();
        return true;
    }

    private void showSelected(Vector vector, TileGrid list) {
        infoBox.reset();
        Banner pet = selectedPet(vector, list);
        if(pet != null) {
            infoBox.setPopup(pet.createSprite());
            // Shows the selected pet's sprite and the text of its attribute 3; an empty slot
            // leaves infoBox blank.
            infoBox.appendLine(pet.getAttributeText((byte)3));
        }
    }

    private static void fillList(Vector vector, TileGrid list) {
        list.clearAll();
        int size = vector.size();
        for(int i = 0; i < size; i++) {
            GameObject pet = (Banner)vector.elementAt(i);
            ListItem button = new ListItem("", 0);
            // The icon comes from attribute 8, which message 8 stores as the sixth value read for
            // each pet.
            button.setIcon(GameUtils.decodeDate(pet.getAttribute((byte)8)), (byte)0);
            list.setItem(button, i);
        }
    }

    private void refreshPets() {
        fillList(petItems, petBagList);
        showSelected(petItems, petBagList);
    }

    public final boolean acceptSelection(GameObject pet) {
        // The target of a "更换" is removed only here, so choosing a pet both drops the old one and
        // appends the new one.
        if(replacedPet != null) {
            petItems.removeElement(replacedPet);
            replacedPet = null;
        }
        petItems.addElement(pet);
        refreshPets();
        return(true);
    }
}
