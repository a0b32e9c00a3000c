package com.ibm.h323.util;

import com.ibm.h323.h323_messages.AliasAddress;
import com.ibm.h323.h323_messages.TransportAddress;

/**
 * An H.323 address: either a transport address or an alias address.
 */
public class H323AliasAddress {

	private TransportAddress transportAddress = null;
	private AliasAddress aliasAddress = null;

	public H323AliasAddress(TransportAddress transportAddress) {
		this.transportAddress = transportAddress;
	}

	public H323AliasAddress(AliasAddress aliasAddress) {
		this.aliasAddress = aliasAddress;
	}

	/** @return the transport address, or null for an alias address */
	public TransportAddress getTransportAddress() {
		return transportAddress;
	}

	/** @return the alias address, or null for a transport address */
	public AliasAddress getAliasAddress() {
		return aliasAddress;
	}
}
