/*
 * Stores four per-slot values for RecipeCraftPanel: counts holds each slot's required material
 * code, flags its per-craft divisor, and both getters return 0 for index 4 or more.
 */
package unnamed;

final class MaterialSlots {
	
    int[] counts;

    byte[] flags;
    
    MaterialSlots(RecipeCraftPanel panel)
    {
        this.counts = new int[4];
        this.flags = new byte[4];
    }

    public final int getCount(int index)
    {
        if (index >= 4)
            return 0;
        return this.counts[index];
    }

    public final int getFlag(int index)
    {
        if (index >= 4)
            return 0;
        return this.flags[index];
    }

}
