package ro.cylavel.promotion.presenters;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.promotion.contracts.PromoStepTwoContract;
import ro.cylavel.promotion.data.models.PayWall;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.utils.PromotionUtils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

/**
 * class that describes the operations that may be performed for the 2nd (optional) step of adding an ad
 */
public class PromoStepTwoPresenter extends BasePresenter<PromoStepTwoContract.View> implements PromoStepTwoContract.ViewActions
{

    /**
     * One shared presenter holds the promotion flow state, so values set by one screen persist
     * until reset() is called.
     */
    private static PromoStepTwoPresenter mInstance;

    /**
     * advertisement id
     */
    private String mAdId = "";
    /**
     * boolean that indicated if data are loading in background
     */
    private boolean mLoading = false;
    /**
     * a promotion object
     */
    public Promotion mPromotion = null;
    /**
     * advertisement details
     */
    private String mAdDetails = null;
    /**
     * action performed on the advertisement
     */
    private String mAction = null;
    /**
     * advertisement category id
     */
    private String mCategoryId = null;
    /**
     * message sent after the advertisement was added
     */
    private String mMessage = null;
    /**
     * name of the package
     */
    private String mPaywallAppName = null;
    /**
     * object that describes a pay wall
     */
    private PayWall mPayWall = null;
    /**
     * extra parameters for promotion request
     */
    private HashMap<String, String> mExtraParams = new HashMap<>();

    /**
     * @return an instance of this class
     */
    public static PromoStepTwoPresenter getInstance()
    {
        // Creation is lazy and has no synchronization, so this is meant to be called from the main
        // thread only.
        if (mInstance == null)
        {
            mInstance = new PromoStepTwoPresenter();
        }
        return mInstance;
    }

    /**
     * private constructor
     */
    private PromoStepTwoPresenter()
    {
    }

    @Override
    public void setCategoryId(String val)
    {
        mCategoryId = val;
    }

    @Override
    public void setExtraParams(HashMap<String, String> val)
    {
        // reset() replaces the map rather than clearing it, and this guard covers a null map
        // before the copy.
        if (mExtraParams == null) mExtraParams = new HashMap<>();
        // The map is cleared before the copy, so extra params from an earlier call never carry
        // over; a null val throws in putAll.
        mExtraParams.clear();
        mExtraParams.putAll(val);
    }

    /**
     * if the user isn't logged in it tries to log it in automatically, and then it load the promotion data
     */
    @Override
    public void mainProcess()
    {
        // A request is already in flight, so a repeated call is ignored until a callback clears
        // the flag.
        if (mLoading) return;

        mLoading = true;

        if (isViewAttached())
        {
            getView().showLoading();
        }

        // Auto login runs only with a pay wall when nobody is signed in, or when the pay wall
        // names a non-empty email that differs from the signed-in user. A pay wall with a null
        // email throws on isEmpty when the signed-in email is not null.
        if (mPayWall != null && (!UserUtils.isAuthenticated() || UserUtils.getUserEmail() != null && !mPayWall.getUserEmail().isEmpty() && !UserUtils.getUserEmail().equals(String.valueOf(mPayWall.getUserEmail()))))
        {
            // sign in with the user from the PayWall
            autoLogin();
        } else
        {
            // continue with regular process
            loadPromotion();
        }
    }

    /**
     * function that logs the user if the authentication fails, reloads the promotion data
     */
    @Override
    public void autoLogin()
    {
        // create a new generic callback
        GenericCallback<Boolean> callback = new GenericCallback<Boolean>()
        {
            // mainProcess runs again only after a successful login; a failed login stops with an
            // error.
            @Override
            public void success(Boolean result)
            {
                // stop execution
                mLoading = false;
                // if the user tried to log in, but in case of failure
                if (!result && isViewAttached())
                {
                    getView().hideLoading();
                    getView().showError(App.getAppContext().getString(R.string.error));
                }
                // run the main process again
                if (result) PromoStepTwoPresenter.getInstance().mainProcess();
            }

            @Override
            public void failure(Exception exception)
            {
                // stop execution and show error message
                mLoading = false;
                exception.printStackTrace();
                if (isViewAttached())
                {
                    getView().hideLoading();
                    getView().showError(App.getAppContext().getString(R.string.error));
                }
            }
        };

        // log user in automatically
        if (isViewAttached())
        {
            // The pay wall token signs the user in, and the callback brings the flow back to
            // mainProcess.
            getView().autoLogin(mPayWall.getUserToken(), callback);
        } else
        {
            // No view is attached to sign in through, so the flow stops here; running mainProcess
            // again would only come back to this branch.
            mLoading = false;
        }
    }

    /**
     * function that resets the values to the default ones
     */
    @Override
    public void reset()
    {
        // Every field goes back to the value it had at construction, so the shared instance can
        // serve the next ad.
        mAdId = "";
        mLoading = false;
        mPromotion = null;
        mAdDetails = null;
        mAction = null;
        mCategoryId = null;
        mMessage = null;
        mPaywallAppName = null;
        mPayWall = null;
        mExtraParams = new HashMap<>();
    }

    @Override
    public void loadPromotion()
    {
        // begin loading banner
        loadBanner();

        // create a new generic callback
        GenericCallback<String> callback = new GenericCallback<String>()
        {
            @Override
            public void success(String result)
            {
                // stop loading
                mLoading = false;

                // A null result from parsing counts as an error, and the loading indicator is
                // hidden either way.
                mPromotion = PromotionUtils.parsePromotion(result);
                if (isViewAttached())
                {
                    // hide progress dialog
                    if (mPromotion != null)
                    {
                        // stop the loading animation
                        getView().hideLoading();
                        // setup the view
                        getView().showPromotion(mPromotion);
                    } else
                    {
                        // show error and hide progress dialog
                        getView().hideLoading();
                        getView().showError(App.getAppContext().getString(R.string.error));
                    }

                    // activate the skip button if we have a PayWall
                    getView().setSkipButtonState(mPayWall != null);
                }
            }

            @Override
            public void failure(Exception exception)
            {
                // stop loading
                mLoading = false;
                // show error view
                exception.printStackTrace();
                if (isViewAttached())
                {
                    // hide progress dialog
                    getView().hideLoading();
                    // show error
                    getView().showError(App.getAppContext().getString(R.string.error));
                    // activate the skip button if we have a PayWall
                    getView().setSkipButtonState(mPayWall != null);
                }
            }
        };

        // create a new hash map object
        HashMap<String, String> params = new HashMap<>();
        // Empty or null values are left out instead of being sent as blank parameters.
        if (mCategoryId != null && !mCategoryId.isEmpty())
        {
            params.put("category_id", mCategoryId);
        }
        if (mAction != null && !mAction.isEmpty())
        {
            params.put("action", mAction);
        }
        if (mAdId != null && !mAdId.isEmpty())
        {
            params.put("ad_id", mAdId);
        }
        if (mExtraParams != null)
        {
            // Extra params are added after the fixed keys, so they can override category_id,
            // action or ad_id; the paywall flag below is always the final value.
            params.putAll(mExtraParams);
        }
        // The server receives "1" when a pay wall is set and "0" otherwise.
        params.put("paywall", mPayWall != null ? "1" : "0");

        // perform the request
        App.mApiInstance.getPromoPackages(params, callback);
    }

    /**
     * @param val - advertisement id
     */
    @Override
    public void setAdId(String val)
    {
        mAdId = val;
    }

    /**
     * @param val - advertisement details
     */
    @Override
    public void setAdDetails(String val)
    {
        mAdDetails = val;
    }

    /**
     * @param val - action performed on the advertisement
     */
    @Override
    public void setAction(String val)
    {
        // A null action is stored as "", so skipPromotion sees it as neither add nor modify.
        mAction = val == null ? "" : val;
    }

    /**
     * @param val - object that describes a pay wall
     */
    @Override
    public void setPayWall(PayWall val)
    {
        mPayWall = val;
    }

    /**
     * @param val - name of the package
     */
    @Override
    public void setPayWallAppName(String val)
    {
        mPaywallAppName = val;
    }

    /**
     * @param val - message sent after the advertisement was added
     */
    @Override
    public void setMessage(String val)
    {
        mMessage = val;
    }

    /**
     * function that updates the views if they are attached
     */
    @Override
    public void resumePromotion()
    {
        if (isViewAttached())
        {
            // update the views
            updateViews();

            // flip between showing and hiding the progress dialog
            if (mLoading)
            {
                getView().showLoading();
            } else
            {
                getView().hideLoading();
            }
        }
    }

    /**
     * activate promotion for the given advertisement
     */
    @Override
    public void makePromotion()
    {
        // create a new generic callback
        GenericCallback<String> callback = new GenericCallback<String>()
        {
            @Override
            public void success(String result)
            {
                // Both start empty, so a response that does not parse falls back to the stored
                // message below.
                String html = "";
                String message = "";
                try
                {
                    // create new JSON object
                    JSONObject data = new JSONObject(result);
                    // check there is any html and message
                    html = data.optString("html", "");
                    message = data.optString("message", "");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // show either server message or the default one
                if (isViewAttached())
                {
                    // announce that promotion has been done
                    if (html.isEmpty())
                    {
                        // An empty server message is replaced by the message given through
                        // setMessage.
                        if (message == null || message.isEmpty())
                        {
                            message = mMessage;
                        }
                        getView().afterPromotion(mAction, message, mAdDetails, mPayWall != null, mPaywallAppName);
                    } else
                    {
                        // A non-empty html field takes priority over the message, and the
                        // promotion is shown in a web view.
                        getView().openWebViewPromotions(html, mAction, mAdDetails);
                    }
                }
            }

            // On failure nothing is shown and no loading state changes.
            @Override
            public void failure(Exception exception)
            {
            }
        };

        // create a hash map containing the request params
        HashMap<String, String> params = new HashMap<>();
        // Parameters come from the selected promotion first; ad_id and category_id put afterwards
        // replace any keys of the same name.
        PromotionUtils.setParams(mPromotion, params);
        if (mAdId != null && !mAdId.isEmpty())
        {
            params.put("ad_id", mAdId);
        }
        if (mCategoryId != null && !mCategoryId.isEmpty())
        {
            params.put("category_id", mCategoryId);
        }

        // perform the request
        App.mApiInstance.newPromotion(params, callback);
    }

    /**
     * skip the promotion
     */
    @Override
    public void skipPromotion()
    {
        if (isViewAttached())
        {
            // check if the action is adding or modifying the ad
            boolean addingAd = mAction != null && (mAction.equals("add") || mAction.equals("modify"));

            // let the view handle the skip
            getView().skipPromotion(mAction, addingAd, mPromotion, mAdDetails, mPayWall != null, mPaywallAppName, mMessage);
        }
    }

    /**
     * function that updates the attached view
     */
    @Override
    public void updateViews()
    {
        // update the view with the data from the promotion object
        if (isViewAttached())
        {
            getView().updateViews(mPromotion);
        }
    }

    /**
     * load the promotion banner
     */
    @Override
    public void loadBanner()
    {
        // create a new generic callback
        GenericCallback<String> callback = new GenericCallback<String>()
        {
            @Override
            public void success(String result)
            {
                String banner;
                try
                {
                    // get the banner image url, if it exists
                    JSONObject data = new JSONObject(result);
                    // optString returns "" when the key is missing, so only a parse error gives a
                    // null banner.
                    banner = data.optString("banner");
                } catch (Exception e)
                {
                    banner = null;
                    e.printStackTrace();
                }
                // The view may have detached while the banner request was running.
                if (getView() == null || !isViewAttached()) return;
                // show the banner
                getView().showBanner(banner);
            }

            @Override
            public void failure(Exception exception)
            {
                exception.printStackTrace();
            }
        };

        // create a hash map containing the request params
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "promotion");

        // perform the request
        App.mApiInstance.loadBanner(params, callback);
    }
}
