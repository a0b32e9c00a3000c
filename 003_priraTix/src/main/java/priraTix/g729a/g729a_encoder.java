package priraTix.g729a;

/**
 * The G.729 Annex A encoder behind <code>Encoder</code>: 80 samples to one 10-byte frame.
 * Each frame is high-pass filtered, LP analysed over a 240-sample window (40 samples ahead, so the
 * coded speech lags the input by 40 samples), its LSPs quantized; then each 40-sample subframe
 * gets its closed-loop pitch, fixed codebook vector and gains against the target weighted by
 * A(z)/A(z/GAMMA) with the quantized A(z).
 */
final class g729a_encoder implements g729a_constants {

    /** Pre-processed speech: 120 past samples, the frame being coded (120..199), 40 ahead. */
    private final float[] speech = new float[240];

    /** Weighted speech: PIT_MAX past samples, then the frame. */
    private final float[] wsp = new float[PIT_MAX + L_FRAME];

    /** Excitation: L_EXC past samples, then the subframe. */
    private final float[] exc = new float[L_EXC + L_SUBFR];

    /** LP residual of the frame. */
    private final float[] res = new float[L_FRAME];

    /** Taming error estimates and gain prediction memory. */
    private final float[] exc_err = new float[4], past_qua_en = new float[4];

    private final g729a_encode_lp lp = new g729a_encode_lp();
    private final g729a_encode_internal E = new g729a_encode_internal();
    private final G729aCode code = new G729aCode();

    /** Memories: residual filter A(z), weighted speech 1/A(z/GAMMA), weighted error. */
    private g729a_sinthesis_filter res_f, wsp_f, err_f;

    /** Pre-processing filter memories. */
    private float x1, x2, y1, y2;

    /** Pitch sharpening factor: the last quantized pitch gain, bounded. */
    private float sharp;

    g729a_encoder() {
        reset();
    }

    void reset() {
        g729a_utils.g729a_set_0(speech, 0, speech.length);
        g729a_utils.g729a_set_0(wsp, 0, wsp.length);
        g729a_utils.g729a_set_0(exc, 0, exc.length);
        java.util.Arrays.fill(exc_err, 1f);
        java.util.Arrays.fill(past_qua_en, -14f);
        lp.reset();
        res_f = new g729a_sinthesis_filter();
        wsp_f = new g729a_sinthesis_filter();
        err_f = new g729a_sinthesis_filter();
        x1 = x2 = y1 = y2 = 0f;
        sharp = SHARPMIN;
    }

    void encode(byte[] codeBuf, int codeOffs, short[] dataBuf, int dataOffs, int frames) {
        g729a_utils.g729a_check(dataBuf.length, dataOffs, frames, L_FRAME);
        g729a_utils.g729a_check(codeBuf.length, codeOffs, frames, 10);
        for (int f = 0; f < frames; f++) g729a_encode_frame(codeBuf, codeOffs + 10 * f, dataBuf, dataOffs + L_FRAME * f);
    }

    void encode(byte[] codeBuf, int codeOffs, short[] dataBuf, int dataOffs) {
        encode(codeBuf, codeOffs, dataBuf, dataOffs, 1);
    }

    private void g729a_encode_frame(byte[] codeBuf, int codeOffs, short[] dataBuf, int dataOffs) {
        float[] b = g729a_tables.g729a_b140, a = g729a_tables.g729a_a140;
        System.arraycopy(speech, L_FRAME, speech, 0, 240 - L_FRAME);
        for (int n = 0; n < L_FRAME; n++) {
            float x0 = dataBuf[dataOffs + n];
            float y0 = b[0] * x0 + b[1] * x1 + b[2] * x2 + a[1] * y1 + a[2] * y2;
            x2 = x1;
            x1 = x0;
            y2 = y1;
            y1 = y0;
            speech[160 + n] = y0;
        }

        // LP analysis, LSP quantization, interpolation for the first subframe
        lp.g729a_analysis(speech);
        g729a_qua_lsp.g729a_qua_lsp_encode(lp, code);
        float[][] aq = lp.g729a_subframe_lp();

        // residual and weighted speech of the frame, open-loop pitch
        float[] tmp = new float[L_SUBFR];
        System.arraycopy(wsp, L_FRAME, wsp, 0, PIT_MAX);
        for (int sf = 0; sf < 2; sf++) {
            System.arraycopy(speech, 120 + L_SUBFR * sf, tmp, 0, L_SUBFR);
            g729a_common.g729a_FIR(res, L_SUBFR * sf, tmp, aq[sf], 0, res_f);
            g729a_utils.g729a_weight_az(aq[sf], GAMMA, E.a_gamma);
            g729a_common.g729a_IIR(tmp, res, L_SUBFR * sf, E.a_gamma, wsp_f);
            System.arraycopy(tmp, 0, wsp, PIT_MAX + L_SUBFR * sf, L_SUBFR);
        }
        int top = g729a_pitch.g729a_open_loop(wsp);

        int[] t = new int[2];
        int t1 = 0;
        for (int sf = 0; sf < 2; sf++) {
            g729a_utils.g729a_weight_az(aq[sf], GAMMA, E.a_gamma);
            g729a_utils.g729a_set_0(tmp, 0, L_SUBFR);
            tmp[0] = 1f;
            g729a_common.g729a_IIR(E.h, tmp, E.a_gamma, new g729a_sinthesis_filter());
            g729a_common.g729a_IIR(E.x, res, L_SUBFR * sf, E.a_gamma, err_f);
            System.arraycopy(res, L_SUBFR * sf, exc, L_EXC, L_SUBFR);

            // closed-loop pitch
            int tmin, tmax;
            if (sf == 0) {
                tmin = Math.min(Math.max(top - 3, PIT_MIN), PIT_MAX - 6);
                tmax = tmin + 6;
            } else {
                tmin = g729a_utils.g729a_tmin(t1);
                tmax = tmin + 9;
            }
            int index = g729a_pitch.g729a_closed_loop(exc, E, tmin, tmax, sf == 0, t);
            if (sf == 0) {
                t1 = t[0];
                code.prm[G729aCode.P1] = (short) index;
                code.prm[G729aCode.P0] = g729a_utils.g729a_parity(index);
            } else {
                code.prm[G729aCode.P2] = (short) index;
            }
            g729a_common.g729a_IIR(E.y, E.v, E.a_gamma, new g729a_sinthesis_filter());
            float yy = g729a_common.g729a_norma(E.y);
            float gp = yy > 0f ? g729a_common.g729a_correl(E.x, 0, E.y, 0) / yy : 0f;
            gp = Math.min(Math.max(gp, 0f), 1.2f);
            boolean tame = g729a_pitch.g729a_test_err(exc_err, t[0], t[1]);
            if (tame) gp = Math.min(gp, GPCLIP);
            E.gp = gp;

            // fixed codebook, gains
            g729a_acelp_co.g729a_fc_search(E, t[0], sharp);
            code.prm[G729aCode.C1 + 5 * sf] = E.C;
            code.prm[G729aCode.S1 + 5 * sf] = E.S;
            g729a_common.g729a_IIR(E.z, E.c, E.a_gamma, new g729a_sinthesis_filter());
            int[] gi = g729a_gain.g729a_quantize(E, past_qua_en, tame);
            code.prm[G729aCode.GA1 + 5 * sf] = (short) gi[0];
            code.prm[G729aCode.GB1 + 5 * sf] = (short) gi[1];
            float[] g = new float[2];
            g729a_gain.g729a_decode(gi[0], gi[1], E.c, past_qua_en, g);

            // memory updates: taming, sharpening, excitation, weighted error
            g729a_pitch.g729a_update_err(exc_err, g[0], t[0]);
            sharp = Math.min(Math.max(g[0], SHARPMIN), SHARPMAX);
            for (int n = 0; n < L_SUBFR; n++) exc[L_EXC + n] = g[0] * E.v[n] + g[1] * E.c[n];
            for (int j = 0; j < 10; j++) {
                int n = L_SUBFR - 1 - j;
                err_f.delay[j] = E.x[n] - g[0] * E.y[n] - g[1] * E.z[n];
            }
            System.arraycopy(exc, L_SUBFR, exc, 0, L_EXC);
        }
        code.pack(codeBuf, codeOffs);
    }
}
