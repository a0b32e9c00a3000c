package priraTix.g729;

/**
 * The decoder's adaptive postfilter on each 40-sample subframe: long-term postfilter on the
 * residual of A(z/0.55), short-term postfilter 1/A(z/0.7), tilt compensation and gain control.
 */
final class g729_postfilter implements g729_constants {

    /**
     * Postfilters the synthesized speech s with the subframe's LP filter a into out; T is the
     * integer lag of the frame's first subframe. Returns 1 when the long-term postfilter is on
     * (the subframe is voiced).
     */
    static int g729_postfilter(float out[], float s[], float a[], int T, g729_decode_filters filters) {
        float[] an = new float[10];
        float[] ad = new float[10];
        float fn = 0.55f;
        float fd = 0.7f;
        for (int i = 0; i < 10; i++) {
            an[i] = a[i] * fn;
            ad[i] = a[i] * fd;
            fn *= 0.55f;
            fd *= 0.7f;
        }
        float[] res = filters.res;
        g729_common.g729_FIR(res, 143, s, an, 0, filters.residual, 1);
        float[] p = new float[40];
        int voiced = g729_long_term(p, res, T);
        System.arraycopy(res, 40, res, 0, 143);

        // Impulse response of A(z/0.55) / A(z/0.7) over 20 samples: its sum of magnitudes gf is
        // the short-term gain, its first reflection coefficient k1 sets the tilt.
        float[] impulse = new float[40];
        float[] h = new float[40];
        impulse[0] = 1.0f;
        System.arraycopy(an, 0, impulse, 1, 10);
        g729_common.g729_IIR(h, 0, impulse, 0, ad, new g729_sinthesis_filter(), 0);
        float rh0 = 0.0f;
        float rh1 = 0.0f;
        float gf = 0.0f;
        for (int i = 0; i < 20; i++) {
            rh0 += h[i] * h[i];
            gf += Math.abs(h[i]);
            if (i < 19)
                rh1 += h[i] * h[i + 1];
        }
        for (int n = 0; n < 40; n++)
            p[n] /= gf;
        float[] sf = new float[40];
        g729_common.g729_IIR(sf, 0, p, 0, ad, filters.short_term, 1);

        // tilt compensation (1 + mu z^-1) / (1 - |mu|), mu = k1 times 0.9 when k1 < 0, else 0.2
        float k1 = -rh1 / rh0;
        float mu = k1 * (k1 < 0.0f ? 0.9f : 0.2f);
        float gt = 1.0f / (1.0f - Math.abs(mu));
        float x1 = filters.tilt.x1;
        for (int n = 0; n < 40; n++) {
            float x0 = sf[n];
            sf[n] = gt * (x0 + mu * x1);
            x1 = x0;
        }
        filters.tilt.x1 = x1;

        // gain control: the ratio of the magnitudes of s and sf, smoothed sample by sample
        float in = 0.0f;
        float pst = 0.0f;
        for (int n = 0; n < 40; n++) {
            in += Math.abs(s[n]);
            pst += Math.abs(sf[n]);
        }
        float G = pst == 0.0f ? 0.0f : in / pst;
        float g = filters.gain;
        for (int n = 0; n < 40; n++) {
            g = 0.9875f * g + 0.0125f * G;
            out[n] = g * sf[n];
        }
        filters.gain = g;
        return voiced;
    }

    /**
     * Long-term postfilter (1 + 0.5 gl z^-d) / (1 + 0.5 gl) on the residual res[143..182]; d is
     * the delay within T - 1..T + 1 of the largest correlation, gl the optimal gain up to 1, or 0
     * when the normalized correlation squared is below 0.5.
     */
    private static int g729_long_term(float p[], float res[], int T) {
        int d = Math.max(T - 1, 20);
        float max = -Float.MAX_VALUE;
        for (int k = d, kmax = Math.min(T + 1, 143); k <= kmax; k++) {
            float cor = g729_common.g729_correl(res, 143, res, 143 - k);
            if (cor > max) {
                max = cor;
                d = k;
            }
        }
        float den = g729_common.g729_norma(res, 143 - d);
        float gl = 0.0f;
        if (max > 0.0f && max * max >= 0.5f * den * g729_common.g729_norma(res, 143))
            gl = Math.min(1.0f, max / den);
        float g = 0.5f * gl;
        for (int n = 0; n < 40; n++)
            p[n] = (res[143 + n] + g * res[143 + n - d]) / (1.0f + g);
        return gl > 0.0f ? 1 : 0;
    }
}
