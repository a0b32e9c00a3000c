package priraTix.g729;

/**
 * Scratch of one decoded subframe.
 */
final class g729_decode_internal {
    float[] v = new float[40];      // adaptive codebook vector
    float[] c = new float[40];      // fixed codebook vector
    float[] s = new float[40];      // synthesized speech
    int T1;                         // integer lag of the first subframe
    int C, S, GA, GB;               // fixed codebook and gain indices
    float gp_quan, gc_quan;         // decoded gains
}
