package priraTix.g729;

/**
 * Scratch of one encoded frame: LP filters of both subframes, target, impulse response, codebook
 * vectors, lags, gains and the indices found.
 */
final class g729_encode_internal {
    float[] a_subframe1 = new float[10];            // unquantized LP, first subframe
    float[] a_quant_subframe1 = new float[10];      // quantized LP of both subframes
    float[] a_quant_subframe2 = new float[10];
    float[] a_gamma1_subframe1 = new float[10];     // weighting filter A(z/g1) / A(z/g2)
    float[] a_gamma2_subframe1 = new float[10];
    float[] a_gamma1_subframe2 = new float[10];
    float[] a_gamma2_subframe2 = new float[10];
    float[] h = new float[40];      // impulse response of the weighted synthesis filter
    float[] x = new float[40];      // target
    float[] v = new float[40];      // adaptive codebook vector
    float[] y = new float[40];      // v filtered
    float[] c = new float[40];      // fixed codebook vector
    float[] z = new float[40];      // c filtered
    int T_opt;                      // open-loop lag
    int T1, frac_T1, T2, frac_T2;   // closed-loop lags, fractions in {-1, 0, 1}
    int taming;
    float xy, yy;                   // x.y and y.y
    float gp;                       // adaptive codebook gain before quantization
    float gp_quan, gc_quan;         // quantized gains
    short C, S, GA, GB;             // fixed codebook and gain indices
}
