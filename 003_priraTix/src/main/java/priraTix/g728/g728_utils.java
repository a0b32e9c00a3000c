package priraTix.g728;

/**
 * Static vector and filter helper methods.
 */
final class g728_utils implements g728_constants
{
  // A lot of next methods operates with double vectors. Next page is for
  // check correct vector boundaries including offsets.
  static void validateData(short[] td_data, int td_offset) {
    // Offset range.
    if ( (td_offset < 0) || (td_offset > td_data.length) )  throw new G728Exception(2);

    // Size of data from offset to end.
    if (td_data.length - td_offset < 5)  throw new G728Exception(1);

    // Reaching here means at least five shorts remain after td_offset. An offset equal to the
    // length passes the range test but then fails the size test with code 1, e.g. length 7 and
    // offset 3 leave 4.
    return;
  } // method validateData

  /**
   * The short array needs 4 elements from td_offset and the byte array needs 5 from td_doffset.
   * The short array is checked first, so when both are bad its error code is the one thrown.
   */
  static void validatePackedData(byte[] td_data, int td_doffset, short[] td_data2, int td_offset) {
    // Offset range (td_data2).
    if ( (td_offset < 0) || (td_offset > td_data2.length) )  throw new G728Exception(2);

    // Size of data from offset to end.
    if (td_data2.length - td_offset < 4)  throw new G728Exception(1);

    // Offset range (td_data).
    if ( (td_doffset < 0) || (td_doffset > td_data.length) )  throw new G728Exception(2);

    // Size of packed data from offset to end.
    if (td_data.length - td_doffset < 5)  throw new G728Exception(1);

    return;
  } // method validatePackedData

  //внутренние функции

  // Constant initiation.
  static void SetValue(double[] td_f1, double td_c)
  {
    // Fills the whole array regardless of its length; an empty array is left as it is.
    for(int i1 = 0; i1 < td_f1.length; i1++)
    {
      td_f1[i1] = td_c;
    }
    return;
  } // method SetValue

  static void Clean(double[] td_f1)
  {
    // Zeroes every element, for example before accumulating correlations into a buffer.
    SetValue(td_f1, 0.0d);

    return;
  } // method Clean

  //сдвигает буфер на n элементов влево
  //td_f1 - массив, td_offset - смещение, td_n - величина сдвига, td_count - размер перемещаемой части
  static void Left_shift(double[] td_f1, int td_offset,  int td_n, int td_count)
  {
    // Copying in ascending order is what lets the source overlap the destination. With td_n > 0
    // each element is read before it is overwritten. The last td_n elements after the moved part
    // keep their old values. td_offset + td_count + td_n must not exceed the length.
    for(int i1 = 0; i1 < td_count; i1++)
    {   td_f1[td_offset + i1] = td_f1[td_offset + i1 + td_n];  }

    return;
  } // method Left_shift

  //массив основной -> массив результата, сколько элементов
  //td_resf - массив результата, td_fromf - массив основной,
  //td_count - количество элементов
  //td_resOffset - сдвиг в массиве результата
  //td_fromOffset - сдвиг в массиве основном
  static void Copy(double[] td_resf, int td_resOffset,
                   double[] td_fromf, int td_fromOffset, int td_count)
  {
    // The copy runs forward. Overlapping ranges in one array come out intact only when
    // td_resOffset <= td_fromOffset.
    for(int i1 = 0; i1  < td_count; i1++)
    {
      td_resf[td_resOffset + i1] = td_fromf[td_fromOffset + i1];
    }

    return;
  } // method Copy

  /**
   * The window is indexed from 0 while both signal buffers use offsets, so td_bwt needs at least
   * td_wnd_len elements.
   */
  static void Windowing(double[] td_tbuf, int td_tb_start, double[] td_shbuf,
                        int td_sb_start, double[] td_bwt, int td_wnd_len)
  {
    for (int i1 = 0; i1 < td_wnd_len; i1++)  {
      td_tbuf[td_tb_start + i1] = td_shbuf[td_sb_start + i1] * td_bwt[i1];
    }
    return;
  } // method Windowing

    /**
     * 50th order all-pole filter for 5 samples, evaluated as five blocks
     * of 10 coefficients. IIR_buf holds the coefficients, IIR_hf the filter state.
     */
  static void IIR_50(double[] IIR_out, double[] IIR_buf,
                               double[] IIR_hf)
  {

    // Local variables.
    double[] IIR_s30 = new double[5];
    // The two partial-sum arrays alternate between stages: each stage reads the previous one's
    // sums and writes the other array.
    double[] IIR_s20 = new double[5];
    // IIR_buf[k] weights the output k+1 samples back. IIR_hf[j] holds the output j+1 samples back,
    // so IIR_hf[0] is the newest. No input sample is added, so the result is driven by the stored
    // state alone.
    double fty40 = IIR_buf[40];
    double fty41 = IIR_buf[41];
    double fty42 = IIR_buf[42];
    double fty43 = IIR_buf[43];
    double fty44 = IIR_buf[44];
    double fty45 = IIR_buf[45];
    double fty46 = IIR_buf[46];
    double fty47 = IIR_buf[47];
    double fty48 = IIR_buf[48];
    double fty49 = IIR_buf[49];

    double i40 = IIR_hf[40];
    double i41 = IIR_hf[41];
    double i42 = IIR_hf[42];
    double i43 = IIR_hf[43];
    double i44 = IIR_hf[44];
    double i45 = IIR_hf[45];
    double i46 = IIR_hf[46];
    double i47 = IIR_hf[47];
    double i48 = IIR_hf[48];
    double i49 = IIR_hf[49];

    //цикл1
    for (int i1 = 0; i1 < 5; i1++) {
      // Because a block is only 5 samples, taps 10..49 always reach outputs older than the block.
      // Only the last stage (taps 0..9) ever needs outputs computed in this call.
      IIR_s30[i1] = -fty49 * i49 - fty48 * i48
                           - fty47 * i47 - fty46 * i46 - fty45 * i45 - fty44 * i44
                           - fty43 * i43 - fty42 * i42 - fty41 * i41 - fty40 * i40;

      i49 = i48;
      i48 = i47;
      i47 = i46;
      i46 = i45;
      i45 = i44;
      i44 = i43;
      i43 = i42;
      i42 = i41;
      i41 = i40;
      // Pulls in the next older state value from the section below. That section is still
      // unmodified because the stages run from the highest taps down. Reversing the stage order
      // would read already shifted state.
      i40 = IIR_hf[39 - i1];
    } // for

    // After five shifts each slot holds the value five places lower, e.g. IIR_hf[40] now holds the
    // old IIR_hf[35].
    IIR_hf[40] = i40;
    IIR_hf[41] = i41;
    IIR_hf[42] = i42;
    IIR_hf[43] = i43;
    IIR_hf[44] = i44;
    IIR_hf[45] = i45;
    IIR_hf[46] = i46;
    IIR_hf[47] = i47;
    IIR_hf[48] = i48;
    IIR_hf[49] = i49;

    double fty30 = IIR_buf[30];
    double fty31 = IIR_buf[31];
    double fty32 = IIR_buf[32];
    double fty33 = IIR_buf[33];
    double fty34 = IIR_buf[34];
    double fty35 = IIR_buf[35];
    double fty36 = IIR_buf[36];
    double fty37 = IIR_buf[37];
    double fty38 = IIR_buf[38];
    double fty39 = IIR_buf[39];

    double i30 = IIR_hf[30];
    double i31 = IIR_hf[31];
    double i32 = IIR_hf[32];
    double i33 = IIR_hf[33];
    double i34 = IIR_hf[34];
    double i35 = IIR_hf[35];
    double i36 = IIR_hf[36];
    double i37 = IIR_hf[37];
    double i38 = IIR_hf[38];
    double i39 = IIR_hf[39];

    //цикл2
    for (int i1 = 0; i1 < 5; i1++)
    {
      // Same pattern for taps 30..39, adding to the sums from the taps 40..49 stage.
      IIR_s20[i1] = IIR_s30[i1] - fty39 * i39 - fty38 * i38
                            - fty37 * i37 - fty36 * i36 - fty35 * i35 - fty34 * i34
                            - fty33 * i33 - fty32 * i32 - fty31 * i31 - fty30 * i30;
      i39 = i38;
      i38 = i37;
      i37 = i36;
      i36 = i35;
      i35 = i34;
      i34 = i33;
      i33 = i32;
      i32 = i31;
      i31 = i30;
      i30 = IIR_hf[29 - i1];
    } // for

    IIR_hf[30] = i30;
    IIR_hf[31] = i31;
    IIR_hf[32] = i32;
    IIR_hf[33] = i33;
    IIR_hf[34] = i34;
    IIR_hf[35] = i35;
    IIR_hf[36] = i36;
    IIR_hf[37] = i37;
    IIR_hf[38] = i38;
    IIR_hf[39] = i39;

    //считываем с массива из индекса 20
    double fty20 = IIR_buf[20];
    double fty21 = IIR_buf[21];
    double fty22 = IIR_buf[22];
    double fty23 = IIR_buf[23];
    double fty24 = IIR_buf[24];
    double fty25 = IIR_buf[25];
    double fty26 = IIR_buf[26];
    double fty27 = IIR_buf[27];
    double fty28 = IIR_buf[28];
    double fty29 = IIR_buf[29];

    double i20 = IIR_hf[20];
    double i21 = IIR_hf[21];
    double i22 = IIR_hf[22];
    double i23 = IIR_hf[23];
    double i24 = IIR_hf[24];
    double i25 = IIR_hf[25];
    double i26 = IIR_hf[26];
    double i27 = IIR_hf[27];
    double i28 = IIR_hf[28];
    double i29 = IIR_hf[29];

    //цикл3
    for (int i1 = 0; i1 < 5; i1++)
    {
      IIR_s30[i1] = IIR_s20[i1] - fty29 * i29 - fty28 * i28
                            - fty27 * i27 - fty26 * i26 - fty25 * i25 - fty24 * i24
                            - fty23 * i23 - fty22 * i22 - fty21 * i21 - fty20 * i20;
      i29 = i28;
      i28 = i27;
      i27 = i26;
      i26 = i25;
      i25 = i24;
      i24 = i23;
      i23 = i22;
      i22 = i21;
      i21 = i20;
      i20 = IIR_hf[19 - i1];
    } // for

    IIR_hf[20] = i20;
    IIR_hf[21] = i21;
    IIR_hf[22] = i22;
    IIR_hf[23] = i23;
    IIR_hf[24] = i24;
    IIR_hf[25] = i25;
    IIR_hf[26] = i26;
    IIR_hf[27] = i27;
    IIR_hf[28] = i28;
    IIR_hf[29] = i29;

    //считываем с индекса 10
    double fty10 = IIR_buf[10];
    double fty11 = IIR_buf[11];
    double fty12 = IIR_buf[12];
    double fty13 = IIR_buf[13];
    double fty14 = IIR_buf[14];
    double fty15 = IIR_buf[15];
    double fty16 = IIR_buf[16];
    double fty17 = IIR_buf[17];
    double fty18 = IIR_buf[18];
    double fty19 = IIR_buf[19];

    double i10 = IIR_hf[10];
    double i11 = IIR_hf[11];
    double i12 = IIR_hf[12];
    double i13 = IIR_hf[13];
    double i14 = IIR_hf[14];
    double i15 = IIR_hf[15];
    double i16 = IIR_hf[16];
    double i17 = IIR_hf[17];
    double i18 = IIR_hf[18];
    double i19 = IIR_hf[19];

    //цикл4
    for (int i1 = 0; i1 < 5; i1++)
    {
      IIR_s20[i1] = IIR_s30[i1] - fty19 * i19 - fty18 * i18
                            - fty17 * i17 - fty16 * i16 - fty15 * i15 - fty14 * i14
                            - fty13 * i13 - fty12 * i12 - fty11 * i11 - fty10 * i10;
      i19 = i18;
      i18 = i17;
      i17 = i16;
      i16 = i15;
      i15 = i14;
      i14 = i13;
      i13 = i12;
      i12 = i11;
      i11 = i10;
      i10 = IIR_hf[9 - i1];
    } // for

    IIR_hf[10] = i10;
    IIR_hf[11] = i11;
    IIR_hf[12] = i12;
    IIR_hf[13] = i13;
    IIR_hf[14] = i14;
    IIR_hf[15] = i15;
    IIR_hf[16] = i16;
    IIR_hf[17] = i17;
    IIR_hf[18] = i18;
    IIR_hf[19] = i19;

    //считываем с индекса 0
    double fty00 = IIR_buf[0];
    double fty01 = IIR_buf[1];
    double fty02 = IIR_buf[2];
    double fty03 = IIR_buf[3];
    double fty04 = IIR_buf[4];
    double fty05 = IIR_buf[5];
    double fty06 = IIR_buf[6];
    double fty07 = IIR_buf[7];
    double fty08 = IIR_buf[8];
    double fty09 = IIR_buf[9];

    double i00 = IIR_hf[0];
    double i01 = IIR_hf[1];
    double i02 = IIR_hf[2];
    double i03 = IIR_hf[3];
    double i04 = IIR_hf[4];
    double i05 = IIR_hf[5];
    double i06 = IIR_hf[6];
    double i07 = IIR_hf[7];
    double i08 = IIR_hf[8];
    double i09 = IIR_hf[9];

    //цикл5
    for (int i1 = 0; i1 < 5; i1++)
    {
      IIR_s30[i1] = IIR_s20[i1] - fty09 * i09 - fty08 * i08
                            - fty07 * i07 - fty06 * i06 - fty05 * i05 - fty04 * i04
                            - fty03 * i03 - fty02 * i02 - fty01 * i01 - fty00 * i00;
      i09 = i08;
      i08 = i07;
      i07 = i06;
      i06 = i05;
      i05 = i04;
      i04 = i03;
      i03 = i02;
      i02 = i01;
      i01 = i00;
      // The new output enters the state at once, so the next sample in this block uses it as its
      // one-sample-back value.
      i00 = IIR_s30[i1];
      //записываем в выходной массив

      IIR_out[i1] = IIR_s30[i1];
    } // for

    // Afterwards IIR_hf[0] is the output for sample 4, IIR_hf[4] is the output for sample 0, and
    // IIR_hf[5] is the old IIR_hf[0].
    IIR_hf[0] = i00;
    IIR_hf[1] = i01;
    IIR_hf[2] = i02;
    IIR_hf[3] = i03;
    IIR_hf[4] = i04;
    IIR_hf[5] = i05;
    IIR_hf[6] = i06;
    IIR_hf[7] = i07;
    IIR_hf[8] = i08;
    IIR_hf[9] = i09;

    return;
  } // method IIR_50

  /**
   * Tenth-order all-pole filter over 5 samples: out[n] = in[n] - sum of IIR_f[k] times the output
   * k+1 samples back. Here the fty names hold the state and the i names hold the coefficients, the
   * reverse of IIR_50. IIR_hf1[0] ends as the newest output. Input and output may be the same
   * array at the same offset, since each input is read before its slot is written.
   */
  static void IIR(double[] IIR_signal, int IIRS_offset, double[] IIR_buf,
                              int IIRB_offset, double[] IIR_f, double[] IIR_hf1)
  {
    int counter;

    // Local variables.

    double fty8 = IIR_hf1[8];
    double fty7 = IIR_hf1[7];
    double fty6 = IIR_hf1[6];
    double fty5 = IIR_hf1[5];
    double fty4 = IIR_hf1[4];
    double fty3 = IIR_hf1[3];
    double fty2 = IIR_hf1[2];
    double fty1 = IIR_hf1[1];
    double fty0 = IIR_hf1[0];
    double fty9 = IIR_hf1[9];

    double IIR_s1 = 0;

    double i8 = IIR_f[8];
    double i7 = IIR_f[7];
    double i6 = IIR_f[6];
    double i5 = IIR_f[5];
    double i4 = IIR_f[4];
    double i3 = IIR_f[3];
    double i2 = IIR_f[2];
    double i1 = IIR_f[1];
    double i0 = IIR_f[0];
    double i9 = IIR_f[9];

    //цикл
    for (counter = 0; counter < 5; counter++)
    {
      //считаем сумму
      IIR_s1 = IIR_buf[IIRB_offset + counter] -
                     fty9 * i9 -
                     fty8 * i8 -
                     fty7 * i7 -
                     fty6 * i6 -
                     fty5 * i5 -
                     fty4 * i4 -
                     fty3 * i3 -
                     fty2 * i2 -
                     fty1 * i1 -
                     fty0 * i0;

         fty9 = fty8;
         fty8 = fty7;
         fty7 = fty6;
         fty6 = fty5;
         fty5 = fty4;
         fty4 = fty3;
         fty3 = fty2;
         fty2 = fty1;
         fty1 = fty0;
         fty0 = IIR_s1; //последний элемент пишем в fty0

         IIR_signal[IIRS_offset + counter] = IIR_s1;
    }

    IIR_hf1[8] = fty8;
    IIR_hf1[7] = fty7;
    IIR_hf1[6] = fty6;
    IIR_hf1[5] = fty5;
    IIR_hf1[4] = fty4;
    IIR_hf1[3] = fty3;
    IIR_hf1[2] = fty2;
    IIR_hf1[1] = fty1;
    IIR_hf1[0] = fty0;
    IIR_hf1[9] = fty9;
    return;
  } // method IIR

  /**
   * Tenth-order all-zero filter: out[n] = in[n] + sum of IIR_f[k] times the input k+1 samples
   * back, with IIR_hf holding past inputs. The sign is opposite to IIR, so with equal coefficients
   * and matching history this exactly undoes IIR. Writing in place is allowed, because each input
   * is read before being overwritten and the state keeps inputs, not outputs.
   */
  static void FIR(double[] sb, int sb_offset, double[] tb, int tb_offset, double[] IIR_f, double[] IIR_hf)
  {
        double fty8 = IIR_hf[8];
        double fty7 = IIR_hf[7];
        double fty6 = IIR_hf[6];
        double fty5 = IIR_hf[5];
        double fty4 = IIR_hf[4];
        double fty3 = IIR_hf[3];
        double fty2 = IIR_hf[2];
        double fty1 = IIR_hf[1];
        double fty0 = IIR_hf[0];
        double fty9 = IIR_hf[9];

        double i8 = IIR_f[8];
        double i7 = IIR_f[7];
        double i6 = IIR_f[6];
        double i5 = IIR_f[5];
        double i4 = IIR_f[4];
        double i3 = IIR_f[3];
        double i2 = IIR_f[2];
        double i1 = IIR_f[1];
        double i0 = IIR_f[0];
        double i9 = IIR_f[9];

        double ft = 0;
    for(int counter = 0; counter < 5; counter++) //идем от 0 до 5
    {
        ft = tb[tb_offset + counter];   //читаем значение в сыром массиве

        //в выходной буфер - результат
        sb[sb_offset + counter] = ft +
                    fty9 * i9 +
                    fty8 * i8 +
                    fty7 * i7 +
                    fty6 * i6 +
                    fty5 * i5 +
                    fty4 * i4 +
                    fty3 * i3 +
                    fty2 * i2 +
                    fty1 * i1 +
                    fty0 * i0;

         fty9 = fty8;
         fty8 = fty7;
         fty7 = fty6;
         fty6 = fty5;
         fty5 = fty4;
         fty4 = fty3;
         fty3 = fty2;
         fty2 = fty1;
         fty1 = fty0;
         fty0 = ft;   //последнее сырое значение пишем в fty
    }

    IIR_hf[8] = fty8;
    IIR_hf[7] = fty7;
    IIR_hf[6] = fty6;
    IIR_hf[5] = fty5;
    IIR_hf[4] = fty4;
    IIR_hf[3] = fty3;
    IIR_hf[2] = fty2;
    IIR_hf[1] = fty1;
    IIR_hf[0] = fty0;
    IIR_hf[9] = fty9;
    return;
  } // method FIR

  //cor_out - накопители 10 корреляций, cor_offset - смещение в нём,
  //cor_big - входной массив, cor_big_start - смещение в нём,
  //cor_count - количество отсчётов, cor_currentlen - дополнительный сдвиг (лаг)
  static void Corel_10(double[] cor_out, int cor_offset, double[] cor_big, int cor_big_start,
                                int cor_count, int cor_currentlen)
  {
    // Local variables.
    double cor_out1 = cor_out[cor_offset];
    double cor_out2 = cor_out[cor_offset + 1];
    double cor_out3 = cor_out[cor_offset + 2];
    double cor_out4 = cor_out[cor_offset + 3];
    double cor_out5 = cor_out[cor_offset + 4];
    double cor_out6 = cor_out[cor_offset + 5];
    double cor_out7 = cor_out[cor_offset + 6];
    double cor_out8 = cor_out[cor_offset + 7];
    double cor_out9 = cor_out[cor_offset + 8];
    double cor_out10 = cor_out[cor_offset + 9];

    // Adds to cor_out[cor_offset + j], for j = 0..9, the sum over m < cor_count of x[m] * x[m -
    // cor_currentlen - j], with x starting at cor_big_start. The lowest index read is
    // cor_big_start - 9 - cor_currentlen. For example, cor_currentlen 10 gives lags 10..19 and
    // reaches 19 elements before the start. Nothing is cleared first.
    double cor_o1 = cor_big[cor_big_start + (cor_count - 1) - cor_currentlen];
    double cor_o2 = cor_big[cor_big_start + (cor_count - 2) - cor_currentlen];
    double cor_o3 = cor_big[cor_big_start + (cor_count - 3) - cor_currentlen];
    double cor_o4 = cor_big[cor_big_start + (cor_count - 4) - cor_currentlen];
    double cor_o5 = cor_big[cor_big_start + (cor_count - 5) - cor_currentlen];
    double cor_o6 = cor_big[cor_big_start + (cor_count - 6) - cor_currentlen];
    double cor_o7 = cor_big[cor_big_start + (cor_count - 7) - cor_currentlen];
    double cor_o8 = cor_big[cor_big_start + (cor_count - 8) - cor_currentlen];
    double cor_o9 = cor_big[cor_big_start + (cor_count - 9) - cor_currentlen];
    double cor_o10;

    double COREL_xn = 0;

    // Runs from the newest sample down, so each older product term shifts in by one and only one
    // new element is loaded per step.
    for (int counter = cor_count; counter > 0; counter--)
    {
      COREL_xn = cor_big[cor_big_start + counter - 1];
      cor_o10 = cor_big[cor_big_start + (counter - 10) -
                          cor_currentlen];

      cor_out1 += cor_o1 * COREL_xn;
      cor_out2 += cor_o2 * COREL_xn;
      cor_out3 += cor_o3 * COREL_xn;
      cor_out4 += cor_o4 * COREL_xn;
      cor_out5 += cor_o5 * COREL_xn;
      cor_out6 += cor_o6 * COREL_xn;
      cor_out7 += cor_o7 * COREL_xn;
      cor_out8 += cor_o8 * COREL_xn;
      cor_out9 += cor_o9 * COREL_xn;
      cor_out10 += cor_o10 * COREL_xn;

      cor_o1 = cor_o2;
      cor_o2 = cor_o3;
      cor_o3 = cor_o4;
      cor_o4 = cor_o5;
      cor_o5 = cor_o6;
      cor_o6 = cor_o7;
      cor_o7 = cor_o8;
      cor_o8 = cor_o9;
      cor_o9 = cor_o10;
    } // for counter

    cor_out[cor_offset] = cor_out1;
    cor_out[cor_offset + 1] = cor_out2;
    cor_out[cor_offset + 2] = cor_out3;
    cor_out[cor_offset + 3] = cor_out4;
    cor_out[cor_offset + 4] = cor_out5;
    cor_out[cor_offset + 5] = cor_out6;
    cor_out[cor_offset + 6] = cor_out7;
    cor_out[cor_offset + 7] = cor_out8;
    cor_out[cor_offset + 8] = cor_out9;
    cor_out[cor_offset + 9] = cor_out10;

    return;
  } // method Corel_10

  /**
   * Adds to COREL_out[CR_offset + j] the lag-j sum of x[m] * x[m - j] for j = 0..10, over m <
   * COREL_s2, with x starting at CI_offset. Indices from CI_offset - 10 to CI_offset + COREL_s2 -
   * 1 are read, even when COREL_s2 is 0. The sums accumulate onto the existing values.
   */
  static void Corel_11(double[] COREL_out, int CR_offset, double[] COREL_in,
                       int CI_offset, int COREL_s2)
  {
    int counter;
    // Local variables.
    double COREL_out1 = COREL_out[CR_offset];
    double COREL_out2 = COREL_out[CR_offset + 1];
    double COREL_out3 = COREL_out[CR_offset + 2];
    double COREL_out4 = COREL_out[CR_offset + 3];
    double COREL_out5 = COREL_out[CR_offset + 4];
    double COREL_out6 = COREL_out[CR_offset + 5];
    double COREL_out7 = COREL_out[CR_offset + 6];
    double COREL_out8 = COREL_out[CR_offset + 7];
    double COREL_out9 = COREL_out[CR_offset + 8];
    double COREL_out10 = COREL_out[CR_offset + 9];
    double COREL_out11 = COREL_out[CR_offset + 10];

    double COREL_xn = 0;
    double COREL_x1 = COREL_in[CI_offset + COREL_s2 - 1];
    double COREL_x2 = COREL_in[CI_offset + COREL_s2 - 2];
    double COREL_x3 = COREL_in[CI_offset + COREL_s2 - 3];
    double COREL_x4 = COREL_in[CI_offset + COREL_s2 - 4];
    double COREL_x5 = COREL_in[CI_offset + COREL_s2 - 5];
    double COREL_x6 = COREL_in[CI_offset + COREL_s2 - 6];
    double COREL_x7 = COREL_in[CI_offset + COREL_s2 - 7];
    double COREL_x8 = COREL_in[CI_offset + COREL_s2 - 8];
    double COREL_x9 = COREL_in[CI_offset + COREL_s2 - 9];
    double COREL_x10 = COREL_in[CI_offset + COREL_s2 - 10];

    //цикл
    for (counter = COREL_s2; counter > 0; counter--)
    {
      COREL_xn = COREL_in[CI_offset + counter - 11];
      COREL_out1 += COREL_x1 * COREL_x1;
      COREL_out2 += COREL_x1 * COREL_x2;
      COREL_out3 += COREL_x1 * COREL_x3;
      COREL_out4 += COREL_x1 * COREL_x4;
      COREL_out5 += COREL_x1 * COREL_x5;
      COREL_out6 += COREL_x1 * COREL_x6;
      COREL_out7 += COREL_x1 * COREL_x7;
      COREL_out8 += COREL_x1 * COREL_x8;
      COREL_out9 += COREL_x1 * COREL_x9;
      COREL_out10 += COREL_x1 * COREL_x10;
      COREL_out11 += COREL_x1 * COREL_xn;

      COREL_x1 = COREL_x2;
      COREL_x2 = COREL_x3;
      COREL_x3 = COREL_x4;
      COREL_x4 = COREL_x5;
      COREL_x5 = COREL_x6;
      COREL_x6 = COREL_x7;
      COREL_x7 = COREL_x8;
      COREL_x8 = COREL_x9;
      COREL_x9 = COREL_x10;
      COREL_x10 = COREL_xn;
    } // for counter

    COREL_out[CR_offset] = COREL_out1;
    COREL_out[CR_offset + 1] = COREL_out2;
    COREL_out[CR_offset + 2] = COREL_out3;
    COREL_out[CR_offset + 3] = COREL_out4;
    COREL_out[CR_offset + 4] = COREL_out5;
    COREL_out[CR_offset + 5] = COREL_out6;
    COREL_out[CR_offset + 6] = COREL_out7;
    COREL_out[CR_offset + 7] = COREL_out8;
    COREL_out[CR_offset + 8] = COREL_out9;
    COREL_out[CR_offset + 9] = COREL_out10;
    COREL_out[CR_offset + 10] = COREL_out11;
    return;
  } // method Corel_11

  /**
   * 10th order Levinson-Durbin recursion.
   *
   * @param LEV_in2 receives the 10 predictor coefficients
   * @param LEV_ac autocorrelation values 0..10
   * @param LEV_rc receives the first reflection coefficient in element 0
   * @return residual energy, or 0 if the recursion failed
   */
  static double Levdur_10(double[] LEV_in2, double[] LEV_ac, double[] LEV_rc)
  {
    // Local variables.
    double LEV_mi9;
    double LEV_old;

    double LEV_ac0 = LEV_ac[0];
    double LEV_ac1 = LEV_ac[1];
    double LEV_ac2 = LEV_ac[2];
    double LEV_ac3 = LEV_ac[3];
    double LEV_ac4 = LEV_ac[4];
    double LEV_ac5 = LEV_ac[5];
    double LEV_ac6 = LEV_ac[6];
    double LEV_ac7 = LEV_ac[7];
    double LEV_ac8 = LEV_ac[8];
    double LEV_ac9 = LEV_ac[9];
    double LEV_ac10 = LEV_ac[10];

    // Neither output array is written on this early return.
    if ( (LEV_ac0 <= 0d) || (LEV_ac10 == 0f) )  return 0.0d;

    // Initialization for i = 0.
    LEV_mi9 = -LEV_ac1 / LEV_ac0;
    LEV_rc[0] = LEV_mi9;
    double LEV_aln1 = LEV_mi9;
    // For example, ac0 = 1 and ac1 = 0.5 give a reflection coefficient of -0.5 and an error of
    // 0.75. After this point LEV_rc[0] stays written even if a later step fails, while LEV_in2 is
    // written only on full success.
    double LEV_err = LEV_ac0 * (1.0d - LEV_mi9 * LEV_mi9);

    if ( LEV_err <= 0.0d)  return 0.0d;

    // Computation for itr = 1.
    LEV_mi9 = -(LEV_ac2 + LEV_aln1 * LEV_ac1) / LEV_err;
    LEV_aln1 += LEV_mi9 * LEV_aln1;
    double LEV_aln2 = LEV_mi9;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if (LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 2.
    LEV_mi9 = -(LEV_ac3 + LEV_aln1 * LEV_ac2 + LEV_aln2 * LEV_ac1) / LEV_err;
    // Each pair j and i+1-j must be updated from both old values, so one of them is saved before
    // the first is changed.
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi9 * LEV_aln2;
    LEV_aln2 += LEV_mi9 * LEV_old;
    double LEV_aln3 = LEV_mi9;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if (LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 3.
    LEV_mi9 = -(LEV_ac4 + LEV_aln1 * LEV_ac3 + LEV_aln2 * LEV_ac2 +
                LEV_aln3 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi9 * LEV_aln3;
    LEV_aln3 += LEV_mi9 * LEV_old;
    // With an odd pair count the middle coefficient pairs with itself, giving a * (1 + k).
    LEV_aln2 += LEV_mi9 * LEV_aln2;
    double LEV_aln4 = LEV_mi9;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if ( LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 4.
    LEV_mi9 = -(LEV_ac5 + LEV_aln1 * LEV_ac4 + LEV_aln2 * LEV_ac3 +
                LEV_aln3 * LEV_ac2 + LEV_aln4 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi9 * LEV_aln4;
    LEV_aln4 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi9 * LEV_aln3;
    LEV_aln3 += LEV_mi9 * LEV_old;
    double LEV_aln5 = LEV_mi9;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if ( LEV_err <= 0.0d)  return 0.0d;

    // Computation for itr = 5.
    LEV_mi9 = -(LEV_ac6 + LEV_aln1 * LEV_ac5 + LEV_aln2 * LEV_ac4 + LEV_aln3 * LEV_ac3 +
                LEV_aln4 * LEV_ac2 + LEV_aln5 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi9 * LEV_aln5;
    LEV_aln5 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi9 * LEV_aln4;
    LEV_aln4 += LEV_mi9 * LEV_old;
    LEV_aln3 += LEV_mi9 * LEV_aln3;
    double LEV_aln6 = LEV_mi9;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if (LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 6.
    LEV_mi9 = -(LEV_ac7 + LEV_aln1 * LEV_ac6 + LEV_aln2 * LEV_ac5 +
                LEV_aln3 * LEV_ac4 + LEV_aln4 * LEV_ac3 + LEV_aln5 * LEV_ac2 +
                LEV_aln6 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi9 * LEV_aln6;
    LEV_aln6 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi9 * LEV_aln5;
    LEV_aln5 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln3;
    LEV_aln3 += LEV_mi9 * LEV_aln4;
    LEV_aln4 += LEV_mi9 * LEV_old;
    double LEV_aln7 = LEV_mi9;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if (LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 7.
    LEV_mi9 = -(LEV_ac8 + LEV_aln1 * LEV_ac7 + LEV_aln2 * LEV_ac6 +
                LEV_aln3 * LEV_ac5 + LEV_aln4 * LEV_ac4 + LEV_aln5 * LEV_ac3 +
                LEV_aln6 * LEV_ac2 + LEV_aln7 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi9 * LEV_aln7;
    LEV_aln7 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi9 * LEV_aln6;
    LEV_aln6 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln3;
    LEV_aln3 += LEV_mi9 * LEV_aln5;
    LEV_aln5 += LEV_mi9 * LEV_old;
    LEV_aln4 += LEV_mi9 * LEV_aln4;
    double LEV_aln8 = LEV_mi9;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if (LEV_err <= 0.0d)  return 0.0d;

    // Computation for itr = 8.
    LEV_mi9 = -(LEV_ac9 + LEV_aln1 * LEV_ac8 + LEV_aln2 * LEV_ac7 +
                LEV_aln3 * LEV_ac6 + LEV_aln4 * LEV_ac5 + LEV_aln5 * LEV_ac4 +
                LEV_aln6 * LEV_ac3 + LEV_aln7 * LEV_ac2 + LEV_aln8 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi9 * LEV_aln8;
    LEV_aln8 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi9 * LEV_aln7;
    LEV_aln7 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln3;
    LEV_aln3 += LEV_mi9 * LEV_aln6;
    LEV_aln6 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln4;
    LEV_aln4 += LEV_mi9 * LEV_aln5;
    LEV_aln5 += LEV_mi9 * LEV_old;
    double LEV_aln9 = LEV_mi9;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if (LEV_err <= 0.0d)  return 0.0d;

    // Computation for itr = 9.
    LEV_mi9 = -(LEV_ac10 + LEV_aln1 * LEV_ac9 + LEV_aln2 * LEV_ac8 +
                LEV_aln3 * LEV_ac7 + LEV_aln4 * LEV_ac6 + LEV_aln5 * LEV_ac5 +
                LEV_aln6 * LEV_ac4 + LEV_aln7 * LEV_ac3 + LEV_aln8 * LEV_ac2 +
                LEV_aln9 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi9 * LEV_aln9;
    LEV_aln9 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi9 * LEV_aln8;
    LEV_aln8 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln3;
    LEV_aln3 += LEV_mi9 * LEV_aln7;
    LEV_aln7 += LEV_mi9 * LEV_old;
    LEV_old = LEV_aln4;
    LEV_aln4 += LEV_mi9 * LEV_aln6;
    LEV_aln6 += LEV_mi9 * LEV_old;
    LEV_aln5 += LEV_mi9 * LEV_aln5;
    LEV_err *= 1.0d - LEV_mi9 * LEV_mi9;

    if (LEV_err <= 0.0d)  return 0.0d;

    // LEV_in2[k] multiplies lag k+1, matching the 1 + sum form used by the filters.
    LEV_in2[0] = LEV_aln1; // 1
    LEV_in2[1] = LEV_aln2; // 2
    LEV_in2[2] = LEV_aln3; // 3
    LEV_in2[3] = LEV_aln4; // 4
    LEV_in2[4] = LEV_aln5; // 5
    LEV_in2[5] = LEV_aln6; // 6
    LEV_in2[6] = LEV_aln7; // 7
    LEV_in2[7] = LEV_aln8; // 8
    LEV_in2[8] = LEV_aln9; // 9
    LEV_in2[9] = LEV_mi9; // 10
    return LEV_err;
  } // method Levdur_10

  /**
   * Extends a 10th-order solution in LEV_out[0..9] up to order 50, using LEV_in[0..50]. LEV_err2
   * must be the positive error of the order-10 solution. Returns 1 on success and 0 on failure.
   */
  static double Levdur_50(double[] LEV_out, double[] LEV_in, double LEV_err2)
  {
    int n3;

    // Local variables.
    double LEV_mi = 0;
    // Leaves LEV_out untouched. A later failure returns with LEV_out already updated through the
    // failing order.
    if (LEV_in[50] == 0.0d)  return 0.0d;

    // Computation for i = 10..49.
    for ( int i = 10; i < 50; i++)
    {
      // Accumulates -LEV_in[i+1] minus the sum for j = 0..i-1 of LEV_out[j] * LEV_in[i-j]. Each
      // product is formed one step before it is subtracted, so the last two terms are subtracted
      // after the loop.
      LEV_mi = -LEV_in[i + 1];
      double LEV_mi49 = LEV_in[i] * LEV_out[0];
      double LEV_mi39 = LEV_in[i - 1];
      double LEV_mi19 = LEV_out[1];

      // Computation of itm
      for (int itm = 2; itm < i; itm++)
      {
        LEV_mi -= LEV_mi49;
        LEV_mi49 = LEV_mi39 * LEV_mi19;
        LEV_mi39 = LEV_in[i - itm];
        LEV_mi19 = LEV_out[itm];
      } // for (itm)

      LEV_mi = (LEV_mi - LEV_mi49 - LEV_mi39 * LEV_mi19) / LEV_err2;
      // Addition binds tighter than the shift, so this is (i+1)/2 rounded down. For i = 10 it
      // gives 5 pairs, (0,9) through (4,5). For i = 11 it gives 6, with the last pair (5,5) being
      // the middle element.
      n3 = i + 1 >> 1;

      // Both values are read before either is stored. For the middle element both stores hold the
      // same value, old * (1 + LEV_mi).
      for (int n = 0, ln = i - 1; n < n3; n++, ln--)
      {
        double LEV_in2 = LEV_out[n];
        double LEV_in1 = LEV_out[ln];
        double LEV_mi1 = LEV_mi * LEV_in2;
        LEV_in2 += LEV_mi * LEV_in1;
        LEV_in1 += LEV_mi1;
        LEV_out[n] = LEV_in2;
        LEV_out[ln] = LEV_in1;
      } // for (n)

      LEV_out[i] = LEV_mi;
      LEV_err2 *= 1.0d - LEV_mi * LEV_mi;

      // A non-positive error means the reflection coefficient reached magnitude 1 or more, and
      // continuing would divide by it.
      if (LEV_err2 <= 0.0d)  return 0.0d;
    } // for ( )

    return 1.0d;
  } // method Levdur_50
} // class g728_utils
