package priraTix.g729;

/**
 * Filter states of the encoder.
 */
final class g729_encode_filters {
    g729_preproc_filter preproc;
    g729_sinthesis_filter sinthesis;                // past speech, for the LP residual
    g729_sinthesis_filter error;                    // past synthesized speech
    g729_sinthesis_filter weghted_sinthesis_zero;   // past error of speech minus synthesis
    g729_sinthesis_filter weghted_sinthesis_pole;   // past weighted error
    g729_sinthesis_filter weghted_zero;             // past speech, for the weighted speech
    g729_sinthesis_filter weghted_pole;             // past weighted speech
}
