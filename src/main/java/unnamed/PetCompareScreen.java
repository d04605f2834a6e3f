/*
 * Shows a before-and-after comparison of a pet's quality attributes. setBasePet keeps the original
 * Banner and works on a copy in the public pet field, which other code can change before onStart
 * fills the panel. onStart sets the thumbnail and summary lines. showProperties then lists each
 * quality attribute the copy has as old value, arrow and new value.
 */
package unnamed;

public final class PetCompareScreen extends ContainerPanel {

    public Banner pet;
    private Banner basePet;

    /**
     * Must run before onStart, which does nothing while pet is null; showProperties also reads
     * basePet.
     */
    public final void setBasePet(Banner base) {
        this.basePet = base;
        this.pet = this.basePet.copy();
    }

    protected final void onLoaded() {
        this.setTitle("炼化结果");
        this.findItem(139004).addFlag(2);
    }

    public final void onStart() {
        if(this.pet == null) return;

        ((ButtonWidget)this.findItem(139001)).marker = this.pet.createSprite();

        ScrollList summaryList;
        (summaryList = (ScrollList)this.findItem(139002)).reset();
        summaryList.addText(this.pet.getAttributeText((byte)3));
        summaryList.addNumber(this.pet.getAttribute((byte)7));
        summaryList.addNumber(this.pet.getAttribute((byte)59));

        this.showProperties();
    }

    private void showProperties() {
        if(this.pet == null)
            return;

        ScrollList list;
        (list = (ScrollList)this.findItem(139004)).reset();

        // 六项属性，属性索引为 47 起的奇数
        for(byte i = 0; i < 6; ++i) {
            byte attrIndex;
            if(this.pet.hasAttribute(attrIndex = (byte)(47 + i * 2))) {
                // Stored values are hundredths: a raw 1234 shows as 12.34.
                float newValue = (float)this.pet.getAttributeFloat(attrIndex) / 100.0F;
                float oldValue = (float)this.basePet.getAttributeFloat(attrIndex) / 100.0F;
                StringBuffer text;
                (text = new StringBuffer()).append(GameTables.qualityAttributeShortNames[i]);
                text.append("：");
                text.append(oldValue);
                text.append(" -> ");
                // The '*' and the color number appended after it set the new value's color:
                // colorUp if it rose, colorDown if it fell, 0 if equal.
                text.append('*');
                byte color = 0;
                if(newValue > oldValue) {
                    color = GameConfig.colorUp;
                } else if(newValue < oldValue) {
                    color = GameConfig.colorDown;
                }
                text.append(color);
                text.append(newValue);
                list.addLine(text.toString());
            }
        }

    }
}
