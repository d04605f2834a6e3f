package unnamed;

/**
 * 整型值
 */
public final class IntValue extends Value {
	
	/**
	 * 整型值
	 */
	public int value = 0;
	
	/**
	 * 构造函数
	 * @param value 初始值
	 */
	public IntValue(int value) {
		super();
		this.value = value;
	}
	
	/**
	 * 设置整型值
	 * @param v 目标值
	 */
	public final void setValue(int v) {
		value = v;
	}
	
	/**
	 * 取得值的类型
	 * @return 类型值
	 */
	public final int getType() {
		return 4;
	}
	
	/**
	 * 取得整型值
	 * @return 整型值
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
	
	/**
	 * hash值为其本身
	 */
	public final int hashCode() {
		return value;
	}
	
	/**
	 * 仅当value值相同时返回true
	 * @param obj 另一个value值
	 */
	public final boolean equals(Object obj) {
		if (obj instanceof IntValue) {
			if (value == ((IntValue) obj).hashCode()) {
				return true;
			}
		}
		return false;
	}
}
