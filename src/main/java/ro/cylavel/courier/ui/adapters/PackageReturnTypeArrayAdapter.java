/*
 * Spinner adapter for the return type choices. Whether an entry is enabled depends on two company
 * flags and one account flag. Each setter calls notifyDataSetChanged so the drop-down is redrawn,
 * and getDropDownView fades disabled entries using the same isEnabled rule.
 */
package ro.cylavel.courier.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Return types in order: 0 FAN account, 1 Cargus envelope, 2 FAN envelope. Disabled entries
 * cannot be picked and are drawn faded in the drop-down.
 */
public class PackageReturnTypeArrayAdapter extends ArrayAdapter<String> {

    private boolean mDisableFan;
    private boolean mDisableCargus;
    private boolean mDisableAccount;

    public PackageReturnTypeArrayAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
    }

    public void setDisableCompaniesStates(boolean disableFan, boolean disableCargus) {
        mDisableFan = disableFan;
        mDisableCargus = disableCargus;
        notifyDataSetChanged();
    }

    public void setDisableAccountItem(boolean disable) {
        mDisableAccount = disable;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is off when either FAN or the account is disabled. Position 1 follows Cargus,
        // and position 2 follows FAN. Any further position is always enabled. For example,
        // disableFan true turns off 0 and 2 but leaves 1 enabled.
        switch (position) {
            case 0:
                return !mDisableFan && !mDisableAccount;
            case 1:
                return !mDisableCargus;
            case 2:
                return !mDisableFan;
            default:
                return true;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        view.setAlpha(isEnabled(position) ? 1f : 0.4f);
        return view;
    }
}
