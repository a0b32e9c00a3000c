/*
 * Round-trips Facility and Information messages through Q931.write and the stream constructors and
 * checks every field that comes back. It also checks the exact octets for fixed inputs, the
 * refusal of messages read without a User-User element, and the tracing of a Facility whose body
 * is another choice. The helper write turns a message into bytes, and in wraps bytes for reading.
 * facility builds a message with only the mandatory fields, or with every optional field set.
 */
package com.ibm.h323.q931;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.h323.h323_messages.AliasAddress;
import com.ibm.h323.h323_messages.Information_UUIE;
import com.ibm.h323.h323_messages.TransportAddress;
import com.ibm.h323.util.H323AliasAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class Q931MessagesTest {

	static final int[] PID = {0, 0, 8, 2250, 0, 4};
	/**
	 * The two patterns differ in every octet, so if the conference identifier and the call
	 * identifier were swapped on read, the assertions would fail.
	 */
	static final byte[] CONF = HexFormat.of().parseHex("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf");
	static final byte[] CALL = HexFormat.of().parseHex("101112131415161718191a1b1c1d1e1f");
	/** Two H.245 OpenLogicalChannel encodings (channels 101 and 102, nullData, no multiplex) */
	static final byte[][] FAST = {{0, 0, 0x64, 6, 4, 1, 0}, {0, 0, 0x65, 6, 4, 1, 0}};

	static byte[] write(Q931 m) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		m.write(new DataOutputStream(b));
		return b.toByteArray();
	}

	static DataInputStream in(byte[] b) {
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	static Q931Facility facility(int reason, boolean options) {
		if (!options)
			return new Q931Facility(PID, null, null, CONF, reason, CALL, null, null, null);
		AliasAddress digits = new AliasAddress(), id = new AliasAddress();
		// Uses every permitted character, so each of the indexes 0 to 12 is written and read once.
		digits.dialedDigits("#*,0123456789");
		// The accented character is above 0x7F, so it checks that the full 16 bits of each
		// character survive.
		id.h323_ID("Alice \u00e9");
		return new Q931Facility(PID, new H323AliasAddress(new TransportAddress(new byte[] {(byte) 192, (byte) 168, 1, 20}, 1720)),
			new H323AliasAddress[] {new H323AliasAddress(digits), new H323AliasAddress(id)}, CONF, reason, CALL, null,
			new H323AliasAddress(new TransportAddress(new byte[] {10, 1, 2, 3}, 40000)), FAST);
	}

	@Test
	void facilityComesBackWithEveryField() throws IOException {
		int[] reasons = {Q931Facility.UNDEFINED_REASON, Q931Facility.ROUTE_CALL_TO_GATEKEEPER, Q931Facility.CALL_FORWARDED,
			Q931Facility.ROUTE_CALL_TO_MC, Q931Facility.CONFERENCE_LIST_CHOICE, Q931Facility.START_H245, 99};
		for (int reason : reasons) {
			for (boolean options : new boolean[] {false, true}) {
				Q931Facility f = new Q931Facility(in(write(facility(reason, options))), 1, 1, false);
				assertEquals(reason == 99 ? Q931Facility.UNDEFINED_REASON : reason, f.reason);
				assertArrayEquals(PID, f.protocolIdentifier);
				assertArrayEquals(CONF, f.conferenceID);
				assertArrayEquals(CALL, f.callIdentifier);
				assertNotNull(f.getBody());
				// Without options, every optional field must come back null, not empty.
				if (!options) {
					assertNull(f.alternativeAddress);
					assertNull(f.alternativeAliasAddress);
					assertNull(f.h245Address);
					assertNull(f.fastStart);
					continue;
				}
				TransportAddress alt = f.alternativeAddress.getTransportAddress(), h245 = f.h245Address.getTransportAddress();
				assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 1, 20}, alt.ip());
				assertEquals(1720, alt.port());
				assertArrayEquals(new byte[] {10, 1, 2, 3}, h245.ip());
				assertEquals(40000, h245.port());
				assertEquals(2, f.alternativeAliasAddress.length);
				assertEquals("#*,0123456789", f.alternativeAliasAddress[0].getAliasAddress().dialedDigits());
				assertEquals("Alice \u00e9", f.alternativeAliasAddress[1].getAliasAddress().h323_ID());
				assertArrayEquals(FAST, f.fastStart);
			}
		}
	}

	/** Octets that tshark decodes as this Facility, with no malformed field */
	@Test
	void facilityOctetsAreH2250() throws IOException {
		// Any change to bit order, alignment or extension handling in the PER classes changes this
		// string.
		assertEquals("08020000627e006f0526f0060008914a000400c0a8011406b80206000123456789abc4060041006c00690063006500"
			+ "2000e9a0a1a2a3a4a5a6a7a8a9aaabacadaeaf8101000f061100101112131415161718191a1b1c1d1e1f07000a0102039c40"
			+ "11020700006406040100070000650604010002800100",
			HexFormat.of().formatHex(write(facility(Q931Facility.START_H245, true))));
	}

	@Test
	void informationComesBack() throws IOException {
		// The first string is for a message without fast start, the second for one with it; the
		// loop picks between them by whether fast is null.
		String[] octets = {"080200007b7e0021052480060008914a0004011100101112131415161718191a1b1c1d1e1f02800100",
			"080200007b7e0034052480060008914a000407201100101112131415161718191a1b1c1d1e1f1102070000640604"
			+ "0100070000650604010002800100"};
		for (byte[][] fast : new byte[][][] {null, FAST}) {
			byte[] b = write(new Q931Information(PID, CALL, fast));
			assertEquals(octets[fast == null ? 0 : 1], HexFormat.of().formatHex(b));
			Q931Information i = new Q931Information(in(b), 1, 1, false);
			Information_UUIE body = ((IE_UserUser) i.informationElements[126]).h323.h323_uu_pdu().h323_message_body().information();
			assertArrayEquals(PID, body.protocolIdentifier().value());
			assertArrayEquals(CALL, body.callIdentifier().guid().value());
			// With no fast start read, fastStart() creates an empty list, so the size is 0 rather
			// than a null dereference.
			assertEquals(fast == null ? 0 : 2, body.fastStart().size());
			for (int k = 0; fast != null && k < 2; k++)
				assertArrayEquals(FAST[k], body.fastStart().at(k).value());
		}
	}

	@Test
	void noUserUserElementIsRefused() throws IOException {
		// Each message is written and read back, and the read is expected to throw an IOException
		// whose message names the message type.
		assertTrue(assertThrows(IOException.class, () -> new Q931Facility(in(write(new Q931Facility())), 1, 1, false))
			.getMessage().contains("mandatory in an Facility"));
		assertTrue(assertThrows(IOException.class, () -> new Q931Information(in(write(new Q931Information())), 1, 1, false))
			.getMessage().contains("mandatory in an Information"));
	}

	@Test
	void facilityWithOtherBodyIsTraced() throws IOException {
		Q931 m = new Q931(98);
		// The User-User element is taken from an Information message, so its body choice is
		// information, not facility.
		m.addInformationElement(new Q931Information(PID, CALL, null).informationElements[126]);
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Swaps System.out to capture what traceL prints; the finally block restores it even when
		// an assertion fails.
		System.setOut(new PrintStream(trace, true));
		try {
			assertNull(new Q931Facility(in(write(m)), 1, 7, false).getBody());
			// With debug false, nothing may be printed.
			assertEquals("", trace.toString());
			assertNull(new Q931Facility(in(write(m)), 1, 7, true).getBody());
		} finally {
			System.setOut(out);
		}
		// Expects one line only: the "Q931 call 7: " prefix from traceL with calldebug 7, mention
		// of Facility-UUIE, and println's line terminator, which \R matches.
		assertTrue(trace.toString().matches("Q931 call 7: .*Facility-UUIE.*\\R"), trace.toString());
	}
}
