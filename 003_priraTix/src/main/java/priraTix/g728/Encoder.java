/*
 * Turns 16-bit samples into 10-bit codeword indices, five samples at a time, through the stateful
 * g728_encoder, so input must arrive in stream order. The larger overloads loop over that call.
 * pack stores four codewords in five bytes, in the layout Decoder.unpack reads.
 */
package priraTix.g728;

public class Encoder
	implements Constants
{
	private g728_encoder encoder;





	public Encoder()
	{ encoder = new g728_encoder(); }






	public final void reset()
	{ encoder.reset(); }







	public short encode(short[] shSamples, int nOffset)
	{ return encoder.encode(shSamples,nOffset); }












	public void encode(short[] shCodewords, int nCoff, short[] shSamples, int nSoff)
	{
		for (int i = 0; i < NCODEWORDS; i++)
		{
			shCodewords[nCoff + i] = encode(shSamples,nSoff + i*CODEFRAMESIZE);
		}
	}






















	public void encode(short[] shCodewords, int nCoff, short[] shSamples, int nSoff, int nFrames)
	{
		for (int i = 0; i < nFrames; i++)
		{
			// Frame i reads samples from nSoff+20i and writes codewords at nCoff+4i.
			encode(shCodewords,nCoff + i*NCODEWORDS,shSamples,nSoff + i*NDATASAMPLES);
		}
	}












	public void encode(byte[] abCodeFrame, int nOffset, short[] shSamples, int nSoff)
	{
		short[] shCodewords = new short[NCODEWORDS];
		encode(shCodewords,0,shSamples,nSoff);
		pack(abCodeFrame,nOffset,shCodewords,0);
	}









	public void encode(byte[] abCodeFrames, int nOffset, short[] shSamples, int nSoff, int nFrames)
	{
		for (int i = 0; i < nFrames; i++)
		{
			encode(abCodeFrames,nOffset + i*CODEFRAMESIZE,shSamples,nSoff + i*NDATASAMPLES);
		}
	}























	public static void pack(byte[] abPackedcodewords, int nPoff, short[] shCodewords, int nCoff)
	{
		g728_utils.validatePackedData(abPackedcodewords,nPoff,shCodewords,nCoff);
		
		// Masking to 10 bits keeps a stray high bit or sign bit out of the neighbouring codewords.
		int u0 = shCodewords[nCoff + 0] & 0x3ff;
		int u1 = shCodewords[nCoff + 1] & 0x3ff;
		int u2 = shCodewords[nCoff + 2] & 0x3ff;
		int u3 = shCodewords[nCoff + 3] & 0x3ff;

		// Each (byte) cast keeps only the low 8 bits; codeword 1023 gives byte 0 = 0xFF and sets
		// the top two bits of byte 1.
		abPackedcodewords[nPoff + 0] = (byte) ((u0 >> 2));
		abPackedcodewords[nPoff + 1] = (byte) ((u0 << 6) | (u1 >> 4));
		abPackedcodewords[nPoff + 2] = (byte) ((u1 << 4) | (u2 >> 6));
		abPackedcodewords[nPoff + 3] = (byte) ((u2 << 2) | (u3 >> 8));
		abPackedcodewords[nPoff + 4] = (byte) ((u3));
	}
}
