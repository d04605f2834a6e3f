/*
 * Shows the warehouse's items and silver, and turns the user's choices into 1009 requests that
 * move items or silver. The items vector is the local copy. addItem appends to it, handleKeyEvent
 * removes from it by serial, and both refresh the title count against the player's capacity. Each
 * request picks a subcode set by getDepth(): depth 1 uses 45, 46 and 48, while other depths use
 * 10, 11 and 30 and add the map's selected id. The silver buttons open input nodes whose text is
 * checked in validateText.
 */
package unnamed;

import java.util.Vector;

public final class WarehouseWindow extends ItemDetail {

   /**
    * Its order matches the lines that addItem appends to listView.
    */
   private Vector items = new Vector(2);


   protected final void onLoaded() {
      this.setupLists(4002, 4003, 0);
      this.setCurrentItems(this.items);
      this.refreshTitle();
      this.onEnter();
   }

   /**
    * For example, 12 items and a capacity of 40 give 仓库:12/40.
    */
   private void refreshTitle() {
      StringBuffer title;
      (title = new StringBuffer("仓库:")).append(this.items.size());
      title.append("/");
      title.append(Player.getInstance().getWarehouseCapacity());
      this.setTitle(title.toString());
   }

   public final void setLevel(int depth) {
      super.setLevel(depth);
   }

   /**
    * Refreshes both silver labels: the carried silver and attribute 51, which validateText treats
    * as the silver stored in the warehouse.
    */
   public final void onEnter() {
      ((Selector)this.findItem(4005)).replaceWithText(Player.getInstance().getSilverText());
      ((Selector)this.findItem(4007)).replaceWithText(GameUtils.intToString(Player.getInstance().getAttribute((byte)51)));
   }

   /**
    * Any entry with the same serial is removed first, so a re-sent item replaces the old one
    * instead of being added twice. An open trade screen is then told how many free slots remain.
    */
   public final void addItem(ItemData item) {
      this.handleKeyEvent(item.serial);
      this.items.addElement(item);
      StringBuffer line;
      (line = new StringBuffer()).append(item.getDisplayName());
      line.append(item.getStackSuffix());
      this.listView.appendLine(line.toString());
      if(this.secondaryList.getItemCount() == 0) {
         this.refreshSelection();
      }

      this.refreshTitle();
      TradeScreen tradeScreen;
      if((tradeScreen = (TradeScreen)ComponentFactory.getInstance().getExisting(11)) != null) {
         tradeScreen.handleKeyEvent(Player.getInstance().getWarehouseCapacity() - this.items.size());
      }

   }

   /**
    * Stops at the first match. An unknown serial changes nothing.
    */
   public final void handleKeyEvent(int serial) {
      int count = this.items.size();

      for(int index = 0; index < count; ++index) {
         ItemData item;
         if((item = (ItemData)this.items.elementAt(index)).serial == serial) {
            this.items.removeElementAt(index);
            this.reloadItems();
            this.refreshTitle();
            return;
         }
      }

   }

   /**
    * Mode 0 deposits from carried silver and mode 1 withdraws from attribute 51, matching the
    * modes that onDetach passes. Empty or non-positive amounts are refused, and true is returned
    * once the amount passes these checks.
    */
   public final boolean validateText(int mode, String text) {
      if(text.length() == 0) {
         return false;
      } else {
         int amount;
         if((amount = Integer.parseInt(text)) <= 0) {
            return false;
         } else {
            switch(mode) {
            case 0:
               if(amount > Player.getInstance().getMoney()) {
                  ComponentFactory.getInstance().createTextField("背包银两不足");
                  return false;
               }

               if(1 == this.getDepth()) {
                  PacketList.sendShortInt(1009, (short)45, amount);
               } else {
                  PacketList.sendShortTwoInts(1009, (short)10, IsoMap.getInstance().getSelectedId(), amount);
               }
               break;
            case 1:
               if(amount > Player.getInstance().getAttribute((byte)51)) {
                  ComponentFactory.getInstance().createTextField("仓库银两不足");
                  return false;
               }

               if(1 == this.getDepth()) {
                  PacketList.sendShortInt(1009, (short)46, amount);
               } else {
                  PacketList.sendShortTwoInts(1009, (short)11, IsoMap.getInstance().getSelectedId(), amount);
               }
            }

            return true;
         }
      }
   }

   /**
    * Does nothing when nothing is selected. A withdrawal is blocked once the bag count reaches the
    * displayed bag limit.
    */
   public final boolean acceptInput(String option) {
      ItemData item;
      if((item = this.getSelectedItem()) == null) {
         return true;
      } else {
         if(option.equals("取出")) {
            if(UnitRegistry.getCount() >= Player.getInstance().getDisplayBagLimit()) {
               ComponentFactory.getInstance().createTextField("背包已满");
            } else if(1 == this.getDepth()) {
               PacketList.sendShortInt(1009, (short)48, item.serial);
            } else {
               PacketList.sendShortTwoInts(1009, (short)30, item.serial, IsoMap.getInstance().getSelectedId());
            }
         } else if(option.equals("查看")) {
            PacketDispatcher.requestPartyInfo(item.serial);
         }

         return true;
      }
   }

   protected final void onItemSelected(ItemData item) {
      ComponentFactory.getInstance().showMessage(new String[]{"取出", "查看"}, this);
   }

   /**
    * Button 4006 suggests a third of the carried silver, using integer division, so 900 gives 300.
    * Button 4008 suggests the whole stored amount.
    */
   protected final void onDetach(Widget widget) {
      super.onDetach(widget);
      switch(widget.ownerId) {
      case 4006:
         int silver = GameState.player.getMoney();
         StringBuffer depositPrompt;
         String depositText = (depositPrompt = new StringBuffer("可存银两：")).append(GameState.player.getSilverText()).toString();
         StringBuffer depositDefault = new StringBuffer();
         ComponentFactory.getInstance().createNodeWithText(depositText, 0, this, 9, "请输入要存的银两", 2, depositDefault.append(silver / 3).toString());
         break;
      case 4008:
         int stored = GameState.player.getAttribute((byte)51);
         StringBuffer withdrawPrompt;
         String withdrawText = (withdrawPrompt = new StringBuffer("可取银两：")).append(GameUtils.intToString(stored)).toString();
         StringBuffer withdrawDefault = new StringBuffer();
         ComponentFactory.getInstance().createNodeWithText(withdrawText, 1, this, 9, "请输入要取的银两", 2, withdrawDefault.append(stored).toString());
         break;
      case 4009:
         String[] options = new String[]{"存放", "查看", "丢弃"};
         int freeSlots;
         // The number of items that can still be stored. It is passed to the list view along with
         // the limit message.
         if((freeSlots = Player.getInstance().getWarehouseCapacity() - this.items.size()) > 0) {
            ComponentFactory.getInstance().createListViewWithTitle(this, UnitRegistry.getInventory(), UnitRegistry.initialLevel, options, 0, null, freeSlots, "可放入个数已到上限");
         } else {
            ComponentFactory.getInstance().createTextField("仓库已满");
         }
      }

   }
}
