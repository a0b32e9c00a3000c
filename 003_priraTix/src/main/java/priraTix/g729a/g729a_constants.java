package priraTix.g729a;

/**
 * Sizes and factors of G.729 Annex A shared by the g729a classes. Signals are at full 16-bit scale
 * (the pre- and post-processing filters neither halve nor double them).
 */
interface g729a_constants {

    /** Frame and subframe length in samples. */
    int L_FRAME = 80, L_SUBFR = 40;

    /** Pitch delay range. */
    int PIT_MIN = 20, PIT_MAX = 143;

    /** Index of the current subframe in an excitation buffer: PIT_MAX + 10 interpolation taps + 1. */
    int L_EXC = 154;

    /** Perceptual weighting factor of Annex A, W(z) = A(z) / A(z/GAMMA). */
    float GAMMA = 0.75f;

    /** Postfilter factors: numerator, denominator, long-term, tilt. */
    float GAMMA_N = 0.55f, GAMMA_D = 0.70f, GAMMA_P = 0.50f, GAMMA_T = 0.80f;

    /** Mean energy of the fixed-codebook contribution (dB) at full scale. */
    float MEAN_ENER = 36f;

    /** Bounds of the pitch sharpening factor, as g729a_fc_search clamps it. */
    float SHARPMIN = 0.2000122f, SHARPMAX = 0.7944946f;

    /** Taming: pitch gain clip, largest quantized pitch gain, error threshold. */
    float GPCLIP = 0.95f, GP0999 = 0.9999f, THRESH_ERR = 60000f;
}
