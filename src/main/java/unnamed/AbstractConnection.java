/*
 * Base connection: a Thread holding the target url, a DataHandler listener and send/receive
 * ChunkBuffers, with do-nothing hooks that SocketClient overrides to queue, send and close.
 */
package unnamed;

public abstract class AbstractConnection extends Thread {
	public static int retryCount = 0;
	public static int counter = 0;
	public static int headerType = 0;
	public static int headerSubtype = 0;
	// 目标URL
	public String url;

	public DataHandler listener;
	public int flags;

	public boolean isClosed() {
		return false;
	}

	public final void clearBuffers() {
		sendBuffer.clear();
		receiveBuffer.clear();
	}

	public final void setListener(DataHandler l) {
		listener = l;
	}

	public void onClose() {
	}

	public void clearQueue() {
	}

	public byte[] magic = new byte[] { (byte) 'B', (byte) '1' };

	public Thread connectThread;
	public byte mode;

	public void send(byte[] data) {
	}

	public void close2() {
	}

	/**
	 * SocketClient appends to these only while NetManager.gettimeout is set; clearBuffers empties
	 * both.
	 */
	protected ChunkBuffer sendBuffer = new ChunkBuffer();
	protected ChunkBuffer receiveBuffer = new ChunkBuffer();

	public static long timestamp = 0L;
}
