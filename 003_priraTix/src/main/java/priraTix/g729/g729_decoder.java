package priraTix.g729;

/**
 * The G.729 decoder: unpacks each 10-byte frame, decodes the LSPs, lags, fixed codebook and
 * gains of its two subframes, synthesizes the speech and postfilters it.
 *
 * <p>A bad frame (isBadFrame) is concealed: the LSPs of the last frame, its last lag (one more
 * for each bad subframe), a random fixed codebook and attenuated gains; the excitation is only
 * the adaptive codebook's when the last good frame was voiced, else only the fixed codebook's.
 * With lowFrameBad the frame's LSP indices are taken as lost (the LSPs of the last frame are
 * used) and the rest of the frame is decoded.
 */
final class g729_decoder implements g729_constants {
    private g729_decode_lp lp;
    private g729_decode_speech speech;
    private g729_decode_filters filters;
    private g729_decode_internal internal;

    g729_decoder() {
        reset();
    }

    /**
     * Each frame reads 10 bytes from codeOffset and writes 80 samples from dataOffset.
     */
    public void decode(short[] data, int dataOffset, byte[] code, int codeOffset, int frames) {
        for (int i = 0; i < frames; i++)
            decode(data, dataOffset + 80 * i, code, codeOffset + CODEFRAMESIZE * i, false, false);
    }

    public void decode(short[] data, int dataOffset, byte[] code, int codeOffset,
            boolean isBadFrame, boolean lowFrameBad) {
        g729_utils.validateCode(code, codeOffset);
        g729_utils.validateData(data, dataOffset);
        G729Code frame = new G729Code(code, codeOffset);
        if (isBadFrame || lowFrameBad)
            g729_reconstruct.g729_lspdec_erased(lp);
        else
            g729_reconstruct.g729_lspdec(lp, frame);
        float[] a1 = new float[10];
        float[] a2 = new float[10];
        g729_common.g729_lsp_interpolation(lp.q_quant_present_subframe_1,
                lp.q_quant_past_subframe_2, lp.q_quant_present_subframe_2);
        g729_common.g729_LSP2LP(a1, lp.q_quant_present_subframe_1);
        g729_common.g729_LSP2LP(a2, lp.q_quant_present_subframe_2);
        System.arraycopy(lp.q_quant_present_subframe_2, 0, lp.q_quant_past_subframe_2, 0, 10);

        int voiced = subframe(frame, 0, isBadFrame, a1, data, dataOffset);
        voiced |= subframe(frame, 1, isBadFrame, a2, data, dataOffset + 40);
        if (!isBadFrame)
            speech.voicing = voiced;
    }

    /**
     * Decodes subframe sub (0 or 1) of the frame into 40 samples at data[offset]; returns 1 when
     * the postfilter found it voiced.
     */
    private int subframe(G729Code code, int sub, boolean bad, float a[], short[] data, int offset) {
        int T;
        if (bad) {
            // the last lag, one more for each bad subframe (at most 143)
            T = speech.T2;
            speech.T2 = Math.min(T + 1, 143);
            if (sub == 0)
                internal.T1 = T;
            g729_common.g729_generation_adaptive_vector(internal.v, speech.excitation, 154, T, 0);
            internal.C = g729_random() & 0x1fff;
            internal.S = g729_random() & 0xf;
        } else if (sub == 0) {
            g729_reconstruct.g729_dec_lag3_1(code, internal, speech);
            T = internal.T1;
            internal.C = code.getC1();
            internal.S = code.getS1();
        } else {
            g729_reconstruct.g729_dec_lag3_2(code, internal, speech);
            T = speech.T2;
            internal.C = code.getC2();
            internal.S = code.getS2();
        }
        g729_reconstruct.g729_de_acelp(internal, T, speech.past_quan_gp);
        if (bad) {
            g729_conceal_gains();
        } else {
            internal.GA = sub == 0 ? code.getGA1() : code.getGA2();
            internal.GB = sub == 0 ? code.getGB1() : code.getGB2();
            g729_reconstruct.g729_dec_gain(internal, speech);
        }
        g729_reconstruct.g729_reconstruct_speech(internal, speech, filters, a);
        float[] out = new float[40];
        int voiced = g729_postfilter.g729_postfilter(out, internal.s, a, internal.T1, filters);
        g729_postprocessor.g729_postproc_filter(data, offset, out, filters);
        return voiced;
    }

    /**
     * Gains of a bad subframe: the pitch gain times 0.9 (at most 0.9), the code gain times 0.98,
     * and the energy history gets its mean less 4 dB (at least -14 dB).
     */
    private void g729_conceal_gains() {
        float gp = Math.min(0.9f, 0.9f * speech.past_quan_gp);
        float gc = 0.98f * speech.past_quan_gc;
        speech.past_quan_gp = gp;
        speech.past_quan_gc = gc;
        float[] u = speech.U;
        float av = Math.max(-14.0f, (u[0] + u[1] + u[2] + u[3]) / 4.0f - 4.0f);
        u[3] = u[2];
        u[2] = u[1];
        u[1] = u[0];
        u[0] = av;
        internal.gp_quan = speech.voicing == 1 ? gp : 0.0f;
        internal.gc_quan = speech.voicing == 1 ? 0.0f : gc;
    }

    private int g729_random() {
        speech.seed = (short) (speech.seed * 31821 + 13849);
        return speech.seed;
    }

    public final void reset() {
        lp = new g729_decode_lp();
        speech = new g729_decode_speech();
        filters = new g729_decode_filters();
        internal = new g729_decode_internal();
        // the same starting frequencies as the encoder's
        float step = 0.28559935f;
        for (int i = 0; i < 10; i++) {
            float val = step * (i + 1);
            lp.l_quant_past_frame_1[i] = lp.l_quant_past_frame_2[i] = val;
            lp.l_quant_past_frame_3[i] = lp.l_quant_past_frame_4[i] = val;
            lp.past_omega[i] = val;
            lp.q_quant_past_subframe_2[i] = lp.q_quant_present_subframe_2[i] = (float) Math.cos(val);
            for (int j = 0; j < 2; j++)
                lp.fg_l_quant_sum[i + j * 10] = (1.0f - g729_tables.g729_fg_sum[i + j * 10]) * val;
        }
        speech.U[0] = speech.U[1] = speech.U[2] = speech.U[3] = -14.0f;
        speech.T2 = 60;
        speech.past_quan_gp = 0.2000122f;
        speech.seed = 21845;
        // high-pass at 100 Hz, times 2 to undo the halving of the pre-processing; its output is
        // y / 65536
        g729_preproc_filter postproc = filters.postproc;
        postproc.a0 = 0.9398058f * 131072.0f;
        postproc.a1 = -1.8795834f * 131072.0f;
        postproc.a2 = 0.9398058f * 131072.0f;
        postproc.b1 = 1.9330735f;
        postproc.b2 = -0.935892f;
        filters.gain = 1.0f;
    }
}
