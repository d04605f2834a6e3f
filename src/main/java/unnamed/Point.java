package unnamed;

public class Point {
    // 2D coordinate
    public short x;
    public short y;

    public Point(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    public final boolean sameAs(Point other) {
        return other.x == this.x && other.y == this.y;
    }

    public final void setXY(int xx, int yy) {
        this.x = (short) xx;
        this.y = (short) yy;
    }

    public final Point scaledDown(int divisor) {
        return new Point(this.x / divisor, this.y / divisor);
    }

    public final void divideBy(int divisor) {
        this.x = (short) (this.x / divisor);
        this.y = (short) (this.y / divisor);
    }

    public final void translate(int dx, int dy) {
        this.x = (short) (this.x + dx);
        this.y = (short) (this.y + dy);
    }

    public Point() {
    }

    // Send command 15 of message 1127 with the given id and create its panel
    public static void sendCommand(int actionID) {
        PacketList.sendByteInt(1127, (byte) 15, actionID);
        ComponentFactory.getInstance();
        ComponentFactory.createPetPanel(actionID);
    }

    // Send command 9 of message 1127 for the banner and give the new panel a copy of it
    public static void linkItem(Banner banner) {
        PacketList.sendByteInt(1127, (byte) 9, banner.getId());
        ComponentFactory.getInstance();
        ComponentFactory.createPetPanel(banner.getId()).owner = banner.copy();
    }
}
