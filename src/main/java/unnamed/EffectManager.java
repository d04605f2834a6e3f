package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of running effect sprites. A locked effect stays until removeEffect; the others are
 * dropped by drawEffects once their animation has run through.
 */
public final class EffectManager
{
	public Vector effects;

	public EffectManager()
	{
		effects = new Vector();
	}

	/**
	 * Starts effect key at animation level. A locked effect that is already running is not added
	 * twice, and null is returned; an unlocked one is restarted.
	 */
	public final Pet addEffect( int key, int level, boolean locked )
	{
		for( int i = effects.size() - 1; i >= 0; i-- )
		{
			Pet effect = (Pet)effects.elementAt( i );

			if( effect.getPetId() == key )
			{
				if( effect.isLocked() ) {
					return null;
				}

				effect.setLocked( locked );
				effect.setLevel( level );
				return effect;
			}
		}

		Pet effect = Pet.create( key, false );
		effect.setLocked( locked );
		effect.setLevel( level );
		effects.addElement( effect );
		return effect;
	}

	public final void removeEffect( int key, int unused )
	{
		for( int i = effects.size() - 1; i >= 0; i-- )
		{
			if( ( (Pet)effects.elementAt( i ) ).getPetId() == key ) {
				effects.removeElementAt( i );
			}
		}
	}

	/**
	 * Runs backward so finished effects can be removed during the loop; locked ones stay even when
	 * finished.
	 */
	public final void drawEffects( Graphics g, int offsetX, int offsetY )
	{
		for( int i = effects.size() - 1; i >= 0; i-- )
		{
			Pet effect = (Pet)effects.elementAt( i );
			effect.draw( offsetX, offsetY, g );

			if( !effect.isLocked() && effect.isReady() ) {
				effects.removeElement( effect );
			}
		}
	}
}
