/*
 * A text-entry widget that builds its text from keypad presses. In digit mode a key's index is
 * appended straight away; otherwise repeated presses of one key cycle through its letters from
 * GameTables.keypadLetters into a pending character, which is inserted at the cursor when another
 * key is pressed, the cursor moves, the buffer is read, or a paint runs more than a second after
 * the last press. paint draws the text (masked in mode 0x10000), the highlighted pending character
 * and a blinking caret, clipped to the widget's bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InputField extends Widget
{
	// [0] maximum length, [1] input mode (2 digits only, 0x10000 masked), [2] last keypad key
	public int[] settings = new int[3];

	public StringBuffer text = new StringBuffer();

	/**
	 * Insertion index into text, from 0 to text length.
	 */
	private int cursor;

	/**
	 * Position of the next letter to take from the current key's letter list.
	 */
	private byte charIndex;

	/**
	 * Zero means no character is waiting to be committed.
	 */
	private char pendingChar;

	private long lastKeyTime;

	public String name;

	public InputField( int x, DataReader mapReader )
	{
		super( 0, 0 );

		readFrom( x, mapReader );
		
		// Kept as an unsigned byte, so a read of 200 is stored as 200.
		settings[ 0 ] = mapReader.read() & 0xFF;
		name = mapReader.readString();

		// The parameter is reused to hold the flags byte. The first matching bit of 8, 4 and 16
		// sets the mode, and bit 2 overrides all of them: flags 0x0C give 2, flags 0x0A give
		// 0x10000. With none set, the mode stays 0.
		x = mapReader.read();

		if( (x & 8) != 0 )
			settings[ 1 ] = 2;
		else if( (x & 4) != 0 )
			settings[ 1 ] = 0;
		else if( (x & 16) != 0 )
			settings[ 1 ] = 4;

		if( (x & 2) != 0 )
			settings[ 1 ] = 0x00010000;
	}

	public final byte getKind()
	{
		return 7;
	}

	public final void handleKeyRelease( int key )
	{
		if( settings[ 0 ] > text.length() )
		{
			int i;
			// Index i is the digit position, matched against Config.keyCodes 9 to 18; the loop
			// ends with i at 10 when nothing matched.
			for( i = 0; i < 9 + 1; i++ )
				if( key == Config.keyCodes[ i + 9 ] )
				{
					selectChar( i );
					break;
				}

			// extra keys are only checked when no digit key matched
			if( i >= 9 + 1 && 2 == settings[ 1 ] )
				for( int j = 0; j < GameConfig.keyCodes2.length; j++ )
					if( key == Config.keyCodes[ GameConfig.keyCodes2[ j ] ] )
					{
						selectChar( j );
						break;
					}
		}

		String s = text.toString();

		if( (key == Config.keyCodes[ 46 ] ||
			key == Config.keyCodes[ 45 ]) )
		{
			charIndex = 0;

			// A pending character is discarded on its own; only with none pending is a committed
			// character removed.
			if( pendingChar != 0 )
			{
				pendingChar = 0;
			}
			else
			{
				int i = text.length();
				if( i > 0 )
				{
					if( cursor <= 0 )
						return;

					if( cursor > s.length() )
					cursor = s.length();

					// Removes the character before the cursor: "abcd" with the cursor at 2 becomes
					// "a" + "cd" = "acd", and the cursor moves to 1.
					StringBuffer buffer = new StringBuffer( s.substring( 0, cursor - 1 ) );
					if( cursor != i ) buffer.append( s.substring( cursor, i ) );

					text = new StringBuffer();
					text.append( buffer.toString() );

					cursor--;

					notifyEvent( (byte) 6 );
				}
			}

			if( cursor < 0 )
			{
				cursor = 0;
				return;
			}
		}
		else if( key == Config.keyCodes[ 6 ] ||
			 key == Config.keyCodes[ 1 ] )
			notifyListener();
	}

	public final boolean handleAction( int action )
	{
		if( action == Config.keyCodes[ 2 ] )
		{
			// Committing first places the pending character at the old position and advances the
			// cursor before it moves.
			commitPending();
			if( cursor > 0 )
			{
				cursor--;

				return true;
			}
		}
		else if( action == Config.keyCodes[ 3 ] )
		{
			commitPending();
			if( cursor < text.length() )
			{
				cursor++;

				return true;
			}
		}

		return false;
	}

	private void selectChar( int index )
	{
		if( 2 == settings[ 1 ] )
		{
			// Appends the index as decimal digits, so index 3 adds "3"; no pending character is
			// used in this mode.
			text.append( index );

			cursor++;
			return;
		}

		if( settings[ 2 ] != index )
		{
			settings[ 2 ] = index;

			// The previous key's letter is committed before the length check, because the commit
			// may fill the field.
			commitPending();
			charIndex = 0;
			if( text.length() >= settings[ 0 ] )
				return;
		}

		pendingChar = GameTables.keypadLetters[ index ].charAt( charIndex );
		// Wraps around, so a key with three letters yields positions 0, 1, 2, 0.
		charIndex = (byte) ((charIndex + 1) % GameTables.keypadLetters[ index ].length());

		lastKeyTime = System.currentTimeMillis();
	}

	private void commitPending()
	{
		if( pendingChar == 0 )
			return;

		String s = text.toString(), t;

		if( cursor == 0 )
			t = pendingChar + s;
		else if( cursor > 0 && cursor < text.length() )
			t = s.substring( 0, cursor ) + pendingChar + s.substring( cursor, s.length() );
		else
			t = s + pendingChar;

		cursor++;

		text = new StringBuffer( t );

		pendingChar = 0;
		charIndex = 0;

		notifyEvent( (byte) 6 );
	}

	public final StringBuffer getBuffer()
	{
		// Commits first so callers see the character still being cycled.
		if( pendingChar != 0 )
			commitPending();

		return text;
	}

	public final String getText()
	{
		return getBuffer().toString();
	}

	public final void setText( String string )
	{
		text = new StringBuffer( "" );

		// Goes through appendText, so a string longer than the limit leaves the field empty.
		appendText( string );
	}

	public final boolean appendText( String string )
	{
		// The whole string is rejected, not truncated: with a limit of 8, five characters plus
		// four gives false.
		if( string.length() + text.length() > settings[ 0 ] )
			return false;

		text.append( string );
		cursor = text.length();
		return true;
	}

	public final void paint( Graphics g, int cursorCol, int cursorRow )
	{
		if( System.currentTimeMillis() - lastKeyTime > 1000L )
			commitPending();

		// Centres the font vertically: a height of 20 with a 12-pixel font gives 4.
		int verticalOffset = (height - Config.smallFont.getHeight()) >> 1;

		String displayText = text.toString();

		// Masking runs before the pending character is added, so that character is still shown in
		// clear.
		if( 0x00010000 == settings[ 1 ] )
		{
			int numChars = displayText.length();

			StringBuffer maskedText = new StringBuffer();

			for( int i = 0; i < numChars; i++ )
				maskedText.append( "*" );

			displayText = maskedText.toString();
		}

		if( isFocused() )
		{
			GameUtils.drawPanel( g, x, y, width, height, 0, GameConfig.colorWhite );

			g.setColor( 0 );
			g.drawLine( x, y, x + width, y );
			g.drawLine( x, y, x, y + height );

			if( pendingChar != 0 )
				if( cursor == 0 )
					displayText = pendingChar + displayText;
				else if( cursor > 0 && cursor < text.length() )
					displayText = displayText.substring( 0, cursor ) +
						      pendingChar +
						      displayText.substring( cursor, displayText.length() );
				else if( cursor >= text.toString().length() )
					displayText = displayText + pendingChar;

			int numChars = cursor;
			if( pendingChar != 0 )
				numChars++;

			int cursorX = 0;

			// Sums the widths of the characters before the caret, including the pending one; a
			// cursor beyond the shown text is pulled back to its length.
			for( int i = 0; i < numChars; i++ )
				if( displayText.length() > i )
					cursorX += Config.smallFont.charWidth( displayText.charAt( i ) );
				else
					cursor = displayText.length();

			if( pendingChar != 0 )
			{
				int w = Config.smallFont.charWidth( pendingChar );

				// The pending character ends at cursorX, so its highlight starts one character
				// width to the left.
				int sx = (x + cursorX) - w;
				int sy = verticalOffset;
				int sw = w;
				int sh = Config.smallFont.getHeight();

				sh = Math.min( sh, height );
				sy = Math.max( sy, 0 );

				ImageLoader.drawPanel( g, sx + 1, y + sy, sw, sh );
			}

			if( cursorX < width )
				if( 0 == (System.currentTimeMillis() / 300L) % 2 )
					GameUtils.drawString( g, "|", x + 1 + cursorX, y + verticalOffset, GameConfig.colorBlue );
		}
		else
			GameUtils.drawPanel( g, x, y, width, height, 0x00CECBCE, 0, GameConfig.palette[ 10 ] );

		// Intersects the current clip with the widget's bounds; with no overlap the size is
		// clamped to zero, and the pop restores the earlier clip.
		int clipX1 = Math.max( g.getClipX(), x );
		int clipY1 = Math.max( g.getClipY(), y );
		int clipX2 = Math.min( g.getClipX() + g.getClipWidth(), getRightEdge() );
		int clipY2 = Math.min( g.getClipY() + g.getClipHeight(), getBottomEdge() );

		ClipStack.pushClip( g, clipX1, clipY1, Math.max( clipX2 - clipX1, 0 ), Math.max( clipY2 - clipY1, 0 ) );

		g.setColor( 0 );
		g.drawString( displayText, x + 2, y + verticalOffset, Graphics.LEFT | Graphics.TOP );

		ClipStack.popClip( g );
	}

	public final void notifyListener()
	{
		// getBuffer commits any pending character before the text is handed to FieldSink.
		FieldSink.submitField( name, settings[ 0 ], settings[ 1 ], getBuffer().toString(), listener );
		super.notifyListener();
	}
}
