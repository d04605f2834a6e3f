/*
 * Turns image ids into drawable sprites and draws them, including framed, nine-slice, bar and row
 * layouts built from a few part images. getImage checks a one-entry memo, then spriteCache, and
 * only then calls loadImage. loadImage tries the two PersistentCaches before reading the id's
 * record from the index that loadImageIndex loads. That record points into a sheet resource
 * holding a 22-byte header, an RGB565 palette and pixel data. writePng wraps these into a full
 * indexed PNG in the shared decodeBuffer, which ImageSprite then decodes. loadImageIndex must run
 * before any lookup, and evictExpired sweeps spriteCache only when its pool timer fires.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * Sprites already decoded, keyed by image id; in the code here, entries are removed only by
     * evictExpired.
     */
    private static KeyValueIterator spriteCache = new KeyValueIterator();
    /**
     * Gates evictExpired, so a sweep runs only when fireIfExpired reports true.
     */
    private static Timeout expiringPool = new Timeout(30000);
    public static int spriteCount;
    private static int maxBytes = 256000;
    /**
     * Both caches get the same maxBytes; loadImage consults dataCache first and secondaryCache
     * second, and preload registers ids only in dataCache.
     */
    public static PersistentCache dataCache = new PersistentCache(maxBytes);
    public static PersistentCache secondaryCache = new PersistentCache(maxBytes);
    /**
     * Sorted 7-byte records: an int id, one byte naming the sheet file, and a short byte offset of
     * the image inside that sheet.
     */
    private static byte[] indexData;
    /**
     * Output buffer shared by every loadImage call; it grows when a PNG needs more room and never
     * shrinks.
     */
    private static byte[] decodeBuffer = new byte[10240];
    /**
     * Holds palette plus data for chunked entries, growing the same way as decodeBuffer.
     */
    private static byte[] scratchBuffer = new byte[3072];
    /**
     * Translucent image that drawPanel reuses until a wider panel forces a rebuild.
     */
    private static Image fillerImage;
    /**
     * One-entry memo in front of spriteCache; the null check on lastImage guards the first call,
     * when lastId is still 0.
     */
    private static ImageSprite lastImage;
    private static int lastId;
    /**
     * Fixed bytes that writePng places at the start and the end of every PNG it builds; pngSize
     * counts both lengths.
     */
    private static byte[] pngHeader = { -119, 80, 78, 71, 13, 10, 26, 10 };
    private static byte[] pngTrailer = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

    public static void evictExpired() {
        if (ImageLoader.expiringPool.fireIfExpired()) {
            // Walks total entries through nextKey and removes each sprite whose isExpired is true,
            // using its cacheKey, which loadImage set to the id it is stored under.
            int total = spriteCache.reset();
            for (int i = 0; i < total; ++i) {
                ImageSprite sprite;
                if ((sprite = (ImageSprite)spriteCache.nextKey()).isExpired()) {
                    spriteCache.remove(sprite.cacheKey);
                }
            }
        }
    }

    public static ImageSprite getImage(int id) {
        ImageSprite img;
        // Repeated calls with the same id skip the cache lookup entirely.
        if (lastId == id && lastImage != null) {
            img = lastImage;
        }
        else if ((img = (ImageSprite)spriteCache.get(id)) == null) {
            // Load failures are swallowed, and a null result is not cached, so the next call for
            // this id tries to load again.
            try {
                img = ImageLoader.loadImage(id);
            }
            catch (Exception ex) {}
            if (img == null) {
                return null;
            }
            spriteCache.put(id, img);
        }
        lastImage = img;
        lastId = id;
        return img;
    }

    public static void drawImage(int id, Graphics g, int x, int y) {
        ImageSprite img;
        if ((img = getImage(id)) == null) {
            return;
        }
        img.drawAt(g, x, y);
    }

    public static void drawFrame(int id, Graphics g, int x, int y, int frame) {
        ImageSprite img;
        if ((img = getImage(id)) == null) {
            return;
        }
        img.drawFlipped(g, x, y, frame);
    }

    public static void drawFramedImage(Graphics g, int cornerTop, int cornerBottom, int fill, int x, int y, int width, int height) {
        ImageSprite top = getImage(cornerTop);
        ImageSprite edge = getImage(cornerBottom);
        ImageSprite filler = getImage(fill);
        // Nothing is drawn unless all three parts load.
        if (top == null || edge == null || filler == null) {
            return;
        }
        int l = top.image.getWidth();
        int t = top.image.getHeight();
        ImageLoader.drawNineSlice(g, top, edge, x, y, width, height);
        // The interior is inset by one corner width at left and right and one corner height at top
        // and bottom: for a 100x60 frame with an 8x6 corner, the filler covers 84x48 at (x+8,
        // y+6).
        filler.drawStretched(g, x + l, y + t, width - l * 2, height - t * 2);
    }

    public static void drawNineSlice(Graphics g, ImageSprite corner, ImageSprite edge, int x, int y, int width, int height) {
        int l = corner.image.getWidth();
        int t = corner.image.getHeight();
        int right = x + width - l;
        int bottom = y + height - corner.image.getHeight();
        // One corner image serves all four under the MIDP Sprite transforms: 0 as is at top left,
        // 2 mirrored at top right, 1 flipped vertically at bottom left, and 3 rotated 180 degrees
        // at bottom right.
        corner.drawFlipped(g, x, y, 0);
        corner.drawFlipped(g, right, y, 2);
        corner.drawFlipped(g, x, bottom, 1);
        corner.drawFlipped(g, right, bottom, 3);
        // Edges run between the corners: 0 along the top, 1 flipped along the bottom, and 6 and 5
        // rotated down the left and right. A side edge is as wide on screen as the edge image is
        // high, so the right edge starts at x + width minus that height.
        edge.drawRepeated(g, x + l, y, width - (l << 1), 0);
        edge.drawRepeated(g, x + l, y + height - edge.image.getHeight(), width - (l << 1), 1);
        edge.drawRepeated(g, x, y + t, height - (t << 1), 6);
        edge.drawRepeated(g, x + width - edge.image.getHeight(), y + t, height - (t << 1), 5);
    }

    public static void drawVerticalBar(Graphics g, ImageSprite top, ImageSprite middle, int x, int y, int height) {
        int h = top.image.getHeight();
        top.drawFlipped(g, x, y, 0);
        // The middle fills the gap between the caps; when height is at most twice the cap height,
        // this span is zero or negative and drawTiledImage draws nothing.
        middle.drawStretched(g, x, y + top.image.getHeight(), middle.image.getWidth(), height - h * 2);
        // The bottom cap is the top cap flipped vertically; Math.max stops it rising into the top
        // cap, so with a cap of 8 and a height of 10 it lands at y+8 instead of y+2.
        top.drawFlipped(g, x, Math.max(y + h, y + height - h), 1);
    }

    /**
     * The row counterpart of drawVerticalBar: cap at the left, middle repeated across the rest and
     * the cap mirrored at the right, each cut to height.
     */
    public static void drawTiled(Graphics g, ImageSprite cap, ImageSprite middle, int x, int y, int width, int height) {
        int w = cap.image.getWidth();
        int capHeight = Math.min(height, cap.image.getHeight());
        int middleHeight = Math.min(height, middle.image.getHeight());
        // end is where the right cap begins, and the middle tiles fill from x+w up to end, the
        // last one cut short: width 50, cap 10 and middle 12 give pieces of 12, 12 and 6 at x+10,
        // x+22 and x+34.
        int end = x + width - w;
        cap.drawClipped(g, 0, 0, w, capHeight, 0, x, y);
        for (int mx = x + w; mx < end; mx += middle.image.getWidth()) {
            middle.drawClipped(g, 0, 0, Math.min(middle.image.getWidth(), end - mx), middleHeight, 0, mx, y);
        }
        // Transform 2 mirrors the cap; Math.max keeps it from starting left of the first cap's
        // right edge when width is less than two caps.
        cap.drawClipped(g, 0, 0, w, capHeight, 2, Math.max(x + w, end), y);
    }

    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        // A cached image at least as wide is reused, since drawTiledImage cuts the width to the
        // request and repeats the 20 rows downwards.
        if (ImageLoader.fillerImage == null || ImageLoader.fillerImage.getWidth() < width) {
            ImageLoader.fillerImage = ImageLoader.createSolidImage(width, 20, 7, 2368587);
        }
        ImageSprite.drawTiledImage(g, ImageLoader.fillerImage, x, y, width, height);
    }

    // alpha is given in tenths (0..10); color -1 keeps white
    public static final Image createSolidImage(int width, int height, int alpha, int color) {
        if (alpha < 0) {
            alpha = 0;
        }
        else if (alpha > 10) {
            alpha = 10;
        }
        int[] rgb = new int[width * height];
        // The top byte becomes alpha*255/10, so 7 gives 178, while the low 24 bits stay set;
        // starting from white, the AND with color below swaps in the color's RGB and keeps that
        // alpha.
        int mask = (alpha * 255 / 10 << 24 | 0xFFFFFF);
        if (color != -1) {
            mask &= (0xFF000000 | color);
        }
        for (int i = 0; i < rgb.length; ++i) {
            rgb[i] = -1;
            rgb[i] &= mask;
        }
        Image image;
        return image = Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * Must run before getImage, loadImage, preload or resourceExists read indexData.
     */
    public static void loadImageIndex() {
        indexData = GameUtils.loadResource("images/images.o", false, 2);
    }

    // binary search over the 7-byte index records, keyed by the leading int
    private static int findIndexOffset(byte[] data, int id) {
        int count;
        // Data too short for one whole record cannot match any id.
        if ((count = data.length / 7) == 0) {
            return -1;
        }
        int lo = 0;
        int hi = count - 1;
        while (lo <= hi) {
            int k;
            // Probes the id at the start of the middle record, which is only correct when records
            // are sorted ascending by id; with three records and the id in the middle one, the
            // first probe returns 7.
            if ((k = GameUtils.readInt(data, (lo + hi) / 2 * 7)) == id) {
                return (lo + hi) / 2 * 7;
            }
            if (id < k) {
                hi = (lo + hi) / 2 - 1;
            }
            else {
                if (id <= k) {
                    continue;
                }
                lo = (lo + hi) / 2 + 1;
            }
        }
        return -1;
    }

    private static boolean resourceExists(int id) {
        int offset = findIndexOffset(ImageLoader.indexData, id);
        // A record at or past the end is rejected before its sheet byte is read.
        if (offset == -1 || offset >= ImageLoader.indexData.length) {
            return false;
        }
        int sheetIndex = GameUtils.toUnsigned(ImageLoader.indexData[offset + 4]);
        InputStream stream;
        // The sheet file name is resourcePaths[2], then the sheet number, then .p; the resource
        // only has to open, and it is closed again straight away.
        if ((stream = Config.openResource(String.valueOf(new StringBuffer().append(Config.resourcePaths[2]).append(sheetIndex).append(".p")))) == null) {
            return false;
        }
        try {
            stream.close();
        }
        catch (IOException ex) {}
        return true;
    }

    public static void preload(int id) {
        // Only ids whose sheet file cannot be opened are registered with dataCache: they are added
        // to pending when they have no entry yet, and flagged either way.
        if (!resourceExists(id)) {
            Point2D e;
            if ((e = ImageLoader.dataCache.getEntry(id)) == null) {
                ImageLoader.dataCache.pending.put(id, new Integer(id));
            }
            ImageLoader.dataCache.addFlag(id);
        }
    }

    public static ImageSprite loadImage(int id) {
        Point2D entry;
        if ((entry = dataCache.getEntry(id)) != null) {
            byte[] data;
            // An entry whose data is null ends the lookup with null, without trying secondaryCache
            // or the sheets.
            if ((data = entry.data) == null) {
                return null;
            }
            ImageSprite img;
            (img = new ImageSprite(data, data.length)).cacheKey = id;
            return img;
        }
        if ((entry = secondaryCache.getEntry(id)) != null) {
            byte[] data;
            // Likewise, null data here ends the lookup without reading the sheets.
            if ((data = entry.data) == null) {
                return null;
            }
            ImageSprite img;
            (img = new ImageSprite(data, data.length)).cacheKey = id;
            return img;
        }
        int offset = findIndexOffset(ImageLoader.indexData, id);
        if (offset == -1 || offset >= ImageLoader.indexData.length) {
            return null;
        }
        byte[] meta = new byte[2];
        byte[] chunks = new byte[22];
        byte[] imgData = null;
        short paletteLen = 0;
        short dataLen = 0;
        short chunkIndex = 0;
        short chunkCount = 0;
        try {
            int sheetIndex = GameUtils.toUnsigned(ImageLoader.indexData[offset + 4]);
            InputStream stream = Config.openResource(String.valueOf(new StringBuffer().append(Config.resourcePaths[2]).append(sheetIndex).append(".p")));
            // Jumps to the image's bytes within the sheet, at the record's short at offset 5.
            stream.skip(GameUtils.readShort(ImageLoader.indexData, offset + 5));
            stream.read(meta);
            chunkIndex = (short)meta[0];
            chunkCount = (short)meta[1];
            if (chunkIndex != 0) {
                // Shift binds looser than subtraction, so this skips (chunkIndex - chunkCount - 1)
                // * 2 bytes: with an index of 5 and a count of 2, that is 4 bytes.
                stream.skip(chunkIndex - chunkCount - 1 << 1);
            }
            // The 22-byte header holds width and height shorts at 0 and 2, the bit depth at 4, the
            // transparent index at 5, three CRC ints at 6, 10 and 14, and the palette and data
            // lengths at 18 and 20.
            stream.read(chunks);
            paletteLen = GameUtils.readShort(chunks, 18);
            dataLen = GameUtils.readShort(chunks, 20);
            if (chunkIndex == 0) {
                // An unchunked image is stored as palette followed by data and read in one piece.
                imgData = GameUtils.readBytes(stream, paletteLen + dataLen);
            }
            else {
                if (paletteLen + dataLen > ImageLoader.scratchBuffer.length) {
                    ImageLoader.scratchBuffer = null;
                    ImageLoader.scratchBuffer = new byte[paletteLen + dataLen];
                }
                imgData = ImageLoader.scratchBuffer;
                // It skips chunkCount palettes of paletteLen bytes and reads the palette. It then
                // skips chunkIndex - chunkCount - 1 more and reads the data into the buffer right
                // after the palette.
                stream.skip(chunkCount * paletteLen);
                stream.read(imgData, 0, paletteLen);
                stream.skip((chunkIndex - chunkCount - 1) * paletteLen);
                stream.read(imgData, paletteLen, dataLen);
            }
            stream.close();
        }
        catch (Exception ex) {}
        short width = GameUtils.readShort(chunks, 0);
        short height = GameUtils.readShort(chunks, 2);
        byte bitDepth = chunks[4];
        byte transparentIndex = chunks[5];
        int paletteCrc = GameUtils.readInt(chunks, 6);
        int alphaCrc = GameUtils.readInt(chunks, 10);
        int headerCrc = GameUtils.readInt(chunks, 14);
        int pngSize;
        // dataLen - 4 is the pixel data without its trailing CRC.
        if ((pngSize = pngSize(paletteLen, transparentIndex, dataLen - 4)) > ImageLoader.decodeBuffer.length) {
            ImageLoader.decodeBuffer = null;
            ImageLoader.decodeBuffer = new byte[pngSize];
        }
        try {
            writePng(width, height, bitDepth, transparentIndex, imgData, paletteLen, dataLen, paletteCrc, alphaCrc, headerCrc, ImageLoader.decodeBuffer);
            ImageSprite img;
            (img = new ImageSprite(ImageLoader.decodeBuffer, pngSize)).cacheKey = id;
            return img;
        }
        catch (Exception ex2) {
            return null;
        }
    }

    public static int pngSize(int paletteDataLen, int alphaEntries, int pixelDataLen) {
        int total = ImageLoader.pngHeader.length;
        total += 25;
        // Each palette entry takes two stored bytes and becomes three in PLTE, and a chunk costs
        // 12 bytes besides its data. With a 32-byte palette, a transparent index and dataLen 500
        // (pixelDataLen 496), the total is 8 + 25 + 60 + 28 + 508 + 12 = 641.
        total += 8 + paletteDataLen / 2 * 3 + 4;
        // -1 means there is no transparent entry, so no tRNS chunk is counted.
        if (alphaEntries != -1) {
            total += 8 + paletteDataLen / 2 + 4;
        }
        total += pixelDataLen + 8 + 4;
        total += ImageLoader.pngTrailer.length;
        return total;
    }

    // builds an indexed-color PNG from an RGB565 palette and the stored image data
    public static void writePng(int width, int height, int bitDepth, int transparentIndex, byte[] data, int paletteLen, int dataLen, int paletteCrc, int alphaCrc, int headerCrc, byte[] out) {
        // out must hold at least pngSize bytes for the same lengths.
        System.arraycopy(ImageLoader.pngHeader, 0, out, 0, ImageLoader.pngHeader.length);
        int pos = 0 + ImageLoader.pngHeader.length;
        // IHDR
        GameUtils.writeInt(out, pos, 13);
        pos += 4;
        GameUtils.writeInt(out, pos, 1229472850);
        pos += 4;
        GameUtils.writeInt(out, pos, width);
        pos += 4;
        GameUtils.writeInt(out, pos, height);
        pos += 4;
        out[pos++] = (byte)bitDepth;
        // Colour type 3 is indexed, followed by compression, filter and interlace methods of 0.
        out[pos++] = 3;
        out[pos++] = 0;
        out[pos++] = 0;
        out[pos++] = 0;
        // CRCs are not computed here; the precomputed values from the stored header are written as
        // they are.
        GameUtils.writeInt(out, pos, headerCrc);
        pos += 4;
        // PLTE
        GameUtils.writeInt(out, pos, paletteLen / 2 * 3);
        pos += 4;
        GameUtils.writeInt(out, pos, 1347179589);
        pos += 4;
        for (int i = 0; i < paletteLen / 2; ++i) {
            short sample;
            // Each 16-bit entry splits into 5-bit red, 6-bit green and 5-bit blue, each scaled to
            // 0..255: a red of 16 becomes 16*255/31 = 131, and a full 63 green becomes 255.
            out[pos++] = (byte)(((sample = GameUtils.readShort(data, i << 1)) >> 11 & 0x1F) * 255 / 31);
            out[pos++] = (byte)((sample >> 5 & 0x3F) * 255 / 63);
            out[pos++] = (byte)((sample & 0x1F) * 255 / 31);
        }
        GameUtils.writeInt(out, pos, paletteCrc);
        pos += 4;
        // tRNS: only the transparent palette entry gets alpha 0
        if (transparentIndex != -1) {
            int alphaLen = paletteLen / 2;
            GameUtils.writeInt(out, pos, alphaLen);
            pos += 4;
            GameUtils.writeInt(out, pos, 1951551059);
            pos += 4;
            for (int i = 0; i < alphaLen; ++i) {
                if (i == transparentIndex) {
                    out[pos++] = 0;
                }
                else {
                    // -1 as a byte is 255, fully opaque.
                    out[pos++] = -1;
                }
            }
            GameUtils.writeInt(out, pos, alphaCrc);
            pos += 4;
        }
        // IDAT, copied together with its trailing CRC
        GameUtils.writeInt(out, pos, dataLen - 4);
        pos += 4;
        GameUtils.writeInt(out, pos, 1229209940);
        pos += 4;
        // Pixel data starts right after the palette in data.
        System.arraycopy(data, paletteLen, out, pos, dataLen);
        pos += dataLen;
        System.arraycopy(ImageLoader.pngTrailer, 0, out, pos, ImageLoader.pngTrailer.length);
    }
}
