/*
 * Shows a pet's refine result by comparing two Banner objects. setPet keeps the given pet as the
 * baseline and a copy as currentPet. onEnter prints the copy's badge and base values, then each of
 * six rates as baseline, arrow, trend marker and current value.
 */
package unnamed;

public final class RefineResultPanel extends WidgetContainer {
	public Banner currentPet;
	private Banner originalPet;
	
	/**
	 * Sets the pet whose refine result is shown.
	 * @param pet The original pet.
	 */
	public final void setPet(Banner pet) {
		originalPet = pet;
		// Right after setPet both objects hold the same values, so rates show as unchanged until
		// currentPet is altered.
		currentPet = pet.copy();
	}

	protected final void onLoaded() {
		setTitle("炼化结果");
		findItem(139004).addFlags(2);
	}
	
	/**
	 * Shows the pet's badge and base attributes, followed by each rate
	 * before and after refining.
	 */
	public final void onEnter() {
		if (null == currentPet) 
			return;
		
		ListItem l = (ListItem) findItem(139001);
		l.badge = currentPet.createSprite();
		Selector baseAttrCntrl = (Selector) findItem(139002);	
		baseAttrCntrl.reset();
		baseAttrCntrl.addText(currentPet.getAttributeText((byte) 3));
		baseAttrCntrl.addInt(currentPet.getAttribute((byte) 7));				
		baseAttrCntrl.addInt(currentPet.getAttribute((byte) 59));		

		if(null == this.currentPet) 
			return;
		float pvalue, tvalue;
		Selector detailAttrCntrl = (Selector) findItem(139004);
		detailAttrCntrl.reset();
		
		byte attr;
		StringBuffer cmdLine;
		byte sign;
		
		for(byte i = 0; i < 6; i++) {
			// Attributes 47, 49, 51, 53, 55 and 57 are read, paired in order with
			// resourceShortNames 0 to 5. Only those currentPet has are listed.
			attr = (byte) (47 + 2 * i);
			if(currentPet.hasAttribute(attr)) {
				// Values are stored in hundredths, so 1500 shows as 15.0.
				pvalue = currentPet.getAttributeFloat(attr)/100.0f;
				tvalue = originalPet.getAttributeFloat(attr)/100.0f;
				cmdLine = new StringBuffer()
					.append(GameText.resourceShortNames[i])
					.append("：").append(tvalue).append(" -> ").append('*');
				
				// The marker byte is appended as a number after '*': trendUp when the value rose,
				// trendDown when it fell, and 0 when it is equal.
				if(pvalue > tvalue) 
					sign = GameConfig.trendUp;
				else if(pvalue < tvalue)
					sign = GameConfig.trendDown;
				else 
					sign = 0;
					
				cmdLine.append(sign).append(pvalue);
				detailAttrCntrl.appendLine(cmdLine.toString());
			}
		}
	}
}
