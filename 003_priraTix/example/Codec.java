import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Encodes and decodes a raw 16-bit 8 kHz little-endian mono file with one codec of priraTix and
 * writes the decoded samples, in the same format, to another file. After the build, from the
 * project root:
 *   java -cp 003_priraTix/target/classes 003_priraTix/example/Codec.java g728 in.raw out.raw
 */
public class Codec
{
	public static void main(String[] args) throws IOException
	{
		if (args.length != 3)
		{
			System.err.println("usage: Codec.java CODEC IN.raw OUT.raw (CODEC: g728, g729, g729a)");
			System.exit(2);
		}
		byte[] raw = Files.readAllBytes(Paths.get(args[1]));
		short[] pcm = new short[raw.length / 2];
		ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);

		short[] out;
		switch (args[0])
		{
		case "g728":
			out = g728(pcm);
			break;
		case "g729":
			out = g729(pcm);
			break;
		case "g729a":
			out = g729a(pcm);
			break;
		default:
			System.err.println("unknown codec: " + args[0]);
			System.exit(2);
			return;
		}

		ByteBuffer bb = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		bb.asShortBuffer().put(out, 0, pcm.length);
		Files.write(Paths.get(args[2]), bb.array());
	}

	/** 20 samples to a 5-byte frame and back, postfilter on; the last frame is padded with zeros. */
	static short[] g728(short[] pcm)
	{
		int frames = (pcm.length + 19) / 20;
		short[] in = Arrays.copyOf(pcm, frames * 20);
		byte[] bits = new byte[frames * 5];
		new priraTix.g728.Encoder().encode(bits, 0, in, 0, frames);
		short[] out = new short[frames * 20];
		new priraTix.g728.Decoder().decode(out, 0, bits, 0, frames);
		System.out.println("g728: " + pcm.length + " samples, " + bits.length + " bytes coded");
		return out;
	}

	/** 80 samples to a 10-byte frame and back; the output lags the input by 40 samples. */
	static short[] g729(short[] pcm)
	{
		int frames = (pcm.length + 79) / 80;
		byte[] bits = new byte[frames * 10];
		new priraTix.g729.Encoder().encode(bits, 0, Arrays.copyOf(pcm, frames * 80), 0, frames);
		short[] out = new short[frames * 80];
		new priraTix.g729.Decoder().decode(out, 0, bits, 0, frames);
		System.out.println("g729: " + pcm.length + " samples, " + bits.length + " bytes coded");
		return out;
	}

	/** 80 samples to a 10-byte frame and back; the output lags the input by 40 samples. */
	static short[] g729a(short[] pcm)
	{
		int frames = (pcm.length + 79) / 80;
		byte[] bits = new byte[frames * 10];
		new priraTix.g729a.Encoder().encode(bits, 0, Arrays.copyOf(pcm, frames * 80), 0, frames);
		short[] out = new short[frames * 80];
		new priraTix.g729a.Decoder().decode(out, 0, bits, 0, frames);
		System.out.println("g729a: " + pcm.length + " samples, " + bits.length + " bytes coded");
		return out;
	}
}
