/*
 * Encodes five samples per call. The samples pass through pwf.PWFilter, a target is formed from
 * the backward filter and the reciprocal of the predicted gain, and the codebook picks an index.
 * The excitation for that index then updates the gain and filter memories through the same
 * Excitation and Update calls the decoder makes. A phase counter 0..3 chooses which adaptation
 * follows.
 */
package priraTix.g728;

final class g728_encoder
	implements Constants,g728_constants
{

	double[] 	 quantized_speech = new double[NPWSZ + NFRSZ + IDIM];
	double[]  	 ao_bsf = new double[LPC];
	double[]  	 an_bsf = new double[LPC];
	int       	 count = 0;
	g728_gain 	 gain;
	g728_codebook 	 codebook;
	g728_filter_bs  bsf;
	g728_filter_pw   pwf;




	g728_encoder()
	{
		g728_utils.Clean(ao_bsf);
		g728_utils.Clean(an_bsf);
		g728_utils.Clean(quantized_speech);
		bsf=new g728_filter_bs(quantized_speech,NPWSZ+IDIM,an_bsf,ao_bsf);
		pwf=new g728_filter_pw();
		gain=new g728_gain();
		codebook=new g728_codebook();
		g728_utils.SetValue(gain.gain_filter.delay,-32.0);
	}


	final void reset()
	{
		count = 0;
		g728_utils.Clean(ao_bsf);
		g728_utils.Clean(an_bsf);
		g728_utils.Clean(quantized_speech);
		bsf.reset();
		pwf.reset();
		gain.reset();
		codebook.reset();
		g728_utils.SetValue(gain.gain_filter.delay,-32.0);	
	}







	final short encode(short[] data_frame, int dfo)
	{
		g728_utils.validateData(data_frame,dfo);

		double[] aw_frame = new double[IDIM];
		double[] wght_target = new double[IDIM];
		double[] gain_vector = new double[IDIM];
		double[] wneec = new double[1];
		double[] aw_inverse = new double[LPCW];

		int i=count;
		// The write position in present_speech runs two vectors ahead: i=0 gives 10, i=2 gives 0,
		// and i=3 gives 5.
		int forward_bnd = IDIM*((i+2)&3);
		
		
		for (int j=0; j<IDIM; j++)
			pwf.present_speech[forward_bnd+j]=data_frame[dfo + j]*0.125;

		
		pwf.PWFilter(aw_frame, forward_bnd);
		
		
		double r_gain = gain.Predict();
		
		
		pwf.Target(wght_target, aw_frame, bsf, 1.0/r_gain);


		int s_index;
		
		s_index = codebook.Index(wght_target);
		
		g728_codebook.Excitation(gain_vector, s_index, r_gain);
		
		
		gain.Update(gain_vector);
		
		
		pwf.Update(bsf,IDIM*i, gain_vector);

		// the adaptation steps below follow the phase of the vector just coded
		count=(i+1)&3;
		if (i == 0)
		{
			gain.Adapter();
		}
		else if (i == 1)
		{
			pwf.Adapter();
			if (bsf.test_bsf == 1)
			{
				double[] temp = bsf.ao_bsf;
				bsf.ao_bsf = bsf.an_bsf;
				bsf.an_bsf = temp;
			}
			// The impulse response and codebook convolution are redone only when either filter
			// took new coefficients.
			if ((bsf.test_bsf == 1) || (pwf.test_pwf == 1))
			{
				pwf.Impulse_vcalv(codebook, bsf);
				codebook.Shape_convolution();
			}
		}
		else if (i == 3)
		{
			bsf.Adapter(aw_inverse, wneec, NPWSZ+IDIM);	
		}
		
		return((short)s_index);
	}
}
