package priraTix.g729;

/**
 * A G729 decoder class. This package supplies two classes
 * for G729 conversion, <code>Encoder</code>
 * and <code>Decoder</code>.
 * <p>
 * The encoder converts 16-bit, 8 kHz Linear PCM data into G729
 * encoded data.  For usage information, see the
 * definition for class <code>Encoder</code>.
 * <p>
 * The decoder converts G729 encoded data into 16-bit, 8 kHz
 * Linear PCM data.
 * <p>
 *<b>Linear PCM  Data</b> consists of 16-bit, 8 kHz, linear
 * PCM samples, stored in <code>short</code> arrays.
 * <p>
 * <b>G729 Encoded Data</b> consists of
 * 10-byte frames.  Each frame contains 80 speech samples.  So, it takes
 * two frames to encode 20ms of speech (100 frames per second).
 */

public final class Decoder implements g729_constants {

    /**
     * An internal <code>g729_decoder</code> object.
     */
    private g729_decoder decoder;

    /**
     * Constructs a <code>Decoder</code> object.
     */
    public Decoder() {
        // Each Decoder owns a separate g729_decoder and forwards every call to it.
        decoder = new g729_decoder();
    }

    /**
     * Decode buffers containing G729 encoded data into
     * sixteen-bit, 8 kHz Linear PCM speech signal samples.
     *
     * @param  dataBuf  A sixteen-bit, Linear samples buffer.
     * @param  dataOffs The offset of the first sample in the buffer
     * @param  codeBuf  A buffer of G729 encoded data.
     * @param  codeOffs The offset of the first byte in the buffer.
     * @param  frames   The number of G729 frames to decode.
     */
    public void decode (short[] dataBuf, int dataOffs,
                               byte[] codeBuf, int codeOffs, int frames) {
        // Each frame reads 10 code bytes and writes 80 samples, so dataBuf needs dataOffs + 80 *
        // frames entries. For example, frames = 100 reads 1000 bytes and writes 8000 samples, one
        // second of speech.
        decoder.decode(dataBuf, dataOffs, codeBuf, codeOffs, frames);
    }

    /**
     * Decode a buffer containing G729 encoded data
     * into sixteen-bit, 8kHz Linear PCM format sampled audio
     * data.
     *
     * <p> This method decodes the data in the given codeBuf byte array
     * starting at the offset given by codeOffs and stores it in the
     * given dataBuf sixteen-bit samples array starting at the offset
     * given by dataOffset.
     *
     * @param  dataBuf  A sixteen-bit, Linear samples buffer.
     * @param  dataOffset The offset of the first sample in the buffer
     * @param  codeBuf  A buffer of G729 encoded data.
     * @param  codeOffs The offset of the first byte in the buffer.
     * @param  isBadFrame  Decoding flag passed to the decoder.
     * @param  lowFrameBad Decoding flag passed to the decoder.
     */
    public void decode (short[] dataBuf, int dataOffset,
                        byte[] codeBuf, int codeOffs,
                        boolean isBadFrame, boolean lowFrameBad) {
        // Both flags are passed to the decoder unchanged.
        decoder.decode(dataBuf, dataOffset, codeBuf, codeOffs,
               isBadFrame, lowFrameBad);
    }

    /**
     * Reset the decoder to its initial state.
     */
    public final void reset () {
        decoder.reset();
    }

 }
