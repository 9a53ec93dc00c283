/*
 * Defines the MVP pair for the second promotion step. View holds what the screen draws: the
 * loading state, errors, the promotion and its banner, and the skip button. It also holds the
 * three ways the step can end: the result after a promotion, a web payment page, or a skip.
 * ViewActions has setters that hand the presenter the category, ad, details, action, paywall and
 * message. It also has the flow methods that load, make, resume or skip a promotion.
 */
package ro.cylavel.promotion.contracts;

import java.util.HashMap;

import ro.cylavel.promotion.data.models.PayWall;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.interfaces.BaseView;

public class PromoStepTwoContract {

    public interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void showError(String errorMessage);

        void showPromotion(Promotion promotion);

        void updateViews(Promotion promotion);

        void showBanner(String bannerPath);

        void setSkipButtonState(boolean hide);

        /**
         * The View answers an auto-login payload through the callback with a Boolean, while
         * ViewActions.autoLogin takes no arguments.
         */
        void autoLogin(String payload, GenericCallback<Boolean> callback);

        /**
         * The paywall state arrives in two parts: whether one exists, and the name of the app that
         * takes the payment.
         */
        void afterPromotion(String action, String message, String adDetails, boolean hasPaywall, String payWallAppName);

        void openWebViewPromotions(String paymentUrl, String newAction, String adDetails);

        void skipPromotion(String action, boolean success, Promotion promotion, String adDetails, boolean hasPaywall,
                           String payWallAppName, String message);
    }

    public interface ViewActions {
        void setCategoryId(String val);

        void setExtraParams(HashMap<String, String> val);

        void mainProcess();

        void autoLogin();

        void reset();

        void loadPromotion();

        void setAdId(String val);

        void setAdDetails(String val);

        void setAction(String val);

        void setPayWall(PayWall val);

        void setPayWallAppName(String val);

        void setMessage(String val);

        void resumePromotion();

        void makePromotion();

        void skipPromotion();

        void updateViews();

        void loadBanner();
    }
}
