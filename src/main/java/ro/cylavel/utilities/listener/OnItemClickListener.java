/*
 * Generic click callback that receives the clicked item of type T.
 */
package ro.cylavel.utilities.listener;

public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
