/*
 * Tracks the excitation gain in decibels and predicts the next gain from the last ten, using a
 * linear predictor that is refit from time to time. Update turns the mean energy of five samples
 * into a dB value minus GOFF and stores it in gain_filter.delay[0]. Predict runs the predictor
 * over delay, shifts delay up one place and returns the clamped linear gain. Adapter appends the
 * four newest delay entries to past_gain, builds a windowed autocorrelation, solves it with
 * Levdur_10 and scales the result into a_gain. Predict shifts delay before Update overwrites
 * delay[0], so each vector needs Predict first and then Update.
 */
package priraTix.g728;

final class g728_gain implements g728_constants
{
	final static double M_LN10 = 2.30258509299404568402;
        final static double M_LOG10E = 0.434294481903251800; // log10(e), converts natural logs to base 10
	/**
	 * Each factor is 0.90625 raised to the tap's order, e.g. FACGP1 = 0.90625^2, so higher-order
	 * predictor taps are shrunk more.
	 */
	final static double FACGP0    =  0.90625;
	final static double FACGP1    =  0.8212890625;
	final static double FACGP2    =  0.74432373046875;
	final static double FACGP3    =  0.67449951171875;
	final static double FACGP4    =  0.61126708984375;
	final static double FACGP5    =  0.553955078125;
	final static double FACGP6    =  0.50201416015625;
	final static double FACGP7    =  0.4549560546875;
	final static double FACGP8    =  0.41229248046875;
	final static double FACGP9    =  0.3736572265625;
	final static double[] GAIN_wnrlg = {
	    0.58395385742187500000, 0.60534667968750000000,
	    0.62750244140625000000, 0.65048217773437500000,
	    0.67431640625000000000, 0.69900512695312500000,
	    0.72457885742187500000, 0.75112915039062500000,
	    0.77862548828125000000, 0.80712890625000000000,
	    0.8366699218750, 0.86730957031250,
	    0.89907836914062500000, 0.93200683593750000000,
	    0.96148681640625000000, 0.98275756835937500000,
	    0.99563598632812500000, 0.99996948242187500000,
	    0.99581909179687500000, 0.98315429687500000000,
	    0.96206665039062500000, 0.93276977539062500000,
	    0.89550781250000000000, 0.8505859375,
	    0.79840087890625000000, 0.73937988281250000000,
	    0.6740722656250, 0.60299682617187500000,
	    0.52676391601562500000, 0.44601440429687500000,
	    0.36148071289062500000, 0.27383422851562500000, 0.18386840820312500000, 0.09234619140625000000};
	/**
	 * One fifth, which turns the sum of five squared samples in Update into their mean.
	 */
	final static double DIMINV = 0.2;
	/**
	 * Offset in dB that Update removes from each log gain and Predict adds back, so delay holds
	 * values around zero.
	 */
	final static int GOFF = 32;
	final static int LPCLG = 10;
	final static int NONRLG = 20;
	final static int NUPDATE = 4;

	g728_filter_w gain_filter;
	double a_gain[];
	/**
	 * 34 log gains: 30 kept from earlier calls plus the NUPDATE newest, one for each of the 34
	 * window weights.
	 */
	double past_gain[];
	/**
	 * Recursive part of the autocorrelation, multiplied by 0.75 on each Adapter call so that older
	 * history fades.
	 */
	double recursive_gain[];

	g728_gain()
	{
	  	gain_filter = new g728_filter_w();
	  	recursive_gain = new double[LPCLG+1];
	  	a_gain = new double[LPCLG];
	  	past_gain = new double[34];

	  	g728_utils.Clean(a_gain);
	  	g728_utils.Clean(past_gain);
	  	g728_utils.Clean(recursive_gain);

	  	// With only tap 0 set to -1, Predict yields GOFF + delay[0], which repeats the last
	  	// vector's dB gain until an Adapter call succeeds.
	  	a_gain[0] = -1.0;
	}

	final void reset()
	{
		g728_utils.Clean(a_gain);
		g728_utils.Clean(past_gain);
		g728_utils.Clean(recursive_gain);
		a_gain[0] = -1.0;

		gain_filter.reset();
	}

	final double Predict()
	{
		int i;
		double dpm;
		double gain;

		/* Computation of log predicted gain */
		dpm = GOFF - gain_filter.delay[LPCLG-1] * a_gain[LPCLG-1]; //inverse sign of output
		for(i  = LPCLG-2; i>=0; i--) {
			double dtemp;
	  		dtemp = gain_filter.delay[i];
	  		dpm -= dtemp * a_gain[i];
	  		// Shifting from the top down moves each entry one place older, and delay[0] stays
	  		// duplicated in delay[1] until Update overwrites it.
	  		gain_filter.delay[i+1] = dtemp;
		}

		// Keeps the predicted gain between 0 and 60 dB.
		if (dpm < 0 ) dpm = 0; else if (dpm > 60) dpm = 60;

		// exp(ln10 * dpm / 20) equals 10^(dpm/20), so dpm = 20 gives 10, 60 gives 1000 and 0 gives
		// 1.
		gain = Math.exp((M_LN10*0.05) * dpm);

		return(gain);
	}

	final void Update(double[] sbuf)
	{
		double x;

	/* Calculation of excitation gain */
  	x = ( sbuf[0]*sbuf[0] + sbuf[1]*sbuf[1] + sbuf[2]*sbuf[2] + sbuf[3]*sbuf[3] + sbuf[4]*sbuf[4] ) * DIMINV;
	  	/* x = mean of the five squared samples */

	/* Computation of log excitation gain (dB) */
	if ( x < 1.0) x = 1;
	// Flooring x at 1 keeps this dB value at zero or above; x = 100 gives 20 dB.
	x = 10.0 * M_LOG10E * Math.log(x);
	// Stored as 20 - 32 = -12 for the next Predict.
	gain_filter.delay[0] = x - GOFF;
  	}

	final void Adapter()
	{
		int i;

		double p[] = new double[1];
		double lpc[] = new double[LPCLG];
		double r[] = new double[LPCLG+1];
		double windowed_gain[] = new double [34];

		g728_utils.Clean(r);

		/* Drop the NUPDATE oldest gain logarithms */
  		g728_utils.Left_shift(past_gain, 0, NUPDATE, 30);

	    /* Append the NUPDATE newest gain logarithms */
		for(i=0; i<NUPDATE; i++)
  		  past_gain[30 + i] = gain_filter.delay[NUPDATE-1-i];

	    /* Apply the hybrid window */
	    g728_utils.Windowing(windowed_gain, 0, past_gain, 0, GAIN_wnrlg, 34);

	    /* Decay the recursive part of the autocorrelation */
	    for(i = 0; i < LPCLG+1; i++)
  		recursive_gain[i] *= 0.75;

	    g728_utils.Corel_11(recursive_gain, 0, windowed_gain, LPCLG, NUPDATE);

	    /* LPC analysis and recursion */

	    g728_utils.Corel_11(r, 0, windowed_gain, LPCLG+NUPDATE, NONRLG);

	    // The total autocorrelation is the windowed part plus the decayed recursive part.
	    for(i = 0; i < LPCLG+1; i++)
  		r[i] += recursive_gain[i];

	    /* White noise correction */
	    r[0] *= WNCF;

  		// A zero from Levdur_10 leaves a_gain unchanged, so Predict keeps the previous taps.
  		if (g728_utils.Levdur_10(lpc, r, p) == 0) return;	/* Error return */

	    /* A gain filter */

	    a_gain[0] = (FACGP0 * lpc[0]);
	    a_gain[1] = (FACGP1 * lpc[1]);
	    a_gain[2] = (FACGP2 * lpc[2]);
	    a_gain[3] = (FACGP3 * lpc[3]);
	    a_gain[4] = (FACGP4 * lpc[4]);
	    a_gain[5] = (FACGP5 * lpc[5]);
	    a_gain[6] = (FACGP6 * lpc[6]);
	    a_gain[7] = (FACGP7 * lpc[7]);
	    a_gain[8] = (FACGP8 * lpc[8]);
	    a_gain[9] = (FACGP9 * lpc[9]);
  }
}
