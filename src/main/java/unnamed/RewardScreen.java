/*
 * Reward or dialog panel built from a server packet: item 0 is a mode (a map prop id, or 0), item
 * 1 a record count, then 8-item records from item 2 whose fifth item gives the kind. Kind 1
 * appends rich text to block 6004, and kinds 2 and 3 queue reward entries, with 3 also enabling
 * name input. Kind 100 finishes the layout: title and portrait from the prop, the left list
 * filled, the header placed below the text. Choosing from the left list sends 2032, the right list
 * sends 1403 kind 11, and both then close the panel.
 */
package unnamed;

import java.util.Vector;

public final class RewardScreen extends WidgetContainer {
   /**
    * Each element is a three-slot Value array: reward id, display text, and a value for the list's
    * ref tag.
    */
   public Vector rewardEntries = new Vector(5);
   public Vector rewardItems = new Vector();
   private Selector leftForm;
   public Selector rightForm;
   private TextEditor nameLabel;
   private int mode;
   private boolean initialized;

   protected final void onLoaded() {
      this.addFlag((byte)4);
      this.leftForm = (Selector)this.findItem(6006);
      this.rightForm = (Selector)this.findItem(6007);
      this.leftForm.addFlags(8);
      this.rightForm.addFlags(8);
      this.nameLabel = (TextEditor)this.findItem(6005);
      this.findItem(6008).addFlags(2);
      this.findItem(6009).addFlags(2);
      this.addChild(this.findItem(6008));
      this.addChild(this.nameLabel);
      this.addChild(this.leftForm);
      this.addChild(this.findItem(6009));
      this.addChild(this.rightForm);
   }

   public final void handleEvent(PacketList packet) {
      this.mode = packet.getIntAt(0);
      // The initialized flag makes this one-time adjustment happen once per panel, however many
      // mode-0 packets arrive.
      if(this.mode == 0 && !this.initialized) {
         this.initialized = true;
         // align the text block with the portrait's left edge, keeping its right edge
         short left = this.findItem(6001).posX;
         Widget textBlock = this.findItem(6004);
         // Example: portrait at x 8 and text block at x 40 give shift 32, so the block moves to 8
         // and widens by 32.
         int shift = textBlock.posX - left;
         textBlock.posX = left;
         textBlock.width = textBlock.width + shift;
      }

      byte count = packet.getByteAt(1);

      for(int i = 0; i < count; ++i) {
         // Record i starts at item 2 + 8*i; for i = 1 the kind is at item 15, the id at 14, the
         // text at 16 and the ref value at 17.
         switch(packet.getByteAt(2 + (i << 3) + 5)) {
         case 1: {
            StringBuffer buffer = GameUtils.formatRich((StringValue)packet.getValueAt(2 + (i << 3) + 6), null);
            ((Selector)this.findItem(6004)).appendLine(buffer.toString());
            break;
         }
         case 2: {
            Value[] slots = new Value[3];
            slots[0] = packet.getValueAt(2 + (i << 3) + 4);
            slots[1] = packet.getValueAt(2 + (i << 3) + 6);
            slots[2] = packet.getValueAt(2 + (i << 3) + 7);
            this.rewardEntries.addElement(slots);
            break;
         }
         case 3: {
            this.nameLabel.setEnabled(true);
            short limit;
            // A limit of zero or less keeps the editor's existing constraint.
            if((limit = packet.getShortAt(2 + (i << 3) + 3)) > 0) {
               this.nameLabel.constraints[0] = limit;
            }

            Value[] slots = new Value[3];
            slots[0] = packet.getValueAt(2 + (i << 3) + 4);
            slots[1] = packet.getValueAt(2 + (i << 3) + 6);
            slots[2] = packet.getValueAt(2 + (i << 3) + 7);
            this.rewardEntries.addElement(slots);
            break;
         }
         case 100: {
            if(this.mode != 0) {
               GameObject creature = IsoMap.getInstance().getPropById(this.mode);
               if(creature != null) {
                  this.setTitle(creature.getName());
                  ListItem portrait = (ListItem)this.findItem(6001);
                  portrait.badge = creature.createSprite();
               }
            }

            // List overlays are numbered from 10 for the left list.
            this.fillRewardList(this.leftForm, this.rewardEntries, 10);
            Selector textBlock = (Selector)this.findItem(6004);
            textBlock.updateLayout();
            int bottom = Math.max(textBlock.getBottomEdge(), this.findItem(6001).getBottomEdge());
            Widget header = this.findItem(6008);
            // The header sits 2 pixels below whichever is lower, the text block or the portrait,
            // before the children are laid out again and the height adjusted.
            header.posY = (short)(bottom + 2);
            this.layoutChildren();
            this.adjustHeight();
            break;
         }
         default:
            break;
         }
      }
   }

   /**
    * Returns the first slot of the entry at index, or -1 when the index is past the end.
    */
   private static int rewardIdAt(Vector entries, int index) {
      if(index >= entries.size()) {
         return -1;
      } else {
         Value[] slots = (Value[])entries.elementAt(index);
         return slots[0].getValue();
      }
   }

   protected final void onItemSelect(Widget widget) {
      switch(widget.ownerId) {
      case 6006: {
         int rewardId;
         // A negative id (selection past the entries) sends nothing, but the panel still closes
         // after the switch.
         if((rewardId = rewardIdAt(this.rewardEntries, this.leftForm.getSelected())) >= 0) {
            String name = "";
            if(this.nameLabel.isEnabled()) {
               name = this.nameLabel.getBuffer().toString();
            }

            PacketList.sendItems3(2032, new ByteValue((byte)rewardId), new ByteValue((byte)101), new StringValue(name));
            MainCanvas.startConnectWait(true, false);
         }
         break;
      }
      case 6007:
         PacketList.sendByteTwoInts(1403, (byte)11, rewardIdAt(this.rewardItems, this.rightForm.getSelected()), this.mode);
         MainCanvas.startConnectWait(true, false);
         break;
      default:
         return;
      }

      this.notifyClosed();
   }

   /**
    * An empty vector only disables the list. Overlays and numbered tags go to entries while
    * firstOverlay + i <= 18, so from 10 the first nine entries get tags 1 to 9 and later ones get
    * only the value tag and text.
    */
   public void fillRewardList(Selector list, Vector entries, int firstOverlay) {
      int size;
      if((size = entries.size()) <= 0) {
         list.setEnabled(false);
      } else {
         for(int i = 0; i < size; ++i) {
            Value[] slots = (Value[])entries.elementAt(i);
            StringBuffer buffer = new StringBuffer();
            if(firstOverlay + i <= 18) {
               buffer.append(TextFormat.buildRefTag(5880912, firstOverlay + i - 10 + 1));
               this.addOverlay(firstOverlay + i, list);
            }

            buffer.append(TextFormat.buildRefTag(911613, slots[2].getValue()));
            buffer.append(slots[1].toString());
            list.appendLine(buffer.toString());
         }

         list.updateLayout();
      }
   }

   public final void center() {
      this.centerHorizontal();
   }
}
