/*
 * Decodes one codeword per call into five samples. The index and the predicted gain give an
 * excitation vector, the synthesis filter turns it into speech in quantized_speech, and an
 * optional postfilter shapes the output. A phase counter cycling 0..3 decides which adaptation
 * runs after each vector, so calls must follow stream order.
 */
package priraTix.g728;

final class g728_decoder
	implements Constants,g728_constants
{
	boolean 	postfilter;
	/**
	 * Holds 240 history samples followed by the current four vectors at 240..259.
	 */
	double[] 	quantized_speech = new double[260];
	double[] 	ao_bsf = new double[LPC];
	double[] 	an_bsf = new double[LPC];
	int 		count;

	g728_gain 	gain;
	g728_filter_bs	bsf;
	g728_filter_ps	psf;





	g728_decoder(boolean post_filter)
	{
		postfilter = post_filter;
		count = 0;
		g728_utils.Clean(ao_bsf);
		g728_utils.Clean(quantized_speech);
		bsf = new g728_filter_bs(quantized_speech,240,an_bsf,ao_bsf);
		psf = new g728_filter_ps(quantized_speech,240);
		gain = new g728_gain();
		g728_utils.SetValue(gain.gain_filter.delay,-32.0);
	}






	final void reset(boolean post_filter)
	{
		postfilter = post_filter;
		count = 0;
		g728_utils.Clean(ao_bsf);
		g728_utils.Clean(an_bsf);
		g728_utils.Clean(quantized_speech);
		bsf.reset();
		psf.reset();
		gain.reset();
		g728_utils.SetValue(gain.gain_filter.delay,-32.0);	
	}





	final void decode(short[] data_frame, int dfo, short index)
	{
		g728_utils.validateData(data_frame,dfo);
		double[] gain_vector = new double[IDIM];
		double[] signal_vector = new double[IDIM];
		
		// i keeps the vector's phase inside the frame; the adaptation steps below use it
		int i = count;
		// Passed to bsf.Adapter as the history length: 240 with postfilter, 105 without.
		int start_point = postfilter ? 240:NPWSZ+IDIM;
		
		
		g728_codebook.Excitation(gain_vector, index, gain.Predict());
		
		
		gain.Update(gain_vector);
				
		bsf.Reconstruct_speech(gain_vector, 240 + i*IDIM);
		
		// Phase after i; 3 wraps to 0, so four calls make one frame.
		count = (i+1) & 3;
		if (postfilter)
		{
			psf.Inverse_filter(psf.offset_d+NPWSZ-NFRSZ+((i+1)&3)*IDIM,240+i*IDIM);
			if (i == 2)
				psf.Adapter(240+i*IDIM);
			if (i == 0)
				psf.Coeff_calculate();
			
			psf.Postfilter(signal_vector,240+i*IDIM);

			double scaled;
			for (int j = 0; j < IDIM; j++)
			{
				// Example: 4096.1 scales to 32768.8 and clamps to 32767; 100.3 gives 802.4+0.5,
				// which the cast truncates to 802.
				scaled = signal_vector[j]*8.0;
				if (scaled > 0.0)
					if (scaled > 32767.0)
						data_frame[dfo + j] = 32767;
					else
						data_frame[dfo + j] = (short) (scaled + 0.5);
				else
					if (scaled < -32768.0)
						data_frame[dfo + j] = -32768;
					else
						data_frame[dfo + j] = (short) (scaled - 0.5);
			}
		}
		else
		{
			for (int j=0; j<IDIM; j++)
			{
				// Reconstruct_speech clamps to ±4095, so ×8 stays within ±32760 and needs no clamp
				// here.
				if (quantized_speech[240+i*IDIM+j] > 0.0)
					data_frame[dfo +j] = (short) (quantized_speech[240+i*IDIM+j]*8.0 + 0.5);
				else
					data_frame[dfo +j] = (short) (quantized_speech[240+i*IDIM+j]*8.0 - 0.5);
			}
		}
		
		if (i == 0)
		{
			gain.Adapter();
		}
		else if (i == 1)
		{
			// Coefficients solved at phase 3 take effect only here, so the vectors at phases 0 and
			// 1 still use the old ones.
			if (bsf.test_bsf == 1)
			{
				double[] temp = bsf.ao_bsf;
				bsf.ao_bsf=bsf.an_bsf;
				bsf.an_bsf=temp;
			}
		}
		else if (i==3)
		{
			bsf.Adapter(psf, start_point);
		}
	}	
}
