package unnamed;

/**
 * 长整值
 * 
 */
public final class LongValue extends Value {
    
    /**
     * 长整值
     */
    public long value = 0;

    /**
     * 构造函数
     * 
     * @param value 初始值
     */
    public LongValue(long value) {
        super();
        this.value = value;
    }

    /**
     * 设置长整值
     * 
     * @param v 目标值
     */
    public final void setValue(int v) {
        value = v;
    }

    /**
     * 取得值的类型
     * 
     * @return 类型值
     */
    public final int getType() {
        return 4;
    }

    /**
     * 取得长整值(有损转化)
     * 
     * @return 长整值
     */
    public final int getValue() {
        return (int) value;
    }
    
    /**
     * 取得字符串
     * 
     * @return 字符串
     */
    public final String toString() {
        return String.valueOf(value);
    }
}
