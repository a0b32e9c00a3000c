/*
 * An argument error whose toString turns a reason code into a resource bundle key and returns the
 * class name with the looked-up text.
 */
package priraTix.g728;

import java.util.ResourceBundle;

public class G728Exception
	extends IllegalArgumentException
	implements g728_constants
{

	static final int
		g728_BAD_ILLEGAL_PARAMETERS = 0,
		g728_BADLENGTHOFINPUTVECTOR = 1,
		g728_BADOFFSETOFINPUTVECTOR = 2;






	private int reason;






	/**
	 * toString uses this key for reason 0 and for any unknown reason.
	 */
	private String default_message = "G728Exception0";






	public G728Exception() { }



	/**
	 * The superclass gets the looked-up text, while the key itself is kept for toString.
	 */
	public G728Exception(String message)
	{
		super(G728I18N.getString(message));
		default_message = message;
		
	}


	public G728Exception(int reason)
	{
		super();
		this.reason = reason;
	}


	public String toString()
	{
		String message_key;






		switch (reason)
		{
		case g728_BADLENGTHOFINPUTVECTOR:
			message_key = "G728Exception1";

			break;

		case g728_BADOFFSETOFINPUTVECTOR:
			message_key = "G728Exception2";

			break;

		default:
			message_key = default_message;
		}

		return (getClass().getName() + ": " + G728I18N.getString(message_key));
	}










	public int getState()
	{
		return reason;
	}












	/**
	 * Throws MissingResourceException if the bundle or the key is missing.
	 */
	public static String getString(String key)
	{
		return ResourceBundle.getBundle("priraTix.g728.G728ExceptionStrings").getString(key);
	}
}
