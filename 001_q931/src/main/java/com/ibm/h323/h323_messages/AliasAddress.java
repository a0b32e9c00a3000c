package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * AliasAddress: a CHOICE of which the alternatives dialedDigits, IA5String (SIZE(1..128))
 * (FROM("0123456789#*,")), and h323-ID, BMPString (SIZE(1..256)), are built and read.
 */
public class AliasAddress extends PerType {

	/** The permitted characters of dialedDigits in code order: each one is sent as its index */
	private static final String DIGITS = "#*,0123456789";

	private boolean h323_ID;
	private String value;

	public void dialedDigits(String digits) {
		h323_ID = false;
		value = digits;
	}

	/** @return the digits, or null if another alternative is chosen */
	public String dialedDigits() {
		return h323_ID ? null : value;
	}

	public void h323_ID(String id) {
		h323_ID = true;
		value = id;
	}

	/** @return the h323-ID, or null if another alternative is chosen */
	public String h323_ID() {
		return h323_ID ? value : null;
	}

	void encode(PerBuffer out) {
		int n = value.length();
		out.writeBits(h323_ID ? 1 : 0, 2);
		if (h323_ID) {
			out.align();
			out.writeBits(n - 1, 8);
			for (int i = 0; i < n; i++)
				out.writeBits(value.charAt(i), 16);
		} else {
			out.writeBits(n - 1, 7);
			out.align();
			for (int i = 0; i < n; i++)
				out.writeBits(DIGITS.indexOf(value.charAt(i)), 4);
		}
	}

	void decode(PerBuffer in) throws IOException {
		int c = in.readBits(2);
		if (c > 1)
			throw new IOException("only a dialedDigits or h323-ID AliasAddress can be read");
		h323_ID = c == 1;
		StringBuilder s = new StringBuilder();
		if (h323_ID) {
			in.align();
			for (int n = in.readBits(8) + 1; n > 0; n--)
				s.append((char) in.readBits(16));
		} else {
			int n = in.readBits(7) + 1;
			in.align();
			for (; n > 0; n--)
				s.append(DIGITS.charAt(in.readBits(4)));
		}
		value = s.toString();
	}
}
