/*
 * Searches the fixed algebraic codebook for one subframe. It places four signed unit pulses on
 * interleaved tracks of positions spaced five apart, writes the excitation to E.c and packs the
 * pulse choice into E.S and E.C. g729a_fc_search reads the impulse response, target, filtered
 * adaptive vector and pitch gain from the shared g729a_encode_internal object and derives the
 * backward-filtered target. It then calls g729a_cor_h to fill a flat 616-float correlation table
 * before the pulse search. Each candidate set is scored as squared correlation over half energy,
 * and T0 and beta shape both the scoring response and the final excitation.
 */
package priraTix.g729a;

final class g729a_acelp_co implements g729a_constants{
	/*--------------------------------------------------------------------*
	 * g729a_fc_search()                                                  *
	 * ~~~~~~~~~~~                                                        *
	 * Algebraic (fixed) codebook search: 4 pulses in 40 positions.       *
	 *--------------------------------------------------------------------*/

	static void g729a_fc_search(g729a_encode_internal E, int T0, float beta) {
		float[] code = E.c; /* (o): algebraic (fixed) codebook excitation */
		float h[] = E.h; /* Impulse response of filters      */
		float xn[] = E.x; /* Target vector                    */
		float y[] = E.y; /* Filtered adaptive codebook       */
		// Holds the target minus the scaled adaptive contribution in reversed order, so filtering
		// it forward with g729a_IIR and reversing the result gives the backward-filtered target.
		float dn_rev[] = new float[L_SUBFR]; /* Time-reversed target for backward filtering */
		float dn[] = new float[L_SUBFR]; /* Correlation between target and h[] */
		float dn2[] = new float[L_SUBFR]; /* Backward filtered target */
		float h2[] = new float[L_SUBFR]; /* Impulse response with pitch sharpening */
		float dn_sign[] = new float[L_SUBFR]; /* Sign of dn[] */
		float gp = E.gp; /* Gain of pitch                    */
		// Five 8-entry diagonals plus nine 8x8 cross matrices: 5*8 + 9*64 = 616 floats, laid out
		// at the offsets below.
		float rr[] = new float[616]; /* Correlations <h[],h[]> */
		float tmp_vect[] = new float[8];
		float ps1 = 0.0F;
		int ix = 0;
		int ia = 0;
		int ib = 0;
		int ip0 = 0;
		int ip1 = 0;
		int ip2 = 0;
		int ip3 = 0;

		/* Index of each position inside its track (position / 5) */
		int[] track_fcd = new int[] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1,
			2, 2, 2, 2, 2, 3, 3, 3, 3, 3,
			4, 4, 4, 4, 4, 5, 5, 5, 5, 5,
			6, 6, 6, 6, 6, 7, 7, 7, 7, 7 };

		g729a_sinthesis_filter stSyn = new g729a_sinthesis_filter();

		/* Offsets of the correlation matrices inside rr[] */
		int rri0i0 = 0;
		// In a cross matrix rriaib the row is the index of the track-a position and the column is
		// the index of the track-b position, so positions pa, pb sit at rriaib + 8*(pa/5) + pb/5.
		int rri1i1 = rri0i0 + 8;
		int rri2i2 = rri1i1 + 8;
		int rri3i3 = rri2i2 + 8;
		int rri4i4 = rri3i3 + 8;
		int rri0i1 = rri4i4 + 8;
		int rri0i2 = rri0i1 + 64;
		int rri0i3 = rri0i2 + 64;
		int rri0i4 = rri0i3 + 64;
		int rri1i2 = rri0i4 + 64;
		int rri1i3 = rri1i2 + 64;
		int rri1i4 = rri1i3 + 64;
		int rri2i3 = rri1i4 + 64;
		int rri2i4 = rri2i3 + 64;

		// Clamps beta to [SHARPMIN, SHARPMAX] before it is applied to h2, dn and the final
		// excitation.
		if (beta < SHARPMIN)
			beta = SHARPMIN;
		if (beta > SHARPMAX)
			beta = SHARPMAX;

		for (int i = 0; i < L_SUBFR; i++) {
			h2[i] = h[i];
		}
		// Because i ascends, h2[i - T0] has already been updated, so the sharpening repeats every
		// T0 samples; when T0 >= L_SUBFR nothing changes.
		for (int i = T0; i < L_SUBFR; i++) {
			h2[i] += beta * h2[i - T0];
		}

		/*------------------------------------------------------------------*
		 * Compute correlation of target vector with impulse response.      *
		 *------------------------------------------------------------------*/
		for (int i = 0; i < L_SUBFR; i++) {
			dn_rev[L_SUBFR - i - 1] = xn[i] - gp * y[i];
		}
		g729a_common.g729a_IIR(dn2, dn_rev, E.a_gamma, stSyn);
		for (int i = 0; i < L_SUBFR; i++)
			dn[i] = dn2[L_SUBFR - i - 1];
		for (int j = 0; j < L_SUBFR - T0; j++) {
			// Unlike h2, this reads dn[j + T0] before it is modified, since j ascends, so each dn
			// gains just one scaled copy from T0 later.
			dn[j] += beta * dn[j + T0];
		}
		/* Find sign for each pulse position */
		for (int j = 0; j < L_SUBFR; j++) {
			// Each position's pulse sign is fixed to the sign of dn; storing the magnitude lets
			// the search just add dn values, while g729a_cor_h folds the signs into rr.
			dn_sign[j] = dn[j] < 0.0F ? -1 : 1;
			dn[j] = Math.abs(dn[j]);
		}

		/* compute rr[i][j] correlations */
		g729a_cor_h(rr, h2, dn_sign);

		// psk/alpk keep the best score of the four searches; comparing alpk * sq > psk * alp tests
		// sq/alp > psk/alpk without dividing, and psk = -1 lets the first set win.
		float psk = -1.0F;
		float alpk = 1.0F;
		// These offsets select the matrices involving the track of pulse i3; they start on track 3
		// and are switched to track 4 after the first pass.
		int ptr_ri0i3 = rri0i3;
		int ptr_ri1i3 = rri1i3;
		int ptr_ri2i3 = rri2i3;
		int ptr_ri3i3 = rri3i3;

		/* main loop: pulse i3 on track 3, then on track 4 */
		for (int track = 3; track < 5; track++) {
			/* best pair i2,i3 using the two largest dn[] on track 2 */
			float sq = -1.0F;
			float alp = 1.0F;
			int prev = -1;
			// The second pass excludes the first maximum through prev, so i2 is tried at the two
			// track-2 positions with the largest dn.
			for (int pass = 0; pass < 2; pass++) {
				float max = -1.0F;
				for (int i2 = 2; i2 < L_SUBFR; i2 += 5) {
					if (dn[i2] > max && prev != i2) {
						max = dn[i2];
						ix = i2;
					}
				}
				prev = ix;
				int j2 = track_fcd[ix];
				float ps2 = dn[ix];
				float alp2 = rr[rri2i2 + j2];
				// p_23 walks row j2 of the i2-i3 matrix while p_33 walks the i3 diagonal as i3
				// steps by 5.
				int p_23 = ptr_ri2i3 + j2 * 8;
				int p_33 = ptr_ri3i3;
				for (int i3 = track; i3 < L_SUBFR; i3 += 5) {
					float ps = ps2 + dn[i3];
					float sq1 = ps * ps;
					float alp1 = alp2 + rr[p_23] + rr[p_33];
					p_23++;
					p_33++;
					if (alp * sq1 > sq * alp1) {
						sq = sq1;
						ps1 = ps;
						alp = alp1;
						ia = ix;
						ib = i3;
					}
				}
			}
			int ipa = ia;
			int ipb = ib;
			float ps23 = ps1;
			float alp23 = alp;

			/* best pair i0,i1 for the chosen i2,i3 */
			sq = -1.0F;
			alp = 1.0F;
			// tmp_vect caches, for each of the 8 i1 positions, its terms with the chosen i2 and i3
			// plus its own diagonal, so the i0-i1 loop only adds the i0-i1 term; stepping by 8
			// walks a column.
			int p_12 = rri1i2 + track_fcd[ipa];
			int p_13 = ptr_ri1i3 + track_fcd[ipb];
			int p_11 = rri1i1;
			int n = 0;
			for (int i1 = 1; i1 < L_SUBFR; i1 += 5) {
				tmp_vect[n] = rr[p_12] + rr[p_13] + rr[p_11];
				p_12 += 8;
				p_13 += 8;
				p_11++;
				n++;
			}
			int p_02 = rri0i2 + track_fcd[ipa];
			int p_03 = ptr_ri0i3 + track_fcd[ipb];
			int p_00 = rri0i0;
			int p_01 = rri0i1;
			// Exhaustive search over all 8 x 8 i0, i1 pairs; p_01 advances through the i0-i1
			// matrix row by row across both loops.
			for (int i0 = 0; i0 < L_SUBFR; i0 += 5) {
				float ps0 = ps23 + dn[i0];
				float alp0 = alp23 + rr[p_02] + rr[p_03] + rr[p_00];
				p_02 += 8;
				p_03 += 8;
				p_00++;
				int m = 0;
				for (int i1 = 1; i1 < L_SUBFR; i1 += 5) {
					float ps = ps0 + dn[i1];
					float sq1 = ps * ps;
					float alp1 = alp0 + rr[p_01] + tmp_vect[m];
					p_01++;
					m++;
					if (alp * sq1 > sq * alp1) {
						sq = sq1;
						alp = alp1;
						ia = i0;
						ib = i1;
					}
				}
			}
			if (alpk * sq > psk * alp) {
				psk = sq;
				alpk = alp;
				ip2 = ipa;
				ip3 = ipb;
				ip0 = ia;
				ip1 = ib;
			}

			/* best pair i3,i0 using the two largest dn[] on the i3 track */
			sq = -1.0F;
			alp = 1.0F;
			prev = -1;
			// Second search order: the two largest dn on the i3 track fix i3, the best i0 is found
			// for each, then i1 and i2 are searched exhaustively.
			for (int pass = 0; pass < 2; pass++) {
				float max = -1.0F;
				for (int i3 = track; i3 < L_SUBFR; i3 += 5) {
					if (dn[i3] > max && prev != i3) {
						max = dn[i3];
						ipa = i3;
					}
				}
				prev = ipa;
				int j3 = track_fcd[ipa];
				float ps3 = dn[ipa];
				float alp3 = rr[ptr_ri3i3 + j3];
				// p_3 walks column j3 of the i0-i3 matrix as i0 advances by 5.
				int p_3 = ptr_ri0i3 + j3;
				int p_0 = rri0i0;
				for (int i0 = 0; i0 < L_SUBFR; i0 += 5) {
					float ps = ps3 + dn[i0];
					float sq1 = ps * ps;
					float alp1 = alp3 + rr[p_3] + rr[p_0];
					p_3 += 8;
					p_0++;
					if (alp * sq1 > sq * alp1) {
						sq = sq1;
						ps1 = ps;
						alp = alp1;
						ia = ipa;
						ib = i0;
					}
				}
			}
			ix = ia;
			int i0b = ib;
			float ps03 = ps1;
			float alp03 = alp;

			/* best pair i1,i2 for the chosen i3,i0 */
			sq = -1.0F;
			alp = 1.0F;
			int p_23 = ptr_ri2i3 + track_fcd[ix];
			// p_02b walks row j0 of the i0-i2 matrix and p_23 column j3 of the i2-i3 matrix,
			// giving each i2 its terms with the fixed pulses in tmp_vect.
			int p_02b = rri0i2 + track_fcd[i0b] * 8;
			int p_22 = rri2i2;
			n = 0;
			for (int i2 = 2; i2 < L_SUBFR; i2 += 5) {
				tmp_vect[n] = rr[p_23] + rr[p_02b] + rr[p_22];
				p_23 += 8;
				p_02b++;
				p_22++;
				n++;
			}
			int p_13b = ptr_ri1i3 + track_fcd[ix];
			int p_01b = rri0i1 + track_fcd[i0b] * 8;
			int p_11b = rri1i1;
			int p_12b = rri1i2;
			for (int i1 = 1; i1 < L_SUBFR; i1 += 5) {
				float ps = ps03 + dn[i1];
				float alp1 = alp03 + rr[p_13b] + rr[p_01b] + rr[p_11b];
				p_13b += 8;
				p_01b++;
				p_11b++;
				int m = 0;
				for (int i2 = 2; i2 < L_SUBFR; i2 += 5) {
					float ps12 = ps + dn[i2];
					float sq1 = ps12 * ps12;
					float alp12 = alp1 + rr[p_12b] + tmp_vect[m];
					p_12b++;
					m++;
					if (alp * sq1 > sq * alp12) {
						sq = sq1;
						alp = alp12;
						ia = i1;
						ib = i2;
					}
				}
			}
			if (alpk * sq > psk * alp) {
				psk = sq;
				alpk = alp;
				ip3 = ix;
				ip0 = i0b;
				ip1 = ia;
				ip2 = ib;
			}

			/* switch to track 4 for pulse i3 */
			ptr_ri0i3 = rri0i4;
			ptr_ri1i3 = rri1i4;
			ptr_ri2i3 = rri2i4;
			ptr_ri3i3 = rri4i4;
		}

		/* Sign index S */
		E.S = (short) ((dn_sign[ip0] < 0.0F ? 0 : 1) + 2 * (dn_sign[ip1] < 0.0F ? 0 : 1)
				+ 4 * (dn_sign[ip2] < 0.0F ? 0 : 1) + 8 * (dn_sign[ip3] < 0.0F ? 0 : 1));
		/* Compute index C */
		int j3 = track_fcd[ip3];
		// S, set just above, has bits 0 to 3 set when the pulse at ip0, ip1, ip2, ip3 is positive,
		// so all positive gives 15. jx is 0 for track 3 and 1 for track 4, and C packs three bits
		// per index. For example, ip0=5, ip1=11, ip2=17, ip3=24 give 1 + 8*2 + 64*3 + 512*(2*4+1)
		// = 4817.
		int jx = ip3 - j3 * 5 == 3 ? 0 : 1;
		E.C = (short) (track_fcd[ip0] + 8 * track_fcd[ip1] + 64 * track_fcd[ip2] + 512 * (2 * j3 + jx));

		// Clears the subframe, then places the four signed unit pulses.
		g729a_utils.g729a_set_0(code, 0, L_SUBFR);
		code[ip0] = dn_sign[ip0];
		code[ip1] = dn_sign[ip1];
		code[ip2] = dn_sign[ip2];
		code[ip3] = dn_sign[ip3];
		/*------------------------------------------------------------------*
		 * Compute innovative codebook excitation, filter by beta.          *
		 *------------------------------------------------------------------*/
		for (int ic = T0; ic < L_SUBFR; ic++) {
			// Applies the same recursive sharpening as h2, so the output excitation matches the
			// response the search scored against.
			code[ic] += beta * code[ic - T0];
		}
	}
	/*--------------------------------------------------------------------*
	 * routine g729a_cor_h()                                                *
	 * ~~~~~~~~~~~~~~~                                                    *
	 * Computes correlations of input response h[] needed for the codebook*
	 * search.                                                            *
	 *--------------------------------------------------------------------*/
	static void g729a_cor_h(float rr[] /* (o) :Correlations <h[],h[]> */,
			float h[] /* in : impulse response of weighted synthesis filter */,
			float sign[] /* in : sign of each position        */
	) {
		// Fills rr in three steps: diagonals, cross terms band by band, then signs. The offsets
		// must match those in g729a_fc_search, which reads rr through them.
		int rri0i0 = 0;
		int rri1i1 = rri0i0 + 8;
		int rri2i2 = rri1i1 + 8;
		int rri3i3 = rri2i2 + 8;
		int rri4i4 = rri3i3 + 8;
		int rri0i1 = rri4i4 + 8;
		int rri0i2 = rri0i1 + 64;
		int rri0i3 = rri0i2 + 64;
		int rri0i4 = rri0i3 + 64;
		int rri1i2 = rri0i4 + 64;
		int rri1i3 = rri1i2 + 64;
		int rri1i4 = rri1i3 + 64;
		int rri2i3 = rri1i4 + 64;
		int rri2i4 = rri2i3 + 64;

		/* diagonal terms rr[i][i], filled from the end */
		float cor = 0.0F;
		int ptr_h = 0;
		// Position p's diagonal sums h[n]^2 for n from 0 to 39-p; k counts down so one running sum
		// serves all, with position 39 (track 4, index 7) getting h[0]^2 first. Halving makes a
		// score that counts each cross term once equal half the filtered vector's energy, which
		// leaves the ranking unchanged.
		for (int k = 7; k >= 0; k--) {
			cor += h[ptr_h] * h[ptr_h];
			rr[rri4i4 + k] = 0.5F * cor;
			cor += h[ptr_h + 1] * h[ptr_h + 1];
			rr[rri3i3 + k] = 0.5F * cor;
			cor += h[ptr_h + 2] * h[ptr_h + 2];
			rr[rri2i2 + k] = 0.5F * cor;
			cor += h[ptr_h + 3] * h[ptr_h + 3];
			rr[rri1i1 + k] = 0.5F * cor;
			cor += h[ptr_h + 4] * h[ptr_h + 4];
			rr[rri0i0 + k] = 0.5F * cor;
			ptr_h += 5;
		}

		/* off-diagonal terms, pointers start at the last element of each matrix */
		int h2_off = 1;
		int p_ri0i1 = rri0i1 + 63;
		int p_ri0i2 = rri0i2 + 63;
		int p_ri0i3 = rri0i3 + 63;
		int p_ri0i4 = rri0i4 + 63;
		int p_ri1i2 = rri1i2 + 63;
		int p_ri1i3 = rri1i3 + 63;
		int p_ri1i4 = rri1i4 + 63;
		int p_ri2i3 = rri2i3 + 63;
		int p_ri2i4 = rri2i4 + 63;
		for (int k = 0; k < 8; k++) {
			float cor0 = 0.0F;
			float cor1 = 0.0F;
			float cor2 = 0.0F;
			float cor3 = 0.0F;
			int h1_off = 0;
			int diag = 0;
			/* distance to the symmetric element */
			int sym = k * 7 - 1;
			// h2a to h2c carry over between steps, set from h2f to h2h at the end of the loop,
			// because the next segment starts 5 samples later.
			float h2a = h[h2_off + h1_off];
			float h2b = h[h2_off + h1_off + 1];
			float h2c = h[h2_off + h1_off + 2];
			for (int l = k + 1; l < 8; l++) {
				float h1a = h[h1_off];
				float h1b = h[h1_off + 1];
				float h1c = h[h1_off + 2];
				float h1d = h[h1_off + 3];
				float h1e = h[h1_off + 4];
				float h2d = h[h2_off + h1_off + 3];
				float h2e = h[h2_off + h1_off + 4];
				float h2f = h[h2_off + h1_off + 5];
				float h2g = h[h2_off + h1_off + 6];
				float h2h = h[h2_off + h1_off + 7];
				cor0 += h1a * h2a;
				cor1 += h1a * h2b;
				rr[p_ri2i4 + diag] = cor1;
				cor2 += h1a * h2c;
				rr[p_ri1i4 + diag] = cor2;
				cor3 += h1a * h2d;
				rr[p_ri0i4 + diag] = cor3;
				cor0 += h1b * h2b;
				rr[p_ri2i3 + diag] = cor0;
				cor1 += h1b * h2c;
				rr[p_ri1i3 + diag] = cor1;
				cor2 += h1b * h2d;
				rr[p_ri0i3 + diag] = cor2;
				cor3 += h1b * h2e;
				cor0 += h1c * h2c;
				rr[p_ri1i2 + diag] = cor0;
				cor1 += h1c * h2d;
				rr[p_ri0i2 + diag] = cor1;
				cor2 += h1c * h2e;
				rr[p_ri2i4 + diag + sym] = cor2;
				cor3 += h1c * h2f;
				rr[p_ri2i3 + diag + sym] = cor3;
				cor0 += h1d * h2d;
				rr[p_ri0i1 + diag] = cor0;
				cor1 += h1d * h2e;
				rr[p_ri1i4 + diag + sym] = cor1;
				cor2 += h1d * h2f;
				rr[p_ri1i3 + diag + sym] = cor2;
				cor3 += h1d * h2g;
				rr[p_ri1i2 + diag + sym] = cor3;
				cor0 += h1e * h2e;
				rr[p_ri0i4 + diag + sym] = cor0;
				cor1 += h1e * h2f;
				rr[p_ri0i3 + diag + sym] = cor1;
				cor2 += h1e * h2g;
				rr[p_ri0i2 + diag + sym] = cor2;
				cor3 += h1e * h2h;
				rr[p_ri0i1 + diag + sym] = cor3;
				h2a = h2f;
				h2b = h2g;
				h2c = h2h;
				diag -= 9;
				h1_off += 5;
			}
			// The top-left element of each band is computed outside the loop because it uses fewer
			// h samples and has no mirrored element.
			float h1a = h[h1_off];
			float h1b = h[h1_off + 1];
			float h1c = h[h1_off + 2];
			float h1d = h[h1_off + 3];
			float h2d = h[h2_off + h1_off + 3];
			cor0 += h1a * h2a;
			cor1 += h1a * h2b;
			rr[p_ri2i4 + diag] = cor1;
			cor2 += h1a * h2c;
			rr[p_ri1i4 + diag] = cor2;
			rr[p_ri0i4 + diag] = cor3 + h1a * h2d;
			cor0 += h1b * h2b;
			rr[p_ri2i3 + diag] = cor0;
			cor1 += h1b * h2c;
			rr[p_ri1i3 + diag] = cor1;
			rr[p_ri0i3 + diag] = cor2 + h1b * h2d;
			cor0 += h1c * h2c;
			rr[p_ri1i2 + diag] = cor0;
			rr[p_ri0i2 + diag] = cor1 + h1c * h2d;
			rr[p_ri0i1 + diag] = cor0 + h1d * h2d;
			h2_off += 5;
			// Stepping each pointer back 8 moves the next band's start up one row.
			p_ri0i1 -= 8;
			p_ri0i2 -= 8;
			p_ri0i3 -= 8;
			p_ri0i4 -= 8;
			p_ri1i2 -= 8;
			p_ri1i3 -= 8;
			p_ri1i4 -= 8;
			p_ri2i3 -= 8;
			p_ri2i4 -= 8;
		}

		/* apply the signs to the off-diagonal terms */
		p_ri0i1 = rri0i1;
		p_ri0i2 = rri0i2;
		p_ri0i3 = rri0i3;
		p_ri0i4 = rri0i4;
		p_ri1i2 = rri1i2;
		p_ri1i3 = rri1i3;
		p_ri1i4 = rri1i4;
		p_ri2i3 = rri2i3;
		p_ri2i4 = rri2i4;
		// Each cross term is multiplied by the signs of its two positions, so summed dn magnitudes
		// score pulses carrying dn_sign. Diagonals are left alone since a sign times itself is 1.
		// j walks the row positions and k the column positions.
		for (int j = 0; j < L_SUBFR; j += 5) {
			float sign0 = sign[j];
			float sign1 = sign[j + 1];
			float sign2 = sign[j + 2];
			for (int k = 0; k < L_SUBFR; k += 5) {
				float sign4 = sign[k + 1];
				float sign5 = sign[k + 2];
				float sign6 = sign[k + 3];
				float sign7 = sign[k + 4];
				rr[p_ri0i1] *= sign0 * sign4;
				p_ri0i1++;
				rr[p_ri0i2] *= sign0 * sign5;
				p_ri0i2++;
				rr[p_ri0i3] *= sign0 * sign6;
				p_ri0i3++;
				rr[p_ri0i4] *= sign0 * sign7;
				p_ri0i4++;
				rr[p_ri1i2] *= sign1 * sign5;
				p_ri1i2++;
				rr[p_ri1i3] *= sign1 * sign6;
				p_ri1i3++;
				rr[p_ri1i4] *= sign1 * sign7;
				p_ri1i4++;
				rr[p_ri2i3] *= sign2 * sign6;
				p_ri2i3++;
				rr[p_ri2i4] *= sign2 * sign7;
				p_ri2i4++;
			}
		}
	}
}
