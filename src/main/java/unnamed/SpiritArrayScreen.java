/*
 * Shows the player's spirit entries from GameState.teamState in a grid, next to a five-slot
 * element array drawn around the centre of arrayPanel. Focus changes in onBlur set selectedIndex
 * from the focused entry and fill the info panel. Activation in onDetach opens a menu whose choice
 * returns through acceptInput, which sends message 1071 using that selectedIndex, so an entry must
 * be focused before it can be used or viewed. Each slot's fill gauge and tooltip read the player
 * attribute pair 64+2b and 65+2b, and paintItems layers effects, widgets, gauges and labels; a
 * reply with sub-code 4 plays a one-off effect over the array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpiritArrayScreen extends WidgetContainer
{
   private TileGrid spiritList;
   private ListItem arrayPanel;
   private Selector infoPanel;
   private ListItem selectedSlot;

   // Effects on the spirit array
   private Pet backgroundImage = Pet.create(5860000, false);
   private Pet fireEffect    = Pet.create(5860001, false);
   private Pet woodEffect    = Pet.create(5860002, false);
   private Pet waterEffect   = Pet.create(5860004, false);
   private Pet earthEffect   = Pet.create(5860003, false);

   // Gold, Wood, Water, Fire, Earth
   private ImageSprite goldIcon     = ImageLoader.getImage(5860020);
   private ImageSprite woodIcon     = ImageLoader.getImage(5860017);
   private ImageSprite waterIcon    = ImageLoader.getImage(5860016);
   private ImageSprite fireIcon     = ImageLoader.getImage(5860019);
   private ImageSprite earthIcon    = ImageLoader.getImage(5860018);
   private Sprite[] elementLabels;
   private Sprite[] slotImages;
   /**
    * These three arrays are indexed by slot b, in step with slotOffsets and slotMenuIds.
    */
   private ImageSprite[] slotEffects;

   /**
    * Attribute 1 of the last focused grid entry; a value of 0 stops the view and use requests and
    * makes buildSkillDescription return an empty string.
    */
   private int selectedIndex;

   /// value used for array display
   private int elementType;

   /// Slot offsets from the array centre and the matching widget ids
   private int[][] slotOffsets = {{-11,-64}, {21,32}, {40,-29}, {-41,32}, {-61,-28}};
   /**
    * Position b here is slot b everywhere: attribute pair 64+2b and 65+2b, image b, label b, and
    * the slot picked when attribute 74 equals b+1.
    */
   private int[] slotMenuIds = { 331003, 331007, 331005, 331006, 331004 };

   private Player gameState = Player.getInstance();
   private Pet pendingEffect;

   protected final void onLoaded()
   {
      setTitle(gameState.getAttributeText((byte) 53));
      elementType = gameState.getAttribute((byte) 60);
      this.spiritList = (TileGrid) findItem(331001);
      slotEffects = new ImageSprite[] {goldIcon, woodIcon, waterIcon, fireIcon, earthIcon};
      this.slotImages = new Sprite[]
      {
         new Sprite(5860015),
         new Sprite(5860012),
         new Sprite(5860011),
         new Sprite(5860013),
         new Sprite(5860014)
      };
      this.elementLabels = new Sprite[]
      {
         new Sprite(5861718, 0),
         new Sprite(5861718, 1),
         new Sprite(5861718, 2),
         new Sprite(5861718, 3),
         new Sprite(5861718, 4)
      };
      this.arrayPanel = (ListItem) findItem(331008);
      this.arrayPanel.addFlags(8);
      this.infoPanel = (Selector) findItem(331009);
      this.infoPanel.initTimers(2000);
      SpiritArrayScreen screen = this;
      for (byte b = 0; b < screen.slotOffsets.length; ++ b)
      {
         ListItem m = (ListItem) screen.findItem(screen.slotMenuIds[b]);
         // Centres each slot widget on the icon box: with a mid X of 120, offset -11, widget width
         // 31 and icon width 21, posX is 120 - 11 - 5 = 104, so the icon area at mid X plus offset
         // sits in the middle of the widget.
         m.posX = (short)(screen.arrayPanel.getMidX() + screen.slotOffsets[b][0] - (m.width  - goldIcon.image.getWidth())/2);
         m.posY = (short)(screen.arrayPanel.getMidY() + screen.slotOffsets[b][1] - (m.height - goldIcon.image.getHeight())/2);
         m.setIcon(screen.slotImages[b], (byte) 0);
      }
      screen = this;
      // Attribute 74 values 1 to 5 pick the slot id at index value minus 1 for the water
      // highlight; zero or below passes id 0 to findItem.
      this.selectedSlot = (ListItem) findItem(gameState.getAttribute((byte) 74) <= 0 ? 0 : screen.slotMenuIds[screen.gameState.getAttribute((byte) 74) - 1]);
      // No request is sent on load, so the grid is filled from the team data already held.
      onEnter();
   }

   public final void onEnter()
   {
      this.spiritList.clearAll();
      // Without team data the grid stays empty.
      if (GameState.teamState == null)
      {
         return;
      }
      
      for (int c = 0; c < GameState.teamState.entries.size(); c++)
      {
         SkillEntry teamMember = (SkillEntry) GameState.teamState.get(c);
         ListItem button = new ListItem("", 0, 0);
         Sprite icon = GameUtils.decodeDate(teamMember.getAttribute(4));
         // Entries whose attribute 0 is 0 are drawn outlined, and onDetach offers only the view
         // option for them.
         if (0x0 == teamMember.getAttribute(0x0))
         {
            icon.outlined = true;
         }
         button.setIcon(icon, (byte) 0);
         this.spiritList.setItem(button, c);
      }
   }

   protected final void onDetach(Widget m)
   {
      int index = spiritList.cursor();
      // The grid cursor must point at an existing entry; an empty or shorter list ends here
      // without a menu.
      if (GameState.teamState == null || GameState.teamState.entries.size() <= 0 || index >= GameState.teamState.entries.size())
      {
         return;
      }

      SkillEntry teamMember;
      if ((teamMember = (SkillEntry) GameState.teamState.get(index)) == null)
      {
         return;
      }

      if (m.ownerId == 331001)
      {
         if (teamMember.getAttribute(0x0) == 0)
         {
            ComponentFactory.getInstance().showMessage(new String[] {"查看"}, this);
         }
         else
         {
            ComponentFactory.getInstance().showMessage(new String[] {"使用", "查看"}, this);
         }
      }
   }

   private void showSpiritInfo(SkillEntry entry)
   {
      int cost;

      infoPanel.reset();
      // reset runs before the null check, so passing null just clears the panel, as onBlur does on
      // every focus change.
      if (entry == null)
      {
         return;
      }

      StringBuffer sb = new StringBuffer();

      sb.append("*9灵阶：");
      // elementType is read once in onLoaded from attribute 60 and indexes GameText.spiritTiers.
      sb.append(GameText.spiritTiers[elementType]);

      infoPanel.appendLine(sb.toString());
      sb.setLength(0);
      sb.append("技能");
      sb.append("：");
      sb.append(entry.getAttributeText(0x3));
      infoPanel.setLastItemText(sb.toString());

      if (SkillEntry.SLOT_TIER == entry.getAttribute(0x2))
      {
         // Tier-slot entries show three secondary-power costs derived from attribute 5 with
         // integer division: a cost of 7 shows 10, 3 and 7.
         cost = entry.getAttribute(0x5);
         sb.setLength(0);
         sb.append("*9使用时，需要消耗的副灵力：相克消耗");
         sb.append((cost * 3) / 2);
         sb.append("点，相生消耗");
         sb.append(cost / 2);
         sb.append("点，其余消耗");
         sb.append(cost);
         sb.append("点。");
      }
      else
      {
         sb.setLength(0);
         sb.append("*9使用时，需要消耗");
         sb.append(entry.getAttribute(0x5));
         sb.append("点主灵力");
      }
      infoPanel.appendLine(sb.toString());
   }

   public final boolean acceptInput(String s)
   {
      // Choices are ignored when the cursor is past the last entry; every path returns true.
      if (GameState.teamState != null && GameState.teamState.entries.size() > this.spiritList.cursor())
      {
         SkillEntry teamMember = (SkillEntry) GameState.teamState.get(this.spiritList.cursor());
         if (s.equals("查看"))
         {
            // Without cached detail, the text is requested instead of shown; with it, window 9 is
            // closed and the built description goes to chat.
            if (teamMember.detail == null)
            {
               if (selectedIndex != 0)
               {
                  PacketList.sendByteInt(1071, (byte)0x3, selectedIndex);
               }
            }
            else
            {
               ComponentFactory.getInstance().closeWindow(9);
               ComponentFactory.getInstance().showChat(this.buildSkillDescription());
            }
         }
         else if (s.equals("使用"))
         {
            if (selectedIndex != 0)
            {
               if (teamMember.getAttribute(0x2) == SkillEntry.SLOT_TIER)
               {
                  Vector items = new Vector();

                  // Attribute 74 value k leaves element k-1 out of the choice list; with k at 0 or
                  // below, no list is shown.
                  int i = gameState.getAttribute((byte) 74);

                  if (i <= 0)
                  {
                     return true;
                  }
                  for (int c = 0; c < GameText.elements.length; c++)
                  {
                     if (i - 1 != c)
                     {
                        items.addElement(GameText.elements[c]);
                     }
                  }
                  ComponentFactory.getInstance().showMessageList(items, this);
               }
               else
               {
                  // Other entries are used with element code 0; the element labels below send
                  // codes 1 to 5 in the same request.
                  PacketList.sendByteIntByte(1071, (byte)0x2, selectedIndex, (byte)0x0);
               }
            }
         }
         else if (s.equals("金"))
         {
            PacketList.sendByteIntByte(1071, (byte)0x2, selectedIndex, (byte)0x1);
         }
         else if (s.equals("木"))
         {
            PacketList.sendByteIntByte(1071, (byte)0x2, selectedIndex, (byte)0x2);
         }
         else if (s.equals("水"))
         {
            PacketList.sendByteIntByte(1071, (byte)0x2, selectedIndex, (byte)0x3);
         }
         else if (s.equals("火"))
         {
            PacketList.sendByteIntByte(1071, (byte)0x2, selectedIndex, (byte)0x4);
         }
         else if (s.equals("土"))
         {
            PacketList.sendByteIntByte(1071, (byte)0x2, selectedIndex, (byte)0x5);
         }
         return true;
      }

      return true;
   }

   protected final void onBlur(Widget m)
   {
      String buf[] = null;
      this.showMenu(buf);
      this.showSpiritInfo(null);
      // Every focus change first clears the menu, the info text and the array icon, so only the
      // newly focused widget's data remains.
      this.arrayPanel.clear();

      switch (m.ownerId)
      {
            case 331001:
               int index = spiritList.cursor();
               if (GameState.teamState == null || GameState.teamState.entries.size() <= 0 || index >= GameState.teamState.entries.size())
               {
                  this.arrayPanel.clear();
                  return;
               }

               SkillEntry entry;
               if ((entry = (SkillEntry) GameState.teamState.get(index)) == null)
               {
                  return;
               }

               // Sets selectedIndex for later use and view requests; the array icon uses attribute
               // 2 minus 1 as its frame.
               selectedIndex = entry.getAttribute(0x1);
               if (selectedIndex != 0)
               {
                  this.arrayPanel.setIcon(new Sprite(5861515, entry.getAttribute(0x2) - 1), (byte) 0);
               }
               this.showSpiritInfo(entry);
               break;
            case 331003:
            case 331004:
            case 331005:
            case 331006:
            case 331007:
               String []menuItems = new String[1];
               SpiritArrayScreen screen = this;
               String msg = null;
               // Finds the slot index b of the focused widget and shows attribute 64+2b over
               // 65+2b; for b = 2 these are attributes 68 and 69.
               for (byte b = 0; b < screen.slotMenuIds.length; ++b)
               {
                  if (screen.slotMenuIds[b] != m.ownerId)
                  {
                     continue;
                  }
                  StringBuffer sb = new StringBuffer();
                  sb.append(GameText.elementAttributeLabels[b]);
                  sb.append(screen.gameState.getAttribute((byte) (64 + (b << 1))));
                  sb.append("/");
                  sb.append(screen.gameState.getAttribute((byte) (65 + (b << 1))));
                  msg = sb.toString();
                  break;
               }
               menuItems[0] = msg;
               showMenu(menuItems);
               break;
            default:
      }
   }

   public final void paintItems(Graphics g, int dx, int dy)
   {
      // Background and earth layers go under the widgets, which super.paintItems draws next.
      backgroundImage.draw(arrayPanel.getMidX(), arrayPanel.getMidY(), g);
      earthEffect.draw(this.arrayPanel.getMidX(), this.arrayPanel.getMidY(), g);
      super.paintItems(g, dx, dy);
      Graphics g2 = g;
      SpiritArrayScreen screen = this;
      for (byte b = 0; b < screen.slotOffsets.length; ++ b)
      {
         // Gauge height comes from GameUtils.scale with 21 and the slot's attribute pair. The clip
         // starts 21-height rows down the icon and is drawn the same distance down, so the fill
         // rises from the bottom of the slot.
         int height  = GameUtils.scale(21, screen.gameState.getAttribute((byte) (65 + (b << 1))), screen.gameState.getAttribute((byte) (64 + (b << 1))));
         screen.slotEffects[b].drawClipped(g2, 0, 21 - height, 21, height, 0, screen.arrayPanel.getMidX() + screen.slotOffsets[b][0], screen.arrayPanel.getMidY() + screen.slotOffsets[b][1] + 21 - height);
      }
      g2 = g;
      screen = this;
      // elementType 2 adds the fire layer and 3 adds the wood layer; other values add neither.
      if (2 == screen.elementType)
      {
         screen.fireEffect.draw(screen.arrayPanel.getMidX(), screen.arrayPanel.getMidY(), g2);
      }
      else
      {
         if (3 == screen.elementType)
         {
            screen.woodEffect.draw(screen.arrayPanel.getMidX(), screen.arrayPanel.getMidY(), g2);
         }
      }
      g2 = g;
      screen = this;
      // Labels sit around the slots: above slot 0, below-right of slot 1, right of slot 2,
      // below-left of slot 3 and left of slot 4, using the widget positions set in onLoaded.
      ListItem m = (ListItem) screen.findItem(screen.slotMenuIds[0]);
      screen.elementLabels[0].paint(g2, m.posX + (m.width - screen.elementLabels[0].getWidth())/2, m.posY - screen.elementLabels[0].getHeight() - 5);
      ListItem listItem = (ListItem) screen.findItem                             (screen.slotMenuIds[1]);
      screen.elementLabels[1].paint(g2, listItem.posX + listItem.width   , listItem.posY + listItem.height - 3);
      ListItem n2 = (ListItem) screen.findItem(screen.slotMenuIds[2]);
      screen.elementLabels[2].paint(g2, n2.posX + n2.width + 5, n2.posY + (n2.height - screen.elementLabels[0].getHeight())/2);
      ListItem m3 = (ListItem) screen.findItem                             (screen.slotMenuIds[3]);
      screen.elementLabels[3].paint(g2, m3.posX - screen.elementLabels[3].getWidth() - 5, m3.posY + m3.height - 3);
      ListItem n3 = (ListItem) screen.findItem(screen.slotMenuIds[4]);
      screen.elementLabels[4].paint(g2, n3.posX - screen.elementLabels[3].getWidth() - 5, n3.posY + (n3.height - screen.elementLabels[0].getHeight())/2);
      // The one-off effect from handleEvent is drawn each frame until isReady returns true, then
      // dropped.
      if (this.pendingEffect != null)
      {
         if (this.pendingEffect.isReady())
         {
            this.pendingEffect = null;
         }
         else
         {
            this.pendingEffect.draw(this.arrayPanel.getMidX(), this.arrayPanel.getMidY(), g);
         }
      }
      if (this.selectedSlot != null)
      {
         waterEffect.draw(this.selectedSlot.getMidX(), this.selectedSlot.getMidY(), g);
      }   
   }

   public final String buildSkillDescription()
   {
      // With no selection, the description is empty and no request is sent.
      if (selectedIndex == 0)
      {
         return "";
      }

      // Looked up by id, not by grid cursor, so the text follows the last focused entry.
      SkillEntry teamMember = (SkillEntry) GameState.teamState.findById(selectedIndex);

      StringBuffer sb = new StringBuffer();

      if (0 != teamMember.getAttribute(0x4))
      {
         sb.append(TextFormat.format(0, teamMember.getAttribute(0x4), 0, 0));
         sb.append(' ');
      }
      sb.append(teamMember.getAttributeText(0x3));
      if (teamMember.getAttribute(0x6) > 0)
      {
         sb.append('_');
         sb.append("等级");
         sb.append("：");
         sb.append(teamMember.getAttribute(0x6));
      }

      // The upgrade condition appears only when attribute 7 is 1 and the realm text is not empty.
      String realmText = teamMember.getAttributeText(0x8);
      if (1 == teamMember.getAttribute(0x7) && realmText.length() > 0)
      {
         sb.append('_');
         sb.append("升级" + "条件：");
         sb.append('_');
         sb.append("达到境界：");
         sb.append(realmText);
      }

      if (teamMember.tier > 0)
      {
         sb.append('_');
         sb.append("状态" + "持续时间");
         sb.append("：");
         sb.append('_');
         sb.append(GameUtils.formatDuration(teamMember.tier));
      }

      // Sections are joined with '_'; without cached detail, the effect text is requested and the
      // string ends at its header.
      sb.append('_');
      sb.append("技能效果：");
      if (teamMember.detail != null)
      {
         sb.append('_');
         sb.append(teamMember.detail);
      }
      else
      {
         PacketList.sendByteInt(1071, (byte)0x3, selectedIndex);
      }

      return sb.toString();
   }

   public final void handleEvent(PacketList j)
   {
      // Only sub-code 4 is handled, and it replaces any effect still playing.
      if (j.getIntAt(0) == 4)
      {
         this.pendingEffect = Pet.create(5860005, false);
      }
   }
}
