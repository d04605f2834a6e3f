/*
 * Checks two asset decoders against bytes built by hand. The first test writes a png sheet file
 * and an index entry for it, asks ImageLoader for the image by id and reads its pixels back. The
 * second feeds a dat sheet to SpriteSheet and checks its counts, lookups and extents, and reads
 * its private arrays through reflection. The device is started once for the class, before either
 * test runs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageTest {
    @BeforeClass
    public static void startDevice() throws Exception {
        // Starts the same device MapTest uses, so the loaded image can be decoded and read back
        // with getRGB.
        MapTest.startDevice();
    }

    /**
     * This is the PNG chunk CRC, taken over the chunk type and then its data. The cast keeps the
     * low 32 bits, so writeInt stores the unsigned value's bit pattern.
     */
    private static int crc(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        return (int) crc.getValue();
    }

    /**
     * A 2 x 2 indexed image (red, and a transparent green) stored the way a png sheet holds it:
     * the sheet file png250.p (3 bytes of another entry first) and a one-entry index pointing at
     * it; ImageLoader must rebuild a PNG that the device decodes.
     */
    @Test
    public void rebuildsAPngFromASheetEntry() throws Exception {
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[] { 0, 0, 1, 0, 1, 0 }); // two rows: filter byte, two indexes
        deflater.finish();
        byte[] z = new byte[64];
        // deflate returns how many compressed bytes it wrote into the 64-byte buffer, and the copy
        // trims z to that length. The whole stream must therefore fit in 64 bytes.
        z = Arrays.copyOf(z, deflater.deflate(z));

        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(sheet);
        out.write(new byte[] { 9, 9, 9 });
        out.writeByte(0); // palette not shared
        out.writeByte(0);
        out.writeShort(2);
        out.writeShort(2);
        out.writeByte(8);
        out.writeByte(1); // transparent index
        // The sheet keeps only these CRCs, and the rebuilt chunks must match them. PLTE is red
        // then green. tRNS makes index 0 opaque and index 1 transparent. IHDR is 2 by 2, bit depth
        // 8, colour type 3 (indexed).
        out.writeInt(crc("PLTE", new byte[] { -1, 0, 0, 0, -1, 0 }));
        out.writeInt(crc("tRNS", new byte[] { -1, 0 }));
        out.writeInt(crc("IHDR", new byte[] { 0, 0, 0, 2, 0, 0, 0, 2, 8, 3, 0, 0, 0 }));
        out.writeShort(4); // two RGB565 entries
        out.writeShort(z.length + 4);
        // These are the same two colours in RGB565: 0xF800 is full red and 0x07E0 is full green.
        out.writeShort(0xF800);
        out.writeShort(0x07E0);
        out.write(z);
        out.writeInt(crc("IDAT", z));

        // The file goes under res/images beside the compiled test classes. It is deleted in the
        // finally block even when an assertion fails.
        File dir = new File(new File(ImageTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "res/images");
        dir.mkdirs();
        File file = new File(dir, "png250.p");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(sheet.toByteArray());
        fos.close();
        Field index = ImageLoader.class.getDeclaredField("indexData");
        index.setAccessible(true);
        // Replaces the static index through reflection. Bytes 0, 0x3a, 0xde, 0x68 give 0x3ade68 =
        // 3858024, 250 points at png250.p, and the short 3 skips the three filler bytes written
        // first.
        index.set(null, new byte[] { 0, 0x3a, (byte) 0xde, 0x68, (byte) 250, 0, 3 }); // id 3858024 at 3
        try {
            ImageSprite sprite = ImageLoader.loadImage(3858024);
            assertNotNull(sprite);
            assertEquals(2, sprite.image.getWidth());
            assertEquals(2, sprite.image.getHeight());
            int[] rgb = new int[4];
            sprite.image.getRGB(rgb, 0, 2, 0, 0, 2, 2);
            // Row 0 holds indexes 0,1 and row 1 holds 1,0. So pixels 0 and 3 are opaque red, and
            // pixels 1 and 2 have alpha 0.
            assertEquals(0xFFFF0000, rgb[0]);
            assertEquals(0, rgb[1] >>> 24);
            assertEquals(0, rgb[2] >>> 24);
            assertEquals(0xFFFF0000, rgb[3]);
        } finally {
            file.delete();
        }
    }

    /**
     * Reads a private field declared on SpriteSheet, whatever the class of o.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = SpriteSheet.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void parsesADatSheet() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { 0, 0, 0x42, 1, 2, 2, 0, 0 }); // 2 slots, 5 points, 2 shapes, 2 anims
        out.writeInt(1000);
        out.writeInt(2000);
        for (int i = 0; i < 4; i++) {
            // These four points use plain bytes. The fifth point, written next, uses byte 200,
            // which pointX must hold as 200, not -56.
            out.write(new byte[] { (byte) (i & 1), (byte) (10 * i), 0, 8, 8 });
        }
        out.write(new byte[] { 1, (byte) 200, (byte) 250, 30, 40 });
        // shape 0: point 4 mirrored at (-5,-20), point 1 at (3,-7); shape 1: point 35's packing
        out.write(new byte[] { 2, 4 << 3 | 2, 0, -5, -20, 1 << 3, 0, 3, -7 });
        // Here 3<<3|1 followed by a high byte of 1 gives point 3 + 32 = 35, at y offset 4.
        out.write(new byte[] { 1, 3 << 3 | 1, 1, 0, 4 });
        // Anim 0 is a count of 2, then key 31, which lookupIndex maps back to 0, then frame bytes
        // that start with shape 1. Anim 1 has a count of 1, key 42 and shape 0.
        out.writeByte(2);
        out.writeInt(31);
        out.write(new byte[] { 1, 0, 0, 0 });
        out.writeByte(1);
        out.writeInt(42);
        out.write(new byte[] { 0, 0 });

        SpriteSheet sheet = new SpriteSheet(77, bytes.toByteArray(), true, 30000);
        assertEquals(2, sheet.getGroupCount());
        assertEquals(2000, sheet.getEntryValue(1));
        assertEquals(0, sheet.lookupIndex(31));
        assertEquals(1, sheet.lookupIndex(42));
        // A key that no anim carries gives -1.
        assertEquals(-1, sheet.lookupIndex(7));
        assertEquals(2, sheet.getShapeCount(0));
        assertEquals(1, sheet.getShapeCount(1));
        // An index past the two shapes gives 0.
        assertEquals(0, sheet.getShapeCount(2));
        // Anim 1 starts with shape 0, whose highest part sits 20 px up; anim 0 with shape 1.
        assertEquals(20, sheet.getLeftExtent(1));
        // Shape 1's only part sits 4 px down, so nothing rises above the origin and the extent is
        // 0.
        assertEquals(0, sheet.getLeftExtent(0));
        assertEquals(200, ((short[]) field(sheet, "pointX"))[4]);
        assertEquals(40, ((short[]) field(sheet, "pointHeight"))[4]);
        assertArrayEquals(new short[] { 4, 1 }, ((short[][]) field(sheet, "shapePoints"))[0]);
        assertArrayEquals(new short[] { 35 }, ((short[][]) field(sheet, "shapePoints"))[1]);
        assertArrayEquals(new byte[] { 2, 0 }, ((byte[][]) field(sheet, "shapeTransforms"))[0]);
    }
}
