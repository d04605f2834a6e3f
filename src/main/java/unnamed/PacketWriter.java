/*
 * Builds one outgoing packet in buffer, which callers read with toByteArray once writing is done.
 * A packet starts with an untagged 16-bit value from the int constructor or resetWithShort, then
 * typed fields follow, each a one-byte tag (2 byte, 3 short, 4 int, 6 string) before its
 * big-endian value. Write failures are ignored.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 数据写入类
 */
public final class PacketWriter {
	/** 包数据类 */
	public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/** 输出流 */
	private DataOutputStream out = new DataOutputStream(buffer);
	
	/**
	 * 构造函数
	 */
	public PacketWriter() {
		
	}
	
	/**
	 * 构造函数，写入短整数
	 * @param value 短整数
	 */
	public PacketWriter(int value) {
		try {
			buffer.reset();
			out.writeShort(value);
		} catch (IOException e) {
		}
	}
	
	/**
	 * 重置并写入短整型
	 * @param value 短整型值
	 */
	public final void resetWithShort(int value) {
		try {
			// Reset drops any earlier packet so one writer can be reused, and the 16-bit value
			// comes first.
			buffer.reset();
			out.writeShort(value);
		} catch (IOException e) {
		}
	}
	
	/**
	 * 写入字符串类型
	 * @param string 字符串
	 */
	public final void writeString(String string) {
		try {
			// The length written is the UTF-8 byte count, not the character count.
			byte[] bytes = string.getBytes("UTF-8");
			out.writeByte(6);
			// 字符串长度
			out.writeShort(bytes.length);
			// 字符串内容
			out.write(bytes, 0, bytes.length);
		} catch (IOException e) {
		}
	}
	
	/**
	 * 写入字节类型
	 * @param value 值
	 */
	public final void writeByteValue(int value) {
		try {
			out.writeByte(2);
			out.writeByte(value);
		} catch (IOException e) {
		}
	}
	
	/**
	 * 写入短整数类型
	 * @param value 值
	 */
	public final void writeShortValue(int value) {
		try {
			out.writeByte(3);
			out.writeShort(value);
		} catch (IOException e) {
		}
	}

	/**
	 * 写入整数类型
	 * @param value 值
	 */
	public final void writeIntValue(int value) {
		try {
			out.writeByte(4);
			out.writeInt(value);
		} catch (IOException e) {
		}
	}
	
	/**
	 * 写入值
	 * @param value 值
	 */
	public final void writeValue(Value value) {
		// Types 4 and 5 both go out with tag 4, and any other type writes nothing.
		switch (value.getType()) {
		case 2:
			writeByteValue(value.getValue());
			break;
		case 3:
			writeShortValue(value.getValue());
			break;
		case 4:
		case 5:
			writeIntValue(value.getValue());
			break;
		case 6:
			writeString(value.toString());
			break;
		}
	}
}
