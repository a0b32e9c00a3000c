package priraTix.g729a;

/**
 * Thrown by the G.729A <code>Encoder</code> and <code>Decoder</code> on bad arguments. The reason is
 * ILLEGALPARAMETERS, BADLENGTHOFINPUTVECTOR or BADOFFSETOFINPUTVECTOR of <code>Constants</code>; the
 * message is the bundle's text for key "G729aException" + reason.
 */
public class G729aException extends IllegalArgumentException implements Constants {

    public G729aException(int reason) {
        super(G729aI18N.getString("G729aException" + reason));
    }
}
