package priraTix.g729;

/**
 * LP analysis of the encoder: windowed autocorrelation, lag window, Levinson-Durbin and the
 * conversion of the LP filter to LSPs.
 */
final class g729_lpc implements g729_constants {

    /**
     * Analyses the 240 samples of the six subframes in speech and writes the LP coefficients to
     * lp.a_subframe2, the first two reflection coefficients to lp.rc0 and lp.rc1 and the LSPs to
     * lp.q_present_subframe_2. An unstable filter, or LSPs not all found, leaves all of them as
     * they were.
     */
    static void g729_lp_analysis(g729_encode_lp lp, g729_encode_speech speech) {
        float[][] parts = {speech.past_subframe_3, speech.past_subframe_2, speech.past_subframe_1,
                speech.present_subframe_1, speech.present_subframe_2, speech.future_subframe};
        float[] x = new float[240];
        for (int p = 0; p < 6; p++)
            for (int n = 0; n < 40; n++)
                x[p * 40 + n] = parts[p][n] * g729_tables.g729_hamwindow[p * 40 + n];
        float[] r = new float[11];
        g729_utils.g729_corel_11(r, x);
        if (r[0] < 1.0f)
            r[0] = 1.0f;
        // white noise correction of -40 dB, then the lag window
        r[0] *= 1.0001f;
        for (int k = 1; k <= 10; k++)
            r[k] *= g729_tables.g729_lwindow[k - 1];

        /* Levinson-Durbin */
        float[] a = new float[11];
        float[] rc = new float[10];
        a[0] = 1.0f;
        rc[0] = -r[1] / r[0];
        a[1] = rc[0];
        float err = r[0] + r[1] * rc[0];
        for (int i = 2; i <= 10; i++) {
            float s = 0.0f;
            for (int j = 0; j < i; j++)
                s += r[i - j] * a[j];
            float k = -s / err;
            if (Math.abs(k) > 0.999451f)
                return;
            rc[i - 1] = k;
            for (int j = 1; j <= i / 2; j++) {
                int l = i - j;
                float t = a[j] + k * a[l];
                a[l] += k * a[j];
                a[j] = t;
            }
            a[i] = k;
            err += k * s;
            if (err <= 0.0f)
                err = 0.001f;
        }

        /* LP to LSP: roots of the sum and difference polynomials on the cosine grid */
        float[] f1 = new float[6];
        float[] f2 = new float[6];
        f1[0] = f2[0] = 1.0f;
        for (int i = 0; i < 5; i++) {
            f1[i + 1] = a[i + 1] + a[10 - i] - f1[i];
            f2[i + 1] = a[i + 1] - a[10 - i] + f2[i];
        }
        float[] q = new float[10];
        float[] coef = f1;
        int nf = 0;
        float xlow = g729_tables.g729_grid[0];
        float ylow = g729_chebyshev(xlow, coef);
        // Roots of the two polynomials alternate; after each root the search goes on from it
        // with the other polynomial.
        for (int j = 1; nf < 10 && j < 61; j++) {
            float xhigh = xlow;
            float yhigh = ylow;
            xlow = g729_tables.g729_grid[j];
            ylow = g729_chebyshev(xlow, coef);
            if (ylow * yhigh <= 0.0f) {
                for (int i = 0; i < 4; i++) {
                    float xmid = 0.5f * (xlow + xhigh);
                    float ymid = g729_chebyshev(xmid, coef);
                    if (ylow * ymid <= 0.0f) {
                        yhigh = ymid;
                        xhigh = xmid;
                    } else {
                        ylow = ymid;
                        xlow = xmid;
                    }
                }
                float xint = yhigh == ylow ? xlow : xlow - ylow * (xhigh - xlow) / (yhigh - ylow);
                q[nf++] = xint;
                coef = coef == f1 ? f2 : f1;
                xlow = xint;
                ylow = g729_chebyshev(xlow, coef);
            }
        }
        // fewer than ten roots: the LSPs of the last frame stay
        if (nf < 10)
            return;
        for (int i = 0; i < 10; i++) {
            lp.a_subframe2[i] = a[i + 1];
            lp.q_present_subframe_2[i] = q[i];
        }
        lp.rc0 = rc[0];
        lp.rc1 = rc[1];
    }

    /**
     * The fifth-order polynomial f at cos w = x, through Chebyshev polynomials.
     */
    private static float g729_chebyshev(float x, float f[]) {
        float x2 = 2.0f * x;
        float b2 = 1.0f;
        float b1 = x2 + f[1];
        for (int i = 2; i < 5; i++) {
            float b0 = x2 * b1 - b2 + f[i];
            b2 = b1;
            b1 = b0;
        }
        return x * b1 - b2 + 0.5f * f[5];
    }
}
