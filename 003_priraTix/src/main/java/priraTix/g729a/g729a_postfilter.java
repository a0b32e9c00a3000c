package priraTix.g729a;

/**
 * Postfilter of Annex A, one 40-sample subframe at a time: the residual of the synthesis through
 * A(z/GAMMA_N) goes through the long-term postfilter (integer delay only), then 1/A(z/GAMMA_D),
 * the tilt compensation and the adaptive gain control.
 */
final class g729a_postfilter implements g729a_constants {

    /** Residual: PIT_MAX + 9 past samples (the delay search reaches PIT_MAX + 3), then the subframe. */
    private static final int R = PIT_MAX + 9;

    private final float[] res2 = new float[R + L_SUBFR];

    /** Memories of A(z/GAMMA_N) (past synthesis) and 1/A(z/GAMMA_D). */
    private g729a_sinthesis_filter num_f = new g729a_sinthesis_filter(), den_f = new g729a_sinthesis_filter();

    /** Last sample before the tilt filter, and the smoothed gain. */
    private float tilt_mem, gain = 1f;

    /**
     * Filters the synthesis syn of a subframe with its LP coefficients a and integer pitch delay t
     * into out. The long-term postfilter is on when the normalized correlation of the residual at its
     * best delay reaches 0.5 squared, a prediction gain of 3 dB.
     */
    void g729a_filter(float[] syn, float[] a, int t, float[] out) {
        float[] apn = new float[10], apd = new float[10], tmp = new float[L_SUBFR];
        g729a_utils.g729a_weight_az(a, GAMMA_N, apn);
        g729a_utils.g729a_weight_az(a, GAMMA_D, apd);
        g729a_common.g729a_FIR(res2, R, syn, apn, 0, num_f);

        // long-term postfilter: best integer delay in t-3..t+3
        int best = t - 3;
        float max = -Float.MAX_VALUE;
        for (int k = t - 3; k <= Math.min(t + 3, PIT_MAX + 3); k++) {
            float r = g729a_common.g729a_correl(res2, R, res2, R - k);
            if (r > max) {
                max = r;
                best = k;
            }
        }
        float ener = g729a_common.g729a_norma(res2, R - best), ener0 = g729a_common.g729a_norma(res2, R);
        boolean on = max > 0f && max * max >= 0.5f * ener * ener0;
        float g = on ? GAMMA_P * Math.min(max / ener, 1f) : 0f;
        for (int n = 0; n < L_SUBFR; n++) tmp[n] = (res2[R + n] + g * res2[R + n - best]) / (1f + g);
        System.arraycopy(res2, L_SUBFR, res2, 0, R);

        // short-term postfilter
        g729a_common.g729a_IIR(out, tmp, apd, den_f);

        // tilt compensation from the first reflection coefficient of A(z/GAMMA_N)/A(z/GAMMA_D)
        float[] h = new float[L_SUBFR];
        h[0] = 1f;
        System.arraycopy(apn, 0, h, 1, 10);
        g729a_common.g729a_IIR(h, h, apd, new g729a_sinthesis_filter());
        float rh0 = 0f, rh1 = 0f;
        for (int i = 0; i < 20; i++) {
            rh0 += h[i] * h[i];
            rh1 += h[i] * h[i + 1];
        }
        float k1 = -rh1 / rh0;
        float mu = k1 < 0f ? GAMMA_T * k1 : 0f;
        for (int n = 0; n < L_SUBFR; n++) {
            float s = out[n];
            out[n] = s + mu * tilt_mem;
            tilt_mem = s;
        }

        // adaptive gain control: the output keeps the synthesis' level
        float gs = 0f, go = 0f;
        for (int n = 0; n < L_SUBFR; n++) {
            gs += Math.abs(syn[n]);
            go += Math.abs(out[n]);
        }
        float gn = go > 0f ? gs / go : 0f;
        for (int n = 0; n < L_SUBFR; n++) {
            gain = 0.85f * gain + 0.15f * gn;
            out[n] *= gain;
        }
    }
}
