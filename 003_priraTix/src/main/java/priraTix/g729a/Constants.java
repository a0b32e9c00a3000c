package priraTix.g729a;

/**
* This interface defines the constants used
* by the g729a classes.
*
*/
public interface Constants {

    /**  Version of the G729A Kit. */
    String VERSION = "g729a:0100:19990719:java";

    /** The number of speech data samples in a data frame. */
    final static int NDATASAMPLES = 80;

    /** The number of data (byte) elements in a data frame. */
    final static int DATAFRAMESIZE = (2 * NDATASAMPLES);

    /** The number of data (byte) elements in a code frame. */
    final static int CODEFRAMESIZE = 10;

    /** The number of data frames in one second. */
    final static int FRAMERATE = 100;

    /** Constants for conversion */
    final static double M_LOG10E = 0.434294481903251816668;

    /**
   * Constant for G729Exception class: Bad parameters supplied to method.
   */
    public final static int ILLEGALPARAMETERS = 0;

   /**
    * Constant for G729Exception class: Bad low level data vector length.
    */
    public final static int BADLENGTHOFINPUTVECTOR = 1;

   /**
    * Constant for G729Exception class: Bad offset to buffer.
    */
    public final static int BADOFFSETOFINPUTVECTOR = 2;
}
