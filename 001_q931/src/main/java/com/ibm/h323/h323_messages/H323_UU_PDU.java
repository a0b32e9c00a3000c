package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * H323-UU-PDU: the message body, then (written only) h245Tunneling FALSE, its extension addition
 * that is mandatory from version 2 on. Reading stops after the body.
 */
public class H323_UU_PDU extends PerType {

	private final H323_message_body h323_message_body = new H323_message_body();

	public H323_message_body h323_message_body() {
		return h323_message_body;
	}

	void encode(PerBuffer out) {
		// extension additions follow; no nonStandardData
		out.writeBits(2, 2);
		h323_message_body.encode(out);
		out.writeExtensions(null, new byte[1]);
	}

	void decode(PerBuffer in) throws IOException {
		in.readBits(2);
		h323_message_body.decode(in);
	}

	/**
	 * The h323-message-body CHOICE, of which information (root index 4) and facility (6) are built
	 * and read; any other body is left unread.
	 */
	public static class H323_message_body extends PerType {

		private int chosen = -1;
		private PerType value;

		/** Chooses a new Facility body unless one is chosen already, and returns it */
		public Facility_UUIE facility() {
			if (chosen != 6) {
				chosen = 6;
				value = new Facility_UUIE();
			}
			return (Facility_UUIE) value;
		}

		public boolean facility_chosen() {
			return chosen == 6;
		}

		/** Chooses a new Information body unless one is chosen already, and returns it */
		public Information_UUIE information() {
			if (chosen != 4) {
				chosen = 4;
				value = new Information_UUIE();
			}
			return (Information_UUIE) value;
		}

		void encode(PerBuffer out) {
			out.writeBits(chosen, 4);
			value.encode(out);
		}

		void decode(PerBuffer in) throws IOException {
			// an extension alternative (progress, empty, ...) is left unread
			if (in.readBits(1) != 0)
				return;
			chosen = in.readBits(3);
			value = chosen == 6 ? new Facility_UUIE() : chosen == 4 ? new Information_UUIE() : null;
			if (value != null)
				value.decode(in);
		}
	}
}
