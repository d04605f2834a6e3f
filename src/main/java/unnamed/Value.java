package unnamed;

/**
 * 值类型
 */
public abstract class Value {
	
	/**
	 * 设置值
	 * @param value 目标值
	 */
	public abstract void setValue(int value);
	
	/**
	 * 取得值的类型
	 * 
	 * @return 类型值
	 */
	public abstract int getType();
	
	/**
	 * 取得整数值
	 * 
	 * @return 整数值
	 */
	public abstract int getValue();
}
