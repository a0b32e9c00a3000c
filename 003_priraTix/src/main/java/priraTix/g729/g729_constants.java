package priraTix.g729;

/**
 * The constants used by the g729 classes.
 */
interface g729_constants {

    /** The number of bytes in a code frame. */
    static final int CODEFRAMESIZE = 10;

    /** G729Exception reasons: bad parameters, too short a buffer, bad offset. */
    static final int ILLEGALPARAMETERS = 0,
            BADLENGTHOFINPUTVECTOR = 1,
            BADOFFSETOFINPUTVECTOR = 2;
}
