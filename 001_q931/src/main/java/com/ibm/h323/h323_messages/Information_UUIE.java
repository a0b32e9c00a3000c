package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * Information-UUIE: protocolIdentifier in the root; callIdentifier (1st) and fastStart (4th) among
 * the extension additions. The other additions are skipped when read.
 */
public class Information_UUIE extends PerType {

	private final ProtocolIdentifier protocolIdentifier = new ProtocolIdentifier();
	private final CallIdentifier callIdentifier = new CallIdentifier();
	private SequenceOf<OctetString> fastStart;

	public ProtocolIdentifier protocolIdentifier() {
		return protocolIdentifier;
	}

	public CallIdentifier callIdentifier() {
		return callIdentifier;
	}

	public SequenceOf<OctetString> fastStart() {
		if (fastStart == null)
			fastStart = new SequenceOf<>(() -> new OctetString(0));
		return fastStart;
	}

	void encode(PerBuffer out) {
		byte[][] adds = {open(callIdentifier), null, null, open(fastStart)};
		// extension additions follow
		out.writeBits(1, 1);
		protocolIdentifier.encode(out);
		out.writeExtensions(adds);
	}

	void decode(PerBuffer in) throws IOException {
		boolean ext = in.readBits(1) != 0;
		protocolIdentifier.decode(in);
		PerBuffer[] adds = in.readExtensions(ext, 4);
		if (adds[0] != null)
			callIdentifier.decode(adds[0]);
		if (adds[3] != null)
			fastStart().decode(adds[3]);
	}
}
