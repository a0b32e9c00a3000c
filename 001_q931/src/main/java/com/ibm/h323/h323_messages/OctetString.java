package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * OCTET STRING, either of any size or of a fixed size (GloballyUniqueID, 16 octets).
 */
public class OctetString extends PerType {

	private final int size;
	private byte[] value;

	/** @param size the fixed number of octets, 0 for any size */
	OctetString(int size) {
		this.size = size;
	}

	public void value(byte[] value) {
		this.value = value;
	}

	public byte[] value() {
		return value;
	}

	void encode(PerBuffer out) {
		if (size == 0)
			out.writeLength(value.length);
		out.writeBytes(value);
	}

	void decode(PerBuffer in) throws IOException {
		value = in.readBytes(size == 0 ? in.readLength() : size);
	}
}
