package priraTix.g729a;

/**
 * The fifteen parameters of one G.729A frame and their packing into 10 bytes, most significant bit
 * first, in the order L0 1, L1 7, L2 5, L3 5, P1 8, P0 1, C1 13, S1 4, GA1 3, GB1 4, P2 5, C2 13,
 * S2 4, GA2 3, GB2 4 bits.
 */
final class G729aCode {

    /** Indices into prm; a subframe's C, S, GA and GB follow C1, S1, GA1, GB1 at 5 * subframe. */
    static final int L0 = 0, L1 = 1, L2 = 2, L3 = 3, P1 = 4, P0 = 5, C1 = 6, S1 = 7, GA1 = 8, GB1 = 9, P2 = 10;

    /** Bits of each parameter, in frame order. */
    private static final int[] BITS = {1, 7, 5, 5, 8, 1, 13, 4, 3, 4, 5, 13, 4, 3, 4};

    short[] prm = new short[15];

    void setL0(short v) { prm[L0] = v; }

    void setL1(short v) { prm[L1] = v; }

    void setL2(short v) { prm[L2] = v; }

    void setL3(short v) { prm[L3] = v; }

    /** Writes the 80 bits to buf[off..off+9]. */
    void pack(byte[] buf, int off) {
        int bit = 0;
        for (int i = 0; i < 15; i++) {
            for (int b = BITS[i] - 1; b >= 0; b--, bit++) {
                int mask = 0x80 >>> (bit & 7);
                if (((prm[i] >> b) & 1) != 0) buf[off + (bit >> 3)] |= mask;
                else buf[off + (bit >> 3)] &= ~mask;
            }
        }
    }

    /** Reads the 80 bits from buf[off..off+9]. */
    void unpack(byte[] buf, int off) {
        int bit = 0;
        for (int i = 0; i < 15; i++) {
            int v = 0;
            for (int b = 0; b < BITS[i]; b++, bit++) v = (v << 1) | ((buf[off + (bit >> 3)] >> (7 - (bit & 7))) & 1);
            prm[i] = (short) v;
        }
    }
}
