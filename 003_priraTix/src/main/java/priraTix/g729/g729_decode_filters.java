package priraTix.g729;

/**
 * Filter states of the decoder and its postfilter.
 */
final class g729_decode_filters {
    g729_preproc_filter postproc = new g729_preproc_filter();
    g729_sinthesis_filter sinthesis = new g729_sinthesis_filter();  // past synthesized speech
    g729_sinthesis_filter residual = new g729_sinthesis_filter();   // same, for the residual
    g729_sinthesis_filter short_term = new g729_sinthesis_filter(); // past postfiltered speech
    g729_tilt_filter tilt = new g729_tilt_filter();
    float[] res = new float[183];   // 143 past and 40 present residual samples
    float gain;                     // gain control, smoothed
}
