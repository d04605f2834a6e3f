/*
 * Keeps five short counters, indexes 0 to 4, that are raised, lowered, read, zeroed and summed.
 * Indexes 5 or above are ignored on writes and read as 0, and negative indexes throw.
 */
package unnamed;

public final class SlotCounter {
	short[] counts;

	public final boolean hasAny() {
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] > 0)
				return true;
		}
		return false;
	}

	public final void clear() {
		for (int i = 0; i < counts.length; i++)
			counts[i] = 0;
	}

	public SlotCounter() {
		counts = new short[5];
	}

	/**
	 * Subtracts the sum of all counts from start; start 10 with counts 2, 3, 0, 0, 1 gives 4.
	 */
	public final int remainingAfter(int start) {
		for (int i = 0; i < counts.length; i++)
			start -= counts[i];

		return start;
	}

	public final void increment(final int idx) {
		final int slot = idx;

		if (slot >= 5)
			return;

		counts[slot]++;
	}

	public final int getCount(final int idx) {
		final int slot = idx;

		if (slot >= 5)
			return 0;

		return counts[slot];
	}

	public final void decrement(final int idx) {
		final int slot = idx;

		if (slot >= 5)
			return;

		counts[slot]--;
	}

}
