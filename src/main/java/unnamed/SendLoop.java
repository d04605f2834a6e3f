/*
 * Sender thread for SocketClient: while the client is open it writes the head of queue and then
 * removes it, and it waits on the queue monitor when the queue is empty until send or disconnect
 * notifies.
 */
package unnamed;

import java.io.IOException;

final class SendLoop implements Runnable {
	private final SocketClient owner;

	SendLoop(SocketClient s) {
		owner = s;
	}

	public final void run() {

		while (!owner.closed) {
			if (!owner.queue.isEmpty()) {
				byte[] data = (byte[]) owner.queue.elementAt(0);
				try {
					if (false) {
						throw new IOException();
					}
					owner.writeBytes(data);
					// writeBytes handles its own write errors, so the packet is removed after each
					// attempt.
					owner.queue.removeElement(data);
				} catch (IOException e) {
					owner.disconnect();
					NetManager.logout("发送数据失败！！");
				}

			}
			// 线程等待
			synchronized (owner.queue) {
				if (owner.queue.size() == 0) {
					try {
						owner.queue.wait();
					} catch (java.lang.InterruptedException e) {
						NetManager.logout("发送数据失败 ！！");
					}
				}
			}
		}
	}
}
