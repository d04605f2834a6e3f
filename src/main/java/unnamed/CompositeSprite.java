/*
 * Holds a sprite built from parts read out of a packed byte record, and draws it. For plain
 * sprites, parse derives left, right and vertical extents from each part's offset and its tile
 * frame's size. Compound sprites instead take the largest extents of the sprites they reference.
 * draw lays out every part around the given point, or for a compound sprite delegates to one
 * referenced sprite chosen by the shared frameIndex. Both methods resolve parts through IsoMap, so
 * referenced tiles and sprites must be registered there first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CompositeSprite
{
public short extent;
private byte flags;
private byte spriteType;
public byte anchorX;
public byte anchorY;
private Cell parts[];
public byte leftExtent;
public byte rightExtent;
/**
 * Shared by every instance: a compound sprite draws part frameIndex modulo its part count, so
 * advancing this one value animates all compound sprites together.
 */
public static byte frameIndex;
public static short bitMasks[] =
{
1, 2, 4, 8, 16, 32, 64, 128
};

/**
 * Flag bit 1 marks a compound sprite, whose parts name other CompositeSprites instead of tile
 * frames; it decides both the record layout in parse and the path taken in draw.
 */
private boolean isCompound()
{
  return (this.flags & (byte)1) != 0;
}

public final boolean isMirrored()
{
  return (this.flags & (byte)4) != 0;
}

public final int getSpriteType()
{
  return this.spriteType;
}

public final int getMaxExtent()
{
  return Math.max(this.leftExtent, this.rightExtent);
}

public final int getExtent()
{
  return this.extent;
}

/**
 * Reads one record and returns the offset just past it, so records can be parsed back to back; any
 * exception ends parsing silently and returns the offset reached. Example, plain parts at (-10,0)
 * sized 30x40 and (5,-8) sized 20x16: minX -10, maxX 25, minY -8, maxY 40, so leftExtent 10,
 * rightExtent 25, extent 48.
 */
public final int parse(byte[] data, int offset) {
try
{
        this.flags = data[offset++];
        this.spriteType = data[offset++];
        this.anchorX = data[offset++];
        this.anchorY = data[offset++];
        int frameCount = data[offset++];
        this.parts = new Cell[frameCount];

        // Initialize extent tracking
        int minX = 127;
        // Starting the minimum high and the maximum low lets the first part set both; with no
        // parts all three extents are clamped to 0.
        int maxX = -127;
        int minY = 127;
        int maxY = -127;

        // Parse frame references
        for (int i = 0; i < frameCount; i++) {
            short partId = GameUtils.readShort(data, offset);
            offset += 2;

            byte startX = 0;
            byte startY = 0;
            byte orientation = 0;

            if (!isCompound()) {
                // Direct sprite frame
                startX = data[offset++];
                startY = data[offset++];
                orientation = data[offset++];

                // Get frame bounds
                IsoMap map = IsoMap.getInstance();
                // A part whose tile frame is missing still lowers the minimums but adds nothing to
                // the maximums.
                FrameRef frame = map.getTileDef(partId);

                // Update minimums
                minX = Math.min(minX, (int) startX);
                minY = Math.min(minY, (int) startY);

                // Update maximums using the frame's dimensions
                if (frame != null) {
                    maxX = Math.max(maxX, startX + frame.width);
                    maxY = Math.max(maxY, startY + frame.height);
                }
            } else {
                // Compound frame reference
                CompositeSprite compoundRef =
                        IsoMap.getInstance().getSprite(partId);

                // Merge all extents from referenced frame
                if (compoundRef != null) {
                    // A referenced sprite counts only if already parsed and registered; a missing
                    // one adds nothing.
                    this.extent = (short) Math.max(compoundRef.extent, this.extent);
                    this.leftExtent = (byte) Math.max(compoundRef.leftExtent, this.leftExtent);
                    this.rightExtent = (byte) Math.max(compoundRef.rightExtent, this.rightExtent);
                }
            }

            // Create frame reference
            this.parts[i] = new Cell(
                    partId, startX, startY, orientation);
        }

        // Calculate final extents for non-compound frames
        if (!isCompound()) {
            // Left extent is distance from anchor point
            this.leftExtent = (byte) Math.max(-minX, 0);
            // Right extent is the furthest right edge
            this.rightExtent = (byte) Math.max(maxX, 0);
            // Extent is the vertical span
            this.extent = (short) Math.max(maxY - minY, 0);
        }



}
catch(Exception e)
{
}

return offset;
}

public final void draw(IsoMap map, Graphics g, int x, int y, int orientation)
{
  if(this.isCompound())
  {
     // Math.max keeps the modulus nonzero; with frameIndex 7 and three parts, part 1 is drawn.
     int frameCount = Math.max(1, this.parts.length);
     int frameIdx = frameIndex % frameCount;
     Cell part = this.parts[frameIdx];
     CompositeSprite ref = map.getSprite(part.frameId);
     if(ref != null)
     ref.draw(map, g, x, y, orientation);
  }
  else
  {
    for( int i = 0; i < this.parts.length; i++) {
      Cell info = this.parts[i];
      int partX = (int) info.column;
      byte partY = info.row;
        FrameRef frame = map.getTileDef(info.frameId);
        if(frame!=null)
        {
          // The tile image is fetched from the map on first draw and kept on the frame; if still
          // unavailable the part is skipped and retried next draw.
          if( frame.frame == null )
          {
             frame.frame = map.getEntry( frame.key );
             if( frame.frame == null ) {
                continue;
             }
          }
          // Mirrors the part about the anchor: column 5 with width 20 becomes -25, so it spans
          // -25..-5 instead of 5..25.
          if( ( orientation & FrameRef.FLAG_PRIMARY ) != 0 ) {
             partX = -partX - frame.width;
          }
          try
          {
             frame.drawFrame( g, frame.frame, x + partX, y + partY, orientation ^ info.flags );
          }
          catch( Exception ex )
          {
             // A part whose draw throws gets id -1, so later draws look up that id instead.
             info.frameId = -1;
          }
       }
     }
  }
}
}
