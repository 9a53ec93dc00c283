/*
 * Runs the sign-in screen as two switchable panels, login and create account, inside one inflated
 * layout, passing every user action to the shared AuthenticationPresenter singleton and drawing
 * whatever the presenter calls back with. The fragment registers with the presenter in onAttach
 * and unregisters in onDetach. onCreateView wires all views and then asks the presenter for the
 * login tab. Tab changes go through the presenter rather than straight to showLoginTab or
 * showCreateAccountTab. Validation results arrive as integer codes that show or hide per-field
 * error labels. A successful login finishes the host activity with RESULT_OK, while a new account
 * copies its credentials into the login panel.
 */
package ro.cylavel.authentication.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.google.firebase.messaging.RemoteMessage

import org.json.JSONObject

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.authentication.contract.AuthenticationContract
import ro.cylavel.authentication.presenter.AuthenticationPresenter
import ro.cylavel.password.ui.activities.ResetPasswordActivity
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.tracker.Tracker

/**
 * Implements the presenter's view contract, so the presenter drives tab state, error labels,
 * toasts and navigation through the overridden methods below.
 */
class AuthenticationFragment : BaseFragment(), AuthenticationContract.View {

    /**
     * View references stay null until initViews runs, and each use goes through a safe call, so a
     * callback arriving without views changes nothing on screen.
     */
    private var emailLoginTabButton: Button? = null
    private var createAccountTabButton: Button? = null

    /**
     * Its label and click target are replaced on every tab switch, so it always leads to the tab
     * that is not showing.
     */
    private var fastAuthSwitch: Button? = null
    private var fastAuthSwitchText: TextView? = null

    private var emailLoginError: TextView? = null
    private var emailCreateAccountError: TextView? = null
    private var emailCreateAccountEditText: EditText? = null
    private var emailLoginEditText: EditText? = null
    private var emailLoginWrapper: LinearLayout? = null
    private var emailCreateAccountWrapper: LinearLayout? = null

    private var passwordLoginWrapper: LinearLayout? = null
    private var passwordCreateAccountWrapper: LinearLayout? = null

    private var nameCreateAccountError: TextView? = null
    private var nameCreateAccountEditText: EditText? = null
    private var nameCreateAccountWrapper: LinearLayout? = null
    private var passwordLoginError: TextView? = null
    private var passwordCreateAccountError: TextView? = null

    private var passwordLoginEditText: EditText? = null
    private var passwordCreateAccountEditText: EditText? = null
    private var tabsLayout: LinearLayout? = null
    private var facebookLogin: Button? = null

    /**
     * Exactly one of these two panels is visible after showLoginTab or showCreateAccountTab runs.
     */
    private var createAccount: ScrollView? = null
    private var login: ScrollView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // With no parent container nothing is inflated and initViews never runs, so every view
        // field stays null.
        if (container == null) {
            return null
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_auth, container, false)
        hideKeyboardWhenClickOutside(rootView)
        initViews(rootView, savedInstanceState)
        // Each time the view is rebuilt the screen starts on the login panel.
        AuthenticationPresenter.getInstance().selectLoginTab()
        return rootView;
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is a singleton, so only the most recently attached fragment receives its
        // callbacks.
        AuthenticationPresenter.getInstance().attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Releasing here stops the singleton from calling into a fragment that has left its
        // activity.
        AuthenticationPresenter.getInstance().detachView()
    }

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {
    }

    override fun onResume() {
        super.onResume()
        // If a user is already signed in when the screen resumes, the host activity is closed,
        // though the page is still tracked because finish does not end this method.
        if (UserUtils.isAuthenticated())
            activity?.finish()
        Tracker
                .getTracker()
                .trackPage(activity as Activity?, "Login email")
    }

    /**
     * Both panels contain an ImageView with the id passwordEye, so each panel's fields are looked
     * up inside its own container to get the right one.
     */
    private fun initViews(rootView: View, savedInstanceState: Bundle?) {
        emailLoginTabButton = rootView.findViewById(R.id.email_login_tab_button) as Button?
        emailLoginTabButton?.setOnClickListener {
            AuthenticationPresenter.getInstance().selectLoginTab()
        }

        createAccountTabButton = rootView.findViewById(R.id.create_account_tab_button) as Button?
        createAccountTabButton?.setOnClickListener {
            AuthenticationPresenter.getInstance().selectCreateAccountTab()
        }

        tabsLayout = rootView.findViewById(R.id.tabs) as LinearLayout?

        createAccount = rootView.findViewById(R.id.create_account_container) as ScrollView
        // These casts are not nullable, so the layout must contain both containers or inflation
        // setup throws here.
        login = rootView.findViewById(R.id.login_container) as ScrollView

        createAccount?.let {
            val passwordEyeCreateAccount = it.findViewById(R.id.passwordEye) as ImageView?

            nameCreateAccountWrapper = it.findViewById(R.id.create_account_name_wrapper)
            // The listener reads the field when tapped, not when set, so it still works although
            // the edit text is assigned a few lines later.
            nameCreateAccountWrapper?.setOnClickListener {
                nameCreateAccountEditText?.requestFocus()
            }

            nameCreateAccountEditText = it.findViewById(R.id.name1) as EditText?
            nameCreateAccountError = it.findViewById(R.id.name_create_account_error) as TextView?

            emailCreateAccountWrapper = it.findViewById(R.id.create_account_email_wrapper)
            emailCreateAccountWrapper?.setOnClickListener {
                emailCreateAccountEditText?.requestFocus()
            }

            emailCreateAccountEditText = it.findViewById(R.id.email1) as EditText?
            emailCreateAccountError = it.findViewById(R.id.email_create_account_error) as TextView?

            passwordCreateAccountWrapper = it.findViewById(R.id.create_account_password_wrapper)
            passwordCreateAccountWrapper?.setOnClickListener {
                passwordCreateAccountEditText?.requestFocus()
            }

            passwordCreateAccountEditText = it.findViewById(R.id.password1) as EditText?
            passwordCreateAccountError = it.findViewById(R.id.password_create_account_error) as TextView?

            passwordCreateAccountEditText?.let {
                // Masking is applied in code, and the typeface is set explicitly so the masked
                // field uses the default font.
                it.typeface = Typeface.DEFAULT;
                it.transformationMethod = PasswordTransformationMethod();
                // Shows the eye icon only while the password field has text
                it.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        passwordEyeCreateAccount?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                })
            }

            // Toggles password visibility while keeping the cursor position
            passwordEyeCreateAccount?.setOnClickListener { view ->
                val pos = passwordCreateAccountEditText?.getSelectionStart() ?: 0;
                // Any tag other than "hidden", including no tag at all, takes the else branch: a
                // first tap on an untagged eye keeps the text masked and only sets the tag to
                // "hidden", and the next tap reveals it.
                if (view.tag == "hidden") {
                    passwordCreateAccountEditText?.transformationMethod = HideReturnsTransformationMethod.getInstance();
                    view.tag = "visible"
                } else {
                    passwordCreateAccountEditText?.transformationMethod = PasswordTransformationMethod.getInstance();
                    view.tag = "hidden"
                }
                // If the edit text is missing, pos falls back to 0 and setSelection is skipped by
                // the safe call.
                passwordCreateAccountEditText?.setSelection(pos);
            }
        }

        login?.let {
            emailLoginWrapper = it.findViewById(R.id.login_email_wrapper)
            emailLoginWrapper?.setOnClickListener {
                emailLoginEditText?.requestFocus()
            }

            emailLoginEditText = it.findViewById(R.id.email2) as EditText?
            emailLoginError = it.findViewById(R.id.email_auth_error) as TextView?

            passwordLoginWrapper = it.findViewById(R.id.login_password_wrapper)
            passwordLoginWrapper?.setOnClickListener {
                passwordLoginEditText?.requestFocus()
            }

            passwordLoginEditText = it.findViewById(R.id.password2) as EditText?
            passwordLoginError = it.findViewById(R.id.password_auth_error) as TextView?

            passwordLoginEditText?.let {
                it.typeface = Typeface.DEFAULT;
                it.transformationMethod = PasswordTransformationMethod();
            }

            // Each submit button is found inside its own panel and only collects input, since
            // validation is reported back by the presenter through the validation methods.
            createAccount?.let {
                it.findViewById<View>(R.id.createAccountBtn)?.setOnClickListener {
                    submitCreateAccountForm()
                }
            }

            login?.let{
                it.findViewById<View>(R.id.auth)?.setOnClickListener {
                    submitLogin()
                }
            }

            login?.let{
                it.findViewById<View>(R.id.reset_password_container)?.setOnClickListener {
                    // The typed login email, or "" if the field is missing, goes to the presenter,
                    // which may answer with showResetPassword.
                    AuthenticationPresenter.getInstance().resetPassword(emailLoginEditText?.text?.toString() ?: "")
                }
            }

            // Toggles password visibility while keeping the cursor position
            val passwordEyeLogin = it.findViewById(R.id.passwordEye) as ImageView?
            passwordEyeLogin?.setOnClickListener { view ->
                val pos = passwordLoginEditText?.getSelectionStart() ?: 0;

                // Same toggle as in the create-account panel, but no text watcher controls this
                // icon, so its visibility comes only from the layout.
                if (view.tag == "hidden") {
                    passwordLoginEditText?.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    view.tag = "visible";
                } else {
                    passwordLoginEditText?.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    view.tag = "hidden";
                }
                passwordLoginEditText?.setSelection(pos);
            }
        }


        facebookLogin = rootView.findViewById(R.id.facebook_login) as Button?
        facebookLogin?.setOnClickListener {
            // The presenter decides whether to start the Facebook flow, which reaches the platform
            // through showLoginWithFacebook.
            AuthenticationPresenter.getInstance().loginWithFacebook()
        }

        // The fast switch has no click listener until the first tab method assigns one.
        fastAuthSwitchText = rootView.findViewById(R.id.fast_auth_switch_text) as TextView?
        fastAuthSwitch = rootView.findViewById(R.id.fast_auth_switch) as Button?
    }

    private fun submitCreateAccountForm() {
        val email = emailCreateAccountEditText?.text?.toString()
        val name = nameCreateAccountEditText?.text?.toString()
        // Arguments go in the order name, email, password, with a missing field sent as an empty
        // string.
        AuthenticationPresenter.getInstance().createAccount(
                name ?: "",
                email ?: "",
                passwordCreateAccountEditText?.getText()?.toString() ?: "")
    }

    private fun submitLogin() {
        val email = emailLoginEditText?.text?.toString()
        // Email then password, each empty when its field is missing, so the presenter always gets
        // non-null strings.
        AuthenticationPresenter.getInstance().login(email ?: "", passwordLoginEditText?.getText()?.toString() ?: "")
    }

    override fun showCreateAccountTab() {
        // Wrapped in runOnUiThread so the presenter may call from another thread; if the fragment
        // has no activity the whole update is dropped.
        activity?.runOnUiThread {
            createAccount?.visibility = View.VISIBLE
            login?.visibility = View.GONE
            // The active tab gets the gradient background with white text and the other tab the
            // gray background with gray text; showLoginTab applies the mirror image.
            createAccountTabButton?.background = ResourcesCompat.getDrawable(resources, R.drawable.primary_gradient_action_button_round_background, null)
            createAccountTabButton?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            emailLoginTabButton?.background = ResourcesCompat.getDrawable(resources, R.drawable.gray_action_button_round_background, null)
            emailLoginTabButton?.setTextColor(ResourcesCompat.getColor(resources, R.color.grayText, null))
            fastAuthSwitchText?.text = getString(R.string.fast_auth_email_text, getString(R.string.app_name))
            fastAuthSwitch?.text = getString(R.string.authenticate)
            fastAuthSwitch?.setOnClickListener {
                AuthenticationPresenter.getInstance().selectLoginTab()
            }
        }
    }

    override fun showLoginTab() {
        // Mirror of showCreateAccountTab: the login panel shows and the fast switch now offers
        // account creation.
        activity?.runOnUiThread {
            createAccount?.visibility = View.GONE
            login?.visibility = View.VISIBLE
            createAccountTabButton?.background = ResourcesCompat.getDrawable(resources, R.drawable.gray_action_button_round_background, null)
            createAccountTabButton?.setTextColor(ResourcesCompat.getColor(resources, R.color.grayText, null))

            emailLoginTabButton?.background = ResourcesCompat.getDrawable(resources, R.drawable.primary_gradient_action_button_round_background, null)
            emailLoginTabButton?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            fastAuthSwitchText?.text = getString(R.string.fast_auth_create_account_text, getString(R.string.app_name))
            fastAuthSwitch?.text = getString(R.string.createAccount)
            fastAuthSwitch?.setOnClickListener {
                AuthenticationPresenter.getInstance().selectCreateAccountTab()
            }
        }
    }

    override fun showLoginWithFacebook() {
        val activity: Activity? = activity as Activity?
        if (activity != null) {
            // The Facebook login starts only while the fragment is attached to an activity.
            UserUtils.loginFacebook(activity)
        }
    }

    /**
     * Codes: 0 clears and hides the label, 1 means empty, 2 means a malformed address. The label
     * is made visible first, so any other code, such as 3, shows whatever text the label held
     * before. Unlike the tab methods this does not post to the UI thread, so it must be called on
     * the main thread.
     */
    override fun validationLoginEmail(validation: Int) {
        emailLoginError?.visibility = View.VISIBLE
        when (validation) {
            0 -> {
                emailLoginError?.text = ""
                emailLoginError?.visibility = View.GONE
            }
            1 -> emailLoginError?.text = getString(R.string.email_validation_empty)
            2 -> emailLoginError?.text = getString(R.string.invalid_field_a, getString(R.string.theEmail))
        }
    }

    /**
     * Codes 0, 1 and 3 are handled, and 3 inserts the minimum length "6" into the message; a 2
     * would show the label with its previous text.
     */
    override fun validationLoginPassword(validation: Int) {
        passwordLoginError?.visibility = View.VISIBLE
        when (validation) {
            0 -> {
                passwordLoginError?.text = ""
                passwordLoginError?.visibility = View.GONE
            }
            1 -> passwordLoginError?.text = getString(R.string.empty_validation, getString(R.string.password))
            3 -> passwordLoginError?.text = getString(R.string.min_chars_field_validation, getString(R.string.password), "6")
        }
    }

    /**
     * Same codes as the login email, but the empty case uses the generic empty_validation message
     * with the email label.
     */
    override fun validationCreateAccountEmail(validation: Int) {
        emailCreateAccountError?.visibility = View.VISIBLE
        when (validation) {
            0 -> {
                emailCreateAccountError?.visibility = View.GONE
                emailCreateAccountError?.text = ""
            }
            1 -> emailCreateAccountError?.text = getString(R.string.empty_validation, getString(R.string.email))
            2 -> emailCreateAccountError?.text = getString(R.string.invalid_field_a, getString(R.string.theEmail))
        }
    }

    override fun validationCreateAccountPassword(validation: Int) {
        passwordCreateAccountError?.visibility = View.VISIBLE
        when (validation) {
            0 -> {
                passwordCreateAccountError?.visibility = View.GONE
                passwordCreateAccountError?.text = ""
            }
            1 -> passwordCreateAccountError?.text = getString(R.string.empty_validation, getString(R.string.password))
            3 -> passwordCreateAccountError?.text = getString(R.string.min_chars_field_validation, getString(R.string.password), "6")
        }
    }

    /**
     * Code 3 reports a six-character minimum using the nameField label, while the empty case uses
     * the name label.
     */
    override fun validationCreateAccountName(validation: Int) {
        nameCreateAccountError?.visibility = View.VISIBLE
        when (validation) {
            0 -> {
                nameCreateAccountError?.visibility = View.GONE
                nameCreateAccountError?.text = ""
            }
            1 -> nameCreateAccountError?.text = getString(R.string.empty_validation, getString(R.string.name))
            3 -> nameCreateAccountError?.text = getString(R.string.min_chars_field_validation, getString(R.string.nameField), "6")
        }
    }

    /**
     * Free-text errors from the presenter are shown as a long toast on the UI thread, and nothing
     * is shown if the fragment has no activity.
     */
    override fun showError(error: String) {
        activity?.runOnUiThread {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Codes 0, 1 and 2 select a generic, login or create-account error; any other code shows
     * nothing. The toast uses the application context, but it still needs an activity to reach the
     * UI thread.
     */
    override fun showError(error: Int) {
        activity?.runOnUiThread {
            when (error) {
                0 -> Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show()
                1 -> Toast.makeText(App.getAppContext(), R.string.errorAuthLogin, Toast.LENGTH_LONG).show()
                2 -> Toast.makeText(App.getAppContext(), R.string.errorAuthCreateAccount, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Stores the user through UserUtils, then returns the fragment's own arguments as the result
     * extras, so the caller gets back what it launched with alongside RESULT_OK. This is not
     * posted to the UI thread, so the caller must already be on it.
     */
    override fun loginSuccessful(userJson: JSONObject) {
        val activity = activity as Activity?
        UserUtils.loginUser(activity, userJson)
        val intent = Intent()
        getArguments()?.let { intent.putExtras(it) }
        getActivity()?.setResult(Activity.RESULT_OK, intent)
        getActivity()?.finish()
    }

    /**
     * Loading state from the presenter is ignored, so no progress indicator is shown.
     */
    override fun loading(loadingStatus: Boolean) {

    }

    /**
     * After creation the form is emptied and the new email and password are placed in the login
     * panel, leaving the user one tap from signing in.
     */
    override fun createAccountSuccessful(message: String, email: String, password: String) {
        activity?.runOnUiThread {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

            emailCreateAccountEditText?.setText("")
            passwordCreateAccountEditText?.setText("")
            nameCreateAccountEditText?.setText("")

            emailLoginEditText?.setText(email)
            passwordLoginEditText?.setText(password)

            AuthenticationPresenter.getInstance().selectLoginTab()
        }
    }

    override fun showResetPassword(email: String) {
        // The email goes under the "email" key, so ResetPasswordActivity can start with the
        // address the user typed.
        val bundle = Bundle()
        bundle.putString("email", email)
        val intent = Intent(activity, ResetPasswordActivity::class.java)
        intent.putExtras(bundle)
        activity?.startActivity(intent)
    }

    companion object {
        const val TAG = "authentication_fragment"
    }

}
