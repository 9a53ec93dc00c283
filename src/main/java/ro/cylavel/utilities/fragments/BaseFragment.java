/*
 * Every fragment must implement applyNotification to react to a Firebase RemoteMessage and its
 * type. It may also use a helper that walks a view tree and installs touch listeners that hide the
 * keyboard.
 */
package ro.cylavel.utilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Base of the app's fragments: each one is told of the push notifications its activity receives.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void applyNotification(RemoteMessage remoteMessage, String notificationType);

    /**
     * Touching any view of the tree other than a text field hides the soft keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void hideKeyboardWhenClickOutside(View view) {
        if (view == null) {
            return;
        }
        // Text fields are skipped so that touching one still brings the keyboard up; on every
        // other view this replaces any earlier touch listener.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so clicks and scrolling still reach
                // the view.
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            // Only views present at call time get the listener; views added later need another
            // call.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideKeyboardWhenClickOutside(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        // There is nothing to hide when the fragment is detached or no view holds focus, since the
        // window token comes from the focused view.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
