package priraTix.g729a;

/**
 * Gains of G.729: the fixed-codebook gain is predicted from the energies of the past four
 * subframes (MA prediction in dB) and the pitch gain and correction factor are quantized jointly
 * by the two codebooks GA (3 bits) and GB (4 bits).
 */
final class g729a_gain implements g729a_constants {

    /**
     * Predicted fixed-codebook gain g'c for the vector code: past_qua_en holds the quantized
     * prediction errors (dB) of the last four subframes, newest first.
     */
    static float g729a_predict(float[] past_qua_en, float[] code) {
        float e = MEAN_ENER;
        for (int i = 0; i < 4; i++) e += g729a_tables.g729a_pred[i] * past_qua_en[i];
        e -= 10f * (float) Math.log10(Math.max(g729a_common.g729a_norma(code), 1e-6f) / L_SUBFR);
        return (float) Math.pow(10.0, e / 20.0);
    }

    /** Shifts the prediction error qua_en (dB) in as the newest. */
    static void g729a_update(float[] past_qua_en, float qua_en) {
        System.arraycopy(past_qua_en, 0, past_qua_en, 1, 3);
        past_qua_en[0] = qua_en;
    }

    /** For an erased subframe: the mean of the last four less 4 dB, not below -14 dB. */
    static void g729a_update_erased(float[] past_qua_en) {
        float mean = (past_qua_en[0] + past_qua_en[1] + past_qua_en[2] + past_qua_en[3]) / 4f;
        g729a_update(past_qua_en, Math.max(mean - 4f, -14f));
    }

    /**
     * Decodes the transmitted indices ga, gb with the vector code: g[0] the pitch gain, g[1] the
     * fixed-codebook gain; updates past_qua_en.
     */
    static void g729a_decode(int ga, int gb, float[] code, float[] past_qua_en, float[] g) {
        int i = 2 * g729a_tables.g729a_imap1[ga], j = 2 * g729a_tables.g729a_imap2[gb];
        float gamma = g729a_tables.g729a_gbk1[i + 1] + g729a_tables.g729a_gbk2[j + 1];
        g[0] = g729a_tables.g729a_gbk1[i] + g729a_tables.g729a_gbk2[j];
        g[1] = g729a_predict(past_qua_en, code) * gamma;
        g729a_update(past_qua_en, 20f * (float) Math.log10(gamma));
    }

    /**
     * Searches all GA, GB pairs for the least weighted error |x - gp·y - gc·z|^2 of the subframe
     * in E; when tame, pitch gains from GP0999 up are skipped. Returns {GA, GB} as transmitted.
     */
    static int[] g729a_quantize(g729a_encode_internal E, float[] past_qua_en, boolean tame) {
        float gc0 = g729a_predict(past_qua_en, E.c);
        float yy = g729a_common.g729a_norma(E.y), zz = g729a_common.g729a_norma(E.z);
        float xy = g729a_common.g729a_correl(E.x, 0, E.y, 0), xz = g729a_common.g729a_correl(E.x, 0, E.z, 0);
        float yz = g729a_common.g729a_correl(E.y, 0, E.z, 0);
        float min = Float.MAX_VALUE;
        int bi = 0, bj = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 16; j++) {
                float gp = g729a_tables.g729a_gbk1[2 * i] + g729a_tables.g729a_gbk2[2 * j];
                float gc = gc0 * (g729a_tables.g729a_gbk1[2 * i + 1] + g729a_tables.g729a_gbk2[2 * j + 1]);
                if (tame && gp >= GP0999) continue;
                float e = gp * gp * yy - 2f * gp * xy + gc * gc * zz - 2f * gc * xz + 2f * gp * gc * yz;
                if (e < min) {
                    min = e;
                    bi = i;
                    bj = j;
                }
            }
        }
        return new int[] {g729a_tables.g729a_map1[bi], g729a_tables.g729a_map2[bj]};
    }
}
