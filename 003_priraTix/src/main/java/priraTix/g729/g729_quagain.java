package priraTix.g729;

/**
 * Gain quantization of the encoder and the memory update after each subframe.
 */
final class g729_quagain implements g729_constants {

    /**
     * Chooses the two gain codebook entries that minimize the weighted error of gp * y + gc * z
     * against x, the code gain being the MA-predicted gain times the entries' correction. With
     * taming on, pitch gains above 0.9999 are not taken. Writes internal.GA, GB, gp_quan,
     * gc_quan and pushes the correction in dB into speech.U.
     */
    static void g729_qua_gain(g729_encode_internal internal, g729_encode_speech speech) {
        float[] u = speech.U;
        float ener = (0.68f * u[0] + 0.58f * u[1] + 0.34f * u[2] + 0.19f * u[3] + 30.f) / 20.f;
        float gc0 = (float) (Math.exp(2.3025851f * ener) / Math.sqrt(g729_common.g729_norma(internal.c, 0) / 40.f));
        float yy = internal.yy;
        float xy = internal.xy;
        float zz = g729_common.g729_norma(internal.z, 0);
        float xz = g729_common.g729_correl(internal.x, 0, internal.z, 0);
        float yz = g729_common.g729_correl(internal.y, 0, internal.z, 0);
        float best = Float.MAX_VALUE;
        int best1 = 0;
        int best2 = 0;
        for (int i1 = 0; i1 < 8; i1++) {
            for (int i2 = 0; i2 < 16; i2++) {
                float gp = g729_tables.g729_gbk1[i1][0] + g729_tables.g729_gbk2[i2][0];
                if (internal.taming == 1 && gp > 0.9999f)
                    continue;
                float gc = gc0 * (g729_tables.g729_gbk1[i1][1] + g729_tables.g729_gbk2[i2][1]);
                float e = gp * gp * yy - 2.0f * gp * xy + gc * gc * zz - 2.0f * gc * xz + 2.0f * gp * gc * yz;
                if (e < best) {
                    best = e;
                    best1 = i1;
                    best2 = i2;
                }
            }
        }
        float g = g729_tables.g729_gbk1[best1][1] + g729_tables.g729_gbk2[best2][1];
        internal.GA = g729_tables.g729_map1[best1];
        internal.GB = g729_tables.g729_map2[best2];
        internal.gp_quan = g729_tables.g729_gbk1[best1][0] + g729_tables.g729_gbk2[best2][0];
        internal.gc_quan = gc0 * g;
        u[3] = u[2];
        u[2] = u[1];
        u[1] = u[0];
        u[0] = (float) (20. * Math.log10(g));
    }

    /**
     * Builds the subframe's excitation, synthesizes it and keeps, for the next subframe, the
     * error of the synthesis against speech and of the weighted synthesis against the target,
     * the excitation shifted by 40 and the pitch gain.
     */
    static void g729_memory_update(g729_encode_speech speech, g729_encode_internal internal,
            g729_encode_filters filters, float a_quant[], float speech_subframe[]) {
        float[] exc = speech.excitation;
        float[] synth = new float[40];
        for (int i = 0; i < 40; i++)
            exc[154 + i] = internal.gp_quan * internal.v[i] + internal.gc_quan * internal.c[i];
        g729_common.g729_IIR(synth, 0, exc, 154, a_quant, filters.error, 1);
        for (int k = 0; k < 10; k++) {
            filters.weghted_sinthesis_zero.delay[k] = speech_subframe[39 - k] - synth[39 - k];
            filters.weghted_sinthesis_pole.delay[k] = internal.x[39 - k]
                    - internal.gp_quan * internal.y[39 - k] - internal.gc_quan * internal.z[39 - k];
        }
        for (int i = 40; i < 194; i++)
            exc[i - 40] = exc[i];
        speech.past_quan_gp = internal.gp_quan;
    }
}
