package priraTix.g729;

import java.util.ResourceBundle;

/**
 * Thrown on a buffer too short for a frame (reason 1) or a bad offset (reason 2); the message is
 * the bundle's text for the reason.
 */
public class G729Exception extends IllegalArgumentException {

    public G729Exception(int reason) {
        super(ResourceBundle.getBundle("priraTix.g729.G729ExceptionStrings").getString("G729Exception" + reason));
    }
}
