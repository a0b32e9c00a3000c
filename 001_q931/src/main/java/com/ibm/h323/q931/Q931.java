package com.ibm.h323.q931;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Q931 message: protocol discriminator 8, the call reference (its length, then its octets), the
 * message type, then the information elements, each kept at the index of its identifier.
 */
public class Q931 {

	public int messageType;
	/** Call reference octets, the flag in the top bit of the first */
	public byte[] callReference = new byte[2];
	/** Number of octets of the call reference length field */
	public int referenceLengthLength = 1;
	public IE[] informationElements = new IE[256];
	int calldebug;
	boolean debug;

	/**
	 * Creates an outgoing message of the given type, with a two-octet call reference of 0 and no
	 * information elements
	 */
	public Q931(int type) {
		messageType = type;
	}

	/**
	 * Reads a whole message, from its protocol discriminator to the end of the stream
	 * @param in input stream
	 * @param referenceLengthLength number of octets of the call reference length field
	 * @param calldebug the call, named in trace lines
	 * @param debug turns logging on
	 * @param type the message type expected
	 * @throws IOException if the stream ends early or holds another message
	 */
	public Q931(DataInputStream in, int referenceLengthLength, int calldebug, boolean debug, int type)
			throws IOException {
		this(type);
		this.referenceLengthLength = referenceLengthLength;
		this.calldebug = calldebug;
		this.debug = debug;
		if (in.readUnsignedByte() != 8)
			throw new IOException("Not a Q931 message");
		int n = 0;
		for (int i = 0; i < referenceLengthLength; i++)
			n = n << 8 | in.readUnsignedByte();
		callReference = new byte[n];
		in.readFully(callReference);
		if (in.readUnsignedByte() != type)
			throw new IOException("Not a Q931 message of type " + type);
		for (int id; (id = in.read()) >= 0;) {
			if (id >= 0x80) {
				// single octet: type 2 (0xA0 to 0xAF) is all identifier, type 1 has 4 bits of contents
				boolean type2 = (id & 0xF0) == 0xA0;
				addInformationElement(new IE(type2 ? id : id & 0xF0, type2 ? new byte[0] : new byte[] {(byte) (id & 0x0F)}));
				continue;
			}
			byte[] contents = new byte[id == 126 ? in.readUnsignedShort() : in.readUnsignedByte()];
			in.readFully(contents);
			addInformationElement(id == 126 && contents.length > 0 && contents[0] == 5 ? new IE_UserUser(contents) : new IE(id, contents));
		}
	}

	/** Adds an element, in place of any element of the same identifier */
	public void addInformationElement(IE ie) {
		informationElements[ie.identifier] = ie;
	}

	/** Writes the message as the stream constructor reads it: elements in identifier order */
	public void write(DataOutputStream out) throws IOException {
		out.writeByte(8);
		for (int i = referenceLengthLength - 1; i >= 0; i--)
			out.writeByte(callReference.length >> 8 * i);
		out.write(callReference);
		out.writeByte(messageType);
		for (IE ie : informationElements)
			if (ie != null)
				ie.write(out);
	}

	/** @return whether logging is on */
	protected boolean logOnL() {
		return debug;
	}

	/** Writes one trace line naming the call */
	protected void traceL(String s) {
		System.out.println("Q931 call " + calldebug + ": " + s);
	}
}
