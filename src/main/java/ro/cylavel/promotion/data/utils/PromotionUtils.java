/*
 * Turns promotion JSON from the server into Promotion, PromotionPackage, PromotionChildPackage and
 * PromotionPayment objects, and turns the user's later selections back into comma-separated
 * request values. Parsing runs top-down: packages, then each package's children, whose class
 * depends on the parent's name, then payments. Malformed entries are skipped one by one with the
 * exception printed, so a bad item drops only itself. The output helpers read checked flags set
 * elsewhere, and setParams writes the final promotions, common_promotions and payment keys into a
 * request map.
 */
package ro.cylavel.promotion.data.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.promotion.data.models.PromoBundle;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionChildPackage;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.data.models.PromotionPayment;

public class PromotionUtils {
    public static Promotion parsePromotion(final String response) {
        Promotion promotion = new Promotion();
        try {
            // Both arrays are parsed before anything is set. A missing promotion object, packages
            // array or payments array therefore leaves a bare Promotion with no default payment
            // checked.
            JSONObject promotionResponseJsonObject = new JSONObject(response);
            JSONObject promotionJSONObject = promotionResponseJsonObject.getJSONObject("promotion");
            ArrayList<PromotionPackage> promotionPackages = parsePromotionPackage(promotionJSONObject.getJSONArray("packages"));
            ArrayList<PromotionPayment> promotionPayments = parsePromotionPayments(promotionJSONObject.getJSONArray("payments"));
            promotion.setPromotionPackages(promotionPackages);
            promotion.setPromotionPayments(promotionPayments);
            // Runs last because it needs the payment list that was just set.
            promotion.setDefaultPromotionPaymentCheckedStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return promotion;
    }

    private static ArrayList<PromotionPackage> parsePromotionPackage(final JSONArray promotionPackageResponseJsonArray) {
        ArrayList<PromotionPackage> promotionPackages = new ArrayList<>();

        if (promotionPackageResponseJsonArray == null) {
            return promotionPackages;
        }

        // Each package has its own try, so an entry missing title, type, name or the children
        // array is dropped while the rest are kept.
        for (int i = 0; i < promotionPackageResponseJsonArray.length(); i++) {
            try {
                final JSONObject promotionPackageJsonObject = promotionPackageResponseJsonArray.getJSONObject(i);
                PromotionPackage promotionPackage = new PromotionPackage();

                promotionPackage.setTitle(promotionPackageJsonObject.getString(PromotionPackage.TAG_TITLE));
                promotionPackage.setType(promotionPackageJsonObject.getString(PromotionPackage.TAG_TYPE));
                // setName must run before the children are parsed. It sets the icon and color, and
                // getName then selects the child class in getPromotionChildPacks.
                promotionPackage.setName(promotionPackageJsonObject.getString(PromotionPackage.TAG_NAME));
                promotionPackage.setDescription(promotionPackageJsonObject.optString(PromotionPackage.TAG_DESCRIPTION, ""));
                // optString without a fallback gives an empty string when the key is absent, so
                // the constructor's null URL is replaced by empty text.
                promotionPackage.setSpecialOfferImageURL(promotionPackageJsonObject.optString(PromotionPackage.TAG_SPECIAL_OFFER_IMAGE_URL));
                promotionPackage.setCommonSiteLabel(promotionPackageJsonObject.optString(PromotionPackage.TAG_COMMON_SITE_LABEL, ""));
                // Status defaults to enable, and setCurrentStatus also folds unknown values into
                // enable.
                promotionPackage.setCurrentStatus(promotionPackageJsonObject.optString(PromotionPackage.TAG_CURRENT_STATUS, PromotionPackage.STATE_ENABLE));
                // The common promotion is checked unless the server sends false.
                promotionPackage.setCommonCheckedState(promotionPackageJsonObject.optBoolean(PromotionPackage.TAG_COMMON_CHECKED, true));
                promotionPackage.setPromoPackages(getPromotionChildPacks(promotionPackage.getName(), promotionPackageJsonObject.getJSONArray(PromotionPackage.TAG_PROMOTION_CHILDREN_PACKAGES)));

                promotionPackages.add(promotionPackage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return promotionPackages;
    }

    /**
     * Only single_text and status are required for each tip; tooltip, count and type become empty
     * strings when missing. A tip missing a required key is skipped on its own.
     */
    private static ArrayList<PromoBundle.PromotionType> parsePromoBundleTips(JSONArray tipsJSSON) {
        ArrayList<PromoBundle.PromotionType> tipsList = new ArrayList<>();
        for (int i = 0; i < tipsJSSON.length(); i++) {
            try {
                JSONObject jsonObject = tipsJSSON.getJSONObject(i);
                String tooltip = jsonObject.optString("tooltip");
                String singleText = jsonObject.getString("single_text");
                String count = jsonObject.optString("count");
                String status = jsonObject.getString("status");
                String type = jsonObject.optString("type");
                tipsList.add(new PromoBundle.PromotionType(type, singleText, count, status, tooltip));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tipsList;
    }

    private static ArrayList<PromotionChildPackage> getPromotionChildPacks(String promotionPackageName, final JSONArray childPromoPacksJsonArray) {
        ArrayList<PromotionChildPackage> childrenPacks = new ArrayList<>();

        if (childPromoPacksJsonArray == null) {
            return childrenPacks;
        }

        for (int i = 0; i < childPromoPacksJsonArray.length(); i++) {
            try {
                final JSONObject promoChildPackJsonObject = childPromoPacksJsonArray.getJSONObject(i);

                PromotionChildPackage promotionChildPackage;
                // Bundle children become PromoBundle objects with power, name, tips and an old
                // price, and a bundle child without a texts array throws and is skipped. Publish
                // children are force-checked, and every other name yields a plain child.
                switch (promotionPackageName) {
                    case PromotionPackage.NAME_BUNDLE:
                        promotionChildPackage = new PromoBundle();
                        String promotionName = promoChildPackJsonObject.optString("name", "");
                        String promoPower = promoChildPackJsonObject.optString("power");
                        boolean commonPromo = promoChildPackJsonObject.optInt("common_promotion", 0) == 1;
                        // The old price is filled only when common_promotion is 1. Example: with a
                        // flag of 0 the old price stays empty even if common_card_price is
                        // present.
                        String oldPrice = commonPromo ? promoChildPackJsonObject.optString("common_card_price", "") : "";

                        ((PromoBundle) promotionChildPackage).setPromoPower(promoPower);
                        ((PromoBundle) promotionChildPackage).setOldPrice(oldPrice);
                        ((PromoBundle) promotionChildPackage).setName(promotionName);
                        ((PromoBundle) promotionChildPackage).setTips(parsePromoBundleTips(promoChildPackJsonObject.getJSONArray("texts")));
                        break;
                    case PromotionPackage.NAME_PUBLISH:
                        promotionChildPackage = new PromotionChildPackage();
                        promotionChildPackage.setForceCheck(true);
                        break;
                    default:
                        promotionChildPackage = new PromotionChildPackage();
                        break;
                }

                // The id and the three prices are required, and a missing one drops the child. The
                // reduced flags default to false and the common prices to -1 when absent.
                promotionChildPackage.setId(promoChildPackJsonObject.getString("id"));
                promotionChildPackage.setTitle(promoChildPackJsonObject.optString("title", ""));
                promotionChildPackage.setSmsPrice((float) promoChildPackJsonObject.getDouble("sms_price"));
                promotionChildPackage.setCardPrice((float) promoChildPackJsonObject.getDouble("card_price"));
                promotionChildPackage.setAccountPrice((float) promoChildPackJsonObject.getDouble("account_price"));
                promotionChildPackage.setCardPriceReduced(promoChildPackJsonObject.optBoolean("card_price_is_reduced", false));
                promotionChildPackage.setSMSPriceReduced(promoChildPackJsonObject.optBoolean("sms_price_is_reduced", false));
                promotionChildPackage.setAccountPriceReduced(promoChildPackJsonObject.optBoolean("account_price_is_reduced", false));
                promotionChildPackage.setCommonSmsPrice((float) promoChildPackJsonObject.optDouble("common_sms_price", -1));
                promotionChildPackage.setCommonCardPrice((float) promoChildPackJsonObject.optDouble("common_card_price", -1));
                // Reads common_account_price.
                promotionChildPackage.setCommonAccountPrice((float) promoChildPackJsonObject.optDouble("common_account_price", -1));
                childrenPacks.add(promotionChildPackage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return childrenPacks;
    }

    private static ArrayList<PromotionPayment> parsePromotionPayments(final JSONArray promotionPaymentsResponseJsonArray) {
        ArrayList<PromotionPayment> promotionPayments = new ArrayList<>();

        if (promotionPaymentsResponseJsonArray == null) {
            return promotionPayments;
        }

        // The title and type are required for each payment; disabled defaults to false and
        // max_amount to -1 when absent.
        for (int i = 0; i < promotionPaymentsResponseJsonArray.length(); i++) {
            try {
                PromotionPayment promotionPayment = new PromotionPayment();

                final JSONObject promotionPaymentJsonObject = promotionPaymentsResponseJsonArray.getJSONObject(i);
                promotionPayment.setTitle(promotionPaymentJsonObject.getString("title"));
                promotionPayment.setType(promotionPaymentJsonObject.getString("type"));
                promotionPayment.setDisabled(promotionPaymentJsonObject.optBoolean("disabled", false));
                promotionPayment.setMaximumAmount((float) promotionPaymentJsonObject.optDouble("max_amount", -1));

                promotionPayments.add(promotionPayment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return promotionPayments;
    }

    /**
     * Expects an object holding a payments array. Any failure, including text that cannot be
     * parsed, yields an empty list.
     */
    public static ArrayList<PromotionPayment> parsePromotionPayments(final String response) {
        try {
            final JSONObject paymentsResponseJsonObject = new JSONObject(response);
            return parsePromotionPayments(paymentsResponseJsonObject.getJSONArray("payments"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Works like the method above, except that the response itself is the payments array.
     */
    public static ArrayList<PromotionPayment> parseMyPackagesPayments(final String response) {
        try {
            final JSONArray paymentsResponseJsonArray = new JSONArray(response);
            return parsePromotionPayments(paymentsResponseJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * IDs are joined with commas, so "12" and "34" give "12,34".
     */
    public static String generateSelectedPackagesStringResponse(final Promotion promotion) {
        if (promotion == null || promotion.getPromotionPackages() == null) {
            return "";
        }

        ArrayList<String> params = new ArrayList<>();
        // Collects checked children from every package regardless of status or common flag, so
        // several checked children in one package all appear.
        for (PromotionPackage promoPack : promotion.getPromotionPackages()) {
            for (PromotionChildPackage promoChildPack : promoPack.getPromotionChildrenPackages()) {
                if (promoChildPack.isChecked()) {
                    params.add(promoChildPack.getId());
                }
            }
        }

        StringBuilder selectedPackagesStringResponse = new StringBuilder();
        for (String param : params) {
            // A comma goes before each ID after the first, so there is no trailing comma, and an
            // empty selection gives empty text.
            selectedPackagesStringResponse.append(selectedPackagesStringResponse.length() > 0 ? "," : "").append(param);
        }

        return selectedPackagesStringResponse.toString();
    }

    public static String generateSelectedCommonPromotionsStringResponse(final Promotion promotion) {
        if (promotion == null || promotion.getPromotionPackages() == null) {
            return "";
        }

        ArrayList<String> params = new ArrayList<>();
        for (PromotionPackage promoPack : promotion.getPromotionPackages()) {
            // Works like the full list but is limited to packages whose common flag is checked.
            if (promoPack.isCommonChecked()) {
                for (PromotionChildPackage promoChildPack : promoPack.getPromotionChildrenPackages()) {
                    if (promoChildPack.isChecked()) {
                        params.add(promoChildPack.getId());
                    }
                }
            }
        }

        StringBuilder commonPromotionsStringResponse = new StringBuilder();
        for (String param : params) {
            commonPromotionsStringResponse.append(commonPromotionsStringResponse.length() > 0 ? "," : "").append(param);
        }

        return commonPromotionsStringResponse.toString();
    }

    public static String getSelectedPaymentType(final Promotion promotion) {
        if (promotion == null || promotion.getPromotionPackages() == null) {
            return "";
        }

        // Returns the type of the first checked payment, or empty text when none is checked.
        for (PromotionPayment promoPayment : promotion.getPromotionPayments()) {
            if (promoPayment.isChecked()) {
                return promoPayment.getType();
            }
        }

        return "";
    }

    public static void setParams(final Promotion promotion, HashMap<String, String> params) {
        if (params == null) {
            return;
        }

        //curatam
        params.remove("payment");
        // Old keys are removed first so a value from an earlier call cannot survive when nothing
        // qualifies now.
        params.remove("promotions");
        params.remove("common_promotions");

        String promotionParams = "";
        String commonPromotionParams = "";
        for (PromotionPackage promoPack : promotion.getPromotionPackages()) {
            // Only the first checked child of each package is sent, unlike the generate helpers,
            // which collect all checked children.
            PromotionChildPackage promoChildPack = promoPack.getSelectedChildPackage();

            // isChildSelected already requires the enable status and a checked child, so
            // short-circuiting lets getNormalPrice run only when promoChildPack is non-null.
            // Children priced at zero or below for the selected payment are left out.
            boolean condition =
                    promoPack.isChildSelected() && promoPack.getCurrentStatus().equals(PromotionPackage.STATE_ENABLE)
                    && promoChildPack.getNormalPrice(promotion.getSelectedPromotionPayment()) > 0.0;

            if (condition) {
                // IDs are built with a trailing comma, which the substring below strips: IDs 12
                // and 34 give 12,34, with the comma, and are sent as 12,34.
                promotionParams = promotionParams + promoChildPack.getId() + ",";

                // A child goes into common_promotions only if it also qualified for promotions.
                if (promoPack.isCommonChecked()) {
                    commonPromotionParams = commonPromotionParams + promoChildPack.getId() + ",";
                }
            }
        }

        if (!promotionParams.isEmpty()) {
            params.put("promotions", promotionParams.substring(0, promotionParams.length() - 1));
        }

        if (!commonPromotionParams.isEmpty()) {
            params.put("common_promotions", commonPromotionParams.substring(0, commonPromotionParams.length() - 1));
        }

        // The payment key is written only when a payment is selected; otherwise it stays removed.
        PromotionPayment promoPayment = promotion.getSelectedPromotionPayment();
        if (promoPayment != null) {
            params.put("payment", promoPayment.getType());
        }
    }
}
