/*
 * Serializable callback that carries no data and signals that a signature was captured.
 */
package om.gov.moh.phr.interfaces;

import java.io.Serializable;

public interface SignatureFragmentListener extends Serializable {

    void onSignatureCaptured();
}
