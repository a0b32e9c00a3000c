package com.ibm.h323.q931;

import com.ibm.h323.h323_messages.H323_UserInformation;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The User-User information element (126) of H.225.0: protocol discriminator 5, then the PER
 * encoding of the H323-UserInformation.
 */
public class IE_UserUser extends IE {

	public H323_UserInformation h323;

	public IE_UserUser() {
		super(126, null);
	}

	/** Reads the H323-UserInformation from contents starting with protocol discriminator 5 */
	IE_UserUser(byte[] contents) throws IOException {
		this();
		h323 = new H323_UserInformation();
		h323.decode(Arrays.copyOfRange(contents, 1, contents.length));
	}

	void write(DataOutputStream out) throws IOException {
		byte[] per = h323.encode();
		contents = new byte[per.length + 1];
		contents[0] = 5;
		System.arraycopy(per, 0, contents, 1, per.length);
		super.write(out);
	}
}
