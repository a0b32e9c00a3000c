/*
 * Holds a Facility body and writes or reads it as an extensible SEQUENCE in aligned PER: the
 * extension bit, three presence bits, the root fields, then the additions as open types. Optional
 * members stay null until set or read, and the _present methods test for that.
 * alternativeAliasAddress() and fastStart() create an empty list on their first call, which also
 * makes that member present and therefore written. decode reads the same layout and decodes each
 * known addition from its own PerBuffer returned by readExtensions.
 */
package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * Facility-UUIE: protocolIdentifier, alternativeAddress, alternativeAliasAddress, conferenceID and
 * reason in the root; callIdentifier (1st), conferences (6th), h245Address (7th) and fastStart (8th)
 * among the extension additions. Conferences are only seen to be present; the other additions are
 * skipped when read.
 */
public class Facility_UUIE extends PerType {

	private final ProtocolIdentifier protocolIdentifier = new ProtocolIdentifier();
	private TransportAddress alternativeAddress;
	private SequenceOf<AliasAddress> alternativeAliasAddress;
	private final OctetString conferenceID = new OctetString(16);
	private final FacilityReason reason = new FacilityReason();
	private final CallIdentifier callIdentifier = new CallIdentifier();
	private boolean conferences;
	private TransportAddress h245Address;
	private SequenceOf<OctetString> fastStart;

	public ProtocolIdentifier protocolIdentifier() {
		return protocolIdentifier;
	}

	public void alternativeAddress(TransportAddress address) {
		alternativeAddress = address;
	}

	public TransportAddress alternativeAddress() {
		return alternativeAddress;
	}

	public boolean alternativeAddress_present() {
		return alternativeAddress != null;
	}

	public SequenceOf<AliasAddress> alternativeAliasAddress() {
		if (alternativeAliasAddress == null)
			alternativeAliasAddress = new SequenceOf<>(AliasAddress::new);
		return alternativeAliasAddress;
	}

	public boolean alternativeAliasAddress_present() {
		return alternativeAliasAddress != null;
	}

	public OctetString conferenceID() {
		return conferenceID;
	}

	public FacilityReason reason() {
		return reason;
	}

	public CallIdentifier callIdentifier() {
		return callIdentifier;
	}

	public boolean conferences_present() {
		return conferences;
	}

	public void h245Address(TransportAddress address) {
		h245Address = address;
	}

	public TransportAddress h245Address() {
		return h245Address;
	}

	public boolean h245Address_present() {
		return h245Address != null;
	}

	public SequenceOf<OctetString> fastStart() {
		if (fastStart == null)
			fastStart = new SequenceOf<>(() -> new OctetString(0));
		return fastStart;
	}

	public boolean fastStart_present() {
		return fastStart != null;
	}

	void encode(PerBuffer out) {
		// Index i holds addition i+1. callIdentifier is never null, so index 0 is always filled,
		// while open() gives null for an absent h245Address or fastStart. writeExtensions drops
		// trailing nulls, so with neither of those set only one addition is written.
		byte[][] adds = {open(callIdentifier), null, null, null, null, null, open(h245Address), open(fastStart)};
		// extension additions follow
		out.writeBits(1, 1);
		out.writeBits(alternativeAddress != null ? 1 : 0, 1);
		out.writeBits(alternativeAliasAddress != null ? 1 : 0, 1);
		// conferenceID, always written
		out.writeBits(1, 1);
		protocolIdentifier.encode(out);
		if (alternativeAddress != null)
			alternativeAddress.encode(out);
		if (alternativeAliasAddress != null)
			alternativeAliasAddress.encode(out);
		conferenceID.encode(out);
		reason.encode(out);
		out.writeExtensions(adds);
	}

	void decode(PerBuffer in) throws IOException {
		boolean ext = in.readBits(1) != 0;
		// The bits weigh 4 for alternativeAddress, 2 for the alias list and 1 for conferenceID.
		// For example, a body with only conferenceID reads as 1.
		int present = in.readBits(3);
		protocolIdentifier.decode(in);
		if ((present & 4) != 0)
			(alternativeAddress = new TransportAddress()).decode(in);
		// Calling alternativeAliasAddress() creates the empty list that decode then fills.
		if ((present & 2) != 0)
			alternativeAliasAddress().decode(in);
		if ((present & 1) != 0)
			conferenceID.decode(in);
		reason.decode(in);
		// Passing 8 makes the array at least 8 long, so indexes 0 to 7 are safe to test even when
		// the sender wrote fewer additions or none.
		PerBuffer[] adds = in.readExtensions(ext, 8);
		if (adds[0] != null)
			callIdentifier.decode(adds[0]);
		// Only the presence of the sixth addition is kept; its octets are not decoded.
		conferences = adds[5] != null;
		if (adds[6] != null)
			(h245Address = new TransportAddress()).decode(adds[6]);
		if (adds[7] != null)
			fastStart().decode(adds[7]);
	}
}
