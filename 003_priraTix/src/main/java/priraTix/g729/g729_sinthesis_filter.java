package priraTix.g729;

final class g729_sinthesis_filter implements g729_constants {

    /**
     * Ten values of state that persist across calls for as long as this object lives.
     */
    float[] delay = new float[10];      // history of the synthesis filter

}
