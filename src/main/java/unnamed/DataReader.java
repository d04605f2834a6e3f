/*
 * Reads fixed-size numbers and length-prefixed UTF-8 text in order from a byte array; each read
 * moves the shared stream position, and GameUtils decodes the bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * 数据读取类
 */
public final class DataReader extends ByteArrayInputStream {
	
	/**
	 * 构造函数
	 */
	public DataReader(byte[] buf) {
		super(buf);
	}
	
	/**
	 * 读取短整数
	 */
	public final short readShort() {
		byte[] buf = new byte[2];
		super.read(buf, 0, 2);
		return GameUtils.readShort(buf, 0);
	}
	
	/**
	 * 读取整数
	 */
	public final int readInt() {
		byte[] buf = new byte[4];
		super.read(buf, 0, 4);
		return GameUtils.readInt(buf, 0);
	}
	
	/**
	 * 读取字符串
	 */
	public final String readString() {
		// A two-byte signed length comes before the text bytes, and a negative length makes the
		// array allocation throw.
		short length = readShort();
		byte[] buf = new byte[length];
		super.read(buf, 0, length);
		String text = null;
		try {
			text = new String(buf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return text;
	}
}
