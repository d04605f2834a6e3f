/*
 * IntHashtable with a paired walk: reset starts both enumerations and returns the count, then
 * nextKey yields stored values and rehash yields keys; reset must come first.
 */
package unnamed;

import java.util.Enumeration;

public final class KeyValueIterator extends IntHashtable
{
	private Enumeration keyEnum;
	private Enumeration valueEnum;

	public KeyValueIterator()
	{
		super(5);
	}

	public final int reset()
	{
		this.keyEnum = this.elements();
		this.valueEnum = this.keys();
		return this.count;
	}

	public final Object nextKey()
	{
		return this.keyEnum.nextElement();
	}

	public final Object rehash()
	{
		return this.valueEnum.nextElement();
	}
}
