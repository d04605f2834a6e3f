/*
 * Holds one frame id with its column, row and flag bytes, stored as passed.
 */
package unnamed;

public final class Cell
{
	public Cell(short frameId, byte column, byte row, byte flags)
	{
		this.frameId = -1;
		this.frameId = frameId;
		this.column = column;
		this.row = row;
		this.flags = flags;
	}

	public byte flags;
	public byte column;
	public byte row;
	public short frameId;
}
