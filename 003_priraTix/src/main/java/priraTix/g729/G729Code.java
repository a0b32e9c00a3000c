package priraTix.g729;

/**
 * The parameters of one G.729 frame and their packing into 10 bytes, most significant bit first,
 * in the order L0 1, L1 7, L2 5, L3 5, P1 8, P0 1, C1 13, S1 4, GA1 3, GB1 4, P2 5, C2 13, S2 4,
 * GA2 3, GB2 4 bits.
 */
final class G729Code implements g729_constants {
    private short L0, L1, L2, L3, P0, P1, P2, C1, C2, S1, S2, GA1, GA2, GB1, GB2;

    G729Code() {
    }

    /** Bits of each parameter, in packing order. */
    private static final int SIZES[] = {1, 7, 5, 5, 8, 1, 13, 4, 3, 4, 5, 13, 4, 3, 4};

    /**
     * Unpacks the 10 bytes at data[offset].
     */
    G729Code(byte[] data, int offset) {
        short[] v = new short[SIZES.length];
        for (int k = 0, pos = 0; k < SIZES.length; k++) {
            for (int b = 0; b < SIZES[k]; b++, pos++)
                v[k] = (short) (v[k] << 1 | data[offset + (pos >> 3)] >> (7 - (pos & 7)) & 1);
        }
        L0 = v[0]; L1 = v[1]; L2 = v[2]; L3 = v[3]; P1 = v[4]; P0 = v[5]; C1 = v[6]; S1 = v[7];
        GA1 = v[8]; GB1 = v[9]; P2 = v[10]; C2 = v[11]; S2 = v[12]; GA2 = v[13]; GB2 = v[14];
    }

    /**
     * Returns the frame packed into 10 bytes.
     */
    byte[] getData() {
        byte[] data = new byte[CODEFRAMESIZE];
        int[] values = {L0, L1, L2, L3, P1, P0, C1, S1, GA1, GB1, P2, C2, S2, GA2, GB2};
        for (int k = 0, pos = 0; k < SIZES.length; k++) {
            for (int b = SIZES[k] - 1; b >= 0; b--, pos++) {
                if ((values[k] >> b & 1) != 0)
                    data[pos >> 3] |= (byte) (0x80 >> (pos & 7));
            }
        }
        return data;
    }

    short getL0() { return L0; }
    short getL1() { return L1; }
    short getL2() { return L2; }
    short getL3() { return L3; }
    short getP0() { return P0; }
    short getP1() { return P1; }
    short getP2() { return P2; }
    short getC1() { return C1; }
    short getC2() { return C2; }
    short getS1() { return S1; }
    short getS2() { return S2; }
    short getGA1() { return GA1; }
    short getGA2() { return GA2; }
    short getGB1() { return GB1; }
    short getGB2() { return GB2; }

    void setL0(short v) { L0 = v; }
    void setL1(short v) { L1 = v; }
    void setL2(short v) { L2 = v; }
    void setL3(short v) { L3 = v; }
    void setP0(short v) { P0 = v; }
    void setP1(short v) { P1 = v; }
    void setP2(short v) { P2 = v; }
    void setC1(short v) { C1 = v; }
    void setC2(short v) { C2 = v; }
    void setS1(short v) { S1 = v; }
    void setS2(short v) { S2 = v; }
    void setGA1(short v) { GA1 = v; }
    void setGA2(short v) { GA2 = v; }
    void setGB1(short v) { GB1 = v; }
    void setGB2(short v) { GB2 = v; }
}
