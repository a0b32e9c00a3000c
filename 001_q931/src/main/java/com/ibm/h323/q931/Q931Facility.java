package com.ibm.h323.q931;

import com.ibm.h323.h323_messages.Facility_UUIE;
import com.ibm.h323.h323_messages.H323_UserInformation;
import com.ibm.h323.util.H323AliasAddress;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents a Q931 Facility message (type 'Facility') 
 */
public class Q931Facility extends Q931 {

	/**
	 * These constant values are what the outgoing constructor switches on and what the incoming
	 * constructor assigns. They are not the choice indices read from a received body; the incoming
	 * constructor's switch translates between the two.
	 */
	public static final int ROUTE_CALL_TO_GATEKEEPER	= 1;
	public static final int CALL_FORWARDED	= 2;
	public static final int ROUTE_CALL_TO_MC	= 3;
	public static final int UNDEFINED_REASON	= 0;
	public static final int CONFERENCE_LIST_CHOICE	= 4;
	public static final int START_H245	= 5;
	
	public int[] protocolIdentifier;
	public H323AliasAddress alternativeAddress = null;
	public H323AliasAddress[] alternativeAliasAddress = null;
	public byte[] conferenceID;
	public int reason;
	public byte[] callIdentifier;
	public Vector conferences = null;
	public H323AliasAddress h245Address = null;

	public byte[][] 	fastStart = null;

	Facility_UUIE body = null;


	public static String IBM_Copyright(){
		return "(C) Copyright Example Corp, 1996-2003";
	}

	/**
	 * Builds an empty Facility message with no information elements, so getBody returns null and
	 * all fields keep their defaults.
	 */
	public Q931Facility() {
		super(98);
	}
	
	/**
	 * Creates an outgoing Facility Q931 message carrying a User-User information element
	 * <P>
	 * @param protocolIdentifier  list of protocols supported
	 * @param alternativeAddress address to route call to [optional]
	 * @param alternativeAliasAddress alias addresses to route call to [optional]
	 * @param conferenceID	conference ID
	 * @param reason		reason code
	 * @param callIdentifier	call identifier
	 * @param conferences 	list of conferences (unused)
	 * @param h245Address	address of h245 server [optional]
	 * @param fastStart		fast start message structure [optional]
	 */

	public Q931Facility(int[] protocolIdentifier, H323AliasAddress alternativeAddress,
	H323AliasAddress[] alternativeAliasAddress, byte[] conferenceID, int reason, byte[] callIdentifier, 
	Vector conferences, H323AliasAddress h245Address, byte[][] fastStart) {
		super(98);

		this.protocolIdentifier = protocolIdentifier;
		this.h245Address = h245Address;
		this.conferenceID = conferenceID;
		this.callIdentifier = callIdentifier;
		this.fastStart = fastStart;
		this.alternativeAddress = alternativeAddress;
		this.alternativeAliasAddress = alternativeAliasAddress;
		this.reason = reason;

		// The Facility body is filled inside a new User-User element, and that element is attached
		// to the message only at the end.
		IE_UserUser ue = new IE_UserUser();
		ue.h323 = new H323_UserInformation();

		body = ue.h323.h323_uu_pdu().h323_message_body().facility();

		// protocolIdentifier, callIdentifier and conferenceID are always written. Only
		// h245Address, fastStart and the two alternative addresses are skipped when null.
		body.protocolIdentifier().value(protocolIdentifier);

		if (h245Address != null){
			body.h245Address(h245Address.getTransportAddress());
		}
			
		body.callIdentifier().guid().value(callIdentifier);
		
		body.conferenceID().value(conferenceID);

		// The sequence is sized to the array before each slot is filled. An empty array still
		// takes this branch, unlike null.
		if (fastStart != null){
			body.fastStart().resize(fastStart.length);
			for (int i = 0; i < fastStart.length; i++) {
				body.fastStart().at(i).value(fastStart[i]);
			}
		}
		if (alternativeAddress != null){
			body.alternativeAddress(alternativeAddress.getTransportAddress());
		}
		if (alternativeAliasAddress != null){
			body.alternativeAliasAddress().resize(alternativeAliasAddress.length);
			for (int i = 0; i < alternativeAliasAddress.length; i++) {
				body.alternativeAliasAddress().at(i, alternativeAliasAddress[i].getAliasAddress());
			}
		}
		
		// Any value other than the five named reasons, including UNDEFINED_REASON, is encoded as
		// undefinedReason. The reason field keeps the raw value passed in.
		switch(reason){
			case ROUTE_CALL_TO_GATEKEEPER:
				body.reason().routeCallToGatekeeper();
				break;
			case CALL_FORWARDED:
				body.reason().callForwarded();
				break;
			case ROUTE_CALL_TO_MC:
				body.reason().routeCallToMC();
				break;
			case CONFERENCE_LIST_CHOICE:
				body.reason().conferenceListChoice();
				break;
			case START_H245:
				body.reason().startH245();
				break;
			default:
				body.reason().undefinedReason();
		}
		
		
 		super.addInformationElement(ue);
	}

	/**
	 * Creates an incoming Facility Q931 message read from the stream
	 * @param in input stream
     * @throws IOException if the User-User information element is missing
	 */	
	public Q931Facility(DataInputStream in,
		int referenceLengthLength, int calldebug,
		boolean debug)throws IOException{
		super(in,referenceLengthLength,calldebug,debug,98);

		// 126 is the User-User information element
		if (super.informationElements[126] == null)
			throw new IOException("User-User Information Element is mandatory in an Facility message");
		else if (((IE_UserUser)(super.informationElements[126])).h323.h323_uu_pdu().h323_message_body().facility_chosen()){
			body = ((IE_UserUser)(super.informationElements[126])).h323.h323_uu_pdu().h323_message_body().facility();
			protocolIdentifier = body.protocolIdentifier().value();
			if (body.alternativeAddress_present()){
				alternativeAddress = new H323AliasAddress(body.alternativeAddress());
			}
			if (body.alternativeAliasAddress_present()){
				int n = body.alternativeAliasAddress().size();
				alternativeAliasAddress = new H323AliasAddress[n];
				
				for (int i = 0; i < n; i++) {
					alternativeAliasAddress[i] = new H323AliasAddress(body.alternativeAliasAddress().at(i));
				}
			}
			conferenceID = body.conferenceID().value();
			// The choice indices read here differ from the reason constants: index 5 gives
			// CONFERENCE_LIST_CHOICE and 6 gives START_H245. Every other index, including 0 and 4,
			// yields UNDEFINED_REASON.
			switch(body.reason().chosen()){
				case 1:
					reason = ROUTE_CALL_TO_GATEKEEPER;
					break;
				case 2:
					reason = CALL_FORWARDED;
					break;
				case 3:
					reason = ROUTE_CALL_TO_MC;
					break;
				case 5:
					reason = CONFERENCE_LIST_CHOICE;
					break;
				case 6:
					reason = START_H245;
					break;
				default:
				reason = UNDEFINED_REASON;
			}
			callIdentifier = body.callIdentifier().guid().value();

			if (body.conferences_present()){
			// conferences are not parsed
			}
			if (body.h245Address_present()){
				h245Address = new H323AliasAddress(body.h245Address());
			}
		
			if (body.fastStart_present()){
				int n = body.fastStart().size();
				fastStart = new byte[n][];
		
				for (int i = 0; i < n; ++i){
							fastStart[i] = body.fastStart().at(i).value();
				}
			}
		}
		else if (!super.logOnL()) return;
		else
			super.traceL("MessageType is Facility AND User-User contains no Facility-UUIE (Tunneling?)");
	}

	/**
	 * Returns null for messages made with the no-argument constructor or parsed without a Facility
	 * body.
	 */
	public Facility_UUIE getBody(){
		return body;
	}

}
