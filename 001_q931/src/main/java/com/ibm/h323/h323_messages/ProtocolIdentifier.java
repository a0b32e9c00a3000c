package com.ibm.h323.h323_messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * ProtocolIdentifier: an OBJECT IDENTIFIER, such as {0 0 8 2250 0 4} for H.225.0 version 4.
 */
public class ProtocolIdentifier extends PerType {

	private int[] value;

	public void value(int[] value) {
		this.value = value;
	}

	public int[] value() {
		return value;
	}

	void encode(PerBuffer out) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 1; i < value.length; i++) {
			// the first two arcs make one subidentifier; each is written 7 bits an octet
			int x = i == 1 ? value[0] * 40 + value[1] : value[i];
			for (int s = 28; s > 0; s -= 7)
				if (x >>> s != 0)
					b.write(x >>> s & 0x7F | 0x80);
			b.write(x & 0x7F);
		}
		out.writeOpen(b.toByteArray());
	}

	void decode(PerBuffer in) throws IOException {
		byte[] b = in.readBytes(in.readLength());
		int[] arcs = new int[b.length + 1];
		int n = 0, x = 0;
		for (byte o : b) {
			x = x << 7 | (o & 0x7F);
			if (o < 0)
				continue;
			if (n == 0) {
				arcs[n++] = Math.min(x / 40, 2);
				x -= arcs[0] * 40;
			}
			arcs[n++] = x;
			x = 0;
		}
		value = Arrays.copyOf(arcs, n);
	}
}
