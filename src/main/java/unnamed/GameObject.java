/*
 * Represents a map object that shows a sprite, can walk along paths, and keeps a sparse list of
 * attribute values. Its pixel position is set from a tile by setPosition or stepped by
 * updateAnimation. draw converts that position to view coordinates, lifts it by the tile height
 * and hands off to drawAt for shadow, sprite and label. The sprite frame comes from level,
 * direction2 and whether the object is walking, and is picked by setIdleFrame or setMovingFrame.
 * Extra effect sprites live in two lazily created EffectManagers, chosen by key.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A special type of DrawableObject, supports sprite
public class GameObject extends DrawableObject 
{
	public int typeId;
	public String label;
	
	protected EffectManager mainCache;
	public Vector attributes;
	protected EffectManager altCache;

	private byte level;
	/**
	 * One static shadow sprite is shared by all objects and drawn only under the map's focus
	 * object.
	 */
	public static Pet shadowSprite = Pet.create( 2110000, false );
	private boolean preload;
	
	protected PathWalker animator;

	public int textColor;
	public int textAnchor;
	public int spriteCode;
	public Pet sprite;
	private int textWidth;
	/**
	 * Name last measured by drawLabel; its width is cached in textWidth and remeasured only when
	 * the name changes.
	 */
	private String lastText;

	public short screenX;
	public short screenY;

	public byte direction2;
	/**
	 * Set by setMovingFrame and cleared by setIdleFrame; refreshFrame and the walking methods read
	 * it to know which frame set is showing.
	 */
	public boolean animating;
	
	/**
	 * initSprite runs before the animator is created, so an override sees a null animator; without
	 * hasAnimator it stays null, and the animation methods that use it must not be called.
	 */
	public GameObject( int typeId, int spriteCode, boolean preload, boolean hasAnimator )
	{
		this.label = "";

		this.attributes = new Vector();
		this.textColor = GameConfig.colorWhite;

		this.typeId = typeId;
		this.spriteCode = spriteCode;
		this.preload = preload;

		initSprite();

		if( hasAnimator ) {
			animator = new PathWalker();
		}
	}

	public final void setLevel( byte value )
	{
		level = value;
	}

	public final int getSpriteHeight()
	{
		// 50 is the height used with no sprite; labels and buffs are placed this far above the
		// anchor.
		return sprite!=null ? sprite.getStatValue() : 50;
	}

	public final int getId()
	{
		return typeId;
	}

	public String getName()
	{
		return label;
	}

	public int getSpriteCode()
	{
		return spriteCode;
	}

	public int getHealth()
	{
		return 0;
	}

	public int getMaxHealth()
	{
		return 0;
	}

	public int getMana()
	{
		return 0;
	}

	public int getMaxMana()
	{
		return 0;
	}

	public int getLevel()
	{
		return 0;
	}

	protected final void loadSprite( int code )
	{
		if( code != 0 ) {
			sprite = Pet.create( code, preload );
		}
	}

	public void initSprite()
	{
		loadSprite( spriteCode );
	}

	public final void clearAttributes()
	{
		attributes.removeAllElements();
	}

	/**
	 * Pads the vector with nulls up to index first: with size 2 and index 4, three nulls are added
	 * and slot 4 is then set. The index must be non-negative.
	 */
	public final void setAttribute( byte index, Object value )
	{
		int size = attributes.size();

		if( index >= size )
		{
			int count = index - size + 1;

			for( int i = 0; i < count; i++ ) {
				attributes.addElement( null );
			}
		}

		attributes.setElementAt( value, index );
	}

	public final void setAttribute( byte id, int intValue )
	{
		setAttribute( id, new IntValue( intValue ) );
	}

	/**
	 * Missing or null slots read as 0; stored objects must be Value instances or the cast fails.
	 */
	public final int getAttribute( byte key )
	{
		if( key < attributes.size() )
		{
			Value value = (Value)attributes.elementAt( key );

			return ( value == null ) ? 0 : value.getValue();
		}

		return 0;
	}

	public final float getAttributeFloat( byte key )
	{
		if( key < attributes.size() )
		{
			Value value = (Value)attributes.elementAt( key );

			return ( value == null ) ? 0.0f : value.getValue();
		}

		return 0.0f;
	}

	public final boolean hasAttribute( byte key )
	{
		if( key < attributes.size() )
		{
			return attributes.elementAt( key ) != null;
		}

		return false;
	}

	public final String getAttributeText( byte index )
	{
		if( index < attributes.size() )
		{
			Value value = (Value)attributes.elementAt( index );

			return ( value == null ) ? "" : value.toString();
		}

		return "";
	}

	public final int getBaseFrame()
	{
		// Each level owns six frames: three idle facings, then three moving ones.
		return level * 6;
	}

	public final void setSpriteFrame( int frame )
	{
		if( sprite != null ) {
			sprite.setLevel( frame );
		}
	}

	public final void setDirection( int direction )
	{
		direction2 = (byte)direction;
	}

	/**
	 * layer and direction are passed to tileToScreen as the tile position; the result becomes the
	 * pixel position, and any walk in progress is dropped.
	 */
	public void setPosition( int layer, int direction )
	{
		this.layer = (byte)layer;
		this.direction = (byte)direction;

		Point point = IsoMap.getInstance().tileToScreen( this.layer, this.direction );

		offsetX = (short)point.x;
		offsetY = (short)point.y;

		if( animator != null ) {
			animator.reset();
		}
	}

	public final void resetAnimation()
	{
		animator.reset();
		setIdleFrame();
	}

	public final void restartAnimator()
	{
		animator.reset();
	}

	public void draw( Graphics g, IsoMap map )
	{
		// Subtracting the tile height lifts the object so it stands on raised ground.
		screenX = (short)map.toLocalX( offsetX );
		screenY = (short)( map.toLocalY( offsetY ) - map.getTileHeight( layer, direction ) );

		drawAt( map, g, screenX, screenY );

		if( label.length() > 0 ) {
			drawLabel( g, screenX, screenY );
		}
	}

	public void drawAt( IsoMap map, Graphics g, int offsetX, int offsetY )
	{
		GameObject focusObject = map.getFocusObject();
		if( focusObject == this )
			shadowSprite.draw( offsetX, offsetY, g );

		if( sprite != null ) {
			sprite.draw( offsetX, offsetY, g );
		}

		if( focusObject == this && state != 1 && state != 8 ) {
			drawLabel( g, offsetX, offsetY );
		}

	}

	public final void setTextColor( int color, int anchor )
	{
		textColor = color;
		textAnchor = 0;
	}

	public void drawLabel( Graphics g, int x, int y )
	{
		String text = getName();

		if( !text.equals( lastText ) )
		{
			lastText = text;
			textWidth = Config.smallFont.stringWidth( text );
		}

		// Centres the name on x, one font line above the sprite top: x 100 with a 40-pixel name
		// starts at 80.
		int drawX = x - ( textWidth / 2 );
		int drawY = y - getSpriteHeight() - Config.smallFont.getHeight();

		GameUtils.drawFontShadowedString(
			g, text, drawX, drawY, Config.smallFont, textColor, textAnchor );
	}

	public Pet createSprite()
	{
		return Pet.create( getSpriteCode(), preload );
	}

	public void clearSprite()
	{
		sprite = null;
	}

	public final Pet getSprite()
	{
		return sprite;
	}

	public final void addToValue( int delta )
	{
		if( sprite == null ) {
			return;
		}

		int current = sprite.getSkillAt( 0 );

		if( current != 0 ) {
			sprite.setPart( 0, current + delta );
		}
	}

	public boolean isExcludedFlag( int flag )
	{
		return false;
	}

	public final boolean hasState( int targetFlags, int sourceFlags )
	{
		// In this class isExcludedFlag is always false, so hasState is a plain bit test and
		// lacksFlag always returns false; subclasses change both by overriding it.
		return !isExcludedFlag( sourceFlags ) && ( targetFlags & sourceFlags ) != 0;
	}

	public final boolean lacksFlag( int targetFlags, int sourceFlags )
	{
		return isExcludedFlag( sourceFlags ) && ( targetFlags & sourceFlags ) == 0;
	}

	public final Pet addBuff( int code, boolean loaded )
	{
		Pet sprite = loadCachedSprite( code, 0, loaded );

		if( sprite != null ) {
			sprite.setOffsetX( -getSpriteHeight() );
		}

		return sprite;
	}

	public final Pet showEffect( int code, boolean loaded )
	{
		return loadCachedSprite( code, 0, loaded );
	}

	/**
	 * Wild pet ids go to altCache and all other ids to mainCache; each cache is created on first
	 * use.
	 */
	public final Pet loadCachedSprite( int key, int level, boolean loaded )
	{
		if( Pet.isWildPetId( key ) )
		{
			if( altCache == null ) {
				altCache = new EffectManager();
			}

			return altCache.addEffect( key, level, loaded );
		}
		else
		{
			if( mainCache == null ) {
				mainCache = new EffectManager();
			}

			return mainCache.addEffect( key, level, loaded );
		}
	}

	public final void releaseSprite( int key )
	{
		// Removal picks the cache by the 40000..49999 range, not by isWildPetId.
		if( 40000 <= key && key < 50000 )
		{
			if( altCache != null ) {
				altCache.removeEffect( key, 0 );
			}
		}
		else if( mainCache != null ) {
			mainCache.removeEffect( key, 0 );
		}
	}

	public final void drawAltCache( Graphics g, int offsetX, int offsetY )
	{
		if( altCache != null ) {
			altCache.drawEffects( g, offsetX, offsetY );
		}
	}
	
	public final void drawMainCache( Graphics g, int offsetX, int offsetY )
	{
		if( mainCache != null ) {
			mainCache.drawEffects( g, offsetX, offsetY );
		}
	}

	public void setIdleFrame()
	{
		if( sprite == null ) {
			return;
		}

		int variant = 0;
		// Level 2 facing 1 gives idle frame 13; facing 3 reuses facing 1's frame, 13, with variant
		// 2.
		int frame = getBaseFrame() + direction2;

		if( 3 == direction2 ) {
			variant = 2;
			frame = getBaseFrame() + 1;
		}

		sprite.setVariant( (byte)variant );
		sprite.setLevel( frame );
		animating = false;
	}

	public void setMovingFrame()
	{
		if( sprite == null ) {
			return;
		}

		int variant = 0;
		// Same layout offset by 3: level 2 facing 1 walks with frame 16.
		int frame = getBaseFrame() + 3 + direction2;

		if( 3 == direction2 ) {
			variant = 2;
			frame = getBaseFrame() + 3 + 1;
		}

		sprite.setVariant( (byte)variant );
		sprite.setLevel( frame );
		animating = true;
	}

	/**
	 * Needs an animator. Each call copies the walker's pixel position. When advance returns true,
	 * it also takes the tile position and facing and marks the map dirty. The moving frame is
	 * reselected only if the facing changed or the object was idle.
	 */
	public boolean updateAnimation()
	{
		if( !animator.hasPath() ) {
			return false;
		}

		boolean atTarget = animator.advance();

		offsetX = animator.getCurX();
		offsetY = animator.getCurY();

		if( atTarget )
		{
			layer = animator.getStartX();
			direction = animator.getStartY();

			byte frame = animator.getFrame();

			if( frame != direction2 || !animating ) {
				direction2 = frame;
				setMovingFrame();
			}

			IsoMap.getInstance().markDirty();
		}

		return atTarget;
	}

	public boolean canAnimate()
	{
		return animator.hasPath();
	}

	public final boolean isAnimationReady()
	{
		return animator.hasPath();
	}

	final void refreshFrame()
	{
		if( animating ) {
			setMovingFrame();
		}
		else {
			setIdleFrame();
		}
	}

	public int advanceAnimation( int targetX, int targetY, boolean flag )
	{
		// A positive step count starts or turns the walk toward the first step's facing. Zero or
		// less resets to idle only if the object was walking, which avoids needless frame changes.
		int stepsRemaining = animator.planRoute( layer, direction, targetX, targetY, flag );

		if( stepsRemaining > 0 )
		{
			byte frame = animator.getFrame();

			if( !animating || direction2 != frame ) {
				direction2 = frame;
				setMovingFrame();
			}
		}
		else if( animating ) {
			setIdleFrame();
		}

		return stepsRemaining;
	}

	public final void stopAnimation()
	{
		animator.reset();
	}

	public final void applyFlagChanges( int newFlags, int oldFlags )
	{
		// Walks both masks bit by bit, mapping bit n to key 3000001 + n. Example: new 0b101 and
		// old 0b011 release 3000002, load 3000003 and leave bit 0 alone. The loop runs only while
		// either mask is above zero, so masks are expected to be non-negative.
		for( int key = 3000000; newFlags > 0 || oldFlags > 0; newFlags >>= 1, oldFlags >>= 1 )
		{
			key++;

			if( ( newFlags & 1 ) != 0 && ( oldFlags & 1 ) == 0 ) {
				loadCachedSprite( key, 0, true );
			}
			else if( ( newFlags & 1 ) == 0 && ( oldFlags & 1 ) != 0 ) {
				releaseSprite( key );
			}
		}
	}

}
