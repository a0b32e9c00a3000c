package priraTix.g729;

/**
 * Signal state of the decoder.
 */
final class g729_decode_speech {
    float[] excitation = new float[194];    // 154 past and 40 present samples
    float[] U = new float[4];               // past code gain corrections in dB, newest first
    int T2;                                 // integer lag of the last second subframe
    float past_quan_gp, past_quan_gc;       // last decoded gains
    int voicing;                            // 1: the last good frame was voiced
    short seed;                             // random fixed codebook of erased frames
}
