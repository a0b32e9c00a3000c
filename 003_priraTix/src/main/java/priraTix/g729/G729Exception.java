package priraTix.g729;

import java.util.ResourceBundle;

/**
 * Thrown on bad parameters, a buffer too short for a frame or a bad offset; the message is the
 * bundle's text for the reason.
 */
public class G729Exception extends IllegalArgumentException implements g729_constants {

    public G729Exception(int reason) {
        // Reasons other than 1 and 2 read the key "G729Exception0".
        super(ResourceBundle.getBundle("priraTix.g729.G729ExceptionStrings").getString("G729Exception"
                + (reason == BADLENGTHOFINPUTVECTOR || reason == BADOFFSETOFINPUTVECTOR ? reason : ILLEGALPARAMETERS)));
    }
}
