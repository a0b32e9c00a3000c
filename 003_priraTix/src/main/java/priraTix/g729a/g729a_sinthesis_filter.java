package priraTix.g729a;

/**
 * Memory of one tenth-order filter of g729a_common: the last ten samples it keeps (inputs for
 * g729a_FIR, outputs for g729a_IIR), delay[0] newest. A new object is a filter at rest.
 */
final class g729a_sinthesis_filter {

    float[] delay = new float[10];
}
