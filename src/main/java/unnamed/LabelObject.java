package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelObject extends GameObject
{
  public LabelObject( int typeId, int spriteCode )
  {
    super( typeId, spriteCode, false, false );

    state=16;
  }

  public final String getName()
  {
    // Label text is attribute slot 5. getAttributeText gives "" when fewer than six attribute
    // slots exist.
    return getAttributeText( (byte)5 );
  }

  public final void draw( Graphics g, IsoMap map )
  {
    // Get reference to world map
    IsoMap worldMap = IsoMap.getInstance();

    // Without a world map there is no tile height to lift by, so nothing is drawn.
    if( worldMap == null ) {
      return;
    }

    // Get tile height offset
    int heightOffset = worldMap.getTileHeight( layer, direction );

    // Calculate object screen position
    int screenX = map.toLocalX( offsetX );
    // Subtracting the tile height raises the object so it stands on top of its tile.
    int screenY = map.toLocalY( offsetY ) - heightOffset;

    // Render the object at the computed position
    drawAt( map, g, screenX, screenY );
  }
}
