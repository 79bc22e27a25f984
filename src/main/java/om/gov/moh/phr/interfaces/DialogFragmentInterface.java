/*
 * Serializable callbacks for reporting a chosen option index, a string result, a cancel or a
 * retry.
 */
package om.gov.moh.phr.interfaces;

import java.io.Serializable;

/*
Inter-component communication
*/

public interface DialogFragmentInterface extends Serializable {

    void onOptionSelected(int option);
    void onResult(String result);
    void onCancel();
    void onRetry();
}
