package priraTix.g729;

/**
 * Fixed codebook search: four signed unit pulses on the tracks 0, 5..35 / 1, 6..36 /
 * 2, 7..37 / 3, 4, 8, 9..38, 39, coded in 13 bits of positions and 4 bits of signs.
 */
final class g729_acelpco implements g729_constants {

    /**
     * Finds the pulses for the target internal.x minus gp times internal.y, through the impulse
     * response internal.h sharpened at lag T by past_quan_gp (0.2..0.7945), and writes
     * internal.C, internal.S, the code vector internal.c and its filtered form internal.z.
     * extra[0] carries the unused search budget from the first subframe to the second.
     */
    static void g729_fc_search(g729_encode_internal internal, int T, float past_quan_gp, int extra[]) {
        float sharp = Math.max(0.2000122f, Math.min(0.7944946f, past_quan_gp));
        float[] h = new float[40];
        float[] x2 = new float[40];
        float[] d = new float[40];
        float[] sign = new float[40];
        float[][] rr = new float[40][40];
        for (int i = 0; i < 40; i++) {
            h[i] = internal.h[i];
            x2[i] = internal.x[i] - internal.gp * internal.y[i];
        }
        for (int i = T; i < 40; i++)
            h[i] += sharp * h[i - T];
        g729_utils.g729_corr_imp_response(d, x2, h);
        // Each position's sign follows its correlation, so only positive terms remain.
        for (int i = 0; i < 40; i++) {
            sign[i] = d[i] >= 0.0f ? 1.0f : -1.0f;
            d[i] = Math.abs(d[i]);
        }
        for (int k = 0; k < 40; k++) {
            float s = 0.0f;
            for (int i = 39 - k; i >= 0; i--) {
                s += h[39 - i] * h[39 - i - k];
                rr[i][i + k] = rr[i + k][i] = s * sign[i] * sign[i + k];
            }
        }

        // The last loop is entered only when the first three pulses pass the threshold, at
        // most 75 times plus what the first subframe left.
        float max3 = 0.0f;
        float av3 = 0.0f;
        for (int t = 0; t < 3; t++) {
            float max = 0.0f;
            for (int i = t; i < 40; i += 5) {
                max = Math.max(max, d[i]);
                av3 += d[i];
            }
            max3 += max;
        }
        av3 /= 8.0f;
        float thr = av3 + 0.4f * (max3 - av3);
        int time = 75 + extra[0];
        float psk = -1.0f;
        float alpk = 1.0f;
        int ip0 = 0, ip1 = 1, ip2 = 2, ip3 = 3;
        search:
        for (int i0 = 0; i0 < 40; i0 += 5) {
            for (int i1 = 1; i1 < 40; i1 += 5) {
                float ps1 = d[i0] + d[i1];
                float alp1 = rr[i0][i0] + rr[i1][i1] + 2.0f * rr[i0][i1];
                for (int i2 = 2; i2 < 40; i2 += 5) {
                    float ps2 = ps1 + d[i2];
                    if (ps2 <= thr)
                        continue;
                    float alp2 = alp1 + rr[i2][i2] + 2.0f * (rr[i0][i2] + rr[i1][i2]);
                    for (int i3 = 3; i3 < 40; i3 += (i3 % 5 == 3) ? 1 : 4) {
                        float ps3 = ps2 + d[i3];
                        float alp3 = alp2 + rr[i3][i3] + 2.0f * (rr[i0][i3] + rr[i1][i3] + rr[i2][i3]);
                        if (ps3 * ps3 * alpk > psk * alp3) {
                            psk = ps3 * ps3;
                            alpk = alp3;
                            ip0 = i0;
                            ip1 = i1;
                            ip2 = i2;
                            ip3 = i3;
                        }
                    }
                    if (--time <= 0)
                        break search;
                }
            }
        }
        extra[0] = time;

        float[] c = internal.c;
        float[] z = internal.z;
        int[] pos = {ip0, ip1, ip2, ip3};
        g729_utils.g729_set_0(c, 0, 40);
        g729_utils.g729_set_0(z, 0, 40);
        int S = 0;
        for (int k = 0; k < 4; k++) {
            c[pos[k]] = sign[pos[k]];
            if (sign[pos[k]] > 0.0f)
                S |= 1 << k;
            for (int n = pos[k]; n < 40; n++)
                z[n] += sign[pos[k]] * h[n - pos[k]];
        }
        for (int i = T; i < 40; i++)
            c[i] += sharp * c[i - T];
        internal.S = (short) S;
        internal.C = (short) (ip0 / 5 | ip1 / 5 << 3 | ip2 / 5 << 6 | (ip3 % 5 - 3 + 2 * (ip3 / 5)) << 9);
    }
}
