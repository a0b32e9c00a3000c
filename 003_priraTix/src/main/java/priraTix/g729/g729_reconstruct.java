/*
 * Decodes one frame's LSP indices into cosine-domain coefficients, then decodes the pitch lags,
 * the fixed code vector and the gains for each subframe, and builds and synthesizes the
 * excitation. g729_dec_lag3_1 stores T1, which g729_dec_lag3_2 uses to place its search window,
 * and lag3_2 stores T2, which a later lag3_1 reuses when parity fails. g729_reconstruct_speech
 * reads v and c, so the lag and code-vector steps must run before it, and it shifts the excitation
 * history for the next subframe. g729_lspdec and g729_lspdec_erased share lp.fg_l_quant_sum,
 * past_MA and past_omega.
 */
package priraTix.g729;

final class g729_reconstruct implements g729_constants {

    /**
     * Mirrors the encoder: MA*10 selects the predictor's slice, and the history update matches the
     * encoder's, so both keep identical prediction sums while frames arrive intact.
     */
    static void g729_lspdec(g729_decode_lp lp, G729Code code) {
        float[] lsp = new float[10];
        float[] lspQ = new float[10];

        short MA = code.getL0();
        short L1 = code.getL1();
        short L2 = code.getL2();
        short L3 = code.getL3();

        // Saved so that a later lost frame can reuse this predictor.
        lp.past_MA = MA;
        float[] fg_l_quant_sum = lp.fg_l_quant_sum;

        int a = MA * 10;
        int b = MA * 10;

        /* decode first five */
        for (int i = 0; i < 5; i++) {
            lsp[i] = g729_tables.g729_lspcb1[i + L1 * 10] + g729_tables.g729_lspcb2[i + L2 * 10];
        }

        /* decode second five */
        for (int i = 5; i < 10; i++) {
            lsp[i] = g729_tables.g729_lspcb1[i + L1 * 10] + g729_tables.g729_lspcb2[i + L3 * 10];
        }

        /* Check stability on frequency domain  */
        g729_common.g729_rearrange(lsp, 0.0012207031f, 10);
        // Same gaps, in the same order, as the encoder uses.
        g729_common.g729_rearrange(lsp, 0.00061035156f, 10);

        /* reconstruct LSP from compressed LSP */
        g729_common.g729_reconstracte(lspQ, lsp, fg_l_quant_sum, a, b, 10);

        /* check stability in freq. domain */
        g729_common.g729_check_stability(lspQ);

        /* shift past fr. */
        float[] l_quant_past_frame_4 = lp.l_quant_past_frame_4;
        // The buffers rotate by reference; the oldest buffer becomes l_quant_past_frame_1 and
        // receives lsp below.
        lp.l_quant_past_frame_4 = lp.l_quant_past_frame_3;
        lp.l_quant_past_frame_3 = lp.l_quant_past_frame_2;
        lp.l_quant_past_frame_2 = lp.l_quant_past_frame_1;
        lp.l_quant_past_frame_1 = l_quant_past_frame_4;

        for (int i = 0; i < 10; i++) {
            l_quant_past_frame_4[i] = lsp[i];
        }

        float[] l_quant_past_frame_1 = lp.l_quant_past_frame_1;
        float[] l_quant_past_frame_2 = lp.l_quant_past_frame_2;
        float[] l_quant_past_frame_3 = lp.l_quant_past_frame_3;
        float[] l_quant_past_frame_4_1 = lp.l_quant_past_frame_4;

        /* update the MA prediction sums */
        for (int n = 0; n < 2; ) {
            int N = n * 10;
            int R = n * 40;

            for (int t = 0; t < 10; t++) {
                fg_l_quant_sum[t + N] = g729_tables.g729_fg[t + R] * l_quant_past_frame_1[t];
                fg_l_quant_sum[t + N] += g729_tables.g729_fg[t + 10 + R] * l_quant_past_frame_2[t];
                fg_l_quant_sum[t + N] += g729_tables.g729_fg[t + 20 + R] * l_quant_past_frame_3[t];
                fg_l_quant_sum[t + N] += g729_tables.g729_fg[t + 30 + R] * l_quant_past_frame_4_1[t];
            }
            n++;
        }


        /* save  for next frame */
        for (int i = 0; i < 10; i++) {
            // The reconstructed frequencies are kept so that a lost frame can rebuild them.
            lp.past_omega[i] = lspQ[i];
        }

        for (int i = 0; i < 10; i++) {
            // The encoder interpolates its table here, but the decoder calls Math.cos.
            lp.q_quant_present_subframe_2[i] = (float) Math.cos(lspQ[i]);
        }
    }

    /**
     * Works backwards from the last good frame. Each residual is (past_omega[i] - sum[a+i]) *
     * g729_fg_sum_inv[c+i], which the same reconstruction step turns back into frequencies near
     * past_omega under the last predictor.
     */
    static void g729_lspdec_erased(g729_decode_lp lp) {
        float[] lsp = new float[10];
        float[] lspQ = new float[10];

        float[] fg_l_quant_sum = lp.fg_l_quant_sum;
        int a = lp.past_MA * 10;
        int b = lp.past_MA * 10;
        int c = lp.past_MA * 10;

        float[] past_omega = lp.past_omega;
        for (int i = 0; i < 10; i++) {
            lsp[i] = (past_omega[i] - fg_l_quant_sum[a + i]) * g729_tables.g729_fg_sum_inv[i + c];
        }

        g729_common.g729_rearrange(lsp, 0.0012207031f, 10);
        g729_common.g729_rearrange(lsp, 0.00061035156f, 10);

        g729_common.g729_reconstracte(lspQ, lsp, fg_l_quant_sum, a, b, 10);

        g729_common.g729_check_stability(lspQ);

        for (int i = 0; i < 10; i++) {
            lp.q_quant_present_subframe_2[i] = (float) Math.cos(lspQ[i]);
        }
    }

    static void g729_dec_lag3_1(G729Code code, g729_decode_internal decodeInternal, g729_decode_speech decodeSpeech) {
        float[] v = decodeInternal.v;
        float[] excitation = decodeSpeech.excitation;

        short parity = code.getP0();
        short index_pitch = code.getP1();

        /* Get parity check result */
        int k;
        // The parity covers bits 2 to 7 of P1. The check passes only when P0 equals the inverted
        // XOR of those six bits.
        k = index_pitch >> 2;
        k = k & 1;
        int k1 = index_pitch >> 3;
        k1 = k1 & 1;
        k = k ^ k1;
        k1 = index_pitch >> 4;
        k1 = k1 & 1;
        k = k ^ k1;
        k1 = index_pitch >> 5;
        k1 = k1 & 1;
        k = k ^ k1;
        k1 = index_pitch >> 6;
        k1 = k1 & 1;
        k = k ^ k1;
        k1 = index_pitch >> 7;
        k1 = k1 & 1;
        k = k ^ k1;

        /* Test parity check */
        int T1;
        int i;
        if ((k ^ 1) != parity) {
            // A failed check reuses the last stored T2 with fraction 0.
            T1 = decodeSpeech.T2; /* if parity error */
            i = 0;
        } else {
            // For example, index 100 gives i = 34, T1 = 53 and a fraction of 100 - 159 + 58 = -1,
            // while index 3 gives T1 = 20 with fraction 1. Indices from 197 up are integer lags,
            // so 197 gives 85.
            if (index_pitch < 197) {
                i = index_pitch + 2;
                i = i / 3;
                T1 = i + 19;
                i = index_pitch - T1 * 3;
                i = i + 58;
            } else {
                i = 0;
                T1 = index_pitch - 112;
            }
        }

        // Stored before the fraction-1 adjustment below; g729_dec_lag3_2 centres its window on
        // this value.
        decodeInternal.T1 = T1;

        // Fraction 1 is expressed as the next lag with -2. For example, T1 = 20 with i = 1 becomes
        // T1 = 21 with i = -2.
        if (i == 1) {
            i = -2;
            T1++;
        }

        // Offset 154 is where the current subframe starts in the excitation array, the same offset
        // g729_reconstruct_speech writes to.
        g729_common.g729_generation_adaptive_vector(v, excitation, 154, T1, i);

    }

    static void g729_dec_lag3_2(G729Code code, g729_decode_internal decodeInternal, g729_decode_speech decodeSpeech) {
        float[] v = decodeInternal.v;
        float[] excitation = decodeSpeech.excitation;
        short index_pitch = code.getP2();

        int T_min = decodeInternal.T1;
        // The window T_min..T_min+9 is kept inside 20..143. For example, T1 = 22 gives 17, raised
        // to 20, and T1 = 145 gives 140, lowered to 134.
        T_min = T_min - 5;
        if (T_min < 20) {
            T_min = 20;
        }

        if (T_min + 9 > 143) {
            T_min = 143 - 9;
        }

        // For example, with T1 = 60 the window starts at T_min = 55, and P2 = 4 gives i = 2, T2 =
        // 56 and fraction 4 - 2 - 3 = -1.
        int i = index_pitch + 2;
        i = i / 3;
        int T2 = i - 1 + T_min;
        i = T2 - T_min;
        i = i * 3;
        i = index_pitch - 2 - i;

        // Stored before the adjustment; lag3_1 falls back to it on a parity error.
        decodeSpeech.T2 = T2;

        if (i == 1) {
            i = -2;
            T2++;
        }

        g729_common.g729_generation_adaptive_vector(v, excitation, 154, T2, i);

    }

    /**
     * T0 is the integer pitch lag used for sharpening; alpha is clamped before use.
     */
    static void g729_de_acelp(g729_decode_internal decodeInternal, int T0, float alpha) {
        float[] c = decodeInternal.c;
        int S = decodeInternal.S;
        int C = decodeInternal.C;

        /* pulse signs: bit set gives +1, bit clear gives -1 */
        int a = S & 1;
        a--;
        int a0 = S & 1;
        a0 = a0 & 1;
        a = a ^ a0;

        int b = S >> 1;
        b = b & 1;
        b--;
        int a2 = S >> 1 & 1;
        a2 = a2 & 1;
        b = b ^ a2;

        int c1 = S >> 2;
        c1 = c1 & 1;
        c1--;
        int a3 = S >> 2 & 1;
        a3 = a3 & 1;
        c1 = c1 ^ a3;

        int d = S >> 3;
        d = d & 1;
        d--;
        int a4 = S >> 3;
        a4 = a4 & 1;
        a4 = a4 & 1;
        d = d ^ a4;

        /* initialise code vector */
        int i = 0;
        g729_utils.g729_set_0(c, i, 40);

        /* find position of pulses */
        int k = C & 7;

        // Each pulse has its own track of five-spaced positions: C = 0 puts the pulses at 0, 1, 2
        // and 3. The fourth track adds bit 9 to start at 3 or 4. The four positions differ mod 5,
        // so no pulse overwrites another.
        k = k * 5;
        i = C >> 3;
        a4 = i & 7;
        a4 = a4 * 5;
        a4++;
        int a1 = C >> 6;
        a1 = a1 & 7;
        a1 = a1 * 5;
        a1 = a1 + 2;
        int a5 = C >> 9;
        a5 = a5 & 1;
        int b1 = C >> 10;
        b1 = b1 & 7;
        b1 = b1 * 5;
        a5 = a5 + 3;
        a5 = a5 + b1;

        c[k] = a;
        c[a4] = b;
        c[a1] = c1;
        c[a5] = d;

        // Alpha is limited to 0.2000122..0.7944946 before it scales the echo.
        if (alpha < 0.2000122f) {
            alpha = 0.2000122f;
        }
        if (alpha > 0.7944946f) {
            alpha = 0.7944946f;
        }

        // The loop runs forward, so a pulse echoed at i is echoed again at i + T0. Nothing
        // changes when T0 is 40 or more.
        for (i = T0; i < 40; i++) {
            // For example, with T0 = 30 a pulse at 5 adds alpha times its value at 35.
            c[i] += alpha * c[i - T0];
        }
    }

    static void g729_dec_gain(g729_decode_internal decodeInternal, g729_decode_speech decodeSpeech) {
        float[] c = decodeInternal.c;
        float[] u = decodeSpeech.U;

        // The two received indices go through the g729_imap tables before they index the gain
        // books.
        byte g_code1 = g729_tables.g729_imap1[decodeInternal.GA];
        byte g_code2 = g729_tables.g729_imap2[decodeInternal.GB];

        /* Decode the energy */
        float gain_code = g729_common.g729_norma(c, 0) / 40.f;
        // gain_code becomes 1/sqrt(norma(c)/40), taken from the code vector, so c must already be
        // built.
        gain_code = 1.f / (float) Math.sqrt(gain_code);

        // The past log-gains are combined with fixed weights, and 10^ener is then formed as exp(ln
        // 10 * ener). For example, an all-zero history gives ener = 1.5 and a factor of about
        // 31.6.
        float ener = (0.68f * u[0] + 0.58f * u[1] + 0.34f * u[2] + 0.19f * u[3] + 30.f) / 20.f;
        float int_gain = (float) (gain_code * Math.exp(2.3025851f * ener));

        // Each gain is the sum of one row of g729_gbk1 and one row of g729_gbk2. Column 0 is the
        // pitch gain, and column 1 corrects the predicted code gain.
        decodeSpeech.past_quan_gp = decodeInternal.gp_quan = g729_tables.g729_gbk1[g_code1][0] + g729_tables.g729_gbk2[g_code2][0];
        float correction = (g729_tables.g729_gbk1[g_code1][1] + g729_tables.g729_gbk2[g_code2][1]);
        gain_code = correction * int_gain;
        decodeSpeech.past_quan_gc = decodeInternal.gc_quan = gain_code;

        // The history shifts only after ener has read it. u[0] then gets 20*log10(correction), where
        // 0.4342944819 is 1/ln 10.
        u[3] = u[2];
        u[2] = u[1];
        u[1] = u[0];

        u[0] = (float) (20. * Math.log(correction) * 0.4342944819032518); /* past_gain in dB */
    }

    static void g729_reconstruct_speech(g729_decode_internal decodeInternal, g729_decode_speech decodeSpeech, g729_decode_filters decodeFilters, float[] Az_dec) {
        float[] excitation = decodeSpeech.excitation;
        float[] v = decodeInternal.v;
        float[] c = decodeInternal.c;
        float[] s = decodeInternal.s;
        float gc_quan = decodeInternal.gc_quan;
        float gp_quan = decodeInternal.gp_quan;
        g729_sinthesis_filter sinthesis = decodeFilters.sinthesis;


        for (int i = 0; i < 40; i++) {
            // The new subframe sits at 154..193, right after the 154-sample history that the
            // adaptive vector was read from.
            excitation[i + 154] = gc_quan * c[i] + gp_quan * v[i];
        }
        g729_common.g729_IIR(s, 0, excitation, 154, Az_dec, sinthesis, 1);
        /* shift the excitation history by one subframe */
        for (int i = 40; i < 194; i++) {
            // Slides the last 154 samples down by 40, so the next subframe's adaptive vector at
            // offset 154 sees this one's excitation.
            excitation[i - 40] = excitation[i];
        }
    }
}
