/*
 * Tests this package's G.729A Encoder and Decoder against libjitsi's G.729 coder and decoder, run
 * by reflection on temporary files in their word-per-bit serial format. A seeded synthetic voiced
 * signal is encoded by both sides and decoded by the reference, and the reference's bitstream is
 * decoded by both sides; segmental SNRs against the input must come within 1.5 dB of each other.
 * The parity bit is checked by comparing, frame by frame, its relation to P1 with the reference's.
 * Further tests cover concealment of wholly and partly lost frames, repeatability after reset and
 * across per-frame calls, and the bundle messages for bad buffers, offsets and counts.
 */
package priraTix.g729a;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.Random;
import org.junit.jupiter.api.Test;

class G729aCodecTest {

    /**
     * 16000 samples; each frame of 80 samples codes to 10 bytes.
     */
    static final int FRAMES = 200, N = 80 * FRAMES;

    /** The coded speech lags the input by the 40 samples of the LP look-ahead. */
    static final int DELAY = 40;

    /**
     * 2 s of voiced speech: a pulse train whose pitch glides between 110 and 190 Hz, with a little
     * noise, through resonances at 700, 1220 and 2600 Hz, with a slow envelope; RMS 3000.
     */
    static short[] voiced() {
        // A fixed seed makes the signal, and so every measured SNR, the same on each run.
        Random rnd = new Random(1);
        double[] f = {700, 1220, 2600}, bw = {90, 110, 160}, y1 = new double[3], y2 = new double[3], d = new double[N];
        double phase = 0, energy = 0;
        for (int n = 0; n < N; n++) {
            // The pitch swings 150 ± 40 Hz along a sine with a period of 6000 samples, e.g. 190 Hz
            // at n = 1500.
            phase += (150 + 40 * Math.sin(2 * Math.PI * n / 6000.0)) / 8000;
            // The small Gaussian term excites the filters on every sample, not only at pulses.
            double x = (phase >= 1 ? 1 : 0) + 0.02 * rnd.nextGaussian();
            if (phase >= 1) phase -= 1;
            for (int k = 0; k < 3; k++) {
                double r = Math.exp(-Math.PI * bw[k] / 8000), y = x + 2 * r * Math.cos(2 * Math.PI * f[k] / 8000) * y1[k] - r * r * y2[k];
                y2[k] = y1[k];
                // Each resonator's output becomes the next one's input, so the three filters run
                // in cascade.
                y1[k] = x = y;
            }
            // The envelope varies between 0.2 and 1.0 over 9000 samples; energy is summed for the
            // scaling below.
            d[n] = x * (0.6 + 0.4 * Math.sin(2 * Math.PI * n / 9000.0));
            energy += d[n] * d[n];
        }
        short[] s = new short[N];
        // Scaling by 3000 over the RMS of d sets the output RMS to about 3000 before rounding.
        for (int n = 0; n < N; n++) s[n] = (short) Math.round(d[n] * 3000 / Math.sqrt(energy / N));
        return s;
    }

    /** Segmental SNR (dB) of out, DELAY samples late, against in; each frame's SNR within -10..35. */
    static double segSnr(short[] in, short[] out) {
        double sum = 0;
        int count = 0;
        // Frame 199 is left out because out[n + DELAY] would pass N.
        for (int f = 1; f < FRAMES - 1; f++) {
            double s = 0, e = 0;
            for (int n = 80 * f; n < 80 * f + 80; n++) {
                s += (double) in[n] * in[n];
                e += (double) (in[n] - out[n + DELAY]) * (in[n] - out[n + DELAY]);
            }
            // Clamping each frame to -10..35 dB keeps one silent or exact frame from dominating
            // the mean; the 1e-9 floor avoids dividing by zero.
            sum += Math.max(-10, Math.min(35, 10 * Math.log10(s / Math.max(e, 1e-9))));
            count++;
        }
        return sum / count;
    }

    /**
     * from is a sample offset, not a frame index.
     */
    static double energy(short[] x, int from) {
        double e = 0;
        for (int n = from; n < from + 80; n++) e += (double) x[n] * x[n];
        return e;
    }

    // The oracle: the G.729 coder and decoder of libjitsi, run on files. Serial format per frame:
    // 0x6B21, 80, then one word per bit, 0x0081 for 1 and 0x007F for 0, little-endian.

    static void oracle(String cls, byte[] in, Path out) throws Exception {
        Path src = Files.createTempFile("g729a", ".in");
        Files.write(src, in);
        Method main = Class.forName("org.jitsi.impl.neomedia.codec.audio.g729." + cls).getMethod("main", String[].class);
        main.setAccessible(true);
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            main.invoke(null, (Object) new String[] {src.toString(), out.toString()});
        } finally {
            System.setOut(stdout);
            // Only the input file is deleted here; the output path is deleted by words after
            // reading.
            Files.delete(src);
        }
    }

    static short[] words(Path p) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(p)).order(ByteOrder.LITTLE_ENDIAN);
        Files.delete(p);
        // A trailing odd byte, if present, is dropped.
        short[] w = new short[b.remaining() / 2];
        b.asShortBuffer().get(w);
        return w;
    }

    static byte[] bytes(short[] w) {
        ByteBuffer b = ByteBuffer.allocate(2 * w.length).order(ByteOrder.LITTLE_ENDIAN);
        b.asShortBuffer().put(w);
        return b.array();
    }

    static byte[] oracleEncode(short[] pcm) throws Exception {
        Path out = Files.createTempFile("g729a", ".bit");
        oracle("Coder", bytes(pcm), out);
        short[] w = words(out);
        byte[] code = new byte[10 * FRAMES];
        // Same layout as the decoder's input: for i = 90, word 94 and mask 0x20 in byte 11.
        for (int i = 0; i < 80 * FRAMES; i++) if (w[82 * (i / 80) + 2 + i % 80] == 0x81) code[i / 8] |= 0x80 >>> (i % 8);
        return code;
    }

    static short[] oracleDecode(byte[] code) throws Exception {
        short[] w = new short[82 * FRAMES];
        for (int i = 0; i < 80 * FRAMES; i++) {
            // The header words are rewritten with the same values for every bit of a frame.
            w[82 * (i / 80)] = 0x6B21;
            w[82 * (i / 80) + 1] = 80;
            // Bits are taken MSB first.
            w[82 * (i / 80) + 2 + i % 80] = (short) (((code[i / 8] >> (7 - i % 8)) & 1) != 0 ? 0x81 : 0x7F);
        }
        Path out = Files.createTempFile("g729a", ".pcm");
        oracle("Decoder", bytes(w), out);
        return words(out);
    }

    /** P0 xor the parity of P1's six most significant bits, per frame. */
    static int[] parityRelation(byte[] code) {
        int[] r = new int[FRAMES];
        for (int f = 0; f < FRAMES; f++) {
            // Bytes 2 and 3 hold frame bits 16 to 31; shifting right by 6 and masking with 0xff
            // keeps frame bits 18 to 25, P1.
            int p1 = ((code[10 * f + 2] & 0xff) << 8 | (code[10 * f + 3] & 0xff)) >> 6 & 0xff;
            // P0 is frame bit 26, bit 5 of byte 3. Since ^ binds looser than &, r = P0 ^ (count &
            // 1): for P1 = 10110100, the upper six bits 101101 have four ones, so r = P0.
            r[f] = (code[10 * f + 3] >> 5 & 1) ^ Integer.bitCount(p1 >> 2) & 1;
        }
        return r;
    }

    @Test
    void encoderFramesDecodeWithTheOracle() throws Exception {
        short[] x = voiced();
        byte[] code = new byte[10 * FRAMES + 3];
        // Writing at offset 3 checks that the offset is honoured; the last assertion checks the
        // three bytes before it stay zero.
        new Encoder().encode(code, 3, x, 0, FRAMES);
        byte[] mine = java.util.Arrays.copyOfRange(code, 3, code.length);
        byte[] theirs = oracleEncode(x);

        double own = segSnr(x, oracleDecode(theirs)), ours = segSnr(x, oracleDecode(mine));
        assertTrue(ours > own - 1.5, "segmental SNR " + ours + " dB, oracle's own " + own + " dB");
        // Comparing the relation rather than P0 itself matches whichever parity convention the
        // reference writes.
        assertArrayEquals(parityRelation(theirs), parityRelation(mine), "P0 as the oracle checks it");
        assertEquals(0, code[0] | code[1] | code[2]);
    }

    @Test
    void decoderReadsTheOracleFrames() throws Exception {
        short[] x = voiced();
        byte[] code = oracleEncode(x);
        short[] out = new short[N];
        new Decoder().decode(out, 0, code, 0, FRAMES);

        double own = segSnr(x, oracleDecode(code)), ours = segSnr(x, out);
        assertTrue(ours > own - 1.5, "segmental SNR " + ours + " dB, oracle's decoder " + own + " dB");
    }

    @Test
    void badFramesAreConcealed() throws Exception {
        short[] x = voiced();
        byte[] code = oracleEncode(x);
        short[] clean = new short[N], bad = new short[N], low = new short[N];
        new Decoder().decode(clean, 0, code, 0, FRAMES);
        Decoder d = new Decoder(), l = new Decoder();
        for (int f = 0; f < FRAMES; f++) {
            // d receives every tenth frame as wholly bad; l receives the same frames with only the
            // low flag, the sixth argument, set.
            d.decode(bad, 80 * f, code, 10 * f, f % 10 == 9, false);
            l.decode(low, 80 * f, code, 10 * f, false, f % 10 == 9);
        }
        for (int f = 9; f < FRAMES; f += 10) {
            double ratio = energy(bad, 80 * f) / energy(bad, 80 * f - 80);
            // Energy above 80·100² = 800000 means an RMS above 100, so concealment must not fade
            // to near silence.
            assertTrue(ratio > 0.25 && ratio < 4 && energy(bad, 80 * f) > 80 * 100 * 100, "frame " + f + ": energy ratio " + ratio);
        }
        // Rejects samples at either extreme: Math.abs(-32768) is 32768.
        for (short s : bad) assertTrue(Math.abs(s) < 32767, "output bounded");

        // Lost LSP indices are taken from the past: a small loss against the whole frame lost.
        assertFalse(java.util.Arrays.equals(clean, low));
        assertTrue(segSnr(x, low) > segSnr(x, clean) - 1.5, "lowFrameBad: " + segSnr(x, low));
        // Partial loss must beat whole-frame loss by more than 1 dB.
        assertTrue(segSnr(x, low) > segSnr(x, bad) + 1, "lowFrameBad against isBadFrame");
    }

    @Test
    void resetAndFrameByFrameRepeatTheRun() {
        short[] x = voiced();
        Encoder e = new Encoder();
        byte[] first = new byte[10 * FRAMES], second = new byte[10 * FRAMES], single = new byte[10 * FRAMES];
        e.encode(first, 0, x, 0, FRAMES);
        e.reset();
        e.encode(second, 0, x, 0, FRAMES);
        // After reset the same input must give identical bytes.
        assertArrayEquals(first, second);
        Encoder one = new Encoder();
        for (int f = 0; f < FRAMES; f++) one.encode(single, 10 * f, x, 80 * f);
        // Per-frame calls must carry state just as the batch run does.
        assertArrayEquals(first, single);

        Decoder d = new Decoder();
        short[] a = new short[N], b = new short[N], c = new short[N];
        d.decode(a, 0, first, 0, FRAMES);
        d.reset();
        d.decode(b, 0, first, 0, FRAMES);
        assertArrayEquals(a, b);
        Decoder frameWise = new Decoder();
        for (int f = 0; f < FRAMES; f++) frameWise.decode(c, 80 * f, first, 10 * f, false, false);
        assertArrayEquals(a, c);
    }

    static void assertReason(int reason, Runnable call) {
        // call::run adapts the Runnable to JUnit's Executable.
        G729aException ex = assertThrows(G729aException.class, call::run);
        // The bundle key is "G729aException" followed by the reason code.
        assertEquals(ResourceBundle.getBundle("priraTix.g729a.G729aExceptionStrings").getString("G729aException" + reason), ex.getMessage());
    }

    @Test
    void badBuffersAndOffsetsGiveTheBundleText() {
        Encoder e = new Encoder();
        Decoder d = new Decoder();
        assertReason(Constants.BADLENGTHOFINPUTVECTOR, () -> e.encode(new byte[10], 0, new short[79], 0));
        assertReason(Constants.BADLENGTHOFINPUTVECTOR, () -> e.encode(new byte[19], 0, new short[160], 0, 2));
        assertReason(Constants.BADOFFSETOFINPUTVECTOR, () -> e.encode(new byte[10], -1, new short[80], 0));
        assertReason(Constants.BADOFFSETOFINPUTVECTOR, () -> e.encode(new byte[10], 0, new short[80], 81));
        // A negative frame count is rejected as an illegal parameter.
        assertReason(Constants.ILLEGALPARAMETERS, () -> e.encode(new byte[10], 0, new short[80], 0, -1));
        // Offset 1 leaves only 9 of the 10 bytes, a length error. Offset 11 below lies past the
        // array's end, an offset error.
        assertReason(Constants.BADLENGTHOFINPUTVECTOR, () -> d.decode(new short[80], 0, new byte[10], 1, 1));
        assertReason(Constants.BADLENGTHOFINPUTVECTOR, () -> d.decode(new short[79], 0, new byte[10], 0, false, false));
        assertReason(Constants.BADOFFSETOFINPUTVECTOR, () -> d.decode(new short[80], 0, new byte[10], 11, true, false));
    }
}
