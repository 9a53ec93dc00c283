/*
 * Shows the price summary after a courier order is added, and closes the host activity when the
 * user continues. init reads four price strings from the fragment arguments and passes them to the
 * AddSuccessCourierOrderPresenter singleton. showContent and showContinue are the View callbacks
 * through which the presenter fills the text views and ends the screen. The fragment registers
 * with the presenter in onAttach and unregisters in onDetach; onAttach runs before onCreateView,
 * so the presenter already holds this view when init calls it.
 */
package ro.cylavel.courier.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.R;
import ro.cylavel.courier.contracts.AddSuccessCourierOrderContract;
import ro.cylavel.courier.presenters.AddSuccessCourierOrderPresenter;
import ro.cylavel.utilities.fragments.BaseFragment;

public class AddSuccessCourierOrderFragment extends BaseFragment implements AddSuccessCourierOrderContract.View {

    public static final String TAG = "add_success_courier_order_fragment";

    /**
     * Bound in init; each stays null if the layout lacks its id, which is why every use is
     * guarded.
     */
    public TextView mSellerPrice;
    public TextView mBuyerPrice;
    public TextView mTransportPrice;
    public TextView mReturnPrice;
    public TextView mReturnPriceLabel;
    public TextView mProductPrice;
    public Button mContinueButton;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // With no container nothing is inflated, so init never runs and no prices are shown.
        if (viewGroup == null) {
            return null;
        }

        final View view = layoutInflater.inflate(R.layout.fragment_add_success_courier_order, viewGroup, false);
        init(view, bundle);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AddSuccessCourierOrderPresenter.getInstance().attachView(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Unregisters so the singleton presenter stops calling back into this fragment once it is
        // detached.
        AddSuccessCourierOrderPresenter.getInstance().detachView();
    }


    private void init(View rootView, Bundle bundle) {

        if (rootView != null) {

            mContinueButton = rootView.findViewById(R.id.continue_button);
            mSellerPrice = rootView.findViewById(R.id.package_seller_order_price);
            mBuyerPrice = rootView.findViewById(R.id.package_buyer_order_price);
            mTransportPrice = rootView.findViewById(R.id.package_transport_price);
            mReturnPrice = rootView.findViewById(R.id.package_return_price);
            mProductPrice = rootView.findViewById(R.id.product_price);
            mReturnPriceLabel = rootView.findViewById(R.id.package_return_price_label);
        }

        if (mContinueButton != null) {

            // The click only asks the presenter to continue; closing the activity happens in
            // showContinue.
            mContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AddSuccessCourierOrderPresenter.getInstance().continueAction();
                }
            });
        }

        // The argument keys must match the keys the caller used; "ramburs_price" holds the return
        // price. A missing key gives an empty price, which hides the line.
        if (getArguments() != null) {

            // Seller, transport and buyer prices have no default, so a missing key yields null.
            // showContent calls concat on them, so callers must supply all three.
            final String priceSeller = getArguments().getString("seller_price");
            final String priceTransport = getArguments().getString("transport");
            final String priceReturn = getArguments().getString("ramburs_price", "");
            final String priceBuyer = getArguments().getString("buyer_price");
            AddSuccessCourierOrderPresenter.getInstance().showContent(priceSeller, priceTransport, priceReturn, priceBuyer);
        }
    }


    @Override
    public void showContent(String priceSeller, String priceTransport, String priceReturn, String priceBuyer) {

        // getContext needs the fragment to be attached, which holds between onAttach and onDetach.
        final String currency = getContext().getString(R.string.currencyRon);

        if (mSellerPrice != null) {
            // A seller price of "120" becomes "120 " followed by the currency text.
            mSellerPrice.setText(priceSeller.concat(" ").concat(currency));
        }

        if (mTransportPrice != null) {
            // Transport is wrapped in parentheses, so "15" becomes "(15 <currency>)".
            mTransportPrice.setText("(".concat(priceTransport).concat(" ").concat(currency).concat(")"));
        }

        if (mBuyerPrice != null) {
            mBuyerPrice.setText(priceBuyer.concat(" ").concat(currency));
        }

        if (mProductPrice != null) {
            // The product price line repeats the buyer price, in parentheses.
            mProductPrice.setText("(".concat(priceBuyer).concat(" ").concat(currency).concat(")"));
        }

        // Label and value are toggled together, so both must be present.
        if (mReturnPrice != null && mReturnPriceLabel != null) {

            // The zero test is an exact string match: "0.0" hides the row, while "12.5" shows
            // "(12.5 <currency>)".
            if (priceReturn == null || priceReturn.isEmpty() || priceReturn.equals("0.0")) {
                mReturnPriceLabel.setVisibility(View.GONE);
                mReturnPrice.setVisibility(View.GONE);
            } else {
                mReturnPrice.setVisibility(View.VISIBLE);
                mReturnPriceLabel.setVisibility(View.VISIBLE);
                mReturnPrice.setText("(".concat(priceReturn).concat(" ").concat(currency).concat(")"));
            }
        }
    }


    @Override
    public void showContinue() {

        // Ends the host activity, leaving the add-order flow; skipped when the fragment has no
        // activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * Push notifications are ignored on this screen.
     */
    @Override
    public void applyNotification(RemoteMessage remoteMessage, String string) {

    }
}
