/*
 * Coefficients plus two-sample input and output history of one recursive filter.
 */
package priraTix.g729;

final class g729_preproc_filter {
    float a0;
    float a1;
    float a2;
    float b1;
    float b2;
    float x1;
    float x2;
    float y1;
    float y2;
}
