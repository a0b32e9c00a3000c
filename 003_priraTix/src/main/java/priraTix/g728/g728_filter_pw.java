/*
 * Builds and applies the weighting and synthesis filter cascade around codebook search. Adapter
 * windows past input speech, combines recursive and block autocorrelations and, when Levdur_10
 * succeeds, sets the zero and pole weighting coefficients. PWFilter weights input speech with one
 * pair of memories; Target uses a second pair plus the bs_filter synthesis state to remove the
 * filters' ringing from a vector; Update adds the zero-state response of the chosen vector into
 * those memories and writes the result back as quantized speech. Impulse_vcalv fills the
 * codebook's impulse response through the same cascade.
 */
package priraTix.g728;

final class g728_filter_pw implements g728_constants {

	/**
	 * Memories for PWFilter, which weights the input speech.
	 */
	g728_filter_w weghted_zero = new g728_filter_w();
	g728_filter_w weghted_pole = new g728_filter_w();
	/**
	 * Memories for the cascade run in Target and updated in Update, kept apart from the PWFilter
	 * pair.
	 */
	g728_filter_w weghted_zero_z = new g728_filter_w();
	g728_filter_w weghted_pole_z = new g728_filter_w();
	/**
	 * Holds the 60 most recent input samples that the window covers.
	 */
	double[] past_speech = new double[60];
	double[] present_speech = new double[NFRSZ];
	/**
	 * Recursive autocorrelation part, halved each Adapter call before the new block is added.
	 */
	double[] recursive_pwf = new double[11];
	double[] z_pwf = new double[LPCW];
	double[] p_pwf = new double[LPCW];
	/**
	 * 1 when the last Adapter call replaced the coefficients, 0 otherwise.
	 */
	int test_pwf = 0;

	// BANDWIDTH EXPANSION COEFFICIENTS for pole part of W(z)
	static final double WPCF0 = 0.5999755859375;
	/**
	 * These pole factors are close to successive powers of 0.6.
	 */
	static final double WPCF1 = 0.3599853515625;
	static final double WPCF2 = 0.21600341796875;
	static final double WPCF3 = 0.12957763671875;
	static final double WPCF4 = 0.0777587890625;
	static final double WPCF5 = 0.046630859375;
	static final double WPCF6 = 0.02801513671875;
	static final double WPCF7 = 0.01678466796875;
	static final double WPCF8 = 0.01007080078125;
	static final double WPCF9 = 0.00604248046875;
	// BANDWIDTH EXPANSION COEFFICIENTS for zero part of W(z)

	static final double WZCF0 = 0.9000244140625;
	/**
	 * These zero factors are close to successive powers of 0.9.
	 */
	static final double WZCF1 = 0.80999755859375;
	static final double WZCF2 = 0.72900390625;
	static final double WZCF3 = 0.6561279296875;
	static final double WZCF4 = 0.59051513671875;
	static final double WZCF5 = 0.53143310546875;
	static final double WZCF6 = 0.478271484375;
	static final double WZCF7 = 0.43048095703125;
	static final double WZCF8 = 0.38739013671875;
	static final double WZCF9 = 0.34869384765625;

	/**
	 * One weight per past_speech sample, 60 in all.
	 */
	static final double PWF_wnrw[] = { 0.581085205078125, 0.591217041015625,
			0.6015625, 0.612091064453125, 0.622772216796875, 0.6336669921875,
			0.644744873046875, 0.656005859375, 0.66748046875, 0.67913818359375,
			0.691009521484375, 0.703094482421875, 0.71539306640625,
			0.727874755859375, 0.7406005859375, 0.753570556640625,
			0.7667236328125, 0.780120849609375, 0.79376220703125,
			0.807647705078125, 0.821746826171875, 0.83612060546875,
			0.850738525390625, 0.8656005859375, 0.8807373046875,
			0.896148681640625, 0.91180419921875, 0.927734375,
			0.943939208984375, 0.96044921875, 0.975372314453125, 0.98681640625,
			0.994720458984375, 0.99908447265625, 0.999847412109375, 0.9970703125,
			0.99072265625, 0.980865478515625, 0.96746826171875, 0.95062255859375,
			0.930389404296875, 0.906829833984375, 0.880035400390625,
			0.85009765625, 0.817108154296875, 0.781219482421875, 0.742523193359375,
			0.701171875, 0.6573486328125, 0.61114501953125, 0.562774658203125,
			0.51239013671875, 0.460174560546875, 0.40631103515625, 0.35101318359375,
			0.29443359375, 0.23681640625, 0.178375244140625, 0.1192626953125,
			0.059722900390625, };

	static final int NONRW = 30;

	g728_filter_pw() {
		g728_utils.Clean(z_pwf);
		g728_utils.Clean(p_pwf);
		g728_utils.Clean(past_speech);
		g728_utils.Clean(recursive_pwf);
		g728_utils.Clean(present_speech);
	}

	final void reset() {
		test_pwf = 0;
		weghted_zero.reset();
		weghted_pole.reset();
		weghted_zero_z.reset();
		weghted_pole_z.reset();
		g728_utils.Clean(z_pwf);
		g728_utils.Clean(p_pwf);
		g728_utils.Clean(past_speech);
		g728_utils.Clean(recursive_pwf);
		g728_utils.Clean(present_speech);
	}

	/**
	 * Weights present_speech from offset through the zero part, then the pole part, writing IDIM
	 * samples to output.
	 */
	final void PWFilter(double[] output, int offset)

	{
		double[] temp = new double[IDIM];

		g728_utils.FIR(temp, 0, present_speech, offset, z_pwf, weghted_zero.delay);
		g728_utils.IIR(output, 0, temp, 0, p_pwf, weghted_pole.delay);
	}

	/**
	 * Runs codebook.one_vector through the cascade from zero state into codebook.h; the synthesis
	 * output is discarded.
	 */
	final void Impulse_vcalv(g728_codebook codebook, g728_filter_bs bs_filter) {
		double synth[] = new double[IDIM];

		Complex_filter(codebook.h, synth, codebook.one_vector, z_pwf, p_pwf,
				bs_filter.ao_bsf);
	}

	/*
	 * Runs the input through the synthesis filter (synth) and then through
	 * the weighting filter (weighted)
	 */
	private void Complex_filter(double weighted[], double synth[], double input[],
			double z_coef[], double p_coef[], double ao[]) {

		// Both filters start from zero state, so over 5 samples no output reaches more than 4
		// values back and only 4 coefficients of each are needed. With zero state the first
		// outputs equal input[0].
		double smem1 = input[0];
		double smem2 = 0.0;
		double smem3 = 0.0;
		double smem4 = 0.0;
		double wmem1 = input[0];
		double wmem2 = 0.0;
		double wmem3 = 0.0;
		double wmem4 = 0.0;
		double a0 = ao[0];
		double a1 = ao[1];
		double a2 = ao[2];
		double a3 = ao[3];
		double z0 = z_coef[0];
		double z1 = z_coef[1];
		double z2 = z_coef[2];
		double z3 = z_coef[3];
		double p0 = p_coef[0];
		double p1 = p_coef[1];
		double p2 = p_coef[2];
		double p3 = p_coef[3];
		weighted[0] = input[0];
		synth[0] = input[0];
		// s1 is the synthesis output; s0 weights it with the zero part over past synthesis values
		// and the pole part over past weighted values.
		for (int n = 1; n < IDIM; n++) {
			double s1 = input[n] - smem4 * a3 - smem3 * a2
					- smem2 * a1 - smem1 * a0;
			double s0 = -wmem4 * p3 - wmem3 * p2 - wmem2 * p1
					- wmem1 * p0 + s1 + (smem4 * z3 + smem3
					* z2 + smem2 * z1 + smem1 * z0);
			// Memories shift only after both outputs use the old values.
			smem4 = smem3;
			smem3 = smem2;
			smem2 = smem1;
			smem1 = s1;
			wmem4 = wmem3;
			wmem3 = wmem2;
			wmem2 = wmem1;
			wmem1 = s0;
			weighted[n] = s0;
			synth[n] = s1;
		}
	}

	/**
	 * Clamps the synthesis state to MIN..MAX before copying it, so the zero-part memory and the
	 * written speech both get clamped values.
	 */
	final void Update(g728_filter_bs bs_filter, int offset, double[] present)

	{
		double[] xd = new double[IDIM];
		double[] speech = new double[IDIM];
		int j;

		Complex_filter(xd, speech, present, z_pwf, p_pwf, bs_filter.ao_bsf);
		for (j = 0; j < IDIM; j++) {
			// delay[0] receives the newest sample because the output is read backwards.
			bs_filter.synthesis_filter.delay[j] += speech[IDIM - 1 - j];
			if (bs_filter.synthesis_filter.delay[j] > MAX)
				bs_filter.synthesis_filter.delay[j] = MAX;
			if (bs_filter.synthesis_filter.delay[j] < MIN)
				bs_filter.synthesis_filter.delay[j] = MIN;
			weghted_pole_z.delay[j] += xd[IDIM - 1 - j];
		}
		// The zero part of the weighting filter reads past synthesis output, so its memory mirrors
		// the synthesis state.
		for (j = 0; j < LPCW; j++) {
			weghted_zero_z.delay[j] = bs_filter.synthesis_filter.delay[j];
		}

		// Reversing again stores the vector in time order at offset past offset_quantized_speech.
		for (j = 0; j < IDIM; j++) {
			bs_filter.quantized_speech[bs_filter.offset_quantized_speech + offset
					+ j] = bs_filter.synthesis_filter.delay[IDIM - 1 - j];
		}
	}

	/**
	 * target = (sn minus the output of both filters from their current state alone) * inverse_gain, over 5
	 * samples.
	 */
	final void Target(double[] target, double[] sn,
			g728_filter_bs bs_filter, double inverse_gain)

	{
		double local_speech[] = new double[IDIM];
		double local_output[] = new double[IDIM];

		// local_speech ends up holding the weighted ringing, reused as the final stage's output.
		g728_utils.IIR_50(local_speech, bs_filter.ao_bsf, bs_filter.synthesis_filter.delay);
		g728_utils.FIR(local_output, 0, local_speech, 0, z_pwf, weghted_zero_z.delay);
		g728_utils.IIR(local_speech, 0, local_output, 0, p_pwf, weghted_pole_z.delay);

		for (int j = 0; j < IDIM; j++) {
			// With sn 100, ringing 40 and inverse_gain 0.5, the target is 30.
			target[j] = (((sn[j] - local_speech[j]) * inverse_gain));
		}
	}

	/**
	 * Appends present_speech to the windowed history and recomputes the weighting coefficients.
	 */
	final void Adapter() {
		double r[] = new double[11];
		double lpc[] = new double[LPCW];
		double windowed_speech[] = new double[60];
		double levdur_error[] = new double[1];

		g728_utils.Clean(r);
		// The oldest samples are dropped so present_speech can be copied in from index 40.
		g728_utils.Left_shift(past_speech, 0, NFRSZ, 40);
		g728_utils.Copy(past_speech, 40, present_speech, 0, NFRSZ);
		g728_utils.Windowing(windowed_speech, 0, past_speech, 0, PWF_wnrw, 60);
		for (int j = 0; j <= LPCW; j++) {
			recursive_pwf[j] *= 0.5;
		}// recfact=0.5
		// The recursive sum gets a block from index LPCW; the other block, from index 30 over
		// NONRW samples, is added to a fresh r.
		g728_utils.Corel_11(recursive_pwf, 0, windowed_speech, LPCW, NFRSZ);
		g728_utils.Corel_11(r, 0, windowed_speech, 30, NONRW);
		for (int j = 0; j <= LPCW; j++) {
			r[j] += recursive_pwf[j];
		}
		r[0] *= WNCF;
		// When Levdur_10 returns 0.0 the previous coefficients stay in place.
		if (g728_utils.Levdur_10(lpc, r, levdur_error) != 0.0) {
			z_pwf[0] = WZCF0 * lpc[0];
			p_pwf[0] = WPCF0 * lpc[0];
			z_pwf[1] = WZCF1 * lpc[1];
			p_pwf[1] = WPCF1 * lpc[1];
			z_pwf[2] = WZCF2 * lpc[2];
			p_pwf[2] = WPCF2 * lpc[2];
			z_pwf[3] = WZCF3 * lpc[3];
			p_pwf[3] = WPCF3 * lpc[3];
			z_pwf[4] = WZCF4 * lpc[4];
			p_pwf[4] = WPCF4 * lpc[4];
			z_pwf[5] = WZCF5 * lpc[5];
			p_pwf[5] = WPCF5 * lpc[5];
			z_pwf[6] = WZCF6 * lpc[6];
			p_pwf[6] = WPCF6 * lpc[6];
			z_pwf[7] = WZCF7 * lpc[7];
			p_pwf[7] = WPCF7 * lpc[7];
			z_pwf[8] = WZCF8 * lpc[8];
			p_pwf[8] = WPCF8 * lpc[8];
			z_pwf[9] = WZCF9 * lpc[9];
			p_pwf[9] = WPCF9 * lpc[9];
			test_pwf = 1;
		} else {
			test_pwf = 0;
		}
	}

}
