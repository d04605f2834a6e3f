/*
 * Drives a stone-cutting screen over message 1093. onLoaded asks the server for state with
 * sub-code 0, handleEvent stores the reply in fields and calls onEnter, and onEnter rebuilds every
 * widget from those fields. Activating a widget in onDetach either sends a 1093 sub-code directly
 * (2, 3 or 4 for the three buttons) or opens a one-option menu whose choice comes back through
 * acceptInput. The cut state of the nine slots lives in slotCut: it is filled from a bit mask,
 * read when drawing, and read again to refuse cutting a slot twice.
 */
package unnamed;

public final class GemCutScreen extends WidgetContainer
{
   private Selector infoPanel;
   private TileGrid stoneList;
   private TileGrid cutList;
   
   private ListItem confirmButton;
   private ListItem cancelButton;
   private ListItem cutButton;
   private Selector priceText;

   private byte stoneLevel;
   private byte freeCount;
   private byte freeTimes;
   /**
    * Sizes slotCut and bounds both slot loops, so only bits 0 to 8 of the short mask read in
    * handleEvent are used.
    */
   private byte slotCount = 9;

   private int itemId;
   private int price;
   private short rewardId;
   private String itemName;
   private int itemPrice;

   /// Stone stage item icon
   private Sprite uncutStone;
   private Sprite cutStone;

   /**
    * Holds one entry per slot, 1 for cut and 0 otherwise; it is declared after slotCount so its
    * initializer sees 9.
    */
   private int []slotCut = new int [slotCount];

   protected final void onLoaded()
   {
      this.cutStone   = new Sprite(5824848, 0);
      this.uncutStone = new Sprite(5814848, 0);
      this.infoPanel = (Selector) this.findItem(510001);
      this.stoneList = (TileGrid) this.findItem(510002);
      this.stoneList.addFlags(320);
      this.cutList = (TileGrid) this.findItem(510003);
      this.cutList.setFocusable(false);
      this.confirmButton = (ListItem) this.findItem(510004);
      this.confirmButton.setFocusable(false);
      this.cancelButton= (ListItem) this.findItem(510005);
      this.cancelButton.setFocusable(false);
      this.cutButton = (ListItem) this.findItem(510006);
      this.cutButton.setEnabled(false);
      this.priceText = (Selector) this.findItem(510007);
      this.priceText.addFlags(0x2);
      PacketList.getInstance();
      // Sub-code 0 requests the current state; nothing is drawn until the reply reaches
      // handleEvent.
      PacketList.sendByte(1093, (byte)0x0);
   }

   protected final void onDetach(Widget m)
   {
      int flag = 0;
      // Clears any open menu first so an old message does not stay over the new action.
      this.showMenu((String[])null);
      switch (m.ownerId)
      {
      case 510002:
         // The grid cursor is the slot index into slotCut, so it must stay below slotCount.
         flag = this.slotCut[this.stoneList.cursor()];
         if (flag == 1)
         {
            this.showMenu(new String[] {"该秘石已被切开"});
            break;
         }
         // Only uncut slots reach this menu; choosing its option comes back to acceptInput, which
         // sends the cut request.
         ComponentFactory.getInstance().showMessage(new String[] {"切开"}, this);
         break;
      case 510003:
         ComponentFactory.getInstance().showMessage(new String[] {"查看"}, this);
         break;
      case 510004:
         PacketList.getInstance();
         PacketList.sendByte(1093, (byte)0x2);
         break;
      case 510005:
         PacketList.getInstance();
         PacketList.sendByte(1093, (byte)0x3);
         break;
      case 510006:
         PacketList.getInstance();
         PacketList.sendByte(1093, (byte)0x4);
         break;
      default:
      }
   }

   public final boolean acceptInput(String actionText)
   {
      if (actionText.equals("切开"))
      {
         PacketList.getInstance();
         // Sub-code 1 carries, as a single byte, the slot index taken from the grid cursor at the
         // moment of the choice.
         PacketList.sendTwoBytes(1093, (byte)0x1, (byte)this.stoneList.cursor());
      }
      else if (actionText.equals("查看"))
      {
         // With itemId 0 no view request is sent.
         if (this.itemId != 0)
         {
            PacketList.getInstance();
            PacketList.sendByteInt(1032, (byte)0x2, this.itemId);
         }
      }
      return true;
   }

   protected final void onBlur(Widget m)
   {
      switch (m.ownerId)
      {
      case 510003:
         if (this.itemId != 0)
         {
            // Sent each time the reward grid loses focus while itemId is non-zero.
            PacketList.sendShortInt(1009, (short)82, this.itemId);
         }
         break;
      }
   }

   public final void handleEvent(PacketList j)
   {
      // Only sub-code 0 updates the fields, but onEnter runs after any sub-code, so the screen is
      // always redrawn from the state held.
      switch (j.getIntAt(0))
      {
      case 0:
         this.stoneLevel     = (byte)j.getIntAt(1);
         this.freeTimes      = (byte)j.getIntAt(2);
         // Packet slots are not read in order: free times comes from slot 2, freeCount from slot
         // 8, the price from slot 9 and the slot mask from slot 7.
         this.freeCount      = (byte)j.getIntAt(8);
         this.itemId         = j.getIntAt(3);
         this.rewardId       = (short)j.getIntAt(4);
         this.itemName       = j.getStringAt(5);
         this.itemPrice      = j.getIntAt(6);
         this.price          = j.getIntAt(9);
         short flag = j.getShortAt(7);
         for (int i = 0; i < this.slotCount; i++)
         {
            // Bit i of the mask marks slot i as cut; for example, a mask of 0x0005 sets slots 0
            // and 2 to 1 and the other seven to 0.
            if ((flag & (1 << i)) != 0)
            {
               this.slotCut[i] = 1;
            }
            else
            {
               this.slotCut[i] = 0;
            }
         }
         break;
      }
      onEnter();
   }

   public final void onEnter()
   {
      // Both grids and both text panels are emptied first, so onEnter can run repeatedly without
      // stacking items.
      this.stoneList.clearAll();
      this.cutList.clearAll();
      this.priceText.reset();
      this.infoPanel.reset();

      // Until the first state reply, stoneLevel is 0 and the screen stays empty; a positive level
      // also indexes GameText.numerals and picks sprite frame level minus 1.
      if (this.stoneLevel > 0)
      {
         StringBuffer buf = new StringBuffer();
         buf.append("秘石阁");
         buf.append(GameText.numerals[this.stoneLevel]);
         buf.append("层");
         this.setTitle(buf.toString());
         buf.setLength(0x0);
         buf.append("免费次数：");
         buf.append(this.freeTimes);
         this.infoPanel.appendLine(buf.toString());
         buf.setLength(0x0);

         // Display item cost
         buf.append("费用:");
         buf.append(this.price);
         this.infoPanel.addTextCentered(buf.toString());
         buf.setLength(0x0);

         // add stone slots
         for (int i = 0; i < this.slotCount; i++)
         {
            ListItem button = new ListItem("", 0, 0);
            if (this.slotCut[i] == 1)
            {
               // The same two Sprite objects serve every slot, with the frame set just before each
               // setIcon.
               this.cutStone.frameIndex = (short)(this.stoneLevel - 1);
               button.setIcon(this.cutStone, (byte)0);
            }
            else
            {
               this.uncutStone.frameIndex = (short)(this.stoneLevel - 1);
               button.setIcon(this.uncutStone, (byte)0);
               // Only uncut slots are made focusable here, matching onDetach, which refuses to cut
               // a slot marked 1.
               button.setFocusable(true);
            }
            this.stoneList.setItem(button, i);
         }
         // add reward item
         if (this.rewardId != 0 && this.itemId != 0)
         {
            this.confirmButton.setFocusable(true);
            this.cancelButton.setFocusable(true);
            ListItem button2 = new ListItem("", 0, 0);
            button2.setIcon(GameUtils.decodeDate(this.rewardId), (byte)0);
            this.cutList.setItem(button2, 0);
            this.cutList.setFocusable(true);
         }
         
         // Enabled only when freeCount is exactly 1; any other value, including values above 1,
         // disables the button.
         if (this.freeCount == 1)
         {
            this.cutButton.setEnabled(true);
         }
         else
         {
            this.cutButton.setEnabled(false);
         }

         // The item and price lines are written only when a name exists and the price is non-zero.
         if (this.itemName != null && this.itemPrice != 0)
         {
            buf.append("物品");
            buf.append(":");
            buf.append(this.itemName);
            this.priceText.appendLine(buf.toString());
            buf.setLength(0x0);
            buf.append("价格");
            buf.append(":");
            buf.append(this.itemPrice);
            this.priceText.appendLine(buf.toString());
            buf.setLength(0x0);
         }
      }
   }
}
