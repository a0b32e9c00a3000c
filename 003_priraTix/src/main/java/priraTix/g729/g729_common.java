package priraTix.g729;

/**
 * Routines shared by the encoder and the decoder. LP coefficient arrays hold a1..a10 of
 * A(z) = 1 + a1 z^-1 + ... + a10 z^-10; filters work on 40 samples.
 */
final class g729_common implements g729_constants {

    /**
     * LSPs of the first subframe: the mean of the past and present frame's.
     */
    static void g729_lsp_interpolation(float out[], float past[], float present[]) {
        for (int i = 0; i < 10; i++)
            out[i] = 0.5f * past[i] + 0.5f * present[i];
    }

    /**
     * LSPs (cosines) to LP coefficients: the sum and difference polynomials are built from the
     * even and the odd LSPs, multiplied by (1 + z^-1) and (1 - z^-1) and averaged.
     */
    static void g729_LSP2LP(float a[], float q[]) {
        float[] f1 = new float[6];
        float[] f2 = new float[6];
        g729_lsp_polynomial(f1, q, 0);
        g729_lsp_polynomial(f2, q, 1);
        for (int i = 5; i > 0; i--) {
            f1[i] += f1[i - 1];
            f2[i] -= f2[i - 1];
        }
        for (int i = 1; i <= 5; i++) {
            a[i - 1] = 0.5f * (f1[i] + f2[i]);
            a[10 - i] = 0.5f * (f1[i] - f2[i]);
        }
    }

    /**
     * f = product over the five LSPs q[first], q[first + 2], ... of (1 - 2 q z^-1 + z^-2),
     * coefficients 0..5 (the rest follow by symmetry).
     */
    private static void g729_lsp_polynomial(float f[], float q[], int first) {
        f[0] = 1.0f;
        f[1] = -2.0f * q[first];
        for (int i = 2; i <= 5; i++) {
            float b = -2.0f * q[first + 2 * i - 2];
            f[i] = b * f[i - 1] + 2.0f * f[i - 2];
            for (int j = i - 1; j > 1; j--)
                f[j] += b * f[j - 1] + f[j - 2];
            f[1] += b;
        }
    }

    /**
     * All-pole filter 1/A(z) over 40 samples; filter.delay holds the last outputs, newest first,
     * and is saved back when update is 1. out may be in.
     */
    static void g729_IIR(float out[], int outOffset, float in[], int inOffset, float a[],
            g729_sinthesis_filter filter, int update) {
        float[] y = new float[50];
        for (int k = 0; k < 10; k++)
            y[9 - k] = filter.delay[k];
        for (int n = 0; n < 40; n++) {
            float s = in[inOffset + n];
            for (int i = 0; i < 10; i++)
                s -= a[i] * y[n + 9 - i];
            y[n + 10] = s;
            out[outOffset + n] = s;
        }
        if (update == 1)
            for (int k = 0; k < 10; k++)
                filter.delay[k] = y[49 - k];
    }

    /**
     * All-zero filter A(z) over 40 samples; filter.delay holds the last inputs, newest first,
     * and is saved back when update is 1. out may be in.
     */
    static void g729_FIR(float out[], int outOffset, float in[], float a[], int inOffset,
            g729_sinthesis_filter filter, int update) {
        float[] x = new float[50];
        for (int k = 0; k < 10; k++)
            x[9 - k] = filter.delay[k];
        for (int n = 0; n < 40; n++)
            x[n + 10] = in[inOffset + n];
        for (int n = 0; n < 40; n++) {
            float s = x[n + 10];
            for (int i = 0; i < 10; i++)
                s += a[i] * x[n + 9 - i];
            out[outOffset + n] = s;
        }
        if (update == 1)
            for (int k = 0; k < 10; k++)
                filter.delay[k] = x[49 - k];
    }

    static float g729_correl(float x[], int xOffset, float y[], int yOffset) {
        float sum = 0.0f;
        for (int n = 0; n < 40; n++)
            sum += x[xOffset + n] * y[yOffset + n];
        return sum;
    }

    static float g729_norma(float x[], int offset) {
        return g729_correl(x, offset, x, offset);
    }

    /**
     * Adaptive codebook vector at delay T - frac / 3 (frac 0, -1 or -2), interpolated from the
     * past excitation before exc[offset]. Like the excitation it stands for, it is also written
     * to exc[offset..offset + 39], so delays below 40 repeat it.
     */
    static void g729_generation_adaptive_vector(float v[], float exc[], int offset, int T, int frac) {
        int f = -frac;
        for (int j = 0; j < 40; j++) {
            int x1 = offset - T + j;
            float s = 0.0f;
            for (int i = 0, k = 0; i < 10; i++, k += 3)
                s += exc[x1 - i] * g729_tables.g729_b30[f + k] + exc[x1 + 1 + i] * g729_tables.g729_b30[3 - f + k];
            exc[offset + j] = v[j] = s;
        }
    }

    /**
     * Pushes neighbouring frequencies at least gap apart, moving each pair by half the shortfall.
     */
    static void g729_rearrange(float buf[], float gap, int n) {
        for (int j = 1; j < n; j++) {
            float diff = (buf[j - 1] - buf[j] + gap) * 0.5f;
            if (diff > 0.0f) {
                buf[j - 1] -= diff;
                buf[j] += diff;
            }
        }
    }

    /**
     * out = in * fg_sum[fgOffset..] + sum[sumOffset..]: the quantizer output plus the MA
     * prediction gives the frequencies.
     */
    static void g729_reconstracte(float out[], float in[], float sum[], int sumOffset, int fgOffset, int n) {
        for (int i = 0; i < n; i++)
            out[i] = in[i] * g729_tables.g729_fg_sum[fgOffset + i] + sum[sumOffset + i];
    }

    /**
     * Orders the frequencies, keeps them at least 0.0392 apart and within 0.0049..3.1349.
     */
    static void g729_check_stability(float buf[]) {
        for (int j = 0; j < 9; j++) {
            if (buf[j + 1] < buf[j]) {
                float t = buf[j + 1];
                buf[j + 1] = buf[j];
                buf[j] = t;
            }
        }
        if (buf[0] < 0.0048828125f)
            buf[0] = 0.0048828125f;
        for (int j = 0; j < 9; j++) {
            if (buf[j + 1] - buf[j] < 0.0391845703f)
                buf[j + 1] = buf[j] + 0.0391845703f;
        }
        if (buf[9] > 3.1348877f)
            buf[9] = 3.1348877f;
    }
}
