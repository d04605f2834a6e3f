/*
 * Maps int keys to non-null values by separate chaining: the key is its own hash, and its bucket
 * is the sign-masked key modulo the table length. put grows the table once count reaches
 * threshold. keys and elements both enumerate the live bucket array in the same order, and
 * toString relies on this to pair each key with its value.
 */
package unnamed;

import java.util.Enumeration;

/**
 * 键值为整数的HashTable
 */
public class IntHashtable {
	/**结点数组*/
	private transient Entry[] table;
	/**结点数目*/
	public transient int count;
	/**阀值*/
	private int threshold;
	
	/**
	 * 构造函数
	 * @param initialCapacity  初始容量
	 */
	public IntHashtable(int initialCapacity) {
		super();
		if (initialCapacity < 0) {
			// The threshold is 75% of capacity rounded down, so the default 11 gives 8, and
			// capacity 1 gives 0.
			throw new IllegalArgumentException();
		}
		// 取模运算初始化参数为0会出现异常，故修改为1
		if (initialCapacity == 0) {
			initialCapacity = 1;
		}
		// 初始化结点数组
		this.table = new Entry[initialCapacity];
		// 计算阀值
		this.threshold = (initialCapacity * 75) / 100;
	}
	
	/**
	 * 构造函数
	 */
	public IntHashtable() {
		this(11);
	}
	
	/**
	 * 得到Hashtable的KEY的枚举类型
	 * @return Hashtable的KEY的列表
	 */
	public final Enumeration keys() {
		return new HashEnumerator(this, table, true);
	}
	
	/**
	 * 返回Hashtable的VALUES的枚举类型
	 * @return Hashtable的VALUES的列表
	 */
	public final Enumeration elements() {
		return new HashEnumerator(this, table, false);
	}
	
	/**
	 * 是否包含指定KEY
	 * @param key KEY
	 */
	public final boolean containsKey(int key) {
		Entry tab[] = table;
		int hash = key;
		// Masking the sign bit keeps negative keys in range; for example, -5 becomes 2147483643,
		// which lands in slot 8 of 11.
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (Entry e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash) && (e.key == key)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 返回HashTable中关联于KEY的值
	 * @param key KEY
	 * @return 关联的值，没有时为null
	 */
	public final Object get(int key) {
		Entry tab[] = table;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (Entry e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash) && (e.key == key)) {
				return e.value;
			}
		}
		return null;
	}
	
	/**
	 * 重新散列
	 */
	private void rehash() {
		int oldCapacity = table.length;
		Entry[] oldTable = table;
		
		// Capacity grows to 2n+1, so 11 becomes 23 with threshold 17. Each node is pushed onto the
		// head of its new chain, which reverses the chain order.
		int newCapacity = oldCapacity * 2 + 1;
		Entry[] newTable = new Entry[newCapacity];
		threshold = (newCapacity * 75) / 100;
		table = newTable;

		for (int i = oldCapacity; i-- > 0;) {
			for (Entry old = oldTable[i]; old != null;) {
				Entry e = old;
				old = old.next;
				
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	/**
	 * 按照Key把value放入HashTable中
	 * */
	public final Object put(int key, Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
		// 判断对象已经在列表中
		int hash = key;
		Entry tab[] = table;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (Entry e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash) && (e.key == key)) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		// 当结点数目达到阀值时重新散列
		while (count >= threshold) {
			rehash();
			tab = table;
			index = (hash & 0x7FFFFFFF) % tab.length;
		}
		// 如果对象不在列表中进行添加
		Entry e = new Entry();
		e.hash = hash;
		e.key = key;
		e.value = value;
		e.next = tab[index];
		tab[index] = e;
		++count;
		return null;
	}
	
	/**
	 * 从HashTable中删除KEY的关联和元素
	 * */
	public final Object remove(int key) {
		int hash = key;
		Entry tab[] = table;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		// Unlinks the match through its predecessor, or through the bucket head, and returns null
		// if the key is absent.
		for (Entry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
			if ((e.hash == hash) && (e.key == key)) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				}
				--count;
				Object oldValue = e.value;
				return oldValue;
			}
		}
		return null;
	}
	
	/**
	 * 清除Hashtable
	 */
	public final void clear() {
		Entry tab[] = table;
		// Empties every bucket but keeps the capacity and threshold.
		for (int index = tab.length; --index >= 0;) {
			tab[index] = null;
		}
		count = 0;
	}
	
	public String toString() {
		// Pulls exactly count pairs, so count must match the number of linked entries.
		int max = count - 1;
		StringBuffer buf = new StringBuffer();
		Enumeration k = keys();
		Enumeration e = elements();
		buf.append("{");
		for (int i = 0; i <= max; i++) {
			String s1 = k.nextElement().toString();
			String s2 = e.nextElement().toString();
			buf.append(s1 + "=" + s2);
			if (i < max) {
				buf.append(", ");
			}
		}
		buf.append("}");
		return buf.toString();
	}
}
