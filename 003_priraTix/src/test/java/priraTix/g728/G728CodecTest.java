/*
 * Runs one second of a synthetic voiced signal through the G.728 Encoder and Decoder, then checks
 * four things: the quality of the decoded signal, that the packed byte path matches the codeword
 * path, that reset reproduces a run, and the exception state and text for bad buffers. The helpers
 * build the signal, encode it to codewords and decode them with a given Decoder.
 */
package priraTix.g728;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class G728CodecTest
{
	static final int N = 8000;
	/**
	 * Each frame is 20 samples and four codewords, so a run has 400 frames and N / 5 codewords.
	 */
	static final int FRAMES = N / 20;

	/** 1 s of a 200 Hz pulse train through a 500 Hz resonance. */
	static short[] voiced()
	{
		short[] x = new short[N];
		// A two-pole resonator with its poles at radius r and angle 2π·500/8000, computing y =
		// input + c·y1 − r²·y2.
		double y1 = 0.0, y2 = 0.0, r = 0.95, c = 2.0 * r * Math.cos(2.0 * Math.PI * 500.0 / 8000.0);
		for (int i = 0; i < N; i++)
		{
			// An impulse every 40 samples at 8000 Hz gives the 200 Hz pulse train.
			double y = (i % 40 == 0 ? 2000.0 : 0.0) + c * y1 - r * r * y2;
			y2 = y1;
			y1 = y;
			x[i] = (short) Math.round(y);
		}
		return x;
	}

	static double snr(short[] ref, short[] out)
	{
		double s = 0.0, e = 0.0;
		for (int i = 100; i < N; i++)
		{
			s += (double) ref[i] * ref[i];
			e += (double) (ref[i] - out[i]) * (ref[i] - out[i]);
		}
		// When out equals ref, e is 0 and the result is infinite, which still passes the >=
		// checks.
		return 10.0 * Math.log10(s / e);
	}

	static short[] encode(short[] x)
	{
		short[] cw = new short[N / 5];
		new Encoder().encode(cw, 0, x, 0, FRAMES);
		return cw;
	}

	static short[] decode(Decoder d, short[] cw)
	{
		short[] out = new short[N];
		d.decode(out, 0, cw, 0, FRAMES);
		return out;
	}

	@Test
	void voicedSignalComesBack()
	{
		short[] x = voiced();
		short[] cw = encode(x);
		short[] plain = decode(new Decoder(false), cw);
		short[] post = decode(new Decoder(true), cw);

		assertTrue(snr(x, plain) >= 15.0, "SNR " + snr(x, plain));
		assertFalse(java.util.Arrays.equals(plain, post));
		assertTrue(snr(plain, post) >= 10.0, "postfilter moved the output too far: " + snr(plain, post));
	}

	@Test
	void packedPathMatchesCodewords()
	{
		short[] x = voiced();
		byte[] packed = new byte[FRAMES * 5];
		new Encoder().encode(packed, 0, x, 0, FRAMES);
		short[] out = new short[N];
		new Decoder(false).decode(out, 0, packed, 0, FRAMES);

		assertArrayEquals(decode(new Decoder(false), encode(x)), out);

		// Four codewords fill the five bytes of one frame, and unpacking must return them
		// unchanged.
		short[] cw = { 0x3ff, 0x000, 0x2aa, 0x155 };
		byte[] frame = new byte[5];
		short[] back = new short[4];
		Encoder.pack(frame, 0, cw, 0);
		Decoder.unpack(back, 0, frame, 0);
		assertArrayEquals(cw, back);
	}

	@Test
	void resetRepeatsTheFirstRun()
	{
		short[] x = voiced();
		Encoder e = new Encoder();
		short[] first = new short[N / 5], second = new short[N / 5];
		e.encode(first, 0, x, 0, FRAMES);
		e.reset();
		e.encode(second, 0, x, 0, FRAMES);
		assertArrayEquals(first, second);

		for (boolean post : new boolean[] { false, true })
		{
			Decoder d = new Decoder(post);
			short[] a = decode(d, first);
			d.reset(post);
			assertArrayEquals(a, decode(d, first));
		}
	}

	static void assertReason(int reason, Runnable call)
	{
		// The state must equal the reason, and toString must be the class name followed by the
		// bundle text keyed "G728Exception" + reason.
		G728Exception ex = assertThrows(G728Exception.class, call::run);
		assertEquals(reason, ex.getState());
		String text = java.util.ResourceBundle.getBundle("priraTix.g728.G728ExceptionStrings")
			.getString("G728Exception" + reason);
		assertEquals(G728Exception.class.getName() + ": " + text, ex.toString());
	}

	@Test
	void badBuffersAndOffsetsGiveTheBundleText()
	{
		Encoder e = new Encoder();
		Decoder d = new Decoder();
		// Reason 1 means a buffer too short for a frame, and reason 2 means an offset outside the
		// buffer.
		assertReason(1, () -> e.encode(new short[4], 0));
		assertReason(2, () -> e.encode(new short[20], -1));
		assertReason(2, () -> d.decode(new short[20], 21, (short) 0));
		assertReason(1, () -> Encoder.pack(new byte[4], 0, new short[4], 0));
		assertReason(1, () -> Decoder.unpack(new short[4], 0, new byte[5], 1));
	}
}
