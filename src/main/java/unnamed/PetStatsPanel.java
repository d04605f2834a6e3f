/*
 * Shows one pet's attribute values beside its portrait, with a help popup. onLoaded looks up the
 * child widgets by numeric id. onStart takes the pet from the enclosing TabbedPanel, sets the
 * portrait sprite, fills the text list with six formatted attribute values and sends a 1103
 * request. The request's byte depends on whether the pet's type id matches a known companion.
 * paint draws the attribute block next to the portrait, using the pet chosen by onStart when there
 * is one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetStatsPanel extends ContainerPanel
{

    private CellGrid petAttrs;

    private ScrollList statsText;

    private ButtonWidget petPortrait;
    private Banner pet;
    private int baseValue;
    private int baseLimit;

    public PetStatsPanel()
    {
        baseValue = 0;
        baseLimit = 0;
    }

    /**
     * Must run before onStart or paint, since both dereference the widgets looked up here; each
     * cast fails if the id resolves to another widget type.
     */
    protected final void onLoaded()
    {
        petAttrs = (CellGrid) findItem(138003);
        statsText = (ScrollList) findItem(138007);

        petPortrait = (ButtonWidget) findItem(138001);
        baseValue = petAttrs.getColumnWidth(0);
        baseLimit = petAttrs.getRowHeight(0);
    }

    public final void onHelp()
    {
        WidgetFactory.getInstance().showSystemMessage("*9\u3010\u5ba0\u7269\u8d44\u8d28\u3011_" + "*5\u4f53\u8d44\u8d28\uff1a_*0\u5f71\u54cd\u751f\u547d\u4e0a\u9650\u3002_" + "*5\u653b\u8d44\u8d28\uff1a_*0\u5f71\u54cd\u7269\u653b\u3002_" + "*5\u9632\u8d44\u8d28\uff1a_*0\u5f71\u54cd\u7269\u9632\u3002_" + "*5\u6cd5\u8d44\u8d28\uff1a_*0\u5f71\u54cd\u6cd5\u653b\u3002_" + "*5\u7cbe\u8d44\u8d28\uff1a_*0\u5f71\u54cd\u6cd5\u9632\u3002_" + "*5\u901f\u8d44\u8d28\uff1a_*0\u5f71\u54cd\u901f\u5ea6\u3002_" + "*5\u5f53\u524d\u8d44\u8d28\uff1a_*0\u6807\u5c3a\u7684\u6a59\u8272\u90e8\u5206\u4e0e\u6807\u5c3a\u540e\u9762\u7684\u6570\u5b57\uff0c\u8868\u793a\u8be5\u5ba0\u7269\u7684\u5f53\u524d\u8d44\u8d28\u3002_" + "*5\u8d44\u8d28\u4e0a\u9650\uff1a_*0\u6807\u5c3a\u7684\u6df1\u9ec4\u8272\u90e8\u5206\u8868\u793a\u8be5\u5ba0\u7269\u6b64\u9879\u8d44\u8d28\u53ef\u63d0\u5347\u7684\u4e0a\u9650\uff1b" + "\u5728\u5ba0\u7269\u8d44\u8d28\u5408\u6210\u65f6\uff0c\u653e\u5165\u76f8\u5e94\u5ba0\u7269\u7cbe\u534e\uff0c\u6709\u53ef\u80fd\u63d0\u5347\u8d44\u8d28\u4e0a\u9650\u3002");
    }

    /**
     * Returns null only when screen is null; a non-null screen of any type other than TabbedPanel
     * makes the cast throw.
     */
    private Banner currentPet()
    {
        final TabbedPanel tab = (TabbedPanel) screen;
        if (tab == null)
        {
            return null;
        }

        return tab.tabContent;
    }

    public final void paint(Graphics graphics, int x, int y)
    {
        super.paint(graphics, x, y);
        // Drawn 5 px right of the portrait and level with the top of the text list. The pet
        // chosen by onStart is drawn, or the tab's copy before onStart has run.
        GameUi.getInstance().drawAttributes(graphics, petPortrait.getRight() + 5, ((Widget) statsText).y, pet != null ? pet : currentPet());
    }

    /**
     * Requires currentPet() to be non-null, or the sprite call throws. The six codes are the odd
     * values 47 to 57, each divided by 100 before formatting, so a stored 1234 is listed as 12.34.
     */
    public final void onStart()
    {
        pet = currentPet();

        petPortrait.marker = pet.createSprite();
        statsText.reset();
        statsText.addHeaderItem(GameUtils.formatFloat(pet.getAttributeFloat((byte) 47) / 100f));
        statsText.addHeaderItem(GameUtils.formatFloat(pet.getAttributeFloat((byte) 49) / 100f));
        statsText.addHeaderItem(GameUtils.formatFloat(pet.getAttributeFloat((byte) 51) / 100f));
        statsText.addHeaderItem(GameUtils.formatFloat(pet.getAttributeFloat((byte) 53) / 100f));
        statsText.addHeaderItem(GameUtils.formatFloat(pet.getAttributeFloat((byte) 55) / 100f));
        statsText.addHeaderItem(GameUtils.formatFloat(pet.getAttributeFloat((byte) 57) / 100f));

        Banner game;
        // When the type id matches a companion, that companion object replaces pet, so later
        // paints draw it. The request sends 10 for a match and 11 otherwise.
        if (null == (game = GameState.findCompanionById(pet.getTypeId())))
        {
            PacketList.sendByteInt(1103, (byte) 11, pet.getTypeId());
        }
        else
        {
            pet = game;
            PacketList.sendByteInt(1103, (byte) 10, pet.getTypeId());
        }
    }

    protected final void onDetach(Widget widget)
    {
    }

    protected final void onBlur(Widget widget)
    {
        // Clears any menu. The focus check returns in both branches, so nothing follows it.
        showMenu((String[]) null);
        if (getFocusedId() == 138003)
        {
            return;
        }
    }
}
