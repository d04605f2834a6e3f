/*
 * Holds the isometric tile map for one level and draws it. It loads the tile sprites and tile
 * definitions, then the tile grid with its passability and flip bits, either from map resources
 * (loadMap, loadMapObjects) or from chunks (appendMapChunk, decodeTileGrid, readPassableBits,
 * readFlipBits). setBounds must run before the grid arrays are created, because they are sized
 * width * height. Tiles are painted into the wrapping buffer of ScrollingBackdrop: refreshView
 * fills the whole buffer, while updateScroll and scroll redraw only the strips a move uncovers.
 * Queued tiles and the map's object lists are merged into drawQueue by rebuildDrawList, and paint
 * walks that queue in order; one shared instance comes from getInstance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class IsoMap extends ScrollingBackdrop {
   /**
    * Bit 2 is the focus-mode flag, set by enterFocusMode and cleared by exitFocusMode. The field
    * is static, so the flag outlives resetInstance until resetFlags runs.
    */
   private static byte flags = 0;
   public byte width;
   public byte height;
   /**
    * Pixel size of one tile diamond. The halves are computed from it once, in the static
    * initializer at the end of the class.
    */
   public static byte tileWidth = 20;
   public static byte tileHeight = 10;
   static byte halfTileWidth;
   private static byte halfTileHeight;
   /**
    * Screen x of tile (0,0)'s top corner, set by setBounds to height * halfTileWidth +
    * screenWidth. With that value the leftmost cell (0, height-1) has its left corner at x =
    * screenWidth. Example: height 30 and halfTileWidth 10 give 300 + screenWidth.
    */
   private short originX;
   private short originY;
   /**
    * One byte per cell in row-major order (ty * width + tx). The value -1 marks an empty cell; any
    * other value indexes tileIds, which in turn indexes sprites.
    */
   private byte[] tileIndices;
   /**
    * Holds the compressed grid while decodeTileGrid collects its chunks. It is null before the
    * first chunk and again once the grid is decoded.
    */
   private byte[] rleBuffer;
   private short rleOffset;
   private short[] tileIds;
   /**
    * One bit per cell, where cell = x + width * y, stored in byte cell / 8 under mask
    * CompositeSprite.bitMasks[cell % 8]. A set bit means passable. flipBits uses the same layout.
    */
   private byte[] passableBits;
   private short passableOffset;
   private byte[] flipBits;
   private short flipOffset;
   /**
    * PositionedSprite entries for queued tiles now in the buffer, kept in draw order by
    * insertSorted. drawTileColumns checks this list so that it never queues the same cell twice.
    */
   private Vector activeTiles;
   /**
    * Rebuilt by rebuildDrawList from activeTiles plus nearby objects. paint draws it from index 0
    * upward.
    */
   private Vector drawQueue;
   /**
    * World pixel of the screen's top-left corner. The value -1 means the map has not been centred
    * yet, and updateScroll does nothing until it has.
    */
   private int viewX = -1;
   private int viewY = -1;
   private int levelCode;
   private int mapId;
   private int mapFlags;
   private String mapName;
   /**
    * Images keyed by image id and filled by getEntry. Only successful loads are stored.
    */
   private IntHashtable objectCache;
   private FrameRef[] tileDefs;
   private CompositeSprite[] sprites;
   /**
    * Set whenever a list or a tile changes. rebuildDrawList runs only while it is set and clears
    * it.
    */
   private boolean dirty;
   private Vector actors;
   private Vector props;
   private Vector effects;
   private Vector npcs;
   private Vector heroes;
   public Vector obstacles;
   /**
    * Count of pending images already reported by advanceLoad, against the number queued by
    * parseMapData.
    */
   private int loadProgress;
   private int loadTotal;
   public static boolean showGrid = false;
   public static boolean drawBackground = true;
   public static boolean useIsoRendering = true;
   /**
    * Two completion flags, indexed 0 and 1. parseMapData sets index 1 itself when it has no images
    * to wait for.
    */
   private boolean[] partsLoaded = new boolean[2];
   /**
    * Recycled PositionedSprite entries. updateScroll returns culled tiles here, at most 20, and
    * drawTileColumns takes from the end before allocating.
    */
   private Vector spritePool = new Vector();
   /**
    * Created only when the canvas reports pointer events. updatePointer and paint read it.
    */
   private EffectManager pointerLayer;
   public Vector projectiles;
   /**
    * Raw map definition bytes, dropped at the end of parseMapData.
    */
   private byte[] mapData;
   private static IsoMap instance;
   private int selectedId;
   private int currentId;
   private GameObject focusObject;
   /**
    * Largest sprite width and extent among all parsed sprites. drawTileColumns widens its search
    * area by these so that tiles rooted outside a strip can still be drawn into it.
    */
   private short maxSpriteWidth;
   private short maxSpriteHeight;
   /**
    * Shared scratch rectangles reused by scroll, refreshView and drawTileColumns instead of
    * allocating. Their contents matter only during one call.
    */
   private static ClipRect scratchRectA = new ClipRect();
   private static ClipRect scratchRectB = new ClipRect();
   private static ClipRect scratchRectC = new ClipRect();
   /**
    * A nonzero value turns on scroll bounds: that many rows at the top and bottom of the map lie
    * outside the scrollable area.
    */
   private byte boundsOffset;
   /**
    * Pixel limits of the scrollable area. They are set by setBounds, and only when
    * hasScrollBounds() holds.
    */
   private Point scrollMin;
   private Point scrollMax;
   /**
    * The view position that updateScroll moves toward, at most 5 pixels per axis per call.
    */
   private int targetX;
   private int targetY;
   /**
    * Pixels the view has moved since the buffer was last shifted. paint passes them to
    * drawWrapped, and updateScroll keeps each within one tile before committing it with scroll.
    */
   private byte scrollOffsetX;
   private byte scrollOffsetY;
   /**
    * Position in visibleObjects of the next object updateCycle will focus.
    */
   private int cycleIndex;
   /**
    * Set by rebuildDrawList so that the next updateCycle rebuilds and re-sorts visibleObjects.
    */
   private boolean listsChanged;
   private Vector visibleObjects = new Vector();

   public IsoMap() {
      // The backdrop buffer is requested at the current screen size.
      super(MainCanvas.screenWidth, MainCanvas.screenHeight);
      this.objectCache = new IntHashtable();
      this.actors = new Vector(2);
      this.props = new Vector();
      this.effects = new Vector();
      this.npcs = new Vector();
      this.heroes = new Vector();
      this.obstacles = new Vector(2);
      this.projectiles = new Vector();
      this.drawQueue = new Vector(5);
      this.activeTiles = new Vector(5);
      if (MainCanvas.getInstance().hasPointerEvents()) {
         this.pointerLayer = new EffectManager();
      }
   }

   /**
    * Removes only the first projectile with the given id and marks the draw list stale. An unknown
    * id changes nothing.
    */
   public final void removeProjectile(int id) {
      int count = this.projectiles.size();

      for(int index = 0; index < count; ++index) {
         if (((GameObject)this.projectiles.elementAt(index)).getId() == id) {
            this.projectiles.removeElementAt(index);
            this.dirty = true;
            return;
         }
      }

   }

   /**
    * Returns a cached image or loads and caches it. A failed load returns null and is not cached,
    * so later calls try again.
    */
   public final ImageSprite getEntry(int imageId) {
       ImageSprite sprite = (ImageSprite)this.objectCache.get(imageId);
      if (sprite != null) {
         return sprite;
      } else {
         sprite = ImageLoader.loadImage(imageId);
         if (sprite == null) {
            return null;
         } else {
            this.objectCache.put(imageId, sprite);
            return sprite;
         }
      }
   }

   /**
    * Indexes outside the table give null. tileDefs exists only after parseMapData has run.
    */
   public final FrameRef getTileDef(short index) {
      return index >= 0 && index < this.tileDefs.length ? this.tileDefs[index] : null;
   }

   public final CompositeSprite getSprite(int index) {
      return index >= 0 && index < this.sprites.length ? this.sprites[index] : null;
   }

   /**
    * Called once per pending image. The overlay receives loadProgress * 10 / loadTotal; for
    * example, loadTotal 4 reports 2, 5, 7, 10 and then 100 on the fourth call. Calls made when
    * nothing was queued (loadTotal 0) do nothing.
    */
   public final void advanceLoad() {
      if (this.loadTotal > 0) {
         ++this.loadProgress;
         MainCanvas.getInstance().renderOverlay(this.loadProgress * 10 / this.loadTotal);
         if (this.loadProgress == this.loadTotal) {
            MainCanvas.getInstance().renderOverlay(100);
         }

      }
   }

   /**
    * Parts outside 0..1 are ignored.
    */
   public final void markPartLoaded(int part) {
      if (part >= 0 && part < 2) {
         this.partsLoaded[part] = true;
      }

   }

   public final boolean allPartsLoaded() {
      for(int part = 0; part < 2; ++part) {
         if (!this.partsLoaded[part]) {
            return false;
         }
      }

      return true;
   }

   public final void loadMap() {
       // The .map.ref resource holds the sprite and tile definitions that parseMapData reads. If
       // the resource is missing, nothing is loaded and isLoaded stays false.
       InputStream stream = Config.openResource(Config.resourcePaths[4] + this.mapId + ".map.ref");
      if (stream == null) {
         return;
      }

      try {
         // The array is sized from available(), so the stream has to report its whole length.
         this.mapData = new byte[stream.available()];
         new DataInputStream(stream).readFully(this.mapData);
         stream.close();
      } catch (IOException e) {
      }

      this.parseMapData();
   }

   /**
    * Layout: a short sprite count, a short definition count, then the FrameRef records, then the
    * CompositeSprite records, each reader returning the next position. The arrays are allocated
    * only when null, so a second parse keeps the sizes from the first. Definitions and sprites
    * share overlay progress 0..90. Example: 40 definitions and 60 sprites give total 100, and
    * sprite 20 reports (40 + 20) * 90 / 100 = 54.
    */
   private void parseMapData() {
      int pos = 0;
      short spriteCount = GameUtils.readShort(this.mapData, 0);
      pos += 2;
      short defCount = GameUtils.readShort(this.mapData, 2);
      pos += 2;
      if (this.sprites == null) {
         this.sprites = new CompositeSprite[spriteCount];
      }

      if (this.tileDefs == null) {
         this.tileDefs = new FrameRef[defCount];
      }

      // Floored at 1 so that the progress divisions cannot divide by zero when both counts are 0.
      int total = Math.max(spriteCount + defCount, 1);

      for(int defIndex = 0; defIndex < defCount; ++defIndex) {
          FrameRef def;
         pos = (def = new FrameRef()).readFrom(this.mapData, pos);
         this.tileDefs[defIndex] = def;
         // Each definition's image is queued here. flushPending then requests the whole batch, and
         // advanceLoad counts the arrivals.
         ImageLoader.preload(def.getKey());
         if (defIndex % 20 == 0) {
            MainCanvas.getInstance().renderOverlay(defIndex * 90 / total);
         }
      }

      this.loadProgress = 0;
      this.loadTotal = ImageLoader.dataCache.pending.count;
      ImageLoader.dataCache.flushPending(1502, 0);
      int drawOffset = 0;
      // With nothing to wait for, part 1 is complete at once and the draw offset gains the 10 that
      // image loading would otherwise cover. The final offset is therefore 100 rather than 90.
      if (this.loadTotal <= 0) {
         drawOffset = 10;
         MainCanvas.getInstance().setDrawOffset(10);
         this.markPartLoaded(1);
      }

      CompositeSprite sprite;
      for(int spriteIndex = 0; spriteIndex < spriteCount; ++spriteIndex) {
         sprite = new CompositeSprite();
         pos = sprite.parse(this.mapData, pos);
         if (sprite.extent > this.maxSpriteHeight) {
            this.maxSpriteHeight = sprite.extent;
         }

         // These maxima feed the search-area widening in drawTileColumns.
         this.maxSpriteWidth = (short)Math.max(sprite.getMaxExtent(), this.maxSpriteWidth);
         this.sprites[spriteIndex] = sprite;
         if (spriteIndex % 20 == 0) {
            MainCanvas.getInstance().renderOverlay((defCount + spriteIndex) * 90 / total);
         }
      }

      MainCanvas.getInstance().renderOverlay(90);
      drawOffset += 90;
      MainCanvas.getInstance().setDrawOffset(drawOffset);
      this.mapData = null;
   }

   /**
    * totalSize is the total size, offset this chunk's offset. Parsing starts as soon as a chunk reaches
    * the end, so that chunk must arrive last.
    */
   public final void appendMapChunk(short totalSize, short offset, byte[] chunk) {
      if (totalSize < 0 || offset < 0) {
         return;
      }

      // The first chunk sizes the buffer from its totalSize. Later calls write into that same
      // buffer.
      if (this.mapData == null) {
         this.mapData = new byte[totalSize];
      }

      // A chunk that would run past the buffer's end is dropped whole.
      if (offset + chunk.length > this.mapData.length) {
         return;
      }

      System.arraycopy(chunk, 0, this.mapData, offset, chunk.length);
      if (offset + chunk.length >= totalSize) {
         this.parseMapData();
      }

   }

   public static IsoMap getInstance() {
      // Created lazily. After resetInstance the next call builds a fresh, empty map.
      if (instance == null) {
         instance = new IsoMap();
      }

      return instance;
   }

   public static void resetInstance() {
      instance = null;
   }

   public static void resetFlags() {
      // Clears focus mode without redrawing the buffer, unlike exitFocusMode.
      flags = 0;
   }

   public final GameObject getFocusObject() {
      return this.focusObject;
   }

   public final void setFocusObject(GameObject object) {
      this.focusObject = object;
   }

   public final int getSelectedId() {
      return this.selectedId;
   }

   public final void setSelectedId(int id) {
      this.selectedId = id;
   }

   public final Tower getSelectedObject() {
      // An id of 0 means nothing is selected. Only the props list is searched.
      return this.selectedId == 0 ? null : this.getPropById(this.selectedId);
   }

   /**
    * The id of the owner of the list a paged screen shows (ForgeScreen keeps it in step with each
    * page reply). Unlike selectedId, nothing on the map sets it.
    */
   public final int getCurrentId() {
      return this.currentId;
   }

   public final void setCurrentId(int id) {
      this.currentId = id;
   }

   /**
    * Called when image data has arrived: the tiles baked into the buffer are drawn again, now with
    * the images that were missing before (getEntry does not cache failed loads).
    */
   public final void reloadImages() {
      this.activeTiles.removeAllElements();
      this.refreshView();
      this.dirty = true;
   }

   /**
    * In mode 2, columns sets both width and height and rows sets the border rows. Otherwise rows is
    * the height. boundsOffset is only changed in mode 2. This must run before loading the tile
    * grid, which is sized width * height.
    */
   public final void setBounds(byte mode, byte columns, byte rows) {
      if (2 == mode) {
         this.height = columns;
         this.boundsOffset = rows;
      } else {
         this.height = rows;
      }

      this.width = columns;
      // Puts the leftmost cell's left corner at x = screenWidth and tile (0,0)'s top corner at y =
      // screenHeight, which leaves a screen-sized margin to the left of and above the map.
      this.originX = (short)(this.height * halfTileWidth + MainCanvas.screenWidth);
      this.originY = MainCanvas.screenHeight;
      if (this.hasScrollBounds()) {
         // The minimum is tile (0, boundsOffset)'s corner moved down half a tile. The maximum is
         // the corner of the last column in the last scrollable row.
         this.scrollMin = this.tileToScreen(0, this.boundsOffset);
         this.scrollMin.y += halfTileHeight;
         this.scrollMax = this.tileToScreen(this.width - 1, this.height - this.boundsOffset - 1);
      }

   }

   // Walks the tiles covering the clip area diagonally, drawing static tiles straight into the buffer
   // and queueing the others as depth-sorted sprites.
   private void drawTileColumns(int shiftX, int shiftY, ClipRect area, ClipRect clearArea) {
      // shiftX/shiftY shift sprites drawn straight into the buffer. area is the area to fill in view
      // space. clearArea is the matching buffer area to clear first, and null means the caller has
      // already cleared it.
      if (clearArea != null) {
         graphics.setClip(clearArea.x, clearArea.y, clearArea.width, clearArea.height);
         graphics.setColor(0);
         graphics.fillRect(clearArea.x, clearArea.y, clearArea.width, clearArea.height);
      }

      // Widened by the largest sprite width on each side and the largest extent below, because a
      // tile's sprite can reach into the area from a cell outside it.
      scratchRectB.x = (short)(area.x - this.maxSpriteWidth);
      scratchRectB.width = (short)(area.width + (this.maxSpriteWidth << 1));
      scratchRectB.y = area.y;
      scratchRectB.height = (short)(area.height + this.maxSpriteHeight);
      // World pixel that maps to buffer (0,0) for this pass: one tile up and left of the view,
      // less the scroll offset not yet committed to the buffer.
      int baseX = this.viewX - tileWidth - this.scrollOffsetX;
      int baseY = this.viewY - tileHeight - this.scrollOffsetY;
      // The top-left, top-right and bottom-left tiles of the widened area bound the diagonal walk
      // below.
      Point startTile = this.screenToTile(baseX + scratchRectB.x, baseY + scratchRectB.y);
      Point topRightTile = this.screenToTile(baseX + scratchRectB.x + scratchRectB.width, baseY + scratchRectB.y);
      Point bottomLeftTile = this.screenToTile(baseX + scratchRectB.x, baseY + scratchRectB.y + scratchRectB.height);
      short clipLeft = area.x;
      int clipRight = area.x + area.width;
      short clipTop = area.y;
      int clipBottom = area.y + area.height;
      // Enough diagonal steps to cross both the width and the height in tiles. Example: a widened
      // area of 200 x 100 with 20 x 10 tiles gives 11 + 11 = 22 steps.
      int steps = scratchRectB.width / tileWidth + 1 + scratchRectB.height / tileHeight + 1;
      int band = 1;
      int pastTopRight = 0;
      int pastBottomLeft = 0;
      // Each step moves one column to the right. walkY climbs one row per step until the top-right
      // corner is passed, then falls one row per step, so the visited rows trace the area's
      // diamond outline.
      int tx = startTile.x;
      int walkY = startTile.y;

      for(int step = 0; step < steps; ++step) {
         if (tx >= 0 && tx < this.width) {
            int ty;
            // band is the span of rows visited at this column. It grows by 2 per step until a
            // corner is passed and shrinks by 2 once both are.
            for(int rowOffset = -1; rowOffset <= band && (ty = walkY + rowOffset) < this.height; ++rowOffset) {
               if (ty >= 0) {
                  int cell = ty * this.width + tx;
                  byte tileIndex = this.tileIndices[cell];
                  if (-1 != tileIndex) {
                     CompositeSprite sprite = this.sprites[this.tileIds[tileIndex]];
                     // Same formula as tileToScreen, relative to baseX/baseY. The +2 adds
                     // tileHeight, so screenY sits on the diamond's bottom corner, since
                     // screenToTile treats tileToScreen's point as the top corner.
                     int screenX = halfTileWidth * (tx - ty) + this.originX - baseX;
                     int screenY = halfTileHeight * (tx + ty + 2) + this.originY - baseY;
                     byte flip;
                     byte leftExtent;
                     byte rightExtent;
                     // For a flipped cell the left and right extents swap, so that the culling
                     // test matches the mirrored image. The anchors swap too when the entry is
                     // configured.
                     if ((this.flipBits[cell >> 3] & CompositeSprite.bitMasks[cell % 8]) != 0) {
                        flip = FrameRef.FLAG_PRIMARY;
                        leftExtent = sprite.rightExtent;
                        rightExtent = sprite.leftExtent;
                     } else {
                        flip = 0;
                        leftExtent = sprite.leftExtent;
                        rightExtent = sprite.rightExtent;
                     }

                     // The sprite covers screenX - left to screenX + right horizontally and
                     // screenY - extent to screenY vertically. Only sprites that overlap the clip
                     // area are handled.
                     if (screenX + rightExtent >= clipLeft && screenX - leftExtent <= clipRight && screenY >= clipTop && screenY - sprite.extent <= clipBottom) {
                        // When isMirrored() returns false the tile is queued as a depth-sorted
                        // entry; when it returns true the tile is painted straight into the
                        // buffer.
                        if (!sprite.isMirrored()) {
                           boolean isNew = true;

                           // Overlapping redraw strips can reach the same cell again, so an entry
                           // whose layer and direction equal this cell means the tile is already
                           // queued.
                           for(int index = this.activeTiles.size() - 1; index >= 0; --index) {
                              DrawableObject queued = (PositionedSprite)this.activeTiles.elementAt(index);
                              if (queued.layer == tx && queued.direction == ty) {
                                 isNew = false;
                                 break;
                              }
                           }

                           if (isNew) {
                              PositionedSprite entry;
                              int poolSize;
                              if ((poolSize = this.spritePool.size()) > 0) {
                                 entry = (PositionedSprite)this.spritePool.lastElement();
                                 this.spritePool.removeElementAt(poolSize - 1);
                              } else {
                                 entry = new PositionedSprite();
                              }

                              if (FrameRef.FLAG_PRIMARY == flip) {
                                 // The entry gets world coordinates (screenX + baseX) rather than
                                 // buffer ones, so it stays correct as the buffer scrolls.
                                 entry.configure(sprite, tx, ty, sprite.anchorY, sprite.anchorX, screenX + baseX, screenY + baseY, flip);
                              } else {
                                 entry.configure(sprite, tx, ty, sprite.anchorX, sprite.anchorY, screenX + baseX, screenY + baseY, flip);
                              }

                              // It goes into both lists: activeTiles keeps it across draw-list
                              // rebuilds, and drawQueue shows it before the next rebuild.
                              insertSorted(this.activeTiles, entry);
                              insertSorted(this.drawQueue, entry);
                           }
                        } else {
                           sprite.draw(this, graphics, screenX + shiftX, screenY + shiftY, flip);
                        }
                     }
                  }
               }
            }
         }

         // The top-right corner counts as passed once the walk reaches its column at or above its
         // row.
         if (pastTopRight == 0 && tx >= topRightTile.x && walkY <= topRightTile.y) {
            pastTopRight = 1;
         }

         // The bottom-left corner counts as passed once the lower end of the band reaches its row.
         if (pastBottomLeft == 0 && tx >= bottomLeftTile.x && walkY + band >= bottomLeftTile.y) {
            pastBottomLeft = 1;
         }

         if (pastTopRight != 0) {
            ++tx;
            ++walkY;
         } else {
            ++tx;
            --walkY;
         }

         // While exactly one corner has been passed, band keeps its size and the strip slides
         // along in parallel.
         if (pastTopRight != 0 && pastBottomLeft != 0) {
            band -= 2;
         } else if (pastTopRight == 0 && pastBottomLeft == 0) {
            band += 2;
         }
      }

   }

   /**
    * Cells off the grid, a missing bit array, and cells beyond the array's end all count as
    * passable. Example: width 30 and cell (4,2) give bit 64, which is byte 8 under bitMasks[0].
    */
   public final boolean isPassable(int x, int y) {
      if (x >= 0 && x < this.width && y >= 0 && y < this.height) {
         if (this.passableBits == null) {
            return true;
         } else {
            int bit;
            return (bit = x + this.width * y) / 8 >= this.passableBits.length ? true : (this.passableBits[bit / 8] & CompositeSprite.bitMasks[bit % 8]) != 0;
         }
      } else {
         return true;
      }
   }

   public final boolean hasPassableBit(int x, int y) {
      // Unlike isPassable, this does no bounds or null checks, so x and y must lie on the grid and
      // passableBits must be loaded.
      return (this.passableBits[(x + this.width * y) / 8] & CompositeSprite.bitMasks[(x + this.width * y) % 8]) != 0;
   }

   public final void setMapInfo(int mapFlags, int levelCode, int mapId, String mapName) {
      this.mapFlags = mapFlags;
      this.levelCode = levelCode;
      this.mapId = mapId;
      this.mapName = mapName;
   }

   public final int getMapObjectSize() {
       // Byte size of the .map.o resource as reported by available(). A missing resource or a read
       // error gives 0.
       InputStream stream = Config.openResource(Config.resourcePaths[4] + this.mapId + ".map.o");
      if (stream == null) {
         return 0;
      } else {
         int size = 0;

         try {
            size = stream.available();
            stream.close();
         } catch (IOException e) {
         }

         return size;
      }
   }

   public final int getMapRefSize() {
       // Same as getMapObjectSize, for the .map.ref resource.
       InputStream stream = Config.openResource(Config.resourcePaths[4] + this.mapId + ".map.ref");
      if (stream == null) {
         return 0;
      } else {
         int size = 0;

         try {
            size = stream.available();
            stream.close();
         } catch (IOException e) {
         }

         return size;
      }
   }

   public final boolean hasFlag(int mask) {
      return (this.mapFlags & mask) != 0;
   }

   public final boolean hasScrollBounds() {
      return this.boundsOffset != 0;
   }

   public final boolean isLoaded() {
      // sprites is allocated by parseMapData, so this turns true as soon as a definition parse has
      // started.
      return this.sprites != null;
   }

   /**
    * The base class shifts the buffer and its wrap offsets first. This method then redraws only
    * the uncovered strip. Only one axis is handled per call: dx when it is nonzero, otherwise dy.
    * scratchRectA holds the strip in view space and scratchRectC the matching buffer area, and the
    * shift passed on maps one to the other.
    */
   protected final void scroll(int dx, int dy) {
      super.scroll(dx, dy);
      int edge;
      if (dx > 0) {
         scratchRectA.x = (short)(bufferWidth - dx);
         scratchRectA.width = (short)dx;
         scratchRectA.y = 0;
         scratchRectA.height = (short)(bufferHeight - super.offsetY);
         // edge is the buffer column where the new strip ends; an offset of 0 means the wrap point
         // is the right edge. Example: bufferWidth 260, offsetX 100 and dx 15 map view columns
         // 245..260 onto buffer columns 85..100, with shift 100 - 260.
         edge = super.offsetX == 0 ? bufferWidth : super.offsetX;
         scratchRectC.x = (short)(edge - dx);
         scratchRectC.width = scratchRectA.width;
         scratchRectC.y = super.offsetY;
         scratchRectC.height = scratchRectA.height;
         this.drawTileColumns(edge - bufferWidth, super.offsetY, scratchRectA, scratchRectC);
         // The rows below bufferHeight - offsetY wrap to the top of the buffer, so they are drawn
         // in a second pass shifted up by bufferHeight.
         if (super.offsetY > 0) {
            scratchRectA.y = (short)(bufferHeight - super.offsetY);
            scratchRectA.height = super.offsetY;
            scratchRectC.y = 0;
            scratchRectC.height = super.offsetY;
            this.drawTileColumns(edge - bufferWidth, super.offsetY - bufferHeight, scratchRectA, scratchRectC);
         }

      } else if (dx < 0) {
         scratchRectA.x = 0;
         scratchRectA.width = (short)(-dx);
         scratchRectA.y = 0;
         scratchRectA.height = (short)(bufferHeight - super.offsetY);
         // After a left scroll the uncovered strip starts at the wrap column offsetX.
         scratchRectC.x = super.offsetX;
         scratchRectC.width = scratchRectA.width;
         scratchRectC.y = super.offsetY;
         scratchRectC.height = scratchRectA.height;
         this.drawTileColumns(super.offsetX, super.offsetY, scratchRectA, scratchRectC);
         if (super.offsetY > 0) {
            scratchRectA.y = (short)(bufferHeight - super.offsetY);
            scratchRectA.height = super.offsetY;
            scratchRectC.y = 0;
            scratchRectC.height = scratchRectA.height;
            this.drawTileColumns(super.offsetX, super.offsetY - bufferHeight, scratchRectA, scratchRectC);
         }

      } else {
         if (dy > 0) {
            scratchRectA.x = 0;
            scratchRectA.width = (short)(bufferWidth - super.offsetX);
            scratchRectA.y = (short)(bufferHeight - dy);
            scratchRectA.height = (short)dy;
            edge = super.offsetY == 0 ? bufferHeight : super.offsetY;
            scratchRectC.x = super.offsetX;
            scratchRectC.width = scratchRectA.width;
            scratchRectC.y = (short)(edge - dy);
            scratchRectC.height = scratchRectA.height;
            this.drawTileColumns(super.offsetX, edge - bufferHeight, scratchRectA, scratchRectC);
            if (super.offsetX > 0) {
               scratchRectA.x = (short)(bufferWidth - super.offsetX);
               scratchRectA.width = super.offsetX;
               scratchRectC.x = 0;
               scratchRectC.width = scratchRectA.width;
               this.drawTileColumns(super.offsetX - bufferWidth, edge - bufferHeight, scratchRectA, scratchRectC);
            }
         } else if (dy < 0) {
            scratchRectA.x = 0;
            scratchRectA.width = (short)(bufferWidth - super.offsetX);
            scratchRectA.y = 0;
            scratchRectA.height = (short)(-dy);
            scratchRectC.x = super.offsetX;
            scratchRectC.width = scratchRectA.width;
            scratchRectC.y = super.offsetY;
            scratchRectC.height = scratchRectA.height;
            this.drawTileColumns(super.offsetX, super.offsetY, scratchRectA, scratchRectC);
            if (super.offsetX > 0) {
               scratchRectA.x = (short)(bufferWidth - super.offsetX);
               scratchRectA.width = super.offsetX;
               scratchRectC.x = 0;
               scratchRectC.width = scratchRectA.width;
               this.drawTileColumns(super.offsetX - bufferWidth, super.offsetY, scratchRectA, scratchRectC);
            }
         }

      }
   }

   public final void updateScroll() {
      // Nothing happens until centerOn or enterFocusMode has placed the view.
      if (-1 != this.viewX) {
         int dx = this.targetX - this.viewX;
         int dy = this.targetY - this.viewY;
         if (dx != 0 || dy != 0) {
            // Each axis moves at most 5 pixels per call. Example: dx 12 gives 5, 5 and then 2 over
            // three calls.
            int stepX = 0;
            if (dx > 0) {
               stepX = Math.min(5, dx);
            } else if (dx < 0) {
               stepX = Math.max(-5, dx);
            }

            int stepY = 0;
            if (dy > 0) {
               stepY = Math.min(5, dy);
            } else if (dy < 0) {
               stepY = Math.max(-5, dy);
            }

            int pendingX = Math.abs(this.scrollOffsetX + stepX);
            int pendingY = Math.abs(this.scrollOffsetY + stepY);
            // While both offsets stay within one tile, only the counters move. drawWrapped shows
            // the shift without any tile redraw, and culling waits for the next commit.
            if (pendingX <= tileWidth && pendingY <= tileHeight) {
               this.scrollOffsetX += stepX;
               this.scrollOffsetY += stepY;
               this.viewX += stepX;
               this.viewY += stepY;
               return;
            } else {
               // Once an axis passes a tile, its whole offset is committed with one scroll call.
               // Example: tileWidth 20, scrollOffsetX 18 and stepX 5 give 23, so scroll(23, 0)
               // runs and the offset returns to 0.
               this.scrollOffsetX += stepX;
               this.viewX += stepX;
               byte amount;
               int excess;
               if (pendingX > tileWidth) {
                  excess = 0;
                  if (super.offsetX != 0) {
                     if (stepX > 0) {
                        // A strip may not cross the buffer's wrap point, so the excess is
                        // held back and flushed in a second pass. Example: bufferWidth 260,
                        // offsetX 250, offset 25 gives 15 held back and 10 scrolled first.
                        excess = this.scrollOffsetX - (bufferWidth - super.offsetX);
                        if (excess > 0) {
                           this.scrollOffsetX -= excess;
                           this.viewX -= excess;
                        }
                     } else {
                        // Leftward, the strip may reach back only to the wrap column. Example:
                        // offsetX 10 and scrollOffsetX -25 give excess 15, so -10 is scrolled
                        // first and the remaining -15 afterwards.
                        excess = -super.offsetX - this.scrollOffsetX;
                        if (excess > 0) {
                           this.scrollOffsetX += excess;
                           this.viewX += excess;
                        }
                     }
                  }

                  amount = this.scrollOffsetX;
                  this.scrollOffsetX = 0;
                  this.scroll(amount, 0);
                  if (excess > 0) {
                     if (stepX > 0) {
                        this.scrollOffsetX += excess;
                        this.viewX += excess;
                     } else {
                        this.scrollOffsetX -= excess;
                        this.viewX -= excess;
                     }

                     // The held-back part is committed now only if it alone passes a tile.
                     // Otherwise it stays pending as an ordinary offset.
                     if (Math.abs(this.scrollOffsetX) > tileWidth) {
                        amount = this.scrollOffsetX;
                        this.scrollOffsetX = 0;
                        this.scroll(amount, 0);
                     }
                  }
               }

               // The y axis follows the same steps as x, using tileHeight and bufferHeight.
               this.scrollOffsetY += stepY;
               this.viewY += stepY;
               if (pendingY > tileHeight) {
                  excess = 0;
                  if (super.offsetY != 0) {
                     if (stepY > 0) {
                        excess = this.scrollOffsetY - (bufferHeight - super.offsetY);
                        if (excess > 0) {
                           this.scrollOffsetY -= excess;
                           this.viewY -= excess;
                        }
                     } else {
                        excess = -super.offsetY - this.scrollOffsetY;
                        if (excess > 0) {
                           this.scrollOffsetY += excess;
                           this.viewY += excess;
                        }
                     }
                  }

                  amount = this.scrollOffsetY;
                  this.scrollOffsetY = 0;
                  this.scroll(0, amount);
                  if (excess > 0) {
                     if (stepY > 0) {
                        this.scrollOffsetY += excess;
                        this.viewY += excess;
                     } else {
                        this.scrollOffsetY -= excess;
                        this.viewY -= excess;
                     }

                     if (Math.abs(this.scrollOffsetY) > tileHeight) {
                        amount = this.scrollOffsetY;
                        this.scrollOffsetY = 0;
                        this.scroll(0, amount);
                     }
                  }
               }
            }

            int baseX = this.viewX - tileWidth - this.scrollOffsetX;
            int baseY = this.viewY - tileHeight - this.scrollOffsetY;
            // Culls queued tiles that have left the buffer, using the same extents as
            // drawTileColumns. At most one entry is dropped per call, because each branch returns;
            // the rest go on later frames.
            int index = this.activeTiles.size() - 1;

            while(index >= 0) {
                PositionedSprite entry;
               int entryX = (entry = (PositionedSprite)this.activeTiles.elementAt(index)).offsetX - baseX;
               int entryY = entry.offsetY - baseY;
               if (entryX + entry.getWidth() < 0 || entryX - entry.getHeight() > bufferWidth || entryY < 0 || entryY - entry.getExtent() > bufferHeight) {
                  this.activeTiles.removeElementAt(index);
                  // Pooling stops at 20 entries, and any further culled entries are left for
                  // garbage collection.
                  if (this.spritePool.size() < 20) {
                     this.spritePool.addElement(entry);
                     return;
                  }

                  return;
               }

               --index;
            }

         }
      }
   }

   public final void setTargetPosition(int x, int y) {
      // Clamps so the screen stays between scrollMin and scrollMax. Example: with screenWidth 240
      // and scrollMax.x 1000, x is capped at 760.
      if (this.hasScrollBounds()) {
         x = Math.max(x, this.scrollMin.x);
         x = Math.min(x, this.scrollMax.x - MainCanvas.screenWidth);
         y = Math.max(y, this.scrollMin.y);
         y = Math.min(y, this.scrollMax.y - MainCanvas.screenHeight);
      }

      this.targetX = x;
      this.targetY = y;
   }

   public final void loadMapObjects() {
       // Layout: an unsigned byte n, then n shorts for the sprite index table, five skipped bytes,
       // width * height tile indices, then the passable bits and the flip bits, each (cells + 7) /
       // 8 bytes long. Example: a 30 x 20 map has 600 index bytes and two 75-byte bit arrays.
       InputStream stream = Config.openResource(Config.resourcePaths[4] + this.mapId + ".map.o");
      if (stream == null) {
         return;
      }

      try {
         int length;
         byte[] idTable = new byte[(length = GameUtils.toUnsigned((byte)stream.read())) << 1];
         stream.read(idTable);
         this.readSpriteIndexTable(idTable);
         stream.read();
         stream.read();
         stream.read();
         stream.read();
         stream.read();
         // Uses the sizes set by setBounds, so that must run first.
         length = this.width * height;
         this.tileIndices = new byte[length];
         stream.read(this.tileIndices);
         length = (length + 7) / 8;
         this.passableBits = new byte[length];
         stream.read(this.passableBits);
         this.flipBits = new byte[length];
         stream.read(this.flipBits);
         stream.close();
      } catch (IOException e) {
      }
   }

   /**
    * The table is sized only on its first fill. Later calls overwrite that many entries, reading
    * two bytes per entry from data.
    */
   public final void readSpriteIndexTable(byte[] data) {
      if (this.tileIds == null) {
         this.tileIds = new short[data.length / 2];
      }

      for(int index = 0; index < this.tileIds.length; ++index) {
         this.tileIds[index] = GameUtils.readShort(data, index * 2);
      }

   }

   /**
    * Chunks accumulate in rleBuffer until rleOffset equals totalSize, which every call
    * must pass. The total only sizes the buffer on the first call. A negative total on that first
    * call is ignored.
    */
   public final void decodeTileGrid(byte[] chunk, int totalSize) {
      // Sized from setBounds' width and height if no grid exists yet.
      if (this.tileIndices == null) {
         this.tileIndices = new byte[this.width * this.height];
      }

      if (this.rleBuffer == null) {
         if (totalSize < 0) {
            return;
         }

         this.rleBuffer = new byte[totalSize];
         this.rleOffset = 0;
      }

      // A chunk that does not fit in the rest of the buffer is dropped, and the offset stays where
      // it was.
      if (this.rleOffset < 0 || this.rleOffset + chunk.length > this.rleBuffer.length) {
         return;
      }

      System.arraycopy(chunk, 0, this.rleBuffer, this.rleOffset, chunk.length);
      this.rleOffset = (short)(this.rleOffset + chunk.length);
      // Decoding starts only when the bytes gathered so far equal the totalSize given in this
      // call.
      if (this.rleOffset == totalSize) {
         // An empty stream is discarded without decoding, which leaves the grid as it was.
         if (this.rleBuffer.length == 0) {
            this.rleBuffer = null;
            return;
         }
         // run-length data: the first byte is the escape marker, followed by marker/count/value runs
         byte[] src = this.rleBuffer;
         byte[] dest = this.tileIndices;
         int srcLength = src.length;
         int srcPos = 0;
         int destPos = 0;
         byte marker = src[srcPos++];

         while(srcPos < srcLength) {
            byte literal;
            // A byte other than the marker is copied as it stands, and copying stops at the end of
            // the grid.
            if ((literal = src[srcPos++]) != marker) {
               if (destPos >= dest.length) {
                  break;
               }

               dest[destPos++] = literal;
               continue;
            }

            if (srcPos >= srcLength) {
               break;
            }

            // After a marker, a second marker stands for one literal marker byte. Any other byte
            // is an unsigned run count followed by the value to repeat. Example: marker 7 and
            // input 7,3,7,4,9,7,7 decode to 3,9,9,9,9,7.
            byte count = src[srcPos++];
            // A count with no value byte after it ends decoding.
            if (srcPos >= srcLength && count != marker) {
               break;
            }

            if (count == marker) {
               if (destPos >= dest.length) {
                  break;
               }

               dest[destPos++] = marker;
               continue;
            }

            // A count of 0 means a run as long as the marker's unsigned value. Example: marker 7
            // with count 0 repeats the value 7 times.
            if (count == 0) {
               count = marker;
            }

            byte value = src[srcPos++];
            int runLength = GameUtils.toUnsigned(count);

            // Runs are cut off at the end of the grid.
            for(int i = 0; i < runLength && destPos < dest.length; ++i) {
               dest[destPos++] = value;
            }
         }

         this.rleBuffer = null;
      }

   }

   /**
    * Chunks are appended in arrival order from offset 0. A chunk that would overflow the array is
    * dropped, and nothing marks the array as complete.
    */
   public final void readPassableBits(byte[] chunk) {
      if (this.passableBits == null) {
         this.passableBits = new byte[(this.width * height + 7) / 8];
         this.passableOffset = 0;
      }

      if (this.passableOffset < 0 || this.passableOffset + chunk.length > this.passableBits.length) {
         return;
      }

      System.arraycopy(chunk, 0, this.passableBits, this.passableOffset, chunk.length);
      this.passableOffset = (short)(this.passableOffset + chunk.length);
   }

   /**
    * Same accumulation as readPassableBits, for the per-cell flip bits that drawTileColumns reads.
    */
   public final void readFlipBits(byte[] chunk) {
      if (this.flipBits == null) {
         this.flipBits = new byte[(this.width * height + 7) / 8];
         this.flipOffset = 0;
      }

      if (this.flipOffset < 0 || this.flipOffset + chunk.length > this.flipBits.length) {
         return;
      }

      System.arraycopy(chunk, 0, this.flipBits, this.flipOffset, chunk.length);
      this.flipOffset = (short)(this.flipOffset + chunk.length);
   }

   public final boolean isInsideMap(int x, int y) {
      // With scroll bounds the test is on pixels against scrollMin and scrollMax. Without them the
      // pixel is converted to a tile and checked against the grid.
      if (this.hasScrollBounds()) {
         return x >= this.scrollMin.x && x < this.scrollMax.x && y >= this.scrollMin.y && y < this.scrollMax.y;
      } else {
          Point tile;
         return (tile = this.screenToTile(x, y)).x >= 0 && tile.x < this.width && tile.y >= 0 && tile.y < this.height;
      }
   }

   public final int toLocalX(int worldX) {
      return worldX - this.viewX;
   }

   public final int toLocalY(int worldY) {
      return worldY - this.viewY;
   }

   /**
    * Returns getSpriteType() of the cell's sprite, or 0 for an empty cell or a missing grid. The
    * hit tests raise an object's box by this amount. tx and ty are not range-checked.
    */
   public final int getTileHeight(int tx, int ty) {
      if (this.tileIndices == null) {
         return 0;
      } else {
         byte index;
         if ((index = this.tileIndices[ty * this.width + tx]) != -1) {
            return this.sprites[this.tileIds[index]].getSpriteType();
         } else {
            return 0;
         }
      }
   }

   /**
    * Gives the top corner of the cell's diamond. Example: with 20 x 10 tiles, cell (3,1) maps to
    * (originX + 20, originY + 20).
    */
   public final Point tileToScreen(int tx, int ty) {
      int x = halfTileWidth * (tx - ty) + this.originX;
      int y = halfTileHeight * (tx + ty) + this.originY;
      return new Point(x, y);
   }

   public final void tileToScreenInto(int tx, int ty, Point out) {
      out.setXY(halfTileWidth * (tx - ty) + this.originX, halfTileHeight * (tx + ty) + this.originY);
   }

   /**
    * First estimates the cell by dividing by the half-tile sizes; it then checks which edge of
    * that diamond the point lies past, using the width-to-height slope, and steps to the
    * neighbouring cell. Example, with origin (0,0) and 20 x 10 tiles: point (25,18) first gives
    * (2,0), whose top corner is (20,10). The point is in the lower half and 5 pixels right of the
    * corner, more than (10 + 10 - 1 - 18) * 2 = 2, so the result is (3,0).
    */
   public final Point screenToTile(int x, int y) {
      int slope = tileWidth / tileHeight;
      int tx = (x - this.originX) / halfTileWidth + (y - this.originY) / halfTileHeight >> 1;
      int ty = (y - this.originY) / halfTileHeight - (x - this.originX) / halfTileWidth >> 1;
     Point tilePos;
      if (y - (tilePos = this.tileToScreen(tx, ty)).y < halfTileHeight) {
         if (tilePos.x - x > (y - tilePos.y) * slope) {
            return new Point(tx - 1, ty);
         }

         if (x - tilePos.x > (y - tilePos.y) * slope) {
            return new Point(tx, ty - 1);
         }
      } else {
         if (tilePos.x - x > (tilePos.y + tileHeight - 1 - y) * slope) {
            return new Point(tx, ty + 1);
         }

         if (x - tilePos.x > (tilePos.y + tileHeight - 1 - y) * slope) {
            return new Point(tx + 1, ty);
         }
      }

      return new Point(tx, ty);
   }

   public final Point screenToTileLocal(int x, int y) {
      // Converts a screen point to world pixels by adding the view position.
      return this.screenToTile(x + this.viewX, y + this.viewY);
   }

   public final void setViewportOffset(int x, int y) {
      // Sets the buffer's wrap offsets directly. No tiles are redrawn.
      super.offsetX = (short)x;
      super.offsetY = (short)y;
   }

   /**
    * Redraws the whole buffer. The wrap and scroll offsets are reset so that buffer and view line
    * up, the buffer is cleared, and null is passed as the clear area because clearing is already
    * done. Nothing happens before the sprites are loaded.
    */
   private void refreshView() {
      if (this.sprites == null) {
         return;
      }

      super.offsetX = 0;
      super.offsetY = 0;
      this.scrollOffsetX = 0;
      this.scrollOffsetY = 0;
      graphics.setClip(0, 0, bufferWidth, bufferHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, bufferWidth, bufferHeight);
      scratchRectA.x = 0;
      scratchRectA.y = 0;
      scratchRectA.width = bufferWidth;
      scratchRectA.height = bufferHeight;
      this.drawTileColumns(0, 0, scratchRectA, null);
      // In focus mode the queued tiles are also baked into the buffer and covered with a panel,
      // since paint then draws nothing but the background.
      if (isFocusMode((byte)2)) {
         int count = this.activeTiles.size();

         for(int index = 0; index < count; ++index) {
            ((PositionedSprite)this.activeTiles.elementAt(index)).drawAt(graphics, this, tileWidth, tileHeight);
         }

         ImageLoader.drawPanel(graphics, 0, 0, bufferWidth, bufferHeight);
      }
   }

   /**
    * Takes object.layer and object.direction as the tile column and row. The view is placed so
    * that the cell's top corner lands at the screen centre, then clamped to the scroll bounds.
    */
   public final void centerOn(GameObject object) {
      this.viewX = (short)(halfTileWidth * (object.layer - object.direction) + this.originX - (MainCanvas.screenWidth >> 1));
      this.viewY = (short)(halfTileHeight * (object.layer + object.direction) + this.originY - (MainCanvas.screenHeight >> 1));
      if (this.hasScrollBounds()) {
         this.viewX = Math.max(this.viewX, this.scrollMin.x);
         this.viewX = Math.min(this.viewX, this.scrollMax.x - MainCanvas.screenWidth);
         this.viewY = Math.max(this.viewY, this.scrollMin.y);
         this.viewY = Math.min(this.viewY, this.scrollMax.y - MainCanvas.screenHeight);
      }

      // Target equals view, so updateScroll stays idle. The queued tiles are dropped so that the
      // full redraw can queue them again at the new position.
      this.targetX = this.viewX;
      this.targetY = this.viewY;
      this.activeTiles.removeAllElements();
      this.refreshView();
      this.dirty = true;
   }

   /**
    * halfWidth is the half-width and extent the height above the foot.
    */
   private boolean isOnScreen(DrawableObject object, int halfWidth, int extent) {
      // Uses world pixels relative to the view, so the foot must lie between 0 and bufferHeight
      // and the box must overlap horizontally.
      int localX = object.offsetX - this.viewX;
      int localY = object.offsetY - this.viewY;
      return localX + halfWidth >= 0 && localX - halfWidth <= bufferWidth && localY >= 0 && localY - extent <= bufferHeight;
   }

   /**
    * Returns the last-listed obstacle that is within one tile of (toX, toY) but not of (fromX,
    * fromY), that is, one newly reached by moving from the first cell to the second. Example:
    * moving from (5,5) to (7,5), an obstacle at (8,5) matches and one at (6,5) does not.
    */
   public final int findObstacleId(int fromX, int fromY, int toX, int toY) {
      for(int index = this.obstacles.size() - 1; index >= 0; --index) {
          GameObject obstacle = (GameObject)this.obstacles.elementAt(index);
         byte ox = obstacle.layer;
         byte oy = obstacle.direction;
         // Distances are per axis (Chebyshev), so diagonal neighbours count as within one tile.
         if ((fromX + 1 < ox || fromX - 1 > ox || fromY + 1 < oy || fromY - 1 > oy) && toX + 1 >= ox && toX - 1 <= ox && toY + 1 >= oy && toY - 1 <= oy) {
            return obstacle.getId();
         }
      }

      return 0;
   }

   /**
    * Returns the id of the last-listed obstacle within one tile of (x, y) on both axes, or 0 if
    * there is none.
    */
   public final int findObjectIdAt(int x, int y) {
      for(int index = this.obstacles.size() - 1; index >= 0; --index) {
          GameObject obstacle;
         byte ox;
         byte oy;
         if (x + 1 >= (ox = (obstacle = (GameObject)this.obstacles.elementAt(index)).layer) && x - 1 <= ox && y + 1 >= (oy = obstacle.direction) && y - 1 <= oy) {
            return obstacle.getId();
         }
      }

      return 0;
   }

   /**
    * Chebyshev distance: the larger of the two axis gaps is compared with range. Example: (3,4)
    * and (5,9) are 5 apart, so this holds for range 5 and fails for range 4.
    */
   private static boolean isWithinRange(GameObject a, GameObject b, int range) {
      int dx = Math.abs(a.layer - b.layer);
      int dy = Math.abs(a.direction - b.direction);
      return Math.max(dx, dy) > range ? false : true;
   }

   /**
    * Each object is tested against its own getSpriteHeight() as the range, measured from the
    * player.
    */
   private void updateVisibleList(Vector list) {
      for(int index = list.size() - 1; index >= 0; --index) {
         GameObject object;
         if (isWithinRange(object = (GameObject)list.elementAt(index), Player.getInstance(), object.getSpriteHeight())) {
            insertSorted(this.drawQueue, object);
         }
      }

   }

   /**
    * Starts from the queued tiles, already in depth order, then inserts every nearby object. The
    * focus object is kept while it stays within 3 tiles of GameState.player. Otherwise the first
    * match wins: props, then heroes the player can link with, then NPCs, then actors within 2
    * tiles that ResetHelper has no entry for. Props and actors are scanned from the end of their
    * lists.
    */
   public final void rebuildDrawList() {
      if (this.dirty) {
         this.dirty = false;
         int count = this.activeTiles.size();
         this.drawQueue.removeAllElements();

         for(int index = 0; index < count; ++index) {
            this.drawQueue.addElement(this.activeTiles.elementAt(index));
         }

         if (this.focusObject != null && !isWithinRange(this.focusObject, GameState.player, 3)) {
            this.focusObject = null;
         }

         for(int index = this.props.size() - 1; index >= 0; --index) {
            GameObject prop;
            if (isWithinRange(prop = (GameObject)this.props.elementAt(index), Player.getInstance(), prop.getSpriteHeight())) {
               insertSorted(this.drawQueue, prop);
            }

            if (this.focusObject == null && isWithinRange(prop, GameState.player, 3)) {
               this.focusObject = prop;
            }
         }

         count = this.heroes.size();

         GameObject object;
         for(int index = 0; index < count; ++index) {
            if (isWithinRange(object = (GameObject)this.heroes.elementAt(index), Player.getInstance(), object.getSpriteHeight())) {
               insertSorted(this.drawQueue, object);
            }

            if (this.focusObject == null && isWithinRange(object, GameState.player, 3) && GameState.player.canLinkWith(object)) {
               this.focusObject = object;
            }
         }

         count = this.npcs.size();

         for(int index = 0; index < count; ++index) {
            if (isWithinRange(object = (GameObject)this.npcs.elementAt(index), Player.getInstance(), object.getSpriteHeight())) {
               insertSorted(this.drawQueue, object);
            }

            if (this.focusObject == null && isWithinRange(object, GameState.player, 3)) {
               this.focusObject = object;
            }
         }

         // In initial mode 3, actors and their banners are neither drawn nor focusable. pickObject
         // and pickAt skip them the same way.
         if (MainScreen.initialMode != 3) {
            for(int index = this.actors.size() - 1; index >= 0; --index) {
                Hero actor;
               if (isWithinRange(actor = (Hero)this.actors.elementAt(index), Player.getInstance(), actor.getSpriteHeight())) {
                  insertSorted(this.drawQueue, actor);
                  // An actor's banner is drawn only while isFlagged() is false.
                  if (actor.commands != null && !actor.isFlagged()) {
                     insertSorted(this.drawQueue, actor.commands);
                  }
               }

               if (this.focusObject == null && !ResetHelper.hasEntry(actor.getId()) && isWithinRange(actor, GameState.player, 2)) {
                  this.focusObject = actor;
               }
            }
         }

         this.updateVisibleList(this.effects);
         this.updateVisibleList(this.projectiles);
         this.updateVisibleList(this.obstacles);
         // The player goes in last, so it is placed against every other entry in the queue.
         if (GameState.player != null) {
            insertSorted(this.drawQueue, GameState.player);
            Banner banner;
            if((banner = GameState.player.commands) != null && !GameState.player.isFlagged()){
                insertSorted(this.drawQueue, banner);
            }
         }

         this.listsChanged = true;
      }
   }

   /**
    * The hit box is 32 pixels wide around offsetX and runs from 35 pixels above to 5 below
    * offsetY, raised by the cell's tile height. Example: an object at (100,200) with lift 4 covers
    * x 84..116 and y 161..201. While the focus object is a LabelObject, only objects the player
    * can link with are hit.
    */
   private GameObject findObjectAt(int x, int y, Vector list) {
      for(int index = list.size() - 1; index >= 0; --index) {
         GameObject object = (GameObject)list.elementAt(index);
         int lift = this.getTileHeight(object.layer, object.direction);
         if (GameUtils.isInside(x, y, object.offsetX - 16, object.offsetX + 16, object.offsetY - 35 - lift, object.offsetY + 5 - lift)
               && (!(this.focusObject instanceof LabelObject) || GameState.player.canLinkWith(object))) {
            return object;
         }
      }

      return null;
   }

   /**
    * Returns the first hit in this priority order: props, actors, heroes, then NPCs. The screen
    * point is first converted to world pixels.
    */
   public final GameObject pickObject(int screenX, int screenY) {
      int x = screenX + this.viewX;
      int y = screenY + this.viewY;
      GameObject prop = this.findObjectAt(x, y, this.props);
      if (prop != null) {
         return prop;
      }

      GameObject actor;
      if (MainScreen.initialMode != 3 && (actor = this.findObjectAt(x, y, this.actors)) != null) {
         return actor;
      }

      GameObject hero;
      if ((hero = this.findObjectAt(x, y, this.heroes)) != null) {
         return hero;
      }

      return this.findObjectAt(x, y, this.npcs);
   }

   /**
    * Every object under the screen point, in pickObject's order (props, actors, heroes, NPCs),
    * each list from the last added.
    */
   public final Vector pickAt(int screenX, int screenY) {
      Vector result = new Vector();
      int x = screenX + this.viewX;
      int y = screenY + this.viewY;
      this.collectObjectsAt(x, y, this.props, result);
      if (MainScreen.initialMode != 3) {
         this.collectObjectsAt(x, y, this.actors, result);
      }

      this.collectObjectsAt(x, y, this.heroes, result);
      this.collectObjectsAt(x, y, this.npcs, result);
      return result;
   }

   // The hit test of findObjectAt, keeping every match.
   private void collectObjectsAt(int x, int y, Vector list, Vector result) {
      for(int index = list.size() - 1; index >= 0; --index) {
         GameObject object = (GameObject)list.elementAt(index);
         int lift = this.getTileHeight(object.layer, object.direction);
         if (GameUtils.isInside(x, y, object.offsetX - 16, object.offsetX + 16, object.offsetY - 35 - lift, object.offsetY + 5 - lift)
               && (!(this.focusObject instanceof LabelObject) || GameState.player.canLinkWith(object))) {
            result.addElement(object);
         }
      }

   }

   /**
    * Adds a pointer effect under a fixed key and stores the tile coordinates in growthStep and
    * baseRate, which paint reads back as the cell's column and row. pointerLayer exists only when
    * the canvas reports pointer events. A null result from addEffect leaves nothing to update.
    */
   public final void updatePointer(int effectKey, int tx, int ty) {
       Pet effect;
      if ((effect = this.pointerLayer.addEffect(2270000, 0, false)) != null) {
         effect.growthStep = (short)tx;
         effect.baseRate = (short)ty;
      }

   }

   /**
    * Draws the buffer shifted by the uncommitted scroll offsets. Outside focus mode it then draws
    * the pointer effects, the draw queue in order, and the optional grid.
    */
   public final void paint(Graphics g) {
      if (this.sprites == null) {
         return;
      }

      if (drawBackground) {
         super.drawWrapped(g, this.scrollOffsetX, this.scrollOffsetY);
      }

      if (!isFocusMode((byte)2)) {
         if (this.pointerLayer != null) {
            Vector pointerEffects = this.pointerLayer.effects;

            // Effects are positioned at their cell's top corner in screen space. Iterating
            // backward keeps removals from skipping entries, and an effect is removed once it is
            // not locked and isReady() holds.
            for(int index = pointerEffects.size() - 1; index >= 0; --index) {
               Pet effect = (Pet)pointerEffects.elementAt(index);
               effect.draw(halfTileWidth * (effect.growthStep - effect.baseRate) + this.originX - this.viewX, halfTileHeight * (effect.growthStep + effect.baseRate) + this.originY - this.viewY, g);
               if (!effect.isLocked() && effect.isReady()) {
                  pointerEffects.removeElement(effect);
               }
            }
         }

         if (useIsoRendering) {
            // Advances the shared animation frame counter once per paint, wrapping below 127.
            CompositeSprite.frameIndex = (byte)((CompositeSprite.frameIndex + ImageLoader.spriteCount) % 127);
            int count = this.drawQueue.size();

            for(int index = 0; index < count; ++index) {
               ((DrawableObject)this.drawQueue.elementAt(index)).draw(g, this);
            }
         } else {
            Player.getInstance().draw(g, this);
         }

         if (showGrid) {
            // debug overlay: tile outlines, with a cross on passable tiles
            int viewLeft = this.viewX;
            int viewTop = this.viewY;
            // The visible tile range comes from the screen's four corners, each converted to a
            // cell and clamped to the grid.
            int minX = Math.max(this.screenToTile(viewLeft, viewTop).x, 0);
            int minY = Math.max(this.screenToTile(viewLeft + MainCanvas.screenWidth, viewTop).y, 0);
            int maxX = Math.min(this.screenToTile(viewLeft + MainCanvas.screenWidth, viewTop + MainCanvas.screenHeight).x, this.width - 1);
            int maxY = Math.min(this.screenToTile(viewLeft, viewTop + MainCanvas.screenHeight).y, this.height - 1);

            for(int tx = minX; tx < maxX; ++tx) {
               for(int ty = minY; ty < maxY; ++ty) {
                  int x = halfTileWidth * (tx - ty) + this.originX - this.viewX;
                  int y = halfTileHeight * (tx + ty) + this.originY - this.viewY;
                  Point point = new Point(x, y);
                  // Cells more than one tile off screen are skipped.
                  if (point.x >= -tileWidth && point.y >= -tileHeight && point.x <= MainCanvas.screenWidth + tileWidth && point.y <= MainCanvas.screenHeight + tileHeight) {
                     if (this.isPassable(tx, ty)) {
                        g.setColor(GameConfig.passableColor);
                        g.drawLine(point.x, point.y - halfTileHeight, point.x, point.y + halfTileHeight);
                        g.drawLine(point.x - halfTileWidth, point.y, point.x + halfTileWidth, point.y);
                     }

                     g.setColor(GameConfig.gridColor);
                     g.drawLine(point.x - halfTileWidth, point.y, point.x, point.y - halfTileHeight);
                     g.drawLine(point.x - halfTileWidth, point.y, point.x, point.y + halfTileHeight);
                     g.drawLine(point.x + halfTileWidth, point.y, point.x, point.y - halfTileHeight);
                     g.drawLine(point.x + halfTileWidth, point.y, point.x, point.y + halfTileHeight);
                  }
               }
            }
         }
      }
   }

   // Inserts obj into dest keeping isometric back-to-front draw order for overlapping footprints.
   private static void insertSorted(Vector dest, DrawableObject obj) {
      int vectorSize = dest.size();
      byte objX = obj.layer;
      byte objY = obj.direction;
      int insertIndex = -1;
      int j;
      for (j = 0; j < vectorSize; j++) {
         DrawableObject other = (DrawableObject) dest.elementAt(j);
         byte otherX = other.layer;
         byte otherY = other.direction;
         // The x ranges of the two footprints overlap, each covering layer - widthCells + 1 up to
         // layer. Example: with widthCells 1 for both, that means the same column, and obj at
         // (4,2) goes before another at (4,5) because its row is further back.
         if (objX - obj.widthCells + 1 - otherX <= 0 && otherX - other.widthCells + 1 - objX <= 0) {
            if (objY < otherY) {
               int target = j;
               // Moves the insertion point back past earlier entries on the same diagonal (layer +
               // direction) as other. It stops at an entry on a different diagonal that obj should
               // not precede, or at the point obj already has to follow.
               for (int k = j - 1; k >= 0; k--) {
                  DrawableObject prev = (DrawableObject) dest.elementAt(k);
                  if (otherX + otherY != prev.layer + prev.direction && objX + objY >= prev.layer + prev.direction || k <= insertIndex) {
                     break;
                  }
                  target = k;
               }
               insertIndex = -1;
               dest.insertElementAt(obj, target);
               break;
            }
            // obj is in front of other, so it must come after other and after any later entries on
            // other's diagonal, up to the first entry it should precede.
            insertIndex = j;
            for (int k = j + 1; k < vectorSize; k++) {
               DrawableObject next = (DrawableObject) dest.elementAt(k);
               if (otherX + otherY != next.layer + next.direction && objX + objY <= next.layer + next.direction) {
                  break;
               }
               insertIndex = k;
            }
         } else if (objY - obj.heightCells + 1 - otherY <= 0 && otherY - other.heightCells + 1 - objY <= 0) {
            if (objX < otherX) {
               int target = j;
               for (int k = j - 1; k >= 0; k--) {
                  DrawableObject prev = (DrawableObject) dest.elementAt(k);
                  if (otherX + otherY != prev.layer + prev.direction && objX + objY >= prev.layer + prev.direction || k <= insertIndex) {
                     break;
                  }
                  target = k;
               }
               insertIndex = -1;
               dest.insertElementAt(obj, target);
               break;
            }
            insertIndex = j;
            for (int k = j + 1; k < vectorSize; k++) {
               DrawableObject next = (DrawableObject) dest.elementAt(k);
               if (otherX + otherY != next.layer + next.direction && objX + objY <= next.layer + next.direction) {
                  break;
               }
               insertIndex = k;
            }
         }
      }

      // insertIndex is the last entry obj has to follow, so obj goes right after it.
      if (insertIndex != -1) {
         if (insertIndex >= vectorSize - 1) {
            dest.addElement(obj);
         } else {
            dest.insertElementAt(obj, insertIndex + 1);
         }
         return;
      }

      // If obj overlaps nothing, it is placed by diagonal alone, before the first entry with a
      // larger layer + direction. Example: obj at (2,3) with sum 5 in a queue with sums 4, 5, 6
      // goes before the 6.
      if (j >= vectorSize) {
         int k;
         for (k = 0; k < vectorSize; k++) {
            DrawableObject other = (DrawableObject) dest.elementAt(k);
            if (objX + objY < other.layer + other.direction) {
               dest.insertElementAt(obj, k);
               break;
            }
         }

         if (k >= vectorSize) {
            dest.addElement(obj);
         }
      }
   }

   public final int getLevelCode() {
      return this.levelCode;
   }

   public final String getMapName() {
      return this.mapName;
   }

   /**
    * Jumps the view straight to the target, skipping the scroll steps, and redraws with the tiles
    * baked into the buffer.
    */
   public final void enterFocusMode() {
      flags = (byte)(flags | 2);
      this.viewX = this.targetX;
      this.viewY = this.targetY;
      this.refreshView();
   }

   public final void exitFocusMode() {
      // Redraws only when focus mode was on, so repeated calls cost nothing.
      if ((flags & 2) != 0) {
         flags &= -3;
         this.refreshView();
      }

   }

   /**
    * Tests the focus bit (value 2) of the static flags.
    */
   public static boolean isFocusMode(byte mask) {
      return (flags & 2) != 0;
   }

   /**
    * Uses the objects' screenX and screenY, which must lie strictly inside the current screen
    * rectangle.
    */
   private void collectVisible(Vector list) {
      int count = list.size();

      for(int index = 0; index < count; ++index) {
          GameObject object;
         if ((object = (GameObject)list.elementAt(index)).screenX > this.viewX && object.screenX < this.viewX + MainCanvas.screenWidth && object.screenY > this.viewY && object.screenY < this.viewY + MainCanvas.screenHeight) {
            this.visibleObjects.addElement(object);
         }
      }

   }

   /**
    * When the lists have changed, rebuilds the candidates: props, actors and NPCs on screen, plus
    * on-screen heroes the player can link with (tested on offsetX/offsetY instead). It sorts them
    * nearest first and restarts the cycle. Each call then focuses the next candidate in turn.
    * Example: with 3 candidates, calls focus indexes 0, 1, 2, 0 and so on.
    */
   public final void updateCycle() {
      int count;
      if (this.listsChanged) {
         this.listsChanged = false;
         this.visibleObjects.removeAllElements();
         this.collectVisible(this.props);
         this.collectVisible(this.actors);
         this.collectVisible(this.npcs);
         count = this.heroes.size();

         for(int index = 0; index < count; ++index) {
             GameObject hero;
            if ((hero = (GameObject)this.heroes.elementAt(index)).offsetX > this.viewX && hero.offsetX < this.viewX + MainCanvas.screenWidth && hero.offsetY > this.viewY && hero.offsetY < this.viewY + MainCanvas.screenHeight && GameState.player.canLinkWith(hero)) {
               this.visibleObjects.addElement(hero);
            }
         }

         count = this.visibleObjects.size();

         // bubble sort by distance to the hero
         while(count > 0) {
            for(int index = 0; index < count - 1; ++index) {
               if (this.distanceToHero(index, this.visibleObjects) > this.distanceToHero(index + 1, this.visibleObjects)) {
                  // Swaps a pair by inserting a copy two places ahead and removing the original.
                  // Example: [A,B] becomes [A,B,A] and then [B,A].
                  this.visibleObjects.insertElementAt(this.visibleObjects.elementAt(index), index + 2);
                  this.visibleObjects.removeElementAt(index);
               }
            }

            --count;
         }

         this.cycleIndex = 0;
      }

      if (this.visibleObjects.size() == 0) {
         return;
      }

      if (this.cycleIndex < this.visibleObjects.size()) {
         this.focusObject = (GameObject)this.visibleObjects.elementAt(this.cycleIndex);
      }

      ++this.cycleIndex;
      this.cycleIndex %= this.visibleObjects.size();
   }

   /**
    * Squared distance in pixels between the top corners of the player's cell and the object's
    * cell, so no square root is needed. Example: gaps of 20 and 5 give 425.
    */
   private int distanceToHero(int index, Vector list) {
      Point heroPos = this.tileToScreen(Player.getInstance().layer, Player.getInstance().direction);
      short heroX = heroPos.x;
      short heroY = heroPos.y;
      DrawableObject object = (GameObject)list.elementAt(index);
      Point pos = this.tileToScreen(object.layer, object.direction);
      short objX = pos.x;
      short objY = pos.y;
      int dx;
      if ((dx = objX - heroX) < 0) {
         dx = -dx;
      }

      int dy;
      if ((dy = objY - heroY) < 0) {
         dy = -dy;
      }

      return dx * dx + dy * dy;
   }

   public final void markDirty() {
      this.dirty = true;
   }

   /**
    * Removes only the first match. It clears the focus if that object was removed and marks the
    * draw list stale.
    */
   private boolean removeById(Vector list, int id) {
      int count = list.size();

      for(int index = 0; index < count; ++index) {
          GameObject object;
         if ((object = (GameObject)list.elementAt(index)).getId() == id) {
            list.removeElementAt(index);
            if (this.focusObject == object) {
               this.focusObject = null;
            }

            this.dirty = true;
            return true;
         }
      }

      return false;
   }

   private static GameObject findById(Vector list, int id) {
      int count = list.size();

      for(int index = 0; index < count; ++index) {
          GameObject object;
         if ((object = (GameObject)list.elementAt(index)).getId() == id) {
            return object;
         }
      }

      return null;
   }

   /**
    * Any entry with the same id is dropped first, so the list keeps one entry per id with the
    * newest at the end. dirty is set even when nothing was replaced.
    */
   private void replaceById(Vector list, GameObject object) {
      this.removeById(list, object.getId());
      list.addElement(object);
      this.dirty = true;
   }

   public final void addHero(LabelObject hero) {
      this.replaceById(this.heroes, hero);
   }

   /**
    * Returns the hero whose id equals selectedId, or null if none does.
    */
   public final LabelObject getSelectedHero() {
      for(int index = 0; index < this.heroes.size(); ++index) {
         LabelObject hero;
         if ((hero = (LabelObject)this.heroes.elementAt(index)).getId() == this.selectedId) {
            return hero;
         }
      }

      return null;
   }

   public final void removeHero(int id) {
      this.removeById(this.heroes, id);
   }

   public final void wakeNpcs() {
      for(int index = 0; index < this.npcs.size(); ++index) {
          GameObject npc;
         // Each NPC must be a Structure. Animation is advanced only while isAnimationReady()
         // holds, and an NPC that stops being ready after an advance falls back to its idle frame.
         if ((npc = (Structure)this.npcs.elementAt(index)).isAnimationReady() && npc.updateAnimation() && !npc.isAnimationReady()) {
            npc.setIdleFrame();
         }
      }

   }

   public final Structure getNpcById(int id) {
      return (Structure)findById(this.npcs, id);
   }

   public final void addNnpc(Structure npc) {
      this.replaceById(this.npcs, npc);
   }

   public final void removeNpc(int id) {
      this.removeById(this.npcs, id);
   }

   public final Tower getPropById(int id) {
      return (Tower)findById(this.props, id);
   }

   public final void addProp(Tower prop) {
      // Props whose attribute 7 has bit 2 set go to the effects list rather than props. Such
      // entries are drawn but cannot be picked or focused.
      if ((2 & prop.getAttribute((byte)7)) != 0) {
         this.replaceById(this.effects, prop);
      } else {
         this.replaceById(this.props, prop);
      }
   }

   /**
    * Tries props first and falls back to effects, because addProp may have put the entry in either
    * list.
    */
   public final void removeProp(int id) {
      if (this.removeById(this.props, id)) {
         return;
      }

      this.removeById(this.effects, id);
   }

   public final void removeActor(int id) {
      // Works on the obstacles list.
      this.removeById(this.obstacles, id);
   }

   public final void addObstacle(GameObject obstacle) {
      // Unlike the other add methods, this neither replaces an entry with the same id nor marks
      // the draw list stale.
      this.obstacles.addElement(obstacle);
   }

   public final Vector getObjects() {
      // Returns the live actors list itself.
      return this.actors;
   }

   public final Hero getObjectById(int id) {
      return (Hero)findById(this.actors, id);
   }

   public final Hero findObject(int heroId, boolean isActive) {
      // The player is matched by id before the actors list is searched. isActive does not affect
      // the result.
      if (heroId == Player.getInstance().getId()) {
         return Player.getInstance();
      } else {
         return (Hero)findById(this.actors, heroId);
      }
   }

   /**
    * Creates and appends a new Hero at the given position only when no actor has this id.
    */
   public final Hero getOrCreateObject(int id, int x, int y) {
      Hero hero = this.getObjectById(id);
      if (hero == null) {
         hero = new Hero(id, (byte)0, x, y, true);
         this.actors.addElement(hero);
         this.dirty = true;
      }

      return hero;
   }

   public final void removeObject(int id) {
      this.removeById(this.actors, id);
   }

   /**
    * Calls releasePath on the player if the id is the player's, otherwise on the first actor with
    * that id.
    */
   public final void activateObject(int id) {
      if (id == Player.getInstance().getId()) {
         Player.getInstance().releasePath();
      } else {
         int size = this.actors.size();

         for(int i = 0; i < size; ++i) {
             Hero hero;
            if ((hero = (Hero)this.actors.elementAt(i)).getId() == id) {
               hero.releasePath();
               return;
            }
         }
      }

   }

   /**
    * Only visible actors are advanced. One whose canAnimate() returns false is hidden, and from
    * then on it is skipped.
    */
   public final void updateObjects() {
      for(int i = 0; i < this.actors.size(); ++i) {
         Hero hero;
         if ((hero = (Hero)this.actors.elementAt(i)).visible) {
            if (hero.updateAnimation() && !hero.isAnimationReady()) {
               hero.setIdleFrame();
            }

            if (!hero.canAnimate()) {
               hero.visible = false;
            }
         }
      }

   }

   /**
    * Removes objects more than 20 tiles from (x, y) on either axis. Backward iteration keeps
    * removal from skipping entries.
    */
   private void removeDistant(Vector list, int x, int y) {
      for(int index = list.size() - 1; index >= 0; --index) {
          GameObject object;
         if (Math.abs(x - (object = (GameObject)list.elementAt(index)).layer) > 20 || Math.abs(y - object.direction) > 20) {
            list.removeElementAt(index);
            this.dirty = true;
         }
      }

   }

   /**
    * Prunes six lists around the given cell. Obstacles are left untouched.
    */
   public final void removeFarObjects(int x, int y) {
      this.removeDistant(this.actors, x, y);
      this.removeDistant(this.props, x, y);
      this.removeDistant(this.effects, x, y);
      this.removeDistant(this.heroes, x, y);
      this.removeDistant(this.npcs, x, y);
      this.removeDistant(this.projectiles, x, y);
   }

   /**
    * With scroll bounds it adds two points, the first and last scrollable corners. Otherwise it
    * adds the map's four corners in the order top, bottom, left, right, each scaled down by scale.
    * The returned span is the unscaled x distance between the last two points added. Example: a 30
    * x 20 map with halfTileWidth 10 gives 10 * (29 + 19) = 480.
    */
   public final int collectCorners(int scale, Vector corners) {
      corners.removeAllElements();
      int span;
     Point second;
      Point first;
      if (this.hasScrollBounds()) {
         first = this.tileToScreen(0, this.boundsOffset);
         corners.addElement(first.scaledDown(scale));
         second = this.tileToScreen(this.width - 1, this.height - this.boundsOffset - 1);
         corners.addElement(second.scaledDown(scale));
         span = second.x - first.x;
      } else {
         first = this.tileToScreen(0, 0);
         corners.addElement(first.scaledDown(scale));
         second = this.tileToScreen(this.width - 1, this.height - 1);
         corners.addElement(second.scaledDown(scale));
         first = this.tileToScreen(0, this.height - 1);
         corners.addElement(first.scaledDown(scale));
         second = this.tileToScreen(this.width - 1, 0);
         corners.addElement(second.scaledDown(scale));
         span = second.x - first.x;
      }

      return span;
   }

   /**
    * Example: a 30 x 20 map with halfTileWidth 10 spans 500 pixels, the width of its diamond
    * including one extra tile.
    */
   public final int getIsoSpan() {
      return halfTileWidth * (this.width + height);
   }

   static {
      // The halves are fixed here once. Changing tileWidth/tileHeight later leaves them stale.
      halfTileWidth = (byte)(tileWidth >> 1);
      halfTileHeight = (byte)(tileHeight >> 1);
   }
}
