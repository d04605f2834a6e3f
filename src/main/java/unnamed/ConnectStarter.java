/*
 * Marks the client open and runs its run loop on a fresh connectThread, unless a connectThread
 * already exists (disconnect clears it).
 */
package unnamed;

final class ConnectStarter implements Runnable {
	private final SocketClient owner;

	ConnectStarter(SocketClient socketClient) {
		owner = socketClient;
	}

	public final void run() {
		if (null == owner.connectThread) {
			owner.closed = false;
			owner.connectThread = new Thread(owner.runnable);
			owner.connectThread.start();
		}

	}
}
