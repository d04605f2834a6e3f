package unnamed;

public final class ScrambleCipher {
    // Quadratic generator coefficients and seed for the first table
    private byte coefA1 = (byte) 34;
    private byte coefB1 = (byte) 54;
    private byte coefC1 = (byte) 123;
    private byte seed1 = (byte) 111;

    // Quadratic generator coefficients and seed for the second table
    private byte coefA2 = (byte) 65;
    private byte coefB2 = (byte) 44;
    private byte coefC2 = (byte) 78;
    private byte seed2 = (byte) 123;

    // Primary table (indexed by the low byte of the position)
    private byte[] tableA = new byte[256];

    // Secondary table (indexed by the high byte of the position)
    private byte[] tableB = new byte[256];

    // XOR combination of tableA and tableB
    private byte[] xorTable = new byte[256];

    // AND combination of tableA and tableB
    private byte[] addTable = new byte[256];

    // Read position for encoding
    private short posA;

    // Read position for decoding
    private short posB;

    // Reset positions and build all four tables from the generator parameters
    public final void initTables() {
        posA = (short) 0;
        posB = (short) 0;

        byte state = seed1;
        for (int i = 0; i < 256; i++) {
            tableA[i] = state;
            state = (byte) ((coefA1 * state * state
                    + coefB1 * state
                    + coefC1) % 256);
        }

        byte state2 = seed2;
        for (int i = 0; i < 256; i++) {
            tableB[i] = state2;
            state2 = (byte) ((coefA2 * state2 * state2
                    + coefB2 * state2
                    + coefC2) % 256);
        }

        for (int i = 0; i < 256; i += 4) {
            int a = readIntLe(tableA, i);
            int b = readIntLe(tableB, i);
            writeIntLe(xorTable, i, a ^ b);
            writeIntLe(addTable, i, a & b);
        }
    }

    // Encode buf in place
    public final void encode(byte[] buf, int length) {
        for (int i = 0; i < length; i++) {
            buf[i] = (byte) (((buf[i] & 0xF) << 4) | ((buf[i] & 0xF0) >> 4));
            buf[i] = (byte) (buf[i] + (256 - addTable[posA >> 8 & 0xff]));
            buf[i] = (byte) (buf[i] ^ tableB[posA >> 8 & 0xff]);
            buf[i] = (byte) (buf[i] + (256 - xorTable[posA & 0xff]));
            buf[i] = (byte) (buf[i] ^ tableA[posA & 0xff]);

            posA = (short) (posA + 1);
        }
    }

    // Decode buf in place
    public final void decode(byte[] buf, int start, int end) {
        for (int i = start; i < end; i++) {
            buf[i] = (byte) (buf[i] ^ tableA[posB & 0xff]);
            buf[i] = (byte) (buf[i] + xorTable[posB & 0xff]);
            buf[i] = (byte) (buf[i] ^ tableB[posB >> 8 & 0xff]);
            buf[i] = (byte) (buf[i] + addTable[posB >> 8 & 0xff]);
            buf[i] = (byte) (((buf[i] & 0xF) << 4) | ((buf[i] & 0xF0) >> 4));

            posB = (short) (posB + 1);
        }
    }

    private static void writeIntLe(byte[] buf, int pos, int value) {
        buf[pos]     = (byte) (value);
        buf[pos + 1] = (byte) (value >> 8  & 0xff);
        buf[pos + 2] = (byte) (value >> 16 & 0xff);
        buf[pos + 3] = (byte) (value >> 24);
    }

    private static int readIntLe(byte[] buf, int pos) {
        return (buf[pos]         & 0xff)
             | ((buf[pos + 1]    & 0xff) << 8)
             | ((buf[pos + 2]    & 0xff) << 16)
             | ((buf[pos + 3]    & 0xff) << 24);
    }
}
