/*
 * Postfilters decoded speech held in a quantized_speech array shared with the caller.
 * Inverse_filter writes the residual into d. Adapter lowpasses and decimates that residual into
 * dec, searches both buffers for a pitch lag, and sets the long-term tap b and its gain gl.
 * Coeff_calculate turns a_inverse into short-term zero and pole coefficients. Postfilter applies
 * the long-term, short-term and tilt stages and then a gain smoothed across calls; previous_pitch,
 * b, gl, scale_filter and the filter memories persist, so each Adapter result governs every later
 * Postfilter call.
 */
package priraTix.g728;

final class g728_filter_ps implements g728_constants {

	/**
	 * Memories of the short-term postfilter's zero (FIR) and pole (IIR) stages, carried from one
	 * Postfilter call to the next.
	 */
	g728_filter_w zero_filter;
	g728_filter_w pole_filter;
	/**
	 * Memory for the FIR in Inverse_filter, so consecutive calls filter one continuous signal.
	 */
	g728_filter_w inverse_filter;
	/**
	 * Its y1..y3 fields hold the lowpass memory that Adapter loads before and stores after each
	 * decimation run.
	 */
	g728_filter_e elliptic_filter;
	/**
	 * Java assigns the caller's array by reference, so later writes by the caller are seen here.
	 */
	double[] quantized_speech;
	int offset_quantized_speech;
	/**
	 * Residual buffer; offset_d starts at KPMAX so that reads at d[offset_d + j - lag] with lag up
	 * to KPMAX stay inside the array.
	 */
	double[] d = new double[5 * 48];
	int offset_d;
	/**
	 * Decimated residual; offset_dec is 35 so the lag-35 correlation in Adapter can reach back 35
	 * entries.
	 */
	double[] dec = new double[5 * 12];
	int offset_dec;
	double[] a_inverse = new double[LPCW];
	double[] a_psf_z = new double[LPCW];
	double[] a_psf_p = new double[LPCW];
	/**
	 * Long-term postfilter tap; gl = 1/(1+b) keeps the stage's gain near one.
	 */
	double b = 0.0;
	double gl = 1.0;
	double tiltz = 0.0;
	/**
	 * Smoothed output gain, carried across Postfilter calls.
	 */
	double scale_filter = 1.0;
	/**
	 * Pitch lag used by Postfilter, and the centre of the KPDELTA window that Adapter checks when
	 * the lag jumps upward.
	 */
	int previous_pitch = 50;

	// Post-processor zero factor
	static final float PPFZCF = 0.15F;
	// Pitch predictor filter threshold
	static final float PPFTH = 0.6F;
	// Automatic Gain Control factor
	static final float AGCFAC = 0.99F;
	// Pitch predictor tap threshold
	static final float TAPTH = 0.4F;
	// Postfilter pitch range limit delta
	static final int KPDELTA = 6;
	// ELLIPTIC FILTER IMPLEMENTATION COEFFICIENTS
	// denominator coefficients
	static final double A1 = -2.34036589;
	static final double A2 = 2.01190019;
	static final double A3 = -0.614109218;
	// numerator coefficients
	static final double B0 = 0.0357081667;
	static final double B1 = -0.0069956244;
	static final double B2 = -0.0069956244;
	static final double B3 = 0.0357081667;

	// ADAPTIVE POSTFILTER COEFFICIENTS
	// pole part of the short-term postfilter
	static final double SPFPCFV0 = 0.75;
	/**
	 * These pole factors are close to successive powers of 0.75.
	 */
	static final double SPFPCFV1 = 0.5625;
	static final double SPFPCFV2 = 0.421875;
	static final double SPFPCFV3 = 0.31640625;
	static final double SPFPCFV4 = 0.2373046875;
	static final double SPFPCFV5 = 0.177978515625;
	static final double SPFPCFV6 = 0.13348388671875;
	static final double SPFPCFV7 = 0.10009765625;
	static final double SPFPCFV8 = 0.0750732421875;
	static final double SPFPCFV9 = 0.05633544921875;

	// zero part of the short-term postfilter
	static final double SPFZCFV0 = 0.6500244140625;
	/**
	 * These zero factors are close to successive powers of 0.65.
	 */
	static final double SPFZCFV1 = 0.4224853515625;
	static final double SPFZCFV2 = 0.27459716796875;
	static final double SPFZCFV3 = 0.17852783203125;
	static final double SPFZCFV4 = 0.11602783203125;
	static final double SPFZCFV5 = 0.075439453125;
	static final double SPFZCFV6 = 0.04901123046875;
	static final double SPFZCFV7 = 0.0318603515625;
	static final double SPFZCFV8 = 0.02069091796875;
	static final double SPFZCFV9 = 0.01348876953125;

	/**
	 * Keeps a reference to the speech array and zeroes every buffer, memory and coefficient set.
	 */
	g728_filter_ps(double[] quantized_speech, int offset_quantized_speech) {
		this.zero_filter = new g728_filter_w();
		this.pole_filter = new g728_filter_w();
		this.inverse_filter = new g728_filter_w();
		this.elliptic_filter = new g728_filter_e();
		this.quantized_speech = quantized_speech;
		this.offset_quantized_speech = offset_quantized_speech;
		offset_d = KPMAX;
		offset_dec = 35;
		zero_filter.reset();
		pole_filter.reset();
		inverse_filter.reset();
		elliptic_filter.reset();
		g728_utils.Clean(d);
		g728_utils.Clean(dec);
		g728_utils.Clean(a_psf_z);
		g728_utils.Clean(a_psf_p);
		g728_utils.Clean(a_inverse);
	}

	/**
	 * Restores every value the constructor and field initialisers set, but keeps the same speech
	 * array and offset.
	 */
	final void reset() {
		b = 0.0;
		gl = 1.0;
		tiltz = 0.0;
		previous_pitch = 50;
		scale_filter = 1.0;
		offset_d = KPMAX;
		offset_dec = 35;
		zero_filter.reset();
		pole_filter.reset();
		inverse_filter.reset();
		elliptic_filter.reset();
		g728_utils.Clean(d);
		g728_utils.Clean(dec);
		g728_utils.Clean(a_psf_z);
		g728_utils.Clean(a_psf_p);
		g728_utils.Clean(a_inverse);
	}

	/**
	 * Writes the a_inverse FIR output of quantized_speech from src_offset into d at dst_offset,
	 * advancing inverse_filter.delay.
	 */
	final void Inverse_filter(int dst_offset, int src_offset) {
		g728_utils.FIR(d, dst_offset, quantized_speech, src_offset, a_inverse,
				inverse_filter.delay);
	}

	/**
	 * Expects 20 new residual samples in d and at least KPMAX + NPWSZ samples of quantized_speech
	 * before speech_index.
	 */
	final void Adapter(int speech_index) {
		final int MAX_PITCH_RANGE = 30;
		int i;
		int j;
		int dec_index;
		int d_index;
		double[] crosscorr = new double[MAX_PITCH_RANGE + 1];
		double tempsum;
		double energy;
		int pitch;
		int pitch1;
		int pitch2;
		int pitch2min;
		int pitch2max;
		double cormax;
		double rc;
		double rc1;
		double temp;
		double w0;
		double w1;
		double w2;
		double w3;
		double x1 = elliptic_filter.y1;
		double x2 = elliptic_filter.y2;
		double x3 = elliptic_filter.y3;
		// The five new decimated values land at dec[offset_dec + 20..24], and the 20 residual
		// samples are read starting NPWSZ - NFRSZ past offset_d.
		dec_index = offset_dec + 25 - 5;
		d_index = offset_d + NPWSZ - NFRSZ;
		/*
		 * Lowpass the last 20 residual samples and decimate them by 4
		 */
		for (j = 0; j < 5; j++) {
			// Each pass advances the third-order recursion four samples; only the fourth output is
			// kept, which is the decimation by 4.
			w0 = d[d_index] - A3 * x3 - A2 * x2 - A1 * x1;
			w1 = d[d_index + 1] - A3 * x2 - A2 * x1 - A1 * w0;
			w2 = d[d_index + 2] - A3 * x1 - A2 * w0 - A1 * w1;
			w3 = d[d_index + 3] - A3 * w0 - A2 * w1 - A1 * w2;
			// B0 equals B3 and B1 equals B2, so applying them to w0..w3 in either order gives the
			// same sum.
			tempsum = B0 * w0 + B1 * w1 + B2 * w2 + B3 * w3;
			x3 = w1;
			x2 = w2;
			x1 = w3;
			dec[dec_index + j] = tempsum;
			d_index += 4;
		}
		// Saving the last three recursion values lets the next call continue the same filter.
		elliptic_filter.y1 = x1;
		elliptic_filter.y2 = x2;
		elliptic_filter.y3 = x3;
		g728_utils.Clean(crosscorr);
		g728_utils.Corel_10(crosscorr, 0, dec, offset_dec, 25, 5);
		g728_utils.Corel_10(crosscorr, MAX_PITCH_RANGE / 3, dec, offset_dec,
				25, 15);
		g728_utils.Corel_10(crosscorr, 2 * MAX_PITCH_RANGE / 3, dec,
				offset_dec, 25, 25);
		// The lag-35 term is summed separately into the last slot, using dec[0..24] against
		// dec[35..59].
		tempsum = 0.0;
		for (i = 0; i < 25; i++) {
			tempsum += dec[offset_dec + i] * dec[offset_dec + i - 35];
		}
		crosscorr[MAX_PITCH_RANGE] = tempsum;
		/*
		 * Coarse pitch search on the decimated signal
		 */
		cormax = -BIG;
		pitch = 35;
		// crosscorr[k] belongs to decimated lag k + 5, so the search covers lags 5 to 35; ties
		// keep the smaller lag.
		for (i = 5; i <= 35; i++) {
			if (crosscorr[i - 5] > cormax) {
				cormax = crosscorr[i - 5];
				pitch = i;
			}
		}
		/*
		 * Fine pitch search around the coarse pitch on the undecimated residual
		 */
		pitch1 = 4 * pitch - 3;
		pitch2 = 4 * pitch + 3;
		if (pitch2 > KPMAX)
			pitch2 = KPMAX;
		if (pitch1 < KPMIN)
			pitch1 = KPMIN;
		cormax = -BIG;
		for (i = pitch1; i <= pitch2; i++) {
			tempsum = 0.0;
			for (j = 0; j < NPWSZ; j++) {
				tempsum += d[offset_d + j] * d[offset_d + j - i];
			}
			if (tempsum > cormax) {
				cormax = tempsum;
				pitch = i;
			}
		}
		// rc keeps the winning correlation for the normalised comparison below.
		rc = cormax;
		/*
		 * If the pitch jumped above the previous range, check for a pitch
		 * near the previous one
		 */
		pitch2min = previous_pitch - KPDELTA;
		pitch2max = previous_pitch + KPDELTA;
		if (pitch > pitch2max) {
			if (pitch2min < KPMIN) {
				pitch2min = KPMIN;
			}
			cormax = -BIG;
			pitch2 = pitch2max;
			for (i = pitch2min; i <= pitch2max; i++) {
				tempsum = 0.0;
				for (j = 0; j < NPWSZ; j++) {
					tempsum += d[offset_d + j] * d[offset_d + j - i];
				}
				if (tempsum > cormax) {
					cormax = tempsum;
					pitch2 = i;
				}
			}
			rc1 = cormax;
			energy = 0.0;
			temp = 0.0;
			// Each correlation is divided by the energy at its own lag, and a zero energy gives 0
			// to avoid dividing by zero.
			for (i = 0; i < NPWSZ; i++) {
				energy += d[offset_d + i - pitch] * d[offset_d + i - pitch];
				temp += d[offset_d + i - pitch2] * d[offset_d + i - pitch2];
			}
			if (energy == 0.0) {
				cormax = 0.0;
			} else {
				cormax = rc / energy;
			}
			if (temp == 0.0) {
				tempsum = 0.0;
			} else {
				tempsum = rc1 / temp;
			}
			if (cormax > 1.0) {
				cormax = 1.0;
			}
			if (cormax < 0.0) {
				cormax = 0.0;
			}
			if (tempsum > 1.0) {
				tempsum = 1.0;
			}
			if (tempsum < 0.0) {
				tempsum = 0.0;
			}
			// With normalised values 0.8 for the new lag and 0.35 near the old one, 0.35 > 0.4 *
			// 0.8 = 0.32, so the lag near the old one wins.
			if (tempsum > TAPTH * cormax) {
				pitch = pitch2;
			}
		}
		previous_pitch = pitch;
		// Both buffers slide only after the searches have read them: dec by 5 decimated samples
		// and d by the 20 residual samples consumed.
		for (i = -35; i < 20; i++) {
			dec[offset_dec + i] = dec[offset_dec + i + 5];
		}
		for (i = -KPMAX; i < 80; i++) {
			d[offset_d + i] = d[offset_d + i + 20];
		}
		energy = 0.0;
		temp = 0.0;
		// Normalised correlation of the quantized speech with itself one pitch earlier, over the
		// NPWSZ samples before speech_index.
		for (i = -NPWSZ; i < 0; i++) {
			energy += (quantized_speech[speech_index + i - pitch] * quantized_speech[speech_index
					+ i - pitch]);
			temp += (quantized_speech[speech_index + i] * quantized_speech[speech_index
					+ i - pitch]);
		}
		if (energy == 0.0) {
			temp = 0.0;
		} else {
			temp /= energy;
		}
		if (temp > 1.0) {
			temp = 1.0;
		}
		// For example a correlation of 0.8 gives b = 0.12 and gl = 1/1.12 ≈ 0.893, while 0.5 is
		// below PPFTH and gives b = 0 and gl = 1.
		if (temp < PPFTH) {
			temp = 0.0;
		}
		b = PPFZCF * temp;
		gl = 1.0 / (1.0 + b);
	}

	/**
	 * Scales each of the 10 a_inverse terms by a zero factor and a pole factor.
	 */
	final void Coeff_calculate() {
		a_psf_z[0] = SPFZCFV0 * a_inverse[0];
		a_psf_p[0] = SPFPCFV0 * a_inverse[0];
		a_psf_z[1] = SPFZCFV1 * a_inverse[1];
		a_psf_p[1] = SPFPCFV1 * a_inverse[1];
		a_psf_z[2] = SPFZCFV2 * a_inverse[2];
		a_psf_p[2] = SPFPCFV2 * a_inverse[2];
		a_psf_z[3] = SPFZCFV3 * a_inverse[3];
		a_psf_p[3] = SPFPCFV3 * a_inverse[3];
		a_psf_z[4] = SPFZCFV4 * a_inverse[4];
		a_psf_p[4] = SPFPCFV4 * a_inverse[4];
		a_psf_z[5] = SPFZCFV5 * a_inverse[5];
		a_psf_p[5] = SPFPCFV5 * a_inverse[5];
		a_psf_z[6] = SPFZCFV6 * a_inverse[6];
		a_psf_p[6] = SPFPCFV6 * a_inverse[6];
		a_psf_z[7] = SPFZCFV7 * a_inverse[7];
		a_psf_p[7] = SPFPCFV7 * a_inverse[7];
		a_psf_z[8] = SPFZCFV8 * a_inverse[8];
		a_psf_p[8] = SPFPCFV8 * a_inverse[8];
		a_psf_z[9] = SPFZCFV9 * a_inverse[9];
		a_psf_p[9] = SPFPCFV9 * a_inverse[9];
	}

	/**
	 * Needs at least previous_pitch samples of quantized_speech before offset; writes five samples
	 * to output from index 0.
	 */
	final void Postfilter(double[] output, int offset) {
		double xdz[] = new double[IDIM];
		double xd[] = new double[IDIM];
		double gain1;
		double gain2 = scale_filter;
		double temp_speech1;
		double temp_speech2;

		// Long-term stage: each sample adds b times the sample one pitch earlier, scaled by gl.
		temp_speech1 = (quantized_speech[offset] + b * quantized_speech[offset
				- previous_pitch]);
		xd[0] = gl * temp_speech1;
		temp_speech2 = (quantized_speech[offset + 1] + b
				* quantized_speech[offset + 1 - previous_pitch]);
		xd[1] = gl * temp_speech2;
		xd[2] = gl * (quantized_speech[offset + 2] + b
				* quantized_speech[offset + 2 - previous_pitch]);
		xd[3] = gl * (quantized_speech[offset + 3] + b
				* quantized_speech[offset + 3 - previous_pitch]);
		xd[4] = gl * (quantized_speech[offset + 4] + b
				* quantized_speech[offset + 4 - previous_pitch]);
		// The zero stage runs first into xdz, then the pole stage writes back into xd.
		g728_utils.FIR(xdz, 0, xd, 0, a_psf_z, zero_filter.delay);
		g728_utils.IIR(xd, 0, xdz, 0, a_psf_p, pole_filter.delay);
		/*
		 * High frequency compensation
		 */
		xd[0] += tiltz * pole_filter.delay[5];
		xd[1] += tiltz * pole_filter.delay[4];
		xd[2] += tiltz * pole_filter.delay[3];
		xd[3] += tiltz * pole_filter.delay[2];
		xd[4] += tiltz * pole_filter.delay[1];
		/*
		 * Gain normalisation
		 */
		temp_speech1 = Math.abs(quantized_speech[offset])
				+ Math.abs(quantized_speech[offset + 1])
				+ Math.abs(quantized_speech[offset + 2])
				+ Math.abs(quantized_speech[offset + 3])
				+ Math.abs(quantized_speech[offset + 4]);
		temp_speech2 = Math.abs(xd[0]) + Math.abs(xd[1]) + Math.abs(xd[2])
				+ Math.abs(xd[3]) + Math.abs(xd[4]);
		// The gain target is the ratio of input to output absolute sums; an output sum of 1.0 or
		// less keeps the target at 1.0.
		if (temp_speech2 > 1.0) {
			gain1 = (temp_speech1 / temp_speech2);
		} else {
			gain1 = 1.0;
		}
		// The gain moves 1% toward the target per sample: from 1.0 toward 2.0 it reaches 1.01 on
		// the first sample and about 1.049 on the fifth.
		gain2 = (AGCFAC * gain2 + (1.0 - AGCFAC) * gain1);
		output[0] = gain2 * xd[0];
		gain2 = (AGCFAC * gain2 + (1.0 - AGCFAC) * gain1);
		output[1] = gain2 * xd[1];
		gain2 = (AGCFAC * gain2 + (1.0 - AGCFAC) * gain1);
		output[2] = gain2 * xd[2];
		gain2 = (AGCFAC * gain2 + (1.0 - AGCFAC) * gain1);
		output[3] = gain2 * xd[3];
		gain2 = (AGCFAC * gain2 + (1.0 - AGCFAC) * gain1);
		output[4] = gain2 * xd[4];
		// Saving the last step lets the next call continue the ramp.
		scale_filter = gain2;
	}

}
