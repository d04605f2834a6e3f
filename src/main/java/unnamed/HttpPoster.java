package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * HTTP连接类
 */
public final class HttpPoster extends AbstractConnection {
	/**
	 * 发送封包队列表
	 */
	private Vector queue = new Vector();
	/**
	 * 超时管理
	 */
	private Timeout backoff = new Timeout(1000);
	/**
	 * 写封包缓冲区坐标
	 */
	private int writePos;
	/**
	 * 网络连接
	 */
	private HttpConnection connection = null;
	/**
	 * 输入流
	 */
	private InputStream inputStream = null;
	/**
	 * 输出流
	 */
	private OutputStream outputStream = null;
	/**
	 * 批量封包缓冲区
	 */
	private byte[] batch = new byte[1000];
	/**
	 * 封包缓冲区
	 */
	private byte[] packet = new byte[1000];
	/**
	 * 封包缓冲区数据长度
	 */
	private int packetLength = 0;
	
	/**
	 * 构造函数
	 */
	public HttpPoster() {
		super.flags = 4;
	}
	/**
	 * 连接
	 */
	public final void start() {
		NetManager.getInstance().busy = false;
		// Set the ready flag
		super.flags |= 2;
		// Start a thread if there is none
		if (connectThread == null) {
			super.flags &= ~8;
			connectThread = new Thread(this);
			connectThread.start();
		}
	}
	/**
	 * 添加发送数据包
	 * @param data 数据
	 */
	public final void send(byte[] data) {
		// Prepend a packet length header
		byte[] buf = new byte[data.length + 2];
		System.arraycopy(data, 0, buf, 2, data.length);
		GameUtils.writeShort(buf, 0, (short) buf.length);
		queue.addElement(buf);
	}
	/**
	 * 发送逻辑
	 */
	public final void run() {
		while ((super.flags & 8) == 0 && connectThread == Thread.currentThread()) {
			try {
				if ((super.flags & 2) != 0) {
					// Check whether there is a packet to send
					if (packetLength != 0) {
						// Packet is already queued up with a backoff, so try to send it
						long now = System.currentTimeMillis();
						post();
					} else {
						// Check whether the queue contains a packet
						long now = System.currentTimeMillis();
						// Clear the written flag
						super.flags &= ~4;
						// Check whether a packet is queued up
						int count = 0;
						int size = 0;
						synchronized (queue) {
							while (queue.size() > 0) {
								byte[] buf = (byte[]) queue.elementAt(0);
								if (size + buf.length > packet.length - 2 - 9) {
									if (size != 0) {
										break;
									}
									// Too large for the buffers: it goes alone, in buffers of its size
									batch = new byte[buf.length];
									packet = new byte[buf.length + 2 + 9];
								}
								System.arraycopy(buf, 0, batch, size, buf.length);
								size += buf.length;
								++count;
								queue.removeElementAt(0);
							}
						}
						if (size > 0) {
							packetLength = size + 2 + 9;
							writePos = 0;
							writeShort(size + 9, packet);
							writeInt(AbstractConnection.headerType, packet);
							writeInt(AbstractConnection.headerSubtype, packet);
							writeByte(count, packet);
							System.arraycopy(batch, 0, packet, 2 + 9, size);
							post();
						} else {
							if ((super.flags & 1) != 0 && backoff.fireIfExpired()) {
								// Send a flush packet
								packetLength = 2 + 9;
								writePos = 0;
								writeShort(9, packet);
								writeInt(AbstractConnection.headerType, packet);
								writeInt(AbstractConnection.headerSubtype, packet);
								writeByte(0, packet);
								post();
							}
						}
					}
				}
				synchronized (this) {
					wait(100);
				}
				// Yield cycles to other threads
				Thread.yield();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 发送封包
	 */
	private void post() {
		long ts;
		int code;
		connection = null;
		inputStream = null;
		outputStream = null;
		ts = 0;
		// We don't have a connection error
		super.flags &= ~0x10;
		// Reset the should backoff flag
		super.flags &= ~0x20;
		// Reset the server unavailable flag
		super.flags &= ~0x40;
		try {
			// Open an HTTP connection to the fixed proxy address.
			// The system property "gateway" (a URL such as http://127.0.0.1:8080) replaces it when set.
			String gateway = System.getProperty("gateway");
			connection = (HttpConnection) Connector.open(gateway != null ? gateway : "http://10.0.0.172:80", Connector.READ_WRITE, true);
			// Set the HTTP "X-Online-Host" property to the host name.
			connection.setRequestProperty(
					"X-Online-Host",
					url.substring("http://".length(), url.length()));
			// Set the HTTP "Accept" property.
			connection.setRequestProperty("Accept", "*/*");
			// Send a POST with the data in the body.
			connection.setRequestMethod(HttpConnection.POST);
			// Set the HTTP "User-Agent" property to the device model.
			connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
			// Tell the server to close the connection when we're done.
			connection.setRequestProperty("Connection", "close");
			// Give the server the length of the packet.
			connection.setRequestProperty("Content-Length", String.valueOf(packetLength));
			// Open the output stream.
			outputStream = ((OutputConnection) connection).openOutputStream();
			if (NetManager.gettimeout) {
				sendBuffer.append(packet, 2 + 9, packetLength);
			}
			// Send the packet.
			outputStream.write(packet, 0, packetLength);
			// Mark the packet as written.
			super.flags |= 4;
			// Save the current system time in msec.
			ts = System.currentTimeMillis();
			code = connection.getResponseCode();
			if (code == 0) {
				// No valid response code.
				super.flags |= 0x40;
			} else if (code == 406) {
				// Server wants the client to disconnect.
				NetManager.logout("\u65ad\u5f00\u8fde\u63a5");
			} else if (code == 200) {
				String s = connection.getHeaderField("Content-Type");
				// A WML response is not game data.
				if (s != null &&
					 (s.startsWith("text/vnd.wap.wml") || s.startsWith("application/vnd.wap.wmlc"))) {
					super.flags |= 0x40;
				} else {
					// OK.
					NetManager.getInstance();
					// Open an input stream on the connection.
					inputStream = ((InputConnection) connection).openInputStream();
					int length = connection.getHeaderFieldInt("Content-Length", 0);
					// Update the time mark.
					ts = System.currentTimeMillis();
					// Read the entire response into a buffer.
					if (length > 0) {
						byte[] packet = readBody(inputStream, length);
						if (NetManager.gettimeout) {
							receiveBuffer.append(packet, packet.length);
						}
						if (listener != null) {
							listener.readFrom(toDataInput(packet));
						}
					}
					backoff.startTime = System.currentTimeMillis();
				}
			} else {
				// Report any other response code to the handler.
				listener.onSelect(code);
			}
		} catch (ConnectionNotFoundException ex) {
			NetManager.logout("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668");
			// Stop attempting to make connections.
			super.flags &= ~1;
		} catch (IOException ioe) {
			// Trap exception if there is a connection error.
			ioe.printStackTrace();
			super.flags |= 0x10;
			super.flags |= 0x20;
			ioe.getMessage();
			return;
		} catch (SecurityException se) {
			// Trap exception if access is denied.
			super.flags |= 0x10;
			((HttpPoster) NetManager.getInstance().subConn).onClose();
			NetManager.getInstance().subConn.clearQueue();
			se.getMessage();
		} catch (Exception e) {
			packetLength = 0;
			NetManager.logout("");
			return;
		} finally {
			// Disconnect.
			closeConnection();
		}
		backoff.startTime = System.currentTimeMillis();
		// Keep the packet for another attempt when the server was unavailable
		// or a backoff is due.
		if ((super.flags & 0x10) == 0 &&
			(
			(super.flags & 0x40) != 0 ||
			((super.flags & 0x20) != 0 &&
			(System.currentTimeMillis() - ts) > 20000L
			)
			)) {
			return;
		}
		// Get the next packet from the queue.
		packetLength = 0;
	}
	/**
	 * 关闭连接
	 */
	private void closeConnection() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (IOException ioe) {
		}
	}
	
	/**
	 * 将二进制数据转换为数据输入流
	 * @param data 源二进制数据
	 * @return 数据输入流
	 */
	public static DataInputStream toDataInput(byte[] data) {
		ByteArrayInputStream baips = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(baips);
		return dis;
	}
	
	/**
	 * 销毁连接
	 */
	public final void close2() {
		System.out.println("close HttpPoster");
		super.flags &= ~2;
		onClose();
	}
	/**
	 * 清空发送队列
	 */
	public final void clearQueue() {
		queue.removeAllElements();
	}
	/**
	 * 停止连接
	 */
	public final synchronized void onClose() {
		System.out.println("abort HttpPoster");
		super.flags |= 8;
		closeConnection();
		connectThread = null;
	}
	/**
	 * 写入一个整数
	 * @param value 整数
	 */
	private void writeInt(int value, byte[] packet) {
		GameUtils.writeInt(packet, writePos, value);
		writePos += 4;
	}
	/**
	 * 写入一个短整数
	 * @param value 短整数
	 */
	private void writeShort(int value, byte[] packet) {
		GameUtils.writeShort(packet, writePos, (short) value);
		writePos += 2;
	}
	/**
	 * 写入一个字节
	 * @param value 字节
	 */
	private void writeByte(int value, byte[] packet) {
		packet[writePos++] = (byte) value;
	}
	/**
	 * 从数据流中读入一个字符串
	 * @param dis 数据流
	 * @return 字符串
	 */
	public static String readString(DataInputStream dis) {
		try {
			byte[] buf = readBytes(dis);
			if (buf == null) {
				return "";
			}
			return new String(buf, "UTF-8");
		} catch (IOException ex) {
			return "";
		}
	}
	/**
	 * 从数据流中读入二进制数据
	 * @param dis 数据流
	 * @return 二进制数据
	 */
	private static byte[] readBytes(DataInputStream dis) {
		try {
			int size = dis.readUnsignedShort();
			if (size <= 0) {
				return null;
			}
			byte[] data = new byte[size];
			dis.readFully(data, 0, size);
			return data;
		} catch (IOException ex) {
			return null;
		}
	}
	/**
	 * 从输入流中分块读取指定长度的二进制数据
	 * @param in 源输入流
	 * @param length 数据长度
	 * @return 二进制数据
	 */
	private static byte[] readBody(InputStream in, int length) throws IOException {
		byte[] chunk = new byte[Math.min(length, 1000)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int ret = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (ret == -1) {
				throw new IOException("Input stream closed");
			}
			out.write(chunk, 0, ret);
			remaining -= ret;
		}
		return out.toByteArray();
	}
	/**
	 * 从输入流中读取二进制数据
	 * @param in 源输入流
	 * @param data 相应二进制数据
	 */
	public static void readFully(InputStream in, byte[] data) throws IOException {
		int size = 0;
		while (size < data.length) {
			int ret = in.read(data, size, data.length - size);
			if (ret == -1) {
				throw new IOException("Input stream closed");
			}
			size += ret;
		}
	}
}
