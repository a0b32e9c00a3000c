/*
 * Runs one 40-sample block through the decoder's second-order recursive filter and writes rounded
 * 16-bit samples to output from offset; the history kept in filters.postproc carries into the next
 * call.
 */
package priraTix.g729;

final class g729_postprocessor implements g729_constants {
    static void g729_postproc_filter(short[] output, int offset, float[] input, g729_decode_filters filters) {
        g729_preproc_filter postproc = filters.postproc;
        int[] rounded = new int[40];
        float a0 = postproc.a0;
        float a1 = postproc.a1;
        float a2 = postproc.a2;
        float b1 = postproc.b1;
        float b2 = postproc.b2;
        float x1 = postproc.x1;
        float x2 = postproc.x2;
        float y1 = postproc.y1;
        float y2 = postproc.y2;

        for(int n = 0; n < 40; ++n) {
            float x0 = input[n];
            float y0 = a0 * x0 + a1 * x1 + a2 * x2 + b2 * y2 + b1 * y1;
            x2 = x1;
            x1 = x0;
            y2 = y1;
            y1 = y0;
            // Adding 32768 and shifting by 16 divides y0 by 65536 with rounding: y0 = 98304 gives
            // 2.
            rounded[n] = (int)(y0 + 32768.0F);
            output[n + offset] = (short)(rounded[n] >> 16);
        }

        postproc.x1 = x1;
        postproc.x2 = x2;
        postproc.y1 = y1;
        postproc.y2 = y2;
    }
}
