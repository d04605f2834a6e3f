/*
 * Length-prefixed socket client: start() goes through ConnectStarter to a new thread running
 * run(), which opens url as a SocketConnection, starts SendLoop, then reads frames until closed.
 * Each frame is a 2-byte length that counts itself, followed by a body that is passed to
 * listener.readFrom; send() builds frames the same way and queues them for SendLoop. disconnect()
 * sets closed, wakes the sender, closes the streams and socket, and clears connectThread so a
 * later start() can connect again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * socket连接
 */
public final class SocketClient extends AbstractConnection {
	/**
	 * Shared by run and send on different threads; each resets it to 0 and adds 2, and nothing
	 * here reads it as an index.
	 */
	private static int offset = 0;

	// 发送数据队列
	protected Vector queue = new Vector();

	private SocketConnection socket = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;

	/**
	 * Starts true; ConnectStarter clears it before launching run, disconnect sets it again, and
	 * the read loop and SendLoop both stop once it is true.
	 */
	protected boolean closed = true;

	/**
	 * Set to this, so the thread ConnectStarter creates runs this client's run().
	 */
	Runnable runnable = null;

	public SocketClient() {
		runnable = this;
	}

	public final boolean isClosed() {
		return this.closed ? true : false;
	}

	/**
	 * Overrides Thread.start: the connection runs on a thread created by ConnectStarter rather
	 * than on this Thread object.
	 */
	public final void start() {
		Thread t = new Thread(new ConnectStarter(this));
		t.start();

	}

	public final void clearQueue() {
		synchronized (this) {
			queue.removeAllElements();
		}
	}

	public final synchronized void close2() {
		disconnect();
	}

	public final void onClose() {
		disconnect();
	}

	/**
	 * 关闭连接.
	 */
	public final void disconnect() {
		// The closed check turns repeated calls into no-ops. The queue notify lets a waiting
		// SendLoop wake, see closed and exit; a close that throws is ignored and leaves that field
		// set.
		if (!closed) {
			synchronized (this) {
				closed = true;
			}
			synchronized (queue) {
				queue.notify();
			}
			if (outputStream != null) {
				try {
					outputStream.close();
					synchronized (this) {
						outputStream = null;
					}
				} catch (Exception ignored) {

				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
					synchronized (this) {
						inputStream = null;
					}
				} catch (Exception ignored) {

				}
			}
			if (socket != null) {
				try {
					socket.close();
					synchronized (this) {
						socket = null;
					}
				} catch (Exception ignored) {

				}
			}
			connectThread = null;
		}
	}

	/**
	 * Opens the socket, starts the sender thread and reads incoming packets.
	 */
	public final void run() {
		try {

			timestamp = System.currentTimeMillis();
			ChatHistoryPanel.log("准备开始步骤一:" + timestamp);
			Connection u = Connector.open(url);

			// Unless TRANSPORT_SETTLED is set, a failed open only raises SOCKET_OPEN_FAILED;
			// either way the thread ends here.
			if (u == null) {
				if (!NetManager.hasFlag(NetManager.TRANSPORT_SETTLED)) {
					NetManager.setFlag(NetManager.SOCKET_OPEN_FAILED);
					timestamp = System.currentTimeMillis();
					ChatHistoryPanel.log("null == connect :" + timestamp);
				}
				return;
			}

			u.getClass().getName();
			socket = (SocketConnection) u;
			// A DELAY of 0 turns off Nagle's algorithm, so small frames go out without waiting to
			// be combined.
			socket.setSocketOption(SocketConnection.DELAY, 0);
			ChatHistoryPanel.log("通过SocketConnection.DELAY|| :" + timestamp);
			outputStream = socket.openOutputStream();
			inputStream = socket.openInputStream();
			outputStream.flush();
			// 异步启动消息发送器
			final Runnable runnable = new SendLoop(this);
			final Thread sender = new Thread(runnable);
			sender.start();
		} catch (final ConnectionNotFoundException e) {
			ChatHistoryPanel.log("ConnectionNotFoundException :" + timestamp);
			NetManager.logout("服务器未启动！");
			return;
		} catch (final IOException e) {
			if (listener != null)
				new StringBuffer().append("Error opening socket connection to: '").append(url).append("'").toString();

			// With TRANSPORT_SETTLED set, a failed open logs out. Otherwise only SOCKET_OPEN_FAILED is raised.
			if (NetManager.hasFlag(NetManager.TRANSPORT_SETTLED)) {
				NetManager.logout("网络连接异常！！");
				ChatHistoryPanel.log("IOException IO异常（1）:" + timestamp);
			} else {
				NetManager.setFlag(NetManager.SOCKET_OPEN_FAILED);
				timestamp = System.currentTimeMillis();
				ChatHistoryPanel.log("IOException IO异常（0）:" + timestamp);
			}

			return;
		} catch (Exception ex) {
			ChatHistoryPanel.log("<打开网络 Exception>" + ex.getMessage() + "++" + ex.toString());
		}

		while (!closed) {

			try {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {

				}
				// The header is a 2-byte length that includes itself: for example, a header of 10
				// means 8 body bytes follow.
				final byte[] lenHeader = new byte[2];
				readFully(inputStream, lenHeader);
				offset = 0;
				if (NetManager.gettimeout) {
					receiveBuffer.append(lenHeader, lenHeader.length);
				}
				int len = GameUtils.readShort(lenHeader, 0); // not the shared offset: a send on another thread moves it
				offset += 2;

				// A length of 2 gives an empty body; a length below 2 makes a negative size and
				// lands in the NegativeArraySizeException handler, which disconnects.
				byte[] data = new byte[len - 2];
				readFully(inputStream, data);

				if (NetManager.gettimeout) {
					receiveBuffer.append(data, data.length);
				}
				// Without a listener the body is still read, which keeps the stream aligned, but
				// it is then dropped.
				if (listener != null) {
					final ByteArrayInputStream bais = new ByteArrayInputStream(
							data);
					final DataInputStream dis = new DataInputStream(bais);
					listener.readFrom(dis);

				}
			} catch (final IOException e) {
				if (listener != null)
					new StringBuffer().append("I/O Exception: ").append(e.getMessage()).toString();
				// While loginState is 0, a failure only moves it to 1 and disconnects quietly;
				// after that it logs out, and a drop without LOGOUT_REQUESTED saves the login
				// server first.
				if (NetManager.loginState == 0) {
					NetManager.loginState = 1;
					disconnect();
				} else {
					if (NetManager.hasFlag(NetManager.LOGOUT_REQUESTED)) {
						NetManager.logout("断开连接！");
						disconnect();
					} else {
						SettingsStore.saveLoginServer();
						NetManager.logout("网络连接错误！");
						disconnect();
					}
					// LOGOUT_REQUESTED only chooses the logout message and is cleared afterwards.
					NetManager.clearFlag(NetManager.LOGOUT_REQUESTED);
				}
				ChatHistoryPanel.log("<<<读IOException>>> :" + timestamp);
			} catch (final NegativeArraySizeException e) {
				// A bad length disconnects without changing loginState or logging out.
				disconnect();
				if (listener != null)
					new StringBuffer().append("NegativeArraySizeException: ").append(e.getMessage()).toString();
				ChatHistoryPanel.log("<<<读NegativeArraySizeException>>> :" + timestamp);
			} catch (final NullPointerException e) {
				disconnect();
				if (listener != null)
					new StringBuffer().append("NullPointerException: ").append(e.getMessage()).toString();
				// Same loginState rule as the I/O case, but without saving the login server.
				if (NetManager.loginState == 0) {
					NetManager.loginState = 1;
				} else {
					NetManager.logout("网络连接错误！");
				}
				ChatHistoryPanel.log("<<<读NullPointerException>>> :" + timestamp);
			} catch (final ArrayIndexOutOfBoundsException e) {
				disconnect();
				if (listener != null)
					new StringBuffer().append("ArrayIndexOutOfBoundsException: ").append(e.getMessage()).toString();
				if (NetManager.loginState == 0) {
					NetManager.loginState = 1;
				} else {
					NetManager.logout("数据传输出错！");
				}
				ChatHistoryPanel.log("<<<读ArrayIndexOutOfBoundsException>>> :" + timestamp);
			} catch (Exception ex) {
				// Any other exception is only logged, and the loop keeps reading while closed is
				// false.
				ChatHistoryPanel.log("<读Exception> :" + ex.getMessage() + "++"
						+ ex.toString() + timestamp);
			}
		}
	}

	/**
	 * Queue the data to send.
	 * 
	 * @param data
	 *            byte[]
	 */
	public final void send(byte[] data) {
		// Frames data the way run reads it: for example, 5 bytes become a 7-byte packet whose
		// header holds 7.
		int len = data.length;
		final byte[] packet = new byte[len + 2];
		offset = 0;
		int packetLength = packet.length;
		GameUtils.writeShort(packet, 0, (short) packetLength);
		offset += 2;
		System.arraycopy(data, 0, packet, 2, len);
		if (NetManager.gettimeout) {
			sendBuffer.append(packet, 4, packet.length);
		}

		synchronized (queue) {
			// The notify wakes SendLoop if it is waiting on an empty queue.
			queue.addElement(packet);
			queue.notify();
		}
	}

	/**
	 * Write errors are handled here by disconnecting and logging out, and are not passed to the
	 * caller.
	 */
	public final void writeBytes(byte[] buffer) {
		try {
			outputStream.write(buffer);
			outputStream.flush();
		} catch (IOException e2) {
			disconnect();
			NetManager.logout("消息发送出错！！");
		}
	}

	/**
	 * A read may return fewer bytes than asked for, so this loops until buf is full; end of stream
	 * raises IOException, which run treats as a dropped connection.
	 */
	private static void readFully(InputStream in, byte buf[]) throws IOException {
		int length;
		for (int offset = 0; offset < buf.length; offset += length) {
			length = in.read(buf, offset, buf.length - offset);
			if (length == -1) {
				throw new IOException("Input stream closed");
			}
		}

		return;
	}
}
