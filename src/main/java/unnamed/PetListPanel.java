/*
 * Shows a list of pets, which may include the player object, as a grid of badge and info cells,
 * with optional HP/SP bars and tame bars painted over them. A selection becomes a server request,
 * a menu or a dialog. setData stores the pet vector and mode flags and calls onEnter to rebuild
 * the grid. onDetach reacts to a row pick, acceptInput runs the chosen menu label and validateText
 * takes dialog text. Every handler indexes pets by the grid's cursor row, so the grid must be
 * rebuilt whenever pets changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pet list panel; selecting a pet can open a command menu.
 */
public final class PetListPanel extends WidgetContainer {
	
	private TileGrid list;	
	private Vector pets;
	/**
	 * Nonzero means the list picks a pet for this item: the title shows the item, and selecting a
	 * pet sends the item-use request instead of any other action.
	 */
	private int itemId;
	/**
	 * Enables the HP/SP bars painted under each info cell.
	 */
	private boolean showStats;
	private boolean attrMenuMode;
	/**
	 * When set, selecting a pet shows these labels as a message menu; acceptInput handles the
	 * labels it knows.
	 */
	private String[] options;
	
	/**
	 * Holds one tame bar sprite per pet index, created lazily in paintItems.
	 */
	private AnimatedSprite[] statBars = null;
	
	private Sprite attackBarColor = new Sprite(2400506, 0);
	private Sprite defenseBarColor = new Sprite(2400506, 1);		
	private Sprite attackBarIcon = new Sprite(2400506, 2);		
	private Sprite hpBarColor = new Sprite(2400406, 0);
	private Sprite speedBarColor = new Sprite(2400406, 1);		
	private Sprite hpBarIcon = new Sprite(2400406, 2);
	
	/**
	 * Shared label buffer, cleared before each bar label in paintItems.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	
	protected final void onLoaded() {
		list = (TileGrid)findItem(47003);
		list.addFlags(260);
	}
		
	/**
	 * Takes text from the dialogs opened by acceptInput: action 0 is a rename, and 1 or 2 is a
	 * price for consignment or stall. Empty text returns false. A rename keeps the panel open,
	 * while a price closes it.
	 */
	public final boolean validateText(int action, String text) {
		Banner fPet = (Banner)pets.elementAt(list.cursorRow());

		if(0 == action) {
			if(text.equals(""))
				return false;
			PacketList.sendItems3(1130, 
					new ByteValue((byte) 15),
					new IntValue(fPet.getId()),
					new StringValue(text));		
		} else if(1 == action || 2 == action) {
			if(text.length() == 0)
				return false;
			
			// parseInt throws NumberFormatException on text that is not a decimal integer.
			int cost = Integer.parseInt(text);
			if(1 == action) {
				PacketList.sendItems6(1138, 
						new ByteValue((byte) 9),
						new IntValue(fPet.getId()), 
						new ByteValue((byte) 3),
						new IntValue(IsoMap.getInstance().getSelectedId()),
						new ByteValue((byte) 1),
						new IntValue(cost));
			}
			else if(2 == action) {
				PacketList.sendByteTwoIntsByte(1731, 
						(byte) 5,
						fPet.getId(),
						cost,
						(byte) 1);
			}
			notifyClosed();
		}
		
		return true;
	}

	public final void onIndexChanged(int tabId) {
		// Index 0 sends request 1130 subtype 1 for the pet under the cursor; any other index does
		// nothing.
		if(0 == tabId)
			PacketList.sendByteInt(1130, 
					(byte) 1, 
					((Banner)pets.elementAt(list.cursorRow())).getId());
	}

	protected final void onDetach(Widget widget) {
		switch (widget.ownerId) {	
		case 47003: // pet list      
			// Rows past the end of pets, as in an empty list, are ignored.
			if (list.cursorRow() < pets.size()) {
				final GameObject pet = (GameObject)pets.elementAt(list.cursorRow());
				final int petId = pet.getId();			
				
				// Item mode takes precedence. If the item is gone, a notice shows and the panel
				// closes; otherwise the use request goes out and the panel stays open.
				if(itemId != 0) {					
					if (UnitRegistry.findById(itemId) == null) {
						ComponentFactory.getInstance().createTextField("物品已用完");		
						notifyClosed();
						break;
					}
					PacketList.sendShortTwoInts(1009, (short) 4, itemId, petId);					
					break;
				} 		
				
				// Without an item, options come first, then the attribute menu, then handing the
				// pet to the parent, which closes the panel if the parent accepts it.
				if(options != null) {
					ComponentFactory.getInstance().showMessage(options, this);					
				} else if(attrMenuMode) {
					final ComponentFactory cf = ComponentFactory.getInstance();
					Vector menu = new Vector(5);
					GameObject selectedPet = (Banner)pets.elementAt(this.list.cursorRow());
					
					menu.addElement("属性");
					int status;
					// Attribute 11 of 0 offers 出战 and 1 offers 待命, and any other value offers
					// neither. Attribute 12 picks 溜宠 when 0 and 隐藏 otherwise. Each label matches a
					// branch in acceptInput.
					if(0 == (status = selectedPet.getAttribute((byte) 11)))
						menu.addElement("出战");
					else if(1 == status)
						menu.addElement("待命");
					menu.addElement("改名");
					menu.addElement("放生");
					if(0 == selectedPet.getAttribute((byte) 12))
						menu.addElement("溜宠");
					else
						menu.addElement("隐藏");
					
					cf.showMessageList(menu, this);
				} else if(null != parent && parent.acceptSelection(pet)) {
					notifyClosed();
				}
			}
			break;
		}
	}

	public final void paintItems(Graphics g, int offx, int offy) {		
		// Bars are painted after the cells so they lie on top.
		super.paintItems(g, offx, offy);
		
		if(showStats) {
			//Draw hp bar.
			if (null != pets && pets.size() > 0) {		
				for (int i = 0; i < pets.size(); i++) {
					GameObject pet = (GameObject)pets.elementAt(i);
					// Info cells sit at odd indexes (2i + 1). The loop stops at the first missing
					// cell or at one with x at or below 0, which also skips every later pet.
					Selector item = (Selector)list.itemAt((i << 1) + 1);
					if (item == null)
						break;
					
					int maxHP, hp, maxSP, sp;
					maxHP = hp = maxSP = sp = 0;
					
					// Stats come from attributes 40–43 for the player, 38–41 for a Banner, and
					// otherwise slots 3, 2, 6 and 7 of the ResetHelper entry. With no entry, all
					// four stay 0.
					if (pet == Player.getInstance()) {
						maxHP = pet.getAttribute((byte) 40);
						hp = pet.getAttribute((byte) 41);
						maxSP = pet.getAttribute((byte) 42);
						sp = pet.getAttribute((byte) 43);						
					} else if (pet instanceof Banner) {
						maxHP = pet.getAttribute((byte) 38);
						hp = pet.getAttribute((byte) 39);
						maxSP = pet.getAttribute((byte) 40);
						sp = pet.getAttribute((byte) 41);						
					} else {	
						Value[] slots = ResetHelper.findEntry(pet.typeId);
						if(slots != null) {
							maxHP = slots[3].getValue();
							hp = slots[2].getValue();
							maxSP = slots[6].getValue();
							sp = slots[7].getValue();
						}
					}
					
					if (item.posX <= 0)
						break;
					
					final int x = item.posX;
					final int iconSpace = 5;
					final int statWidth = 80;
					final int statHeight = 10;
					
					// The first bar starts 4 px under the info text and the second 10 px lower.
					// Each label sits 85 px right of the bar start.
					int barY = item.posY + item.getTotalHeight() + 4;
					final int textX = x + statWidth + iconSpace;		
					
					int textY = barY + (attackBarColor.getHeight() - statHeight) / 2;
					// The fill length comes from GameUtils.scale using the 80 px width and the
					// current and max values.
					int len = GameUtils.scale(statWidth, hp, maxHP);
					GameUtils.drawStretched(g, hpBarIcon, attackBarIcon, x, barY, statWidth);
					GameUtils.drawPartialStretched(g, hpBarColor, attackBarColor, x, barY, len, statWidth);
					NumberField area = new NumberField(26, 8, 0x54d986);
					area.setPosition(textX, textY);
					this.textBuffer.setLength(0);
					// The label puts the maximum first, so maxHP 120 with hp 80 reads "120/80".
					this.textBuffer.append(maxHP).append('/').append(hp);
					area.setDisplayText(this.textBuffer.toString());
					area.paint(g, offx, offy);
					
					barY += statHeight;
					len = GameUtils.scale(statWidth, sp, maxSP);
					GameUtils.drawStretched(g, hpBarIcon, attackBarIcon, x, barY, statWidth);
					GameUtils.drawPartialStretched(g, speedBarColor, defenseBarColor, x, barY, len, statWidth);
					textY += statHeight;
					area = new NumberField(26, 8, 0x54d986);
					area.setPosition(textX, textY);
					this.textBuffer.setLength(0);
					this.textBuffer.append(maxSP).append('/').append(sp);
					area.setDisplayText(this.textBuffer.toString());
					area.paint(g, offx, offy);
				}
			}	
		}
		
		//Show tame bar.
		if (pets != null && pets.size() > 0) {
			// Created on the first paint with pets, one entry per list index, and reused on later
			// paints until the list holds more pets.
			if ((statBars == null || statBars.length < pets.size()) && pets != null) {
				statBars = new AnimatedSprite[pets.size()];
			}
			for (int i = 0; i < pets.size(); i++) {
				GameObject pet = (GameObject)pets.elementAt(i);
				Widget cell = (ListItem)list.itemAt(i << 1);
				int tameVal = 0;
				
				// The tame value is attribute 38 for the player and 37 for a Banner. Other objects
				// keep 0 and so get no bar.
				if (pet == Player.getInstance())
					tameVal = pet.getAttribute((byte) 38);
				else if (pet instanceof Banner)
					tameVal = pet.getAttribute((byte) 37);
				
				if (tameVal > 0) {
					if (null == statBars[i]) {
						statBars[i] = new AnimatedSprite(0x596cfe);			
					}
					//Draw a bar to show the tame level of pet.
					if (cell.posY > 0) {
						// The bar is drawn 2 px in from the list's left edge with its bottom 1 px
						// above the badge cell's bottom, and only when the cell's y is positive.
						statBars[i].paint(g, list.posX + 2, cell.getBottomEdge() - statBars[i].getHeight() - 1);
					}
				}	
			}
		}
	}

	public final void onEnter() {
		//Updates the top bar with the used item or the player's pet count.
		final StringBuffer buff = new StringBuffer();
		// Item mode titles the panel with the item name and, when there is more than one, its
		// stack count. Otherwise the title shows the pet count over the carry limit.
		if (itemId != 0) {
			ItemData item = UnitRegistry.findById(itemId);
			if (item == null) {
				setTitle("物品已用完");
			} else {
				buff.setLength(0);
				buff.append(item.title);
				if (item.stackCount > 1) {
					buff.append(":").append(item.stackCount).append("个");
				}
				setTitle(buff.toString());
			}
		} else {
			buff.setLength(0);
			buff.append("宠物列表").append(GameState.countPets()).append("/").append(Player.getInstance().getCarryLimit());
			setTitle(buff.toString());
		}
		//Updates the list with each pet.
		if (0 == pets.size()) {
			// An empty list disables the grid and returns before clearAll, so the grid is not
			// rebuilt.
			list.setEnabled(false);
			return;
		}
		list.setEnabled(true);
		list.clearAll();
		final int petNum = pets.size();
	    int cols = list.columnCount() * petNum;
	    list.setColumns(cols);
	    
	    for (int i = 0; i < petNum; i++) {
	    	GameObject pet = (GameObject)pets.elementAt(i);
			Pet badge = pet.createSprite();
			ListItem cell = new ListItem("", 0, 0);   
			cell.badge = badge;
			// Badge cells go at even indexes with info cells right after, the layout paintItems
			// reads back.
			list.setItem(cell, i << 1);	    	
			Selector info = new Selector(list.columnWidth(1),
					list.rowHeight(1));   			
			info.appendLine(pet.getName());
			buff.setLength(0);
		    buff.append("*9").append(pet.getLevel()).append("级");
		    info.setLastItemText(buff.toString());
			// Status, intimacy and grade lines are added only for a Banner outside item mode. Here
			// any attribute 11 value other than 1 shows 待命.
			if (itemId == 0 && pet instanceof Banner) { // pet
				final Banner banner = (Banner)pet;
				buff.setLength(0);
				buff.append("*9状态：");
				if (banner.getAttribute((byte) 11) == 1){
					buff.append("出战");
				}else{
					buff.append("待命");
				}			
				if (banner.getAttribute((byte) 12) == 1) {
					buff.append("/");
					buff.append("溜宠");
				}
				info.appendLine(buff.toString());

				buff.setLength(0);
				final int intimacy = banner.getAttribute((byte) 60);
				
				// Attribute 60 of 1 or 0 selects one of two reference tags; other values add
				// nothing.
				if (intimacy == 1) {
					info.setLastItemText(TextFormat.buildRefTag(
							234224, 2));
				} else if (intimacy == 0) {
					info.setLastItemText(TextFormat.buildRefTag(
							234224, 3));
				}
				if (banner.getAttribute((byte) 6) > 0) {
					// The repeat count is attribute 6 times 0.15, rounded half up by the +50
					// before integer division: 4 gives 110/100 = 1, 10 gives 200/100 = 2, and 3
					// gives 0.
					info.appendLine(
						GameUi.buildRepeatedText(
							0x563851,
							(banner.getAttribute((byte) 6) * 15 + 50) / 100, 
							15, 
							3, 
							true));
				}
			}	
			// The row height is the larger of the sprite height and the info height plus 25. The
			// badge cell and the info cell share it, and the badge width is fixed at 50.
			final int rowHeight = Math.max(pet.getSpriteHeight(),
					info.getTotalHeight() + 25);	
			cell.setSize(50, rowHeight);
			info.setHeight(rowHeight);
			list.setItem(info, (i << 1) + 1);
			list.setRowHeight(i, rowHeight);
	    }

		// If focusPreviousFilled reports a move, the view scrolls as for key code slot 4.
		if (list.focusPreviousFilled()) {
			scrollOnKey(Config.keyCodes[4]);
		}
		
	}
	
	/**
	 * Replaces the data and rebuilds at once. pets must be non-null because onEnter reads its
	 * size.
	 */
	public final void setData(Vector pets, String[] options, int itemId, boolean showStats, boolean attrMenuMode) {
		this.pets = pets;
		this.options = options;
		this.itemId = itemId;
		this.showStats = showStats;
		this.attrMenuMode = attrMenuMode;
		onEnter();
	}
	
	public final boolean acceptInput(String command) {
		// A cursor past the pets ignores the command, and every path returns true.
		if (this.list.cursorRow() >= pets.size()){
			return true;
		}
		//Gets the selected pet to perform actions on.
        GameObject pet = (GameObject)pets.elementAt(this.list.cursorRow());
        
        if("属性".equals(command)) {
        	Point.linkItem((Banner)pet);
        } else if("待命".equals(command)) {
			// Subtype 10 carries 0 here and 1 for 出战.
			PacketList.sendByteIntByte(1130, (byte) 10,
				pet.getId(), (byte) 0);
        } else if("出战".equals(command)) {
        	int level = Player.getInstance().getLevel();
        	// Attribute 9 is the player level required. The pet may also be at most 5 levels above
        	// the player, so a player at level 20 can field a level-25 pet but not a level-26 one.
        	if(pet.getAttribute((byte) 9) > level) {
        		ComponentFactory.getInstance().createTextField(
        				new StringBuffer().append("出战该宠物需要等级达到").
        				append(pet.getAttribute((byte) 9)).toString());
        		return true;
        	}
        	
        	if(pet.getLevel() - level > 5) {
        		ComponentFactory.getInstance().createTextField("该宠物等级高于您5级以上,不可出战.");
        		return true;
        	}

			PacketList.sendByteIntByte(1130, (byte) 10,
					pet.getId(), (byte) 1);
        } else if("改名".equals(command)) {
        	// The rename dialog uses action 0, the rename case in validateText, and is prefilled
        	// with the current name.
        	ComponentFactory.getInstance().createNodeWithText(
    				"请输入一个新的名字：", 
    				0,
    				this,
    				7, 
    				"宠物改名",
    				0,
    				pet.getName()
    			);	
        } else if("放生".equals(command)) {
			StringBuffer message = GameUtils.appendString((StringBuffer) null, "您确定要放弃");
			GameUtils.appendString(message, pet.getName());
			GameUtils.appendString(message, "？");
			ComponentFactory.getInstance().createNode(message.toString(), 0, this);
		} else if("溜宠".equals(command)) {
			PacketList.sendByteIntByte(1130, (byte) 48,
					pet.getId(), (byte) 1);
		} else if("隐藏".equals(command)) {
			PacketList.sendByteIntByte(1130, (byte) 48,
					pet.getId(), (byte) 0);
		} else if(command.equals("放入")) {
			if(parent != null && parent.acceptSelection(pet))
				notifyClosed();
		} else if(command.equals("查看")) {
			if(pet.getId() == GameState.player.getId()) {
				ComponentFactory.getInstance();
				ComponentFactory.createCharacterPanel();
			} else {
				Point.linkItem((Banner)pet);
			}
		} else if(command.equals("寄售") || command.equals("摆摊")) {
			// 寄售 maps to 1 and 摆摊 to 2, the price cases in validateText.
			int action = command.equals("寄售") ? 1 : 2;
			ComponentFactory.getInstance().createNodeWithText(
					"请输入售价 " + pet.getName(), 
    				action, 
    				this,
    				9, 
    				"请输入售价", 
    				2,
    				"");
		} else if(command.equals("寄存")) {
			// At depth 1, subtype 6 carries pet attribute 1; deeper, subtype 3 adds the selected
			// map id. Either way a connection wait starts.
			if(getDepth() == 1) {
				PacketList.sendByteInt(1130, (byte) 6, pet.getAttribute((byte) 1));
			} else {
				PacketList.sendByteTwoInts(1130, 
						(byte) 3,
						pet.getAttribute((byte) 1),
						IsoMap.getInstance().getSelectedId()
						);
			}
			MainCanvas.startConnectWait(true, false);
		} 
		
        return true;
	}

	public final void setLevel(int level) {
		super.setLevel(level);
	}
}
