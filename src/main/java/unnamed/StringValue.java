package unnamed;

/**
 * 字符串值
 */
public final class StringValue extends Value {
	/**字符串缓冲区*/
	public StringBuffer buffer;
	
	/**
	 * 构造函数
	 * @param text 字符串
	 */
	public StringValue(String text) {
		buffer = new StringBuffer(text);
	}
	
	/**
	 * 构造函数，在字符串后追加数字
	 * @param text 字符串部分
	 * @param n 数字部分
	 */
	public StringValue(String text, int n) {
		buffer = new StringBuffer(text);
		buffer.append(n);
	}
	
	/**
	 * 构造函数
	 * @param s1 字符串
	 * @param s 附加
	 */
	public StringValue(String s1, String s) {
		buffer = new StringBuffer(s1);
		buffer.append(s);
	}
	
	/**
	 * 按指定容量重建缓冲区
	 * @param count 容量
	 */
	public final void setValue(int count) {
		buffer = new StringBuffer(count);
	}
	
	/**
	 * 设置字符串
	 * @param text 字符串
	 */
	public final void setText(String text) {
		if (buffer != null) {
			buffer.delete(0, buffer.length());
			buffer.append(text);
		}
	}
	
	/**
	 * 取得字符串
	 * @return 字符串
	 */
	public final String getText() {
		if (buffer != null) {
			return buffer.toString();
		}
		return null;
	}
	
	/**
	 * 取得值的类型
	 * @return 类型值
	 */
	public final int getType() {
		return 6;
	}
	
	/**
	 * 取得整数值，字符串恒为0
	 * @return 0
	 */
	public final int getValue() {
		return 0;
	}
	
	/**
	 * 取得字符串
	 * @return 字符串
	 */
	public final String toString() {
		return buffer.toString();
	}
}
