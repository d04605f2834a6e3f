/*
 * Describes one inventory item: its serial and code, plus stack, durability, price and flag fields
 * filled from item records, and the text and menu built from them. Many checks use the code alone.
 * The two digits above the lowest seven give the category, and static helpers test categories or
 * specific code ranges. The flag fields drive getActions and getDisplayName, while price, stack
 * count and requiredLevel feed the sell price and requirement text. Several public, non-final
 * methods return fixed defaults here so subclasses can supply real values.
 */
package unnamed;

import java.util.Vector;

// Item data and the menu actions it offers
public class ItemData
{
	public int serial;
	public int code;
	
	/**
	 * -1 means no quantity; getDisplayName adds a quantity tag only for 0 or more, and only with
	 * extra flag 8.
	 */
	public int quantity = -1;
	public long timestamp;
	public short statusFlags;
	public byte category;
	public int weight;
	public short flags;
	public int extraFlags;
	public short iconId;

	public short stackCount;
	public short maxStack;
	public short grade;

	public byte requiredLevel;
	
	public String title;
	public int price;
	
	public int slotIndex;
	/**
	 * Written from a shop's item list (ItemShopScreen): durability and its maximum; and from the
	 * item record (op 1008), a material's extra value.
	 */
	public short durability;
	public short maxDurability;
	public int extraValue;

	public ItemData( int serialIndex, int itemCode )
	{
		serial = serialIndex;
		code = itemCode;
	}

	public final boolean hasFlag( int flag )
	{
		return ( flags & flag ) != 0;
	}

	public final boolean isStackable()
	{
		// Judges the instance by flag bit 6, which can differ from the code-based static
		// isStackable.
		return hasFlag( 1<<6 );
	}

	public final boolean hasExtraFlag( int flag )
	{
		return ( extraFlags & flag ) != 0;
	}

	public static byte getCategory( int itemId )
	{
		// Example: 322200000 / 10000000 = 32, giving category 32; 170400000 gives 17.
		return (byte)( ( itemId / 10000000 ) % 100 );
	}

	public final boolean isCategory( byte cat )
	{
		return matchesCategory( cat, code );
	}

	public boolean isSellable()
	{
		return false;
	}

	public boolean isUsable()
	{
		return false;
	}

	public boolean isCollectible()
	{
		return false;
	}

	public static boolean isValidCode( int itemCode )
	{
		byte cat = getCategory( itemCode );

		// Only categories 1..21 pass, so 17 is valid and 32 is not.
		return ( cat > 0 && cat <= 21 );
	}

	/**
	 * A code with no category digits (below 10000000) names no bag item, so it is not shown in the
	 * bag (op 1008 sub 1 adds only shown items).
	 */
	public final boolean isShown()
	{
		return getCategory( code ) != 0;
	}

	/**
	 * By code alone: only codes outside the equipment categories stack (op 1008 sub 3).
	 */
	public static boolean isStackable( int itemCode )
	{
		return !isValidCode( itemCode );
	}

	public static boolean isMaterial( int itemCode )
	{
		return ( getCategory( itemCode ) == 17 );
	}

	/**
	 * A category 17 code whose slot digits (above the lowest five) are 04, such as 170400000:
	 * the beast kind that UnitRegistry builds as an EliteCombatant.
	 */
	public static boolean isEliteKind( int itemCode )
	{
		return isMaterial( itemCode ) && itemCode / 100000 % 100 == 4;
	}

	/**
	 * Codes with a valid category are built as Equipment by UnitRegistry.createUnit.
	 */
	public final boolean isEquipment()
	{
		return isValidCode( code );
	}

	public static boolean isEvolveCard( int itemCode )
	{
		// Drops the lowest six digits, so every code from 329000000 to 329999999 matches.
		return ( ( itemCode / 1000000 ) == 329 );
	}

	public static int getSubType( int itemCode )
	{
		if( isValidCode( itemCode ) ) {
			return itemCode % 10;
		}

		return 0;
	}

	public static boolean matchesCategory( byte cat, int itemCode )
	{
		return ( cat == getCategory( itemCode ) );
	}

	public int getBonus()
	{
		return 0;
	}

	public final boolean isInGroup( byte groupType )
	{
		int code = this.code;

		// Group 3 and any unlisted value fall through to false.
		switch( groupType )
		{
		case 1:
			return code >= 322200000 && code <= 322207000;
		case 2:
			return code >= 322220000 && code <= 322244000 ||
				   code >= 322270000 && code <= 322279000;
		case 4:
			return code >= 322010001 && code <= 322010010;
		case 5:
			return code == 321100010;
		}

		return false;
	}

	public final boolean hasStatus( int flag )
	{
		return ( statusFlags & flag ) != 0;
	}

	public Vector getActions()
	{
		// Builds the menu in a fixed order: activate, or else use; view always; split and merge
		// for stackables outside category 51 without extra flag 8; unseal for extra flag 32;
		// combine for flag bit 4 or 9; discard always last.
		Vector actions = new Vector( 2 );

		if( hasFlag( 1<<3 ) && !hasExtraFlag( 8 ) ) {
			actions.addElement( "激活" );
		}
		else if( hasStatus( 2 ) ) {
			actions.addElement( "使用" );
		}

		actions.addElement( "查看" );

		if( category != 51 && isStackable() && !hasExtraFlag( 8 ) )
		{
			if( stackCount > 1 ) {
				actions.addElement( "拆分" );
			}
			if( stackCount < maxStack ) {
				actions.addElement( "合并" );
			}
		}

		if( hasExtraFlag( 32 ) ) {
			actions.addElement( "解封" );
		}

		// check combination
		boolean isCombination = hasFlag( 1<<4 ) || hasFlag( 1<<9 );

		if( isCombination ) {
			actions.addElement( "合成" );
		}

		actions.addElement( "丢弃" );

		return actions;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return "";
	}

	public final boolean hasUseFlags()
	{
		return hasExtraFlag( 1 ) ||
			   hasExtraFlag( 4 ) ||
			   hasExtraFlag( 8 );
	}

	public final String getDisplayName()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( TextFormat.format( 0, iconId, getBonus(), 0 ) );
		buffer.append( ' ' );
		buffer.append( getTitle() );

		if( hasUseFlags() ) {
			buffer.append( TextFormat.buildRefTag( 570909, 0 ) );
		}

		if( hasExtraFlag( 32 ) ) {
			buffer.append( TextFormat.buildRefTag( 580000, 0 ) );
		}

		if( hasExtraFlag( 8 ) )
		{
		if( quantity > 0 ) {
			buffer.append( TextFormat.buildRefTag( 9111616, 0 ) );
		}
		else if( quantity == 0 ) {
			buffer.append( TextFormat.buildRefTag( 9111616, 1 ) );
		}
		}

		return buffer.toString();
	}

	public final String getStackSuffix()
	{
		// Example: 3 of a maximum of 10 gives " *0×3"; a full stack puts fullMarker in place of
		// the 0.
		if( isStackable() && stackCount > 1 )
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( ' ' );
			buffer.append( "*" );
			
			if( maxStack == stackCount ) {
				buffer.append( GameConfig.fullMarker );
			}
			else {
				buffer.append( 0 );
			}

			buffer.append( '\u00d7' );
			buffer.append( stackCount );

			return buffer.toString();
		}

		return "";
	}

	public final String getLevelRequirement( int playerLevel )
	{
		// Returns null when there is no requirement; a level above the player's is preceded by "*"
		// and requirementMark.
		if( requiredLevel <= 0 ) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append( "等级需要:" );

		if( requiredLevel > playerLevel ) {
			buffer.append( "*" );
			buffer.append( GameConfig.requirementMark );
		}

		buffer.append( requiredLevel );
		return buffer.toString();
	}

	public final String getSellPrice()
	{
		// Tiered price with floors: 7 gives 3, 50 gives 15, 500 gives 100, 5000 gives 500, 20000
		// gives 1000. Stackables then multiply by stackCount, so an empty stack yields 0.
		int n = 0;

		if( price < 10 ) {
			n = Math.max( 1, price>>1 );
		}
		else if( price < 100 ) {
			n = Math.max( 1, price*3/10 );
		}
		else if( price < 1000 ) {
			n = Math.max( 30, price/5 );
		}
		else if( price < 10000 ) {
			n = Math.max( 200, price/10 );
		}
		else {
			n = Math.max( 1000, price/20 );
		}

		if( isStackable() ) {
			n *= stackCount;
		}

		return GameUtils.intToString( n );
	}

}
