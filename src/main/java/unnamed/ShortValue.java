package unnamed;

/**
 * 短整值
 */
public final class ShortValue extends Value {
	/**
	 * 短整值
	 */
	public short value = 0;
	
	/**
	 * 构造函数
	 * @param value 初始值
	 */
	public ShortValue(short value) {
		super();
		this.value = value;
	}
	
	/**
	 * 设置短整值
	 * @param v 目标值
	 */
	public final void setValue(int v) {
		value = (short) v;
	}
	
	/**
	 * 取得值的类型
	 * @return 类型值
	 */
	public final int getType() {
		return 3;
	}
	
	/**
	 * 取得短整值
	 * @return 短整值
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
