/*
 * Holds the promotion packages and payment methods offered together and keeps their selection
 * states consistent. Setting the package list caches whether a free package and a publish or
 * republish package exist, then pre-checks their first children. The select and deselect methods
 * toggle children, update the publish package's included flag, fall back to the free package when
 * nothing is chosen, and then call setPromotionPaymentsState. That method prices the selection for
 * each payment type through getTotalAmount, disables any non-card payment whose maximum is below
 * its total, and checks card when no other payment stays checked. The whole state, cached flags
 * included, travels through a Parcel.
 */
package ro.cylavel.promotion.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ro.cylavel.profile.data.utils.UserUtils;

public class Promotion implements Parcelable {

    /**
     * Android builds Parcelables through this static CREATOR field; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Promotion> CREATOR
            = new Parcelable.Creator<Promotion>() {
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    public static final String TAG_PAYMENTS = "payments";
    public static final String TAG_PACKAGES = "packages";
    public static final String TAG_PAYMENT = "payment";

    public static final String TAG = "promotion";
    public static final String TAG_COMMON_PROMOTION = "common_promotion";

    private ArrayList<PromotionPackage> mPromotionPackages;
    private ArrayList<PromotionPayment> mPromotionPayments;

    /**
     * Cached by setPromotionPackages or read from a Parcel; changing the list returned by
     * getPromotionPackages does not refresh these flags.
     */
    private boolean mExistsFreePromotionPackage;
    private boolean mExistsPublishPackage;

    public Promotion() {
        mPromotionPackages = new ArrayList<>();
        mPromotionPayments = new ArrayList<>();
    }

    /**
     * Reads in the same order writeToParcel writes: packages, payments, then the two flags as
     * bytes. The flags are taken as stored rather than recomputed, and no first child is
     * pre-checked here.
     */
    public Promotion(Parcel in) {
        mPromotionPackages = new ArrayList<>();
        mPromotionPayments = new ArrayList<>();

        in.readTypedList(mPromotionPackages, PromotionPackage.CREATOR);
        in.readTypedList(mPromotionPayments, PromotionPayment.CREATOR);

        mExistsFreePromotionPackage = in.readByte() == 1;
        mExistsPublishPackage = in.readByte() == 1;
    }

    public ArrayList<PromotionPayment> getPromotionPayments() {
        return mPromotionPayments;
    }

    public void setPromotionPayments(ArrayList<PromotionPayment> promotionPayments) {
        mPromotionPayments = promotionPayments;
    }

    public ArrayList<PromotionPackage> getPromotionPackages() {
        return mPromotionPackages;
    }

    public void setPromotionPackages(ArrayList<PromotionPackage> promotionPackages) {
        // The flags must be computed before rulesPromotions, which reads them through
        // existsFreePackage and existsPublishPackage.
        mPromotionPackages = promotionPackages;
        setHasFreePromotionPackageStatus();
        setHasPublishPromotionPackageStatus();

        rulesPromotions();
    }

    /**
     * Pre-checks the first child of the free and of the publish package; getFree/getPublishPackage
     * return null for such a package without children, and then nothing is pre-checked.
     */
    private void rulesPromotions() {
        if (mPromotionPackages.isEmpty()) {
            return;
        }

        if (existsFreePackage() && getFreePackage() != null) {
            getFreePackage().getFirstChild().setChecked(true);
        }

        if (existsPublishPackage() && getPublishPackage() != null) {
            getPublishPackage().getFirstChild().setChecked(true);
        }
    }

    /**
     * Clears the flag first, then sets it to true only when the current list holds a free package.
     */
    private void setHasFreePromotionPackageStatus() {
        if (mPromotionPackages == null) {
            mExistsFreePromotionPackage = false;
        } else {
            mExistsFreePromotionPackage = false;
            for (PromotionPackage pp : mPromotionPackages) {
                if (pp.getType().equals("free")) {
                    mExistsFreePromotionPackage = true;
                    break;
                }
            }
        }
    }

    private void setHasPublishPromotionPackageStatus() {
        if (mPromotionPackages == null) {
            mExistsPublishPackage = false;
        } else {
            mExistsPublishPackage = false;
            for (PromotionPackage pp : mPromotionPackages) {
                // Both publish and republish count, the same test used by getPublishPackage and
                // updateIncludeStatusForPublishPackage.
                if (pp.getType().equals("publish") || pp.getType().equals("republish")) {
                    mExistsPublishPackage = true;
                    break;
                }
            }
        }
    }

    public boolean existsFreePackage() {
        return mExistsFreePromotionPackage;
    }

    public boolean existsPublishPackage() {
        return mExistsPublishPackage;
    }

    /**
     * Clears the child and common selections of each package; payment states are not recomputed
     * here, which is why selectFreePackage calls setPromotionPaymentsState afterwards.
     */
    public void resetCheckedStatusOfAllPackages() {
        if (mPromotionPackages == null) {
            return;
        }

        for (PromotionPackage pp : mPromotionPackages) {
            pp.deselectChildrenPackages();
            pp.deselectCommonPromotion();
        }
    }

    /**
     * Returns the first publish or republish package that has at least one child. A true flag does
     * not guarantee a non-null result, because a matching package without children is skipped.
     */
    public PromotionPackage getPublishPackage() {
        if ((mPromotionPackages == null) || (!existsPublishPackage())) {
            return null;
        }

        for (PromotionPackage pp : mPromotionPackages) {
            if ((pp.getType().equals("publish") || pp.getType().equals("republish"))
                    && (pp.getPromotionChildrenPackages() != null) && (!pp.getPromotionChildrenPackages().isEmpty())) {
                return pp;
            }
        }

        return null;
    }

    /**
     * Same rule as getPublishPackage for packages typed free: the first one with a non-empty child
     * list, otherwise null.
     */
    public PromotionPackage getFreePackage() {
        if ((mPromotionPackages == null) || (!existsFreePackage())) {
            return null;
        }

        for (PromotionPackage pp : mPromotionPackages) {
            if (pp.getType().equals("free")
                    && (pp.getPromotionChildrenPackages() != null)
                    && (!pp.getPromotionChildrenPackages().isEmpty())) {
                return pp;
            }
        }

        return null;
    }

    /**
     * Payments are recomputed only when the free child was actually checked, since only then did
     * the selection change.
     */
    public void deselectFreePackage() {
        PromotionPackage freePackage = getFreePackage();
        if (freePackage == null) {
            return;
        }

        PromotionChildPackage freeChild = freePackage.getFirstChild();
        if (freeChild == null) {
            return;
        }

        if (freeChild.isChecked()) {
            freeChild.setChecked(false);
            setPromotionPaymentsState();
        }
    }

    /**
     * Within one parent, selection works like a radio group that can be cleared: every sibling is
     * unchecked, then the clicked child gets the opposite of its prior state. Example: with
     * children A (checked) and B, clicking B leaves only B checked, and clicking B again leaves
     * none checked. Children under force check stay checked through setChecked.
     */
    public void selectPromotionPackage(PromotionPackage parentPromotionParent, PromotionChildPackage selectedChildPackage) {
        if (parentPromotionParent == null || selectedChildPackage == null) {
            return;
        }

        boolean selectedChildPackageStatus = false;

        // clear free package selection first
        if (existsFreePackage()) {
            deselectFreePackage();
        }

        // With a single package the child is checked and the method returns at once, skipping the
        // include, common, payment and free-package updates below.
        if (mPromotionPackages.size() == 1) {
            selectedChildPackage.setChecked(true);
            return;
        }

        ArrayList<PromotionChildPackage> promotionChildrenPackages = parentPromotionParent.getPromotionChildrenPackages();

        if (null != promotionChildrenPackages) {
            selectedChildPackageStatus = selectedChildPackage.isChecked();

            // reset the selection state of other promotion packages
            for (PromotionChildPackage pcp : promotionChildrenPackages) {
                pcp.setChecked(false);
            }

            // revert the selected child status
            selectedChildPackage.setChecked(!selectedChildPackageStatus);
        }

        // update included status for the publish package
        updateIncludeStatusForPublishPackage();

        // A common promotion cannot stay on for a parent that no longer has a selected child.
        if (!parentPromotionParent.isChildSelected()) {
            parentPromotionParent.setCommonCheckedState(false);
        }

        setPromotionPaymentsState();
        // Runs last so it sees the final selection; if nothing is selected it re-checks the free
        // package, which recomputes payments again.
        autoSelectFreePackage();
    }


    /**
     * If one or more promotion packages are selected the status of the included in promotion will be true for the publish package, otherwise will be set to false.
     */
    public void updateIncludeStatusForPublishPackage() {
        if (!existsPublishPackage()) {
            return;
        }

        boolean atLeastOnePackageIsSelected = false;
        PromotionPackage publishPackage = null;

        // If several publish or republish packages exist, the last one in list order is kept and
        // only its first child is updated. Example: [publish, premium with a checked child] sets
        // included to true.
        for (PromotionPackage promotionPackage : mPromotionPackages) {
            if (promotionPackage.getType().equals("publish") || promotionPackage.getType().equals("republish")) {
                publishPackage = promotionPackage;
            } else if (promotionPackage.isChildSelected()) {
                atLeastOnePackageIsSelected = true;
            }
        }

        if ((null != publishPackage) && (null != publishPackage.getFirstChild())) {
            publishPackage.getFirstChild().setIncluded(atLeastOnePackageIsSelected);
        }
    }

    /**
     * It will cycle through all the promotion packages and determines if any is selected. If no promotion package is selected, will select the free one.
     */
    public void autoSelectFreePackage() {
        if (!existsFreePackage()) {
            return;
        }

        boolean shouldSelectFreePackage = true;

        // The free package's own children count as well, so a checked free child leaves everything
        // as it is.
        for (int i = 0; i < mPromotionPackages.size(); i++) {
            if (mPromotionPackages.get(i).isChildSelected()) {
                shouldSelectFreePackage = false;
                break;
            }
        }

        if (shouldSelectFreePackage) {
            selectFreePackage();
        }
    }


    public void selectFreePackage() {
        resetCheckedStatusOfAllPackages();
        // Checks the first child of every package typed free, not only of the first such package.
        for (PromotionPackage pp : mPromotionPackages) {
            if (pp.getType().equals("free")) {
                PromotionChildPackage child = pp.getFirstChild();
                if (child != null) {
                    child.setChecked(true);
                }
            }
        }

        setPromotionPaymentsState();
    }

    /**
     * Toggles the common promotion state
     */
    public void selectCommonPromotion(PromotionPackage promotionPackage) {
        if (promotionPackage == null) {
            return;
        }

        if (!promotionPackage.hasCommonPromotion()) {
            return;
        }

        promotionPackage.setCommonCheckedState(!promotionPackage.isCommonChecked());

        // Example: toggling on a package that has no selected child sets the flag and then clears
        // it here, so it ends false.
        boolean isChildSelected = promotionPackage.isChildSelected();
        if (!isChildSelected) {
            promotionPackage.setCommonCheckedState(false);
        }

        setPromotionPaymentsState();
    }

    public boolean isAnyPackageSelected() {
        if (mPromotionPackages == null) {
            return false;
        }

        for (PromotionPackage pp : mPromotionPackages) {
            if (pp.isChildSelected()) {
                return true;
            }
        }

        return false;
    }

    public void deselectAllPayments() {
        if (null == mPromotionPayments) {
            return;
        }

        for (PromotionPayment paymentMethod : mPromotionPayments) {
            paymentMethod.setCheckedState(false);
        }
    }

    public void selectAccountPayment() {
        for (PromotionPayment pp : mPromotionPayments) {
            // Matches the type ignoring case, unlike getPromotionPaymentByType, which needs an
            // exact match.
            if (pp.getType().equalsIgnoreCase("account")) {
                pp.setCheckedState(true);
            }
        }
    }

    /**
     * Sums, over each package with a selected child that is not included, that child's price for
     * the payment of the given type, plus its common price when the common promotion is checked. A
     * type with no matching payment gives a null payment, for which getNormalPrice returns 0.
     */
    public float getTotalAmount(String currentPaymentType) {
        if ((currentPaymentType == null) || (currentPaymentType.isEmpty())) {
            return 0;
        }

        float totalAmount = 0;

        PromotionPayment currentPaymentMethod = getPromotionPaymentByType(currentPaymentType);

        for (PromotionPackage pp : mPromotionPackages) {
            if (pp.isChildSelected() && !pp.isIncluded()) {
                PromotionChildPackage childPackage = pp.getSelectedChildPackage();
                totalAmount += childPackage.getNormalPrice(currentPaymentMethod);

                if (pp.hasCommonPromotion() && pp.isCommonChecked()) {
                    totalAmount += childPackage.getCommonPrice(currentPaymentMethod);
                }
            }
        }

        // Rounds to two decimals: a total of 7.456 becomes 745.6, rounds to 746 and is returned as
        // 7.46.
        return Math.round(totalAmount * 100) / 100f;
    }

    /**
     * Each non-card payment is measured against the total priced in its own type, so one may be
     * disabled while another stays usable. Example: an account payment with a maximum of 50 and a
     * selection costing 60 at account prices is disabled and unchecked; if no other non-card
     * payment remains checked, card is checked.
     */
    public void setPromotionPaymentsState() {
        boolean existsCheckedPayments = false;
        for (PromotionPayment pp : mPromotionPayments) {
            float totalAmount = getTotalAmount(pp.getType());

            // Card is never disabled here, and its own checked state is not counted in
            // existsCheckedPayments.
            if (!pp.getType().equals("card")) {
                boolean disableStatus = pp.getMaximumAmount() < totalAmount;
                pp.setDisabled(disableStatus);

                if (disableStatus) {
                    pp.setCheckedState(false);
                }

                existsCheckedPayments |= pp.isChecked();
            }
        }

        PromotionPayment cardPayment = getPromotionPaymentByType("card");
        if ((cardPayment != null) && (!existsCheckedPayments)) {
            cardPayment.setCheckedState(true);
        }
    }

    /**
     * Returns the first checked payment in list order, or else the first payment; the result is
     * null only when the list is empty.
     */
    public PromotionPayment getSelectedPromotionPayment() {
        PromotionPayment selectedPaymentMethod = null;

        for (PromotionPayment pp : mPromotionPayments) {
            if (pp.isChecked()) {
                selectedPaymentMethod = pp;
                break;
            }
        }

        // select the first payment option if none is selected
        if ((selectedPaymentMethod == null) && (mPromotionPayments.size() > 0)) {
            selectedPaymentMethod = mPromotionPayments.get(0);
        }

        return selectedPaymentMethod;
    }

    /**
     * Exact, case-sensitive match on the type; returns the first match or null.
     */
    public PromotionPayment getPromotionPaymentByType(String promotionType) {
        for (PromotionPayment pp : mPromotionPayments) {
            if (pp.getType().equals(promotionType)) {
                return pp;
            }
        }

        return null;
    }

    /**
     * Order matters: the state pass first refreshes each payment's disabled flag for the current
     * total, then every check it made, a card check included, is cleared. Account is then checked
     * only for an authenticated user when it is not disabled; otherwise card is checked if
     * present.
     */
    public void setDefaultPromotionPaymentCheckedStatus() {
        setPromotionPaymentsState();

        deselectAllPayments();

        PromotionPayment accountPayment = getPromotionPaymentByType("account");
        boolean isAccountCheckedStatus = false;

        if (accountPayment != null) {
            isAccountCheckedStatus = UserUtils.isAuthenticated() && !accountPayment.isDisabled();

            accountPayment.setCheckedState(isAccountCheckedStatus);
        }

        if (!isAccountCheckedStatus) {
            PromotionPayment cardPayment = getPromotionPaymentByType("card");
            if (cardPayment != null) {
                cardPayment.setCheckedState(true);
            }
        }
    }

    /**
     * Deselects all payment methods and selects the provided promotion payment
     */
    public void selectPromotionPayment(PromotionPayment paymentMethod) {
        if (paymentMethod == null) {
            return;
        }

        deselectAllPayments();

        // A disabled choice is never checked; the default account-or-card selection is restored
        // instead.
        if (paymentMethod.isDisabled()) {
            setDefaultPromotionPaymentCheckedStatus();
            return;
        }

        paymentMethod.setCheckedState(true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor; changing one requires
        // changing the other.
        dest.writeTypedList(mPromotionPackages);
        dest.writeTypedList(mPromotionPayments);

        // Booleans are written as 1 or 0 bytes and read back by comparing with 1.
        dest.writeByte((byte) (mExistsFreePromotionPackage ? 1 : 0));
        dest.writeByte((byte) (mExistsPublishPackage ? 1 : 0));
    }
}
