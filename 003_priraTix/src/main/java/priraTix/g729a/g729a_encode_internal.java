package priraTix.g729a;

/**
 * Working vectors of one encoder subframe, shared by the pitch, fixed codebook and gain searches.
 */
final class g729a_encode_internal {

    /** Target, impulse response of 1/A(z/GAMMA), filtered adaptive and fixed vectors. */
    float[] x = new float[40], h = new float[40], y = new float[40], z = new float[40];

    /** Adaptive (pitch) vector and fixed codebook vector, pitch sharpening included. */
    float[] v = new float[40], c = new float[40];

    /** a1..a10 of A(z/GAMMA). */
    float[] a_gamma = new float[10];

    /** Pitch gain used for the fixed codebook target. */
    float gp;

    /** Sign and position indices found by g729a_fc_search. */
    short S, C;
}
