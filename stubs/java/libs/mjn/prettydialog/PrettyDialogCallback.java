/*
 * Stand-in for the PrettyDialog library (libs.mjn.prettydialog), which no registry serves: the
 * callback of a dialog button.
 */
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {
    void onClick();
}
