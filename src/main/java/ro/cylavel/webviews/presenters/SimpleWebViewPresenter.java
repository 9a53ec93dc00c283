/*
 * A single shared presenter that keeps a url, optional html data and extra parameters between
 * calls. On resumeWebPage it pushes the data page to the attached view, or, when there is no data,
 * the url with its parameters. Because the instance lives on, data set for one screen stays until
 * it is overwritten.
 */
package ro.cylavel.webviews.presenters;

import java.util.HashMap;

import ro.cylavel.utilities.presenters.BasePresenter;
import ro.cylavel.webviews.contracts.SimpleWebViewContract;

/**
 * Holds what the simple web view shows: an html page (data) when one is set, otherwise the url.
 * A single instance, so a caller can set the data before starting the screen.
 */
public class SimpleWebViewPresenter extends BasePresenter<SimpleWebViewContract.View> implements SimpleWebViewContract.ViewActions {

    private static final SimpleWebViewPresenter sInstance = new SimpleWebViewPresenter();

    private String mUrl;
    private String mData;
    /**
     * Never null, because setOtherParams swaps a null map for an empty one.
     */
    private HashMap<String, String> mOtherParams = new HashMap<>();

    private SimpleWebViewPresenter() {
    }

    public static SimpleWebViewPresenter getInstance() {
        return sInstance;
    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void setUrlAndData(String url, String data) {
        mUrl = url;
        mData = data;
    }

    @Override
    public void setOtherParams(HashMap<String, String> other) {
        mOtherParams = other != null ? other : new HashMap<>();
    }

    @Override
    public void setData(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    @Override
    public void resumeWebPage() {
        if (getView() == null) {
            return;
        }
        // Data wins while it is non-null, so a url set after data is ignored until setData(null).
        // With neither set, nothing is shown.
        if (mData != null) {
            getView().showWebPage(mData);
        } else if (mUrl != null) {
            getView().showWebPage(mUrl, mOtherParams);
        }
    }
}
