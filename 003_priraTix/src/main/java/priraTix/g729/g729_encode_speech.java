package priraTix.g729;

/**
 * Signal state of the encoder: the six 40-sample subframes of the analysis window (three past,
 * the two being coded, one look-ahead), the weighted speech, the excitation and the gain history.
 */
final class g729_encode_speech {
    float[] past_subframe_3;
    float[] past_subframe_2;
    float[] past_subframe_1;
    float[] present_subframe_1;
    float[] present_subframe_2;
    float[] future_subframe;
    float[] weighted_speech;        // 144 past and 80 present weighted samples
    float[] excitation;             // 154 past and 40 present samples
    float[] U = {-14.0f, -14.0f, -14.0f, -14.0f};   // past code gain corrections in dB, newest first
    float past_quan_gp;             // last quantized pitch gain
}
