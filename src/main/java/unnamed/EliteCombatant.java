/*
 * Equipment with extra combat stats; it is collectible when code / 100000 % 100 is 4, as for code
 * 412345.
 */
package unnamed;

public final class EliteCombatant extends Equipment {
	public int level;
	public int tier;
	public int cooldown;
	public int range;
	public int damage;
	public byte kind2;
	public int cost;
	public String label;

	public EliteCombatant(int i, int j) {
		super(i, j);
	}

	public final boolean isCollectible() {
		return ((ItemData) this).code / 100000 % 100 == 4;
	}
}
