package unnamed;

/**
 * 字节值
 */
public final class ByteValue extends Value {
	/**
	 * 字节值
	 */
	public byte value = 0;
	
	/**
	 * 构造函数
	 * @param value 初始值
	 */
	public ByteValue(byte value) {
		super();
		this.value = value;
	}
	
	/**
	 * 设置字节值
	 * @param v 目标值
	 */
	public final void setValue(int v) {
		value = (byte) v;
	}
	
	/**
	 * 取得值的类型
	 * @return 类型值
	 */
	public final int getType() {
		return 2;
	}
	
	/**
	 * 取得字节值
	 * @return 字节值
	 */
	public final int getValue() {
		return value;
	}
	
	/**
	 * 取得字符串
	 * @return 字符串
	 */
	public final String toString() {
		return String.valueOf(value);
	}
}
