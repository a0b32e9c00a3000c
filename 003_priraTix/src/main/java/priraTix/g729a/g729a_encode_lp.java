package priraTix.g729a;

/**
 * LP state: the frame's LSPs (cosine domain, q[0] the lowest frequency) and the memory of the
 * LSP quantizer's MA prediction. The encoder fills q by g729a_analysis and quantizes it with
 * g729a_qua_lsp; the decoder keeps its own object for the same prediction memory.
 */
final class g729a_encode_lp implements g729a_constants {

    /** Unquantized LSPs of the current frame. */
    float[] q = new float[10];

    /** Quantized LSPs of the current frame and of the previous one. */
    float[] q_quant_present_subframe_2 = new float[10], q_quant_past = new float[10];

    /** Per MA mode (10 * mode + i): sum over k of fg[mode][k][i]·l of the k-th past frame. */
    float[] fg_l_quant_sum = new float[20];

    /** Quantized codebook vectors l of the last four frames, newest first; distinct arrays. */
    float[] l_quant_past_frame_1 = new float[10], l_quant_past_frame_2 = new float[10],
            l_quant_past_frame_3 = new float[10], l_quant_past_frame_4 = new float[10];

    g729a_encode_lp() {
        reset();
    }

    /** Initial state: LSFs equally spaced at (i+1)·pi/11. */
    void reset() {
        for (int i = 0; i < 10; i++) {
            float l = (float) ((i + 1) * Math.PI / 11);
            l_quant_past_frame_1[i] = l_quant_past_frame_2[i] = l_quant_past_frame_3[i] = l_quant_past_frame_4[i] = l;
            q[i] = q_quant_past[i] = (float) Math.cos(l);
        }
        g729a_ma_sum();
    }

    /** Makes l the newest past frame and recomputes fg_l_quant_sum. */
    void g729a_push(float[] l) {
        float[] p = l_quant_past_frame_4;
        l_quant_past_frame_4 = l_quant_past_frame_3;
        l_quant_past_frame_3 = l_quant_past_frame_2;
        l_quant_past_frame_2 = l_quant_past_frame_1;
        l_quant_past_frame_1 = p;
        System.arraycopy(l, 0, p, 0, 10);
        g729a_ma_sum();
    }

    /**
     * A(z) of the two subframes: the first from the midpoint of the last and the present quantized
     * LSPs, the second from the present ones, which then become the last.
     */
    float[][] g729a_subframe_lp() {
        float[][] aq = new float[2][10];
        float[] lsp = new float[10];
        g729a_common.g729a_lsp_interpolation(lsp, q_quant_past, q_quant_present_subframe_2);
        g729a_common.g729a_LSP2LP(aq[0], lsp);
        g729a_common.g729a_LSP2LP(aq[1], q_quant_present_subframe_2);
        System.arraycopy(q_quant_present_subframe_2, 0, q_quant_past, 0, 10);
        return aq;
    }

    private void g729a_ma_sum() {
        for (int n = 0; n < 2; n++) {
            for (int i = 0; i < 10; i++) {
                fg_l_quant_sum[10 * n + i] = g729a_tables.g729a_fg[40 * n + i] * l_quant_past_frame_1[i]
                        + g729a_tables.g729a_fg[40 * n + 10 + i] * l_quant_past_frame_2[i]
                        + g729a_tables.g729a_fg[40 * n + 20 + i] * l_quant_past_frame_3[i]
                        + g729a_tables.g729a_fg[40 * n + 30 + i] * l_quant_past_frame_4[i];
            }
        }
    }

    /**
     * LP analysis of the 240-sample window (120 past samples, the frame, 40 ahead): windowed
     * autocorrelation, lag window, Levinson-Durbin, then the LSPs as the roots of the sum and
     * difference polynomials. q keeps the previous LSPs when fewer than ten roots are found.
     */
    void g729a_analysis(float[] speech) {
        float[] s = new float[240];
        double[] r = new double[11];
        for (int n = 0; n < 240; n++) s[n] = speech[n] * g729a_tables.g729a_hamwindow[n];
        for (int k = 0; k <= 10; k++) {
            double sum = 0;
            for (int n = k; n < 240; n++) sum += s[n] * s[n - k];
            r[k] = sum;
        }
        if (r[0] < 1.0) r[0] = 1.0;
        r[0] *= 1.0001;
        for (int k = 1; k <= 10; k++) r[k] *= g729a_tables.g729a_lwindow[k - 1];

        // Levinson-Durbin for A(z) = 1 + a1 z^-1 + ... + a10 z^-10
        double[] a = new double[10], t = new double[10];
        double err = r[0];
        for (int i = 0; i < 10; i++) {
            double acc = r[i + 1];
            for (int j = 0; j < i; j++) acc += a[j] * r[i - j];
            double k = -acc / err;
            if (Math.abs(k) >= 1.0) return; // unstable: keep the previous LSPs
            for (int j = 0; j < i; j++) t[j] = a[j] + k * a[i - 1 - j];
            System.arraycopy(t, 0, a, 0, i);
            a[i] = k;
            err *= 1.0 - k * k;
        }

        // F1 = (A(z) + z^-11 A(1/z)) / (1 + z^-1), F2 = (A(z) - z^-11 A(1/z)) / (1 - z^-1)
        float[] f1 = new float[6], f2 = new float[6];
        f1[0] = f2[0] = 1f;
        for (int i = 0; i < 5; i++) {
            f1[i + 1] = (float) (a[i] + a[9 - i]) - f1[i];
            f2[i + 1] = (float) (a[i] - a[9 - i]) + f2[i];
        }
        // Roots alternate between F1 and F2 going down the cosine grid; each sign change is
        // halved four times, then placed by linear interpolation.
        float[] lsp = new float[10];
        float[] f = f1;
        int nf = 0;
        float xlow = g729a_tables.g729a_grid[0], ylow = g729a_chebyshev(xlow, f);
        for (int j = 1; j < 61 && nf < 10; j++) {
            float xhigh = xlow, yhigh = ylow;
            xlow = g729a_tables.g729a_grid[j];
            ylow = g729a_chebyshev(xlow, f);
            if (ylow * yhigh > 0f) continue;
            for (int b = 0; b < 4; b++) {
                float xmid = 0.5f * (xlow + xhigh), ymid = g729a_chebyshev(xmid, f);
                if (ylow * ymid <= 0f) {
                    yhigh = ymid;
                    xhigh = xmid;
                } else {
                    ylow = ymid;
                    xlow = xmid;
                }
            }
            if (yhigh != ylow) xlow = xlow - ylow * (xhigh - xlow) / (yhigh - ylow);
            lsp[nf++] = xlow;
            f = (nf & 1) != 0 ? f2 : f1;
            ylow = g729a_chebyshev(xlow, f);
        }
        if (nf == 10) System.arraycopy(lsp, 0, q, 0, 10);
    }

    /** C(x) = T5(x) + f1 T4(x) + f2 T3(x) + f3 T2(x) + f4 T1(x) + f5/2, by Clenshaw's recursion. */
    private static float g729a_chebyshev(float x, float[] f) {
        float b2 = 1f, b1 = 2f * x + f[1], b0;
        for (int i = 2; i < 5; i++) {
            b0 = 2f * x * b1 - b2 + f[i];
            b2 = b1;
            b1 = b0;
        }
        return x * b1 - b2 + 0.5f * f[5];
    }
}
