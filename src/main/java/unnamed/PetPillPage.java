/*
 * Shows a pet's pill panel, reading every value from the Banner that owns the parent TabbedScreen.
 * onEnter sets the pill icon and fills the scroll list with the pill's values and its non-zero
 * effects, then disables both action buttons when GameState doesn't know the pet. onIndexChanged
 * sends a packet for the pet when index 0 is chosen. onDetach checks the upgrade and refine
 * buttons against the pet's attributes before sending a packet or asking for confirmation.
 */
package unnamed;

public final class PetPillPage extends WidgetContainer {

    @Override
    public final void onHelp() {
        ComponentFactory.getInstance().showChat(
                "*9【宠物内丹】_*5_*0共有五种内丹：金木水火土。_*5_*0内丹初始等级为1，随着等级的提升，内丹效果越明显。_*5内丹修炼值：_*0显示内丹当前修炼值和升级所需修炼值，当前修炼值可超过升级所需修炼值。内丹修炼值随在线时长累积，每小时获得一点修炼值。_*5内丹效果：_*0内丹会影响宠物的资质，每种内丹最多影响三种资质。内丹种类不同，效果各别：金内丹主要影响攻击资质；木内丹主要影响体力资质；水内丹主要影响精神资质；火内丹主要影响法力资质；土内丹主要影响防御资质；_*5内丹升级：_*0点击内丹升级按钮，可以提升内丹的等级。内丹等级越高，升级所需修炼值越多。_*5内丹炼化：_*0内丹炼化可以重置内丹的类别和内丹的效果，每次内丹炼化需要1000点修炼值。");
    }

    /**
     * Returns null without a parent, and every handler then does nothing; any other parent is cast
     * to TabbedScreen.
     */
    private Banner getPet() {
        if (this.parent == null) {
            return null;
        }
        return ((TabbedScreen) this.parent).owner;
    }

    @Override
    public final void onEnter() {
        final Banner pet;
        if ((pet = this.getPet()) == null) {
            return;
        }
        final int attribute;
        // Only values 1 to 5 change the icon, mapped to frames 0 to 4 of the sprite (3 gives frame
        // 2); any other value leaves the icon as it was.
        if ((attribute = pet.getAttribute((byte) 62)) > 0 && attribute <= 5) {
            ((ListItem) this.findItem(134001)).setIcon(new Sprite(903232, attribute - 1), (byte) 0);
        }
        final Selector scrollList;
        (scrollList = (Selector) this.findItem(134004)).reset();
        scrollList.addText(pet.getAttributeText((byte) 61));
        scrollList.addInt(pet.getAttribute((byte) 63));
        // Shows two attributes as a pair, so 40 and 100 give "40/100".
        scrollList.addText(new StringBuffer().append("").append(pet.getAttribute((byte) 64)).append('/')
                .append(pet.getAttribute((byte) 65)).toString());
        final StringBuffer buffer = new StringBuffer();
        int n = 0;
        // two non-zero effects per line
        for (int i = 0; i < GameText.qualityAttributeNames.length; ++i) {
            int n2 = 0;
            // Attributes from 66 upward line up with the quality names by index; zero values are
            // skipped and don't count toward a pair.
            if ((n2 = pet.getAttribute((byte) (i + 66))) != 0) {
                buffer.append(" *0");
                buffer.append(GameText.qualityAttributeNames[i]);
                buffer.append(GameConfig.markerFor(n2));
                // Prints the value divided by 100 after a marker chosen from it, so 250 shows as
                // 2.5.
                buffer.append(n2 / 100.0f);
                ++n;
            }
            if (2 == n) {
                n = 0;
                scrollList.appendLine(buffer.toString());
                buffer.setLength(0);
            }
        }
        // Flushes an odd entry left over, so three effects give a line of two, then a line of one.
        if (buffer.length() > 0) {
            scrollList.appendLine(buffer.toString());
        }

        if (null == GameState.findPetById(pet.getId())) {
            this.findItem(134002).setEnabled(false);
            this.findItem(134003).setEnabled(false);
        }
    }

    @Override
    public final void onIndexChanged(final int n) {
        if (n == 0 && null != this.getPet()) {
            PacketList.sendByteInt(1130, (byte) 9, this.getPet().getId());
        }
    }

    @Override
    protected final void onDetach(final Widget widget) {
        final Banner pet;
        if ((pet = this.getPet()) == null) {
            return;
        }
        switch (widget.ownerId) {
            case 134002: {
                // Each failed check shows its message and stops, so the packet goes out only when
                // every check passes.
                if (pet.getAttribute((byte) 63) >= 10) {
                    ComponentFactory.getInstance().createTextField("当前内丹等级已满，不可再升级");
                    break;
                }
                // Equal values pass, so 100/100 is enough to upgrade.
                if (pet.getAttribute((byte) 64) < pet.getAttribute((byte) 65)) {
                    ComponentFactory.getInstance().createTextField("对不起，您当前内丹修炼值还未达到下级所需经验。");
                    break;
                }
                if (pet != null) {
                    PacketList.sendByteInt(1130, (byte) 12, pet.getId());
                }
                ComponentFactory.getInstance().getOrCreate(140);
                break;
            }
            case 134003: {
                // Below 1000 only a message appears; otherwise a confirmation node is created with
                // this page, and no packet is sent here.
                if (pet.getAttribute((byte) 64) < 1000) {
                    ComponentFactory.getInstance().createTextField("对不起,炼化需要内丹修炼值1000");
                    break;
                }
                ComponentFactory.getInstance().createNode("内丹炼化需要效果内丹修炼值1000,阁下确定要炼化?", 0, this);
                break;
            }
        }
    }
}
