package priraTix.g729a;

/**
 * Small helpers of the encoder and the decoder.
 */
final class g729a_utils implements g729a_constants {

    static void g729a_set_0(float[] x, int off, int n) {
        for (int i = 0; i < n; i++) x[off + i] = 0f;
    }

    /**
     * Checks that a buffer of the given length holds frames * size elements from off: a bad
     * offset, a negative count or too short a buffer raise G729aException.
     */
    static void g729a_check(int length, int off, int frames, int size) {
        if (off < 0 || off > length) throw new G729aException(Constants.BADOFFSETOFINPUTVECTOR);
        if (frames < 0) throw new G729aException(Constants.ILLEGALPARAMETERS);
        if ((length - off) / size < frames) throw new G729aException(Constants.BADLENGTHOFINPUTVECTOR);
    }

    /** ap[i] = a[i]·gamma^(i+1): the coefficients of A(z/gamma). */
    static void g729a_weight_az(float[] a, float gamma, float[] ap) {
        float g = gamma;
        for (int i = 0; i < 10; i++) {
            ap[i] = a[i] * g;
            g *= gamma;
        }
    }

    /** Parity bit P0 of the pitch index P1: computed over its six most significant bits. */
    static short g729a_parity(int p1) {
        int sum = 1;
        for (int b = 2; b < 8; b++) sum += (p1 >> b) & 1;
        return (short) (sum & 1);
    }

    /** First delay of the second subframe's range, tmin..tmin+9, around the first delay t1. */
    static int g729a_tmin(int t1) {
        int tmin = Math.max(t1 - 5, PIT_MIN);
        return Math.min(tmin, PIT_MAX - 9);
    }

    /**
     * LSFs (radians) to LSPs (cosines) by the cos table, interpolated linearly inside a step, as
     * g729a_qua_lsp_encode turns its quantized LSFs back.
     */
    static void g729a_lsf2lsp(float[] lsf, float[] q) {
        for (int n = 0; n < 10; n++) {
            int i = (int) (lsf[n] / (double) (3.1415927f / 64.0f));
            q[n] = (float) (g729a_tables.g729a_cos[i] + (g729a_tables.g729a_cos[i + 1] - g729a_tables.g729a_cos[i])
                    * 64.0 / 3.1415927f * (lsf[n] - (i * 3.1415927f / 64.0f)));
        }
    }

    /**
     * Interpolated past excitation for delay t + frac/3 (frac -1, 0, 1) into v, written also to
     * exc[L_EXC..]: g729a_generation_adaptive_vector wants the phase as 0, -1/3 or -2/3, so +1/3
     * becomes one sample more and -2/3.
     */
    static void g729a_adaptive(float[] v, float[] exc, int t, int frac) {
        if (frac > 0) g729a_common.g729a_generation_adaptive_vector(v, exc, t + 1, frac - 3);
        else g729a_common.g729a_generation_adaptive_vector(v, exc, t, frac);
    }
}
