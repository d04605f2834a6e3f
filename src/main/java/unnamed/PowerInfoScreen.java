/*
 * Shows a breakdown of a character's power values (the "神通" stat) from a Value array handed in
 * through setData. setData stores the array and, when an equipment Hero is set, either retitles
 * the panel or shows a message, depending on whether values[0] matches that Hero's type id.
 * onStart clears the three lists and refills them from values[1] to values[10]. It adds two
 * combat-percentage lines from values[11] and values[12] only when values[0] is not the local
 * Player's type id. onLoaded must run first so that the three list fields are bound.
 */
package unnamed;

public final class PowerInfoScreen extends ContainerPanel {
    
    ScrollList shenTongBox;
    ScrollList combatBox;
    ScrollList petBox;

    Hero equipment;
    private Value[] values;

    /**
     * Binds the three lists by widget id. If an id does not resolve to a ScrollList, the casts
     * fail here.
     */
    protected final void onLoaded() {
    	shenTongBox = (ScrollList) findItem(358001);
    	combatBox = (ScrollList) findItem(358003);
    	petBox = (ScrollList) findItem(358002);
    	petBox.initTimers(2000);
    }
    
	/**
	 * Opens a system message with a fixed help text explaining how character and pet power values
	 * are computed.
	 */
	public final void onHelp() {
		WidgetFactory
				.getInstance()
				.showSystemMessage(
						"神通高低影响攻防属性，等级越高，神通值越高，可以在*5人物属性*0中查看神通值。"
								+ "_宠物也有神通值，并且出战的宠物也会提高人物的神通值。宠物的等级，资质，排行，亲密度都会影响宠物的神通值，"
								+ "具体宠物神通对人物的加成可以在*5人物属性*0中查看._装备的品质绝对神通值的高低，身上有8件*5灵器（或以上品质）*0可增加1点神通，8件*5仙器（或以上品质）*0可增加2点神通，以此类推。另外若装备*5耐久为0*0则该装备无效。_人物附加神通指的是装备，宠物附加神通指的是品阶和排行，人物神通=人物等级+人物附加神通+宠物附加神通*宠物亲密度系数；宠物神通=宠物等级+人物附加神通*宠物亲密度系数+宠物附加神通。");
	}
    
    /**
     * The array is kept even when equipment is null, so a later onStart can still render it. The
     * title or message branch runs only when equipment is set.
     */
    public final void setData(Value[] data) {
        values = data;

        if(equipment == null)
            return;

        if(values[0].getValue() == equipment.getTypeId()) {
            setTitle(equipment.getLabel());
            return;
        }

        this.showMessage();
        return;
    }
    
    /**
     * The lists are reset before the null check, so a screen with no data shows empty lists rather
     * than stale lines. The array needs at least 11 entries, or 13 when values[0] is not the
     * Player's type id.
     */
    public final void onStart() {
    	this.combatBox.reset();
    	this.shenTongBox.reset();
    	this.petBox.reset();
    	
    	if(values == null) {
    		return;
    	}
    	
        StringBuffer b = new StringBuffer();

        b.append("*3");
        b.append("人物");
        b.append("神通");
        b.append(' ');
        b.append("*0");
        b.append('+');
        // StringBuffer.append(Object) inserts each Value through its toString.
        b.append(values[1]);

        this.shenTongBox.addLine(b.toString());
        b.setLength(0);

        b.append("人物");
        b.append("等级");
        b.append(' ');
        b.append("*3");
        b.append('+');
        b.append(values[2]);

        this.petBox.addLine(b.toString());
        b.setLength(0);

        b.append("人物");
        b.append("装备");
        b.append(' ');
        b.append("*3");
        b.append('+');
        b.append(values[3]);

        // Each appendHalfLine here directly follows an addLine on the same list.
        this.petBox.appendHalfLine(b.toString());
        b.setLength(0);
        
        b.append("宠物");
        b.append("加成");
        b.append(' ');
        b.append("*3");
        b.append('+');
        b.append(values[4]);

        this.petBox.addLine(b.toString());
        b.setLength(0);
        
        // Blank lines separate the character group, the deployed-pet total and the pet detail
        // group in petBox.
        this.petBox.addLine("");

        b.append("*3");
        b.append("出战");
        b.append("宠物");
        b.append("神通");
        b.append(' ');
        b.append("*0");
        b.append('+');
        b.append(values[5]);
        this.petBox.addLine(b.toString());
        b.setLength(0);

        this.petBox.addLine("");

        b.append("宠物");
        b.append("等级");
        b.append(' ');
        b.append("*3");
        b.append('+');
        b.append(values[6]);
        
        this.petBox.addLine(b.toString());
        b.setLength(0);
        
        b.append("宠物");
        b.append("品阶");
        b.append(' ');
        b.append("*3");
        b.append('+');
        b.append(values[7]);
        
        this.petBox.appendHalfLine(b.toString());
        b.setLength(0);
        
        b.append("宠物");
        b.append("排行");
        b.append(' ');
        b.append("*3");
        b.append('+');
        b.append(values[8]);
        
        this.petBox.addLine(b.toString());
        b.setLength(0);
        
        b.append("人物");
        b.append("加成");
        b.append(' ');
        b.append("*3");
        b.append('+');
        b.append(values[9]);
        
        this.petBox.appendHalfLine(b.toString());
        b.setLength(0);
        
        // This line has no '+' and ends with '%'. For example, a values[10] showing 80 gives
        // "亲密度发挥 *380%".
        b.append("亲密度发挥");
        b.append(' ');
        b.append("*3");
        b.append(values[10]);
        b.append('%');
        
        this.petBox.addLine(b.toString());
        b.setLength(0);
        
        // The damage and defence lines appear only when the shown type id differs from the local
        // Player's, so combatBox stays empty when viewing yourself.
        if(values[0].getValue() != Player.getInstance().getTypeId()) {
	        b.append("*3");
	        b.append("对其伤害");
	        b.append(' ');
	        b.append("*0");
	        b.append(values[11]);
	        b.append('%');
	        
	        this.combatBox.addLine(b.toString());
	        b.setLength(0);
	        
	        b.append("*3");
	        b.append("对其防御");
	        b.append(' ');
	        b.append("*0");
	        b.append(values[12]);
	        b.append('%');
	        
	        this.combatBox.addLine(b.toString());
	        b.setLength(0);
        }
	}
}
