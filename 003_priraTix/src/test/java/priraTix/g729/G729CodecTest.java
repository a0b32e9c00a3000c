/*
 * Checks this package's G.729 Encoder and Decoder against the reference coder and decoder of
 * libjitsi. The reference is run through its main methods on temporary files. A synthetic voiced
 * signal is encoded by both sides and decoded by the reference, so segmental SNRs against the
 * input can be compared, and the reference's bitstream is fed to this Decoder to compare outputs
 * directly. Helpers convert between the packed 10-byte frames used here and the reference's
 * one-word-per-bit serial format. Further tests check that reset and frame-by-frame calls repeat a
 * batch run, that flagged bad frames keep their level, and that bad buffers raise the bundle's
 * message text.
 */
package priraTix.g729;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class G729CodecTest {
    /**
     * Frames are 10 ms at the 8 kHz rate used below, so 200 frames make 2 s. Each frame is 80
     * samples in and 10 bytes of code out.
     */
    static final int FRAMES = 200;
    /**
     * 16000 samples; every helper indexes its arrays up to N.
     */
    static final int N = FRAMES * 80;

    /** 2 s of a pulse train gliding from 90 to 140 Hz through resonances at 700, 1200 and 2600 Hz. */
    static short[] voiced() {
        short[] x = new short[N];
        double[] f = {700, 1200, 2600}, bw = {90, 110, 160}, y1 = new double[3], y2 = new double[3];
        double phase = 0.0;
        for (int i = 0; i < N; i++) {
            // The phase advances by pitch over sample rate, and the pitch rises linearly from 90
            // Hz at i = 0 toward 140 Hz at i = N.
            phase += (90.0 + 50.0 * i / N) / 8000.0;
            // When the phase reaches 1, an impulse of 1 is emitted and the next line wraps the
            // phase, giving one pulse per pitch period, e.g. about every 80 samples at 100 Hz.
            double in = phase >= 1.0 ? 1.0 : 0.0, out = 0.0;
            phase -= in;
            for (int k = 0; k < 3; k++) {
                // r sets each resonance's bandwidth: for 90 Hz, r = exp(-π·90/8000) ≈ 0.965.
                double r = Math.exp(-Math.PI * bw[k] / 8000.0);
                // Two-pole resonator; all three filters are driven by the same impulse, so they
                // run in parallel.
                double y = in + 2.0 * r * Math.cos(2.0 * Math.PI * f[k] / 8000.0) * y1[k] - r * r * y2[k];
                y2[k] = y1[k];
                y1[k] = y;
                // Summed with weights 1, 1/2 and 1/3, so the higher resonances are quieter.
                out += y / (k + 1);
            }
            x[i] = (short) Math.round(2000.0 * out);
        }
        return x;
    }

    /** Segmental SNR in dB over 80-sample frames; out lags ref by the codec's 40 samples. */
    static double segmentalSnr(short[] ref, short[] out) {
        double sum = 0.0;
        // Averages frames 1 to 198, matching the divisor FRAMES - 2. Frame 199 is left out because
        // out[i + 40] would reach index 16039, past N.
        for (int f = 1; f < FRAMES - 1; f++) {
            double s = 0.0, e = 0.0;
            for (int i = f * 80; i < f * 80 + 80; i++) {
                s += (double) ref[i] * ref[i];
                e += (double) (ref[i] - out[i + 40]) * (ref[i] - out[i + 40]);
            }
            // Flooring the error at 1.0 keeps an exactly reproduced frame from dividing by zero.
            sum += 10.0 * Math.log10(s / Math.max(e, 1.0));
        }
        return sum / (FRAMES - 2);
    }

    /**
     * Whole-signal SNR with no lag, used to compare two decoder outputs. An exact match makes s /
     * e infinite, which passes any lower bound.
     */
    static double snr(short[] ref, short[] out) {
        double s = 0.0, e = 0.0;
        for (int i = 0; i < N; i++) {
            s += (double) ref[i] * ref[i];
            e += (double) (ref[i] - out[i]) * (ref[i] - out[i]);
        }
        return 10.0 * Math.log10(s / e);
    }

    /**
     * Takes a frame index, not a sample offset: samples frame·80 to frame·80 + 79.
     */
    static double energy(short[] x, int frame) {
        double e = 0.0;
        for (int i = frame * 80; i < frame * 80 + 80; i++)
            e += (double) x[i] * x[i];
        return e;
    }

    /**
     * Runs the oracle's encoder (Coder) or decoder (Decoder), command-line programs, on temp
     * files. Their bitstream: per frame the words 0x6B21, 80, then one word per bit (0x81 for 1,
     * 0x7F for 0), all 16-bit little-endian.
     */
    static ByteBuffer oracle(String program, ByteBuffer input) throws Exception {
        Path in = Files.createTempFile("g729", ".in");
        Path out = Files.createTempFile("g729", ".out");
        // input.array() needs an array-backed buffer, as ByteBuffer.allocate gives.
        Files.write(in, input.array());
        Method main = Class.forName("org.jitsi.impl.neomedia.codec.audio.g729." + program)
                .getMethod("main", String[].class);
        main.setAccessible(true);
        PrintStream stdout = System.out;
        // The reference's console output is discarded while it runs; the finally block restores
        // System.out even if invoke throws.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            main.invoke(null, (Object) new String[] {in.toString(), out.toString()});
        } finally {
            System.setOut(stdout);
        }
        // The output is read as little-endian before both temp files are deleted.
        ByteBuffer result = ByteBuffer.wrap(Files.readAllBytes(out)).order(ByteOrder.LITTLE_ENDIAN);
        Files.delete(in);
        Files.delete(out);
        return result;
    }

    static byte[] oracleEncode(short[] pcm) throws Exception {
        ByteBuffer in = ByteBuffer.allocate(2 * N).order(ByteOrder.LITTLE_ENDIAN);
        // asShortBuffer keeps the little-endian order, so each sample becomes two bytes, low byte
        // first.
        in.asShortBuffer().put(pcm);
        ShortBuffer bits = oracle("Coder", in).asShortBuffer();
        byte[] code = new byte[FRAMES * 10];
        // Bit k sits in frame k/80 at word 2 + k%80 of that frame's 82 words, after the two header
        // words. Ones are packed MSB first: k = 90 reads word 94 and sets mask 0x20 in byte 11.
        for (int k = 0; k < FRAMES * 80; k++)
            if (bits.get(k / 80 * 82 + 2 + k % 80) == 0x81)
                code[k / 8] |= 0x80 >> (k % 8);
        return code;
    }

    static short[] oracleDecode(byte[] code) throws Exception {
        // 164 bytes per frame: 82 words of two bytes.
        ByteBuffer in = ByteBuffer.allocate(FRAMES * 164).order(ByteOrder.LITTLE_ENDIAN);
        for (int k = 0; k < FRAMES * 80; k++) {
            if (k % 80 == 0)
                in.putShort((short) 0x6B21).putShort((short) 80);
            // Reads bits MSB first, undoing oracleEncode's packing.
            in.putShort((short) ((code[k / 8] >> (7 - k % 8) & 1) != 0 ? 0x81 : 0x7F));
        }
        short[] out = new short[N];
        // Reads exactly N samples; a shorter reference output would throw
        // BufferUnderflowException.
        oracle("Decoder", in).asShortBuffer().get(out);
        return out;
    }

    @Test
    void encodedFramesDecodeAsWellAsTheOraclesOwn() throws Exception {
        short[] x = voiced();
        byte[] code = new byte[FRAMES * 10];
        Encoder encoder = new Encoder();
        encoder.encode(code, 0, x, 0, FRAMES);
        for (int f = 0; f < FRAMES; f++) {
            // P1 is bits 18..25 of the frame, P0 bit 26: the parity of P1's six upper bits, plus 1
            int bits = (code[f * 10 + 2] & 0xff) << 8 | code[f * 10 + 3] & 0xff;
            // P1's six upper bits sit at positions 13 to 8 and P0 at position 5. Since + binds
            // tighter than &, the expected value is (count + 1) & 1: three ones give 0, four give
            // 1.
            assertEquals(Integer.bitCount(bits >> 8 & 0x3f) + 1 & 1, bits >> 5 & 1, "parity of frame " + f);
        }
        double mine = segmentalSnr(x, oracleDecode(code));
        double theirs = segmentalSnr(x, oracleDecode(oracleEncode(x)));
        assertTrue(mine >= theirs - 1.0, "segmental SNR " + mine + " dB, the oracle's own " + theirs);

        byte[] again = new byte[FRAMES * 10];
        // After reset, the same input must give identical bytes, so reset restores the start
        // state.
        encoder.reset();
        encoder.encode(again, 0, x, 0, FRAMES);
        assertArrayEquals(code, again);
        byte[] one = new byte[FRAMES * 10];
        Encoder single = new Encoder();
        for (int f = 0; f < FRAMES; f++)
            single.encode(one, f * 10, x, f * 80);
        assertArrayEquals(code, one);
    }

    @Test
    void decodesTheOraclesFramesAsTheOracleDoes() throws Exception {
        byte[] code = oracleEncode(voiced());
        Decoder decoder = new Decoder();
        short[] out = new short[N];
        decoder.decode(out, 0, code, 0, FRAMES);
        // Both decoders share the same lag, so the outputs are compared sample for sample.
        double snr = snr(oracleDecode(code), out);
        assertTrue(snr >= 25.0, "SNR against the oracle's decoder " + snr + " dB");

        short[] again = new short[N];
        decoder.reset();
        decoder.decode(again, 0, code, 0, FRAMES);
        assertArrayEquals(out, again);
        short[] one = new short[N];
        Decoder single = new Decoder();
        for (int f = 0; f < FRAMES; f++)
            single.decode(one, f * 80, code, f * 10, false, false);
        assertArrayEquals(out, one);
    }

    @Test
    void badFramesCarryOnTheSpeech() throws Exception {
        byte[] code = oracleEncode(voiced());
        short[] good = new short[N];
        new Decoder().decode(good, 0, code, 0, FRAMES);
        short[] out = new short[N];
        Decoder decoder = new Decoder();
        for (int f = 0; f < FRAMES; f++)
            decoder.decode(out, f * 80, code, f * 10, f % 10 == 9, false);
        int peak = 0, goodPeak = 0;
        for (int i = 0; i < N; i++) {
            peak = Math.max(peak, Math.abs(out[i]));
            goodPeak = Math.max(goodPeak, Math.abs(good[i]));
        }
        assertTrue(peak <= 2 * goodPeak, "peak " + peak + ", without bad frames " + goodPeak);
        for (int f = 9; f < FRAMES; f += 10) {
            // Each bad frame's energy must be within a factor of 4 of the good frame just before
            // it.
            double ratio = energy(out, f) / energy(out, f - 1);
            assertTrue(ratio > 0.25 && ratio < 4.0, "bad frame " + f + ": energy ratio " + ratio);
        }
    }

    static void raises(String key, Executable call) {
        String text = ResourceBundle.getBundle("priraTix.g729.G729ExceptionStrings").getString(key);
        // Passes only when the thrown message equals the bundle's text for the key.
        assertEquals(text, assertThrows(G729Exception.class, call).getMessage());
    }

    @Test
    void shortBuffersAndBadOffsetsRaiseTheBundlesText() {
        Encoder encoder = new Encoder();
        Decoder decoder = new Decoder();
        // Too few samples or bytes for the frame count raise key 1. A negative offset, or an
        // offset past the end of the array (81 into 80 samples), raises key 2.
        raises("G729Exception1", () -> encoder.encode(new byte[10], 0, new short[79], 0));
        raises("G729Exception1", () -> encoder.encode(new byte[19], 0, new short[160], 0, 2));
        raises("G729Exception2", () -> encoder.encode(new byte[10], -1, new short[80], 0));
        raises("G729Exception2", () -> encoder.encode(new byte[10], 0, new short[80], 81));
        raises("G729Exception1", () -> decoder.decode(new short[80], 0, new byte[9], 0, 1));
        raises("G729Exception1", () -> decoder.decode(new short[159], 0, new byte[20], 0, 2));
        raises("G729Exception2", () -> decoder.decode(new short[80], 0, new byte[10], 11, false, false));
        raises("G729Exception2", () -> decoder.decode(new short[80], -1, new byte[10], 0, true, false));
    }
}
