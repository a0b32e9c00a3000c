/*
 * Builds an H.225.0 Facility message and an Information message, writes each to bytes, and reads
 * each back through its stream constructor. The static write helper serializes a message with
 * Q931.write, prints the octets as hex and returns them, so every message passes through the same
 * path before it is parsed. The Facility fields come back as public fields of the parsed message.
 * The Information body is reached through the User-User element kept at index 126, then down
 * through the H323-UserInformation nesting.
 */
import com.ibm.h323.h323_messages.AliasAddress;
import com.ibm.h323.h323_messages.Information_UUIE;
import com.ibm.h323.h323_messages.TransportAddress;
import com.ibm.h323.q931.IE_UserUser;
import com.ibm.h323.q931.Q931;
import com.ibm.h323.q931.Q931Facility;
import com.ibm.h323.q931.Q931Information;
import com.ibm.h323.util.H323AliasAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HexFormat;

/** Builds a Facility and an Information message, writes them, and reads them back. */
public class Q931Example {

	public static void main(String[] args) throws Exception {
		// ProtocolIdentifier.encode folds the first two arcs into 0*40+0 = 0, and it needs two
		// octets for 2250: 2250>>>7 = 17 gives 0x91 with the continuation bit, and 2250&0x7F gives
		// 0x4A.
		int[] h2250v4 = {0, 0, 8, 2250, 0, 4};
		// Both must be 16 octets, because OctetString(16) writes them with no length and reads
		// back exactly 16.
		byte[] conference = new byte[16], call = new byte[16];
		Arrays.fill(conference, (byte) 0x11);
		Arrays.fill(call, (byte) 0x22);
		AliasAddress digits = new AliasAddress(), name = new AliasAddress();
		// Each digit is sent as its index in "#*,0123456789" in 4 bits. The length 7 is sent as 6
		// in 7 bits.
		digits.dialedDigits("5551234");
		// Each character is sent in 16 bits, after the length 3 sent as 2 in 8 bits.
		name.h323_ID("bob");
		// two H.245 OpenLogicalChannel encodings
		byte[][] fastStart = {{0, 0, 0x64, 6, 4, 1, 0}, {0, 0, 0x65, 6, 4, 1, 0}};

		byte[] f = write(new Q931Facility(h2250v4,
			new H323AliasAddress(new TransportAddress(new byte[] {10, 0, 0, 2}, 1720)),
			new H323AliasAddress[] {new H323AliasAddress(digits), new H323AliasAddress(name)},
			conference, Q931Facility.CALL_FORWARDED, call, null,
			new H323AliasAddress(new TransportAddress(new byte[] {10, 0, 0, 3}, 1234)), fastStart));
		// The 1 matches the one-octet call reference length field that Q931.write uses by default.
		// With debug false, no trace lines are printed.
		Q931Facility fr = new Q931Facility(new DataInputStream(new ByteArrayInputStream(f)), 1, 7, false);
		// Both addresses were built from a TransportAddress, so getTransportAddress returns it
		// rather than null.
		TransportAddress alt = fr.alternativeAddress.getTransportAddress(), h245 = fr.h245Address.getTransportAddress();
		System.out.println("Facility: reason " + fr.reason + ", protocol " + Arrays.toString(fr.protocolIdentifier)
			+ ", alternativeAddress " + Arrays.toString(alt.ip()) + ":" + alt.port()
			+ ", aliases " + fr.alternativeAliasAddress[0].getAliasAddress().dialedDigits()
			+ " and " + fr.alternativeAliasAddress[1].getAliasAddress().h323_ID()
			+ ", h245Address " + Arrays.toString(h245.ip()) + ":" + h245.port()
			+ ", fastStart " + Arrays.deepToString(fr.fastStart));

		byte[] i = write(new Q931Information(h2250v4, call, fastStart));
		Q931Information ir = new Q931Information(new DataInputStream(new ByteArrayInputStream(i)), 1, 7, false);
		// information() returns the decoded body only because the chosen index is already 4. For
		// another body it would replace that body with a new, empty Information_UUIE.
		Information_UUIE body = ((IE_UserUser) ir.informationElements[126]).h323.h323_uu_pdu().h323_message_body().information();
		System.out.println("Information: protocol " + Arrays.toString(body.protocolIdentifier().value())
			+ ", callIdentifier " + HexFormat.of().formatHex(body.callIdentifier().guid().value())
			+ ", fastStart entries " + body.fastStart().size());
	}

	/**
	 * toByteArray is called twice, so the printed octets and the returned octets are separate
	 * copies.
	 */
	static byte[] write(Q931 message) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		message.write(new DataOutputStream(b));
		System.out.println(HexFormat.of().formatHex(b.toByteArray()));
		return b.toByteArray();
	}
}
