/*
 * Callbacks for a dialog's three buttons: ok, no, cancel.
 */
package comm.exadoubletap.exascreenonoff;

public interface DialogListener {
    void OnCancelPressed();

    void OnNoPressed();

    void onOkPressed();
}
