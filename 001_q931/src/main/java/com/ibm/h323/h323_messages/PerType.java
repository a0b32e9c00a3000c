package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * An ASN.1 value of the H.225.0 messages, encoded and decoded in aligned PER.
 */
abstract class PerType {

	abstract void encode(PerBuffer out);

	abstract void decode(PerBuffer in) throws IOException;

	/** The complete encoding of a value, as an open type carries it; null for a null value */
	static byte[] open(PerType value) {
		if (value == null)
			return null;
		PerBuffer out = new PerBuffer();
		value.encode(out);
		return out.toByteArray();
	}
}
