/*
 * Turns codewords back into 16-bit samples. Every decode overload ends in the single-codeword
 * call, which asks the stateful g728_decoder for five samples. That state carries across calls, so
 * codewords must be given in stream order, and reset returns the decoder to its starting state.
 * Packed input is first split by unpack, which turns five bytes into four 10-bit codewords.
 */
package priraTix.g728;

public class Decoder
	implements Constants
{
	private g728_decoder decoder;





	public Decoder(){
		this(true);
	}






	public Decoder(boolean doPostfiltering) {
		decoder = new g728_decoder(doPostfiltering);
	}








	/**
	 * Turns postfiltering back on, even after setUsePostFilter(false).
	 */
	public void reset() {
		reset(true);
	}







	public void reset(boolean doPostfiltering) {
		decoder.reset(doPostfiltering);
	}








	public boolean getUsePostFilter() {
		return decoder.postfilter;
	}








	public void setUsePostFilter(boolean usePostfilter) {
		// Takes effect on the next decode call; no decoder state is cleared.
		decoder.postfilter = usePostfilter;
	}














	public void decode(short[] shDst, int nToff, short ns)
	{
		decoder.decode(shDst,nToff,ns);
	}













	public void decode(short[] shDst, int nToff, short[] shCodewords, int nCoff)
	{
		for (int i = 0; i < NCODEWORDS; i++)
			decode(shDst,nToff+i*CODEFRAMESIZE,shCodewords[nCoff+i]);
	}























	public void decode(short[] shDst, int nToff, short[] shCodewords, int nCoff, int nCoframes)
	{
		// Frame i reads codewords from nCoff+4i and writes samples at nToff+20i; frame 2 uses
		// codewords 8..11 and samples 40..59.
		for (int i = 0; i < nCoframes; i++)
			decode(shDst,nToff+i*NDATASAMPLES,shCodewords,nCoff+i*NCODEWORDS);
	}























	public void decode(short[] shDst, int nToff, byte[] abPackedcodewords, int nPoff)
	{
		short[] shCodewords = new short[NCODEWORDS];
		unpack(shCodewords,0,abPackedcodewords,nPoff);
		decode(shDst,nToff,shCodewords,0);
	}























	public void decode(short[] shDst, int nToff, byte[] abPackedcodewords, int nPoff, int nCoframes)
	{
		for (int i = 0; i < nCoframes; i++)
		{
			decode(shDst,nToff+i*NDATASAMPLES,abPackedcodewords,nPoff+i*CODEFRAMESIZE);
		}
	}
























	public static void unpack(short[] shCodewords, int nCoff, byte[] abPackedcodewords, int nPoff)
	{
		g728_utils.validatePackedData(abPackedcodewords,nPoff,shCodewords,nCoff);
		int v0 = 0xff & abPackedcodewords[nPoff + 0];
		int v1 = 0xff & abPackedcodewords[nPoff + 1];
		int v2 = 0xff & abPackedcodewords[nPoff + 2];
		int v3 = 0xff & abPackedcodewords[nPoff + 3];
		int v4 = 0xff & abPackedcodewords[nPoff + 4];

		// Codeword 0 is byte 0 followed by the top 2 bits of byte 1; bytes FF C0 give (255<<2)|3 =
		// 1023.
		shCodewords[nCoff + 0] = (short) ((v0 << 2) | (v1 >> 6));
		// The mask drops the bits that belong to the previous codeword.
		shCodewords[nCoff + 1] = (short) (((v1 << 4) | (v2 >> 4)) & 0x3ff);
		shCodewords[nCoff + 2] = (short) (((v2 << 6) | (v3 >> 2)) & 0x3ff);
		shCodewords[nCoff + 3] = (short) (((v3 << 8) | v4) & 0x3ff);
	}

}
