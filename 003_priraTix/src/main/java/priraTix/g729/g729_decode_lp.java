package priraTix.g729;

/**
 * LP state of the decoder, laid out as the encoder's.
 */
final class g729_decode_lp {
    short past_MA;                                  // last predictor
    float[] fg_l_quant_sum = new float[20];
    float[] l_quant_past_frame_1 = new float[10];
    float[] l_quant_past_frame_2 = new float[10];
    float[] l_quant_past_frame_3 = new float[10];
    float[] l_quant_past_frame_4 = new float[10];
    float[] past_omega = new float[10];             // last decoded frequencies
    float[] q_quant_present_subframe_1 = new float[10];
    float[] q_quant_present_subframe_2 = new float[10];
    float[] q_quant_past_subframe_2 = new float[10];
}
