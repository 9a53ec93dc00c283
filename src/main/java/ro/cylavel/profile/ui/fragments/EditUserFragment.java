/*
 * Company invoice part of the profile form for this flavour. initCompanyInputs binds the base
 * class's company fields to their views and marks the form as changed on any edit of them.
 * validateExtraFields checks those fields only when the receipt download switch is on, and
 * getExtraFields adds nothing of its own.
 */
package ro.cylavel.profile.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import ro.cylavel.R;

/**
 * The profile form of this flavour: the base form plus the company invoice inputs.
 */
public class EditUserFragment extends FlavourBaseEditUserFragment {

    @Override
    protected void initCompanyInputs(View fragmentView) {
        // Every id must exist in the fragment's layout, because the loop below calls
        // addTextChangedListener on each input.
        mCompanyWrapper = fragmentView.findViewById(R.id.company_wrapper);
        mReceiptDownloadSwitch = fragmentView.findViewById(R.id.receipt_download_switch);

        mCompanyNameInputWrapper = fragmentView.findViewById(R.id.company_name_wrapper);
        mCompanyNrInputWrapper = fragmentView.findViewById(R.id.company_nr_wrapper);
        mCompanyUniqueCodeInputWrapper = fragmentView.findViewById(R.id.company_cui_wrapper);
        mCompanyCountryInputWrapper = fragmentView.findViewById(R.id.company_country_wrapper);
        mCompanyReceiptAddressInputWrapper = fragmentView.findViewById(R.id.company_address_wrapper);
        mCompanyBankAccountInputWrapper = fragmentView.findViewById(R.id.company_bank_account_wrapper);
        mCompanyBankNameInputWrapper = fragmentView.findViewById(R.id.company_bank_name_wrapper);

        mCompanyNameInput = fragmentView.findViewById(R.id.company_name);
        mCompanyNrInput = fragmentView.findViewById(R.id.company_nr);
        mCompanyUniqueCodeInput = fragmentView.findViewById(R.id.company_cui);
        mCompanyCountryInput = fragmentView.findViewById(R.id.company_country);
        mCompanyReceiptAddressInput = fragmentView.findViewById(R.id.company_address);
        mCompanyBankAccountInput = fragmentView.findViewById(R.id.company_bank_account);
        mCompanyBankNameInput = fragmentView.findViewById(R.id.company_bank_name);

        // An edited company field marks the form as changed, as an edited name does.
        TextWatcher edited = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change fires this, whether typed or set from code after the watcher is
                // added.
                mUpdateOthers = true;
            }
        };
        // All seven inputs share one watcher instance, which keeps no state of its own.
        for (TextInputEditText input : new TextInputEditText[]{mCompanyNameInput, mCompanyNrInput, mCompanyUniqueCodeInput,
                mCompanyCountryInput, mCompanyReceiptAddressInput, mCompanyBankAccountInput, mCompanyBankNameInput}) {
            input.addTextChangedListener(edited);
        }
    }

    /**
     * Invoice data is needed only when the user asks for invoices: then name, registration number,
     * unique code, country and address are required.
     */
    @Override
    protected boolean validateExtraFields() {
        // With the switch off or missing, the invoice inputs are not checked at all.
        if (mReceiptDownloadSwitch == null || !mReceiptDownloadSwitch.isChecked()) {
            return true;
        }
        boolean valid = required(mCompanyNameInputWrapper, mCompanyNameInput, R.string.company_name);
        // &= does not short-circuit, so every required field is checked and marked. With the name
        // filled and the number empty, valid becomes false here, yet the code, country and address
        // still get their errors.
        valid &= required(mCompanyNrInputWrapper, mCompanyNrInput, R.string.company_nr);
        valid &= required(mCompanyUniqueCodeInputWrapper, mCompanyUniqueCodeInput, R.string.company_cui);
        valid &= required(mCompanyCountryInputWrapper, mCompanyCountryInput, R.string.company_country);
        // Bank account and bank name are not among the required fields.
        valid &= required(mCompanyReceiptAddressInputWrapper, mCompanyReceiptAddressInput, R.string.company_address);
        return valid;
    }

    private boolean required(TextInputLayout wrapper, TextInputEditText input, int labelRes) {
        // The text is trimmed, so an input of only spaces counts as empty.
        boolean filled = input.getText() != null && input.getText().toString().trim().length() > 0;
        // A filled field gets null, which clears an error left by an earlier failed check. An
        // empty one gets requiredField formatted with the field's label.
        wrapper.setError(filled ? null : getString(R.string.requiredField, getString(labelRes)));
        return filled;
    }

    /**
     * The company keys are added by the base form; this flavour sends nothing more.
     */
    @Override
    protected HashMap<String, String> getExtraFields() {
        return new HashMap<>();
    }
}
