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
    if (td_data.length - td_offset < IDIM)  throw new G728Exception(1);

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
     * of 10 coefficients. IIR_f holds the coefficients, IIR_hf the filter state.
     */
  static void IIR_50(double[] IIR_out, double[] IIR_f,
                               double[] IIR_hf)
  {

    // Local variables.
    double[] IIR_s30 = new double[IDIM];
    // The two partial-sum arrays alternate between stages: each stage reads the previous one's
    // sums and writes the other array.
    double[] IIR_s20 = new double[IDIM];
    // IIR_f[k] weights the output k+1 samples back. IIR_hf[j] holds the output j+1 samples back,
    // so IIR_hf[0] is the newest. No input sample is added, so the result is driven by the stored
    // state alone.
    double a40 = IIR_f[40];
    double a41 = IIR_f[41];
    double a42 = IIR_f[42];
    double a43 = IIR_f[43];
    double a44 = IIR_f[44];
    double a45 = IIR_f[45];
    double a46 = IIR_f[46];
    double a47 = IIR_f[47];
    double a48 = IIR_f[48];
    double a49 = IIR_f[49];

    double y40 = IIR_hf[40];
    double y41 = IIR_hf[41];
    double y42 = IIR_hf[42];
    double y43 = IIR_hf[43];
    double y44 = IIR_hf[44];
    double y45 = IIR_hf[45];
    double y46 = IIR_hf[46];
    double y47 = IIR_hf[47];
    double y48 = IIR_hf[48];
    double y49 = IIR_hf[49];

    //цикл1
    for (int i1 = 0; i1 < IDIM; i1++) {
      // Because a block is only 5 samples, taps 10..49 always reach outputs older than the block.
      // Only the last stage (taps 0..9) ever needs outputs computed in this call.
      IIR_s30[i1] = -a49 * y49 - a48 * y48
                           - a47 * y47 - a46 * y46 - a45 * y45 - a44 * y44
                           - a43 * y43 - a42 * y42 - a41 * y41 - a40 * y40;

      y49 = y48;
      y48 = y47;
      y47 = y46;
      y46 = y45;
      y45 = y44;
      y44 = y43;
      y43 = y42;
      y42 = y41;
      y41 = y40;
      // Pulls in the next older state value from the section below. That section is still
      // unmodified because the stages run from the highest taps down. Reversing the stage order
      // would read already shifted state.
      y40 = IIR_hf[39 - i1];
    } // for

    // After five shifts each slot holds the value five places lower, e.g. IIR_hf[40] now holds the
    // old IIR_hf[35].
    IIR_hf[40] = y40;
    IIR_hf[41] = y41;
    IIR_hf[42] = y42;
    IIR_hf[43] = y43;
    IIR_hf[44] = y44;
    IIR_hf[45] = y45;
    IIR_hf[46] = y46;
    IIR_hf[47] = y47;
    IIR_hf[48] = y48;
    IIR_hf[49] = y49;

    double a30 = IIR_f[30];
    double a31 = IIR_f[31];
    double a32 = IIR_f[32];
    double a33 = IIR_f[33];
    double a34 = IIR_f[34];
    double a35 = IIR_f[35];
    double a36 = IIR_f[36];
    double a37 = IIR_f[37];
    double a38 = IIR_f[38];
    double a39 = IIR_f[39];

    double y30 = IIR_hf[30];
    double y31 = IIR_hf[31];
    double y32 = IIR_hf[32];
    double y33 = IIR_hf[33];
    double y34 = IIR_hf[34];
    double y35 = IIR_hf[35];
    double y36 = IIR_hf[36];
    double y37 = IIR_hf[37];
    double y38 = IIR_hf[38];
    double y39 = IIR_hf[39];

    //цикл2
    for (int i1 = 0; i1 < IDIM; i1++)
    {
      // Same pattern for taps 30..39, adding to the sums from the taps 40..49 stage.
      IIR_s20[i1] = IIR_s30[i1] - a39 * y39 - a38 * y38
                            - a37 * y37 - a36 * y36 - a35 * y35 - a34 * y34
                            - a33 * y33 - a32 * y32 - a31 * y31 - a30 * y30;
      y39 = y38;
      y38 = y37;
      y37 = y36;
      y36 = y35;
      y35 = y34;
      y34 = y33;
      y33 = y32;
      y32 = y31;
      y31 = y30;
      y30 = IIR_hf[29 - i1];
    } // for

    IIR_hf[30] = y30;
    IIR_hf[31] = y31;
    IIR_hf[32] = y32;
    IIR_hf[33] = y33;
    IIR_hf[34] = y34;
    IIR_hf[35] = y35;
    IIR_hf[36] = y36;
    IIR_hf[37] = y37;
    IIR_hf[38] = y38;
    IIR_hf[39] = y39;

    //считываем с массива из индекса 20
    double a20 = IIR_f[20];
    double a21 = IIR_f[21];
    double a22 = IIR_f[22];
    double a23 = IIR_f[23];
    double a24 = IIR_f[24];
    double a25 = IIR_f[25];
    double a26 = IIR_f[26];
    double a27 = IIR_f[27];
    double a28 = IIR_f[28];
    double a29 = IIR_f[29];

    double y20 = IIR_hf[20];
    double y21 = IIR_hf[21];
    double y22 = IIR_hf[22];
    double y23 = IIR_hf[23];
    double y24 = IIR_hf[24];
    double y25 = IIR_hf[25];
    double y26 = IIR_hf[26];
    double y27 = IIR_hf[27];
    double y28 = IIR_hf[28];
    double y29 = IIR_hf[29];

    //цикл3
    for (int i1 = 0; i1 < IDIM; i1++)
    {
      IIR_s30[i1] = IIR_s20[i1] - a29 * y29 - a28 * y28
                            - a27 * y27 - a26 * y26 - a25 * y25 - a24 * y24
                            - a23 * y23 - a22 * y22 - a21 * y21 - a20 * y20;
      y29 = y28;
      y28 = y27;
      y27 = y26;
      y26 = y25;
      y25 = y24;
      y24 = y23;
      y23 = y22;
      y22 = y21;
      y21 = y20;
      y20 = IIR_hf[19 - i1];
    } // for

    IIR_hf[20] = y20;
    IIR_hf[21] = y21;
    IIR_hf[22] = y22;
    IIR_hf[23] = y23;
    IIR_hf[24] = y24;
    IIR_hf[25] = y25;
    IIR_hf[26] = y26;
    IIR_hf[27] = y27;
    IIR_hf[28] = y28;
    IIR_hf[29] = y29;

    //считываем с индекса 10
    double a10 = IIR_f[10];
    double a11 = IIR_f[11];
    double a12 = IIR_f[12];
    double a13 = IIR_f[13];
    double a14 = IIR_f[14];
    double a15 = IIR_f[15];
    double a16 = IIR_f[16];
    double a17 = IIR_f[17];
    double a18 = IIR_f[18];
    double a19 = IIR_f[19];

    double y10 = IIR_hf[10];
    double y11 = IIR_hf[11];
    double y12 = IIR_hf[12];
    double y13 = IIR_hf[13];
    double y14 = IIR_hf[14];
    double y15 = IIR_hf[15];
    double y16 = IIR_hf[16];
    double y17 = IIR_hf[17];
    double y18 = IIR_hf[18];
    double y19 = IIR_hf[19];

    //цикл4
    for (int i1 = 0; i1 < IDIM; i1++)
    {
      IIR_s20[i1] = IIR_s30[i1] - a19 * y19 - a18 * y18
                            - a17 * y17 - a16 * y16 - a15 * y15 - a14 * y14
                            - a13 * y13 - a12 * y12 - a11 * y11 - a10 * y10;
      y19 = y18;
      y18 = y17;
      y17 = y16;
      y16 = y15;
      y15 = y14;
      y14 = y13;
      y13 = y12;
      y12 = y11;
      y11 = y10;
      y10 = IIR_hf[9 - i1];
    } // for

    IIR_hf[10] = y10;
    IIR_hf[11] = y11;
    IIR_hf[12] = y12;
    IIR_hf[13] = y13;
    IIR_hf[14] = y14;
    IIR_hf[15] = y15;
    IIR_hf[16] = y16;
    IIR_hf[17] = y17;
    IIR_hf[18] = y18;
    IIR_hf[19] = y19;

    //считываем с индекса 0
    double a00 = IIR_f[0];
    double a01 = IIR_f[1];
    double a02 = IIR_f[2];
    double a03 = IIR_f[3];
    double a04 = IIR_f[4];
    double a05 = IIR_f[5];
    double a06 = IIR_f[6];
    double a07 = IIR_f[7];
    double a08 = IIR_f[8];
    double a09 = IIR_f[9];

    double y00 = IIR_hf[0];
    double y01 = IIR_hf[1];
    double y02 = IIR_hf[2];
    double y03 = IIR_hf[3];
    double y04 = IIR_hf[4];
    double y05 = IIR_hf[5];
    double y06 = IIR_hf[6];
    double y07 = IIR_hf[7];
    double y08 = IIR_hf[8];
    double y09 = IIR_hf[9];

    //цикл5
    for (int i1 = 0; i1 < IDIM; i1++)
    {
      IIR_s30[i1] = IIR_s20[i1] - a09 * y09 - a08 * y08
                            - a07 * y07 - a06 * y06 - a05 * y05 - a04 * y04
                            - a03 * y03 - a02 * y02 - a01 * y01 - a00 * y00;
      y09 = y08;
      y08 = y07;
      y07 = y06;
      y06 = y05;
      y05 = y04;
      y04 = y03;
      y03 = y02;
      y02 = y01;
      y01 = y00;
      // The new output enters the state at once, so the next sample in this block uses it as its
      // one-sample-back value.
      y00 = IIR_s30[i1];
      //записываем в выходной массив

      IIR_out[i1] = IIR_s30[i1];
    } // for

    // Afterwards IIR_hf[0] is the output for sample 4, IIR_hf[4] is the output for sample 0, and
    // IIR_hf[5] is the old IIR_hf[0].
    IIR_hf[0] = y00;
    IIR_hf[1] = y01;
    IIR_hf[2] = y02;
    IIR_hf[3] = y03;
    IIR_hf[4] = y04;
    IIR_hf[5] = y05;
    IIR_hf[6] = y06;
    IIR_hf[7] = y07;
    IIR_hf[8] = y08;
    IIR_hf[9] = y09;

    return;
  } // method IIR_50

  /**
   * Tenth-order all-pole filter over 5 samples: out[n] = in[n] - sum of IIR_f[k] times the output
   * k+1 samples back. Here the y names hold the state and the a names hold the coefficients, as
   * in IIR_50. IIR_hf[0] ends as the newest output. Input and output may be the same
   * array at the same offset, since each input is read before its slot is written.
   */
  static void IIR(double[] IIR_signal, int IIRS_offset, double[] IIR_buf,
                              int IIRB_offset, double[] IIR_f, double[] IIR_hf)
  {
    int counter;

    // Local variables.

    double y8 = IIR_hf[8];
    double y7 = IIR_hf[7];
    double y6 = IIR_hf[6];
    double y5 = IIR_hf[5];
    double y4 = IIR_hf[4];
    double y3 = IIR_hf[3];
    double y2 = IIR_hf[2];
    double y1 = IIR_hf[1];
    double y0 = IIR_hf[0];
    double y9 = IIR_hf[9];

    double IIR_s1 = 0;

    double a8 = IIR_f[8];
    double a7 = IIR_f[7];
    double a6 = IIR_f[6];
    double a5 = IIR_f[5];
    double a4 = IIR_f[4];
    double a3 = IIR_f[3];
    double a2 = IIR_f[2];
    double a1 = IIR_f[1];
    double a0 = IIR_f[0];
    double a9 = IIR_f[9];

    //цикл
    for (counter = 0; counter < IDIM; counter++)
    {
      //считаем сумму
      IIR_s1 = IIR_buf[IIRB_offset + counter] -
                     y9 * a9 -
                     y8 * a8 -
                     y7 * a7 -
                     y6 * a6 -
                     y5 * a5 -
                     y4 * a4 -
                     y3 * a3 -
                     y2 * a2 -
                     y1 * a1 -
                     y0 * a0;

         y9 = y8;
         y8 = y7;
         y7 = y6;
         y6 = y5;
         y5 = y4;
         y4 = y3;
         y3 = y2;
         y2 = y1;
         y1 = y0;
         y0 = IIR_s1; //последний элемент пишем в y0

         IIR_signal[IIRS_offset + counter] = IIR_s1;
    }

    IIR_hf[8] = y8;
    IIR_hf[7] = y7;
    IIR_hf[6] = y6;
    IIR_hf[5] = y5;
    IIR_hf[4] = y4;
    IIR_hf[3] = y3;
    IIR_hf[2] = y2;
    IIR_hf[1] = y1;
    IIR_hf[0] = y0;
    IIR_hf[9] = y9;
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
        double x8 = IIR_hf[8];
        double x7 = IIR_hf[7];
        double x6 = IIR_hf[6];
        double x5 = IIR_hf[5];
        double x4 = IIR_hf[4];
        double x3 = IIR_hf[3];
        double x2 = IIR_hf[2];
        double x1 = IIR_hf[1];
        double x0 = IIR_hf[0];
        double x9 = IIR_hf[9];

        double a8 = IIR_f[8];
        double a7 = IIR_f[7];
        double a6 = IIR_f[6];
        double a5 = IIR_f[5];
        double a4 = IIR_f[4];
        double a3 = IIR_f[3];
        double a2 = IIR_f[2];
        double a1 = IIR_f[1];
        double a0 = IIR_f[0];
        double a9 = IIR_f[9];

        double xn = 0;
    for(int counter = 0; counter < IDIM; counter++) //идем от 0 до 5
    {
        xn = tb[tb_offset + counter];   //читаем значение в сыром массиве

        //в выходной буфер - результат
        sb[sb_offset + counter] = xn +
                    x9 * a9 +
                    x8 * a8 +
                    x7 * a7 +
                    x6 * a6 +
                    x5 * a5 +
                    x4 * a4 +
                    x3 * a3 +
                    x2 * a2 +
                    x1 * a1 +
                    x0 * a0;

         x9 = x8;
         x8 = x7;
         x7 = x6;
         x6 = x5;
         x5 = x4;
         x4 = x3;
         x3 = x2;
         x2 = x1;
         x1 = x0;
         x0 = xn;   //последнее сырое значение пишем в x0
    }

    IIR_hf[8] = x8;
    IIR_hf[7] = x7;
    IIR_hf[6] = x6;
    IIR_hf[5] = x5;
    IIR_hf[4] = x4;
    IIR_hf[3] = x3;
    IIR_hf[2] = x2;
    IIR_hf[1] = x1;
    IIR_hf[0] = x0;
    IIR_hf[9] = x9;
    return;
  } // method FIR

  //cor_out - накопители 10 корреляций, cor_offset - смещение в нём,
  //cor_big - входной массив, cor_big_start - смещение в нём,
  //cor_count - количество отсчётов, cor_lag - дополнительный сдвиг (лаг)
  static void Corel_10(double[] cor_out, int cor_offset, double[] cor_big, int cor_big_start,
                                int cor_count, int cor_lag)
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
    // cor_lag - j], with x starting at cor_big_start. The lowest index read is
    // cor_big_start - 9 - cor_lag. For example, cor_lag 10 gives lags 10..19 and
    // reaches 19 elements before the start. Nothing is cleared first.
    double cor_o1 = cor_big[cor_big_start + (cor_count - 1) - cor_lag];
    double cor_o2 = cor_big[cor_big_start + (cor_count - 2) - cor_lag];
    double cor_o3 = cor_big[cor_big_start + (cor_count - 3) - cor_lag];
    double cor_o4 = cor_big[cor_big_start + (cor_count - 4) - cor_lag];
    double cor_o5 = cor_big[cor_big_start + (cor_count - 5) - cor_lag];
    double cor_o6 = cor_big[cor_big_start + (cor_count - 6) - cor_lag];
    double cor_o7 = cor_big[cor_big_start + (cor_count - 7) - cor_lag];
    double cor_o8 = cor_big[cor_big_start + (cor_count - 8) - cor_lag];
    double cor_o9 = cor_big[cor_big_start + (cor_count - 9) - cor_lag];
    double cor_o10;

    double COREL_xn = 0;

    // Runs from the newest sample down, so each older product term shifts in by one and only one
    // new element is loaded per step.
    for (int counter = cor_count; counter > 0; counter--)
    {
      COREL_xn = cor_big[cor_big_start + counter - 1];
      cor_o10 = cor_big[cor_big_start + (counter - 10) -
                          cor_lag];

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
   * COREL_count, with x starting at CI_offset. Indices from CI_offset - 10 to CI_offset + COREL_count -
   * 1 are read, even when COREL_count is 0. The sums accumulate onto the existing values.
   */
  static void Corel_11(double[] COREL_out, int CR_offset, double[] COREL_in,
                       int CI_offset, int COREL_count)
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
    double COREL_x1 = COREL_in[CI_offset + COREL_count - 1];
    double COREL_x2 = COREL_in[CI_offset + COREL_count - 2];
    double COREL_x3 = COREL_in[CI_offset + COREL_count - 3];
    double COREL_x4 = COREL_in[CI_offset + COREL_count - 4];
    double COREL_x5 = COREL_in[CI_offset + COREL_count - 5];
    double COREL_x6 = COREL_in[CI_offset + COREL_count - 6];
    double COREL_x7 = COREL_in[CI_offset + COREL_count - 7];
    double COREL_x8 = COREL_in[CI_offset + COREL_count - 8];
    double COREL_x9 = COREL_in[CI_offset + COREL_count - 9];
    double COREL_x10 = COREL_in[CI_offset + COREL_count - 10];

    //цикл
    for (counter = COREL_count; counter > 0; counter--)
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
   * @param LEV_out receives the 10 predictor coefficients
   * @param LEV_ac autocorrelation values 0..10
   * @param LEV_rc receives the first reflection coefficient in element 0
   * @return residual energy, or 0 if the recursion failed
   */
  static double Levdur_10(double[] LEV_out, double[] LEV_ac, double[] LEV_rc)
  {
    // Local variables.
    double LEV_mi;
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
    LEV_mi = -LEV_ac1 / LEV_ac0;
    LEV_rc[0] = LEV_mi;
    double LEV_aln1 = LEV_mi;
    // For example, ac0 = 1 and ac1 = 0.5 give a reflection coefficient of -0.5 and an error of
    // 0.75. After this point LEV_rc[0] stays written even if a later step fails, while LEV_out is
    // written only on full success.
    double LEV_err = LEV_ac0 * (1.0d - LEV_mi * LEV_mi);

    if ( LEV_err <= 0.0d)  return 0.0d;

    // Computation for itr = 1.
    LEV_mi = -(LEV_ac2 + LEV_aln1 * LEV_ac1) / LEV_err;
    LEV_aln1 += LEV_mi * LEV_aln1;
    double LEV_aln2 = LEV_mi;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if (LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 2.
    LEV_mi = -(LEV_ac3 + LEV_aln1 * LEV_ac2 + LEV_aln2 * LEV_ac1) / LEV_err;
    // Each pair j and i+1-j must be updated from both old values, so one of them is saved before
    // the first is changed.
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi * LEV_aln2;
    LEV_aln2 += LEV_mi * LEV_old;
    double LEV_aln3 = LEV_mi;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if (LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 3.
    LEV_mi = -(LEV_ac4 + LEV_aln1 * LEV_ac3 + LEV_aln2 * LEV_ac2 +
                LEV_aln3 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi * LEV_aln3;
    LEV_aln3 += LEV_mi * LEV_old;
    // With an odd pair count the middle coefficient pairs with itself, giving a * (1 + k).
    LEV_aln2 += LEV_mi * LEV_aln2;
    double LEV_aln4 = LEV_mi;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if ( LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 4.
    LEV_mi = -(LEV_ac5 + LEV_aln1 * LEV_ac4 + LEV_aln2 * LEV_ac3 +
                LEV_aln3 * LEV_ac2 + LEV_aln4 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi * LEV_aln4;
    LEV_aln4 += LEV_mi * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi * LEV_aln3;
    LEV_aln3 += LEV_mi * LEV_old;
    double LEV_aln5 = LEV_mi;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if ( LEV_err <= 0.0d)  return 0.0d;

    // Computation for itr = 5.
    LEV_mi = -(LEV_ac6 + LEV_aln1 * LEV_ac5 + LEV_aln2 * LEV_ac4 + LEV_aln3 * LEV_ac3 +
                LEV_aln4 * LEV_ac2 + LEV_aln5 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi * LEV_aln5;
    LEV_aln5 += LEV_mi * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi * LEV_aln4;
    LEV_aln4 += LEV_mi * LEV_old;
    LEV_aln3 += LEV_mi * LEV_aln3;
    double LEV_aln6 = LEV_mi;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if (LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 6.
    LEV_mi = -(LEV_ac7 + LEV_aln1 * LEV_ac6 + LEV_aln2 * LEV_ac5 +
                LEV_aln3 * LEV_ac4 + LEV_aln4 * LEV_ac3 + LEV_aln5 * LEV_ac2 +
                LEV_aln6 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi * LEV_aln6;
    LEV_aln6 += LEV_mi * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi * LEV_aln5;
    LEV_aln5 += LEV_mi * LEV_old;
    LEV_old = LEV_aln3;
    LEV_aln3 += LEV_mi * LEV_aln4;
    LEV_aln4 += LEV_mi * LEV_old;
    double LEV_aln7 = LEV_mi;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if (LEV_err <= 0.0d)  return 0.0d;
    // Computation for itr = 7.
    LEV_mi = -(LEV_ac8 + LEV_aln1 * LEV_ac7 + LEV_aln2 * LEV_ac6 +
                LEV_aln3 * LEV_ac5 + LEV_aln4 * LEV_ac4 + LEV_aln5 * LEV_ac3 +
                LEV_aln6 * LEV_ac2 + LEV_aln7 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi * LEV_aln7;
    LEV_aln7 += LEV_mi * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi * LEV_aln6;
    LEV_aln6 += LEV_mi * LEV_old;
    LEV_old = LEV_aln3;
    LEV_aln3 += LEV_mi * LEV_aln5;
    LEV_aln5 += LEV_mi * LEV_old;
    LEV_aln4 += LEV_mi * LEV_aln4;
    double LEV_aln8 = LEV_mi;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if (LEV_err <= 0.0d)  return 0.0d;

    // Computation for itr = 8.
    LEV_mi = -(LEV_ac9 + LEV_aln1 * LEV_ac8 + LEV_aln2 * LEV_ac7 +
                LEV_aln3 * LEV_ac6 + LEV_aln4 * LEV_ac5 + LEV_aln5 * LEV_ac4 +
                LEV_aln6 * LEV_ac3 + LEV_aln7 * LEV_ac2 + LEV_aln8 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi * LEV_aln8;
    LEV_aln8 += LEV_mi * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi * LEV_aln7;
    LEV_aln7 += LEV_mi * LEV_old;
    LEV_old = LEV_aln3;
    LEV_aln3 += LEV_mi * LEV_aln6;
    LEV_aln6 += LEV_mi * LEV_old;
    LEV_old = LEV_aln4;
    LEV_aln4 += LEV_mi * LEV_aln5;
    LEV_aln5 += LEV_mi * LEV_old;
    double LEV_aln9 = LEV_mi;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if (LEV_err <= 0.0d)  return 0.0d;

    // Computation for itr = 9.
    LEV_mi = -(LEV_ac10 + LEV_aln1 * LEV_ac9 + LEV_aln2 * LEV_ac8 +
                LEV_aln3 * LEV_ac7 + LEV_aln4 * LEV_ac6 + LEV_aln5 * LEV_ac5 +
                LEV_aln6 * LEV_ac4 + LEV_aln7 * LEV_ac3 + LEV_aln8 * LEV_ac2 +
                LEV_aln9 * LEV_ac1) / LEV_err;
    LEV_old = LEV_aln1;
    LEV_aln1 += LEV_mi * LEV_aln9;
    LEV_aln9 += LEV_mi * LEV_old;
    LEV_old = LEV_aln2;
    LEV_aln2 += LEV_mi * LEV_aln8;
    LEV_aln8 += LEV_mi * LEV_old;
    LEV_old = LEV_aln3;
    LEV_aln3 += LEV_mi * LEV_aln7;
    LEV_aln7 += LEV_mi * LEV_old;
    LEV_old = LEV_aln4;
    LEV_aln4 += LEV_mi * LEV_aln6;
    LEV_aln6 += LEV_mi * LEV_old;
    LEV_aln5 += LEV_mi * LEV_aln5;
    LEV_err *= 1.0d - LEV_mi * LEV_mi;

    if (LEV_err <= 0.0d)  return 0.0d;

    // LEV_out[k] multiplies lag k+1, matching the 1 + sum form used by the filters.
    LEV_out[0] = LEV_aln1; // 1
    LEV_out[1] = LEV_aln2; // 2
    LEV_out[2] = LEV_aln3; // 3
    LEV_out[3] = LEV_aln4; // 4
    LEV_out[4] = LEV_aln5; // 5
    LEV_out[5] = LEV_aln6; // 6
    LEV_out[6] = LEV_aln7; // 7
    LEV_out[7] = LEV_aln8; // 8
    LEV_out[8] = LEV_aln9; // 9
    LEV_out[9] = LEV_mi; // 10
    return LEV_err;
  } // method Levdur_10

  /**
   * Extends a 10th-order solution in LEV_out[0..9] up to order 50, using LEV_in[0..50]. LEV_err2
   * must be the positive error of the order-10 solution. Returns 1 on success and 0 on failure.
   */
  static double Levdur_50(double[] LEV_out, double[] LEV_in, double LEV_err2)
  {
    int npairs;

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
      double LEV_term = LEV_in[i] * LEV_out[0];
      double LEV_ac = LEV_in[i - 1];
      double LEV_coef = LEV_out[1];

      // Computation of itm
      for (int itm = 2; itm < i; itm++)
      {
        LEV_mi -= LEV_term;
        LEV_term = LEV_ac * LEV_coef;
        LEV_ac = LEV_in[i - itm];
        LEV_coef = LEV_out[itm];
      } // for (itm)

      LEV_mi = (LEV_mi - LEV_term - LEV_ac * LEV_coef) / LEV_err2;
      // Addition binds tighter than the shift, so this is (i+1)/2 rounded down. For i = 10 it
      // gives 5 pairs, (0,9) through (4,5). For i = 11 it gives 6, with the last pair (5,5) being
      // the middle element.
      npairs = i + 1 >> 1;

      // Both values are read before either is stored. For the middle element both stores hold the
      // same value, old * (1 + LEV_mi).
      for (int n = 0, ln = i - 1; n < npairs; n++, ln--)
      {
        double LEV_front = LEV_out[n];
        double LEV_back = LEV_out[ln];
        double LEV_mi1 = LEV_mi * LEV_front;
        LEV_front += LEV_mi * LEV_back;
        LEV_back += LEV_mi1;
        LEV_out[n] = LEV_front;
        LEV_out[ln] = LEV_back;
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
