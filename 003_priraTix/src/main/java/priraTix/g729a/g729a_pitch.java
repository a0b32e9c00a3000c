package priraTix.g729a;

/**
 * Pitch of Annex A: the open-loop delay of a frame, the closed-loop delay of a subframe with its
 * index, the index decoding, and the taming test that keeps the pitch gain from building up an
 * unstable excitation.
 */
final class g729a_pitch implements g729a_constants {

    /**
     * Open-loop delay from the weighted speech wsp (143 past samples, then the frame). The
     * correlations use the even samples only. The best delay of 80..143, 40..79 and 20..39 is
     * normalized by its energy; a shorter delay wins when it reaches 0.85 of the longer one.
     */
    static int g729a_open_loop(float[] wsp) {
        int top = g729a_best(wsp, 80, PIT_MAX);
        float rmax = g729a_normalized(wsp, top);
        for (int range = 40; range >= 20; range -= 20) {
            int t = g729a_best(wsp, range, 2 * range - 1);
            float r = g729a_normalized(wsp, t);
            if (r >= 0.85f * rmax) {
                rmax = r;
                top = t;
            }
        }
        return top;
    }

    private static float g729a_corr(float[] wsp, int t) {
        float s = 0f;
        for (int n = 0; n < L_FRAME; n += 2) s += wsp[PIT_MAX + n] * wsp[PIT_MAX + n - t];
        return s;
    }

    private static int g729a_best(float[] wsp, int tmin, int tmax) {
        int best = tmin;
        float max = -Float.MAX_VALUE;
        for (int t = tmin; t <= tmax; t++) {
            float r = g729a_corr(wsp, t);
            if (r > max) {
                max = r;
                best = t;
            }
        }
        return best;
    }

    private static float g729a_normalized(float[] wsp, int t) {
        float e = 0f;
        for (int n = 0; n < L_FRAME; n += 2) e += wsp[PIT_MAX + n - t] * wsp[PIT_MAX + n - t];
        return g729a_corr(wsp, t) / (float) Math.sqrt(Math.max(e, 1f));
    }

    /**
     * Closed-loop delay in tmin..tmax (Annex A): the target E.x filtered backward through the
     * impulse response is correlated with the past excitation exc (current subframe at L_EXC,
     * holding the LP residual) at each integer delay; around the best one the interpolated vectors
     * for -1/3, 0 and +1/3 are correlated, except in the first subframe above 84. Leaves the chosen
     * vector in E.v and exc[L_EXC..], t[0] the integer delay and t[1] the fraction, and returns the
     * index: P1 for the first subframe, P2 relative to tmin for the second.
     */
    static int g729a_closed_loop(float[] exc, g729a_encode_internal E, int tmin, int tmax, boolean first, int[] t) {
        float[] rev = new float[L_SUBFR], dn = new float[L_SUBFR];
        for (int i = 0; i < L_SUBFR; i++) rev[39 - i] = E.x[i];
        g729a_common.g729a_IIR(dn, rev, E.a_gamma, new g729a_sinthesis_filter());
        for (int i = 0; i < 20; i++) {
            float s = dn[i];
            dn[i] = dn[39 - i];
            dn[39 - i] = s;
        }
        int best = tmin;
        float max = -Float.MAX_VALUE;
        for (int k = tmin; k <= tmax; k++) {
            float r = g729a_common.g729a_correl(dn, 0, exc, L_EXC - k);
            if (r > max) {
                max = r;
                best = k;
            }
        }
        int frac = 0;
        if (!first || best <= 84) {
            max = -Float.MAX_VALUE;
            for (int f = -1; f <= 1; f++) {
                g729a_utils.g729a_adaptive(E.v, exc, best, f);
                float r = g729a_common.g729a_correl(dn, 0, E.v, 0);
                if (r > max) {
                    max = r;
                    frac = f;
                }
            }
        }
        g729a_utils.g729a_adaptive(E.v, exc, best, frac);
        t[0] = best;
        t[1] = frac;
        if (!first) return 3 * (best - tmin) + 2 + frac;
        return best <= 85 ? 3 * best - 58 + frac : best + 112;
    }

    /** Delay of an index: t[0] the integer part, t[1] the fraction; t1 is the first subframe's delay. */
    static void g729a_decode(int index, boolean first, int t1, int[] t) {
        if (first && index < 197) {
            t[0] = (index + 2) / 3 + 19;
            t[1] = index - 3 * t[0] + 58;
        } else if (first) {
            t[0] = index - 112;
            t[1] = 0;
        } else {
            int i = (index + 2) / 3 - 1;
            t[0] = i + g729a_utils.g729a_tmin(t1);
            t[1] = index - 2 - 3 * i;
        }
    }

    /**
     * Taming test: err[k] estimates how much the excitation error of the k-th last subframe has
     * grown through the pitch loop. Returns whether the zones that delay t + frac/3 reads from
     * (with the interpolation's reach) exceed THRESH_ERR.
     */
    static boolean g729a_test_err(float[] err, int t, int frac) {
        int t1 = frac > 0 ? t + 1 : t;
        float max = -1f;
        for (int i = Math.max(t1 - L_SUBFR - 10, 0) / L_SUBFR; i <= (t1 + 8) / L_SUBFR; i++) max = Math.max(max, err[i]);
        return max > THRESH_ERR;
    }

    /** Shifts in the error estimate of the subframe just coded with pitch gain gp and delay t. */
    static void g729a_update_err(float[] err, float gp, int t) {
        float worst = -1f;
        if (t < L_SUBFR) {
            float e = 1f + gp * err[0];
            worst = Math.max(e, 1f + gp * e);
        } else {
            for (int i = (t - L_SUBFR) / L_SUBFR; i <= (t - 1) / L_SUBFR; i++) worst = Math.max(worst, 1f + gp * err[i]);
        }
        System.arraycopy(err, 0, err, 1, 3);
        err[0] = worst;
    }
}
