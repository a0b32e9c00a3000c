/*
 * Looks up message text by key in the G728ExceptionStrings bundle.
 */
package priraTix.g728;

import java.util.ResourceBundle;

class G728I18N {

	static String getString(String key)
	{
		return ResourceBundle.getBundle("priraTix.g728.G728ExceptionStrings").getString(key);
	}
}
