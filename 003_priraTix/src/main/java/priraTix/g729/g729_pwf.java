package priraTix.g729;

/**
 * Adaptive perceptual weighting W(z) = A(z/g1) / A(z/g2) and the weighted speech of the frame.
 */
final class g729_pwf implements g729_constants {

    /**
     * Sets the weighting filters of both subframes in internal from the log area ratios of the
     * first two reflection coefficients (interpolated for the first subframe) and the closest
     * pair of LSFs, then writes the frame's weighted speech to speech.weighted_speech[144..223].
     */
    static void g729_pwf(g729_encode_lp lp, g729_encode_speech speech, g729_encode_internal internal,
            g729_encode_filters filters) {
        float lar0 = (float) Math.log((1.0f + lp.rc0) / (1.0f - lp.rc0));
        float lar1 = (float) Math.log((1.0f + lp.rc1) / (1.0f - lp.rc1));
        g729_gammas(lp, 0.5f * (lp.past_lar[0] + lar0), 0.5f * (lp.past_lar[1] + lar1),
                lp.q_present_subframe_1, internal.a_subframe1, internal.a_gamma1_subframe1,
                internal.a_gamma2_subframe1);
        g729_gammas(lp, lar0, lar1, lp.q_present_subframe_2, lp.a_subframe2,
                internal.a_gamma1_subframe2, internal.a_gamma2_subframe2);
        lp.past_lar[0] = lar0;
        lp.past_lar[1] = lar1;

        float[] t = new float[40];
        g729_common.g729_FIR(t, 0, speech.present_subframe_1, internal.a_gamma1_subframe1, 0, filters.weghted_zero, 1);
        g729_common.g729_IIR(speech.weighted_speech, 144, t, 0, internal.a_gamma2_subframe1, filters.weghted_pole, 1);
        g729_common.g729_FIR(t, 0, speech.present_subframe_2, internal.a_gamma1_subframe2, 0, filters.weghted_zero, 1);
        g729_common.g729_IIR(speech.weighted_speech, 184, t, 0, internal.a_gamma2_subframe2, filters.weghted_pole, 1);
    }

    /**
     * A flat spectrum (lp.flat 1, with hysteresis on the ratios) gives g1 0.94 and g2 0.6; a tilted
     * one gives g1 0.98 and g2 = 1 - 6 dmin within 0.4..0.7, dmin the closest pair of LSFs.
     */
    private static void g729_gammas(g729_encode_lp lp, float lar0, float lar1, float q[], float a[],
            float a_gamma1[], float a_gamma2[]) {
        if (lar0 < -1.74f && lar1 > 0.65f)
            lp.flat = 0;
        else if (lar0 > -1.52f || lar1 < 0.43f)
            lp.flat = 1;
        float g1 = 0.94f;
        float g2 = 0.6f;
        if (lp.flat == 0) {
            float dmin = Float.MAX_VALUE;
            for (int i = 0; i < 9; i++)
                dmin = Math.min(dmin, (float) (Math.acos(q[i + 1]) - Math.acos(q[i])));
            g1 = 0.98f;
            g2 = Math.max(0.4f, Math.min(0.7f, 1.0f - 6.0f * dmin));
        }
        float f1 = g1;
        float f2 = g2;
        for (int i = 0; i < 10; i++) {
            a_gamma1[i] = a[i] * f1;
            a_gamma2[i] = a[i] * f2;
            f1 *= g1;
            f2 *= g2;
        }
    }
}
