package priraTix.g729;

/**
 * LP state of the encoder. LSPs (q_) are cosines of the line spectral frequencies; the
 * l_quant_past_frame arrays hold the last four quantizer outputs (frequencies).
 */
final class g729_encode_lp {
    float[] q_present_subframe_1 = new float[10];
    float[] q_present_subframe_2 = new float[10];
    float[] q_past_subframe_2 = new float[10];
    float[] q_quant_present_subframe_1 = new float[10];
    float[] q_quant_present_subframe_2;
    float[] q_quant_past_subframe_2;
    float[] fg_l_quant_sum = new float[20];     // MA prediction of each predictor
    float[] l_quant_past_frame_1;
    float[] l_quant_past_frame_2;
    float[] l_quant_past_frame_3;
    float[] l_quant_past_frame_4;
    float[] a_subframe2 = new float[10];        // unquantized LP of the frame, kept if unstable
    float[] past_lar = new float[2];            // log area ratios of the last frame
    float rc0, rc1;                             // first two reflection coefficients
    int flat;                                   // 1: flat spectrum, 0: tilted
}
