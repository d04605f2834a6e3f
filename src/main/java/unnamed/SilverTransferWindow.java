/*
 * Runs a two-slot window where a main item and a sub item are chosen from storage and bag,
 * previewed, and then submitted as one request under message 1009. Slot and button clicks arrive
 * in onDetach. They open the item picker or an option menu, and the choice comes back through
 * acceptOption or acceptInput. Requests for subcodes 84, 85 and 86 raise the connect-wait overlay,
 * and the matching reply in handleEvent fills previewList or costList. The fields previewing,
 * previewInfo and currentInfo are shared by togglePreview, resetTransfer and handleEvent. Together
 * they decide which text previewList shows and whether a new preview request is sent.
 */
package unnamed;

import java.util.Vector;

public final class SilverTransferWindow extends WidgetContainer {

   private ListItem mainSlot;
   private ListItem subSlot;
   /**
    * Kept beside the slot values so that openItemPicker can leave the placed objects out by
    * identity.
    */
   private ItemData mainItem;
   private ItemData subItem;
   private Selector previewList;
   private Selector costList;
   /**
    * Text from the subcode 83 reply, shown in previewList whenever preview mode is off.
    */
   private String currentInfo;
   /**
    * Text from the subcode 85 reply for the current pair. Null makes togglePreview ask the server
    * again.
    */
   private String previewInfo;
   /**
    * True while previewList is meant to show preview text and the 390006 button reads 取消.
    */
   private boolean previewing;


   /**
    * Finds the widgets by id, gives both slots the same placeholder icon, and asks for subcode 83,
    * whose reply handleEvent writes into previewList.
    */
   protected final void onLoaded() {
      this.mainSlot = (ListItem)this.findItem(390003);
      this.mainSlot.centerIcon = new Sprite(250000);
      this.subSlot = (ListItem)this.findItem(390004);
      this.subSlot.centerIcon = new Sprite(250000);
      this.previewList = (Selector)this.findItem(390009);
      this.previewList.addFlags(2);
      this.previewList.setTimerLength(2000);
      this.findItem(390006).setText("预览");
      this.costList = (Selector)this.findItem(390008);
      ListItem arrow = (ListItem)this.findItem(390005);
      arrow.setIcon(new Sprite(6240000), (byte)0);
      PacketList.sendShort(1009, (short)83);
      this.initHelpButton();
      this.setTitle("强化移转");
   }

   /**
    * Built from *digit markers and _ separators in the same format as the other texts in this
    * window, then shown through showChat.
    */
   public final void onHelp() {
      StringBuffer help;
      (help = new StringBuffer("*5装备强化转移说明：")).append("_");
      help.append("*5");
      help.append("1.");
      help.append("*0副装备强化的等级要高于主装备的强化等级。");
      help.append("_");
      help.append("*5");
      help.append("2.");
      help.append("*0副装备强化等级要大于等于5.");
      help.append("_");
      help.append("*5");
      help.append("3.");
      help.append("*0强化转移成功后，副装备将");
      help.append("*3消失");
      help.append("*0，主装备");
      help.append("*3不消失");
      help.append("。");
      ComponentFactory.getInstance().showChat(help.toString());
   }

   /**
    * A slot value of 0 means empty. The sub slot needs the main slot first, and the preview and
    * confirm buttons need both. A filled slot opens the change, view and remove menu, which is
    * answered in acceptInput.
    */
   protected final void onDetach(Widget widget) {
      switch(widget.ownerId) {
      case 390003:
         if(0 == this.mainSlot.value) {
            this.openItemPicker();
         } else {
            ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
         }
         break;
      case 390004:
         if(0 == this.mainSlot.value) {
            ComponentFactory.getInstance().createTextField("请放入主装备");
         } else if(0 == this.subSlot.value) {
            this.openItemPicker();
         } else {
            ComponentFactory.getInstance().showMessage(new String[]{"更换", "查看", "卸下"}, this);
         }
         break;
      case 390006:
         if(0 == this.mainSlot.value) {
            ComponentFactory.getInstance().createTextField("请放入主装备");
         } else if(0 == this.subSlot.value) {
            ComponentFactory.getInstance().createTextField("请放入副装备");
         } else {
            // The flag is flipped first because togglePreview reads the new mode.
            this.previewing = !this.previewing;
            this.togglePreview();
         }
         break;
      case 390007:
         if(0 == this.mainSlot.value) {
            ComponentFactory.getInstance().createTextField("请放入主装备");
         } else if(0 == this.subSlot.value) {
            ComponentFactory.getInstance().createTextField("请放入副装备");
         } else {
            // The yes or no choice from this dialog returns through onIndexChanged.
            ComponentFactory.getInstance().createNode("*2是否进行装备强化转移？", 1, this);
         }
      }

   }

   /**
    * Only choice 1 sends the transfer (subcode 86) with both slot values. Its reply in handleEvent
    * empties the sub slot.
    */
   public final void onIndexChanged(int choice) {
      if(choice == 1) {
         PacketList.sendShortTwoInts(1009, (short)86, this.mainSlot.value, this.subSlot.value);
         MainCanvas.getInstance();
         MainCanvas.startConnectWait(false, true);
      }

   }

   /**
    * In preview mode, a missing previewInfo with both slots above 0 sends subcode 85, and
    * handleEvent fills the list later. Otherwise the cached preview is shown if there is one.
    * Leaving preview mode restores currentInfo and the button text.
    */
   private void togglePreview() {
      if(this.previewing) {
         this.findItem(390006).setText("取消");
         if(this.previewInfo == null && 0 < this.mainSlot.value && 0 < this.subSlot.value) {
            PacketList.sendShortTwoInts(1009, (short)85, this.mainSlot.value, this.subSlot.value);
            MainCanvas.getInstance();
            MainCanvas.startConnectWait(false, true);
         } else {
            this.previewList.reset();
            if(this.previewInfo != null) {
               this.previewList.addTextSplit(this.previewInfo);
               return;
            }
         }
      } else {
         this.previewList.reset();
         if(this.currentInfo != null) {
            this.previewList.addTextSplit(this.currentInfo);
         }

         this.findItem(390006).setText("预览");
      }

   }

   /**
    * Removing the main item also turns preview off and, through resetTransfer, empties the sub
    * slot. Removing only the sub item leaves the previewing flag as it is. Always returns true.
    */
   public final boolean acceptInput(String option) {
      switch(this.getFocusedId()) {
      case 390003:
         if(option.equals("查看")) {
            if(this.mainSlot.value != 0) {
               PacketDispatcher.requestPartyInfo(this.mainSlot.value);
            }
         } else if(option.equals("卸下")) {
            this.mainSlot.clear();
            this.mainItem = null;
            this.previewing = false;
            this.resetTransfer();
         } else if(option.equals("更换")) {
            this.openItemPicker();
         }
         break;
      case 390004:
         if(option.equals("查看")) {
            if(this.subSlot.value != 0) {
               PacketDispatcher.requestPartyInfo(this.subSlot.value);
            }
         } else if(option.equals("卸下")) {
            this.resetTransfer();
         } else if(option.equals("更换")) {
            this.openItemPicker();
         }
      }

      return true;
   }

   /**
    * Drops the sub item, the cached preview and the cost line, then redraws previewList through
    * togglePreview for the current mode.
    */
   private void resetTransfer() {
      this.subSlot.clear();
      this.subItem = null;
      this.previewInfo = null;
      this.costList.reset();
      this.togglePreview();
   }

   /**
    * Placing a main item restarts the pair, with preview off and the sub slot cleared. Placing a
    * sub item drops the old preview and cost. Once both slots hold values, it sends subcode 84,
    * whose reply may reject the sub item or chain a preview request.
    */
   public final boolean acceptOption(ItemData item) {
      int focusedId = this.getFocusedId();
      if(390003 == focusedId) {
         this.mainItem = item;
         this.mainSlot.setItem(item);
         this.previewing = false;
         this.resetTransfer();
      } else if(390004 == focusedId) {
         this.subItem = item;
         this.subSlot.setItem(item);
         this.previewInfo = null;
         this.costList.reset();
         if(0 != this.mainSlot.value && 0 != this.subSlot.value) {
            PacketList.sendShortTwoInts(1009, (short)84, this.mainSlot.value, this.subSlot.value);
            MainCanvas.getInstance();
            MainCanvas.startConnectWait(false, true);
         }
      }

      return true;
   }

   /**
    * Merges storage, then bag, into one list. It keeps entries that are not already placed, are
    * sellable and whose code is not a material. The pick returns through acceptOption for the
    * focused slot.
    */
   private void openItemPicker() {
      Vector bagItems = UnitRegistry.getInventory();
      Vector storageItems = UnitRegistry.getStorage();
      Vector candidates = new Vector(2);
      Vector allItems = new Vector(2);

      int index;
      for(index = 0; index < storageItems.size(); ++index) {
         allItems.addElement(storageItems.elementAt(index));
      }

      for(index = 0; index < bagItems.size(); ++index) {
         allItems.addElement(bagItems.elementAt(index));
      }

      // index is reused here as the merged size.
      index = allItems.size();

      for(int position = 0; position < index; ++position) {
         ItemData item;
         if((item = (ItemData)allItems.elementAt(position)) != this.mainItem && item != this.subItem && item.isSellable() && !ItemData.isMaterial(item.code)) {
            candidates.addElement(item);
         }
      }

      ComponentFactory.getInstance().createChatPanel(this, candidates);
   }

   public final void handleEvent(PacketList message) {
      switch(message.getShortAt(0)) {
      case 83:
         this.previewList.reset();
         this.currentInfo = message.getStringAt(1).toString();
         this.previewList.addTextSplit(this.currentInfo);
         break;
      case 84:
         // A 0 byte rejects the sub item, so it is removed. Otherwise, if preview mode is already
         // on, the preview for the new pair is requested at once.
         if(message.getByteAt(1) == 0) {
            this.subSlot.clear();
            this.subItem = null;
            this.previewInfo = null;
         } else if(this.previewing && 0 < this.mainSlot.value && 0 < this.subSlot.value) {
            PacketList.sendShortTwoInts(1009, (short)85, this.mainSlot.value, this.subSlot.value);
            MainCanvas.getInstance();
            MainCanvas.startConnectWait(false, true);
         }
         break;
      case 85:
         this.previewList.reset();
         this.previewInfo = message.getStringAt(1).toString();
         this.previewList.addTextSplit(this.previewInfo);
         break;
      // After a transfer the sub item is gone, so preview mode closes and previewList falls back
      // to currentInfo.
      case 86:
         this.subSlot.clear();
         this.subItem = null;
         this.previewInfo = null;
         this.previewing = false;
         this.togglePreview();
         this.costList.reset();
         break;
      // For example, an int of 5000 gives the line 需要银两：5000.
      case 87:
         this.costList.reset();
         StringBuffer cost;
         (cost = new StringBuffer("需要")).append("银两");
         cost.append("：");
         cost.append(message.getIntAt(1));
         this.costList.appendLine(cost.toString());
      }

   }
}
