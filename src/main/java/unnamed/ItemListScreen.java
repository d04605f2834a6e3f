/*
 * Shows a list of records pushed by the server in a log panel placed over a disabled action panel.
 * onLoaded requests the list with message 1091 and waits; handleEvent splits each reply into
 * equal-sized records, keeps in entries those whose first field is new, and ends the wait. Any key
 * or pointer movement closes the screen and, for certain config flags, sends message 1520.
 */
package unnamed;

import java.util.Vector;

public final class ItemListScreen extends WidgetContainer
{
   private Selector logPanel;
   private Selector actionPanel;
   private Vector entries; // vector of ItemSlot arrays
   
   protected final void onLoaded()
   {
      this.entries = new Vector();
      this.actionPanel = (Selector) this.findItem(9002);
      this.actionPanel.setEnabled(false);
      this.logPanel    = (Selector) this.findItem(9003);
      this.logPanel.addFlags(256);
      this.logPanel.addFlags(16);
      this.addFlag((byte)8);
      // The log panel takes the action panel's position, and its width leaves the same margin on
      // both sides: with a 240-pixel screen and posX 10, the width is 220.
      this.logPanel.posX   = this.actionPanel.posX;
      this.logPanel.posY   = this.actionPanel.posY;
      this.logPanel.setHeight(MainCanvas.screenHeight / 2);
      this.logPanel.width  = MainCanvas.screenWidth - (this.actionPanel.posX << 1);
      PacketList.sendByte(1091, (byte)0x0);
      MainCanvas.startConnectWait(true, false);
   }

   private static void sendEnterRequest()
   {
      // Flags 62 to 69 send a first byte of 1 and wait for a reply; flag 197 sends 0 without
      // waiting; any other flag sends nothing.
      if (GameConfig.defaultFlag >= 62 && GameConfig.defaultFlag <= 69)
      {
         PacketList.sendItems6(1520, new ByteValue((byte)0x1), new IntValue(0), 
            new ByteValue((byte)0), new StringValue(""), new StringValue(""),
            new IntValue(0));
         MainCanvas.startConnectWait(true, false);
      }
      else
      {
         if (GameConfig.defaultFlag == 197)
         {
            PacketList.sendItems6(1520, new ByteValue((byte)0), new IntValue(0), 
                        new ByteValue((byte)0), new StringValue(""), 
                        new StringValue(""), new IntValue(0));
         }
      }
   }

   public final void onPointerMove(int n, int n2)
   {
      this.notifyClosed();
      sendEnterRequest();
   }

   protected final boolean isKeyConsumed(int key)
   {
      this.notifyClosed();
      sendEnterRequest();
      // Returning false after closing reports the key as not consumed.
      return false;
   }

   public final void handleEvent(PacketList j)
   {
      switch (j.getByteAt(0))
      {
      case 0:
         byte size = j.getByteAt(1);
         if (size > 0)
         {
            // Items after the two header items are split evenly: 8 items with size 3 give count 2,
            // so records start at items 2, 4 and 6. Each record needs at least two fields, since
            // s[1] is read below.
            int count = (j.items.size() - 2) / size;
            for (int i = 0; i < size; i++)
            {
               Value [] s = GameUtils.sliceValues(count, 2 + i * count, j);
               String listing = s[0].toString();
               int found = -1;
               for (int c = 0, count2 = this.entries.size(); c < count2; c++)
               {
                  Value [] e = (Value [])this.entries.elementAt(c);
                  // Records are matched by the string of their first field, so a repeated key in a
                  // later reply is dropped, not updated.
                  if (listing.equals(e[0].toString()))
                  {
                     found = c;
                     break;
                  }
               }
               if (-1 == found)
               {
                  this.entries.addElement(s);
                  StringBuffer sb = new StringBuffer();
                  sb.append(s[0].toString());
                  this.logPanel.appendLine(sb.toString());
                  sb.setLength(0x0);
                  sb.append(s[1].toString());
                  this.logPanel.addText(sb.toString());
                  sb.setLength(0x0);
                  this.logPanel.setTimerLength(70);
               }
            }
         }
         // The wait ends even when size is zero or negative, so an empty reply still releases the
         // screen.
         MainCanvas.startConnectWait(false, false);
         break;
      }
   }
}
