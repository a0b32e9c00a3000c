package priraTix.g729;

final class g729_tilt_filter {

    /**
     * One value of state that persists across calls for as long as this object lives.
     */
    float x1;           // saved between frames

}
