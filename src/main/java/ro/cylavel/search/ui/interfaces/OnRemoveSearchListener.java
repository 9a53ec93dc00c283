/*
 * Callback with one method that receives the int id of a search.
 */
package ro.cylavel.search.ui.interfaces;

public interface OnRemoveSearchListener {
    void onRemove(int searchId);
}
