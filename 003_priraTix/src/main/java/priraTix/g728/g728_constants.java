/*
 * Codec dimensions and limits; MIN and MAX clamp the reconstructed speech samples.
 */
package priraTix.g728;

interface g728_constants
{
	
	static final double
		BIG  = 1E31,
		WNCF = 1.00390625;

	static final int
		IDIM  = 5,
		KPMIN = 20,
		KPMAX = 140,
		LPC   = 50,
		LPCW  = 10,
		NFRSZ = 20,
		NONR  = 35,
		NPWSZ = 100,
		MAX   = 4095,
		MIN   = -4095;
}
