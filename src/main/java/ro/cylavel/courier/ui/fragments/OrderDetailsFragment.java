/*
 * Shows the full details of one courier Order. init binds all views and passes the Parcelable
 * "order" argument to the OrderDetailsPresenter singleton through loadOrder. showOrder is the View
 * callback that fills the ad header, sender and receiver contact data, package type and size,
 * return type and price, pickup window, IBAN, assurance, verification flag, AWB and prices. City
 * ids are held as strings and resolved through CityRepository into a label and county code. The
 * fragment registers with the presenter in onAttach and unregisters in onDetach.
 */
package ro.cylavel.courier.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.R;
import ro.cylavel.courier.contracts.OrderDetailsContract;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.presenters.OrderDetailsPresenter;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.repository.CityRepository;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.network.ImageLoaderUtils;

public class OrderDetailsFragment extends BaseFragment implements OrderDetailsContract.View {

    public static final String TAG = "order_details_fragment";

    /**
     * Built once per fragment instance through the repository's factory builder; showOrder uses it
     * to turn numeric city ids into a city label and county code.
     */
    private CityRepository cityRepository = CityRepository.CityRepositoryFactory.Companion.builder().build();

    /**
     * View fields are all bound in init and may be null when the layout lacks an id, so showOrder
     * checks each one before use.
     */
    private ImageView mAdIcon;
    private TextView mAdTitle;

    private TextView awb;
    private TextView mSenderName;
    private TextView mSenderPhone;
    private TextView mSenderEmail;
    private TextView mSenderLocation;
    private TextView mSenderAddress;
    private TextView mSenderPostalCode;

    private TextView mReceiverName;
    private TextView mReceiverPhone;
    private TextView mReceiverEmail;
    private TextView mReceiverLocation;
    private TextView mReceiverAddress;
    private TextView mReceiverPostalCode;

    private TextView mPackagesNumber;
    private TextView mPackageWeight;
    private TextView mReturnType;
    private TextView mReturnPrice;
    private TextView mPackageType;

    private LinearLayout mPackageExtraSizeWrapper;
    private TextView mPackageLength;
    private TextView mPackageWidth;
    private TextView mPackageHeight;
    private TextView mPickupDate;

    private TextView mIBAN;
    private TextView mIBANLabel;

    private TextView assurancePackageValue;
    private TextView verifyPackage;

    private TextView mSenderPrice;
    private TextView mBuyerPrice;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Without a container nothing is inflated, so init and loadOrder are skipped.
        if (viewGroup == null) {
            return null;
        }

        final View view = layoutInflater.inflate(R.layout.fragment_order_details, viewGroup, false);
        init(view, bundle);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreateView, so the presenter already holds this view when init
        // calls loadOrder.
        OrderDetailsPresenter.getInstance().attachView(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Unregisters so the singleton presenter stops calling into this fragment once it is
        // detached.
        OrderDetailsPresenter.getInstance().detachView();
    }


    private void init(View rootView, Bundle bundle) {

        // All views are bound before the order is loaded, so showOrder finds them when the
        // presenter calls back.
        mAdIcon = rootView.findViewById(R.id.product_icon);
        mAdTitle = rootView.findViewById(R.id.product_title);

        awb = rootView.findViewById(R.id.awb);

        mSenderName = rootView.findViewById(R.id.sender_name);
        mSenderPhone = rootView.findViewById(R.id.sender_phone);
        mSenderEmail = rootView.findViewById(R.id.sender_email);
        mSenderLocation = rootView.findViewById(R.id.sender_location);
        mSenderAddress = rootView.findViewById(R.id.sender_address);
        mSenderPostalCode = rootView.findViewById(R.id.sender_postal_code);

        mReceiverName = rootView.findViewById(R.id.receiver_name);
        mReceiverPhone = rootView.findViewById(R.id.receiver_phone);
        mReceiverEmail = rootView.findViewById(R.id.receiver_email);
        mReceiverLocation = rootView.findViewById(R.id.receiver_location);
        mReceiverAddress = rootView.findViewById(R.id.receiver_address);
        mReceiverPostalCode = rootView.findViewById(R.id.receiver_postal_code);

        mPackagesNumber = rootView.findViewById(R.id.packages_number);
        mPackageWeight = rootView.findViewById(R.id.package_weight);
        mReturnType = rootView.findViewById(R.id.return_type);
        mReturnPrice = rootView.findViewById(R.id.return_price);
        mPackageType = rootView.findViewById(R.id.package_type);

        mPackageExtraSizeWrapper = rootView.findViewById(R.id.package_extra_size_wrapper);
        mPackageLength = rootView.findViewById(R.id.package_length);
        mPackageWidth = rootView.findViewById(R.id.package_width);
        mPackageHeight = rootView.findViewById(R.id.package_height);
        mPickupDate = rootView.findViewById(R.id.pickup_date);

        mIBAN = rootView.findViewById(R.id.iban);
        mIBANLabel = rootView.findViewById(R.id.iban_label);

        assurancePackageValue = rootView.findViewById(R.id.assurance_package_value);
        verifyPackage = rootView.findViewById(R.id.verify_package_value);

        mSenderPrice = rootView.findViewById(R.id.sender_price);
        mBuyerPrice = rootView.findViewById(R.id.receiver_price);

        if (getArguments() != null) {

            // The key must match the one the caller used; a missing entry yields null, which
            // showOrder ignores.
            Order order = getArguments().getParcelable("order");
            OrderDetailsPresenter.getInstance().loadOrder(order);
        }
    }


    @Override
    public void showOrder(Order order) {

        // A null order leaves every view as inflated.
        if (order == null) {
            return;
        }

        if (mAdIcon != null) {
            // Loads the order's ad image into the icon through the shared ImageLoaderUtils object.
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), order.getAdImage(), mAdIcon, true, null, null, null, null);
        }

        if (mAdTitle != null) {
            // The title line shows the package content.
            mAdTitle.setText(order.getPackageContent());
        }

        // Without sender details the whole sender block is skipped, and those views keep their
        // current text.
        if (order.getSenderDetails() != null) {

            if (mSenderName != null) {
                mSenderName.setText(order.getSenderDetails().getName());
            }

            if (mSenderPhone != null) {
                mSenderPhone.setText(order.getSenderDetails().getPhoneNumber());
            }

            if (mSenderEmail != null) {
                mSenderEmail.setText(order.getSenderDetails().getEmail());
            }

            if (mSenderLocation != null) {

                // The city id is a string: "17" is parsed to 17 and looked up, giving the label, a
                // comma, a space and the county code. A null or non-numeric id throws
                // NumberFormatException, which is caught and leaves the location unset; an unknown
                // id also leaves it unset.
                String cityId = order.getSenderDetails().getCityId();

                try {

                    int id = Integer.parseInt(cityId);

                    City city = cityRepository.getWhereId(id);

                    if (city != null) {
                        mSenderLocation.setText(city.getLabel().concat(", " + city.getCountyCode()));
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

            if (mSenderAddress != null) {
                mSenderAddress.setText(order.getSenderDetails().getAddress());
            }

            if (mSenderPostalCode != null) {
                mSenderPostalCode.setText(order.getSenderDetails().getPostalCode());
            }

            if (mSenderPostalCode != null) {
                mSenderPostalCode.setText(order.getSenderDetails().getPostalCode());
            }
        }

        // Receiver fields follow the same rules as the sender block above.
        if (order.getReceiverDetails() != null) {

            if (mReceiverName != null) {
                mReceiverName.setText(order.getReceiverDetails().getName());
            }

            if (mReceiverPhone != null) {
                mReceiverPhone.setText(order.getReceiverDetails().getPhoneNumber());
            }

            if (mReceiverEmail != null) {
                mReceiverEmail.setText(order.getReceiverDetails().getEmail());
            }

            if (mReceiverLocation != null) {

                // Parsed and looked up as for the sender; a bad id is caught and the location is
                // left unset.
                String cityId = order.getReceiverDetails().getCityId();

                try {

                    int id = Integer.parseInt(cityId);

                    City city = cityRepository.getWhereId(id);

                    if (city != null) {
                        mReceiverLocation.setText(city.getLabel().concat(", " + city.getCountyCode()));
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

            if (mReceiverAddress != null) {
                mReceiverAddress.setText(order.getReceiverDetails().getAddress());
            }

            if (mReceiverPostalCode != null) {
                mReceiverPostalCode.setText(order.getReceiverDetails().getPostalCode());
            }

            if (mReceiverPostalCode != null) {
                mReceiverPostalCode.setText(order.getReceiverDetails().getPostalCode());
            }
        }

        if (mPackagesNumber != null) {
            // Numbers are shown through String.valueOf, so a count of 2 reads "2".
            mPackagesNumber.setText(String.valueOf(order.getPackagesNumber()));
        }

        if (mPackageWeight != null) {
            mPackageWeight.setText(String.valueOf(order.getPackageWeight()));
        }

        if (mReturnType != null) {

            // Starts empty, so a return type outside the three cases below clears the view. A null
            // return type would make the String switch throw NullPointerException, so the order
            // must carry one.
            String text = "";

            switch (order.getReturnType()) {

                // Each known code maps to a string resource; "urgent_envelope" uses the
                // envelope_cargus_list_item text.
                case "urgent_envelope":

                    text = getString(R.string.envelope_cargus_list_item);

                    break;

                case "fan_account":

                    text = getString(R.string.account_fan_list_item);

                    break;

                case "fan_envelope":

                    text = getString(R.string.envelope_fan_list_item);

                    break;
            }

            mReturnType.setText(text);
        }

        if (mPackageType != null) {

            // Only "small" and "big" are handled. Any other value leaves the type text and the
            // size wrapper unchanged, and a null value throws as in the switch above.
            switch (order.getPackageType()) {

                case "small":
                    // A normal package has no extra dimensions, so the size section is hidden.
                    mPackageType.setText(getString(R.string.normal_pack_button));

                    if (mPackageExtraSizeWrapper != null) {
                        mPackageExtraSizeWrapper.setVisibility(View.GONE);
                    }

                    break;

                case "big":

                    mPackageType.setText(getString(R.string.big_pack_button));

                    if (mPackageExtraSizeWrapper != null) {

                        // A big package shows the size section and fills in length, width and
                        // height with their numeric values.
                        mPackageExtraSizeWrapper.setVisibility(View.VISIBLE);

                        if (mPackageLength != null) {
                            mPackageLength.setText(String.valueOf(order.getPackageLength()));
                        }

                        if (mPackageWidth != null) {
                            mPackageWidth.setText(String.valueOf(order.getPackageWidth()));
                        }

                        if (mPackageHeight != null) {
                            mPackageHeight.setText(String.valueOf(order.getPackageHeight()));
                        }
                    }

                    break;

            }
        }

        if (mReturnPrice != null) {
            // The return price is shown as the order's ready-made label, with no currency here.
            mReturnPrice.setText(order.getReturnPriceLabel());
        }

        if (mPickupDate != null) {

            // Joins the day and time window as "<day> / <start> - <end>"; a null part appears as
            // the text "null".
            String dayAndPick = order.getPickupPackageDate() + " / " + order.getPickupStartTime() + " - " + order.getPickupEndTime();
            mPickupDate.setText(dayAndPick);
        }

        if (mIBAN != null) {

            // With a null or empty IBAN, both the label and the value are hidden; otherwise both
            // are shown and the value is filled in.
            if (order.getIBAN() == null || order.getIBAN().isEmpty()) {

                mIBANLabel.setVisibility(View.GONE);
                mIBAN.setVisibility(View.GONE);
            } else {

                mIBAN.setVisibility(View.VISIBLE);
                mIBANLabel.setVisibility(View.VISIBLE);

                mIBAN.setText(order.getIBAN());
            }
        }

        if (assurancePackageValue != null) {
            // The assurance amount is printed as a plain number without currency.
            assurancePackageValue.setText(String.valueOf(order.getAssurancePackageAmount()));
        }

        if (verifyPackage != null) {

            // The flag picks between the yes and no string resources.
            if (order.isVerifyPackageEnabled()) {
                verifyPackage.setText(getContext().getString(R.string.yes));
            } else {
                verifyPackage.setText(getContext().getString(R.string.no));
            }
        }

        if (awb != null) {

            // A non-empty AWB is formatted into the awb_details string and shown; an empty one
            // hides the line. getAWB must not return null here.
            if (!order.getAWB().isEmpty()) {
                awb.setText(getString(R.string.awb_details, order.getAWB()));
                awb.setVisibility(View.VISIBLE);
            } else {
                awb.setVisibility(View.GONE);
            }
        }

        // Fetched once and appended to both price lines below; getContext needs the fragment to be
        // attached.
        final String currency = getContext().getString(R.string.currencyRon);

        if (mSenderPrice != null) {

            // The sender line shows the courier price, so a price of 25 reads "25 <currency>".
            String price = order.getCourierPrice() + " " + currency;
            mSenderPrice.setText(price);
        }

        if (mBuyerPrice != null) {

            // The buyer line reuses the return price label, followed by the currency.
            String price = order.getReturnPriceLabel() + " " + currency;
            mBuyerPrice.setText(price);
        }
    }


    /**
     * Push notifications are ignored on this screen.
     */
    @Override
    public void applyNotification(RemoteMessage remoteMessage, String string) {

    }
}
