package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * FacilityReason: a CHOICE of NULLs. chosen() is 1-based in H.225.0 order: 1 routeCallToGatekeeper,
 * 2 callForwarded, 3 routeCallToMC, 4 undefinedReason, then the extension alternatives,
 * 5 conferenceListChoice, 6 startH245, 7 noH245 and on (these last only read).
 */
public class FacilityReason extends PerType {

	private int chosen;

	public void routeCallToGatekeeper() {
		chosen = 1;
	}

	public void callForwarded() {
		chosen = 2;
	}

	public void routeCallToMC() {
		chosen = 3;
	}

	public void undefinedReason() {
		chosen = 4;
	}

	public void conferenceListChoice() {
		chosen = 5;
	}

	public void startH245() {
		chosen = 6;
	}

	public int chosen() {
		return chosen;
	}

	void encode(PerBuffer out) {
		if (chosen <= 4) {
			out.writeBits(chosen - 1, 3);
		} else {
			// extension bit, index among the extension alternatives, then the NULL as an open type
			out.writeBits(1, 1);
			out.writeBits(chosen - 5, 7);
			out.writeOpen(new byte[1]);
		}
	}

	void decode(PerBuffer in) throws IOException {
		if (in.readBits(1) == 0) {
			chosen = in.readBits(2) + 1;
		} else {
			chosen = in.readSmall() + 5;
			in.readOpen();
		}
	}
}
