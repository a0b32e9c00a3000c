/*
 * Holds the 50th order synthesis filter. Reconstruct_speech filters an excitation vector with
 * ao_bsf and writes five clamped samples into the shared quantized_speech buffer. Adapter windows
 * past samples, builds correlations, solves for new coefficients into an_bsf, and sets test_bsf so
 * the caller can swap ao_bsf and an_bsf. The two Adapter overloads differ only in where the 10th
 * order results and the tilt value go.
 */
package priraTix.g728;

final class g728_filter_bs
	implements g728_constants
{

	/**
	 * Levdur_10 receives the tilt divided by TILTF, and its result is multiplied back; a tilt of
	 * 0.03 goes in as about 0.2.
	 */
	static final float TILTF = (float) 0.15;

	/**
	 * Passed to Windowing as the weights for the NPWSZ+IDIM = 105 samples before the buffer
	 * offset.
	 */
	static final double[] BSF_wnr = {
		0.60202026367187500,
		0.60638427734375000,
		0.61074829101562500,
		0.61514282226562500,
		0.61959838867187500,
		0.62408447265625000,
		0.62857055664062500,
		0.63311767578125000,
		0.63769531250000000,
		0.64227294921875000,
		0.64691162109375000,
		0.65158081054687500,
		0.65628051757812500,
		0.66104125976562500,
		0.66580200195312500,
		0.67059326171875000,
		0.67544555664062500,
		0.68032836914062500,
		0.68524169921875000,
		0.69018554687500000,
		0.69515991210937500,
		0.70016479492187500,
		0.70523071289062500,
		0.71032714843750000,
		0.71545410156250000,
		0.72061157226562500,
		0.72583007812500000,
		0.73104858398437500,
		0.73632812500000000,
		0.74163818359375000,
		0.74700927734375000,
		0.75238037109375000,
		0.75781250000000000,
		0.76330566406250000,
		0.76879882812500000,
		0.77435302734375000,
		0.77993774414062500,
		0.78558349609375000,
		0.79122924804687500,
		0.79693603515625000,
		0.80270385742187500,
		0.80850219726562500,
		0.81433105468750000,
		0.82022094726562500,
		0.82614135742187500,
		0.83209228515625000,
		0.83810424804687500,
		0.84414672851562500,
		0.85025024414062500,
		0.85638427734375000,
		0.86254882812500000,
		0.86877441406250000,
		0.87506103515625000,
		0.88137817382812500,
		0.88772583007812500,
		0.89413452148437500,
		0.90060424804687500,
		0.90710449218750000,
		0.91363525390625000,
		0.92022705078125000,
		0.92687988281250000,
		0.93356323242187500,
		0.94030761718750000,
		0.94708251953125000,
		0.95394897460937500,
		0.96081542968750000,
		0.96774291992187500,
		0.97473144531250000,
		0.98178100585937500,
		0.98886108398437500,
		0.99484252929687500,
		0.99856567382812500,
		1.0000000000000000 - 1.0/32768.0,
		0.99911499023437500,
		0.99600219726562500,
		0.99060058593750000,
		0.98291015625000000,
		0.97302246093750000,
		0.96087646484375000,
		0.94653320312500000,
		0.93005371093750000,
		0.91143798828125000,
		0.89074707031250000,
		0.86804199218750000,
		0.84332275390625000,
		0.81668090820312500,
		0.78820800781250000,
		0.75790405273437500,
		0.72589111328125000,
		0.69219970703125000,
		0.65692138671875000,
		0.62017822265625000,
		0.58200073242187500,
		0.54248046875000000,
		0.50173950195312500,
		0.45983886718750000,
		0.41690063476562500,
		0.37301635742187500,
		0.32827758789062500,
		0.28277587890625000,
		0.23666381835937500,
		0.18997192382812500,
		0.14285278320312500,
		0.095428466796875,
		0.047760009765625 };

	/**
	 * Adapter multiplies coefficient k of the 50th order solution by entry k; for k=0, that is
	 * 0.98828125 times facv[0].
	 */
	static final double[] BSF_facv = {
		0.98828125000000000,
		0.97668457031250000,
		0.96527099609375000,
		0.95391845703125000,
		0.94274902343750000,
		0.93170166015625000,
		0.92077636718750000,
		0.91003417968750000,
		0.89935302734375000,
		0.88879394531250000,
		0.87835693359375000,
		0.86810302734375000,
		0.85791015625000000,
		0.84783935546875000,
		0.83795166015625000,
		0.82812500000000000,
		0.81842041015625000,
		0.80883789062500000,
		0.79931640625000000,
		0.78997802734375000,
		0.78070068359375000,
		0.77154541015625000,
		0.76251220703125000,
		0.75360107421875000,
		0.74475097656250000,
		0.73602294921875000,
		0.72741699218750000,
		0.71887207031250000,
		0.71044921875000000,
		0.70214843750000000,
		0.69390869140625000,
		0.68579101562500000,
		0.67773437500000000,
		0.66979980468750000,
		0.66192626953125000,
		0.65417480468750000,
		0.64654541015625000,
		0.63891601562500000,
		0.63146972656250000,
		0.62408447265625000,
		0.61676025390625000,
		0.60949707031250000,
		0.60235595703125000,
		0.59533691406250000,
		0.58831787109375000,
		0.58142089843750000,
		0.57464599609375000,
		0.56787109375000000,
		0.56121826171875000,
		0.55468750000000000 };


	g728_filter_s synthesis_filter = new g728_filter_s();
	/**
	 * Correlations carried between adaptations; each Adapter multiplies them by 0.75 before adding
	 * new terms, so a term weighs 0.5625 two adaptations later.
	 */
	double [] recursive_bsf = new double[LPC+1];
	double[]quantized_speech;
	/**
	 * Index where the current vector starts: 240 in the decoder, 105 in the encoder.
	 */
	int offset_quantized_speech;
	double[] ao_bsf;
	double[] an_bsf;
	/**
	 * Set to 1 when an_bsf holds new coefficients and to 0 when Levdur_50 fails; a zero norm
	 * leaves it unchanged.
	 */
	int test_bsf = 0;
	g728_filter_bs(double[]q_s,int offset,double[]an,double[]ao)
	{
		quantized_speech=q_s;
		offset_quantized_speech=offset;
		an_bsf=an; 
	        ao_bsf=ao;
	        g728_utils.Clean(recursive_bsf);
	}

	final void reset()
	{
			test_bsf = 0;
			synthesis_filter.reset();
			g728_utils.Clean(recursive_bsf);
	
	}

	final void Reconstruct_speech(double []gain_vector,int start_point)
	{
			// IIR_50 runs on the delay line with a zero input and ao_bsf before the vector's own
			// contribution is added below.
			g728_utils.IIR_50(new double[IDIM],ao_bsf,synthesis_filter.delay);
		
			// t0 is the newest filtered sample, t1..t3 the ones before it
			double t0=gain_vector[0];
			double t1=0.0;
			double t2=0.0;
			double t3=0.0;
			synthesis_filter.delay[IDIM-1]+=t0;
			int j;
			for (int i=1; i<IDIM; i++)
			{
				// Inside a five-sample vector each sample depends on at most the four before it,
				// so only ao_bsf[0..3] are needed here.
				double t=gain_vector[i]-t3*ao_bsf[3]-t2*ao_bsf[2]-t1*ao_bsf[1]-t0*ao_bsf[0];
				t3=t2;
				t2=t1;
				t1=t0;
				t0=t;
				// Sample i goes to delay[4-i], so index 0 of the delay line holds the newest
				// sample.
				synthesis_filter.delay[IDIM-1-i]+=t;
			}

			for (j=0; j<IDIM; j++)
			{
				// Clamping to ±4095 keeps the decoder's ×8 output within short range; 5000 becomes
				// 4095.
				if (synthesis_filter.delay[j] > MAX)
					synthesis_filter.delay[j] = MAX;
				if (synthesis_filter.delay[j] < MIN)
					synthesis_filter.delay[j] = MIN;
			}
			for (j=0; j<IDIM; j++)
			{
				// This copy reverses the order, so quantized_speech gets the samples oldest first.
				quantized_speech[start_point+j] = synthesis_filter.delay[IDIM-1-j];
			}	
	}


	final void Adapter(g728_filter_ps psf, int history_len)
	{
			double[] rr = new double[LPC+1];
			double[] wnrs = new double[NPWSZ+IDIM];
			double[] facv = new double[LPC];

			// Decoder with postfilter: 240-240 = 0; without it: 240-105 = 135; encoder: 105-105 =
			// 0.
			int offset1=offset_quantized_speech-history_len;
			// The window always starts 105 samples before the offset: 135 in the decoder, 0 in the
			// encoder.
			int offset2=offset_quantized_speech-(NPWSZ+IDIM);	
			
			
			g728_utils.Clean(rr);
			
			g728_utils.Left_shift(quantized_speech, offset1,NFRSZ, history_len);
			g728_utils.Windowing(wnrs, 0, quantized_speech, offset2, BSF_wnr,NPWSZ+IDIM);
			for (int i =  0;i<=LPC; i++)
				recursive_bsf[i] *= 0.75;
			
			// Both groups of five calls fill blocks starting at 0, 11, 21, 31 and 41, covering all
			// LPC+1 = 51 entries, with different length arguments for the decayed sum and for rr.
			g728_utils.Corel_11(recursive_bsf, 0 ,wnrs, LPC, NFRSZ);
			g728_utils.Corel_10(recursive_bsf, 11, wnrs, LPC, NFRSZ, 11);
			g728_utils.Corel_10(recursive_bsf, 21, wnrs, LPC, NFRSZ, 21);
			g728_utils.Corel_10(recursive_bsf, 31, wnrs, LPC, NFRSZ, 31);
			g728_utils.Corel_10(recursive_bsf, 41, wnrs, LPC, NFRSZ, 41);
			g728_utils.Corel_11(rr, 0, wnrs, LPC+NFRSZ, NONR);
			g728_utils.Corel_10(rr, 11, wnrs, LPC+NFRSZ, NONR, 11);
			g728_utils.Corel_10(rr, 21, wnrs, LPC+NFRSZ, NONR, 21);
			g728_utils.Corel_10(rr, 31, wnrs, LPC+NFRSZ, NONR, 31);
			g728_utils.Corel_10(rr, 41, wnrs, LPC+NFRSZ, NONR, 41);

			for (int i =0;i<=LPC; i++)
				rr[i] += recursive_bsf[i];
			// Raises lag 0 by 1/256; 1000 becomes 1003.90625.
			rr[0] *= WNCF;

			double norm;	
			double[]wneec=new double[1];
			
			wneec[0] = psf.tiltz/TILTF;
			// A zero last correlation skips both solves; norm 0 then leaves a_inverse, an_bsf and
			// test_bsf untouched.
			if (rr[LPC] != 0.0)
				norm=g728_utils.Levdur_10(facv, rr, wneec);
			else
				norm = 0.0;
			psf.tiltz = wneec[0]*TILTF;
			
			if (norm != 0.0)
			{
				for (int k=0;k<LPCW; k++)
				{
					// The first LPCW = 10 coefficients of the 10th order solve go to the
					// postfilter.
					psf.a_inverse[k]=facv[k];
				}
				
				
				// the 10th order solution in facv is extended to the full order
				if (g728_utils.Levdur_50(facv, rr, norm)!=0.0)
				{
					for (int k=0; k<LPC ; k++)
					{
						// Only the 50th order result is scaled and stored; ao_bsf stays unchanged
						// until the caller swaps.
						an_bsf[k]=BSF_facv[k]*facv[k];

					}
					test_bsf = 1;
				}
				else
					test_bsf = 0;
			}
	}

	/**
	 * Same steps as the overload above, but the 10th order coefficients go to a_inverse and the
	 * tilt to wneec[0], both supplied by the caller.
	 */
	final void Adapter(double[]a_inverse,double []wneec,int history_len)
	{
			double[] rr = new double[LPC+1];
			double[] wnrs = new double[NPWSZ+IDIM];
			double[] facv = new double[LPC];

			int offset1=offset_quantized_speech-history_len;
			int offset2=offset_quantized_speech-(NPWSZ+IDIM);	
			
			
			g728_utils.Clean(rr);
			
			g728_utils.Left_shift(quantized_speech, offset1,NFRSZ, history_len);
			g728_utils.Windowing(wnrs, 0, quantized_speech, offset2, BSF_wnr,NPWSZ+IDIM);
			for (int i =  0;i<LPC+1; i++)
				recursive_bsf[i] *= 0.75;
			
			g728_utils.Corel_11(recursive_bsf, 0 ,wnrs, LPC, NFRSZ);
			g728_utils.Corel_10(recursive_bsf, 11, wnrs, LPC, NFRSZ, 11);
			g728_utils.Corel_10(recursive_bsf, 21, wnrs, LPC, NFRSZ, 21);
			g728_utils.Corel_10(recursive_bsf, 31, wnrs, LPC, NFRSZ, 31);
			g728_utils.Corel_10(recursive_bsf, 41, wnrs, LPC, NFRSZ, 41);
			g728_utils.Corel_11(rr, 0, wnrs, LPC+NFRSZ, NONR);
			g728_utils.Corel_10(rr, 11, wnrs, LPC+NFRSZ, NONR, 11);
			g728_utils.Corel_10(rr, 21, wnrs, LPC+NFRSZ, NONR, 21);
			g728_utils.Corel_10(rr, 31, wnrs, LPC+NFRSZ, NONR, 31);
			g728_utils.Corel_10(rr, 41, wnrs, LPC+NFRSZ, NONR, 41);

			for (int i =0;i<=LPC; i++)
				rr[i] += recursive_bsf[i];
			rr[0] *= WNCF;

			
			double norm;	
			double[] wneec_scaled = new double[1];
			
			// wneec[0] is read before the solve and overwritten after it, so it must hold the
			// previous tilt on entry.
			wneec_scaled[0] = wneec[0]/TILTF;
			if (rr[LPC] != 0.0)
				norm=g728_utils.Levdur_10(facv, rr, wneec_scaled);
			else
				norm = 0.0;
			wneec[0]= wneec_scaled[0]*TILTF;
			
			if (norm != 0.0)
			{
				for (int k=0;k<LPCW; k++)
				{
					a_inverse[k]=facv[k];
				}
				
				
				// the 10th order solution in facv is extended to the full order
				if (g728_utils.Levdur_50(facv, rr, norm)!=0.0)
				{
					for (int k=0; k<LPC ; k++)
					{
						an_bsf[k]=BSF_facv[k]*facv[k];

					}
					test_bsf = 1;
				}
				else
					test_bsf = 0;
			}
	}
}
