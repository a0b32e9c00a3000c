/*
 * Encodes 80-sample blocks of 16-bit PCM into G.729 code frames, and keeps the filter, speech, LP
 * and taming state that links each frame to the next. The core encode(G729Code, short[]) filters
 * the block into two 40-sample halves and runs LP analysis and LSP quantization once per frame.
 * Then, for each subframe, it computes the impulse response and target, searches the adaptive
 * codebook, applies gain taming, searches the fixed codebook and quantizes the gains, writing that
 * subframe's codes into the G729Code. The other encode overloads copy, check and loop over frames
 * before calling the core. The constructor and reset set the same start values and bind the
 * encoder's own arrays and filters into the shared speech, lp and filters objects that the helper
 * classes receive.
 */
package priraTix.g729;

/**
 * Each call reads the history left by the previous one, so the frames of one stream must pass
 * through one instance in order.
 */
final class g729_encoder implements g729_constants{
    private g729_preproc_filter preproc;
    private g729_sinthesis_filter sinthesis;
    private g729_sinthesis_filter error;
    private g729_sinthesis_filter weghted_sinthesis_zero;
    private g729_sinthesis_filter weghted_sinthesis_pole;
    private g729_sinthesis_filter weghted_zero;
    private g729_sinthesis_filter weghted_pole;
    private g729_encode_filters filters;
    private g729_encode_speech speech;
    private g729_encode_lp lp;
    /**
     * Six 40-sample buffers that speech refers to; encode rotates speech's references among them
     * after each frame instead of copying samples, so from the second frame on speech's slot names
     * no longer match these field names.
     */
    private float []past_subframe_3 = new float[40];
    private float []past_subframe_2 = new float[40];
    private float []past_subframe_1 = new float[40];
    private float []present_subframe_1 = new float[40];
    private float []present_subframe_2 = new float[40];
    private float []future_subframe = new float[40];
    /**
     * After each frame the last 144 of these 224 entries are slid to the front.
     */
    private float []weighted_speech = new float[224];
    private float []excitation = new float[194];
    /**
     * Only q_quant_past_subframe_2 gets start values; encode swaps lp's references to these two
     * arrays every frame.
     */
    private float []q_quant_past_subframe_2 = new float[10];
    private float []q_quant_present_subframe_2 = new float[10];
    private float []l_quant_past_frame_4 = new float[10];
    private float []l_quant_past_frame_3 = new float[10];
    private float []l_quant_past_frame_2 = new float[10];
    private float []l_quant_past_frame_1 = new float[10];
    /**
     * Taming history of four entries, started at 1.0, read by g729_test_err and updated by
     * g729_update_exc_err after each subframe.
     */
    private float[] exc_err = new float[4];

    /**
     * Expects one 80-sample frame at pcm[0]: samples 0..39 are filtered into present_subframe_2
     * and 40..79 into future_subframe. A new internal object holds this frame's working values, so
     * only speech, lp, filters and exc_err carry into the next frame; extra is also recreated per
     * frame.
     */
    public final void encode(G729Code code,short pcm[]) {
        // value carried between the two fixed codebook searches, starts at 30
        int   extra[] = {30};
        g729_encode_internal internal=new g729_encode_internal();
        {
            g729_utils.validateData(pcm, 0);
            // Both halves take the same filters object, first half then second, in sample order.
            g729_preprocessor.g729_preproc_filter(speech.present_subframe_2,
                    pcm, 0, filters);
            g729_preprocessor.g729_preproc_filter(speech.future_subframe,
                    pcm, 40, filters);
        }

        /* lp analysis */
        g729_lpc.g729_lp_analysis(lp, speech);
        /* quantize lsp parameters and interpolate */
        g729_qualsp.g729_qua_lsp_encode(lp, code);

        // Both this interpolation and the quantized one below read the previous frame's
        // second-subframe set, so they must run before the swap and copy further down turn the
        // current set into the past set.
        g729_common.g729_lsp_interpolation(lp.q_present_subframe_1,
                lp.q_past_subframe_2, lp.q_present_subframe_2);
        g729_common.g729_LSP2LP(internal.a_subframe1,
                lp.q_present_subframe_1);


        g729_common.g729_lsp_interpolation(lp.q_quant_present_subframe_1,
                lp.q_quant_past_subframe_2, lp.q_quant_present_subframe_2);
        g729_common.g729_LSP2LP(internal.a_quant_subframe1,
                lp.q_quant_present_subframe_1);
        // The second subframe uses the frame's quantized set directly, with no interpolation.
        g729_common.g729_LSP2LP(internal.a_quant_subframe2,
                lp.q_quant_present_subframe_2);
        // Swaps references instead of copying: the current quantized set becomes next frame's past
        // set, and the old past array becomes the next present array.
        float []temp_array=lp.q_quant_past_subframe_2;
        lp.q_quant_past_subframe_2=lp.q_quant_present_subframe_2;
        lp.q_quant_present_subframe_2=temp_array;
        // The unquantized set is copied rather than swapped, so lp.q_past_subframe_2 and
        // lp.q_present_subframe_2 stay distinct arrays.
        for (int j = 0; j < 10; j++)
            lp.q_past_subframe_2[j] = lp.q_present_subframe_2[j];

        /* first subframe */
        g729_pwf.g729_pwf(lp, speech, internal, filters);
        // The open-loop pitch estimate is taken once per frame from the weighted speech, before
        // either subframe.
        internal.T_opt = g729_pitch.g729_opla(speech.weighted_speech);

        g729_pitch.g729_impulse_response(internal,
                internal.a_quant_subframe1,
                internal.a_gamma1_subframe1,
                internal.a_gamma2_subframe1);

        g729_pitch.g729_target_1(internal, speech, filters);



        
        {
        	g729_pitch.g729_ad_cod_search_1(code, internal,
        			speech);
        }

        /* adaptive codebook gain */
        g729_pitch.g729_adcb_gain(internal);
        /* taming: limit the pitch gain */
        internal.taming = g729_pitch.g729_test_err(exc_err, internal.T1,
                internal.frac_T1);
        // Clamps gp only when g729_test_err returned 1 and gp exceeds 0.9499512; for example gp
        // 1.2 becomes 0.9499512, while gp 0.8, or any gp when taming is 0, is left as it is.
        if (internal.taming == 1) if (internal.gp > 0.9499512f) {
            internal.gp = 0.9499512f;
        }
        // The same one-element extra array reaches both subframes' searches, so a value left by the
        // first is seen by the second.
        g729_acelpco.g729_fc_search(internal, internal.T1,
                speech.past_quan_gp, extra);

        /* gain quantization */
        g729_quagain.g729_qua_gain(internal, speech);

        /* store the codes of the first subframe */
        {
            // These must be copied out now, because the second subframe's searches and gain
            // quantization reuse internal.C, S, GA and GB.
            code.setC1(internal.C);
            code.setS1(internal.S);
            code.setGA1(internal.GA);
            code.setGB1(internal.GB);
        }

        /* update memory*/

        g729_quagain.g729_memory_update(speech, internal, filters,
                internal.a_quant_subframe1, speech.present_subframe_1);
        /* update taming error */
        g729_pitch.g729_update_exc_err(exc_err, internal.gp_quan, internal.T1);

        /* second subframe*/
        g729_pitch.g729_impulse_response(internal,
                internal.a_quant_subframe2,
                internal.a_gamma1_subframe2,
                internal.a_gamma2_subframe2);

        // From here on, internal holds the second subframe's values; T1 and the first subframe's
        // codes are no longer read.
        g729_pitch.g729_target_2(internal, speech, filters);

        {
        	g729_pitch.g729_ad_cod_search_2(code, internal,
        			speech);
        }

        /* adaptive codebook gain */

        g729_pitch.g729_adcb_gain(internal);

        /* taming: limit the pitch gain */
        internal.taming = g729_pitch.g729_test_err(exc_err, internal.T2,
                internal.frac_T2);
        // Same clamp as in the first subframe, but exc_err now includes the update made after the
        // first subframe.
        if (internal.taming == 1) if (internal.gp > 0.9499512f) {
            internal.gp = 0.9499512f;
        }

        g729_acelpco.g729_fc_search(internal, internal.T2,
                speech.past_quan_gp, extra);

        /* gain quantization */
        g729_quagain.g729_qua_gain(internal, speech);
        // Fills the slots with suffix 2 and leaves the first subframe's values in code untouched.
        code.setC2(internal.C) ;
        code.setS2(internal.S) ;
        code.setGA2(internal.GA) ;
        code.setGB2(internal.GB) ;

        /*   update memory          */
        g729_quagain.g729_memory_update(speech, internal, filters,
                internal.a_quant_subframe2, speech.present_subframe_2);
        /* update taming error */
        g729_pitch.g729_update_exc_err(exc_err, internal.gp_quan, internal.T2);
        /* switch to next frame */
        float[]pastSubframe3=speech.past_subframe_3;
        // Rotates the buffers by one frame: the two halves just encoded become past_subframe_1 and
        // present_subframe_1, and older history moves to past_subframe_2 and past_subframe_3. The
        // two oldest arrays, held aside first so neither is lost, become present_subframe_2 and
        // future_subframe, which receive the next frame's filtered input.
        float[]pastSubframe2=speech.past_subframe_2;
        speech.past_subframe_3=speech.past_subframe_1;
        speech.past_subframe_2=speech.present_subframe_1;
        speech.past_subframe_1=speech.present_subframe_2;
        speech.present_subframe_1=speech.future_subframe;
        speech.present_subframe_2=pastSubframe3;
        speech.future_subframe=pastSubframe2;
        // Slides weighted speech left by one frame: entries 80..223 move to 0..143. Copying upward
        // in index order is correct because each source lies ahead of its destination.
        float []weighted=speech.weighted_speech;
        for(int i=0;i<144;i++)
        	weighted[i]=weighted[i+80];
    }
    /**
     * offset indexes data and dataOffset indexes pcm; for example, frames 3 with both at 0 reads
     * pcm at 0, 80 and 160 and writes codes at 0, CODEFRAMESIZE and 2*CODEFRAMESIZE.
     */
    public void encode(byte[]data,int offset,short [] pcm,int dataOffset,int frames){
    	int dataOff=dataOffset;
        int offs=offset;
        for(int i=0;i<frames;i++){
            encode(data,offs,pcm,dataOff);
            dataOff+=80;
            offs+=CODEFRAMESIZE;
        }
    }
    public void encode(G729Code[] codes,short [] pcm,int offset,int frames){
    	// Throws G729Exception(1) before encoding any frame if codes is too short; frame i fills
    	// codes[i] from pcm at offset + 80*i.
    	if(codes.length<frames)throw new G729Exception(1);
        int dataOff=offset;
        for(int i=0;i<frames;i++){
            encode(codes[i], pcm, dataOff);
            dataOff+=80;
        }
    }
    /**
     * Checks the output position and the input block, encodes into a new G729Code, then copies
     * CODEFRAMESIZE bytes of its data into data at offset.
     */
    public void encode(byte[]data,int offset,short [] pcm,int dataOffset){
        G729Code code=new G729Code();
        g729_utils.validateCode(data, offset);
        g729_utils.validateData(pcm, dataOffset);
        encode(code, pcm,dataOffset);
        System.arraycopy(code.getData(), 0,data, offset, CODEFRAMESIZE);        
    }
    public void encode(G729Code code,short pcm[],int offset){
        // Copies the 80 samples into a new array so the core encode reads the frame from index 0
        // and never receives pcm itself.
        short[]data=new short[80];
        g729_utils.validateData(pcm, offset);
        System.arraycopy(pcm, offset,data,0, 80);
        encode(code,data);
    }
    /**
     * Restores the start state: it repeats the constructor's setup, and also zeroes the filter
     * delay lines, four subframe buffers, the first 144 weighted-speech and first 154 excitation
     * entries and lp.a_subframe2, and sets speech.U to -14. It rebinds speech's buffers and lp's
     * quantized LSP arrays to the fields in their first order, undoing the rotations and swaps
     * made by encode.
     */
    public final void reset(){
        preproc.a0 = 0.46363717f;
        preproc.a1 = -0.92724705f;
        preproc.a2 = 0.46363717f;
        preproc.b1 = 1.9059465f;
        preproc.b2 = -0.9114024f;
        // Zeroing x1, x2, y1 and y2 clears the filter history; the coefficients match the
        // constructor's.
        preproc.x1 = 0.0f;
        preproc.x2 = 0.0f;
        preproc.y1 = 0.0f;
        preproc.y2 = 0.0f;
        
        g729_utils.g729_set_0(sinthesis.delay,0,10);
        g729_utils.g729_set_0(error.delay,0,10);
        g729_utils.g729_set_0(weghted_sinthesis_zero.delay,0,10);
        g729_utils.g729_set_0(weghted_sinthesis_pole.delay,0,10);
        g729_utils.g729_set_0(weghted_zero.delay,0,10);
        g729_utils.g729_set_0(weghted_pole.delay,0,10);
        g729_utils.g729_set_0(past_subframe_3,0,40);
        g729_utils.g729_set_0(past_subframe_2,0,40);
        g729_utils.g729_set_0(past_subframe_1,0,40);
        g729_utils.g729_set_0(present_subframe_1,0,40);
        g729_utils.g729_set_0(weighted_speech,0,144);
        g729_utils.g729_set_0(excitation,0,154);
        speech.U[0]=speech.U[1]=speech.U[2]=speech.U[3]=-14.0f;
        speech.past_quan_gp = 0.2000122f;
        g729_utils.g729_set_0(lp.a_subframe2,0,10);
        

        // Starts all three LSP sets at cos(step*(i+1)); with step 0.28559935 that gives about
        // 0.9595 for i=0, falling to about -0.9595 for i=9.
        float []q_quant_past_subframe_2=this.q_quant_past_subframe_2;
        float []q_present_subframe_2=lp.q_present_subframe_2;
        float []q_past_subframe_2=lp.q_past_subframe_2;
        float step=0.28559935f;
        float val;
        for(int i=0;i<10;i++){
        	val=(float)Math.cos(step*(i+1));
        	q_quant_past_subframe_2[i]
        	        =q_present_subframe_2[i]
        	                =q_past_subframe_2[i]
        	                        =val;
        }
        float []l_quant_past_frame_4=this.l_quant_past_frame_4;
        float []l_quant_past_frame_3=this.l_quant_past_frame_3;
        float []l_quant_past_frame_2=this.l_quant_past_frame_2;        
        float []l_quant_past_frame_1=this.l_quant_past_frame_1;
        // The LSF histories get the angles themselves, step*(i+1), from about 0.2856 up to about
        // 2.856.
        for(int i=0;i<10;i++){
        	val=step*(i+1);
        	l_quant_past_frame_1[i]
        	    =l_quant_past_frame_2[i]
        	    =l_quant_past_frame_3[i]
        	    =l_quant_past_frame_4[i]
        	    =val;
        }
        // Fills 20 entries: entry i+10*j is (1 - g729_fg_sum[i+10*j]) * l_quant_past_frame_2[i];
        // for example entry 10 uses g729_fg_sum[10] and l_quant_past_frame_2[0], about 0.2856.
        for(int j=0,jm;j<2;j++){
            for(int i=0;i<10;i++){
                lp.fg_l_quant_sum[i+(jm=j*10)] = (1.0f-g729_tables.g729_fg_sum[i+jm])*l_quant_past_frame_2[i];
            }
        }

        lp.past_lar[1] = lp.past_lar[0] = 0.0f;
        lp.rc1=lp.rc0 = 0.0f;
        lp.flat = 1;
        // The helpers reach these filter objects through filters, not through the encoder's
        // fields.
        filters.preproc=preproc;
        filters.sinthesis=sinthesis;
        filters.error=error;
        filters.weghted_sinthesis_zero=weghted_sinthesis_zero;
        filters.weghted_sinthesis_pole=weghted_sinthesis_pole;
        filters.weghted_zero=weghted_zero;
        filters.weghted_pole=weghted_pole;

        // Needed because encode rotates these references every frame.
        speech.past_subframe_3=past_subframe_3;
        speech.past_subframe_2=past_subframe_2;
        speech.past_subframe_1=past_subframe_1;
        speech.present_subframe_1=present_subframe_1;
        speech.present_subframe_2=present_subframe_2;
        speech.future_subframe=future_subframe;
        speech.weighted_speech=weighted_speech;
        speech.excitation=excitation;
        lp.q_quant_past_subframe_2=q_quant_past_subframe_2;
        lp.q_quant_present_subframe_2=q_quant_present_subframe_2;
        lp.l_quant_past_frame_4=l_quant_past_frame_4;
        lp.l_quant_past_frame_3=l_quant_past_frame_3;
        lp.l_quant_past_frame_2=l_quant_past_frame_2;
        lp.l_quant_past_frame_1=l_quant_past_frame_1;
        exc_err[3]=exc_err[2]=exc_err[1]=exc_err[0]=1.0f;

    }
    /**
     * Sets the same start values as reset but leaves filter delays, speech.U and lp.a_subframe2 as
     * the helper classes create them; the encoder's own new float arrays are already zero in Java.
     */
    public g729_encoder(){
        preproc=new g729_preproc_filter();
        sinthesis=new g729_sinthesis_filter();
        error=new g729_sinthesis_filter();
        weghted_sinthesis_zero=new g729_sinthesis_filter();
        weghted_sinthesis_pole=new g729_sinthesis_filter();
        weghted_zero=new g729_sinthesis_filter();
        weghted_pole=new g729_sinthesis_filter();
        filters=new g729_encode_filters();
        speech=new g729_encode_speech();
        lp=new g729_encode_lp();

        preproc.a0 = 0.46363717f;
        preproc.a1 = -0.92724705f;
        preproc.a2 = 0.46363717f;
        preproc.b1 = 1.9059465f;
        preproc.b2 = -0.9114024f;
        preproc.x1 = 0.0f;
        preproc.x2 = 0.0f;
        preproc.y1 = 0.0f;
        preproc.y2 = 0.0f;
        speech.past_quan_gp = 0.2000122f;

        float []q_quant_past_subframe_2=this.q_quant_past_subframe_2;
        float []q_present_subframe_2=lp.q_present_subframe_2;
        float []q_past_subframe_2=lp.q_past_subframe_2;
        float step=0.28559935f;
        float val;
        for(int i=0;i<10;i++){
        	val=(float)Math.cos(step*(i+1));
        	q_quant_past_subframe_2[i]
        	        =q_present_subframe_2[i]
        	                =q_past_subframe_2[i]
        	                        =val;
        }
        float []l_quant_past_frame_4=this.l_quant_past_frame_4;
        float []l_quant_past_frame_3=this.l_quant_past_frame_3;
        float []l_quant_past_frame_2=this.l_quant_past_frame_2;        
        float []l_quant_past_frame_1=this.l_quant_past_frame_1;
        for(int i=0;i<10;i++){
        	val=step*(i+1);
        	l_quant_past_frame_1[i]
        	    =l_quant_past_frame_2[i]
        	    =l_quant_past_frame_3[i]
        	    =l_quant_past_frame_4[i]
        	    =val;
        }
        for(int j=0,jm;j<2;j++){
            for(int i=0;i<10;i++){
                lp.fg_l_quant_sum[i+(jm=j*10)] = (1.0f-g729_tables.g729_fg_sum[i+jm])*l_quant_past_frame_2[i];
            }
        }

        lp.past_lar[1] = lp.past_lar[0] = 0.0f;
        lp.rc1=lp.rc0 = 0.0f;
        lp.flat = 1;
        filters.preproc=preproc;
        filters.sinthesis=sinthesis;
        filters.error=error;
        filters.weghted_sinthesis_zero=weghted_sinthesis_zero;
        filters.weghted_sinthesis_pole=weghted_sinthesis_pole;
        filters.weghted_zero=weghted_zero;
        filters.weghted_pole=weghted_pole;

        speech.past_subframe_3=past_subframe_3;
        speech.past_subframe_2=past_subframe_2;
        speech.past_subframe_1=past_subframe_1;
        speech.present_subframe_1=present_subframe_1;
        speech.present_subframe_2=present_subframe_2;
        speech.future_subframe=future_subframe;
        speech.weighted_speech=weighted_speech;
        speech.excitation=excitation;
        lp.q_quant_past_subframe_2=q_quant_past_subframe_2;
        lp.q_quant_present_subframe_2=q_quant_present_subframe_2;
        lp.l_quant_past_frame_4=l_quant_past_frame_4;
        lp.l_quant_past_frame_3=l_quant_past_frame_3;
        lp.l_quant_past_frame_2=l_quant_past_frame_2;
        lp.l_quant_past_frame_1=l_quant_past_frame_1;
        exc_err[3]=exc_err[2]=exc_err[1]=exc_err[0]=1.0f;
    }
}
