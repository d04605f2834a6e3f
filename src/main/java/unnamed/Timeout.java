package unnamed;

/**
 * 超时类
 */
public class Timeout {
	/** 超时时间 */
	public int timeout;
	/** 开始时间 */
	public long startTime;
	
	/**
	 * 默认构造函数
	 */
	public Timeout() {
	}
	
	/**
	 * 超时构造
	 * @param timeout 超时时间
	 */
	public Timeout(int timeout) {
		restart(timeout);
	}

	/**
	 * 超时激发则更改其状态
	 * @return 是否超时
	 */
	public final boolean fireIfExpired() {
		if (isExpired()) {
			// Reset start time
			this.startTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	/**
	 * 启动Timeout
	 * @param timeout 超时
	 */
	public final void restart(int timeout) {
		// Set the timeout
		this.timeout = timeout;
		// Set start time
		this.startTime = System.currentTimeMillis();
	}
	
	/**
	 * Timeout是否已启动
	 * @return 是否已启动
	 */
	public final boolean isStarted() {
		if (startTime != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 超时是否符合指定值
	 * @param timeout 指定值
	 * @return 是否符合
	 */
	public final boolean isTriggered(int timeout) {
		if (!isStarted() || isExpired() || this.timeout != timeout) {
			return false;
		}
		return true;
	}
	
	/**
	 * 是否超时
	 * @return 超时状态
	 */
	public final boolean isExpired() {
		if (isStarted() && System.currentTimeMillis() >= startTime + timeout) {
			return true;
		}
		return false;
	}
	
	/**
	 * 经历时间
	 * @return 经历的时间
	 */
	public final int elapsed() {
		return (int) (System.currentTimeMillis() - startTime);
	}
	
	/**
	 * 剩余时间，超时为0
	 * @return 剩余时间
	 */
	public final int remaining() {
		return Math.max(0, timeout - elapsed());
	}
}
