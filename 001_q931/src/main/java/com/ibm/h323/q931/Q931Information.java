package com.ibm.h323.q931;

import com.ibm.h323.h323_messages.H323_UserInformation;
import com.ibm.h323.h323_messages.Information_UUIE;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Represents a Q931 Information message (type 'Information') 
 */
public class Q931Information extends Q931 {

	public int[] protocolIdentifier;
	public byte[] callIdentifier;
	public byte[][] 	fastStart = null;

	public Information_UUIE body = null;


	public static String IBM_Copyright(){
		return "(C) Copyright Example Corp, 1996-2003";
	}

	/**
	 * Builds an empty Information message with no information elements and a null body.
	 */
	public Q931Information() {
		super(123);
	}
	
	/**
	 * Creates an outgoing Information Q931 message carrying a User-User information element
	 * <P>
	 * @param protocolIdentifier  list of protocols supported
	 * @param callIdentifier	call identifier
	 * @param fastStart		fast start message structure [optional]
	 */

	public Q931Information(int[] protocolIdentifier, byte[] callIdentifier, byte[][] 	fastStart) {
		super(123);

		this.protocolIdentifier = protocolIdentifier;
		this.callIdentifier = callIdentifier;
		this.fastStart = fastStart;


		IE_UserUser ue = new IE_UserUser();
		ue.h323 = new H323_UserInformation();

		body = ue.h323.h323_uu_pdu().h323_message_body().information();

		body.protocolIdentifier().value(protocolIdentifier);
			
		body.callIdentifier().guid().value(callIdentifier);
		
		// A null fastStart leaves the sequence absent. Any other array, even an empty one, is
		// copied slot by slot.
		if (fastStart != null){
			body.fastStart().resize(fastStart.length);
			for (int i = 0; i < fastStart.length; i++) {
				body.fastStart().at(i).value(fastStart[i]);
			}
		}

		super.addInformationElement(ue);
	}

	/**
	 * Creates an incoming Information Q931 message, common header only 
	 * @param in input stream
     * @throws IOException if the User-User information element is missing
	 */	
	public Q931Information(DataInputStream in,
		int referenceLengthLength, int calldebug,
		boolean debug)throws IOException{
		// Only the presence of the User-User element is checked. For a parsed message,
		// protocolIdentifier, callIdentifier, fastStart and body all stay null. The cast throws
		// ClassCastException if that slot holds another element type.
		super(in, referenceLengthLength, calldebug, debug,123);
				
		// 126 is the User-User information element
		if (super.informationElements[126] == null)
			throw new IOException("User-User Information Element is mandatory in an Information message");
		else {
			// the Information body is not parsed
			IE_UserUser uu = (IE_UserUser)(super.informationElements[126]);
		}
	}
}
