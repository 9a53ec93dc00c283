/*
 * Callback for a changed phone number, registered through ViewActions.setOnPhoneChangeListener.
 */
package ro.cylavel.phonevalidation.ui.interfaces;

public interface OnPhoneChangeListener {
    void onPhoneChanged(String phone);
}
