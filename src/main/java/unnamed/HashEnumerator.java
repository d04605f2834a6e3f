/*
 * Walks a bucket array from the last slot down, following each chain, and yields each key boxed as
 * an Integer or each value.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class HashEnumerator implements Enumeration {
	private boolean keys;
	private int index;
	private Entry[] table;
	private Entry entry;
	
	HashEnumerator(IntHashtable hashtable, Entry[] table, boolean keys) {
		this.table = table;
		this.keys = keys;
		this.index = table.length;
	}
	
	public final boolean hasMoreElements() {
		if (entry != null) {
			return true;
		}
		// The index is decremented before it is read, so starting at table.length visits slots
		// length-1 down to 0 and stops at the first non-empty bucket.
		while (index-- > 0) {
			if ((entry = table[index]) != null) {
				return true;
			}
		}
		return false;
	}
	
	public final Object nextElement() {
		if (entry == null) {
			while ((index-- > 0) && ((entry = table[index]) == null));
		}
		
		if (entry != null) {
			Entry e = entry;
			entry = e.next;
			
			return keys ? new Integer(e.key) : e.value;
		}
		throw new NoSuchElementException("HashtableEnumerator");
	}
}
