/*
 * Encodes a call identifier as one extension bit and then a fixed 16-octet GUID with no length;
 * any extension additions are skipped when read.
 */
package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * CallIdentifier: SEQUENCE { guid GloballyUniqueID, ... }
 */
public class CallIdentifier extends PerType {

	private final OctetString guid = new OctetString(16);

	public OctetString guid() {
		return guid;
	}

	void encode(PerBuffer out) {
		out.writeBits(0, 1);
		guid.encode(out);
	}

	void decode(PerBuffer in) throws IOException {
		boolean ext = in.readBits(1) != 0;
		guid.decode(in);
		in.readExtensions(ext, 0);
	}
}
