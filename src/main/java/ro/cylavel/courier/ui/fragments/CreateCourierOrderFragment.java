/*
 * Implements the view side of a presenter-driven form for creating a courier order for an ad. It
 * binds the layout's widgets, sends each edit, tap and spinner choice to the shared
 * CreateCourierOrderPresenter singleton, and shows whatever the presenter pushes back: initial
 * order data, pickup dates and hours, prices, validation errors and navigation. The fragment
 * attaches itself to the presenter in onAttach and detaches in onDetach, so presenter calls can
 * reach these view methods only between those two points. A fresh start loads the excluded cities
 * and the order for the ad id argument, while a recreation asks the presenter to replay its stored
 * state through resumeFields. Person details are edited in a separate activity started for a
 * result and are handed back to the presenter in onActivityResult; most edits and selections end
 * with a request for a new transport price, which comes back through showTransportPrice.
 */
package ro.cylavel.courier.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.R;
import ro.cylavel.courier.contracts.CreateCourierOrderContract;
import ro.cylavel.courier.data.models.CourierDate;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.models.PersonDetails;
import ro.cylavel.courier.presenters.CreateCourierOrderPresenter;
import ro.cylavel.courier.ui.activities.AddSuccessCourierOrderActivity;
import ro.cylavel.courier.ui.activities.PersonDetailsActivity;
import ro.cylavel.courier.ui.adapters.PackageReturnTypeArrayAdapter;
import ro.cylavel.utilities.api.Api;
import ro.cylavel.utilities.fragments.BaseListFragment;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;

/**
 * This is a {@link BaseListFragment}.
 * It implements {@link CreateCourierOrderContract.View}, so it interacts with
 * {@link CreateCourierOrderPresenter}
 */
public class CreateCourierOrderFragment
        extends BaseListFragment
        implements CreateCourierOrderContract.View {

    /**
     * Public tag string that callers can use to add or find this fragment; no code in this class
     * reads it.
     */
    public static final String TAG = "create_courier_order_fragment";

    /**
     * Scrolling container of the whole form; the validate methods post scrolls on it so the
     * section with an error is brought into view.
     */
    private ScrollView mWrapper;

    /**
     * Clickable blocks. The sender and receiver blocks open the person details screen through the
     * presenter, and the two print blocks send "self" or "courier" as the AWB print type.
     */
    private ConstraintLayout mSenderWrapper, mReceiverWrapper, mFirmPrintTypeWrapper, mPersonalPrintTypeWrapper;

    /**
     * Free-text inputs. All except content and IBAN push their value to the presenter on every
     * edit, and all except the assurance amount are collected again by generateFieldsParameters on
     * submit.
     */
    private EditText mPackageWeightInput, mPackageReturnInput, mPackageNumberInput, mPackageContentInput, mPackageLengthInput, mPackageWidthInput
            , mPackageHeightInput, assurancePackageAmountInput, mIBANInput;

    /**
     * Section containers. The per-field wrappers serve as scroll targets for the validate methods,
     * the two size wrappers hold the small and big tab headers, and mBigPackageInputsWrapper holds
     * the dimension inputs shown only for the big package type.
     */
    private LinearLayout mPackageContentWrapper, mPackageNumberWrapper, mPackageWeightWrapper, mPackageReturnWrapper, assurancePackageAmountWrapper, mPackageLengthWrapper, mPackageWidthWrapper,
            mPackageHeightWrapper, packageDateWrapper, packageReturnTypeWrapper, mIBANWrapper, mPackageNormalSizeWrapper, mPackageBigSizeWrapper, mHoursWrapper, mBigPackageInputsWrapper;

    /**
     * Summary, price and error labels. Each error TextView is visible only while its validate
     * method receives a non-empty message, and the price labels are filled by showTransportPrice.
     */
    private TextView mSenderDetailsSummary, mReceiverDetailsSummary, packageWeightError, packageReturnError, assurancePackageAmountError, packageNumberError, packageContentError
            , packageLengthError, packageWidthError, packageHeightError, mSellerOrderPrice, mBuyerOrderLabel, mBuyerOrderPrice, mTransportPriceLabel, mTransportPrice
            , mReturnPriceLabel, mReturnPrice, ibanError;

    /**
     * Wrapper around the terms switch; validateTerms puts the terms error on it and uses it as the
     * scroll target.
     */
    private TextInputLayout mTermsWrapper;
    /**
     * Spinners whose chosen positions are sent to the presenter as indexes. Their adapters are
     * built by showDate, showHours and setReturnTypeSpinnerContent.
     */
    private Spinner mPackagePickupDate, mPackagePickupStartHour, mPackagePickupEndHour, mPackageReturnType;
    /**
     * Kept in a field so enableReturnTypeAccount and disableReturnTypeAccount can change the
     * account item later. It stays null until setReturnTypeSpinnerContent runs while a context is
     * available.
     */
    private PackageReturnTypeArrayAdapter mPackageReturnTypeAdapter;

    private Button mSubmit;

    private ImageView mAdImage;
    private TextView mAdTitle, mAdPrice;
    /**
     * mTermsCond is both the acceptance toggle and the carrier of the clickable terms link (see
     * updateTermsLink); verifyPackageSwitchInput only forwards its checked state to the presenter.
     */
    private SwitchCompat mTermsCond, verifyPackageSwitchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container the method returns no view, so init is skipped and no presenter
        // loading starts.
        if (container == null)
            return null;

        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        View mCurrentFragment = inflater.inflate(R.layout.fragment_create_courier_order, container, false);

        //init the UI elements
        init(mCurrentFragment, savedInstanceState);

        return mCurrentFragment;
    }

    @Override
    public void onAttach(Context context) {
        //connect the view to the presenter
        super.onAttach(context);
        // The presenter is a singleton, so attaching here routes its callbacks to this instance.
        // onAttach runs before onCreateView, so the loads started from init already have a view to
        // report to.
        CreateCourierOrderPresenter.getInstance().attachView(this);
    }

    @Override
    public void onDetach() {
        //disconnect the view from the presenter
        super.onDetach();
        // Detaching keeps the singleton from calling into a fragment that has left its activity.
        CreateCourierOrderPresenter.getInstance().detachView();
    }

    /**
     * Nothing from the form is written to the bundle; after recreation init restores the fields
     * from the presenter instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * showLoading, showEmpty and onRefresh are required by the base class or the contract, but
     * this form has no loading, empty or refresh state to show.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void onRefresh() {

    }


    /**
     * This screen has no list content, so it supplies neither a no-content message nor a saved
     * layout key.
     */
    @Override
    public String getNoContentMessage() {
        return null;
    }

    @Override
    public String getBundleRecyclerLayout() {
        return null;
    }


    /**
     * Looks up every widget, starts the data flow with the presenter, then wires the listeners.
     * Because the listeners come last, text set by a presenter callback that runs synchronously
     * inside these calls does not echo back through the watchers; text set after init does trigger
     * them.
     */
    private void init(View mRootView, Bundle savedInstanceState) {

        //init UI elements
        mWrapper = (ScrollView) mRootView.findViewById(R.id.create_order_wrapper);
        // Header for the ad the order is made for: its image, title and full price, filled by
        // showInit and resumeFields.
        mAdImage = (ImageView) mRootView.findViewById(R.id.product_icon);
        mAdTitle = (TextView) mRootView.findViewById(R.id.product_title);
        mAdPrice = (TextView) mRootView.findViewById(R.id.product_price);

        // Small and big package tabs; selectPackageType restyles their title and underline.
        mPackageNormalSizeWrapper = (LinearLayout) mRootView.findViewById(R.id.normal_pack_wrapper);
        mPackageBigSizeWrapper = (LinearLayout) mRootView.findViewById(R.id.big_pack_wrapper);
        mPackageWeightWrapper = (LinearLayout) mRootView.findViewById(R.id.package_weight_wrapper);
        mPackageWeightInput = (EditText) mRootView.findViewById(R.id.package_weight_input);
        packageWeightError = (TextView) mRootView.findViewById(R.id.package_weight_error);
        mPackageReturnWrapper = (LinearLayout) mRootView.findViewById(R.id.package_return_wrapper);
        mPackageReturnInput = (EditText) mRootView.findViewById(R.id.package_return_input);
        packageReturnError = (TextView) mRootView.findViewById(R.id.package_return_error);
        assurancePackageAmountWrapper = (LinearLayout) mRootView.findViewById(R.id.assurance_package_wrapper);
        assurancePackageAmountInput = (EditText) mRootView.findViewById(R.id.assurance_package_input);
        assurancePackageAmountError = (TextView) mRootView.findViewById(R.id.assurance_package_error);
        mPackageNumberWrapper = (LinearLayout) mRootView.findViewById(R.id.package_number_wrapper);
        mPackageNumberInput = (EditText) mRootView.findViewById(R.id.package_number_input);
        packageNumberError = (TextView) mRootView.findViewById(R.id.package_number_error);
        mPackageContentWrapper = (LinearLayout) mRootView.findViewById(R.id.package_content_wrapper);
        mPackageContentInput = (EditText) mRootView.findViewById(R.id.package_content_input);
        packageContentError = (TextView) mRootView.findViewById(R.id.package_content_error);

        //inputs view
        mBigPackageInputsWrapper = (LinearLayout) mRootView.findViewById(R.id.big_pack_inputs_wrapper);
        // Length, width and height inputs, each with its own wrapper and error label, all inside
        // mBigPackageInputsWrapper.
        mPackageLengthWrapper = (LinearLayout) mRootView.findViewById(R.id.package_length_wrapper);
        mPackageLengthInput = (EditText) mRootView.findViewById(R.id.package_length_input);
        packageLengthError = (TextView) mRootView.findViewById(R.id.package_length_error);
        mPackageWidthWrapper = (LinearLayout) mRootView.findViewById(R.id.package_width_wrapper);
        mPackageWidthInput = (EditText) mRootView.findViewById(R.id.package_width_input);
        packageWidthError = (TextView) mRootView.findViewById(R.id.package_width_error);
        mPackageHeightWrapper = (LinearLayout) mRootView.findViewById(R.id.package_height_wrapper);
        mPackageHeightInput = (EditText) mRootView.findViewById(R.id.package_height_input);
        packageHeightError = (TextView) mRootView.findViewById(R.id.package_height_error);

        //sender details wrapper
        mSenderWrapper = (ConstraintLayout) mRootView.findViewById(R.id.sender_wrapper);
        mReceiverWrapper = (ConstraintLayout) mRootView.findViewById(R.id.receiver_wrapper);
        // Summary labels under the sender and receiver blocks; updateSenderDetails and
        // updateReceiverDetails show the name in green once details are set, or the unfilled text
        // in red.
        mSenderDetailsSummary = (TextView) mRootView.findViewById(R.id.sender_details_summary);
        mReceiverDetailsSummary = (TextView) mRootView.findViewById(R.id.receiver_details_summary);

        //ability to check the print type for the AWB
        mPersonalPrintTypeWrapper = (ConstraintLayout) mRootView.findViewById(R.id.personal_print_wrapper);
        // The two AWB print options; selectPrintType highlights whichever one it is given.
        mFirmPrintTypeWrapper = (ConstraintLayout) mRootView.findViewById(R.id.firm_print_wrapper);

        //choose the date and the time to the package pickup
        packageDateWrapper = (LinearLayout) mRootView.findViewById(R.id.date_wrapper);
        mPackagePickupDate = (Spinner) mRootView.findViewById(R.id.package_pickup_date_input);
        // The hours block is hidden when the date spinner reports an invalid position and made
        // visible by showHours.
        mHoursWrapper = (LinearLayout) mRootView.findViewById(R.id.hours_wrapper);
        mPackagePickupStartHour = (Spinner) mRootView.findViewById(R.id.package_pickup_start_time);
        mPackagePickupEndHour = (Spinner) mRootView.findViewById(R.id.package_pickup_end_time);

        //iban input visible only if the user wants to receive the ramburs money in the bank account
        packageReturnTypeWrapper = (LinearLayout) mRootView.findViewById(R.id.package_return_type_wrapper);
        // Return type spinner. Choosing the account option shows the IBAN block, and both envelope
        // options hide it (see selectReturnType).
        mPackageReturnType = (Spinner) mRootView.findViewById(R.id.package_return_type_input);
        mIBANWrapper = (LinearLayout) mRootView.findViewById(R.id.package_iban_wrapper);
        mIBANInput = (EditText) mRootView.findViewById(R.id.package_iban_input);
        ibanError = (TextView) mRootView.findViewById(R.id.package_iban_error);

        //summary prices
        mSellerOrderPrice = (TextView) mRootView.findViewById(R.id.package_seller_order_price);
        mBuyerOrderLabel = (TextView) mRootView.findViewById(R.id.package_buyer_order_label);
        mBuyerOrderPrice = (TextView) mRootView.findViewById(R.id.package_buyer_order_price);
        mTransportPriceLabel = (TextView) mRootView.findViewById(R.id.package_transport_price_label);
        mTransportPrice = (TextView) mRootView.findViewById(R.id.package_transport_price);
        mReturnPriceLabel = (TextView) mRootView.findViewById(R.id.package_return_price_label);
        mReturnPrice = (TextView) mRootView.findViewById(R.id.package_return_price);

        //terms and cond switch + submit button
        mTermsWrapper = (TextInputLayout) mRootView.findViewById(R.id.terms_wrapper);
        // Terms switch, package verification switch and submit button; the switches send their
        // checked state to the presenter as it changes.
        mTermsCond = (SwitchCompat) mRootView.findViewById(R.id.terms_cond);
        verifyPackageSwitchInput = (SwitchCompat) mRootView.findViewById(R.id.verify_package);
        mSubmit = (Button) mRootView.findViewById(R.id.make_courier_order_button);

        // A null saved state means a first creation, so the data is loaded from the arguments.
        // Otherwise the fragment was recreated and the singleton presenter, which outlives it,
        // replays the fields it holds.
        if (savedInstanceState == null) {

            // Without arguments nothing is loaded and the form stays empty.
            if (getArguments() != null) {

                // Bundle.getInt returns 0 when the key is absent, so a missing ad id reaches
                // loadInit as 0.
                int adId = getArguments().getInt("ad_id");

                //load the cities for which packages cannot be delivered
                CreateCourierOrderPresenter.getInstance().loadCitiesExcluded();

                //make the presenter to load the initial data
                CreateCourierOrderPresenter.getInstance().loadInit(adId);
            }
        } else {
            //get the data from the presenter
            CreateCourierOrderPresenter.getInstance().resumeFields();
        }

        // Listeners are wired on both paths, because every recreation inflates fresh widgets with
        // no listeners on them.
        setClickListeners();
        setChangeTextInput();
    }

    /**
     * Method used to transform the html content into clickable text
     */
    public void setTextViewHTML(TextView text, String html) {
        // Html.fromHtml turns anchor tags into URLSpan ranges. A plain URLSpan would open the link
        // through a generic view intent, so each one is swapped for a span that opens the in-app
        // web view.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Spans are collected over the whole text. With no links the loop does nothing and only
        // the HTML styling remains.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        // The builder is set, not the original sequence, so the replaced spans are the ones the
        // TextView holds.
        text.setText(strBuilder);
        text.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.accent, null));
    }

    /**
     * Method used to make a link clickable
     *
     * @param strBuilder a {@link SpannableStringBuilder} passed as parameter, of the content to be parsed for existing links
     * @param span the existing link in above mentioned content
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // Start, end and flags are read before the old span is removed, so the replacement covers
        // the same characters with the same span flags.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The link target is handed to the web view activity under the "url" key.
                Bundle mExtras = new Bundle();
                mExtras.putString("url", span.getURL());

                Intent mIntent = new Intent(getActivity(), ComplexWebViewActivity.class);
                mIntent.putExtras(mExtras);

                startActivity(mIntent);
            }
        };
        // The new span is set over the old range, and the URLSpan is then removed so only the
        // in-app handler reacts to a tap.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Method used to set the content of the dropdown list for return type
     */
    private void setReturnTypeSpinnerContent(boolean showFan, boolean showCargus) {

        // Builds three items in a fixed order: the account option at position 0, the urgent
        // envelope at 1 and the other envelope at 2. These positions must match the switch in the
        // spinner listener, the restore switch in resumeFields and disableReturnTypeAccount.
        if (mPackageReturnType != null) {
            ArrayList<String> returnTypeOptions = new ArrayList<>();

            //set the return type spinner content
            returnTypeOptions.add(getString(R.string.account_fan_list_item));
            returnTypeOptions.add(getString(R.string.envelope_cargus_list_item));
            returnTypeOptions.add(getString(R.string.envelope_fan_list_item));

            // Without a context nothing changes, and the spinner keeps any earlier adapter.
            if (getContext() != null) {
                mPackageReturnTypeAdapter = new PackageReturnTypeArrayAdapter(getContext(), android.R.layout.simple_spinner_item, returnTypeOptions);
                // The adapter takes disable flags, so each availability flag passed in is inverted
                // before it is handed over.
                mPackageReturnTypeAdapter.setDisableCompaniesStates(!showFan, !showCargus);
                mPackageReturnTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mPackageReturnType.setAdapter(mPackageReturnTypeAdapter);

                // Selects the first available option. For example, with the first flag false and
                // the second true, position 1 is selected. With both false a toast is shown and
                // the host activity is finished, which ends the order flow. A changed selection is
                // reported through the item listener set in setClickListeners.
                if (showFan)
                    mPackageReturnType.setSelection(0);
                else if (showCargus)
                    mPackageReturnType.setSelection(1);
                else {
                    Toast.makeText(getContext(), R.string.no_courier_service_available, Toast.LENGTH_LONG).show();

                    if (getActivity() != null)
                        getActivity().finish();
                }

            }
        }
    }

    /**
     * Seven watchers follow one pattern: after an edit, a non-empty value is stored in the
     * presenter and a new transport price is requested. Content and IBAN have no watcher and reach
     * the presenter only through generateFieldsParameters on submit.
     */
    private void setChangeTextInput() {

        //init the listeners for the inputs
        if (mPackageWeightInput != null)
            mPackageWeightInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text is ignored. Deleting "12" one character at a time sends "1" and
                    // then nothing, so the presenter keeps "1" until the next non-empty edit or
                    // the snapshot taken on submit.
                    if (mPackageWeightInput.getText() != null && !mPackageWeightInput.getText().toString().isEmpty()) {

                        //when users change the input field the data is saved in the presenter
                        CreateCourierOrderPresenter.getInstance().setWeight(mPackageWeightInput.getText().toString());

                        //set the new transport price
                        CreateCourierOrderPresenter.getInstance().setTransportPrice();
                    }
                }
            });

        if (mPackageReturnInput != null)
            mPackageReturnInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The return amount follows the same rule. Programmatic setText calls from
                    // showInit or resumeFields also pass through here once the watcher is
                    // attached.
                    if (mPackageReturnInput.getText() != null && !mPackageReturnInput.getText().toString().isEmpty()) {

                        //when users change the input field the data is saved in the presenter
                        CreateCourierOrderPresenter.getInstance().setReturnPrice(mPackageReturnInput.getText().toString());

                        //set the new transport price
                        CreateCourierOrderPresenter.getInstance().setTransportPrice();
                    }
                }
            });

        if (assurancePackageAmountInput != null)
            assurancePackageAmountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The assurance amount reaches the presenter only through this watcher,
                    // because generateFieldsParameters does not include it.
                    if (assurancePackageAmountInput.getText() != null && !assurancePackageAmountInput.getText().toString().isEmpty()) {

                        //when users change the input field the data is saved in the presenter
                        CreateCourierOrderPresenter.getInstance().setAssuranceAmount(assurancePackageAmountInput.getText().toString());

                        //set the new transport price
                        CreateCourierOrderPresenter.getInstance().setTransportPrice();
                    }
                }
            });

        if (mPackageNumberInput != null)
            mPackageNumberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The package count is sent as raw text; turning it into a number is left to
                    // the presenter.
                    if (mPackageNumberInput.getText() != null && !mPackageNumberInput.getText().toString().isEmpty()) {

                        //when users change the input field the data is saved in the presenter
                        CreateCourierOrderPresenter.getInstance().setPackagesNumber(mPackageNumberInput.getText().toString());

                        //set the new transport price
                        CreateCourierOrderPresenter.getInstance().setTransportPrice();
                    }
                }
            });

        if (mPackageLengthInput != null)
            mPackageLengthInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The dimension watchers also fire when updateMetricsSizes writes truncated
                    // values, so those values are echoed back to the presenter and a new price is
                    // requested.
                    if (mPackageLengthInput.getText() != null && !mPackageLengthInput.getText().toString().isEmpty()) {

                        //when users change the input field the data is saved in the presenter
                        CreateCourierOrderPresenter.getInstance().setLength(mPackageLengthInput.getText().toString());

                        //set the new transport price
                        CreateCourierOrderPresenter.getInstance().setTransportPrice();
                    }
                }
            });

        if (mPackageWidthInput != null)
            mPackageWidthInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same flow for the width: store the non-empty text, then request a price.
                    if (mPackageWidthInput.getText() != null && !mPackageWidthInput.getText().toString().isEmpty()) {

                        //when users change the input field the data is saved in the presenter
                        CreateCourierOrderPresenter.getInstance().setWidth(mPackageWidthInput.getText().toString());

                        //set the new transport price
                        CreateCourierOrderPresenter.getInstance().setTransportPrice();
                    }
                }
            });

        if (mPackageHeightInput != null)
            mPackageHeightInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same flow for the height as for the other dimensions.
                    if (mPackageHeightInput.getText() != null && !mPackageHeightInput.getText().toString().isEmpty()) {

                        //when users change the input field the data is saved in the presenter
                        CreateCourierOrderPresenter.getInstance().setHeight(mPackageHeightInput.getText().toString());

                        //set the new transport price
                        CreateCourierOrderPresenter.getInstance().setTransportPrice();

                    }
                }
            });

    }

    /**
     * Method used to return the fields of the current order setup
     * @return a {@link HashMap} which contains the keys and the values of the fields
     */
    private HashMap<String, String> generateFieldsParameters() {

        // Snapshot of the form as raw text, empty strings included. A key is missing only when its
        // view was not found, and checking the values is left to the presenter.
        HashMap<String, String> mNewOrderParams = new HashMap<>();

        //collect the current value of each available field
        if (mPackageWeightInput != null)
            mNewOrderParams.put("weight", mPackageWeightInput.getText().toString());
        if (mPackageReturnInput != null)
            mNewOrderParams.put("ramburs_price", mPackageReturnInput.getText().toString());
        if (mPackageNumberInput != null)
            mNewOrderParams.put("nr_packages", mPackageNumberInput.getText().toString());
        if (mPackageContentInput != null)
            mNewOrderParams.put("package_content", mPackageContentInput.getText().toString());
        if (mPackageLengthInput != null)
            mNewOrderParams.put("package_length", mPackageLengthInput.getText().toString());
        if (mPackageWidthInput != null)
            mNewOrderParams.put("package_width", mPackageWidthInput.getText().toString());
        if (mPackageHeightInput != null)
            mNewOrderParams.put("package_height", mPackageHeightInput.getText().toString());
        if (mIBANInput != null)
            mNewOrderParams.put("iban", mIBANInput.getText().toString());
        if (mTermsCond != null)
            mNewOrderParams.put("terms_and_conditions", String.valueOf(mTermsCond.isChecked()));

        return mNewOrderParams;
    }


    private void setClickListeners() {

        //set the listeners of the UI widgets
        if (mSubmit != null)
            mSubmit.setOnClickListener(v -> {

                //each time the user clicks the submit button the fields are sent to the presenter
                CreateCourierOrderPresenter.getInstance().setNewOrderParameters(generateFieldsParameters());

                //submit the order
                CreateCourierOrderPresenter.getInstance().submitOrder(getContext());

            });

        if (mPersonalPrintTypeWrapper != null)
            mPersonalPrintTypeWrapper.setOnClickListener(v -> CreateCourierOrderPresenter.getInstance().selectPrintType("self"));

        if (mFirmPrintTypeWrapper != null)
            mFirmPrintTypeWrapper.setOnClickListener(v -> CreateCourierOrderPresenter.getInstance().selectPrintType("courier"));

        if (mSenderWrapper != null)
            mSenderWrapper.setOnClickListener(v ->
                    CreateCourierOrderPresenter.getInstance().openSenderDetails(null));

        if (mReceiverWrapper != null)
            mReceiverWrapper.setOnClickListener(v ->
                    CreateCourierOrderPresenter.getInstance().openReceiverDetails(null));

        if (mTermsCond != null)
            mTermsCond.setOnCheckedChangeListener((buttonView, isChecked) -> CreateCourierOrderPresenter.getInstance().setTermCond(isChecked));

        if (verifyPackageSwitchInput != null) {
            verifyPackageSwitchInput.setOnCheckedChangeListener((compoundButton, isVerifyPackageChecked) -> CreateCourierOrderPresenter.getInstance().setVerifyPackage(isVerifyPackageChecked));
        }

        if (mPackagePickupDate != null)
            mPackagePickupDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A valid position is sent to the presenter as an index into the list last
                    // passed to showDate. An invalid one hides the hour pickers.
                    if (position != AdapterView.INVALID_POSITION) {

                        CreateCourierOrderPresenter.getInstance().selectDate(position);

                    } else {
                        if (mHoursWrapper != null)
                            mHoursWrapper.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        if (mPackagePickupStartHour != null)
            mPackagePickupStartHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The index refers to the startHours list last passed to showHours.
                    if (position != AdapterView.INVALID_POSITION) {
                        //send the selected start hour to the presenter
                        CreateCourierOrderPresenter.getInstance().selectStartHour(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        if (mPackagePickupEndHour != null)
            mPackagePickupEndHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The index refers to the endHours list last passed to showHours.
                    if (position != AdapterView.INVALID_POSITION) {
                        //send the selected end hour to the presenter
                        CreateCourierOrderPresenter.getInstance().selectEndHour(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        if (mPackageReturnType != null) {
            mPackageReturnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Positions follow the item order built in setReturnTypeSpinnerContent: 0 is
                    // the account option, 1 the urgent envelope and 2 the other envelope. Any
                    // other position sends an empty type.
                    switch (position) {
                        case 1:
                            CreateCourierOrderPresenter.getInstance().selectReturnType("urgent_envelope");
                            break;
                        case 0:
                            CreateCourierOrderPresenter.getInstance().selectReturnType("fan_account");
                            break;
                        case 2:
                            CreateCourierOrderPresenter.getInstance().selectReturnType("fan_envelope");
                            break;
                        default:
                            CreateCourierOrderPresenter.getInstance().selectReturnType("");
                    }
                    //when new return options is selected, it needs to sent the new transport price
                    CreateCourierOrderPresenter.getInstance().setTransportPrice();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }


    @Override
    public void showError(String errorMsg) {

        //show the error message, if there is one
        if (errorMsg != null && !errorMsg.isEmpty())
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showInit(Order order) {

        // A null order leaves the form untouched, and the return type spinner then has no adapter.
        if (order == null)
            return;

        //set the data from the api to the ui
        if (mAdImage != null)
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), order.getAdImage(), mAdImage, true, null, null, null, null);

        if (mAdTitle != null)
            mAdTitle.setText(order.getAdTitle());

        if (mAdPrice != null)
            mAdPrice.setText(order.getFullPrice());

        // Only the return amount and content are prefilled here. Weight, number and sizes are
        // restored only through resumeFields.
        if (mPackageReturnInput != null)
            mPackageReturnInput.setText(String.valueOf(order.getReturnPrice()));

        if (mPackageContentInput != null)
            mPackageContentInput.setText(order.getPackageContent());

        // The return type spinner is filled last, and its default selection is the first available
        // option.
        setReturnTypeSpinnerContent(order.showFan(), order.showCargus());

    }

    @Override
    public void resumeFields(Order order, PersonDetails sender, PersonDetails receiver, ArrayList<CourierDate> dates, ArrayList<String> startHours, ArrayList<String> endHours, int selectedDateId, int selectedStartHourId, int selectedEndHourId) {

        //restore the fields with the data from the presenter
        if (getActivity() == null || order == null)
            return;

        // Restores the tab styling and shows or hides the dimension inputs before the values are
        // written.
        selectPackageType(order.getPackageType());

        if (mAdImage != null)
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), order.getAdImage(), mAdImage, true, null, null, null, null);

        if (mAdTitle != null)
            mAdTitle.setText(order.getAdTitle());

        if (mAdPrice != null)
            mAdPrice.setText(order.getFullPrice());

        // Numeric order values are written back as text through String.valueOf. Any setText that
        // runs while the watchers are attached sends its value back to the presenter.
        if (mPackageWeightInput != null)
            mPackageWeightInput.setText(String.valueOf(order.getPackageWeight()));

        if (assurancePackageAmountInput != null)
            assurancePackageAmountInput.setText(String.valueOf(order.getAssurancePackageAmount()));

        if (mPackageReturnInput != null)
            mPackageReturnInput.setText(String.valueOf(order.getReturnPrice()));

        if (mPackageNumberInput != null)
            mPackageNumberInput.setText(String.valueOf(order.getPackagesNumber()));

        if (mPackageContentInput != null)
            mPackageContentInput.setText(String.valueOf(order.getPackageContent()));

        if (mPackageLengthInput != null)
            mPackageLengthInput.setText(String.valueOf(order.getPackageLength()));

        if (mPackageWidthInput != null)
            mPackageWidthInput.setText(String.valueOf(order.getPackageWidth()));

        if (mPackageHeightInput != null)
            mPackageHeightInput.setText(String.valueOf(order.getPackageHeight()));

        //sender and receiver details
        updateSenderDetails(sender);
        // Both summaries are redrawn from the given details; a null argument shows the unfilled
        // text.
        updateReceiverDetails(receiver);

        //print options for the AWB and the choice for selected date + hours
        selectPrintType(order.getAWBPrintingOption());
        // The order matters. showDate and showHours must set the adapters first, because the
        // setSelected methods do nothing while a spinner has no adapter or too few items.
        showDate(dates);
        showHours(startHours, endHours);
        setSelectedDate(selectedDateId);
        setSelectedEndHour(selectedEndHourId);
        setSelectedStartHour(selectedStartHourId);

        // The return type adapter is rebuilt first; its default selection is then replaced by the
        // saved type below.
        setReturnTypeSpinnerContent(order.showFan(), order.showCargus());


        if (verifyPackageSwitchInput != null) {
            // The stored verification state is shown on the switch, and its change listener sends
            // it on to the presenter.
            verifyPackageSwitchInput.setChecked(order.isVerifyPackageEnabled());
        }

        // Maps the saved type back to its spinner position, the reverse of the listener in
        // setClickListeners. The IBAN block is visible only for the account type, and an unknown
        // type clears the selection.
        if (mPackageReturnType != null && mPackageReturnType.getAdapter() != null) {
            switch (order.getReturnType()) {
                case "fan_account":
                    mPackageReturnType.setSelection(0);
                    mIBANWrapper.setVisibility(View.VISIBLE);
                    break;
                case "urgent_envelope":
                    mPackageReturnType.setSelection(1);
                    mIBANWrapper.setVisibility(View.GONE);
                    break;
                case "fan_envelope":
                    mPackageReturnType.setSelection(2);
                    mIBANWrapper.setVisibility(View.GONE);
                    break;
                default:
                    mPackageReturnType.setSelection(AdapterView.INVALID_POSITION);
                    mIBANWrapper.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationType) {

    }

    @Override
    public void updateMetricsSizes(float length, float width, float height) {
        // The cast truncates toward zero, so 30.9 is written as "30". Each setText fires the
        // matching watcher, which sends the whole-number text back to the presenter and requests a
        // new price.
        mPackageLengthInput.setText(String.valueOf((int) length));
        mPackageWidthInput.setText(String.valueOf((int) width));
        mPackageHeightInput.setText(String.valueOf((int) height));
    }

    @Override
    public void selectPackageType(String pkgType) {
        // Only "small" and "big" change anything; other values leave the tabs as they are. The
        // chosen tab gets the primary colour and a visible underline, and the other tab gets black
        // text with its underline hidden.
        switch (pkgType) {
            case "small":
                if (mPackageNormalSizeWrapper != null) {
                    TextView packNormal = mPackageNormalSizeWrapper.findViewById(R.id.normal_pack_title);
                    View underlineNormal = mPackageNormalSizeWrapper.findViewById(R.id.normal_back_underline);
                    if (packNormal != null && underlineNormal != null) {
                        packNormal.setTextColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
                        underlineNormal.setVisibility(View.VISIBLE);
                    }
                }
                if (mPackageBigSizeWrapper != null) {
                    TextView packBig = mPackageBigSizeWrapper.findViewById(R.id.big_pack_title);
                    View underlineBig = mPackageBigSizeWrapper.findViewById(R.id.big_back_underline);
                    if (packBig != null && underlineBig != null) {
                        packBig.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                        // INVISIBLE hides the underline but keeps its space, so the tab header
                        // does not shift when the selection changes.
                        underlineBig.setVisibility(View.INVISIBLE);
                    }
                }
                if (mBigPackageInputsWrapper != null) {
                    // GONE hides the dimension inputs and removes their space from the layout.
                    mBigPackageInputsWrapper.setVisibility(View.GONE);
                }

                break;

            case "big":
                if (mPackageNormalSizeWrapper != null) {
                    TextView packNormal = mPackageNormalSizeWrapper.findViewById(R.id.normal_pack_title);
                    View underlineNormal = mPackageNormalSizeWrapper.findViewById(R.id.normal_back_underline);
                    if (packNormal != null && underlineNormal != null) {
                        packNormal.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                        underlineNormal.setVisibility(View.INVISIBLE);
                    }
                }
                if (mPackageBigSizeWrapper != null) {
                    TextView packBig = mPackageBigSizeWrapper.findViewById(R.id.big_pack_title);
                    View underlineBig = mPackageBigSizeWrapper.findViewById(R.id.big_back_underline);
                    if (packBig != null && underlineBig != null) {
                        packBig.setTextColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
                        underlineBig.setVisibility(View.VISIBLE);
                    }
                }
                if (mBigPackageInputsWrapper != null) {
                    mBigPackageInputsWrapper.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void openSenderDetails(PersonDetails details, HashMap<String, String> errors) {
        // Needs an attached activity to build the intent. The details travel under
        // "person_details", errors are added only when there are some, and the result comes back
        // in onActivityResult under request code 37.
        if (getActivity() != null) {
            Intent mPersonDetailsIntent = new Intent(getActivity(), PersonDetailsActivity.class);

            Bundle mExtras = new Bundle();
            mExtras.putParcelable("person_details", details);
            if (errors != null && !errors.isEmpty())
                mExtras.putSerializable("errors", errors);
            mPersonDetailsIntent.putExtras(mExtras);
            startActivityForResult(mPersonDetailsIntent, 37);
        }
    }

    @Override
    public void updateSenderDetails(PersonDetails details) {
        // Details count as filled only when details.isSet() is true; null details show the red
        // unfilled text.
        if (mSenderDetailsSummary != null) {
            if (details != null && details.isSet()) {
                // The name is shown in parentheses next to the block title.
                mSenderDetailsSummary.setText("(" + details.getName() + ")");
                mSenderDetailsSummary.setTextColor(ResourcesCompat.getColor(getResources(), R.color.green, null));
            } else {
                mSenderDetailsSummary.setText(getString(R.string.unfilled_details));
                mSenderDetailsSummary.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));
            }
        }
    }

    @Override
    public void openReceiverDetails(PersonDetails details, HashMap<String, String> errors) {
        // Same as openSenderDetails, but the result returns under request code 38, which
        // onActivityResult handles as the receiver.
        if (getActivity() != null) {
            Intent mPersonDetailsIntent = new Intent(getActivity(), PersonDetailsActivity.class);

            Bundle mExtras = new Bundle();
            mExtras.putParcelable("person_details", details);
            if (errors != null && !errors.isEmpty())
                mExtras.putSerializable("errors", errors);
            mPersonDetailsIntent.putExtras(mExtras);
            startActivityForResult(mPersonDetailsIntent, 38);
        }
    }

    @Override
    public void updateReceiverDetails(PersonDetails details) {
        if (mReceiverDetailsSummary != null) {
            // Same rule as the sender summary: green name when set, red unfilled text otherwise.
            if (details != null && details.isSet()) {
                mReceiverDetailsSummary.setText("(" + details.getName() + ")");
                mReceiverDetailsSummary.setTextColor(ResourcesCompat.getColor(getResources(), R.color.green, null));
            } else {
                mReceiverDetailsSummary.setText(getString(R.string.unfilled_details));
                mReceiverDetailsSummary.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));
            }
        }
    }

    @Override
    public void selectPrintType(String type) {
        // The chosen option is raised to elevation 5 with the primary check icon, and the other
        // drops to 2 with the grey check. Each block is also guarded by API level 21, because
        // setElevation exists only from there; on older devices neither the elevation nor the icon
        // changes. Other type values change nothing.
        switch (type) {
            case "self":
                if (mPersonalPrintTypeWrapper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPersonalPrintTypeWrapper.setElevation(5f);
                    ImageView checkPersonal = mPersonalPrintTypeWrapper.findViewById(R.id.check_personal);
                    if (checkPersonal != null) {
                        checkPersonal.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_round_primary_check, null));
                    }
                }
                if (mFirmPrintTypeWrapper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mFirmPrintTypeWrapper.setElevation(2f);
                    ImageView checkFirm = mFirmPrintTypeWrapper.findViewById(R.id.check_firm);
                    if (checkFirm != null) {
                        checkFirm.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check_grey600_24dp, null));
                    }
                }
                break;
            case "courier":
                if (mPersonalPrintTypeWrapper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPersonalPrintTypeWrapper.setElevation(2f);
                    ImageView checkPersonal = mPersonalPrintTypeWrapper.findViewById(R.id.check_personal);
                    if (checkPersonal != null) {
                        checkPersonal.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check_grey600_24dp, null));
                    }
                }
                if (mFirmPrintTypeWrapper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mFirmPrintTypeWrapper.setElevation(5f);
                    ImageView checkFirm = mFirmPrintTypeWrapper.findViewById(R.id.check_firm);
                    if (checkFirm != null) {
                        checkFirm.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_round_primary_check, null));
                    }
                }
                break;
        }
    }

    @Override
    public void showDate(ArrayList<CourierDate> dates) {
        // Only the titles are shown. The position the user picks is what reaches selectDate, so it
        // indexes this list in its given order.
        if (mPackagePickupDate != null && dates != null) {
            ArrayList<String> dateOptions = new ArrayList<>();

            for (int i = 0; i < dates.size(); i++) {
                dateOptions.add(dates.get(i).getTitle());
            }

            // A new adapter is built on every call and replaces the earlier one.
            ArrayAdapter<String> aa = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, dateOptions);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mPackagePickupDate.setAdapter(aa);
        }
    }

    @Override
    public void showHours(ArrayList<String> startHours, ArrayList<String> endHours) {

        // A null list or a missing spinner ends the call without changing visibility.
        if (startHours == null || endHours == null || mPackagePickupStartHour == null || mPackagePickupEndHour == null)
            return;

        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, startHours);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> m2Adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, endHours);
        m2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mPackagePickupStartHour.setAdapter(mAdapter);
        mPackagePickupEndHour.setAdapter(m2Adapter);

        // This is the only place the hours block is made visible; the date listener hides it on an
        // invalid position.
        mHoursWrapper.setVisibility(View.VISIBLE);

    }

    @Override
    public void setSelectedDate(int selectedDatePos) {
        // The selection is ignored when there is no adapter, the adapter is empty, or the position
        // is past the end. For example, with 3 dates a value of 3 is ignored and 2 selects the
        // last one.
        if (mPackagePickupDate != null && mPackagePickupDate.getAdapter() != null && mPackagePickupDate.getAdapter().getCount() > 0 && selectedDatePos < mPackagePickupDate.getAdapter().getCount()) {
            mPackagePickupDate.setSelection(selectedDatePos);
        }
    }

    @Override
    public void setSelectedStartHour(int selectedStartHour) {
        // Same bounds check as setSelectedDate, against the start hours adapter.
        if (mPackagePickupStartHour != null && mPackagePickupStartHour.getAdapter() != null && mPackagePickupStartHour.getAdapter().getCount() > 0 && selectedStartHour < mPackagePickupStartHour.getAdapter().getCount()) {
            mPackagePickupStartHour.setSelection(selectedStartHour);
        }
    }

    @Override
    public void setSelectedEndHour(int selectedEndHour) {
        // Same bounds check, against the end hours adapter.
        if (mPackagePickupEndHour != null && mPackagePickupEndHour.getAdapter() != null && mPackagePickupEndHour.getAdapter().getCount() > 0 && selectedEndHour < mPackagePickupEndHour.getAdapter().getCount()) {
            mPackagePickupEndHour.setSelection(selectedEndHour);
        }
    }

    @Override
    public void selectReturnType(String type) {
        // Runs only when the IBAN input exists. The account type shows the IBAN block, and both
        // envelope types hide it. Each type picks its own terms URL and text; the account and
        // envelope options share one. An empty type hides the IBAN block and the terms switch and
        // clears the spinner selection, and an unknown type changes nothing.
        if (mIBANInput != null) {

            switch (type) {
                case "urgent_envelope":
                    mIBANWrapper.setVisibility(View.GONE);
                    updateTermsLink(Api.getUrgentCargusTermsUrl(), R.string.package_terms_cond_urgent_cargus);
                    break;
                case "fan_account":
                    mIBANWrapper.setVisibility(View.VISIBLE);
                    updateTermsLink(Api.getFanCourierTermsUrl(), R.string.package_terms_cond_fan_courier);
                    break;
                case "fan_envelope":
                    mIBANWrapper.setVisibility(View.GONE);
                    updateTermsLink(Api.getFanCourierTermsUrl(), R.string.package_terms_cond_fan_courier);
                    break;
                case "":
                    mIBANWrapper.setVisibility(View.GONE);
                    updateTermsLink(null, -1);
                    // The second argument turns off animation when the selection is cleared.
                    mPackageReturnType.setSelection(AdapterView.INVALID_POSITION, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null or empty URL hides the terms switch. The empty return type passes null and -1, and
     * that -1 resource is never read because of this check.
     */
    private void updateTermsLink(String url, int stringResource) {

        if (mTermsCond != null) {
            if (url != null && !url.isEmpty()) {
                mTermsCond.setVisibility(View.VISIBLE);
                // The resource is a format string whose argument is anchor markup; the visible
                // link text comes from its own string resource.
                String mTermsCondText = getString(stringResource, "<a href=" + url + ">" + getString(R.string.package_terms_and_cond) + "</a>");
                setTextViewHTML(mTermsCond, mTermsCondText);
                mTermsCond.setLinksClickable(true);
                // LinkMovementMethod lets taps on the link reach the ClickableSpan set up in
                // makeLinkClickable.
                mTermsCond.setMovementMethod(LinkMovementMethod.getInstance());
                mTermsCond.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.accent, null));
            } else {
                mTermsCond.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showTransportPrice(String sellerPrice, String transportPrice, String returnPrice, String buyerPrice) {

        // Prices arrive as strings, and "?" and "0.0" are compared literally. The seller price
        // gets the currency unless it is "?". The buyer, transport and return labels are shown
        // only when the value is neither marker; for example, a transport of "0.0" hides both the
        // label and the value.
        String currency = getString(R.string.currencyRon);

        if (mBuyerOrderPrice != null && mSellerOrderPrice != null) {
            if (sellerPrice.equals("?"))
                mSellerOrderPrice.setText(sellerPrice);
            else
                mSellerOrderPrice.setText(sellerPrice + " " + currency);
            // For "0.0" or "?" the buyer value is still shown, but raw and without currency, and
            // only its label is hidden.
            if (!buyerPrice.equals("0.0") && !buyerPrice.equals("?")) {
                mBuyerOrderPrice.setText(buyerPrice + " " + currency);
                mBuyerOrderLabel.setVisibility(View.VISIBLE);
            } else {
                mBuyerOrderPrice.setText(buyerPrice);
                mBuyerOrderLabel.setVisibility(View.GONE);
            }
        }
        if (mTransportPrice != null && mTransportPriceLabel != null) {
            // The text is always set, for example "(15.5 " plus the currency plus ")", and the
            // visibility check below decides whether it is seen.
            mTransportPrice.setText("(" + transportPrice + " " + currency + ")");
            if (!transportPrice.equals("0.0") && !transportPrice.equals("?")) {
                mTransportPriceLabel.setVisibility(View.VISIBLE);
                mTransportPrice.setVisibility(View.VISIBLE);
            } else {
                mTransportPriceLabel.setVisibility(View.GONE);
                mTransportPrice.setVisibility(View.GONE);
            }
        }

        if (mReturnPrice != null && mReturnPriceLabel != null) {
            mReturnPrice.setText("(" + returnPrice + " " + currency + ")");
            if (!returnPrice.equals("0.0") && !returnPrice.equals("?")) {
                mReturnPrice.setVisibility(View.VISIBLE);
                mReturnPriceLabel.setVisibility(View.VISIBLE);
            } else {
                mReturnPrice.setVisibility(View.GONE);
                mReturnPriceLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Package type errors are not shown on this screen.
     */
    @Override
    public void validatePackageType(String error, boolean scroll) {

    }

    /**
     * Each validate method shows its error label only for a non-empty message and always sets the
     * text, so null clears it. When scroll is true, the scroll is posted so it runs after the
     * queued layout pass has placed the label.
     */
    @Override
    public void validateWeight(String error, boolean scroll) {

        if (packageWeightError != null) {
            if (error != null && !error.isEmpty())
                packageWeightError.setVisibility(View.VISIBLE);
            else
                packageWeightError.setVisibility(View.GONE);

            packageWeightError.setText(error);

            // The weight error scrolls to the bottom of its wrapper, while the dimension and
            // assurance errors scroll to the top of theirs.
            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mPackageWeightWrapper.getBottom()));
        }
    }

    @Override
    public void validateReturnPrice(String error, boolean scroll) {

        if (mPackageReturnWrapper != null) {
            if (error != null && !error.isEmpty())
                packageReturnError.setVisibility(View.VISIBLE);
            else
                packageReturnError.setVisibility(View.GONE);

            packageReturnError.setText(error);

            // The return amount scrolls to the bottom of its wrapper, like weight, content and
            // number.
            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mPackageReturnWrapper.getBottom()));
        }
    }

    @Override
    public void validatePackageContent(String error, boolean scroll) {

        if (mPackageContentWrapper != null) {
            if (error != null && !error.isEmpty())
                packageContentError.setVisibility(View.VISIBLE);
            else
                packageContentError.setVisibility(View.GONE);

            packageContentError.setText(error);

            // The content field uses the same bottom-of-wrapper scroll target.
            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mPackageContentWrapper.getBottom()));
        }

    }

    @Override
    public void validatePackagesNumber(String error, boolean scroll) {

        if (mPackageNumberWrapper != null) {
            if (error != null && !error.isEmpty())
                packageNumberError.setVisibility(View.VISIBLE);
            else
                packageNumberError.setVisibility(View.GONE);

            packageNumberError.setText(error);

            // The package count uses the same bottom-of-wrapper scroll target.
            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mPackageNumberWrapper.getBottom()));
        }
    }

    @Override
    public void validateIban(String error, boolean scroll) {

        if (mIBANWrapper != null) {
            if (error != null && !error.isEmpty())
                ibanError.setVisibility(View.VISIBLE);
            else
                ibanError.setVisibility(View.GONE);

            ibanError.setText(error);

            // IBAN errors scroll to the top of the return type section, since the IBAN block is
            // shown as part of that choice.
            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, packageReturnTypeWrapper.getTop()));

        }
    }

    @Override
    public void validateLength(String error, boolean scroll) {

        if (mPackageLengthWrapper != null) {
            if (error != null && !error.isEmpty())
                packageLengthError.setVisibility(View.VISIBLE);
            else
                packageLengthError.setVisibility(View.GONE);

            packageLengthError.setText(error);

            // Dimension errors scroll to the top of their own wrapper.
            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mPackageLengthWrapper.getTop()));

        }
    }

    @Override
    public void validateWidth(String error, boolean scroll) {

        if (mPackageWidthWrapper != null) {
            if (error != null && !error.isEmpty())
                packageWidthError.setVisibility(View.VISIBLE);
            else
                packageWidthError.setVisibility(View.GONE);

            packageWidthError.setText(error);

            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mPackageWidthWrapper.getTop()));

        }
    }

    @Override
    public void validateHeight(String error, boolean scroll) {

        if (mPackageHeightWrapper != null) {
            if (error != null && !error.isEmpty())
                packageHeightError.setVisibility(View.VISIBLE);
            else
                packageHeightError.setVisibility(View.GONE);

            packageHeightError.setText(error);

            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mPackageHeightWrapper.getTop()));

        }
    }

    /**
     * No date message is shown; when scroll is set, the form smooth-scrolls to the date section.
     */
    @Override
    public void validateDate(String error, boolean scroll) {

        if (mPackagePickupDate != null && scroll && mWrapper != null) {
            mWrapper.post(() -> mWrapper.smoothScrollTo(0, packageDateWrapper.getTop()));
        }
    }

    @Override
    public void validateStartHour(String error, boolean scroll) {

        // Acts only while the hours are visible, and scrolls to the date section that contains
        // them.
        if (mPackagePickupStartHour != null && mHoursWrapper != null && mHoursWrapper.getVisibility() == View.VISIBLE && scroll && mWrapper != null)
            mWrapper.post(() -> mWrapper.smoothScrollTo(0, packageDateWrapper.getTop()));
    }

    @Override
    public void validateEndHour(String error, boolean scroll) {
        // Same as the start hour: the scroll targets the date section.
        if (mPackagePickupEndHour != null && mHoursWrapper != null && mHoursWrapper.getVisibility() == View.VISIBLE && scroll && mWrapper != null)
            mWrapper.post(() -> mWrapper.smoothScrollTo(0, packageDateWrapper.getTop()));
    }

    @Override
    public void validateAssurancePackageAmount(String error, boolean scroll) {

        if (assurancePackageAmountWrapper != null) {
            if (error != null && !error.isEmpty())
                assurancePackageAmountError.setVisibility(View.VISIBLE);
            else
                assurancePackageAmountError.setVisibility(View.GONE);

            assurancePackageAmountError.setText(error);

            // The assurance error scrolls to the top of its wrapper.
            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, assurancePackageAmountWrapper.getTop()));

        }
    }

    @Override
    public void validateReturnType(String error, boolean scroll) {
        // No return type message is shown; only the scroll to its section happens.
        if (mPackageReturnType != null && scroll && mWrapper != null) {
            mWrapper.post(() -> mWrapper.scrollTo(0, packageReturnTypeWrapper.getTop()));
        }
    }

    @Override
    public void validateTerms(String error, boolean scroll) {

        if (mTermsWrapper != null) {
            // A null message clears the error on the wrapper.
            mTermsWrapper.setError(error);

            if (scroll && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mTermsWrapper.getTop()));
        }
    }

    @Override
    public void validateSenderPerson(HashMap<String, String> errors, boolean valid) {

        // Any non-null map, even an empty one, reopens the details screen through the presenter.
        // openSenderDetails attaches the errors only when the map is non-empty, and the scroll
        // happens only when valid is true.
        if (mSenderDetailsSummary != null && errors != null) {
            //open person details activity
            CreateCourierOrderPresenter.getInstance().openSenderDetails(errors);

            if (valid && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mSenderDetailsSummary.getTop()));
        }
    }

    @Override
    public void validateReceiverPerson(HashMap<String, String> errors, boolean valid) {

        // Same as validateSenderPerson, but for the receiver block and its summary label.
        if (mReceiverDetailsSummary != null && errors != null) {
            //open person details activity
            CreateCourierOrderPresenter.getInstance().openReceiverDetails(errors);

            if (valid && mWrapper != null)
                mWrapper.post(() -> mWrapper.scrollTo(0, mReceiverDetailsSummary.getTop()));
        }
    }

    @Override
    public void showAfterSubmit(Order order) {

        // Starts the success screen with the price extras, then finishes the host activity so the
        // submitted form is closed.
        if (getActivity() != null) {

            Intent mSuccessIntent = new Intent(getActivity(), AddSuccessCourierOrderActivity.class);

            Bundle mExtras = new Bundle();

            if (order != null) {
                mExtras.putString("seller_price", String.valueOf(order.getSellerPrice()));
                mExtras.putString("buyer_price", String.valueOf(order.getBuyerPrice()));
                mExtras.putString("transport", order.getTransportPriceLabel());

                // "ramburs_price" is added only for the two envelope return types, so for the
                // account type the success screen receives no such key.
                if (order.getReturnType().equals("fan_envelope") || order.getReturnType().equals("urgent_envelope")) {

                    mExtras.putString("ramburs_price", order.getReturnEnvelopeLabel());
                }
            }

            //start the success view
            mSuccessIntent.putExtras(mExtras);
            getActivity().startActivity(mSuccessIntent);

            getActivity().finish();
        }
    }

    @Override
    public void disableReturnTypeAccount() {
        // Marks the account item disabled and moves the selection to position 1, the urgent
        // envelope. The listener then reports that type and requests a new price.
        if (mPackageReturnTypeAdapter != null) {
            mPackageReturnTypeAdapter.setDisableAccountItem(true);
        }
        mPackageReturnType.setSelection(1);
    }

    @Override
    public void enableReturnTypeAccount() {
        // Only re-enables the item; the current selection stays as it is.
        if (mPackageReturnTypeAdapter != null) {
            mPackageReturnTypeAdapter.setDisableAccountItem(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored, so the presenter keeps its earlier details. Requests
        // 38 and 37 are the ones started by openReceiverDetails and openSenderDetails. Returned
        // details are stored in the presenter and followed by a price request.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 38:
                    PersonDetails mReceiverDetails = data.getExtras().getParcelable("person_details");
                    if (mReceiverDetails != null) {
                        CreateCourierOrderPresenter.getInstance().updateReceiverDetails(mReceiverDetails);

                        //set the new transport price
                        CreateCourierOrderPresenter.getInstance().setTransportPrice();
                    }
                    break;

                case 37:
                    if (data != null) {
                        // A null parcel leaves the sender details unchanged and requests no price.
                        PersonDetails mSenderDetails = data.getExtras().getParcelable("person_details");
                        if (mSenderDetails != null) {
                            CreateCourierOrderPresenter.getInstance().updateSenderDetails(mSenderDetails);

                            //set the new transport price
                            CreateCourierOrderPresenter.getInstance().setTransportPrice();
                        }
                    }
                    break;
            }
        }
    }

}
