package unnamed;

import java.util.Vector;

/**
 * Keeps copies of the traffic of one connection, one chunk per append, until clear.
 */
public final class ChunkBuffer {
	private Vector chunks = new Vector();

	public ChunkBuffer() {
	}

	public final void clear() {
		chunks.removeAllElements();
	}

	public final void append(byte[] data, int length) {
		append(data, 0, length);
	}

	/**
	 * Copies data[start] up to data[end - 1]; end is an index, not a length.
	 */
	public final void append(byte[] data, int start, int end) {
		byte[] chunk = new byte[end - start];
		System.arraycopy(data, start, chunk, 0, chunk.length);
		chunks.addElement(chunk);
	}
}
