/*
 * Filters 40 short samples from input, starting at offset, through the encoder's second-order
 * recursive filter into output[0..39]; history saved in filters.preproc links consecutive blocks.
 */
package priraTix.g729;

final class g729_preprocessor implements g729_constants {
    static void g729_preproc_filter(float[] output, short[] input, int offset, g729_encode_filters filters) {
        g729_preproc_filter preproc = filters.preproc;
        int[] samples = new int[40];
        float a0 = preproc.a0;
        float a1 = preproc.a1;
        float a2 = preproc.a2;
        float b1 = preproc.b1;
        float b2 = preproc.b2;
        float x1 = preproc.x1;
        float x2 = preproc.x2;
        float y1 = preproc.y1;
        float y2 = preproc.y2;

        for(int n = 0; n < 40; ++n) {
            samples[n] = input[n + offset];
            float x0 = samples[n];
            // Feedback terms are added, so b1 and b2 carry their own sign.
            float y0 = a0 * x0 + a1 * x1 + a2 * x2 + b2 * y2 + b1 * y1;
            x2 = x1;
            x1 = x0;
            y2 = y1;
            y1 = y0;
            output[n] = y0;
        }

        preproc.x1 = x1;
        preproc.x2 = x2;
        preproc.y1 = y1;
        preproc.y2 = y2;
    }
}
