/*
 * Parses a packed binary sprite format into three layers and draws one frame of a group with
 * Graphics. Points are image source rectangles, shapes are lists of transformed and offset points,
 * and groups list shape ids per frame. getSprite serves id 100000 from a preloaded default;
 * otherwise it checks spriteCache, then sourceCache, then loads "<resourcePaths[3]><id>.dat" and
 * stores the result in sourceCache. Ids with no resource are recorded in missingIds and never
 * opened again. Each sheet is a Timeout whose start time drawShape refreshes, and evictExpired
 * drops expired sheets from each cache when that cache's interval timer fires.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet extends Timeout {
	/**
	 * Built only when buildIndex is set; maps a 4-byte group key to its group index for
	 * lookupIndex.
	 */
	private IntHashtable indexMap;
	private int spriteId;
	private byte groupCount;
	/**
	 * Default image id per slot, used by drawShape when entryMap gives none; set to 0 after a
	 * failed draw so the slot is skipped later.
	 */
	private int[] entryValues;
	private short pointCount;
	/**
	 * Parallel per-point arrays: the slot that selects the image, and the x, y, width and height
	 * of the source rectangle.
	 */
	private byte[] pointSlots;
	private short[] pointX;
	private short[] pointY;
	private short[] pointWidth;
	private short[] pointHeight;
	/**
	 * Parallel per-shape arrays over its parts: point index, transform 0..7, and signed x and y
	 * offsets.
	 */
	private short[][] shapePoints;
	private byte[][] shapeTransforms;
	private byte[][] shapeOffsetX;
	private byte[][] shapeOffsetY;
	/**
	 * Per group, the shape id of each frame.
	 */
	private short[][] groupShapes;
	/**
	 * Interval timers for evictExpired: smallBuffer governs sourceCache and largeBuffer governs
	 * spriteCache.
	 */
	private static Timeout largeBuffer = new Timeout(600000);
	public static KeyValueIterator spriteCache = new KeyValueIterator();
	private static StringBuffer pathBuilder = new StringBuffer();
	private static Timeout smallBuffer = new Timeout(30000);
	private static KeyValueIterator sourceCache = new KeyValueIterator();
	private static IntHashtable missingIds = new IntHashtable();
	/**
	 * Must stay the last static field: loadSprite uses pathBuilder and missingIds, and any field
	 * declared after this one would still be null during the call.
	 */
	private static SpriteSheet defaultSprite = loadSprite(100000, true);

	public SpriteSheet(int spriteId, byte[] data, boolean buildIndex, int timeout) {
		super(timeout);
		this.spriteId = spriteId;
		if (data != null) {
			// header: bytes 2..5 hold packed counts, bytes 6..7 are skipped
			int offset = 2;
			++offset;
			int header = GameUtils.toUnsigned(data[2]);
			// The low 6 bits of byte 2 give groupCount, which sizes entryValues. Its top 2 bits
			// are the low bits of pointCount, whose higher bits come from byte 3. For example,
			// bytes 0xC5 and 0x01 give 5 entries and (1<<2)|3 = 7 points.
			this.groupCount = (byte) (header & 63);
			++offset;
			this.pointCount = (short) (GameUtils.toUnsigned(data[3]) << 2 | header >> 6);
			++offset;
			int shapeCount = GameUtils.toUnsigned(data[4]);
			++offset;
			int groupTotal = GameUtils.toUnsigned(data[5]);
			++offset;
			++offset;
			this.entryValues = new int[this.groupCount];

			int i;
			// Entry values are 4-byte ints starting at offset 8.
			for (i = 0; i < this.groupCount; ++i) {
				this.entryValues[i] = GameUtils.readInt(data, offset);
				offset += 4;
			}

			this.pointSlots = new byte[this.pointCount];
			this.pointX = new short[this.pointCount];
			this.pointY = new short[this.pointCount];
			this.pointWidth = new short[this.pointCount];
			this.pointHeight = new short[this.pointCount];

			// Each point record is 5 bytes: the slot, then x, y, width and height as unsigned
			// bytes.
			for (i = 0; i < this.pointCount; ++i) {
				this.pointSlots[i] = data[offset++];
				this.pointX[i] = GameUtils.toUnsignedShort(data[offset++]);
				this.pointY[i] = GameUtils.toUnsignedShort(data[offset++]);
				this.pointWidth[i] = GameUtils.toUnsignedShort(data[offset++]);
				this.pointHeight[i] = GameUtils.toUnsignedShort(data[offset++]);
			}

			this.shapePoints = new short[shapeCount][];
			this.shapeTransforms = new byte[shapeCount][];
			this.shapeOffsetX = new byte[shapeCount][];
			this.shapeOffsetY = new byte[shapeCount][];

			// Each shape is a part-count byte followed by 4 bytes per part.
			for (i = 0; i < shapeCount; ++i) {
				int partCount = GameUtils.toUnsigned(data[offset++]);
				this.shapePoints[i] = new short[partCount];
				this.shapeTransforms[i] = new byte[partCount];
				this.shapeOffsetX[i] = new byte[partCount];
				this.shapeOffsetY[i] = new byte[partCount];

				for (int j = 0; j < partCount; ++j) {
					// low 3 bits: transform, remaining bits: point index
					int packedLow = GameUtils.toUnsigned(data[offset++]);
					int packedHigh = GameUtils.toUnsigned(data[offset++]);
					this.shapeTransforms[i][j] = (byte) (packedLow & 7);
					// For example, packedLow 0x2B and packedHigh 0x01 give transform 3 and point
					// (1<<5)|5 = 37.
					this.shapePoints[i][j] = (short) (packedHigh << 5 | packedLow >> 3);
					this.shapeOffsetX[i][j] = data[offset++];
					this.shapeOffsetY[i][j] = data[offset++];
				}
			}

			if (buildIndex) {
				this.indexMap = new IntHashtable(6);
			}

			this.groupShapes = new short[groupTotal][];

			// Each group record is a frame-count byte, a 4-byte key, then 2 bytes per frame; only
			// the first of those 2 bytes is used as the shape id.
			for (i = 0; i < groupTotal; ++i) {
				int frameCount = GameUtils.toUnsigned(data[offset++]);
				if (buildIndex) {
					int key = GameUtils.readInt(data, offset);
					this.indexMap.put(key, new Integer(i));
				}

				offset += 4;
				this.groupShapes[i] = new short[frameCount];

				for (int j = 0; j < frameCount; ++j) {
					this.groupShapes[i][j] = GameUtils.toUnsignedShort(data[offset++]);
					++offset;
				}
			}
		}
	}

	public final boolean isEmpty() {
		// True when the sheet was built from null data, since groupShapes is assigned only while
		// parsing.
		return this.groupShapes == null;
	}

	public final int getSpriteId() {
		return this.spriteId;
	}

	public final int getGroupCount() {
		return this.groupCount;
	}

	public final int getEntryValue(int nIndex) {
		return this.entryValues[nIndex];
	}

	public final int getShapeCount(int nGroup) {
		if (nGroup >= this.groupShapes.length) {
			return 0;
		} else {
			return this.groupShapes[nGroup].length;
		}
	}

	public final int lookupIndex(int nKey) {
		// Returns -1 when no index was built or the key is absent.
		if (this.indexMap == null) {
			return -1;
		} else {
			Integer index;
			return (index = (Integer) this.indexMap.get(nKey)) == null ? -1 : index;
		}
	}

	/**
	 * Reads only the first frame's shape and its shapeOffsetY values, and returns the most
	 * negative offset as a positive amount, or 0 if none is negative; offsets {3, -7, -2} give 7.
	 */
	public final int getLeftExtent(int nGroup) {
		if (this.groupShapes == null) {
			return 0;
		} else if (nGroup >= this.groupShapes.length) {
			return 0;
		} else {
			byte minOffset = 0;
			if (this.groupShapes[nGroup].length == 0) {
				return 0;
			} else {
				short shape = this.groupShapes[nGroup][0];
				byte[] offsets = this.shapeOffsetY[shape];

				for (int i = offsets.length - 1; i >= 0; --i) {
					if (offsets[i] < minOffset) {
						minOffset = offsets[i];
					}
				}

				return Math.max(-minOffset, 0);
			}
		}
	}

	public final void drawShape(int xPos, int yPos, Graphics graphics, int nGroup, int nShape, Vector entryMap, byte flipMode) {
		// Out-of-range group or frame indexes draw nothing, but the timeout is still refreshed.
		super.startTime = System.currentTimeMillis();
		if (nGroup >= 0 && nGroup < this.groupShapes.length) {
			if (nShape >= 0 && nShape < this.groupShapes[nGroup].length) {
				short shape = this.groupShapes[nGroup][nShape];
				short[] points = this.shapePoints[shape];
				byte[] transforms = this.shapeTransforms[shape];
				byte[] offsetsX = this.shapeOffsetX[shape];
				byte[] offsetsY = this.shapeOffsetY[shape];
				int count = points.length;

				for (int i = 0; i < count; ++i) {
					short point = points[i];
					byte slot;
					int imageId;
					// The image id comes from entryMap at the point's slot when present and
					// non-null, otherwise from entryValues; id 0 skips the part.
					if ((slot = this.pointSlots[point]) < entryMap.size() && entryMap.elementAt(slot) != null) {
						Integer entry;
						imageId = (entry = (Integer) entryMap.elementAt(slot)).intValue();
					} else {
						imageId = this.entryValues[slot];
					}

					if (imageId != 0) {
						short width = this.pointWidth[point];
						short height = this.pointHeight[point];
						byte transform = transforms[i];
						int dx = offsetsX[i];
						byte dy = offsetsY[i];
						// horizontal flip: mirror the offset and swap the transform
						if (2 == flipMode) {
							switch (transform) {
							case 0:
								// Mirrors the part about the anchor: offset 4 with width 10
								// becomes -14. Cases 4..7 use the point's height instead of its
								// width.
								dx = -dx - width;
								transform = 2;
								break;
							case 1:
								dx = -dx - width;
								transform = 3;
								break;
							case 2:
								dx = -dx - width;
								transform = 0;
								break;
							case 3:
								dx = -dx - width;
								transform = 1;
								break;
							case 4:
								dx = -dx - height;
								transform = 5;
								break;
							case 5:
								dx = -dx - height;
								transform = 4;
								break;
							case 6:
								dx = -dx - height;
								transform = 7;
								break;
							case 7:
								dx = -dx - height;
								transform = 6;
							}
						}

						try {
							ImageSprite image;
							if ((image = ImageLoader.getImage(imageId)) != null) {
								image.drawClipped(graphics, this.pointX[point], this.pointY[point], width, height, transform,
										xPos + dx, yPos + dy);
							} else {
								// If the image is not loaded, the id is recorded in secondaryCache
								// and request 1502 is sent only the first time; the part is simply
								// not drawn now.
								PersistentCache cache = ImageLoader.secondaryCache;
								int imageId2 = imageId;
								boolean isNew = (Point2D) cache.entries.get(imageId2) == null;
								if (isNew) {
									Point2D point2 = new Point2D();
									point2.x = imageId2;
									cache.entries.put(imageId2, point2);
								}

								// request the missing image only once
								if (isNew) {
									PacketList.sendByteArray(1502, (byte) 2, new int[] { imageId });
								}
							}
						} catch (Exception e) {
							// Any draw failure zeroes the id at whichever source supplied it, so
							// later draws skip that part.
							if (slot < entryMap.size() && entryMap.elementAt(slot) != null) {
								entryMap.setElementAt(new Integer(0), slot);
							} else {
								this.entryValues[slot] = 0;
							}
						}
					}
				}

			}
		}
	}

	public static void evictExpired() {
		// reset returns the entry count, and nextKey then walks the cached sheets one at a time.
		if (smallBuffer.fireIfExpired()) {
			int count = sourceCache.reset();

			for (int i = 0; i < count; ++i) {
				SpriteSheet sprite;
				if ((sprite = (SpriteSheet) sourceCache.nextKey()).isExpired()) {
					sourceCache.remove(sprite.spriteId);
				}
			}
		}

		if (largeBuffer.fireIfExpired()) {
			int count = spriteCache.reset();

			for (int i = 0; i < count; ++i) {
				SpriteSheet sprite;
				if ((sprite = (SpriteSheet) spriteCache.nextKey()).isExpired()) {
					IntHashtable cache = spriteCache;
					cache.remove(sprite.spriteId);
				}
			}
		}
	}

	private static SpriteSheet loadSprite(int spriteId, boolean buildIndex) {
		// Ids recorded as missing return null without touching the resources; a resource that
		// fails to open records its id.
		if (missingIds.containsKey(spriteId)) {
			return null;
		} else {
			pathBuilder.delete(0, pathBuilder.length());
			pathBuilder.append(Config.resourcePaths[3]);
			pathBuilder.append(spriteId);
			pathBuilder.append(".dat");
			InputStream stream;
			if ((stream = Config.openResource(pathBuilder.toString())) == null) {
				missingIds.put(new Integer(spriteId).intValue(), new Integer(spriteId));
				return null;
			} else {
				byte[] data = null;

				try {
					// The whole file is read into a buffer sized by available(). If available()
					// throws, data stays null and an empty sprite is built.
					data = new byte[stream.available()];
					new DataInputStream(stream).readFully(data);
					stream.close();
				} catch (IOException e) {
				}

				// Loaded sheets get a 30000 ms timeout.
				SpriteSheet sprite = new SpriteSheet(spriteId, data, buildIndex, 30000);
				System.gc();
				return sprite;
			}
		}
	}

	/**
	 * loadHash only affects sheets loaded by this call. Empty sheets found in spriteCache yield
	 * null, while sheets from sourceCache are returned as they are, and any exception yields null.
	 */
	public static SpriteSheet getSprite(int spriteId, boolean loadHash) {
		if (100000 == spriteId) {
			return defaultSprite;
		} else {
			try {
				SpriteSheet cachedSprite = (SpriteSheet) spriteCache.get(spriteId);
				if (cachedSprite != null) {
					if (cachedSprite.isEmpty()) {
						return null;
					}
					return cachedSprite;
				}

				SpriteSheet source = (SpriteSheet) sourceCache.get(spriteId);
				if (source != null) {
					return source;
				}

				// Newly loaded sheets are stored in sourceCache, not spriteCache.
				SpriteSheet loadedSprite = loadSprite(spriteId, loadHash);
				if (loadedSprite != null) {
					sourceCache.put(spriteId, loadedSprite);
				}
				return loadedSprite;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
