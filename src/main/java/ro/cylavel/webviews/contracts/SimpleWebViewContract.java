/*
 * Declares the calls between a web page screen and its presenter: the view shows a URL, optionally
 * with extra string parameters, and the presenter takes the URL, data, extra parameters and a
 * request to resume the page.
 */
package ro.cylavel.webviews.contracts;

import java.util.HashMap;

import ro.cylavel.utilities.interfaces.BaseView;

public class SimpleWebViewContract {
    public interface View extends BaseView {
        void showWebPage(String url);
        void showWebPage(String url, HashMap<String, String>otherParams);
    }

    public interface ViewActions {
        void setUrl(String url);
        void setUrlAndData(String url, String data);
        void setOtherParams(HashMap<String, String> other);
        void setData(String data);
        void resumeWebPage();
    }
}
