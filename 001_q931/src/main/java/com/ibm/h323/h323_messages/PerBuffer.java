package com.ibm.h323.h323_messages;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Bits of the aligned variant of PER (X.691), most significant bit first: written from empty, or
 * read from given octets.
 */
class PerBuffer {

	private byte[] buf;
	private int bit;
	private final int limit;

	PerBuffer() {
		buf = new byte[64];
		limit = 0;
	}

	PerBuffer(byte[] data) {
		buf = data;
		limit = data.length * 8;
	}

	void writeBits(long v, int n) {
		for (int i = n - 1; i >= 0; i--, bit++) {
			if (bit >> 3 >= buf.length)
				buf = Arrays.copyOf(buf, buf.length * 2);
			if ((v >> i & 1) != 0)
				buf[bit >> 3] |= 0x80 >> (bit & 7);
		}
	}

	int readBits(int n) throws IOException {
		if (bit + n > limit)
			throw new EOFException("PER encoding ends early");
		int v = 0;
		for (int i = 0; i < n; i++, bit++)
			v = v << 1 | (buf[bit >> 3] >> (7 - (bit & 7)) & 1);
		return v;
	}

	void align() {
		bit = (bit + 7) & ~7;
	}

	void writeBytes(byte[] b) {
		align();
		for (byte x : b)
			writeBits(x, 8);
	}

	byte[] readBytes(int n) throws IOException {
		align();
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) readBits(8);
		return b;
	}

	/** Unconstrained length determinant (up to 16383, no fragments) */
	void writeLength(int n) {
		align();
		writeBits(n < 128 ? n : 0x8000 | n, n < 128 ? 8 : 16);
	}

	int readLength() throws IOException {
		align();
		int n = readBits(8);
		if (n < 128)
			return n;
		if (n < 192)
			return (n & 0x3F) << 8 | readBits(8);
		throw new IOException("PER fragmented length not supported");
	}

	/** Normally small non-negative whole number (up to 63) */
	int readSmall() throws IOException {
		if (readBits(1) != 0)
			throw new IOException("PER extension index over 63 not supported");
		return readBits(6);
	}

	/** Open type: the octets of a complete encoding, preceded by their length */
	void writeOpen(byte[] b) {
		writeLength(b.length);
		writeBytes(b);
	}

	PerBuffer readOpen() throws IOException {
		return new PerBuffer(readBytes(readLength()));
	}

	/** Writes the extension additions of a SEQUENCE (null where absent), up to the last present */
	void writeExtensions(byte[]... adds) {
		int n = adds.length;
		while (adds[n - 1] == null)
			n--;
		writeBits(n - 1, 7);
		for (int i = 0; i < n; i++)
			writeBits(adds[i] == null ? 0 : 1, 1);
		for (int i = 0; i < n; i++)
			if (adds[i] != null)
				writeOpen(adds[i]);
	}

	/**
	 * Reads the extension additions of a SEQUENCE whose extension bit was ext: one buffer for each
	 * addition present, null where absent, at least known entries
	 */
	PerBuffer[] readExtensions(boolean ext, int known) throws IOException {
		int n = ext ? readSmall() + 1 : 0;
		PerBuffer[] adds = new PerBuffer[Math.max(n, known)];
		boolean[] present = new boolean[n];
		for (int i = 0; i < n; i++)
			present[i] = readBits(1) != 0;
		for (int i = 0; i < n; i++)
			if (present[i])
				adds[i] = readOpen();
		return adds;
	}

	/** The octets written, at least one */
	byte[] toByteArray() {
		return Arrays.copyOf(buf, Math.max(1, (bit + 7) >> 3));
	}
}
