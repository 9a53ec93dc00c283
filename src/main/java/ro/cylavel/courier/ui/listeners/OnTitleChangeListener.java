/*
 * Callback through which a fragment hands its host a new screen title.
 */
package ro.cylavel.courier.ui.listeners;

public interface OnTitleChangeListener {
    void onTitleChange(String title);
}
