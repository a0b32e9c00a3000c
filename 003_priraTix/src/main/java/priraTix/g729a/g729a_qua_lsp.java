/*
 * Quantizes the ten cos-domain LSP coefficients in p.q for one frame, writes four indices into
 * g729a_lsp_indice, and updates the encoder state held in p. First the coefficients are mapped to
 * frequencies through the g729a_cos and g729a_slope_acos tables, and each is given a band weight.
 * Then, for each of two predictor sets, the prediction error against p.fg_l_quant_sum is coded by
 * a 128-row first stage and two 32-row second-stage halves, and the set with the smaller weighted
 * error is kept. The chosen vector is reconstructed and passed to g729a_check_stability, then
 * pushed into the four-frame history p.l_quant_past_frame_1..4, and that history recomputes
 * p.fg_l_quant_sum for the next call. Finally the reconstructed frequencies are mapped back to the
 * cos domain into p.q_quant_present_subframe_2. The prediction and history carry over between
 * calls, so frames must pass in order through the same p.
 */
package priraTix.g729a;

// *** コードブック長 L1 : 7bit 128=2^7 ***
// *** コードブック長 L2 : 5bit 32=2^5 ***
// *** コードブック長 L3 : 5bit 32=2^5 ***

final class g729a_qua_lsp implements g729a_constants{
        /**************************************************************************
                ＬＳＰ量子化

                入力:p                   : g729a_encode_lpオブジェクト

                出力:g729a_lsp_indice:LSPパラメータインデックス
                     :p.q_quant_present_subframe_2: 量子化後のcos()領域LSPパラメータ
        *
        本関数では修正LSPパラメータを量子化し,インデックスを得る．
         また本関数では量子化・復号化した後の LSPパラメータをcos()領域に戻し,
         q_quant_present_subframe_2を算出する．


        cos()領域のLSPパラメータを周波数領域に変換
         LSPパラメータからMA予測
         予測残差を1次元量子化(探索)
         予測残差を1次元量子化(決定)
         予測残差を2次元量子化(探索)
         予測残差を2次元量子化(決定)
         フレーム間MA予測
         復号化LSP作成&不安定性チェック

        ***************************************************************************/
        static void 
        g729a_qua_lsp_encode(g729a_encode_lp p, G729aCode g729a_lsp_indice)
        {
            // Scan position in g729a_cos; it is set to the top entry 63 before the conversion and
            // only moves down.
            int cosx_n = 0;

            // quantiziration_error0 and quantiziration_error1 hold the running minimum of each
            // search. l_minus_n is reused as a scratch difference for the band weights and for the
            // final error sum.
            float  quantiziration_error0 = 0.0f, quantiziration_error1 = 0.0f, l_minus_n = 0.0f;

            // index_0 is the first-stage row (0..127), and index_1 and index_2 are the lower and
            // upper second-stage rows (0..31). base_00 is 10 times the predictor set number.
            int index_0 = 0, index_1 = 0, index_2 = 0, indexk = 0, base_00 = 0;

            // Prediction error for the set being tried; it is overwritten on each pass of the set
            // loop.
            float[] present_lsp_prediction_error = new float[10];
            float[] present_lsp = new float[10];
            float[] band_weight = new float[10];
            // Row n holds the quantized vector for predictor set n, so both candidates survive
            // until the mode choice.
            float[][] l_quant0_3 = new float[2][10];
            // Only row mode is filled, by the reconstruction after the mode choice.
            float[][] qua_subfr2_l = new float[2][10];
            // Weighted error of each predictor set, compared afterwards to pick the mode.
            float[] quantize_error = new float[2];

            // 各コードブック候補の誤差
            float[] search_error = new float[128];
            
            // Per-set indices, kept so the winning set's indices can be written out after both
            // sets are tried.
            int[] lspindex0 = new int[2];
            int[] lspindex1 = new int[2];
            int[] lspindex2 = new int[2];

            // Copy of the current set's prediction error; after rearrangement it also serves as
            // the reference for measuring the error.
            float[] target_vector = new float[10];
            
            /* cos()領域のLSPパラメータを周波数領域に変換 */
            // ======================================
            cosx_n = 63;

            // Coefficients are visited from 9 down to 0, and cosx_n is not reset between them, so
            // the whole conversion walks the table only once. This relies on the q values rising
            // as n falls.
            for(int n = 10-1; n >= 0; n--)
            {
                // Moves down until the table entry is at least q[n], which finds the table
                // interval the value falls in.
                while(g729a_tables.g729a_cos[cosx_n] < p.q[n]){
                    cosx_n --;
                }

                    // Linear interpolation: the grid frequency pi*cosx_n/64, plus the distance
                    // from the table entry times the stored slope. If q[n] equals g729a_cos[32]
                    // exactly, the result is pi*32/64 = 1.5707964.
                    present_lsp[n] = (3.1415927f * cosx_n / 64.0f) 
                             + ((g729a_tables.g729a_cos[cosx_n] - p.q[n]) * g729a_tables.g729a_slope_acos[cosx_n]);

            }

            // 帯域毎の重み付けの計算
            //  ======================
            l_minus_n = (present_lsp[1] - 0.12566371f - 1.0f);

            // The weight is 1 when the gap minus 1 is positive, otherwise 10*d*d+1. The first
            // coefficient has no left neighbour, so its gap runs from a fixed lower constant to
            // present_lsp[1].
            if(l_minus_n > 0.0f)
            {
              band_weight[0] = 1.0f;
            }else{
              band_weight[0] = 10.0f * l_minus_n * l_minus_n + 1.0f;
            }
            
            for(int n = 1; n < 10-1; n++)
            {
                // For the inner coefficients the gap spans both neighbours. Example:
                // present_lsp[n+1]-present_lsp[n-1] = 0.5 gives d = -0.5 and a weight of 10*0.25+1
                // = 3.5.
                l_minus_n = (present_lsp[n+1] - present_lsp[n-1] - 1.0f);

                if(l_minus_n > 0.0f)
                {
                  band_weight[n] = 1.0f;
                }else{
                  band_weight[n] = 10.0f * l_minus_n * l_minus_n + 1.0f;
                 }
            }
            
            // The last coefficient has no right neighbour, so a fixed upper constant takes its
            // place.
            l_minus_n = (2.8902655f - present_lsp[10-2] - 1.0f);
            
            if(l_minus_n > 0.0f)
            {
              band_weight[10-1] = 1.0f;
            }else{
              band_weight[10-1] = 10.0f * l_minus_n * l_minus_n + 1.0f;
            }
            
            // Coefficients 4 and 5 get an extra factor of 1.2, so a weight of 3.5 becomes 4.2
            // there.
            band_weight[4] *= 1.2f;
            band_weight[5] *= 1.2f;


            // Both predictor sets are tried in full, and the one with the smaller weighted error
            // is chosen after the loop.
            for(int n = 0; n < 2; n++){

            
                /* LSPパラメータからのMA予測 */
                // ==========================
                    base_00 = 10*n;
                    
                    // Prediction error for set n: subtract the prediction in fg_l_quant_sum, left
                    // by the previous call, and scale by g729a_fg_sum_inv. base_00 picks this
                    // set's 10-entry slice of both arrays.
                    present_lsp_prediction_error[0] = (present_lsp[0] - p.fg_l_quant_sum[base_00+0]) * g729a_tables.g729a_fg_sum_inv[base_00+0];
                    present_lsp_prediction_error[1] = (present_lsp[1] - p.fg_l_quant_sum[base_00+1]) * g729a_tables.g729a_fg_sum_inv[base_00+1];
                    present_lsp_prediction_error[2] = (present_lsp[2] - p.fg_l_quant_sum[base_00+2]) * g729a_tables.g729a_fg_sum_inv[base_00+2];
                    present_lsp_prediction_error[3] = (present_lsp[3] - p.fg_l_quant_sum[base_00+3]) * g729a_tables.g729a_fg_sum_inv[base_00+3];
                    present_lsp_prediction_error[4] = (present_lsp[4] - p.fg_l_quant_sum[base_00+4]) * g729a_tables.g729a_fg_sum_inv[base_00+4];
                    present_lsp_prediction_error[5] = (present_lsp[5] - p.fg_l_quant_sum[base_00+5]) * g729a_tables.g729a_fg_sum_inv[base_00+5];
                    present_lsp_prediction_error[6] = (present_lsp[6] - p.fg_l_quant_sum[base_00+6]) * g729a_tables.g729a_fg_sum_inv[base_00+6];
                    present_lsp_prediction_error[7] = (present_lsp[7] - p.fg_l_quant_sum[base_00+7]) * g729a_tables.g729a_fg_sum_inv[base_00+7];
                    present_lsp_prediction_error[8] = (present_lsp[8] - p.fg_l_quant_sum[base_00+8]) * g729a_tables.g729a_fg_sum_inv[base_00+8];
                    present_lsp_prediction_error[9] = (present_lsp[9] - p.fg_l_quant_sum[base_00+9]) * g729a_tables.g729a_fg_sum_inv[base_00+9];
                    
                    /* 1次元量子化（探索） */
                    // ====================
                    int base_1 = 10;

                    // Unweighted squared error against first-stage rows 1..127, each row being 10
                    // entries starting at 10*i. Row 0 is handled below as the starting minimum.
                    for(int i = 1; i < 128; i++){

                        search_error[i] = (present_lsp_prediction_error[0] - g729a_tables.g729a_lspcb1[base_1]) * (present_lsp_prediction_error[0] - g729a_tables.g729a_lspcb1[base_1])
                                + (present_lsp_prediction_error[1] - g729a_tables.g729a_lspcb1[base_1+1]) * (present_lsp_prediction_error[1] - g729a_tables.g729a_lspcb1[base_1+1])
                                + (present_lsp_prediction_error[2] - g729a_tables.g729a_lspcb1[base_1+2]) * (present_lsp_prediction_error[2] - g729a_tables.g729a_lspcb1[base_1+2])
                                + (present_lsp_prediction_error[3] - g729a_tables.g729a_lspcb1[base_1+3]) * (present_lsp_prediction_error[3] - g729a_tables.g729a_lspcb1[base_1+3])
                                + (present_lsp_prediction_error[4] - g729a_tables.g729a_lspcb1[base_1+4]) * (present_lsp_prediction_error[4] - g729a_tables.g729a_lspcb1[base_1+4])
                                + (present_lsp_prediction_error[5] - g729a_tables.g729a_lspcb1[base_1+5]) * (present_lsp_prediction_error[5] - g729a_tables.g729a_lspcb1[base_1+5])
                                + (present_lsp_prediction_error[6] - g729a_tables.g729a_lspcb1[base_1+6]) * (present_lsp_prediction_error[6] - g729a_tables.g729a_lspcb1[base_1+6])
                                + (present_lsp_prediction_error[7] - g729a_tables.g729a_lspcb1[base_1+7]) * (present_lsp_prediction_error[7] - g729a_tables.g729a_lspcb1[base_1+7])
                                + (present_lsp_prediction_error[8] - g729a_tables.g729a_lspcb1[base_1+8]) * (present_lsp_prediction_error[8] - g729a_tables.g729a_lspcb1[base_1+8])
                                + (present_lsp_prediction_error[9] - g729a_tables.g729a_lspcb1[base_1+9]) * (present_lsp_prediction_error[9] - g729a_tables.g729a_lspcb1[base_1+9]);
                        // base_1 advances one 10-entry row per candidate, so iteration i reads row
                        // i.
                        base_1 += 10;

                    }

                    /* 1次元量子化(決定) */
                    // ==================         
                    indexk = 0;
                    
                    // Row 0 seeds the minimum. The strict comparison below therefore keeps the
                    // lowest index on ties, and index_0 stays 0 if no other row does better.
                    quantiziration_error0 = (present_lsp_prediction_error[0] - g729a_tables.g729a_lspcb1[indexk]) * (present_lsp_prediction_error[0] - g729a_tables.g729a_lspcb1[indexk])
                            + (present_lsp_prediction_error[1] - g729a_tables.g729a_lspcb1[indexk+1]) * (present_lsp_prediction_error[1] - g729a_tables.g729a_lspcb1[indexk+1])
                            + (present_lsp_prediction_error[2] - g729a_tables.g729a_lspcb1[indexk+2]) * (present_lsp_prediction_error[2] - g729a_tables.g729a_lspcb1[indexk+2])
                            + (present_lsp_prediction_error[3] - g729a_tables.g729a_lspcb1[indexk+3]) * (present_lsp_prediction_error[3] - g729a_tables.g729a_lspcb1[indexk+3])
                            + (present_lsp_prediction_error[4] - g729a_tables.g729a_lspcb1[indexk+4]) * (present_lsp_prediction_error[4] - g729a_tables.g729a_lspcb1[indexk+4])
                            + (present_lsp_prediction_error[5] - g729a_tables.g729a_lspcb1[indexk+5]) * (present_lsp_prediction_error[5] - g729a_tables.g729a_lspcb1[indexk+5])
                            + (present_lsp_prediction_error[6] - g729a_tables.g729a_lspcb1[indexk+6]) * (present_lsp_prediction_error[6] - g729a_tables.g729a_lspcb1[indexk+6])
                            + (present_lsp_prediction_error[7] - g729a_tables.g729a_lspcb1[indexk+7]) * (present_lsp_prediction_error[7] - g729a_tables.g729a_lspcb1[indexk+7])
                            + (present_lsp_prediction_error[8] - g729a_tables.g729a_lspcb1[indexk+8]) * (present_lsp_prediction_error[8] - g729a_tables.g729a_lspcb1[indexk+8])
                            + (present_lsp_prediction_error[9] - g729a_tables.g729a_lspcb1[indexk+9]) * (present_lsp_prediction_error[9] - g729a_tables.g729a_lspcb1[indexk+9]);

                    index_0 = 0;
                    
                    for(int i = 1; i < 128; i++){

                        if(search_error[i] < quantiziration_error0){
                            quantiziration_error0 = search_error[i];
                            index_0 = i;
                        }

                    }

                    /* 2次元量子化（探索） Lower Split-VQ：MSVQで評価尺度は主観重み付け誤差 */
                    // ===================
                    target_vector[0] = present_lsp_prediction_error[0];
                    target_vector[1] = present_lsp_prediction_error[1];
                    target_vector[2] = present_lsp_prediction_error[2];
                    target_vector[3] = present_lsp_prediction_error[3];
                    target_vector[4] = present_lsp_prediction_error[4];
                    target_vector[5] = present_lsp_prediction_error[5];
                    target_vector[6] = present_lsp_prediction_error[6];
                    target_vector[7] = present_lsp_prediction_error[7];
                    target_vector[8] = present_lsp_prediction_error[8];
                    target_vector[9] = present_lsp_prediction_error[9];
                    
                    /* Lower Split-VQ  */
                    // ==================

                    // 1次元量子化後の残差
                    float e0, e1, e2, e3, e4;
                    // Residual after the first stage for coefficients 0..4, the lower half coded
                    // by the second stage. Both halves subtract the same first-stage row index_0.
                    e0 = target_vector[0] - g729a_tables.g729a_lspcb1[10 * index_0];
                    e1 = target_vector[1] - g729a_tables.g729a_lspcb1[10 * index_0 + 1];
                    e2 = target_vector[2] - g729a_tables.g729a_lspcb1[10 * index_0 + 2];
                    e3 = target_vector[3] - g729a_tables.g729a_lspcb1[10 * index_0 + 3];
                    e4 = target_vector[4] - g729a_tables.g729a_lspcb1[10 * index_0 + 4];
                    
                    // Band weights of the lower half; unlike the first-stage search, the
                    // second-stage search is weighted.
                    float a0, a1, a2, a3, a4;
                    a0 = band_weight[0];
                    a1 = band_weight[1];
                    a2 = band_weight[2];
                    a3 = band_weight[3];
                    a4 = band_weight[4];

                    // Only the first 32 slots of search_error are refreshed here; the rest keep
                    // first-stage values and are never read in this stage. Each lspcb2 row has 10
                    // entries, and columns 0..4 serve the lower half.
                    for(int i = 1; i < 32; i++){

                        search_error[i] = (e0 - g729a_tables.g729a_lspcb2[10*i]) * (e0 - g729a_tables.g729a_lspcb2[10*i]) * a0 + (e1 - g729a_tables.g729a_lspcb2[10*i+1]) * (e1 - g729a_tables.g729a_lspcb2[10*i+1]) * a1 + (e2 - g729a_tables.g729a_lspcb2[10*i+2]) * (e2 - g729a_tables.g729a_lspcb2[10*i+2]) * a2 + (e3 - g729a_tables.g729a_lspcb2[10*i+3]) * (e3 - g729a_tables.g729a_lspcb2[10*i+3]) * a3 + (e4 - g729a_tables.g729a_lspcb2[10*i+4]) * (e4 - g729a_tables.g729a_lspcb2[10*i+4]) * a4;
                    }

                    /* Lower Split-VQ  */
                    // ==================
                    indexk = 0;

                    // Row 0 again seeds the minimum, so ties keep the lowest row.
                    quantiziration_error0 = (e0 - g729a_tables.g729a_lspcb2[indexk]) * (e0 - g729a_tables.g729a_lspcb2[indexk]) * a0 + (e1 - g729a_tables.g729a_lspcb2[indexk+1]) * (e1 - g729a_tables.g729a_lspcb2[indexk+1]) * a1 + (e2 - g729a_tables.g729a_lspcb2[indexk+2]) * (e2 - g729a_tables.g729a_lspcb2[indexk+2]) * a2 + (e3 - g729a_tables.g729a_lspcb2[indexk+3]) * (e3 - g729a_tables.g729a_lspcb2[indexk+3]) * a3 + (e4 - g729a_tables.g729a_lspcb2[indexk+4]) * (e4 - g729a_tables.g729a_lspcb2[indexk+4]) * a4;

                    index_1 = 0;

                    for(int i = 1; i < 32; i++){

                        if(search_error[i] < quantiziration_error0){
                            quantiziration_error0 = search_error[i];
                            index_1 = i;
                        }

                    }

                    /* Upper Split-VQ  */
                    // ==================
                    e0 = target_vector[5] - g729a_tables.g729a_lspcb1[10*index_0+5];
                    // Upper half: the same procedure for coefficients 5..9, against columns 5..9
                    // of the same lspcb2 rows and with band weights 5..9.
                    e1 = target_vector[6] - g729a_tables.g729a_lspcb1[10*index_0+6];
                    e2 = target_vector[7] - g729a_tables.g729a_lspcb1[10*index_0+7];
                    e3 = target_vector[8] - g729a_tables.g729a_lspcb1[10*index_0+8];
                    e4 = target_vector[9] - g729a_tables.g729a_lspcb1[10*index_0+9];

                    a0 = band_weight[5];
                    a1 = band_weight[6];
                    a2 = band_weight[7];
                    a3 = band_weight[8];
                    a4 = band_weight[9];

                    for(int i = 1; i < 32; i++){

                        search_error[i] = (e0 - g729a_tables.g729a_lspcb2[10*i+5]) * (e0 - g729a_tables.g729a_lspcb2[10*i+5]) * a0 + (e1 - g729a_tables.g729a_lspcb2[10*i+6]) * (e1 - g729a_tables.g729a_lspcb2[10*i+6]) * a1 + (e2 - g729a_tables.g729a_lspcb2[10*i+7]) * (e2 - g729a_tables.g729a_lspcb2[10*i+7]) * a2 + (e3 - g729a_tables.g729a_lspcb2[10*i+8]) * (e3 - g729a_tables.g729a_lspcb2[10*i+8]) * a3 + (e4 - g729a_tables.g729a_lspcb2[10*i+9]) * (e4 - g729a_tables.g729a_lspcb2[10*i+9]) * a4;

                    }

                    /* Upper Split-VQ  */
                    // ==================
                    indexk = 5;

                    // indexk = 5 addresses columns 5..9 of row 0, which seed the upper search.
                    quantiziration_error1 = (e0 - g729a_tables.g729a_lspcb2[indexk]) * (e0 - g729a_tables.g729a_lspcb2[indexk]) * a0 + (e1 - g729a_tables.g729a_lspcb2[indexk+1]) * (e1 - g729a_tables.g729a_lspcb2[indexk+1]) * a1 + (e2 - g729a_tables.g729a_lspcb2[indexk+2]) * (e2 - g729a_tables.g729a_lspcb2[indexk+2]) * a2 + (e3 - g729a_tables.g729a_lspcb2[indexk+3]) * (e3 - g729a_tables.g729a_lspcb2[indexk+3]) * a3 + (e4 - g729a_tables.g729a_lspcb2[indexk+4]) * (e4 - g729a_tables.g729a_lspcb2[indexk+4]) * a4;

                    index_2 = 0;

                    for(int i = 1; i < 32; i++){

                        if(search_error[i] < quantiziration_error1){
                            quantiziration_error1 = search_error[i];
                            index_2 = i;
                        }

                    }

                    // Stored per set so the chosen set's indices can be written after the loop.
                    lspindex0[n] = index_0;
                    lspindex1[n] = index_1;
                    lspindex2[n] = index_2;


                    /* 更新　*/
                    for(int i = 0; i < 5; i++){
                        // Quantized vector: the first-stage row plus the lower second-stage row
                        // for coefficients 0..4.
                        l_quant0_3[n][i] = g729a_tables.g729a_lspcb1[10*index_0+i] + g729a_tables.g729a_lspcb2[10*index_1+i];
                    }
                    for(int i = 5; i < 10; i++){
                        // Coefficients 5..9 add the upper second-stage row, so the two halves may
                        // come from different lspcb2 rows.
                        l_quant0_3[n][i] = g729a_tables.g729a_lspcb1[10*index_0+i] + g729a_tables.g729a_lspcb2[10*index_2+i];
                    }

                    float error = 0.0f;

                    /* LSPパラメータの順序チェック  */
                    g729a_common.g729a_rearrange(l_quant0_3[n], 0.0012207031f, 10);
                    
                    // Second reordering pass with a smaller spacing, after the first pass above.
                    // Both passes receive l_quant0_3[n] before its error is measured, so the error
                    // reflects whatever they change.
                    g729a_common.g729a_rearrange(l_quant0_3[n], 0.00061035156f, 10);

                    for(int i = 0; i < 10; i++){
                        // The difference from the target is multiplied by g729a_fg_sum, undoing
                        // the g729a_fg_sum_inv scaling applied to the target. It is then squared
                        // and weighted per band.
                        l_minus_n = (l_quant0_3[n][i] - target_vector[i]) * g729a_tables.g729a_fg_sum[base_00+i];
                        error += (l_minus_n * l_minus_n) * band_weight[i];
                    }

                    // Stored for the mode comparison after both sets are done.
                    quantize_error[n] = error;
            }

            // Set 1 wins only when its error is strictly smaller, so ties keep set 0.
            int mode = 0;
            if(quantize_error[0] > quantize_error[1]){
                mode = 1;
            }

            /* インデックスの取得 */
            g729a_lsp_indice.setL0((short)mode);
            // Index widths match the header: L1 is a first-stage row 0..127 (7 bits), and L2 and
            // L3 are second-stage rows 0..31 (5 bits). L0 carries the predictor set.
            g729a_lsp_indice.setL1((short)lspindex0[mode]);
            g729a_lsp_indice.setL2((short)lspindex1[mode]);
            g729a_lsp_indice.setL3((short)lspindex2[mode]);

            /* 再構成 */
            g729a_common.g729a_reconstracte(qua_subfr2_l[mode], l_quant0_3[mode], p.fg_l_quant_sum, 10*mode, 10*mode, 10);

            /* 不安定パラメータチェック */
            g729a_common.g729a_check_stability(qua_subfr2_l[mode]);
                
            /* 過去フレームのLSPパラメータ更新 */
            // =========================
                
            float[] P = p.l_quant_past_frame_4;
                
            // The reconstruction above receives p.fg_l_quant_sum with offset 10*mode, so it must
            // run before that array is recomputed below. Here the four history buffers each shift
            // by one reference. The array that held the oldest frame is reused as the newest, so
            // no array is allocated per frame.
            p.l_quant_past_frame_4 = p.l_quant_past_frame_3;
            p.l_quant_past_frame_3 = p.l_quant_past_frame_2;
            p.l_quant_past_frame_2 = p.l_quant_past_frame_1;
            p.l_quant_past_frame_1 = P;
            
            // The newest history entry is the chosen quantized vector before prediction is added,
            // not qua_subfr2_l.
            P[0] = l_quant0_3[mode][0];
            P[1] = l_quant0_3[mode][1];
            P[2] = l_quant0_3[mode][2];
            P[3] = l_quant0_3[mode][3];
            P[4] = l_quant0_3[mode][4];
            P[5] = l_quant0_3[mode][5];
            P[6] = l_quant0_3[mode][6];
            P[7] = l_quant0_3[mode][7];
            P[8] = l_quant0_3[mode][8];
            P[9] = l_quant0_3[mode][9];

            // P through S now point at the newest to oldest history frames.
            P = p.l_quant_past_frame_1;
            float[] Q = p.l_quant_past_frame_2;
            float[] R = p.l_quant_past_frame_3;
            float[] S = p.l_quant_past_frame_4;

            // Recomputes the prediction for both sets; the prediction-error step reads it on the
            // next call. g729a_fg holds 40 values per set as four blocks of 10 coefficients: the
            // block at offset 0 is applied to the newest frame and the block at offset 30 to the
            // oldest.
            for(int n = 0; n < 2; n++){
                    
                /* フレーム間MA予測 */
                // ==================    
                p.fg_l_quant_sum[10*n+0] = g729a_tables.g729a_fg[40*n+0] * P[0] + 
                                             g729a_tables.g729a_fg[40*n+10+0] * Q[0] +
                                             g729a_tables.g729a_fg[40*n+20+0] * R[0] +
                                             g729a_tables.g729a_fg[40*n+30+0] * S[0];

                // Each coefficient k is predicted only from coefficient k of the four past frames.
                p.fg_l_quant_sum[10*n+1] = g729a_tables.g729a_fg[40*n+1] * P[1] + 
                                             g729a_tables.g729a_fg[40*n+10+1] * Q[1] +
                                             g729a_tables.g729a_fg[40*n+20+1] * R[1] +
                                             g729a_tables.g729a_fg[40*n+30+1] * S[1];

                p.fg_l_quant_sum[10*n+2] = g729a_tables.g729a_fg[40*n+2] * P[2] + 
                                             g729a_tables.g729a_fg[40*n+10+2] * Q[2] +
                                             g729a_tables.g729a_fg[40*n+20+2] * R[2] +
                                             g729a_tables.g729a_fg[40*n+30+2] * S[2];
                p.fg_l_quant_sum[10*n+3] = g729a_tables.g729a_fg[40*n+3] * P[3] + 
                                             g729a_tables.g729a_fg[40*n+10+3] * Q[3] +
                                             g729a_tables.g729a_fg[40*n+20+3] * R[3] +
                                             g729a_tables.g729a_fg[40*n+30+3] * S[3];

                p.fg_l_quant_sum[10*n+4] = g729a_tables.g729a_fg[40*n+4] * P[4] + 
                                             g729a_tables.g729a_fg[40*n+10+4] * Q[4] +
                                             g729a_tables.g729a_fg[40*n+20+4] * R[4] +
                                             g729a_tables.g729a_fg[40*n+30+4] * S[4];

                p.fg_l_quant_sum[10*n+5] = g729a_tables.g729a_fg[40*n+5] * P[5] + 
                                             g729a_tables.g729a_fg[40*n+10+5] * Q[5] +
                                             g729a_tables.g729a_fg[40*n+20+5] * R[5] +
                                             g729a_tables.g729a_fg[40*n+30+5] * S[5];

                p.fg_l_quant_sum[10*n+6] = g729a_tables.g729a_fg[40*n+6] * P[6] + 
                                             g729a_tables.g729a_fg[40*n+10+6] * Q[6] +
                                             g729a_tables.g729a_fg[40*n+20+6] * R[6] +
                                             g729a_tables.g729a_fg[40*n+30+6] * S[6];

                p.fg_l_quant_sum[10*n+7] = g729a_tables.g729a_fg[40*n+7] * P[7] + 
                                             g729a_tables.g729a_fg[40*n+10+7] * Q[7] +
                                             g729a_tables.g729a_fg[40*n+20+7] * R[7] +
                                             g729a_tables.g729a_fg[40*n+30+7] * S[7];

                p.fg_l_quant_sum[10*n+8] = g729a_tables.g729a_fg[40*n+8] * P[8] + 
                                             g729a_tables.g729a_fg[40*n+10+8] * Q[8] +
                                             g729a_tables.g729a_fg[40*n+20+8] * R[8] +
                                             g729a_tables.g729a_fg[40*n+30+8] * S[8];

                p.fg_l_quant_sum[10*n+9] = g729a_tables.g729a_fg[40*n+9] * P[9] + 
                                             g729a_tables.g729a_fg[40*n+10+9] * Q[9] +
                                             g729a_tables.g729a_fg[40*n+20+9] * R[9] +
                                             g729a_tables.g729a_fg[40*n+30+9] * S[9];
                    
            }

            // Maps the chosen set's reconstructed frequencies back to the cos domain by linear
            // interpolation in g729a_cos, on the grid of step pi/64.
            for(int n = 0; n < 10; n++){
                
                // The cast truncates, which for non-negative values gives the grid cell below the
                // frequency. Example: 1.0 / (pi/64) = 20.37, so index is 20.
                int index = (int)(qua_subfr2_l[mode][n] / (double)(3.1415927f / 64.0f));
                
                // The cos value is g729a_cos[index] plus the table step times the fraction of the
                // cell covered. For 1.0, that fraction is about 0.37 of the way from entry 20 to
                // entry 21.
                p.q_quant_present_subframe_2[n] = 
                                (float)(g729a_tables.g729a_cos[index] + (g729a_tables.g729a_cos[index + 1] - g729a_tables.g729a_cos[index]) 
                                        * 64.0 / 3.1415927f * (qua_subfr2_l[mode][n] 
                                        - (index * 3.1415927f / 64.0f)));
            
            }
        
    }
}
