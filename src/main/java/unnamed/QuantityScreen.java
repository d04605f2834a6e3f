package unnamed;

public final class QuantityScreen extends ContainerPanel {
	// id passed back to the parent
	public int itemId;
	public int count = 1;
	// controller for quantity of products
	public InputField countField;
	
	protected final void onLoaded() {
		addFlags((byte)1);
		countField = (InputField)findItem(1003);
	}

	protected final void onDetach(Widget widget) {
		int code = widget.id;
		boolean success = true;
		
		switch (code) {
			// check for accepted input
			case 1004 :
				if (parent != null) {
					if (! countField.isEnabled()) {
						parent.onIndexChanged(itemId);
					} else {
						// When enabled, the parent gets the typed text and can keep the screen
						// open by returning false.
						success = parent.acceptText(itemId, countField.getBuffer().toString());
					}
				}
				
				if (success) {
					showMessage();
				}
			break;
			case 1005 :
				if (parent != null) {
					parent.onScroll(itemId);
				}
				
				showMessage();
			break;
			case 1001 :
				// player has selected from items
				if (parent != null && ! countField.isEnabled()) {
					ScrollList offerList = (ScrollList)findItem(1001);
					int keysOffers = offerList.getSelectedValue();
					
					// A non-positive selection sends nothing, but showMessage still runs.
					if (keysOffers > 0) {
						PacketList.sendInt(1086, keysOffers);
					}
				}
				
				showMessage();
			break;
		}
	}
	
	protected final void onAttach(Widget widget) {
		int code = widget.id;
		
		switch (code) {
			// edit quantity
			case 1006 :
				decrement();
			break;
			case 1007 :
				increment();
			break;
		}
	}

	protected final void goBack() {
		if (parent != null) {
			parent.onScroll(itemId);
		}
		
		super.goBack();
	}
	
	public final void setTexts(String first, String second) {
		if (first != null) {
			findItem(1004).setText(first);
		}
		
		if (second != null) {
			findItem(1005).setText(second);
		}
	}

	protected final void onItemsChanged() {
		// numeric input only
		if (countField.settings[1] == 2) {
			// check current count against format
			if (countField.getBuffer().toString().length() == 0) {
				// An empty field counts as 1, but the field itself stays empty.
				count = 1;
			} else {
				int value = Integer.parseInt(countField.getBuffer().toString());
				
				if (value <= 0) {
					count = 1;
					// reload range minimum
					countField.setText(String.valueOf(count));
				} else {
					// longer field, keep the value as typed
					if (countField.settings[0] > 3) {
						// count is left unchanged on this path.
						countField.setText(String.valueOf(value));
					} else {
						// clamp to 999
						if (value > 999) {
							count = 999;
						} else {
							count = value;
						}
						
						// save the new value
						countField.setText(String.valueOf(count));
					}
				}
			}
		}
	}

	/*
	 * The keys at index 2 and 3 of the key table decrement or increment the quantity.
	 */
	protected final boolean isKeyBlocked(int keyCode) {
		// quantity control
		if (getFocusedId() == 1003) {
			// Returning true keeps these keys from reaching the field.
			if (Config.keyCodes[2] == keyCode) {
				decrement();
				return true;
			} else if (Config.keyCodes[3] == keyCode) {
				increment();
				return true;
			}
		}
		
		return false;
	}
	
	private void decrement() {
		// Rounds down to the previous multiple of 10, otherwise steps down by 10, never below 1:
		// 37 -> 30, 30 -> 20, 10 -> 1.
		if (count % 10 != 0) 
			count = (count / 10) * 10;
		else 
			count -= 10;
		
		count = Math.max(count, 1);
		countField.setText(String.valueOf(count));
	}
	
	private void increment() {
		// Rounds up to the next multiple of 10, otherwise steps up by 10, capped at 999: 37 -> 40,
		// 40 -> 50, 995 -> 999.
		if (count % 10 != 0)
			count = ((count + 10) / 10) * 10;
		else 
			count += 10;
		
		count = Math.min(count, 999);
		countField.setText(String.valueOf(count));
	}
}
