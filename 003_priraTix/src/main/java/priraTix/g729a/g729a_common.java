/*
 * Provides the fixed-size numeric kernels of a 10th-order linear-prediction codec, most working on
 * blocks of L_SUBFR samples. Spectral helpers rebuild, space, sort and interpolate ten-value
 * parameter sets, and g729a_LSP2LP turns such a set into ten coefficients in the layout that
 * g729a_FIR and g729a_IIR read. Both filters keep a ten-sample history in a g729a_sinthesis_filter
 * that persists across calls, so one object serves a run of consecutive subframes in order.
 * g729a_generation_adaptive_vector reads an excitation history in place and extends it, and
 * g729a_correl and g729a_norma supply dot products and energies.
 */
package priraTix.g729a;

final class g729a_common implements g729a_constants {

    /**
     * Computes out[o_out + i] = in[i] + sum of a[o_a + k]·x[i-1-k] for k 0..9 over L_SUBFR
     * samples, where x is the input stream continued from earlier calls. filter.delay holds the
     * last ten inputs with delay[0] the newest, so samples before index 0 come from the previous
     * call. in is read from index 0 with no offset. With the same coefficients and matching
     * history, g729a_IIR undoes this filter.
     */
    static void g729a_FIR(float[] out, int o_out, float[] in, float[] a, int o_a, g729a_sinthesis_filter filter) {
        int i;
        float s0_dm1, s1_dm2, s2_dm3, s3_dm4, s4_dm5, s5_dm6, s6_dm7, s7_dm8, s8_dm9, s9_dm10;
        float s, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10;
        float ltemp;

        // The history is copied into locals and written back after the loop; without the
        // write-back every call would restart from the same history.
        s0_dm1 = filter.delay[0]; //input
        s1_dm2 = filter.delay[1];
        s2_dm3 = filter.delay[2];
        s3_dm4 = filter.delay[3];
        s4_dm5 = filter.delay[4];
        s5_dm6 = filter.delay[5];
        s6_dm7 = filter.delay[6];
        s7_dm8 = filter.delay[7];
        s8_dm9 = filter.delay[8];
        s9_dm10 = filter.delay[9];

        // a[o_a] weights the newest past sample and a[o_a + 9] the oldest; the leading coefficient
        // of 1 is implied, matching what g729a_LSP2LP writes.
        a1 = a[o_a];
        a2 = a[1 + o_a];
        a3 = a[2 + o_a];
        a4 = a[3 + o_a];
        a5 = a[4 + o_a];
        a6 = a[5 + o_a];
        a7 = a[6 + o_a];
        a8 = a[7 + o_a];
        a9 = a[8 + o_a];
        a10 = a[9 + o_a];

        for (i = 0; i < L_SUBFR; i++) {
            ltemp = in[i];
            s = ltemp + a10 * s9_dm10;
            s += a9 * s8_dm9;
            s += a8 * s7_dm8;
            s += a7 * s6_dm7;
            s += a6 * s5_dm6;
            s += a5 * s4_dm5;
            s += a4 * s3_dm4;
            s += a3 * s2_dm3;
            s += a2 * s1_dm2;
            s += a1 * s0_dm1;

            // The shift runs only after s is formed, because s needs the old history; the raw
            // input ltemp, not s, becomes the newest entry.
            s9_dm10 = s8_dm9;
            s8_dm9 = s7_dm8;
            s7_dm8 = s6_dm7;
            s6_dm7 = s5_dm6;
            s5_dm6 = s4_dm5;
            s4_dm5 = s3_dm4;
            s3_dm4 = s2_dm3;
            s2_dm3 = s1_dm2;
            s1_dm2 = s0_dm1;
            s0_dm1 = ltemp;

            out[i + o_out] = s;
        }
        // The history now holds the ten most recent inputs, newest in delay[0], ready for the next
        // subframe.
        filter.delay[0] = s0_dm1; //input
        filter.delay[1] = s1_dm2;
        filter.delay[2] = s2_dm3;
        filter.delay[3] = s3_dm4;
        filter.delay[4] = s4_dm5;
        filter.delay[5] = s5_dm6;
        filter.delay[6] = s6_dm7;
        filter.delay[7] = s7_dm8;
        filter.delay[8] = s8_dm9;
        filter.delay[9] = s9_dm10;
    }

    /**
     * All-pole counterpart: out[i] = dm_in[o_dm_in + i] minus the sum of a[k]·y[i-1-k], where y is
     * the output stream, so filter.delay keeps the last ten outputs rather than inputs. a and out
     * are both indexed from 0.
     */
    static void g729a_IIR(float[] out, float[] dm_in, int o_dm_in, float[] a, g729a_sinthesis_filter filter) {
        int i;
        float s0_dm1, s1_dm2, s2_dm3, s3_dm4, s4_dm5, s5_dm6, s6_dm7, s7_dm8, s8_dm9, s9_dm10;
        float s, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10;

        s0_dm1 = filter.delay[0]; //output
        s1_dm2 = filter.delay[1];
        s2_dm3 = filter.delay[2];
        s3_dm4 = filter.delay[3];
        s4_dm5 = filter.delay[4];
        s5_dm6 = filter.delay[5];
        s6_dm7 = filter.delay[6];
        s7_dm8 = filter.delay[7];
        s8_dm9 = filter.delay[8];
        s9_dm10 = filter.delay[9];

        a1 = a[0];
        a2 = a[1];
        a3 = a[2];
        a4 = a[3];
        a5 = a[4];
        a6 = a[5];
        a7 = a[6];
        a8 = a[7];
        a9 = a[8];
        a10 = a[9];

        for (i = 0; i < L_SUBFR; i++) {
            s = dm_in[i + o_dm_in];
            s -= a10 * s9_dm10;
            s -= a9 * s8_dm9;
            s -= a8 * s7_dm8;
            s -= a7 * s6_dm7;
            s -= a6 * s5_dm6;
            s -= a5 * s4_dm5;
            s -= a4 * s3_dm4;
            s -= a3 * s2_dm3;
            s -= a2 * s1_dm2;
            s -= a1 * s0_dm1;

            s9_dm10 = s8_dm9;
            s8_dm9 = s7_dm8;
            s7_dm8 = s6_dm7;
            s6_dm7 = s5_dm6;
            s5_dm6 = s4_dm5;
            s4_dm5 = s3_dm4;
            s3_dm4 = s2_dm3;
            s2_dm3 = s1_dm2;
            s1_dm2 = s0_dm1;
            // The new output, not the input, enters the history, which is what makes this filter
            // recursive.
            s0_dm1 = s;

            out[i] = s;
        }
        filter.delay[0] = s0_dm1; //output
        filter.delay[1] = s1_dm2;
        filter.delay[2] = s2_dm3;
        filter.delay[3] = s3_dm4;
        filter.delay[4] = s4_dm5;
        filter.delay[5] = s5_dm6;
        filter.delay[6] = s6_dm7;
        filter.delay[7] = s7_dm8;
        filter.delay[8] = s8_dm9;
        filter.delay[9] = s9_dm10;
    }

    /**
     * Same as the offset form with dm_in read from index 0.
     */
    static void g729a_IIR(float[] out, float[] dm_in, float[] a, g729a_sinthesis_filter filter) {
        g729a_IIR(out, dm_in, 0, a, filter);
    }


    /**
     * Float dot product of L_SUBFR entries starting at the two offsets; over two samples, [1, 2]
     * and [3, 4] would give 1·3 + 2·4 = 11.
     */
    static float g729a_correl(float[] in1, int o_in1, float[] in2, int o_in2) {
        float norm;
        int n;

        norm = 0f;
        for (n = 0; n < L_SUBFR; n++) {
            norm += (in1[n + o_in1] * in2[n + o_in2]);
        }
        return (norm);
    }

    /**
     * Sum of squares of the first L_SUBFR entries, the same value as g729a_correl(in, 0, in, 0);
     * not negative for finite input.
     */
    static float g729a_norma(float[] in) {
        float norm;
        int n;
        norm = 0f;
        for (n = 0; n < L_SUBFR; n++) {
            norm += (in[n] * in[n]);

        }
        return (norm);
    }

    /**
     * Same sum of squares over in[off] through in[off + L_SUBFR - 1].
     */
    static float g729a_norma(float[] in, int off) {
        float norm;
        int n;
        norm = 0f;
        for (n = off; n < L_SUBFR + off; n++) {
            norm += (in[n] * in[n]);

        }
        return (norm);
    }

    /**
     * Builds L_SUBFR samples of v by interpolating the history c_in at a delay of x samples plus a
     * fractional position chosen by y. Each output is the sum over k 0..9 of c_in[L_EXC - x + i -
     * k]·b30[3k - y] plus c_in[L_EXC - x + i + 1 + k]·b30[3 + y + 3k]. Every sample is also stored
     * at c_in[L_EXC + i], so c_in needs at least L_EXC + L_SUBFR entries. y must be zero or
     * negative for 0 - y to be a valid index.
     */
    static void g729a_generation_adaptive_vector(float[] v, float[] c_in, int x, int y) {

        int i;
        int max = 0;
        // max counts the outputs made by the two streaming loops; x = 25 with a longer subframe
        // gives max = 25 and leaves the rest to the last loop, while x at or above L_SUBFR leaves
        // that loop empty.
        if (x >= L_SUBFR) max = L_SUBFR;
        else max = x;

        // left half of the interpolation filter, applied to the past excitation
        float s0_dm1 = c_in[L_EXC - x - 0 - 1];
        float s0_dm2 = c_in[L_EXC - x - 0 - 2];
        float s0_dm3 = c_in[L_EXC - x - 0 - 3];
        float s0_dm4 = c_in[L_EXC - x - 0 - 4];
        float s0_dm5 = c_in[L_EXC - x - 0 - 5];
        float s0_dm6 = c_in[L_EXC - x - 0 - 6];
        float s0_dm7 = c_in[L_EXC - x - 0 - 7];
        float s0_dm8 = c_in[L_EXC - x - 0 - 8];
        float s0_dm9 = c_in[L_EXC - x - 0 - 9];
        float s0_dm10;

        // b1 to b10 hold taps 3k - y for k 0..9, three table entries apart.
        float b1 = g729a_tables.g729a_b30[00 - y];
        float b2 = g729a_tables.g729a_b30[03 - y];
        float b3 = g729a_tables.g729a_b30[06 - y];
        float b4 = g729a_tables.g729a_b30[9 - y];
        float b5 = g729a_tables.g729a_b30[12 - y];
        float b6 = g729a_tables.g729a_b30[15 - y];
        float b7 = g729a_tables.g729a_b30[18 - y];
        float b8 = g729a_tables.g729a_b30[21 - y];
        float b9 = g729a_tables.g729a_b30[24 - y];
        float b10 = g729a_tables.g729a_b30[27 - y];

        // s0_dm10 is the newest sample, weighted by the k = 0 tap; the shift below slides the nine
        // older samples by one for each output.
        for (i = 0; i < max; i++) {
            s0_dm10 = c_in[i + L_EXC - x];
            v[i] = s0_dm10 * b1;
            v[i] += s0_dm9 * b10;
            v[i] += s0_dm8 * b9;
            v[i] += s0_dm7 * b8;
            v[i] += s0_dm6 * b7;
            v[i] += s0_dm5 * b6;
            v[i] += s0_dm4 * b5;
            v[i] += s0_dm3 * b4;
            v[i] += s0_dm2 * b3;
            v[i] += s0_dm1 * b2;
            s0_dm9 = s0_dm8;
            s0_dm8 = s0_dm7;
            s0_dm7 = s0_dm6;
            s0_dm6 = s0_dm5;
            s0_dm5 = s0_dm4;
            s0_dm4 = s0_dm3;
            s0_dm3 = s0_dm2;
            s0_dm2 = s0_dm1;
            s0_dm1 = s0_dm10;
        }

        // right half of the interpolation filter
        s0_dm1 = c_in[L_EXC - x - 0 + 9];
        s0_dm2 = c_in[L_EXC - x - 0 + 8];
        s0_dm3 = c_in[L_EXC - x - 0 + 7];
        s0_dm4 = c_in[L_EXC - x - 0 + 6];
        s0_dm5 = c_in[L_EXC - x - 0 + 5];
        s0_dm6 = c_in[L_EXC - x - 0 + 4];
        s0_dm7 = c_in[L_EXC - x - 0 + 3];
        s0_dm8 = c_in[L_EXC - x - 0 + 2];
        s0_dm9 = c_in[L_EXC - x - 0 + 1];

        b1 = g729a_tables.g729a_b30[30 + y];
        b2 = g729a_tables.g729a_b30[27 + y];
        b3 = g729a_tables.g729a_b30[24 + y];
        b4 = g729a_tables.g729a_b30[21 + y];
        b5 = g729a_tables.g729a_b30[18 + y];
        b6 = g729a_tables.g729a_b30[15 + y];
        b7 = g729a_tables.g729a_b30[12 + y];
        b8 = g729a_tables.g729a_b30[9 + y];
        b9 = g729a_tables.g729a_b30[06 + y];
        b10 = g729a_tables.g729a_b30[03 + y];

        // This loop adds into v, so the first loop must have filled those entries already.
        for (i = 0; i < max; i++) {
            s0_dm10 = c_in[i + L_EXC - x + 10];
            v[i] += s0_dm10 * b1;
            v[i] += s0_dm9 * b10;
            v[i] += s0_dm8 * b9;
            v[i] += s0_dm7 * b8;
            v[i] += s0_dm6 * b7;
            v[i] += s0_dm5 * b6;
            v[i] += s0_dm4 * b5;
            v[i] += s0_dm3 * b4;
            v[i] += s0_dm2 * b3;
            v[i] += s0_dm1 * b2;
            s0_dm9 = s0_dm8;
            s0_dm8 = s0_dm7;
            s0_dm7 = s0_dm6;
            s0_dm6 = s0_dm5;
            s0_dm5 = s0_dm4;
            s0_dm4 = s0_dm3;
            s0_dm3 = s0_dm2;
            s0_dm2 = s0_dm1;
            s0_dm1 = s0_dm10;
            c_in[i + L_EXC] = v[i]; //for future adaptive codebook searching
        }

        // lag shorter than the subframe: interpolate from the samples just written
        for (i = max; i < L_SUBFR; i++) {
            // The same two-sided sum is computed directly here; it reads entries at c_in[L_EXC]
            // and beyond that earlier iterations wrote, so these loops must run in this order.
            s0_dm10 = 0f;
            for (int j = 0; j < 10; j++) {
                // b1 to b4 are reused as scratch, holding one sample-tap pair from each side.
                b1 = c_in[i + L_EXC - x - j];
                b2 = g729a_tables.g729a_b30[3 * j - y];
                b3 = c_in[i + L_EXC - x + 1 + j];
                b4 = g729a_tables.g729a_b30[3 + y + 3 * j];
                s0_dm10 += b1 * b2 + b3 * b4;
            }
            v[i] = s0_dm10;
            // Storing the sample back in c_in lets later i values and later calls read it.
            c_in[i + L_EXC] = s0_dm10;
        }
    }


    /**
     * n is the number of entries checked. A pair closer than delta is split
     * evenly about its midpoint to exactly delta apart. For example, 1.00 and 1.01 with delta 0.05
     * become 0.98 and 1.03. Pairs are visited once, left to right, and fixing pair (i, i+1) can
     * lower lsp[i] again.
     */
    static void g729a_rearrange(float[] lsp, float delta, int n) {
        float temp;
        int i;
        for (i = 1; i < n; i++) {
            // True when the gap lsp[i] - lsp[i-1] is below delta; a gap of exactly delta is left
            // alone. An out-of-order pair such as 1.2 then 1.0 with delta 0.05 also ends up as
            // 1.075 and 1.125.
            if (lsp[i - 1] > lsp[i] - delta) {
                // temp keeps the old lsp[i-1] because the next line overwrites it and lsp[i] needs
                // the original value.
                temp = lsp[i - 1];
                lsp[i - 1] = (lsp[i - 1] + lsp[i] - delta) / 2f;
                lsp[i] = (temp + lsp[i] + delta) / 2f;
            }
        }
    }

    /**
     * out[i] = pmr[o_pmr + i] + g729a_fg_sum[x + i]·ann_priraTix[i] for n entries; x picks where
     * the table values start.
     */
    static void g729a_reconstracte(float[] out, float[] ann_priraTix, float[] pmr, int o_pmr, int x, int n) {
        int i;
        // Each index is read before it is written, so out may be the same array as ann_priraTix,
        // or pmr with o_pmr 0.
        for (i = 0; i < n; i++) out[i] = pmr[i + o_pmr] + g729a_tables.g729a_fg_sum[i + x] * ann_priraTix[i];
    }


    /**
     * Sorts the ten values ascending with a fixed compare-and-swap network, then enforces spacing
     * in place. The first value is raised to at least 0.005, each next value is pushed up to at
     * least 0.0391 above its predecessor, and the last is finally capped at 3.135. Pushes go only
     * upward, so one close pair can shift every later value; sorted 0.001 and 0.02 become 0.005
     * and 0.0441.
     */
    static void g729a_check_stability(float[] lsf) {
        float t0, t1, t2, t3, t4, t5, t6, t7, t8, t9;
        float temp;

        t0 = lsf[0];
        t1 = lsf[1];
        t2 = lsf[2];
        t3 = lsf[3];
        t4 = lsf[4];
        t5 = lsf[5];
        t6 = lsf[6];
        t7 = lsf[7];
        t8 = lsf[8];
        t9 = lsf[9];

        // Ordering each adjacent pair leaves pair minima in t0, t2, t4, t6, t8 and pair maxima in
        // t1, t3, t5, t7, t9.
        if (t0 > t1) {
            temp = t0;
            t0 = t1;
            t1 = temp;
        }
        if (t2 > t3) {
            temp = t2;
            t2 = t3;
            t3 = temp;
        }
        if (t4 > t5) {
            temp = t4;
            t4 = t5;
            t5 = temp;
        }
        if (t6 > t7) {
            temp = t6;
            t6 = t7;
            t7 = temp;
        }
        if (t8 > t9) {
            temp = t8;
            t8 = t9;
            t9 = temp;
        }

        // The overall smallest value must be a pair minimum, so comparing t0 with each other
        // minimum leaves it in t0.
        if (t0 > t2) {
            temp = t0;
            t0 = t2;
            t2 = temp;
        }
        if (t0 > t4) {
            temp = t0;
            t0 = t4;
            t4 = temp;
        }
        if (t0 > t6) {
            temp = t0;
            t0 = t6;
            t6 = temp;
        }
        if (t0 > t8) {
            temp = t0;
            t0 = t8;
            t8 = temp;
        }

        // Likewise the overall largest value is a pair maximum and ends in t9.
        if (t1 > t9) {
            temp = t1;
            t1 = t9;
            t9 = temp;
        }
        if (t3 > t9) {
            temp = t3;
            t3 = t9;
            t9 = temp;
        }
        if (t5 > t9) {
            temp = t5;
            t5 = t9;
            t9 = temp;
        }
        if (t7 > t9) {
            temp = t7;
            t7 = t9;
            t9 = temp;
        }

        // The same pair, minimum and maximum steps repeat on t1..t8, leaving the second smallest
        // value in t1 and the second largest in t8.
        if (t1 > t2) {
            temp = t1;
            t1 = t2;
            t2 = temp;
        }
        if (t3 > t4) {
            temp = t3;
            t3 = t4;
            t4 = temp;
        }
        if (t5 > t6) {
            temp = t5;
            t5 = t6;
            t6 = temp;
        }
        if (t7 > t8) {
            temp = t7;
            t7 = t8;
            t8 = temp;
        }

        if (t1 > t3) {
            temp = t1;
            t1 = t3;
            t3 = temp;
        }
        if (t1 > t5) {
            temp = t1;
            t1 = t5;
            t5 = temp;
        }
        if (t1 > t7) {
            temp = t1;
            t1 = t7;
            t7 = temp;
        }

        if (t2 > t8) {
            temp = t2;
            t2 = t8;
            t8 = temp;
        }
        if (t4 > t8) {
            temp = t4;
            t4 = t8;
            t8 = temp;
        }
        if (t6 > t8) {
            temp = t6;
            t6 = t8;
            t8 = temp;
        }

        // Repeated on t2..t7 and then on t3..t6, which completes the sort.
        if (t2 > t3) {
            temp = t2;
            t2 = t3;
            t3 = temp;
        }
        if (t4 > t5) {
            temp = t4;
            t4 = t5;
            t5 = temp;
        }
        if (t6 > t7) {
            temp = t6;
            t6 = t7;
            t7 = temp;
        }

        if (t2 > t4) {
            temp = t2;
            t2 = t4;
            t4 = temp;
        }
        if (t2 > t6) {
            temp = t2;
            t2 = t6;
            t6 = temp;
        }
        if (t3 > t7) {
            temp = t3;
            t3 = t7;
            t7 = temp;
        }
        if (t5 > t7) {
            temp = t5;
            t5 = t7;
            t7 = temp;
        }

        if (t3 > t4) {
            temp = t3;
            t3 = t4;
            t4 = temp;
        }
        if (t5 > t6) {
            temp = t5;
            t5 = t6;
            t6 = temp;
        }
        if (t3 > t5) {
            temp = t3;
            t3 = t5;
            t5 = temp;
        }

        if (t4 > t6) {
            temp = t4;
            t4 = t6;
            t6 = temp;
        }
        if (t4 > t5) {
            temp = t4;
            t4 = t5;
            t5 = temp;
        }

        if (t0 < 0.005f) t0 = 0.005f;
        if (t1 - t0 < 0.0391f) t1 = t0 + 0.0391f;
        if (t2 - t1 < 0.0391f) t2 = t1 + 0.0391f;
        if (t3 - t2 < 0.0391f) t3 = t2 + 0.0391f;
        if (t4 - t3 < 0.0391f) t4 = t3 + 0.0391f;
        if (t5 - t4 < 0.0391f) t5 = t4 + 0.0391f;
        if (t6 - t5 < 0.0391f) t6 = t5 + 0.0391f;
        if (t7 - t6 < 0.0391f) t7 = t6 + 0.0391f;
        if (t8 - t7 < 0.0391f) t8 = t7 + 0.0391f;
        if (t9 - t8 < 0.0391f) t9 = t8 + 0.0391f;
        if (t9 > 3.135f) t9 = 3.135f;

        lsf[0] = t0;
        lsf[1] = t1;
        lsf[2] = t2;
        lsf[3] = t3;
        lsf[4] = t4;
        lsf[5] = t5;
        lsf[6] = t6;
        lsf[7] = t7;
        lsf[8] = t8;
        lsf[9] = t9;

    }

    static void g729a_lsp_interpolation(float[] interpolation_lsp, float[] old_lsp, float[] current_lsp) {
        // Each of the ten entries becomes the midpoint of the two inputs, so 0.4 and 0.6 give 0.5;
        // the output may be either input array because each index is read before it is written.
        for (int r = 0; r < 10; r++) interpolation_lsp[r] = (old_lsp[r] + current_lsp[r]) / 2;
    }

    /**
     * Turns ten LSP values into ten prediction coefficients. Even-indexed values build F1 as the
     * product of five factors 1 - 2·lsp[k]·z^-1 + z^-2, and odd-indexed values build F2 the same
     * way. Each product is a symmetric degree-10 polynomial, so only coefficients 1 to 5 are
     * tracked. a[j] receives the coefficient of z^-(j+1) with the leading 1 implied, which is the
     * layout g729a_FIR and g729a_IIR read.
     */
    static void g729a_LSP2LP(float[] a, float[] lsp) {
        // F1 polynomial from the even-indexed LSPs
        float f1_c1 = -2f * lsp[0];
        // Each step multiplies by the next factor; the top coefficient doubles c(k-2) because
        // symmetry makes the old c(k) equal the old c(k-2). For example, lsp[0] = 0.5 gives f1_c1
        // = -1.
        float f2_c2 = -2f * (lsp[2] * f1_c1 - 1f);
        float f2_c1 = f1_c1 - 2f * lsp[2];
        float f3_c3 = -2f * (lsp[4] * f2_c2 - f2_c1);
        float f3_c2 = f2_c2 - 2f * lsp[4] * f2_c1 + 1f;
        float f3_c1 = f2_c1 - 2f * lsp[4];
        float f4_c4 = -2f * (lsp[6] * f3_c3 - f3_c2);
        float f4_c3 = f3_c3 - 2f * lsp[6] * f3_c2 + f3_c1;
        float f4_c2 = f3_c2 - 2f * lsp[6] * f3_c1 + 1f;
        float f4_c1 = f3_c1 - 2f * lsp[6];
        float f5_c5 = -2f * (lsp[8] * f4_c4 - f4_c3);
        float f5_c4 = f4_c4 - 2f * lsp[8] * f4_c3 + f4_c2;
        float f5_c3 = f4_c3 - 2f * lsp[8] * f4_c2 + f4_c1;
        float f5_c2 = f4_c2 - 2f * lsp[8] * f4_c1 + 1f;
        float f5_c1 = f4_c1 - 2f * lsp[8];

        // F2 polynomial from the odd-indexed LSPs
        float g1_c1 = -2f * lsp[1];
        float g2_c2 = -2f * (lsp[3] * g1_c1 - 1f);
        float g2_c1 = g1_c1 - 2f * lsp[3];
        float g3_c3 = -2f * (lsp[5] * g2_c2 - g2_c1);
        float g3_c2 = g2_c2 - 2f * lsp[5] * g2_c1 + 1f;
        float g3_c1 = g2_c1 - 2f * lsp[5];
        float g4_c4 = -2f * (lsp[7] * g3_c3 - g3_c2);
        float g4_c3 = g3_c3 - 2f * lsp[7] * g3_c2 + g3_c1;
        float g4_c2 = g3_c2 - 2f * lsp[7] * g3_c1 + 1f;
        float g4_c1 = g3_c1 - 2f * lsp[7];
        float g5_c5 = -2f * (lsp[9] * g4_c4 - g4_c3);
        float g5_c4 = g4_c4 - 2f * lsp[9] * g4_c3 + g4_c2;
        float g5_c3 = g4_c3 - 2f * lsp[9] * g4_c2 + g4_c1;
        float g5_c2 = g4_c2 - 2f * lsp[9] * g4_c1 + 1f;
        float g5_c1 = g4_c1 - 2f * lsp[9];

        // multiply F1 by (1 + z^-1) and F2 by (1 - z^-1)
        float p1 = f5_c1 + 1f;
        float p2 = f5_c2 + f5_c1;
        float p3 = f5_c3 + f5_c2;
        float p4 = f5_c4 + f5_c3;
        float p5 = f5_c5 + f5_c4;
        float q1 = g5_c1 - 1f;
        float q2 = g5_c2 - g5_c1;
        float q3 = g5_c3 - g5_c2;
        float q4 = g5_c4 - g5_c3;
        float q5 = g5_c5 - g5_c4;

        // a is (P + Q)/2 without its leading 1; P is symmetric and Q antisymmetric, so the upper
        // five entries use p_(11-k) = p_k and q_(11-k) = -q_k, which gives the mirrored
        // differences.
        a[0] = 0.5f * (p1 + q1);
        a[1] = 0.5f * (p2 + q2);
        a[2] = 0.5f * (p3 + q3);
        a[3] = 0.5f * (p4 + q4);
        a[4] = 0.5f * (p5 + q5);
        a[5] = 0.5f * (p5 - q5);
        a[6] = 0.5f * (p4 - q4);
        a[7] = 0.5f * (p3 - q3);
        a[8] = 0.5f * (p2 - q2);
        a[9] = 0.5f * (p1 - q1);
    }
}
