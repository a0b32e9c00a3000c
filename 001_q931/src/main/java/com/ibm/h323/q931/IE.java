package com.ibm.h323.q931;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Q931 information element as read: its identifier and its contents. A single-octet element has
 * its identifier at 0x80 and above, and as contents the low four bits of its octet, if any.
 */
public class IE {

	public int identifier;
	public byte[] contents;

	IE(int identifier, byte[] contents) {
		this.identifier = identifier;
		this.contents = contents;
	}

	/** Writes the element as Q931.Q931 reads it; User-User (126) has a two-octet length */
	void write(DataOutputStream out) throws IOException {
		if (identifier >= 0x80) {
			out.writeByte(identifier | (contents.length > 0 ? contents[0] : 0));
			return;
		}
		out.writeByte(identifier);
		if (identifier == 126)
			out.writeShort(contents.length);
		else
			out.writeByte(contents.length);
		out.write(contents);
	}
}
