/*
 * A minimap that scales the isometric map down by scale and shows units, obstacles and the player
 * inside a window. rebuild sets scale and the map outline and clears the rows. rebuildEntries then
 * turns units on the current level, and the map's obstacles, into rows, and updateOverlay adds the
 * player's row. tryMove and moveBy shift the window. paint draws the outline, the rows and their
 * markers, and the label of the row nearest the screen centre, all inside a clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UnitMover {
	public static boolean needsRefresh;
	/**
	 * EntryList records read by value index: 0 id, 1 label, 2 frame, 3 and 4 tile x and y, 7 level
	 * code where 0 matches every level, 8 marker.
	 */
	public static Vector units;
	public static byte[] buffer;
	/**
	 * Rows of Value[5]: frame, scaled x, scaled y, marker, label.
	 */
	private Vector entries;
	private short tileSize;
	/**
	 * Divisor from map screen coordinates to minimap coordinates; it stays zero until rebuild
	 * runs.
	 */
	private int scale;
	private Point origin;
	private Sprite sprite;
	private Image image;
	private static Sprite markerSprite;
	private static Sprite dotSprite;
	/**
	 * A scaled coordinate subtracted from each row before origin is added, so it acts as the
	 * window's scroll offset.
	 */
	private Point position;
	/**
	 * Outline corners filled by collectCorners; paint uses two of them for maps with scroll bounds
	 * and four otherwise.
	 */
	private Vector points;
	private short width;
	private short height;
	/**
	 * The player's row, laid out like the rows in entries but with only indexes 1, 2 and 4 filled.
	 */
	private Value[] overlay;

	public UnitMover(int tileSize, Point origin, short width, short height, boolean withSprite) {
		entries = new Vector();
		position = new Point(0, 0);
		points = new Vector(2);
		this.tileSize = (short) tileSize;
		this.origin = origin;
		this.width = width;
		this.height = height;
		if (withSprite) sprite = new Sprite(5720707, 0);
	}

	public static void sendToUnit(int i, byte value) {
		int count = units.size();
		int level = IsoMap.getInstance().getLevelCode();

		for (int n = 0; n < count; n++) {
			EntryList unit = (EntryList) units.elementAt(n);
			int unitLevel = unit.valueAt(7);

			// Only the first matching unit is updated. Its Value is the same object rebuildEntries
			// places in a row as the marker, so the change shows without a rebuild.
			if ((unitLevel == 0 || unitLevel == level) && i == unit.valueAt(0)) {
				unit.entries[8].setValue(value);
				return;
			}
		}
	}

	public static Point findUnitAt(int i, int j) {
		int k = IsoMap.getInstance().getLevelCode();

		for (int l = 0; l < units.size(); l++) {
			EntryList unit = (EntryList) units.elementAt(l);
			int unitLevel = unit.valueAt(7);

			// Matches within two tiles on each axis: for a unit at (10, 10), a query of (12, 9)
			// matches and (13, 10) does not. The first match in list order wins.
			if ((unitLevel == 0 || unitLevel == k) && Math.abs(unit.valueAt(3) - i) < 3 && Math.abs(unit.valueAt(4) - j) < 3)
				return new Point(unit.valueAt(3), unit.valueAt(4));
		}

		return null;
	}

	public final void updateOverlay() {
		// Needs scale set by rebuild first; the name StringValue is built once, and later calls
		// only move the point.
		if (overlay == null) {
			overlay = new Value[5];
			overlay[1] = new IntValue(GameState.player.offsetX / scale);
			overlay[2] = new IntValue(GameState.player.offsetY / scale);
			overlay[4] = new StringValue(GameState.player.getName());
			return;
		} else {
			overlay[1].setValue(GameState.player.offsetX / scale);
			overlay[2].setValue(GameState.player.offsetY / scale);
			return;
		}
	}

	public final void rebuild() {
		// An iso span of 480 with tileSize 32 gives scale 15. A span smaller than tileSize is
		// clamped to 1, so the later divisions by scale stay valid.
		scale = Math.max(IsoMap.getInstance().getIsoSpan() / tileSize, 1);
		updatePosition();
		int i = IsoMap.getInstance().collectCorners(scale, points);
		image = null;
		image = ImageLoader.createSolidImage(i, 1, 7, 2368587);
		// Rows built at the old scale are dropped; rebuildEntries has to run to fill them again.
		entries.removeAllElements();
	}

	public final void updatePosition() {
		Point screen = IsoMap.getInstance().tileToScreen(((DrawableObject) GameState.player).layer, GameState.player.direction).scaledDown(scale);
		((Point) position).x = (short) (screen.x - ((width >> 1) - ((Point) origin).x));
		position.y = (short) (screen.y - ((height >> 1) - origin.y));
	}

	public final Point getCenter() {
		Point center = new Point(((Point) position).x + (width / 2 - ((Point) origin).x), position.y + (height / 2 - origin.y));
		// Inverts updatePosition: the window point is scaled back to map coordinates and converted
		// to a tile.
		return IsoMap.getInstance().screenToTile(center.x * scale, center.y * scale);
	}

	public final boolean moveBy(int i, int j) {
		// The point tested is the shifted position minus origin, scaled back to map coordinates;
		// the stored move is the delta minus half the window size.
		if (IsoMap.getInstance().isInsideMap((((Point) position).x + i - ((Point) origin).x) * scale, (position.y + j - origin.y) * scale)) {
			((Point) position).x -= width / 2 - i;
			position.y -= height / 2 - j;
			return true;
		} else {
			return false;
		}
	}

	// When the step is blocked, tries to slide sideways once and then retries with a reduced step.
	public final boolean tryMove(int dir, boolean perpendicular, int lenH, int lenV) {
		// Each direction code has its own sign pattern: keyCodes[5] and [3] add both lengths, [4]
		// negates the vertical one and [2] the horizontal one. Any other code returns false.
		while (true) {
			Point center = new Point(((Point) position).x + (width / 2 - ((Point) origin).x), position.y + (height / 2 - origin.y));

			if (dir == Config.keyCodes[5]) {
				if (IsoMap.getInstance().isInsideMap((center.x + lenH) * scale, (center.y + lenV) * scale)) {
					position.translate(lenH, lenV);
					return true;
				}

				// Slides left by lenV, or right if left is blocked, then retries with half the
				// vertical step and no horizontal one. With lenH 4 and lenV 6 this gives a slide
				// of 6, then a step of (0, 3); the slide stays even if the retry fails.
				if (perpendicular && !IsoMap.getInstance().hasScrollBounds() && (tryMove(Config.keyCodes[2], false, lenV, 0) || tryMove(Config.keyCodes[3], false, lenV, 0))) {
					dir = Config.keyCodes[5];
					lenV >>= 1;
					lenH = 0;
					perpendicular = false;
					continue;
				}

				break;
			}

			if (dir == Config.keyCodes[4]) {
				if (IsoMap.getInstance().isInsideMap((center.x + lenH) * scale, (center.y - lenV) * scale)) {
					position.translate(lenH, -lenV);
					return true;
				}

				if (perpendicular && !IsoMap.getInstance().hasScrollBounds() && (tryMove(Config.keyCodes[2], false, lenV, 0) || tryMove(Config.keyCodes[3], false, lenV, 0))) {
					lenV >>= 1;
					lenH = 0;
					perpendicular = false;
					continue;
				}

				break;
			}

			if (dir == Config.keyCodes[2]) {
				if (IsoMap.getInstance().isInsideMap((center.x - lenH) * scale, (center.y + lenV) * scale)) {
					position.translate(-lenH, lenV);
					return true;
				}

				// Slides up by lenH / 2, or down if up is blocked, then retries with the
				// horizontal step only.
				if (perpendicular && !IsoMap.getInstance().hasScrollBounds() && (tryMove(Config.keyCodes[4], false, 0, lenH >> 1) || tryMove(Config.keyCodes[5], false, 0, lenH >> 1))) {
					dir = Config.keyCodes[2];
					lenV = 0;
					perpendicular = false;
					continue;
				}

				break;
			}

			if (dir == Config.keyCodes[3]) {
				if (IsoMap.getInstance().isInsideMap((center.x + lenH) * scale, (center.y + lenV) * scale)) {
					position.translate(lenH, lenV);
					return true;
				}

				if (perpendicular && !IsoMap.getInstance().hasScrollBounds() && (tryMove(Config.keyCodes[4], false, 0, lenH >> 1) || tryMove(Config.keyCodes[5], false, 0, lenH >> 1))) {
					dir = Config.keyCodes[3];
					lenV = 0;
					perpendicular = false;
					continue;
				}

				break;
			}

			break;
		}

		return false;
	}

	public final void rebuildEntries() {
		entries.removeAllElements();
		Point screen = new Point(0, 0);
		int i = IsoMap.getInstance().getLevelCode();

		for (int j = 0; j < units.size(); j++) {
			EntryList unit = (EntryList) units.elementAt(j);
			int k = unit.valueAt(7);

			if (k == 0 || k == i) {
				int tileX = unit.valueAt(3);
				int tileY = unit.valueAt(4);
				IsoMap.getInstance().tileToScreenInto(tileX, tileY, screen);
				screen.divideBy(scale);
				Value[] row = new Value[5];
				// Frame and label are the unit's own Value objects, shared rather than copied.
				row[0] = unit.entries[2];
				row[1] = new IntValue(screen.x);
				row[2] = new IntValue(screen.y);
				row[3] = unit.entries[8];
				row[4] = unit.entries[1];
				entries.addElement(row);
			}
		}

		Vector obstacles = IsoMap.getInstance().obstacles;

		for (int j = 0; j < obstacles.size(); j++) {
			GameObject obstacle = (GameObject) obstacles.elementAt(j);
			screen.setXY(obstacle.offsetX, obstacle.offsetY);
			screen.divideBy(scale);
			Value[] row = new Value[5];
			// Obstacles always use frame 2 and have no marker.
			row[0] = new ByteValue((byte) 2);
			row[1] = new IntValue(screen.x);
			row[2] = new IntValue(screen.y);
			row[3] = new ByteValue((byte) 0);
			row[4] = new StringValue(obstacle.label);
			entries.addElement(row);
		}
	}

	public final void paint(Graphics g) {
		ClipStack.pushClip(g, origin.x, origin.y, width, height);
		g.setColor(0);

		try {
			int dx = origin.x - position.x;
			int dy = origin.y - position.y;

			if (IsoMap.getInstance().hasScrollBounds()) {
				if (points.size() >= 2) {
					Point topLeft = (Point) points.elementAt(0);
					Point bottomRight = (Point) points.elementAt(1);
					topLeft = new Point(topLeft.x + dx, topLeft.y + dy);
					bottomRight = new Point(bottomRight.x + dx, bottomRight.y + dy);
					int w = bottomRight.x - topLeft.x;
					int h = bottomRight.y - topLeft.y;
					ImageSprite.drawTiledImage(g, image, topLeft.x, topLeft.y, w, h);
					g.setColor(GameConfig.colorGray);
					g.drawRect(topLeft.x, topLeft.y, w, h);
				}
			} else if (points.size() >= 4) {
				Point p0 = (Point) points.elementAt(0);
				Point p1 = (Point) points.elementAt(1);
				Point p2 = (Point) points.elementAt(2);
				Point p3 = (Point) points.elementAt(3);
				int x0 = p0.x + dx;
				int y0 = p0.y + dy;
				int x1 = p1.x + dx;
				int y1 = p1.y + dy;
				int x2 = p2.x + dx;
				int y2 = p2.y + dy;
				int x3 = p3.x + dx;
				int y3 = p3.y + dy;

				g.setColor(0x5f5f5f);
				// The four corners form two triangles that share the edge from corner 0 to corner
				// 1; the four other edges are outlined.
				g.fillTriangle(x0, y0, x1, y1, x2, y2);
				g.fillTriangle(x0, y0, x1, y1, x3, y3);

				g.setColor(GameConfig.colorGray);
				g.drawLine(x0, y0, x2, y2);
				g.drawLine(x0, y0, x3, y3);
				g.drawLine(x1, y1, x2, y2);
				g.drawLine(x1, y1, x3, y3);
			}

			int count = entries.size();
			Value[] nearest = null;
			int centerX = MainCanvas.screenWidth >> 1;
			int centerY = MainCanvas.screenHeight >> 1;
			int nearestDist = 9999;

			// The entry closest to the screen centre gets its label drawn.
			for (int n = count - 1; n >= 0; n--) {
				// Rows are visited from last to first, and on a tie the first row seen is kept, so
				// the later row in entries wins.
				Value[] row = (Value[]) entries.elementAt(n);
				int relX = row[1].getValue() - position.x;

				if (relX >= 0 && relX <= width) {
					int relY = row[2].getValue() - position.y;

					if (relY >= 0 && relY <= height) {
						int x = relX + origin.x;
						int y = relY + origin.y;
						int frame = row[0].getValue();

						if (sprite != null) {
							sprite.paintFrame(g, x, y, frame, 0);
							// The distance is the larger axis gap: a row 3 right and 5 below the
							// centre scores 5. It is tracked only when sprite exists, so plain
							// dots never get a label.
							int dist = Math.max(Math.abs(centerX - x), Math.abs(centerY - y));
							if (dist < nearestDist) {
								nearestDist = dist;
								nearest = row;
							}
						} else {
							switch (frame) {
							case 1:
								g.setColor(GameConfig.colorGreen);
								break;

							case 2:
								g.setColor(GameConfig.colorWhite);
								break;

							case 3:
								g.setColor(GameConfig.colorGray);
								break;

							default:
								g.setColor(GameConfig.colorWhite);
								break;
							}

							g.fillRect(x - 1, y - 1, 2, 2);
						}

						int marker;
						// markerSprite uses the marker as its frame and dotSprite uses marker - 1;
						// a zero or negative marker draws nothing.
						if ((marker = row[3].getValue()) > 0)
							if (sprite != null) markerSprite.paintFrame(g, x - (markerSprite.getWidth() >> 1), y - markerSprite.getHeight() - 2, marker, 0);
							else dotSprite.paintFrame(g, x - (dotSprite.getWidth() >> 1) - 1, y - dotSprite.getHeight() - 2, marker - 1, 0);
					}
				}
			}

			if (overlay != null) {
				int overlayX = overlay[1].getValue() - position.x + origin.x;
				int overlayY = overlay[2].getValue() - position.y + origin.y;

				if (sprite != null) {
					sprite.paintFrame(g, overlayX, overlayY, 0, 0);
					int dist = Math.max(Math.abs(centerX - overlayX), Math.abs(centerY - overlayY));
					// The player's row wins only when it is strictly nearer than every entry row.
					if (dist < nearestDist) nearest = overlay;
				} else {
					g.setColor(GameConfig.colorCyan);
					g.fillRect(overlayX - 1, overlayY - 1, 3, 3);
				}
			}

			if (nearest != null) {
				String s = nearest[4].toString();
				g.setColor(GameConfig.colorWhite);
				g.drawString(s, nearest[1].getValue() - position.x + origin.x - (Config.smallFont.stringWidth(s) >> 1), nearest[2].getValue() - position.y + origin.y - Config.smallFont.getHeight(), 0);
			}
		} catch (Exception e) {
			// Any exception ends the frame early, and the finally block still pops the clip pushed
			// above.
			return;
		} finally {
			ClipStack.popClip(g);
		}
	}

	static {
		// units starts empty; markerSprite and dotSprite are shared by every instance.
		units = new Vector();
		markerSprite = new Sprite(911613, 0);
		dotSprite = new Sprite(9110508, 0);
	}
}
