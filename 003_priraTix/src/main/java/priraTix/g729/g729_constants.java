package priraTix.g729;

/**
 * The constants used by the g729 classes.
 */
interface g729_constants {

    /** The number of bytes in a code frame. */
    static final int CODEFRAMESIZE = 10;
}
