/*
 * Static helpers for a speech codec: zero-filling, a 240-sample autocorrelation for lags 0 to 10,
 * a correlation of 80 samples against ten shifted copies of a signal, a 40-sample convolution and
 * back-correlation with an impulse response, and checks on buffer offsets and lengths. The checks
 * throw G729Exception with code 2 for a bad offset and code 1 for too little room.
 */
package priraTix.g729;

final class g729_utils implements g729_constants {

    static void g729_set_0(float buf[], int offset, int count) {
        // Zeroes count entries from offset; a count of zero or less writes nothing.
        for(int k = 0; k < count; k++)
            buf[k + offset] = 0.0F;

    }

    // Autocorrelation for lags 0..10 over a 240-sample window.
    static void g729_corel_11(float r[], float x[]) {
        // x0..x9 slide over the last ten samples; the unrolled sums seed each lag with the
        // products lying inside the first ten samples, so r9 starts as x9*x0 alone and r10 at
        // zero.
        float x0 = x[0];
        float x1 = x[1];
        float x2 = x[2];
        float x3 = x[3];
        float x4 = x[4];
        float x5 = x[5];
        float x6 = x[6];
        float x7 = x[7];
        float x8 = x[8];
        float x9 = x[9];
        float r0 = x0 * x0 + x1 * x1 + x2 * x2 + x3 * x3 + x4 * x4 + x5 * x5 + x6 * x6 + x7 * x7 + x8 * x8 + x9 * x9;
        float r1 = x1 * x0 + x2 * x1 + x3 * x2 + x4 * x3 + x5 * x4 + x6 * x5 + x7 * x6 + x8 * x7 + x9 * x8;
        float r2 = x2 * x0 + x3 * x1 + x4 * x2 + x5 * x3 + x6 * x4 + x7 * x5 + x8 * x6 + x9 * x7;
        float r3 = x3 * x0 + x4 * x1 + x5 * x2 + x6 * x3 + x7 * x4 + x8 * x5 + x9 * x6;
        float r4 = x4 * x0 + x5 * x1 + x6 * x2 + x7 * x3 + x8 * x4 + x9 * x5;
        float r5 = x5 * x0 + x6 * x1 + x7 * x2 + x8 * x3 + x9 * x4;
        float r6 = x6 * x0 + x7 * x1 + x8 * x2 + x9 * x3;
        float r7 = x7 * x0 + x8 * x1 + x9 * x2;
        float r8 = x8 * x0 + x9 * x1;
        float r9 = x9 * x0;
        float r10 = 0.0F;
        // Each new sample xn is paired with the sample k places back, held in x(10-k), before the
        // window shifts; x needs at least 240 entries and r at least 11.
        for(int i = 10; i < 240; i++) {
            float xn = x[i];
            r0 += xn * xn;
            r1 += xn * x9;
            r2 += xn * x8;
            r3 += xn * x7;
            r4 += xn * x6;
            r5 += xn * x5;
            r6 += xn * x4;
            r7 += xn * x3;
            r8 += xn * x2;
            r9 += xn * x1;
            r10 += xn * x0;
            x0 = x1;
            x1 = x2;
            x2 = x3;
            x3 = x4;
            x4 = x5;
            x5 = x6;
            x6 = x7;
            x7 = x8;
            x8 = x9;
            x9 = xn;
        }
        r[0] = r0;
        r[1] = r1;
        r[2] = r2;
        r[3] = r3;
        r[4] = r4;
        r[5] = r5;
        r[6] = r6;
        r[7] = r7;
        r[8] = r8;
        r[9] = r9;
        r[10] = r10;
    }

    // Correlates the 80 samples starting at index 144 with ten consecutive shifts of the signal.
    static void g729_corel_10(float corr[], int corrOffset, float signal[], int lag) {
        float c0 = 0.0F;
        float c1 = 0.0F;
        float c2 = 0.0F;
        float c3 = 0.0F;
        float c4 = 0.0F;
        float c5 = 0.0F;
        float c6 = 0.0F;
        float c7 = 0.0F;
        float c8 = 0.0F;
        float c9 = 0.0F;
        // corr[corrOffset+j] becomes the sum over n of signal[144+n]*signal[n+j-lag], so
        // signal[0-lag] is only a valid index when lag is zero or negative; with lag -100, j=0
        // starts at signal[100].
        float s0 = signal[0 - lag];
        float s1 = signal[1 - lag];
        float s2 = signal[2 - lag];
        float s3 = signal[3 - lag];
        float s4 = signal[4 - lag];
        float s5 = signal[5 - lag];
        float s6 = signal[6 - lag];
        float s7 = signal[7 - lag];
        float s8 = signal[8 - lag];
        // k indexes the tenth shifted sample, read fresh on each step while s0..s8 slide along.
        int k = 9 - lag;
        int n = 0;
        while(n < 80) {
            float sn = signal[k];
            float t = signal[n + 144];
            c0 += t * s0;
            c1 += t * s1;
            c2 += t * s2;
            c3 += t * s3;
            c4 += t * s4;
            c5 += t * s5;
            c6 += t * s6;
            c7 += t * s7;
            c8 += t * s8;
            c9 += t * sn;
            s0 = s1;
            s1 = s2;
            s2 = s3;
            s3 = s4;
            s4 = s5;
            s5 = s6;
            s6 = s7;
            s7 = s8;
            s8 = sn;
            n++;
            k++;
        }
        corr[corrOffset] = c0;
        corr[1 + corrOffset] = c1;
        corr[2 + corrOffset] = c2;
        corr[3 + corrOffset] = c3;
        corr[4 + corrOffset] = c4;
        corr[5 + corrOffset] = c5;
        corr[6 + corrOffset] = c6;
        corr[7 + corrOffset] = c7;
        corr[8 + corrOffset] = c8;
        corr[9 + corrOffset] = c9;
    }

    static void g729_convolve_imp_response(float out[], float x[], int xOffset, float h[]) {
        // Only x terms up to j contribute, so for j=2 the sum is x0*h2 + x1*h1 + x2*h0; h needs 40
        // entries and x needs xOffset+40.
        for(int j = 0; j < 40; j++) {
            float sum = 0.0F;
            for(int k = 0; k <= j; k++)
                sum += x[k + xOffset] * h[j - k];

            out[j] = sum;
        }

    }

    static void g729_corr_imp_response(float out[], float x[], float h[]) {
        // out[i] correlates x with h delayed by i; for i=39 only x[39]*h[0] remains.
        for(int i = 0; i < 40; i++) {
            float sum = 0.0F;
            for(int j = i; j < 40; j++)
                sum += x[j] * h[j - i];

            out[i] = sum;
        }

    }

    static void validateCode(byte code[], int offset) {
        // An offset equal to the length passes here and is then caught by the length check.
        if(offset < 0 || offset > code.length)
            throw new G729Exception(2);
        if(code.length - offset < CODEFRAMESIZE)
            throw new G729Exception(1);
        else
            return;
    }

    static void validateData(short data[], int offset) {
        if(offset < 0 || offset > data.length)
            throw new G729Exception(2);
        // A frame needs 80 samples after offset: length 100 with offset 30 leaves 70, so code 1 is
        // thrown.
        if(data.length - offset < 80)
            throw new G729Exception(1);
        else
            return;
    }
}
