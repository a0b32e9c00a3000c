package priraTix.g729a;

/**
 * The G.729 Annex A decoder behind <code>Decoder</code>: one 10-byte frame to 80 samples.
 * LSPs, pitch delays, fixed codebook vectors and gains are decoded, the excitation goes through
 * the synthesis filter, the Annex A postfilter and the post-processing high-pass filter.
 * An erased frame (isBadFrame) is rebuilt from the past: the previous LSPs, the last integer delay
 * (one more each subframe), a random fixed codebook vector, a pitch gain of 0.9 that decays by 0.9
 * each further erased subframe and a fixed-codebook gain decaying by 0.98 from the last one. With
 * lowFrameBad the LSP indices alone are lost: the LSPs are taken from the past as in an erased
 * frame and the rest of the frame is decoded.
 */
final class g729a_decoder implements g729a_constants {

    /** Excitation: L_EXC past samples, then the subframe. */
    private final float[] exc = new float[L_EXC + L_SUBFR];

    /** Gain prediction memory, last decoded LSFs (radians). */
    private final float[] past_qua_en = new float[4], lsf_old = new float[10];

    /** LSP state: the MA prediction memory and the decoded LSPs of this and the last frame. */
    private final g729a_encode_lp lp = new g729a_encode_lp();

    private final G729aCode code = new G729aCode();
    private g729a_sinthesis_filter syn_f;
    private g729a_postfilter pf;

    /** Last MA mode, last integer delay, random generator. */
    private int mode, old_t0, seed;

    /** Pitch sharpening, last gains, post-processing memories. */
    private float sharp, gp_old, gc_old, x1, x2, y1, y2;

    /** Whether the last subframe was erased. */
    private boolean erased;

    g729a_decoder() {
        reset();
    }

    void reset() {
        g729a_utils.g729a_set_0(exc, 0, exc.length);
        java.util.Arrays.fill(past_qua_en, -14f);
        for (int i = 0; i < 10; i++) lsf_old[i] = (float) ((i + 1) * Math.PI / 11);
        lp.reset();
        syn_f = new g729a_sinthesis_filter();
        pf = new g729a_postfilter();
        mode = 0;
        old_t0 = 60;
        seed = 21845;
        sharp = SHARPMIN;
        gp_old = gc_old = x1 = x2 = y1 = y2 = 0f;
        erased = false;
    }

    void decode(short[] dataBuf, int dataOffs, byte[] codeBuf, int codeOffs, int frames) {
        g729a_utils.g729a_check(dataBuf.length, dataOffs, frames, L_FRAME);
        g729a_utils.g729a_check(codeBuf.length, codeOffs, frames, 10);
        for (int f = 0; f < frames; f++) g729a_decode_frame(dataBuf, dataOffs + L_FRAME * f, codeBuf, codeOffs + 10 * f, false, false);
    }

    void decode(short[] dataBuf, int dataOffs, byte[] codeBuf, int codeOffs, boolean isBadFrame, boolean lowFrameBad) {
        g729a_utils.g729a_check(dataBuf.length, dataOffs, 1, L_FRAME);
        g729a_utils.g729a_check(codeBuf.length, codeOffs, 1, 10);
        g729a_decode_frame(dataBuf, dataOffs, codeBuf, codeOffs, isBadFrame, lowFrameBad);
    }

    private void g729a_decode_frame(short[] dataBuf, int dataOffs, byte[] codeBuf, int codeOffs, boolean bad, boolean lowBad) {
        short[] prm = code.prm;
        if (!bad) code.unpack(codeBuf, codeOffs);

        // LSPs: from the indices, or from the past with the MA memory updated to match
        float[] l = new float[10];
        if (bad || lowBad) {
            for (int i = 0; i < 10; i++) l[i] = (lsf_old[i] - lp.fg_l_quant_sum[10 * mode + i]) * g729a_tables.g729a_fg_sum_inv[10 * mode + i];
        } else {
            mode = prm[G729aCode.L0];
            for (int i = 0; i < 10; i++) {
                int row = i < 5 ? prm[G729aCode.L2] : prm[G729aCode.L3];
                l[i] = g729a_tables.g729a_lspcb1[10 * prm[G729aCode.L1] + i] + g729a_tables.g729a_lspcb2[10 * row + i];
            }
            g729a_common.g729a_rearrange(l, 0.0012207031f, 10);
            g729a_common.g729a_rearrange(l, 0.00061035156f, 10);
            g729a_common.g729a_reconstracte(lsf_old, l, lp.fg_l_quant_sum, 10 * mode, 10 * mode, 10);
            g729a_common.g729a_check_stability(lsf_old);
        }
        lp.g729a_push(l);
        g729a_utils.g729a_lsf2lsp(lsf_old, lp.q_quant_present_subframe_2);
        float[][] aq = lp.g729a_subframe_lp();

        boolean bad_pitch = !bad && g729a_utils.g729a_parity(prm[G729aCode.P1]) != prm[G729aCode.P0];
        int[] t = new int[2];
        int t1 = 0;
        float[] v = new float[L_SUBFR], c = new float[L_SUBFR], g = new float[2], syn = new float[L_SUBFR], out = new float[L_FRAME];
        for (int sf = 0; sf < 2; sf++) {
            // pitch delay
            if (bad || (sf == 0 && bad_pitch)) {
                t[0] = old_t0;
                t[1] = 0;
                if (bad) old_t0 = Math.min(old_t0 + 1, PIT_MAX);
            } else {
                g729a_pitch.g729a_decode(prm[sf == 0 ? G729aCode.P1 : G729aCode.P2], sf == 0, t1, t);
                old_t0 = t[0];
            }
            if (sf == 0) t1 = t[0];
            g729a_utils.g729a_adaptive(v, exc, t[0], t[1]);

            // fixed codebook: a pulse on each of the four tracks, the fourth on track 3 or 4
            int ci, si;
            if (bad) {
                ci = g729a_random() & 0x1fff;
                si = g729a_random() & 0xf;
            } else {
                ci = prm[G729aCode.C1 + 5 * sf];
                si = prm[G729aCode.S1 + 5 * sf];
            }
            g729a_utils.g729a_set_0(c, 0, L_SUBFR);
            for (int k = 0; k < 4; k++) {
                int pos = k < 3 ? 5 * ((ci >> (3 * k)) & 7) + k : 5 * ((ci >> 10) & 7) + 3 + ((ci >> 9) & 1);
                c[pos] = ((si >> k) & 1) != 0 ? 1f : -1f;
            }
            for (int n = t[0]; n < L_SUBFR; n++) c[n] += sharp * c[n - t[0]];

            // gains
            if (bad) {
                g[0] = erased ? 0.9f * gp_old : 0.9f;
                g[1] = 0.98f * gc_old;
                g729a_gain.g729a_update_erased(past_qua_en);
            } else {
                g729a_gain.g729a_decode(prm[G729aCode.GA1 + 5 * sf], prm[G729aCode.GB1 + 5 * sf], c, past_qua_en, g);
            }
            gp_old = g[0];
            gc_old = g[1];
            erased = bad;
            sharp = Math.min(Math.max(g[0], SHARPMIN), SHARPMAX);

            // excitation, synthesis, postfilter
            for (int n = 0; n < L_SUBFR; n++) exc[L_EXC + n] = g[0] * v[n] + g[1] * c[n];
            g729a_common.g729a_IIR(syn, exc, L_EXC, aq[sf], syn_f);
            System.arraycopy(exc, L_SUBFR, exc, 0, L_EXC);
            pf.g729a_filter(syn, aq[sf], t[0], v);
            System.arraycopy(v, 0, out, L_SUBFR * sf, L_SUBFR);
        }

        // post-processing high-pass filter
        float[] b = g729a_tables.g729a_b100, a = g729a_tables.g729a_a100;
        for (int n = 0; n < L_FRAME; n++) {
            float x0 = out[n];
            float y0 = b[0] * x0 + b[1] * x1 + b[2] * x2 + a[1] * y1 + a[2] * y2;
            x2 = x1;
            x1 = x0;
            y2 = y1;
            y1 = y0;
            dataBuf[dataOffs + n] = (short) Math.max(-32768, Math.min(32767, Math.round(y0)));
        }
    }

    /** 16-bit linear congruential generator for the fixed codebook of erased frames. */
    private int g729a_random() {
        seed = (short) (seed * 31821 + 13849);
        return seed & 0xffff;
    }
}
