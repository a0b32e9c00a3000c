package com.ibm.h323.h323_messages;

import java.io.IOException;

/**
 * TransportAddress: a CHOICE of which the ipAddress alternative, SEQUENCE { ip OCTET STRING
 * (SIZE(4)), port INTEGER (0..65535) }, is built and read.
 */
public class TransportAddress extends PerType {

	private byte[] ip;
	private int port;

	TransportAddress() {
	}

	/**
	 * @param ip	IPv4 address, 4 octets
	 * @param port	port number
	 */
	public TransportAddress(byte[] ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public byte[] ip() {
		return ip;
	}

	public int port() {
		return port;
	}

	void encode(PerBuffer out) {
		// no extension, first of 7 alternatives
		out.writeBits(0, 4);
		out.writeBytes(ip);
		out.writeBits(port, 16);
	}

	void decode(PerBuffer in) throws IOException {
		if (in.readBits(4) != 0)
			throw new IOException("only an ipAddress TransportAddress can be read");
		ip = in.readBytes(4);
		port = in.readBits(16);
	}
}
