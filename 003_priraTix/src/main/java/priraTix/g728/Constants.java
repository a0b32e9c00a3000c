/*
 * Frame sizes shared by Encoder and Decoder.
 */
package priraTix.g728;

public interface Constants
{
	public static final String VERSION = "g728:0100:19990719:java";
	static final int NDATASAMPLES			= 20;
	static final int NCODEWORDS				= 4;
	static final int DATAFRAMESIZE			= 40;
	/**
	 * Five: the samples per codeword, and also the bytes in one packed frame.
	 */
	static final int CODEFRAMESIZE			= NDATASAMPLES / NCODEWORDS;


	static final int FRAMERATE				= 400;
}
