/*
 * Quantizes one frame's ten LSP coefficients into four codebook indices and updates the predictor
 * state the next frame depends on. The cosine-domain input in lp.q_present_subframe_2 is turned
 * into frequencies, and each frequency is weighted by how close its neighbours are. For each of
 * the two MA predictors a three-stage search runs: a 128-row first stage over all ten values, then
 * a 32-row second stage for the lower five and another for the upper five. The predictor with the
 * smaller weighted error wins and its indices go into code. The lp past-frame buffers and
 * lp.fg_l_quant_sum are rewritten in place, so calls must come in frame order, and the quantized
 * result is written back to lp.q_quant_present_subframe_2.
 */
package priraTix.g729;

/**
 * Has no fields of its own; every value that must survive from one frame to the next lives in the
 * g729_encode_lp argument.
 */
final class g729_qualsp implements g729_constants {

    /**
     * Expects ten values in lp.q_present_subframe_2 and twenty in lp.fg_l_quant_sum, ten per
     * predictor; code receives the predictor choice and three codebook indices.
     */
    static void g729_qua_lsp_encode(g729_encode_lp lp, G729Code code) {
        float l_quant[] = new float[10];
        float l_quant_weight[] = new float[10];
        float lquant_[][] = new float[2][10];
        float lquant[][] = new float[2][10];

        float distance[] = new float[2];
        // Scratch sized for the 128-row first stage and reused by the 32-row searches; each search
        // fills only rows 1 and up, and row 0 is scored separately as the starting minimum.
        float dist_min[] = new float[128];

        int j[] = new int[2];
        int k[] = new int[2];
        int l[] = new int[2];

        float residual[] = new float[10];

        /* convert LSP to LSF by a table based arccos */
        float[] present_subframe_2 = lp.q_present_subframe_2;
        // One index serves all ten coefficients and only ever moves down, so the loop from 9 to 0
        // is a single pass; it matches input whose values rise as i falls.
        int index_cos = 63;

        for (int i = 9; i >= 0; i--) {
            while (g729_tables.g729_cos[index_cos] < present_subframe_2[i]) {
                index_cos--;
            }

//Acos
            float acos = (g729_tables.g729_cos[index_cos] - present_subframe_2[i]) * g729_tables.g729_slope_acos[index_cos];
            // The frequency is the grid point index_cos*pi/64 plus a linear correction from the
            // slope table for the distance below the table cosine.
            l_quant[i] = (index_cos * ((float) Math.PI) / 64.f) + acos;
        }

        float fg_l_quant_sum[] = lp.fg_l_quant_sum;

        /* compute  weight */
        float f = l_quant[1] - ((float) Math.PI / 25.f) - 1.f;

        // A coefficient gets weight 1 when its gap exceeds 1; otherwise the weight grows with the
        // square of the shortfall. For example, f = -0.5 gives 10*0.25 + 1 = 3.5.
        if (f > 0.) {
            l_quant_weight[0] = 1.f;
        } else {
            l_quant_weight[0] = 10.f * f * f + 1.f;
        }

        // Middle coefficients use the distance between their two neighbours, l_quant[i+1] -
        // l_quant[i-1].
        for (int i = 1; i < 9; i++) {
            f = l_quant[i + 1] - l_quant[i - 1] - 1.f;

            if (f > 0.) {
                l_quant_weight[i] = 1.f;
            } else {
                l_quant_weight[i] = 10.f * f * f + 1.f;
            }
        }

        // The last coefficient has no right neighbour, so a fixed upper bound stands in for it.
        f = 2.8902655f - l_quant[8] - 1.f;
        if (f > 0.) {

            l_quant_weight[9] = 1.f;
        } else {
            l_quant_weight[9] = 10.f * f * f + 1.f;
        }

        // Coefficients 4 and 5 count 1.2 times as much in both second-stage searches and in the
        // final error.
        l_quant_weight[4] *= 1.2f;
        l_quant_weight[5] *= 1.2f;

        // Each predictor fills its own slot of j, k, l and distance. The target subtracts that
        // predictor's prediction sums and scales by its g729_fg_sum_inv row, so both stages search
        // in that scaled domain.
        for (int loop = 0; loop < 2; loop++) {

            /* compute min error and base codebooks */
            float l_quant_err0_0 = (l_quant[0] - fg_l_quant_sum[0 + loop * 10]) * g729_tables.g729_fg_sum_inv[0 + loop * 10];
            float l_quant_err1_0 = (l_quant[1] - fg_l_quant_sum[1 + loop * 10]) * g729_tables.g729_fg_sum_inv[1 + loop * 10];
            float l_quant_err2_0 = (l_quant[2] - fg_l_quant_sum[2 + loop * 10]) * g729_tables.g729_fg_sum_inv[2 + loop * 10];
            float l_quant_err3_0 = (l_quant[3] - fg_l_quant_sum[3 + loop * 10]) * g729_tables.g729_fg_sum_inv[3 + loop * 10];
            float l_quant_err4_0 = (l_quant[4] - fg_l_quant_sum[4 + loop * 10]) * g729_tables.g729_fg_sum_inv[4 + loop * 10];
            float l_quant_err5_0 = (l_quant[5] - fg_l_quant_sum[5 + loop * 10]) * g729_tables.g729_fg_sum_inv[5 + loop * 10];
            float l_quant_err6_0 = (l_quant[6] - fg_l_quant_sum[6 + loop * 10]) * g729_tables.g729_fg_sum_inv[6 + loop * 10];
            float l_quant_err7_0 = (l_quant[7] - fg_l_quant_sum[7 + loop * 10]) * g729_tables.g729_fg_sum_inv[7 + loop * 10];
            float l_quant_err8_0 = (l_quant[8] - fg_l_quant_sum[8 + loop * 10]) * g729_tables.g729_fg_sum_inv[8 + loop * 10];
            float l_quant_err9_0 = (l_quant[9] - fg_l_quant_sum[9 + loop * 10]) * g729_tables.g729_fg_sum_inv[9 + loop * 10];

            /* full search on codebook */
            float distance1;
            float distance2;
            int i_cnt = 10;

            // Rows are ten values apart, and i_cnt starts at 10, which is row 1. The first stage
            // scores rows with an unweighted squared distance.
            for (int p = 1; p < 128; p++) {
                distance1 = l_quant_err0_0 - g729_tables.g729_lspcb1[i_cnt++];
                distance2 = l_quant_err1_0 - g729_tables.g729_lspcb1[i_cnt++];
                float distance3 = l_quant_err2_0 - g729_tables.g729_lspcb1[i_cnt++];
                float distance4 = l_quant_err3_0 - g729_tables.g729_lspcb1[i_cnt++];
                float distance5 = l_quant_err4_0 - g729_tables.g729_lspcb1[i_cnt++];
                float distance6 = l_quant_err5_0 - g729_tables.g729_lspcb1[i_cnt++];
                float distance7 = l_quant_err6_0 - g729_tables.g729_lspcb1[i_cnt++];
                float distance8 = l_quant_err7_0 - g729_tables.g729_lspcb1[i_cnt++];
                float distance9 = l_quant_err8_0 - g729_tables.g729_lspcb1[i_cnt++];
                float distance10 = l_quant_err9_0 - g729_tables.g729_lspcb1[i_cnt++];

                dist_min[p] = distance1 * distance1
                        + distance2 * distance2
                        + distance3 * distance3
                        + distance4 * distance4
                        + distance5 * distance5
                        + distance6 * distance6
                        + distance7 * distance7
                        + distance8 * distance8
                        + distance9 * distance9
                        + distance10 * distance10;
            }

            j[loop] = 0;
            float distance3;
            float distance4;
            float distance5;
            float distance6;
            float distance7;
            float distance8;
            float distance9;
            float distance10;
            i_cnt = 0;
            distance1 = l_quant_err0_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance2 = l_quant_err1_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance3 = l_quant_err2_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance4 = l_quant_err3_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance5 = l_quant_err4_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance6 = l_quant_err5_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance7 = l_quant_err6_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance8 = l_quant_err7_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance9 = l_quant_err8_0 - g729_tables.g729_lspcb1[i_cnt++];
            distance10 = l_quant_err9_0 - g729_tables.g729_lspcb1[i_cnt++];

            distance[loop] = distance1 * distance1
                    + distance2 * distance2
                    + distance3 * distance3
                    + distance4 * distance4
                    + distance5 * distance5
                    + distance6 * distance6
                    + distance7 * distance7
                    + distance8 * distance8
                    + distance9 * distance9
                    + distance10 * distance10;

            // The strict comparison keeps the lowest row index when two rows tie; the same holds
            // for the k and l searches below.
            for (int p = 1; p < 128; p++) {
                if (dist_min[p] < distance[loop]) {
                    distance[loop] = dist_min[p];
                    j[loop] = p;
                }
            }
            /* modify the second level stage */
            residual[0] = l_quant_err0_0;
            residual[1] = l_quant_err1_0;
            residual[2] = l_quant_err2_0;
            residual[3] = l_quant_err3_0;
            residual[4] = l_quant_err4_0;
            residual[5] = l_quant_err5_0;
            residual[6] = l_quant_err6_0;
            residual[7] = l_quant_err7_0;
            residual[8] = l_quant_err8_0;
            residual[9] = l_quant_err9_0;

            // The second stage codes what the chosen first-stage row leaves over, using columns 0
            // to 4 of g729_lspcb2 and weights 0 to 4.
            float l_quant_err0_1 = residual[0] - g729_tables.g729_lspcb1[j[loop] * 10 + 0];
            float l_quant_err1_1 = residual[1] - g729_tables.g729_lspcb1[j[loop] * 10 + 1];
            float l_quant_err2_1 = residual[2] - g729_tables.g729_lspcb1[j[loop] * 10 + 2];
            float l_quant_err3_1 = residual[3] - g729_tables.g729_lspcb1[j[loop] * 10 + 3];
            float l_quant_err4_1 = residual[4] - g729_tables.g729_lspcb1[j[loop] * 10 + 4];
            float l_quant_weight0_1 = l_quant_weight[0];
            float l_quant_weight1_1 = l_quant_weight[1];
            float l_quant_weight2_1 = l_quant_weight[2];
            float l_quant_weight3_1 = l_quant_weight[3];
            float l_quant_weight4_1 = l_quant_weight[4];

            for (int p = 1; p < 32; p++) {
                distance1 = l_quant_err0_1 - g729_tables.g729_lspcb2[p * 10 + 0];
                distance2 = l_quant_err1_1 - g729_tables.g729_lspcb2[p * 10 + 1];
                distance3 = l_quant_err2_1 - g729_tables.g729_lspcb2[p * 10 + 2];
                distance4 = l_quant_err3_1 - g729_tables.g729_lspcb2[p * 10 + 3];
                distance5 = l_quant_err4_1 - g729_tables.g729_lspcb2[p * 10 + 4];

                dist_min[p] = distance1 * distance1 * l_quant_weight0_1
                        + distance2 * distance2 * l_quant_weight1_1
                        + distance3 * distance3 * l_quant_weight2_1
                        + distance4 * distance4 * l_quant_weight3_1
                        + distance5 * distance5 * l_quant_weight4_1;
            }

            k[loop] = 0;
            distance1 = l_quant_err0_1 - g729_tables.g729_lspcb2[0 * 10 + 0];
            distance2 = l_quant_err1_1 - g729_tables.g729_lspcb2[0 * 10 + 1];
            distance3 = l_quant_err2_1 - g729_tables.g729_lspcb2[0 * 10 + 2];
            distance4 = l_quant_err3_1 - g729_tables.g729_lspcb2[0 * 10 + 3];
            distance5 = l_quant_err4_1 - g729_tables.g729_lspcb2[0 * 10 + 4];
            distance[loop] = distance1 * distance1 * l_quant_weight0_1
                    + distance2 * distance2 * l_quant_weight1_1
                    + distance3 * distance3 * l_quant_weight2_1
                    + distance4 * distance4 * l_quant_weight3_1
                    + distance5 * distance5 * l_quant_weight4_1;

            for (int p = 1; p < 32; p++) {
                if (dist_min[p] < distance[loop]) {
                    distance[loop] = dist_min[p];
                    k[loop] = p;
                }
            }

            /* modify the third level stage */
            float l_quant_err5_2 = residual[5] - g729_tables.g729_lspcb1[j[loop] * 10 + 5];
            // The upper half reads columns 5 to 9 of the same g729_lspcb2 rows, so k and l choose
            // from one table independently.
            float l_quant_err6_2 = residual[6] - g729_tables.g729_lspcb1[j[loop] * 10 + 6];
            float l_quant_err7_2 = residual[7] - g729_tables.g729_lspcb1[j[loop] * 10 + 7];
            float l_quant_err8_2 = residual[8] - g729_tables.g729_lspcb1[j[loop] * 10 + 8];
            float l_quant_err9_2 = residual[9] - g729_tables.g729_lspcb1[j[loop] * 10 + 9];

            float l_quant_weight5_3 = l_quant_weight[5];
            float l_quant_weight6_3 = l_quant_weight[6];
            float l_quant_weight7_3 = l_quant_weight[7];
            float l_quant_weight8_3 = l_quant_weight[8];
            float l_quant_weight9_3 = l_quant_weight[9];

            for (int p = 1; p < 32; p++) {
                distance6 = l_quant_err5_2 - g729_tables.g729_lspcb2[p * 10 + 5];
                distance7 = l_quant_err6_2 - g729_tables.g729_lspcb2[p * 10 + 6];
                distance8 = l_quant_err7_2 - g729_tables.g729_lspcb2[p * 10 + 7];
                distance9 = l_quant_err8_2 - g729_tables.g729_lspcb2[p * 10 + 8];
                distance10 = l_quant_err9_2 - g729_tables.g729_lspcb2[p * 10 + 9];

                dist_min[p] = distance6 * distance6 * l_quant_weight5_3
                        + distance7 * distance7 * l_quant_weight6_3
                        + distance8 * distance8 * l_quant_weight7_3
                        + distance9 * distance9 * l_quant_weight8_3
                        + distance10 * distance10 * l_quant_weight9_3;
            }
            l[loop] = 0;
            distance6 = l_quant_err5_2 - g729_tables.g729_lspcb2[0 * 10 + 5];
            distance7 = l_quant_err6_2 - g729_tables.g729_lspcb2[0 * 10 + 6];
            distance8 = l_quant_err7_2 - g729_tables.g729_lspcb2[0 * 10 + 7];
            distance9 = l_quant_err8_2 - g729_tables.g729_lspcb2[0 * 10 + 8];
            distance10 = l_quant_err9_2 - g729_tables.g729_lspcb2[0 * 10 + 9];

            distance[loop] = distance6 * distance6 * l_quant_weight5_3 +
                    distance7 * distance7 * l_quant_weight6_3
                    + distance8 * distance8 * l_quant_weight7_3 +
                    distance9 * distance9 * l_quant_weight8_3
                    + distance10 * distance10 * l_quant_weight9_3;

            for (int p = 1; p < 32; p++) {
                if (dist_min[p] < distance[loop]) {
                    distance[loop] = dist_min[p];
                    l[loop] = p;
                }
            }
            /* Compute quantized  coefficients */
            for (int p = 0; p < 5; p++) {
                // lquant_ is still in the scaled residual domain; the predictor is added back only
                // for the winning row, further down.
                lquant_[loop][p] =
                        g729_tables.g729_lspcb1[j[loop] * 10 + p]
                                + g729_tables.g729_lspcb2[k[loop] * 10 + p];
            }

            for (int p = 5; p < 10; p++) {
                lquant_[loop][p] =
                        g729_tables.g729_lspcb1[j[loop] * 10 + p]
                                + g729_tables.g729_lspcb2[l[loop] * 10 + p];
            }

            /* Check stability and reorder  coefficients */
            g729_common.g729_rearrange(lquant_[loop], 0.0012207031f, 10);
            // Both passes use the same two gaps, in the same order, as g729_lspdec, so encoder and
            // decoder work from the same residual.
            g729_common.g729_rearrange(lquant_[loop], 0.00061035156f, 10);

            /* compute true error from quantized and unquantized  */
            distance[loop] = 0.f;
            float l_quant_err0_3;
            // Each difference is multiplied by this predictor's g729_fg_sum row before weighting,
            // while the stage searches compared values scaled by g729_fg_sum_inv.
            for (int p = 0; p < 10; p++) {
                l_quant_err0_3 = (lquant_[loop][p] - residual[p])
                        * g729_tables.g729_fg_sum[p + loop * 10];
                distance[loop] = distance[loop]
                        + l_quant_err0_3 * l_quant_err0_3 * l_quant_weight[p];
            }
        }

        /* choose the MA predictor with the smaller error */
        int i = 0;

        // Predictor 0 wins ties.
        if (distance[0] > distance[1]) {
            i = 1;
        }

        // L0 is 0 or 1, L1 ranges over 0 to 127, and L2 and L3 over 0 to 31, matching the table
        // rows searched above.
        code.setL0((short) i);
        code.setL1((short) j[i]);
        code.setL2((short) k[i]);
        code.setL3((short) l[i]);

        /* reconstruct the quantized LSF */
        // This must run before the prediction sums are rewritten below, because it uses this
        // frame's sums at offset 10*i.
        g729_common.g729_reconstracte(lquant[i], lquant_[i], fg_l_quant_sum, 10 * i, 10 * i, 10);

        // Only the winning row of lquant is filled, so only it is checked.
        g729_common.g729_check_stability(lquant[i]);

        /* shift the past quantizer outputs for the next frame */
        float[] l_quant_past_frame_4 = lp.l_quant_past_frame_4;
        // The buffers are rotated by reference, with no copying. The oldest buffer is reused to
        // hold the newest entry and ends up as l_quant_past_frame_1.
        lp.l_quant_past_frame_4 = lp.l_quant_past_frame_3;
        lp.l_quant_past_frame_3 = lp.l_quant_past_frame_2;
        lp.l_quant_past_frame_2 = lp.l_quant_past_frame_1;
        lp.l_quant_past_frame_1 = l_quant_past_frame_4;

        // The history holds the codebook sum lquant_, not the reconstructed frequency. This writes
        // into the buffer just placed in l_quant_past_frame_1.
        for (int p = 0; p < 10; p++) {
            l_quant_past_frame_4[p] = lquant_[i][p];
        }

        float[] l_quant_past_frame_1 = lp.l_quant_past_frame_1;
        float[] l_quant_past_frame_2 = lp.l_quant_past_frame_2;
        float[] l_quant_past_frame_3 = lp.l_quant_past_frame_3;
        float[] l_quant_past_frame_4_1 = lp.l_quant_past_frame_4;

        float[] g729_fg = g729_tables.g729_fg;
        // Sums for both predictors are rebuilt, not just the winner's. For predictor n and
        // coefficient p the sum is g729_fg[40n + 10m + p] times past frame m+1, over m from 0 to
        // 3.
        for (int n = 0; n < 2; ) {
            int N = n * 10;
            int R = n * 40;

            for (int p = 0; p < 10; p++) {
                fg_l_quant_sum[p + N] = g729_fg[p + R] * l_quant_past_frame_1[p];
                fg_l_quant_sum[p + N] += g729_fg[p + 10 + R] * l_quant_past_frame_2[p];
                fg_l_quant_sum[p + N] += g729_fg[p + 20 + R] * l_quant_past_frame_3[p];
                fg_l_quant_sum[p + N] += g729_fg[p + 30 + R] * l_quant_past_frame_4_1[p];
            }
            n++;
        }

        /* convert the quantized LSF back to LSP by table interpolation */
        for (int p = 0; p < 10; p++) {
            // 0.049087387 is pi/64, the grid step of g729_cos, and the cosine is interpolated
            // linearly inside a step. For example, 0.1 gives index 2 and an offset of 0.1 -
            // 2*pi/64, about 0.0018.
            int index = (int) (lquant[i][p] / 0.049087387f);
            lp.q_quant_present_subframe_2[p] = g729_tables.g729_cos[index]
                    + (g729_tables.g729_cos[index + 1] - g729_tables.g729_cos[index]) * 64.f / ((float) Math.PI)
                    * (lquant[i][p] - index * ((float) Math.PI) / 64.f);
        }
    }

}
