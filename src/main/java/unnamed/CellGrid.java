/*
 * Lays out child widgets in a table of column widths and row heights read from a DataReader, keeps
 * a cursor on one cell and paints the table. Cells are stored row-major in one array, so index i
 * sits in column i % columns and row i / columns. The helpers getCellX and getCellY turn an index
 * into pixel positions, and paint, pointer hit tests and the cursor accessors all use them.
 * cursorState holds the cursor index in slot 0 and the cell count in slot 1. The constructor or
 * setRowCount must set the layout before cells are stored, because both reallocate the cell and
 * mark arrays. Flags from the Widget base choose the cursor style, the grid decoration and whether
 * empty cells can be selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CellGrid extends Widget {

	private int[] colWidths;
	private int[] rowHeights;
	private Widget[] cells;
	/**
	 * Slot 0 is the cursor cell index and slot 1 is the number of cells (columns times rows), kept
	 * equal to the length of cells and marks by the code that calls allocateCells.
	 */
	private int[] cursorState = new int[3];
	/**
	 * Small per-cell numbers; paint draws any value above zero as a number at the cell's bottom
	 * right.
	 */
	private byte[] marks;
	/**
	 * Draws the animated cursor frame; if it is still null at paint time, it takes the base
	 * class's sharedGraphics.
	 */
	private AnimatedSprite cursorPainter;
	private Sprite cellSprite = new Sprite(221818, 0);
	private Sprite markSprite;
	private Sprite leftSprite;
	private Sprite labelSprite;

	static {
		new Sprite(190000);
	}

	/**
	 * After the base fields, reads a column count and that many unsigned width bytes, then a row
	 * count and that many height bytes, then a count of trailing entries. The widths summed give
	 * the grid width and the heights summed give its height.
	 */
	public CellGrid(int ownerId, DataReader rd) {
		super(10, 10);
		readFrom(ownerId, rd);
		byte colCount = (byte) rd.read();
		int[] colWidths = new int[colCount];
		int width = 0;
		int[] size = new int[2];

		for (int col = 0; col < colCount; col++) {
			colWidths[col] = GameUtils.toUnsigned((byte) rd.read());
			width += colWidths[col];
		}
		size[0] = width;
		byte rowCount = (byte) rd.read();
		int[] heightArr = new int[rowCount];
		int height = 0;
		for (int row = 0; row < rowCount; row++) {
			heightArr[row] = GameUtils.toUnsigned((byte) rd.read());
			height += heightArr[row];
		}
		size[1] = height;

		setDimensions(size, colWidths, heightArr);

		// The cell count is columns times rows; for example 3 widths and 4 heights give 12 cells,
		// and the cell and mark arrays are sized from it.
		cursorState[1] = this.colWidths.length * this.rowHeights.length;
		allocateCells(cursorState[1]);
		byte extraCount = (byte) rd.read();

		// the remaining entries are read and skipped
		for (int index = 0; index < extraCount; index++) {
			rd.read();
		}
	}

	/**
	 * Stores the column and row arrays as given and sets width and height from size, or, when size
	 * is null, by summing the arrays.
	 */
	private void setDimensions(int[] size, int[] colWidths, int[] rowHeights) {
		this.colWidths = colWidths;
		this.rowHeights = rowHeights;
		if (size == null) {
			width = 0;
			for (int i = 0; i < this.colWidths.length; i++) {
				width += this.colWidths[i];
			}
			height = 0;
			for (int i = 0; i < this.rowHeights.length; i++) {
				height += this.rowHeights[i];
			}
		} else {
			width = size[0];
			height = size[1];
		}
	}

	public final byte getKind() {
		return 12;
	}

	public final void clearCells() {
		int cellCount = cells.length;
		for (int i = 0; i < cellCount; i++) {
			cells[i] = null;
			setMark(i, 0);
		}
	}

	/**
	 * Maps keys 10 to 18 to cells 0 to 8, and keys 7, 9 and 8 to cells 9, 10 and 11; for example
	 * key 13 selects cell 3. Returns false for other keys, for an index at or past the cell count,
	 * or, with flag 1024, for an empty cell. A cursor change fires event 1, and the listener is
	 * notified on every accepted key even if the cursor stays put.
	 */
	public final boolean handleKeyPress(int key) {
		if (key < 7 || key > 18) {
			return false;
		}
		int keyIndex;
		if (7 == key) {
			keyIndex = 9;
		} else if (9 == key) {
			keyIndex = 10;
		} else if (8 == key) {
			keyIndex = 11;
		} else {
			keyIndex = key - 10;
		}
		if (keyIndex >= cursorState[1] || hasFlag(1024) && cells[keyIndex] == null) {
			return false;
		}
		boolean changed;
		changed = cursorState[0] != keyIndex;
		if ( changed){
			cursorState[0] = keyIndex;	
			notifyEvent((byte) 1);	
		}
		super.notifyListener();
		return true;
	}

	/**
	 * Width of the column holding cellIndex; index 7 in a 3-column grid uses column 1.
	 */
	private int columnWidth(int cellIndex) {
		return colWidths[cellIndex % colWidths.length];
	}

	private int rowHeight(int cellIndex) {
		return rowHeights[cellIndex / colWidths.length];
	}

	/**
	 * Indexes at or past the mark count are ignored.
	 */
	public final void setMark(int index, int value) {
		if (index < marks.length) {
			marks[index] = (byte) value;
		}
	}

	/**
	 * Replaces both arrays, so every stored cell and mark is lost.
	 */
	private void allocateCells(int capacity) {
		cells = null;
		cells = new Widget[capacity];
		marks = new byte[capacity];
	}

	/**
	 * Storing a cell also clears its mark; an index past the end is ignored.
	 */
	public final void setCell(Widget cell, int index) {
		if (index >= marks.length) {
			return;
		}
		cells[index] = cell;
		marks[index] = 0;
	}

	/**
	 * Builds a ScrollList exactly the size of the cell at index and stores it there.
	 */
	public final ScrollList createTextItem(int index, String text) {
		ScrollList item = new ScrollList(columnWidth(index),rowHeight(index) );
		item.setText(text);
		setCell(item, index);
		return item;
	}

	public final Widget getSelectedCell() {
		return cells[cursorState[0]];
	}

	public final Widget getCell(int index) {
		return cells[index];
	}

	/**
	 * Rebuilds the rows so that count cells fit, rounding up to whole rows: with 3 columns, 7
	 * becomes 10 and gives 3 rows, while 6 gives 2. Each new row takes the old first row's height,
	 * and the total height becomes rows times that height. All cells and marks are cleared, and
	 * the cursor index is left unchanged.
	 */
	public final void setRowCount(int count) {
		int colCount = colWidths.length;
		int firstHeight = rowHeights[0];
		if (count % colCount > 0) {
			count += colCount;
		}

		int[] heights = new int[count / colCount];
		int heighLength = heights.length;
		height = heighLength * firstHeight;
		for (int i = 0; i < heighLength; i++) {
			heights[i] = firstHeight;
		}
		rowHeights = heights;
		cursorState[1] = heighLength * colCount;
		allocateCells(cursorState[1]);
	}

	public final void notifyListener() {
		super.notifyListener();
	}

	/**
	 * Notifies the listener only for the key codes in slots 6 and 1 of Config.keyCodes.
	 */
	public final void handleKeyRelease(int key) {
		if (Config.keyCodes[6] == key || Config.keyCodes[1] == key) {
			super.notifyListener();
		}
	}

	/**
	 * Scans the cells in order and selects the first one whose rectangle contains the point. With
	 * flag 1024, a hit on an empty cell returns false without moving the cursor. The cursor is set
	 * whether or not the grid is focused, but event 1 fires only when it is focused and the index
	 * changed.
	 */
	private boolean selectCellAt(int px, int py) {
		int cellCount = cursorState[1];
		for (int i=0; i<cellCount; i++) {
			int col = i % colWidths.length;
			int row = i / colWidths.length;
			int cellY = getCellY(i, false);
			int cellX = getCellX(i, false);
			if (GameUtils.inRect(px, py, cellX, cellX + colWidths[col], cellY, cellY + rowHeights[row])) {
				if (hasFlag(1024) && cells[i] == null) {
					return false;
				}
				boolean changed=false;
				if (isFocused() && i != cursorState[0]) {
					changed = true;
				}
				cursorState[0] = i;
				if (changed) {
					notifyEvent((byte) 1);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects a cell only if the base class accepts the point first.
	 */
	public final boolean handlePointerEvent(int px, int py) {
		if (!super.handlePointerEvent(px, py)) {
			return false;
		}
		return selectCellAt(px, py);
	}

	public final boolean handlePointerPress(int px, int py) {
		return selectCellAt(px, py);
	}

	/**
	 * Paints in layers: focused cursor background, grid decoration, per-cell sprites, child
	 * widgets with their marks, the animated cursor frame, then the pointer highlight. Nothing is
	 * drawn when the grid's vertical span is off screen.
	 */
	public final void paint(Graphics g, int px, int py) {
		if (isOffScreen(y, height)) {
			return;
		}
		if (isFocused() ) {
			// Flag 4 highlights the whole row of the cursor and flag 8 only its cell. Flag 8192
			// draws a bar of two end frames with a stretched middle piece.
			if (hasFlag(4)){
				GameUtils.drawFramedBox(g,super.x
						, getCellY(cursorState[0], false), width,
						rowHeights[(cursorState[0]/ colWidths.length)], GameConfig.gridColor,
						16777215, 16777215);
			}else if (hasFlag(8)) {
				GameUtils.drawFramedBox(g, getCellX(cursorState[0], false),
						getCellY(cursorState[0], false),
						colWidths[cursorState[0] % colWidths.length],
						rowHeights[cursorState[0] / colWidths.length], GameConfig.gridColor,
						16777215, 16777215);
			}  else if (hasFlag(8192)) {
				// horizontal cursor bar over the selected cell
				if (leftSprite == null) {
					leftSprite = new Sprite(6220624, 1);
				}

				if (labelSprite == null) {
					labelSprite = new Sprite(6220524, 1);
				}

				int x = getCellX(cursorState[0], false);
				// Centers the bar vertically in the cursor's row; the middle piece is the column
				// width less both end widths.
				int y = getCellY(cursorState[0], false)
						+ (rowHeight(cursorState[0]) - labelSprite.getHeight()) / 2;
				leftSprite.paintFrame(g, x, y, 0, 0);
				labelSprite.drawCell(
						x + leftSprite.getWidth(),
						y,
						columnWidth(cursorState[0]) - (leftSprite.getWidth() << 1),
						0, 0, g);

				// Frame 2 of the same end sprite closes the bar at the cell's right edge.
				leftSprite.paintFrame(g, x + columnWidth(cursorState[0])
						- leftSprite.getWidth(), y, 0, 2);
			}
		}

		if (hasFlag(64)) {
			// grid lines
			g.setColor(GameConfig.gridColor);
			int x1 = super.x;
			int y1 = y;
			g.drawLine(x1, y1, x1 + width, y1);
			g.drawLine(x1, y1, x1, y1 + height);
			// Each pass draws the bottom line of row i and moves down; the two lines above supply
			// the outer top and left edges.
			for (int i = 0; i < rowHeights.length;i++) { 
				g.drawLine(x1, y1 + rowHeights[i], x1 + width, y1 + rowHeights[i]);
				y1 += rowHeights[i];
			}
			x1 = super.x;
			y1 = y;
			for (int i = 0; i < colWidths.length; i++) {
				g.drawLine(x1 + colWidths[i], y1, x1 + colWidths[i], y1 + height);
				x1 += colWidths[i];
			}
		} else if (hasFlag(16384)) {
			ImageSprite imgBalloon = ImageLoader.getImage(3620000);
			ImageSprite imgPoint = ImageLoader.getImage(3610000);
			if (imgBalloon != null && imgPoint != null) {
				// Every bar uses the first row's height, so rows of other heights are drawn as if
				// they were all equal.
				int cellHeight = getRowHeight(0);
				for (byte i = 0; i < rowHeights.length; i++) {
					ImageLoader.drawVerticalBar(g, imgPoint, imgBalloon,
							super.x, y + i * cellHeight, width, cellHeight - 1);
				}
			}
		}

		// Unless flag 0x100 is set, a sprite is centered on each cell's midpoint; with flag 1024,
		// empty cells get none.
		if (( flags & 0x100) == 0) {
			int x;
			int y;
			g.setColor(GameConfig.cursorColor);
			for (int i = 0; i < rowHeights.length; i++) {
				y = getCellY(i * colWidths.length, true)
						- (cellSprite.getHeight() >> 1);				
				for (int j = 0; j < colWidths.length; j++) {
					x = getCellX(j, true) - (cellSprite.getWidth() >> 1);
					int posIndex = i * colWidths.length + j;
					if (!hasFlag(1024) || cells[posIndex] != null) {
						cellSprite.paint(g, x, y); 
					}
				}
			}
			if (hasFlag(32)) {
				if (markSprite == null) {
					markSprite = new Sprite(6200608, 0);
				}

				for (int i = 0; i < rowHeights.length; i++) {
					y = getCellY(i * colWidths.length, true)
							- (markSprite.getHeight() >> 1);
					for (int j = 0; j < colWidths.length; j++) {
						x = getCellX(j, false)+ markSprite.getWidth();
						int posIndex = i * colWidths.length + j;
						if (!hasFlag(1024) || cells[posIndex] != null) {
							// The frame index is the cell index, so cell n shows frame n of the
							// mark sprite.
							markSprite.paintFrame(g, x, y, posIndex, 0); 
						}
					}
				}
			}
		}

		if (cells != null) {
			int cellCount = cells.length;
			int cellCol = colWidths.length;
			// Only the first cursorState[1] entries are painted, even if the array is longer.
			int cellLength = cursorState[1];
			if (cellCount > cellLength) {
				cellCount = cellLength;
			}
			for (int i = 0; i < cellCount; i++) {
				int col = i % cellCol;
				int row = i / cellCol;
				Widget cell = cells[i];
				int cellY = getCellY(i, false);
				int cellX = getCellX(i, false);
				int markX = cellX - 5;
				int markY = cellY;
				if (cell != null) {
					if (!hasFlag(128)) {
						// center the cell content
						if (cell.width < colWidths[col]) {
							// Minus binds tighter than the shift, so this adds half the spare
							// width: a 30-wide cell in a 40-wide column moves right by 5.
							cellX += colWidths[col] - cell.width >> 1;
						}
						if (cell.height < rowHeights[row]) {
							cellY += rowHeights[row] - cell.height >> 1;
						}
					}
					// The child's position is written back on every paint, so its x and y follow
					// the grid layout.
					cell.x = (short) cellX;
					cell.y = (short) cellY;
					// Cells are in row order, so once one starts below the screen all later ones
					// do too, and the loop stops. A cell wholly above the screen is skipped along
					// with its mark.
					if (cellY <= GameView.screenHeight && cellY + cell.height >= 0) {
						cell.paint(g, px, py);
					} else if (cellY > GameView.screenHeight) {
						break;
					} else {
						continue;
					}
				}
				// Marks sit 5 pixels left of the cell's right edge, at its bottom; values of 10 or
				// more shift 5 pixels further left.
				if (marks[i] > 0) {
					if (marks[i] >= 10) {
						markX -= 5;
					}
					GameUtils.drawTwoDigitNumber(g, markX + colWidths[col],
									markY + rowHeights[row], marks[i]);
				}
			}
		}

		// The animated frame, 2 pixels larger than the cell on every side, is drawn only when none
		// of flags 4, 8 and 0x1000 picks another cursor style.
		if ((flags & 4) == 0
				&& (flags & 8) == 0
				&& (flags & 0x1000) == 0) {
			if (cursorState[0] >= 0 && isFocused()) {
				int col = cursorState[0] % colWidths.length;
				int row = cursorState[0] / colWidths.length;
				int currentPosY = getCellY(cursorState[0], false);
				int currentPosX = getCellX(cursorState[0], false);
				if (cursorPainter == null) {
					cursorPainter = sharedGraphics;
				}
				cursorPainter.drawAnimated(g, currentPosX - 2,
						currentPosY - 2,
						colWidths[col] + 4,
						rowHeights[row] + 4);
			}
		}

		// highlight the cell under the pointer
		if (-1 != px && hasFlag(262144)) {
			boolean inCell;
			int cellWidth;
			int cellHeight;
			// With flag 4, the hit test checks whole rows, stepping by the column count, and
			// paints a panel across the full width; otherwise it checks single cells. Painting
			// ends at the first hit.
			if (hasFlag(4)) {
				for (int i = 0; i < cursorState[1]; i += colWidths.length) {
					int rowTop = getCellY(i, false);
					int row = i / colWidths.length;
					if (GameUtils.inRect(px, py, super.x, getRightEdge(), rowTop, rowTop + rowHeights[row])) {
						ImageLoader.drawPanel(g, super.x, rowTop, width,
								rowHeights[row]);
						return;
					}
				}
			} else {
				for (int i = 0; i < cursorState[1]; i++) {
					int x2 = getCellX(i, false);
					int y2 = getCellY(i, false);
					inCell = GameUtils.inRect(px, py, x2, x2+ colWidths[i
							% colWidths.length], y2, y2+ rowHeights[i
							/colWidths.length]);
					if (inCell) {
						cellWidth = colWidths[i % colWidths.length];
						cellHeight = rowHeights[i / colWidths.length];
						ImageLoader.drawPanel(g, x2, y2, cellWidth, cellHeight);
						return;
					}
				}
			}
		}
	}

	public final void setCursorPainter(AnimatedSprite cursorPainter) {
		this.cursorPainter = cursorPainter;
	}

	public final void setCellSprite(Sprite cellSprite) {
		this.cellSprite = cellSprite;
	}

	/**
	 * Sets one row's height, ignoring an index past the end, then sums the total height again.
	 */
	public final void setRowHeight(int index, int newHeight) {
		if (index < rowHeights.length) {
			rowHeights[index] = newHeight;
		}
		height = 0;

		for (int i = 0; i < rowHeights.length; i++) {
			height += rowHeights[i];
		}

	}
	//this method give us the Y position of each cell, top part
	public final int getCellY(int cellPos, boolean center) {
		// Adds the heights of all rows above the cell's row, and with center also half that row's
		// height. With rows of 20 and 30 and 3 columns, cell 4 is in row 1, giving y + 20, or y +
		// 35 when centered.
		int cellY = super.y;
		int row = cellPos / colWidths.length;

		if (row < colWidths.length * rowHeights.length) {
			for (int i = 0; i < row; i++) {
				cellY += rowHeights[i];
			}
		}

		if (center) {
			cellY += rowHeights[row] / 2;
		}

		return cellY;

	}
	//X position by each cell, left part
	public final int getCellX(int cellPos, boolean center) {
		// Works like getCellY for columns: sums the widths left of column cellPos % columns, plus
		// half that column's width when centered.
		int cellX = super.x;
		int col = cellPos % colWidths.length;

		if (col < colWidths.length * rowHeights.length) {
			for (int i = 0; i < col; i++) {
				cellX += colWidths[i];
			}
		}

		if (center) {
			cellX += colWidths[col] / 2;
		}

		return cellX;
	}

	/**
	 * getX, getY, getRight, getBottom and the center getters report the bounds of the cursor cell,
	 * not of the whole grid.
	 */
	public final int getX() {
		return getCellX(cursorState[0], false);
	}

	/**
	 * Same row sum as getCellY, but skipped when the cursor row is past the last row.
	 */
	public final int getY() {
		int row = cursorState[0] / colWidths.length;

		int y = super.y;
		if (row < rowHeights.length) {
			for (int i = 0; i < row; i++) {
				y += rowHeights[i];
			}
		}

		return y;
	}

	public final int getRight() {
		int cellPos = cursorState[0];
		return getCellX(cellPos, false) + columnWidth(cellPos);
	}

	public final int getBottom() {
		return getY() + rowHeight(cursorState[0]);
	}

	public final int getCenterX() {
		return getCellX(cursorState[0], true);
	}

	/**
	 * getRowHeight returns 0 for a row out of range, so the center then falls on the row's top.
	 */
	public final int getCenterY() {
		return getY() + getRowHeight(cursorState[0] / colWidths.length) / 2;
	}

	private int currentRow() {
		return cursorState[0] / colWidths.length;
	}

	/**
	 * Handles the key codes in Config.keyCodes: slot 3 steps +1 and slot 2 steps -1, both only
	 * within the current row. Slots 5 and 4 step one row down or up, by the column count, and flag
	 * 2 lets a step that would leave the cell range wrap to the other end of the same column.
	 */
	public final boolean handleAction(int action) {
		int defaultPos=cursorState[0];
		int currPos;

		if (Config.keyCodes[3] == action) {
			if (cursorState[0] % colWidths.length < colWidths.length - 1) {
				if (cursorState[0] < this.cursorState[1] - 1) {
					currPos=cursorState[0];
					cursorState[0]= currPos+1;
				}else{
					cursorState[0]=0;
				}
			}
		} else if (Config.keyCodes[2] == action) {
			if (cursorState[0] % colWidths.length > 0) {
				if (cursorState[0] > 0) {
					currPos=cursorState[0];
					cursorState[0]= currPos-1;
				}
				else{
					cursorState[0]=cursorState[1] -1;
				}
			}
		} else if (Config.keyCodes[5] == action) {
			if (currentRow() < rowHeights.length - 1) {
				if (cursorState[0]+colWidths.length<cursorState[1]) {
					cursorState[0] += colWidths.length;
				} else if ((flags & 0x02) != 0) {
					cursorState[0] -= colWidths.length * (rowHeights.length - 1);
				}
			}
		} else if (Config.keyCodes[4] == action && currentRow() > 0) {
			if (cursorState[0]-colWidths.length>=0) {
				cursorState[0] -= colWidths.length;
			} else if ((flags & 0x02) != 0) {
				cursorState[0] += colWidths.length * (rowHeights.length - 1);
			}
		}

		// skip back to the nearest used cell
		if (defaultPos != cursorState[0] && hasFlag(1024) && cells[cursorState[0]] == null) {
			for (currPos = cursorState[0]-1;currPos>=0; currPos--) {
				if (cells[currPos] != null) {
					cursorState[0] = currPos;
					break;
				}
			}
		}

		boolean moved;
		// Returns true and fires event 1 when the cursor moved, and also whenever the grid is
		// unfocused, even without a move.
		if (cursorState[0] != defaultPos || !isFocused()) {
			moved = true;
		} else {
			moved = false;
		}
		if (moved) {
			notifyEvent((byte) 1);
		}
		return moved;
		
	}

	//this method return the cursor's position
	public final int getCursor() {
		return this.cursorState[0];
	}

	public final int getCursorRow() {
		return cursorState[0] / colWidths.length;
	}

	/**
	 * Puts the cursor on the first cell of the row.
	 */
	public final void setCursorRow(int row) {
		cursorState[0] = row * colWidths.length;
	}

	public final int getRowCount() {
		return rowHeights.length;
	}

	public final void setCursor(int index) {
		cursorState[0] = index;
	}

	/**
	 * With flag 4, clamps a cursor row past the end to the last row; with flag 1024, walks back
	 * from the cursor to the nearest filled cell. Returns true only if the cursor changed. Flag 4
	 * is checked first, so the 1024 scan is skipped when both flags are set.
	 */
	public final boolean moveCursorToValid() {
		if (hasFlag(4)) {
			if (getCursorRow() >= rowHeights.length) {
				setCursorRow(rowHeights.length - 1);
				return true;
			}
		} else if (hasFlag(1024)) {
			int pos = getCursor();
			for (int i = pos; i >= 0; i--) {
				if (cells[i] != null) {
					setCursor(i);
					return pos != i;
				}
			}
		}

		return false;
	}

	public final void resetCursor() {
		cursorState[0] = 0;
	}

	public final int getCellCount() {
		return cursorState[1];
	}

	public final int getColumnCount() {
		return colWidths.length;
	}

	/**
	 * Returns 0 instead of throwing for an index outside the columns; getRowHeight applies the
	 * same guard to rows.
	 */
	public final int getColumnWidth(int index) {
		if (index >= 0 && index < colWidths.length) {
			return colWidths[index];
		}

		return 0;
	}

	public final int getRowHeight(int index) {
		if (index >= 0 && index < rowHeights.length) {
			return rowHeights[index];
		}

		return 0;
	}

}
