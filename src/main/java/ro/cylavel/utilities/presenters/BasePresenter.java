/*
 * Keeps at most one view: attachView stores it before calling onAttach, and detachView calls
 * onDetach while the view is still set, then clears it.
 */
package ro.cylavel.utilities.presenters;

/**
 * Holds the attached view; subclasses hook onAttach/onDetach.
 */
public abstract class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        mView = view;
        onAttach();
    }

    public void detachView() {
        onDetach();
        mView = null;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }
}
