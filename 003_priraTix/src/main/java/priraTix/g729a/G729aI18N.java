package priraTix.g729a;

import java.util.ResourceBundle;

/**
* 'Internationalized' Strings
*
 */

class G729aI18N {

    /**
     * Get a Localized String object.
     * This method will substitute local language strings for the
     * English versions if supported by your system.
     *
     * @param key Key to index String in table.
     */

    static String getString(String key) {
        // The bundle is looked up on every call, and a missing bundle or key throws
        // MissingResourceException.
        return ResourceBundle.getBundle("priraTix.g729a.G729aExceptionStrings").getString(key);
    }
}
