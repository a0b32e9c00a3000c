/*
 * Pitch-lag search steps of a G.729-style encoder, all static and working on shared state in
 * g729_encode_internal. g729_opla returns an open-loop lag, g729_impulse_response fills internal.h
 * and the g729_target methods fill internal.x. g729_ad_cod_search_1 refines the lag around
 * internal.T_opt and stores T1, around which g729_ad_cod_search_2 searches. Each search encodes
 * its result into the code and rebuilds internal.v, from which g729_adcb_gain derives gp.
 * g729_test_err and g729_update_exc_err keep an error history in excErr[0..3], indexed through
 * g729_tab_zone.
 */
package priraTix.g729;

final class g729_pitch implements g729_constants {
    /**
     * Returns a lag in 20..143, the winner among the best lags of three ranges. Within each range,
     * corr position k stands for a fixed lag; in the first range lag = 143 - k, and the inline
     * loop below writes corr[60..63].
     */
    static int g729_opla(float[] signal) {
        float[] corr = new float[64];
        g729_utils.g729_corel_10(corr, 0, signal, -1);
        g729_utils.g729_corel_10(corr, 10, signal, -11);
        g729_utils.g729_corel_10(corr, 20, signal, -21);
        g729_utils.g729_corel_10(corr, 30, signal, -31);
        g729_utils.g729_corel_10(corr, 40, signal, -41);
        g729_utils.g729_corel_10(corr, 50, signal, -51);
        float sum0 = 0.0F;
        float sum1 = 0.0F;
        float sum2 = 0.0F;
        float sum3 = 0.0F;
        // At n = 0 the current sample is signal[144] and past0..past3 start at signal[61..64], so
        // the four sums are lags 83, 82, 81 and 80. Each step slides the older taps along, so only
        // one new past sample is loaded per sample.
        float past0 = signal[143 - 82];
        float past1 = signal[143 - 81];
        float past2 = signal[143 - 80];

        for(int n = 0; n < 80; ++n) {
            float past3 = signal[-80 + n + 144];
            float current = signal[n + 144];
            sum0 += current * past0;
            sum1 += current * past1;
            sum2 += current * past2;
            sum3 += current * past3;
            past0 = past1;
            past1 = past2;
            past2 = past3;
        }

        corr[80 - 20] = sum0;
        corr[80 - 19] = sum1;
        corr[80 - 18] = sum2;
        corr[80 - 17] = sum3;
        float max1 = corr[80 - 17];
        int maxIndex1 = 80 - 17;

        // Scanning from index 63 (lag 80) towards index 0 and replacing only when a value beats
        // the maximum by more than 1/32768 keeps the shorter lag on near ties.
        for(int k = 80 - 18; k >= 0; --k) {
            if (corr[k] > max1 + 1.0F / 32768.0F) {
                max1 = corr[k];
                maxIndex1 = k;
            }
        }

        int lag1 = 80 + 63 - maxIndex1;
        g729_utils.g729_corel_10(corr, 0, signal, -65);
        g729_utils.g729_corel_10(corr, 10, signal, -75);
        g729_utils.g729_corel_10(corr, 20, signal, -85);
        g729_utils.g729_corel_10(corr, 30, signal, -95);
        float max2 = corr[39];
        int maxIndex2 = 39;

        for(int k = 38; k >= 0; --k) {
            if (corr[k] > max2 + 1.0F / 32768.0F) {
                max2 = corr[k];
                maxIndex2 = k;
            }
        }

        // maxIndex1 in 0..63 gave lag1 in 80..143; maxIndex2 in 0..39 gives 40..79, and maxIndex3
        // in 0..19 below gives lag3 in 20..39.
        int lag2 = 79 - maxIndex2;
        g729_utils.g729_corel_10(corr, 0, signal, -105);
        g729_utils.g729_corel_10(corr, 10, signal, -115);
        float max3 = corr[19];
        int maxIndex3 = 19;

        for(int k = 18; k >= 0; --k) {
            if (corr[k] > max3 + 1.0F / 32768.0F) {
                max3 = corr[k];
                maxIndex3 = k;
            }
        }

        int lag3 = 39 - maxIndex3;
        float energy1 = 0.0F;

        // Each winning correlation is divided by the square root of the energy of the signal
        // delayed by that lag over the same 80 samples; zero energy yields 0 rather than dividing
        // by zero.
        for(int n = 0; n < 80; ++n) {
            energy1 += signal[n - lag1 + 144] * signal[n - lag1 + 144];
        }

        float norm1;
        if (energy1 == 0.0F) {
            norm1 = 0.0F;
        } else {
            norm1 = (float)(max1 / Math.sqrt(energy1));
        }

        float energy2 = 0.0F;

        for(int n = 0; n < 80; ++n) {
            energy2 += signal[n - lag2 + 144] * signal[n - lag2 + 144];
        }

        float norm2;
        if (energy2 == 0.0F) {
            norm2 = 0.0F;
        } else {
            norm2 = (float)(max2 / Math.sqrt(energy2));
        }

        float energy3 = 0.0F;

        for(int n = 0; n < 80; ++n) {
            energy3 += signal[n - lag3 + 144] * signal[n - lag3 + 144];
        }

        float norm3;
        if (energy3 == 0.0F) {
            norm3 = 0.0F;
        } else {
            norm3 = (float)(max3 / Math.sqrt(energy3));
        }

        // favour shorter lags unless the longer one is clearly better
        int bestLag = lag1;
        float bestNorm = norm1;
        // Example: norm1 = 1.0 and norm2 = 0.9 picks lag2; norm3 = 0.7 then fails against 0.85 *
        // 0.9 = 0.765, so lag2 is returned.
        if (norm2 >= 0.85F * norm1) {
            bestLag = lag2;
            bestNorm = norm2;
        }

        if (norm3 >= 0.85F * bestNorm) {
            bestLag = lag3;
        }

        return bestLag;
    }

    /**
     * Writes into internal.h the output of denominator1 then denominator2 filtering applied to a
     * 40-sample input of 1, numerator[0..9], then zeros. Both g729_IIR calls share one filter
     * whose delay is zeroed only before the first.
     */
    static void g729_impulse_response(g729_encode_internal internal, float[] denominator1, float[] numerator, float[] denominator2) {
        float[] impulse = internal.h;
        g729_sinthesis_filter filter = new g729_sinthesis_filter();
        float[] input = new float[40];
        float[] temp = new float[40];
        g729_utils.g729_set_0(input, 0, 40);

        for(int k = 0; k < 10; ++k) {
            input[1 + k] = numerator[k];
        }

        input[0] = 1.0F;
        g729_utils.g729_set_0(filter.delay, 0, 10);
        g729_common.g729_IIR(temp, 0, input, 0, denominator1, filter, 0);
        g729_common.g729_IIR(impulse, 0, temp, 0, denominator2, filter, 0);
    }

    /**
     * Fills internal.x for subframe 1 through a chain of four filter calls, starting with g729_FIR
     * writing into speech.excitation from offset 154. The three filter objects live in filters, so
     * their state carries from one call to the next.
     */
    static void g729_target_1(g729_encode_internal internal, g729_encode_speech speech, g729_encode_filters filters) {
        g729_sinthesis_filter sinthesis = filters.sinthesis;
        g729_sinthesis_filter weightedZero = filters.weghted_sinthesis_zero;
        g729_sinthesis_filter weightedPole = filters.weghted_sinthesis_pole;
        float[] synth = new float[40];
        float[] weighted = new float[40];
        g729_common.g729_FIR(speech.excitation, 154, speech.present_subframe_1, internal.a_quant_subframe1, 0, sinthesis, 1);
        g729_common.g729_IIR(synth, 0, speech.excitation, 154, internal.a_quant_subframe1, weightedZero, 0);
        g729_common.g729_FIR(weighted, 0, synth, internal.a_gamma1_subframe1, 0, weightedZero, 0);
        g729_common.g729_IIR(internal.x, 0, weighted, 0, internal.a_gamma2_subframe1, weightedPole, 0);
    }

    /**
     * Same chain as g729_target_1 with the subframe-2 input and coefficients, sharing the same
     * three filter objects.
     */
    static void g729_target_2(g729_encode_internal internal, g729_encode_speech speech, g729_encode_filters filters) {
        g729_sinthesis_filter sinthesis = filters.sinthesis;
        g729_sinthesis_filter weightedZero = filters.weghted_sinthesis_zero;
        g729_sinthesis_filter weightedPole = filters.weghted_sinthesis_pole;
        float[] synth = new float[40];
        float[] weighted = new float[40];
        g729_common.g729_FIR(speech.excitation, 154, speech.present_subframe_2, internal.a_quant_subframe2, 0, sinthesis, 1);
        g729_common.g729_IIR(synth, 0, speech.excitation, 154, internal.a_quant_subframe2, weightedZero, 0);
        g729_common.g729_FIR(weighted, 0, synth, internal.a_gamma1_subframe2, 0, weightedZero, 0);
        g729_common.g729_IIR(internal.x, 0, weighted, 0, internal.a_gamma2_subframe2, weightedPole, 0);
    }

    /**
     * Needs internal.x and internal.h already filled; writes P0 and P1 to code, T1 and frac_T1 to
     * internal, and the adaptive vector to internal.v.
     */
    static void g729_ad_cod_search_1(G729Code code, g729_encode_internal internal, g729_encode_speech speech) {
        float[] excitation = speech.excitation;
        float[] target = internal.x;
        float[] impulse = internal.h;
        float[] adaptive = internal.v;
        float[] filtered = new float[40];
        // corrNorm[i] holds lag lowLimit + i - 1 for i in 1..15; size 17 keeps the reads of
        // g729_interpol_3 at indices 0 and 16, never written, in bounds.
        float[] corrNorm = new float[17];
        float[] interp = new float[5];
        // Seven integer lags kept inside 20..143: T_opt = 100 gives 97..103, T_opt = 21 gives
        // 20..26, T_opt = 142 gives 139..145, shifted to 137..143.
        int tMin = internal.T_opt - 3;
        if (tMin < 20) {
            tMin = 20;
        }

        int tMax = tMin + 6;
        if (tMax > 143) {
            tMax = 143;
            tMin = tMax - 6;
        }

        int lowLimit = tMin - 4;
        int highLimit = tMax + 4;
        int excIndex = -lowLimit;
        g729_utils.g729_convolve_imp_response(filtered, excitation, -lowLimit + 154, internal.h);

        for(int k = 0; k < highLimit - lowLimit; ++k) {
            float correl = g729_common.g729_correl(target, 0, filtered, 0);
            corrNorm[k + 1] = correl;
            float norma = g729_common.g729_norma(filtered, 0);
            if (norma == 0.0F) {
                corrNorm[k + 1] = 0.0F;
            } else {
                corrNorm[k + 1] = (float)(correl / Math.sqrt(norma));
            }

            // update the filtered excitation for the next lag
            --excIndex;
            // One lag further back shifts filtered by one sample and adds the older excitation
            // sample times h, avoiding a full convolution; filtered[0] takes the sample alone,
            // treating impulse[0] as 1.
            float sample = excitation[154 + excIndex];

            for(int n = 39; n > 0; --n) {
                filtered[n] = filtered[n - 1] + sample * impulse[n];
            }

            filtered[0] = sample;
        }

        // The loop's last update produced the vector for highLimit, stored at index highLimit -
        // lowLimit + 1.
        float lastCorrel = g729_common.g729_correl(target, 0, filtered, 0);
        corrNorm[highLimit - lowLimit + 1] = lastCorrel;
        float lastNorma = g729_common.g729_norma(filtered, 0);
        if (lastNorma == 0.0F) {
            corrNorm[highLimit - lowLimit + 1] = 0.0F;
        } else {
            corrNorm[highLimit - lowLimit + 1] = (float)(lastCorrel / Math.sqrt(lastNorma));
        }

        float maxCorr = corrNorm[tMin - lowLimit + 1];
        int lag = tMin;

        for(int t = tMin + 1; t <= tMax; ++t) {
            if (corrNorm[t - lowLimit + 1] > maxCorr + 1.0F / 32768.0F) {
                maxCorr = corrNorm[t - lowLimit + 1];
                lag = t;
            }
        }

        int frac;
        float maxInterp;
        int index;
        // interp[k + 2] holds fractional offset k for k in -2..2, and the scan keeps the smallest
        // k on near ties.
        if (lag < 85) {
            g729_interpol_3(interp, corrNorm, lag - lowLimit + 1);
            frac = -2;
            maxInterp = interp[0];

            for(int k = -1; k <= 2; ++k) {
                if (interp[k + 2] > maxInterp + 1.0F / 32768.0F) {
                    maxInterp = interp[k + 2];
                    frac = k;
                }
            }

            // Offsets -2 and 2 are re-expressed from the neighbouring lag, e.g. lag 50, frac -2
            // becomes lag 49, frac 1.
            if (frac == -2) {
                frac = 1;
                --lag;
            } else if (frac == 2) {
                frac = -1;
                ++lag;
            }

            // Gives 0..196: lag 19 frac 1 is 0, lag 85 frac -1 is 196; integer lags 85..143 map to
            // 197..255, so the index fits 8 bits.
            index = (lag - 19) * 3 + frac - 1;
        } else {
            index = lag - 85 + 197;
            frac = 0;
        }

        // parity bit over the six most significant bits of the index
        int bit2 = index >> 2 & 1;
        int bit3 = index >> 3 & 1;
        int bit4 = index >> 4 & 1;
        int bit5 = index >> 5 & 1;
        int bit6 = index >> 6 & 1;
        int bit7 = index >> 7 & 1;
        // Example: index 197 has bits 2..7 equal to 1,0,0,0,1,1, whose XOR is 1, so P0 is 0.
        code.setP0((short)(bit2 ^ bit3 ^ bit4 ^ bit5 ^ bit6 ^ bit7 ^ 1));
        code.setP1((short)index);
        internal.T1 = lag;
        internal.frac_T1 = frac;
        // A fraction of 1 is passed as -2 from the next lag, so the vector generation only sees
        // -2, -1 or 0.
        if (frac == 1) {
            frac = -2;
            ++lag;
        }

        g729_common.g729_generation_adaptive_vector(adaptive, excitation, 154, lag, frac);
    }

    /**
     * Searches ten integer lags around internal.T1, always with fractional refinement, and writes
     * P2, T2, frac_T2 and internal.v.
     */
    static void g729_ad_cod_search_2(G729Code code, g729_encode_internal internal, g729_encode_speech speech) {
        float[] excitation = speech.excitation;
        float[] target = internal.x;
        float[] impulse = internal.h;
        float[] adaptive = internal.v;
        float[] filtered = new float[40];
        float[] corrNorm = new float[20];
        float[] interp = new float[5];
        // Example: T1 = 60 gives 55..64; T1 = 140 gives 135..144, shifted to 134..143.
        int tMin = internal.T1 - 5;
        if (tMin < 20) {
            tMin = 20;
        }

        int tMax = tMin + 9;
        if (tMax > 143) {
            tMax = 143;
            tMin = tMax - 9;
        }

        int lowLimit = tMin - 4;
        int highLimit = tMax + 4;
        int excIndex = -lowLimit;
        g729_utils.g729_convolve_imp_response(filtered, excitation, -lowLimit + 154, internal.h);

        for(int k = 0; k < highLimit - lowLimit; ++k) {
            float correl = g729_common.g729_correl(target, 0, filtered, 0);
            corrNorm[k + 1] = correl;
            float norma = g729_common.g729_norma(filtered, 0);
            if (norma == 0.0F) {
                corrNorm[k + 1] = 0.0F;
            } else {
                corrNorm[k + 1] = (float)(correl / Math.sqrt(norma));
            }

            // update the filtered excitation for the next lag
            --excIndex;
            float sample = excitation[154 + excIndex];

            for(int n = 39; n > 0; --n) {
                filtered[n] = filtered[n - 1] + sample * impulse[n];
            }

            filtered[0] = sample;
        }

        float lastCorrel = g729_common.g729_correl(target, 0, filtered, 0);
        corrNorm[highLimit - lowLimit + 1] = lastCorrel;
        float lastNorma = g729_common.g729_norma(filtered, 0);
        if (lastNorma == 0.0F) {
            corrNorm[highLimit - lowLimit + 1] = 0.0F;
        } else {
            corrNorm[highLimit - lowLimit + 1] = (float)(lastCorrel / Math.sqrt(lastNorma));
        }

        float maxCorr = corrNorm[tMin - lowLimit + 1];
        int lag = tMin;

        for(int t = tMin + 1; t <= tMax; ++t) {
            if (corrNorm[t - lowLimit + 1] > maxCorr + 1.0F / 32768.0F) {
                maxCorr = corrNorm[t - lowLimit + 1];
                lag = t;
            }
        }

        g729_interpol_3(interp, corrNorm, lag - lowLimit + 1);
        int frac = -2;
        float maxInterp = interp[0];

        for(int k = -1; k <= 2; ++k) {
            if (interp[k + 2] > maxInterp + 1.0F / 32768.0F) {
                maxInterp = interp[k + 2];
                frac = k;
            }
        }

        if (frac == -2) {
            frac = 1;
            --lag;
        } else if (frac == 2) {
            frac = -1;
            ++lag;
        }

        // Runs 0..31: lag tMin - 1 frac 1 is 0, lag tMin + 10 frac -1 is 31.
        int index = (lag - tMin) * 3 + 2 + frac;
        code.setP2((short)index);
        internal.T2 = lag;
        internal.frac_T2 = frac;
        if (frac == 1) {
            frac = -2;
            ++lag;
        }

        g729_common.g729_generation_adaptive_vector(adaptive, excitation, 154, lag, frac);
    }

    /**
     * Fills out[0..4] from corr[center - 4..center + 4] weighted by g729_b12, out[k + 2] standing
     * for fractional offset k. out[2] uses table entries at multiples of 3, the rest the entries
     * one and two past them.
     */
    static void g729_interpol_3(float[] out, float[] corr, int center) {
        float left = corr[center - 1];
        float mid = corr[center];
        float mid2 = mid;
        float right = corr[center + 1];
        float sum4 = 0.0F;
        float sum1 = 0.0F;
        float sum3 = 0.0F;
        float sum0 = 0.0F;
        int tableIndex = 0;

        for(int k = 0; k < 4; ++k) {
            float coef1 = g729_tables.g729_b12[tableIndex + 1];
            float coef2 = g729_tables.g729_b12[tableIndex + 2];
            sum0 += left * coef1 + mid * coef2;
            sum3 += mid2 * coef1 + right * coef2;
            sum1 += left * coef2 + mid * coef1;
            sum4 += mid2 * coef2 + right * coef1;
            mid = right;
            mid2 = left;
            left = corr[center - k - 2];
            right = corr[center + k + 2];
            tableIndex += 3;
        }

        out[0] = sum0;
        out[1] = sum1;
        out[3] = sum3;
        out[4] = sum4;
        mid = corr[center];
        float next = corr[center + 1];
        sum0 = 0.0F;
        int coefIndex = 0;

        for(int k = 0; k < 4; ++k) {
            sum0 += mid * g729_tables.g729_b12[coefIndex] + next * g729_tables.g729_b12[coefIndex + 3];
            mid = corr[center - k - 1];
            next = corr[center + k + 2];
            coefIndex += 3;
        }

        out[2] = sum0;
    }

    /**
     * gp = xy / yy, where y is v convolved with h; zero energy gives 0 and the result is clamped
     * to 0..1.2000122, e.g. xy = 3, yy = 2 gives 1.5, stored as 1.2000122.
     */
    static void g729_adcb_gain(g729_encode_internal internal) {
        float[] filtered = internal.y;
        float[] target = internal.x;
        g729_utils.g729_convolve_imp_response(filtered, internal.v, 0, internal.h);
        float correl = g729_common.g729_correl(target, 0, filtered, 0);
        internal.xy = correl;
        float norma = g729_common.g729_norma(filtered, 0);
        internal.yy = norma;
        float gain;
        if (norma == 0.0F) {
            gain = 0.0F;
        } else {
            gain = correl / norma;
        }

        if (gain < 0.0F) {
            gain = 0.0F;
        }

        if (gain > 1.2000122F) {
            gain = 1.2000122F;
        }

        internal.gp = gain;
    }

    /**
     * Returns 1 when any excErr entry for zones g729_tab_zone maps from positions lag - 50..lag +
     * 8 exceeds 60000, else 0; start is clipped to 0, so lag 30 scans from tab_zone[0].
     */
    static int g729_test_err(float[] excErr, int lag, int frac) {
        if (frac == 1) {
            ++lag;
        }

        int start = lag - 50;
        if (start < 0) {
            start = 0;
        }

        byte zoneLow = g729_tables.g729_tab_zone[start];
        byte zoneHigh = g729_tables.g729_tab_zone[lag + 10 - 2];
        float maxErr = -1.0F;
        int result = 0;

        for(int zone = zoneHigh; zone >= zoneLow; --zone) {
            if (excErr[zone] > maxErr) {
                maxErr = excErr[zone];
            }
        }

        if (maxErr > 60000.0F) {
            result = 1;
        }

        return result;
    }

    /**
     * Pushes gain * error + 1, maximised over the zones covering lag - 40..lag - 1, onto
     * excErr[0..3], newest first. Lags below 40 apply the update twice to excErr[0]: gain 1.2,
     * excErr[0] = 10 gives 13, then 16.6.
     */
    static void g729_update_exc_err(float[] excErr, float gain, int lag) {
        float worst;
        if (lag >= 40) {
            byte zoneLow = g729_tables.g729_tab_zone[lag - 40];
            byte zoneHigh = g729_tables.g729_tab_zone[lag - 1];

            worst = -1.0F;

            for(int zone = zoneLow; zone <= zoneHigh; ++zone) {
                float err = gain * excErr[zone] + 1.0F;
                if (err > worst) {
                    worst = err;
                }
            }
        } else {
            worst = -1.0F;
            float err1 = gain * excErr[0] + 1.0F;
            if (err1 > worst) {
                worst = err1;
            }

            float err2 = gain * err1 + 1.0F;
            if (err2 > worst) {
                worst = err2;
            }
        }

        // The shift must follow the zone scan, which reads the old entries.
        for(int k = 3; k >= 1; --k) {
            excErr[k] = excErr[k - 1];
        }

        excErr[0] = worst;
    }
}
