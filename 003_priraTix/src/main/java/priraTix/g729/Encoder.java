package priraTix.g729;

/**
 * The encoder class.  This class has methods for encoding
 * G729.
 *
 * <p> You can decode G729 data with the <code>Decoder</code>.
 *
 * <p> For details on the data formats see the
 * <code>Decoder</code> class definition.
 * @see Decoder
 *
 * <p>
 * This class implements a converter from 16-bit, 8 kHz linear PCM
 * format to G729 encoded data (10 bytes per 80 speech samples).
 */
public final class Encoder implements g729_constants {

    /**
     * An internal <code>g729_encoder</code> object.
     */
    private g729_encoder encoder;

    /**
     * Constructs an <code>Encoder</code> object.
     */
    public Encoder() {
        // Each Encoder owns a separate g729_encoder and forwards every call to it.
        encoder = new g729_encoder();
    }

    /**
     * Encode a sixteen-bit, 8 kHz Linear PCM buffer containing
     * speech data into G729-encoded data.
     *
     * <p>This method encodes speech signal data and stores it in
     * codeBuf starting at destOffset.
     * The destination array must be large enough to hold the encoded data.
     * This method requires 10 bytes to store 80 encoded samples.
     *
     * @param  codeBuf A buffer for the G729-encoded data.
     * @param  destOffset The offset of the first encoded data frame in
     * the buffer.
     * @param  dataBuf The sixteen-bit, 8 kHz Linear PCM data buffer.
     * @param  dataOffset The offset of the first sample in the buffer.
     * @param  frames The number of 10 byte G729 frames to encode.
     */
    public void encode(byte[] codeBuf, int destOffset,
                       short[] dataBuf, int dataOffset, int frames) {
         // N frames take 80 * N samples from dataOffset and write 10 * N bytes from destOffset.
         // For example, 100 frames turn 8000 samples, one second, into 1000 bytes.
         encoder.encode(codeBuf, destOffset, dataBuf, dataOffset, frames);
    }

    /**
     * Encode a sixteen-bit, 8 kHz Linear PCM buffer containing
     * speech data into G729-encoded data. This method
     * encodes speech signal data and stores it in
     * codeBuf starting at destOffset.
     *
     * @param  codeBuf A buffer for the G729-encoded data.
     * @param  destOffset The offset of the first encoded data frame in
     * the buffer.
     * @param  dataBuf The sixteen-bit, 8 kHz Linear PCM data buffer.
     * @param  dataOffset The offset of the first sample in the buffer.
     */
    public void encode(byte[] codeBuf, int destOffset,
                       short[] dataBuf, int dataOffset) {
        encoder.encode(codeBuf, destOffset, dataBuf, dataOffset);
    }


    /**
     * Reset the encoder to its initial state.
     */
    public final void reset() {
        encoder.reset();
    }

}
