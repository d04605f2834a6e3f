/*
 * Lets the player choose one of their own pets and enter a number, then opens consignment dialog
 * 73 in search mode. The chosen pet arrives through acceptSelection from the pet select menu.
 * updateSearchButton makes the search button focusable only when a pet is chosen and the input is
 * not empty, and it runs after loading, after each selection and after each text change.
 */
package unnamed;

public final class ConsignPetSearchPanel extends WidgetContainer
{
    private ListItem searchButton;
    private Banner selectedPet;
    private TextEditor searchInput;
    protected final void onLoaded()
    {
        searchButton = (ListItem)findItem(112010);
        searchButton.addFlags(4);
        searchInput = (TextEditor)findItem(112011);
        // Starts at 1, so the search needs only a pet to become active.
        searchInput.setText("1");
        setTitle("寄售宠物搜索");
        updateSearchButton();
    }
    
    private void updateSearchButton()
    {
        String keyword = searchInput.getBuffer().toString();
        boolean active = selectedPet != null && keyword.length() > 0;
        findItem(112008).setFocusable(active);
    }
    
    public final boolean acceptSelection(GameObject src)
    {
        selectedPet = (Banner)src;
        // The button shows the chosen pet's sprite in place of an empty slot.
        searchButton.badge = src.createSprite();
        updateSearchButton();
        return true;
    }
    
    protected final void onChange()
    {
        updateSearchButton();
    }
    
    public final boolean acceptInput(String input)
    {
        if (input.equals("更换"))
        {
            ComponentFactory.getInstance().createSelectMenu(GameState.petList, new String[] {"放入", "查看"}, this);
        }
        else if (input.equals("查看"))
        {
            Point.linkItem(selectedPet);
        }
        return true;
    }
    
    protected final void onDetach(Widget w)
    {
        switch (w.ownerId)
        {
            case 112010:
                // With no pet chosen, the pet list opens at once; otherwise the player can replace
                // or view the current pet.
                if (selectedPet == null)
                {
                    ComponentFactory.getInstance().createSelectMenu(GameState.petList, new String[] {"放入", "查看"}, this);
                }
                else
                {
                    ComponentFactory.getInstance().showMessage(new String[] {"更换", "查看"}, this);
                }
                break;
            case 112008:
                String keyword = searchInput.getBuffer().toString();
                ConsignItemDialog panel = (ConsignItemDialog)ComponentFactory.getInstance().getOrCreate(73);
                // Kind 21 with the pet id as sourceId selects the six-field request when that id
                // is nonzero; the number typed in becomes the source index.
                panel.setArgs((byte)21, selectedPet.getId(), Integer.parseInt(keyword));
                panel.title2 = "宠物";
                // The request is sent directly rather than through setLevel, so the dialog's depth
                // stays unchanged.
                panel.sendConsignPacket();
                break;
        }
    }
    
}
