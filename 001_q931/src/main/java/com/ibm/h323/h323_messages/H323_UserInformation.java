package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * H323-UserInformation: the h323-uu-pdu, written without user-data.
 */
public class H323_UserInformation extends PerType {

	private final H323_UU_PDU h323_uu_pdu = new H323_UU_PDU();

	public H323_UU_PDU h323_uu_pdu() {
		return h323_uu_pdu;
	}

	/** @return the aligned PER encoding */
	public byte[] encode() {
		return open(this);
	}

	/** Reads the aligned PER encoding */
	public void decode(byte[] data) throws IOException {
		decode(new PerBuffer(data));
	}

	void encode(PerBuffer out) {
		// no extension additions, no user-data
		out.writeBits(0, 2);
		h323_uu_pdu.encode(out);
	}

	void decode(PerBuffer in) throws IOException {
		in.readBits(2);
		h323_uu_pdu.decode(in);
	}
}
