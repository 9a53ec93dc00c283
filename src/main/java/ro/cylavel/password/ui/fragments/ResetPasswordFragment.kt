/*
 * Shows the reset-password form and acts as the presenter's view. Tapping reset sends the field's
 * text to the shared presenter, or an empty string if there is none. The presenter is attached in
 * onAttach and detached in onDetach, so its callbacks reach only a fragment that is attached. An
 * email in the arguments fills in the field. The presenter answers with integer codes for
 * validation and errors, which this class shows as inline error text or toasts; success shows the
 * server message and closes the activity.
 */
package ro.cylavel.password.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.password.contract.ResetPasswordContract
import ro.cylavel.password.presenter.ResetPasswordPresenter
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.tracker.Tracker

class ResetPasswordFragment : BaseFragment(), ResetPasswordContract.View {
    private var emailEditText: EditText? = null
    private var emailError: TextView? = null
    private var reset: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var root: View? = null
        // With no container nothing is inflated, the fragment has no view, and the field
        // references stay null.
        if (container != null) {
            val view = inflater.inflate(R.layout.fragment_reset_password, container, false)
            hideKeyboardWhenClickOutside(view)
            emailEditText = view.findViewById(R.id.email)
            emailError = view.findViewById(R.id.email_reset_password_error)
            reset = view.findViewById(R.id.reset)
            reset?.setOnClickListener {
                val emailText: String = emailEditText?.text?.toString() ?: ""
                ResetPasswordPresenter.instance.reset(emailText)
            }
            val bundle = arguments
            if (bundle != null) {
                val email = bundle.getString("email")
                if (!email.isNullOrEmpty()) {
                    emailEditText?.setText(email)
                }
            }
            root = view
        }
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ResetPasswordPresenter.instance.attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        ResetPasswordPresenter.instance.detachView()
    }

    override fun onResume() {
        super.onResume()
        emailEditText?.requestFocus()
        // Each time the screen resumes, the email field takes focus and the soft keyboard is
        // requested for it.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT)
        Tracker.getTracker().trackPage(activity, "Resetare parola")
    }

    override fun validateEmail(validation: Int) {
        // The label is shown first, so codes 1 and 2 only need to set its text. Code 0 hides and
        // clears it, and any other code leaves it visible with its previous text.
        emailError?.visibility = View.VISIBLE
        // 0 = valid, 1 = empty, 2 = invalid format
        when (validation) {
            0 -> {
                emailError?.visibility = View.GONE
                emailError?.text = ""
            }
            1 -> emailError?.text = getString(R.string.email_validation_empty)
            2 -> emailError?.text = getString(R.string.email_validation_invalid)
        }
    }

    override fun resetPasswordSuccessful(message: String) {
        // Posted to the UI thread so that the toast and finish run there whatever thread the API
        // callback uses. Finishing returns the user to the previous screen.
        activity?.runOnUiThread {
            Toast.makeText(
                    activity,
                    message,
                    Toast.LENGTH_LONG).show()
            activity?.finish()
        }
    }

    override fun showError(error: String) {
        activity?.runOnUiThread {
            Toast.makeText(
                    activity,
                    error,
                    Toast.LENGTH_LONG).show()
        }
    }

    override fun showError(error: Int) {
        activity?.runOnUiThread {
            // 0 = request failed, 3 = response could not be parsed
            when (error) {
                0 -> Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_LONG).show()
                3 -> Toast.makeText(activity, getString(R.string.reset_password_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {

    }

    companion object {
        /**
         * The same key places the fragment in the transaction and saves and restores its reference
         * in the activity.
         */
        const val TAG = "reset_password_fragment"
    }
}
