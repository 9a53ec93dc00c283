/*
 * Exercises the profile tab, the settings screen and the profile editor through Robolectric, with
 * LocalBackend serving requests and holding a State that the tests read and change directly.
 * profileTab and editMihai each start the backend, drop any earlier session and log in before
 * building their activity, so every test begins signed in as a known user. Clicks go through
 * performClick or clickRow, which finds a view by its exact text and clicks its nearest ancestor
 * with a click listener; MyPackagesTest and UserPublicDetailsTest reuse clickRow. Started
 * activities are read from Robolectric's shadows rather than launched, and are built by hand when
 * a test needs to go on inside them.
 */
package ro.cylavel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ro.cylavel.R;
import ro.cylavel.backend.State;
import ro.cylavel.credit.ui.activities.CreditActivity;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.profile.ui.activities.EditUserActivity;
import ro.cylavel.profile.ui.activities.MyPackagesActivity;
import ro.cylavel.profile.ui.activities.UserSettingsActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Returns the main screen switched to its profile tab, ready once the header shows the
     * logged-in email, which shows the profile data has arrived.
     */
    private static MainActivity profileTab(String email, String password) {
        LocalBackend.start();
        UserUtils.logoutUser();
        LocalBackend.login(email, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains(email));
        return main;
    }

    /** Job: the profile tab's header (credit = amount) and its menu. */
    @Test
    public void profileTabHeaderAndMenu() {
        MainActivity main = profileTab("ana.popescu@example.ro", "parola123");
        // The header's credit is the euro_price string formatted with "50", the seeded amount of
        // this account.
        assertTrue(LocalBackend.visibleTexts(main).contains(main.getString(R.string.euro_price, "50")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_my_packages).getVisibility());
        main.findViewById(R.id.menu_my_packages).performClick();
        assertEquals(MyPackagesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_credit).performClick();
        assertEquals(CreditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.settings).performClick();
        // Settings is started for a result, so it is read with getNextStartedActivityForResult;
        // the other two menu entries use plain starts.
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The menu's "My ads" opens MyAdsActivity; "All ads" brings MainActivity forward on its ads list. */
    @Test
    public void profileMenuOpensMyAdsAndTheAdsList() {
        MainActivity main = profileTab("ana.popescu@example.ro", "parola123");
        main.findViewById(R.id.menu_my_ads).performClick();
        assertEquals(ro.cylavel.ads.ui.activities.MyAdsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_ads_list).performClick();
        // "All ads" starts MainActivity again with FLAG_ACTIVITY_REORDER_TO_FRONT, which brings
        // the existing instance forward instead of stacking a new one. The test then waits for the
        // ads list fragment in the main container.
        Intent front = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        LocalBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ro.cylavel.ads.ui.fragments.AdsListFragment);
    }

    /** Agency accounts don't see My Packages. */
    @Test
    public void agencyHasNoMyPackages() {
        MainActivity main = profileTab("agentie@example.ro", "agentie789");
        // For an agency account the My Packages entry is GONE, not merely invisible.
        assertEquals(View.GONE, main.findViewById(R.id.menu_my_packages).getVisibility());
    }

    /** Job: account settings - type change, logout (notification settings: AccountSettingsTest). */
    @Test
    public void accountSettings() {
        State state = LocalBackend.start().state();
        MainActivity main = profileTab("ana.popescu@example.ro", "parola123");
        // The user record comes from the same State the backend serves, so changes made through
        // the screen show up in it.
        State.User ana = state.userByEmail("ana.popescu@example.ro");
        main.findViewById(R.id.settings).performClick();
        // The settings screen is built from the intent the profile tab started, so it gets the
        // same extras.
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The type label starts as the person string; waiting for it ensures the user data has
        // loaded before the type is changed.
        LocalBackend.waitFor(() -> settings.getString(R.string.person).equals(((TextView) settings.findViewById(R.id.userType)).getText().toString()));
        settings.findViewById(R.id.userType).performClick();
        // Choosing company in the type dialog must make the backend store type "2" for the user.
        clickRow(ShadowDialog.getLatestDialog(), settings.getString(R.string.company));
        LocalBackend.waitFor(() -> "2".equals(ana.type));

        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitFor(settings::isFinishing);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("logout", false));
        assertFalse(UserUtils.isAuthenticated());
    }

    /** Job: edit profile - the name is saved (and its length checked); the avatar is deleted. */
    @Test
    public void editProfile() {
        State state = LocalBackend.start().state();
        UserUtils.logoutUser();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        State.User mihai = state.userByEmail("mihai.ionescu@example.ro");
        // Gives the user an avatar URL on the local host, so the delete-photo step at the end has
        // a photo to remove.
        mihai.photo = LocalBackend.start().hostUrl() + "/files/img/mihai.png";
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.myProfile).performClick();
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.name);
        LocalBackend.waitFor(() -> "Mihai Ionescu".equals(name.getText().toString()));
        // "Mi" is too short to be accepted: after saving and settling, the stored name is still
        // the full old one.
        name.setText("Mi");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        LocalBackend.settle();
        assertEquals("Mihai Ionescu", mihai.name);
        // after a rotation the form still saves, with the user's type
        org.robolectric.android.controller.ActivityController<EditUserActivity> turned = Robolectric.buildActivity(EditUserActivity.class, edit.getIntent()).setup();
        LocalBackend.waitFor(() -> "Mihai Ionescu".equals(((EditText) turned.get().findViewById(R.id.name)).getText().toString()));
        LocalBackend.settle();
        turned.recreate();
        ((EditText) turned.get().findViewById(R.id.name)).setText("Mihai Ionescu SRL");
        shadowOf(turned.get()).clickMenuItem(R.id.action_done);
        // The saved name must reach both the backend record and the locally stored user name.
        LocalBackend.waitFor(() -> "Mihai Ionescu SRL".equals(mihai.name));
        LocalBackend.waitFor(() -> "Mihai Ionescu SRL".equals(UserUtils.getUserName()));

        edit.findViewById(R.id.changeImage).performClick();
        // The delete option in the picture dialog is followed by a confirmation dialog, whose
        // positive button clears the photo to an empty string.
        clickRow(ShadowDialog.getLatestDialog(), edit.getString(R.string.delete_photo));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitFor(() -> mihai.photo.isEmpty());
    }

    /**
     * Opens the profile editor the way settings does and returns only when the company name field
     * has text, which shows the invoice data has loaded.
     */
    private static EditUserActivity editMihai() {
        LocalBackend.start();
        UserUtils.logoutUser();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.myProfile).performClick();
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        LocalBackend.waitFor(() -> ((EditText) edit.findViewById(R.id.company_name)).getText().length() > 0);
        return edit;
    }

    /** Job: a company's invoice data (user-company) is shown, checked when invoices are wanted, and saved with the profile. */
    @Test
    public void companyInvoiceDataIsSaved() {
        State.User mihai = LocalBackend.start().state().userByEmail("mihai.ionescu@example.ro");
        EditUserActivity edit = editMihai();
        // This user's invoice switch starts on, so the company fields are shown.
        assertTrue(((androidx.appcompat.widget.SwitchCompat) edit.findViewById(R.id.receipt_download_switch)).isChecked());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.company_wrapper).getVisibility());
        ((EditText) edit.findViewById(R.id.company_name)).setText("");
        ((EditText) edit.findViewById(R.id.company_address)).setText("Bd. Independentei 5, Iasi");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        // With the company name empty, saving marks the field with requiredField and stores
        // nothing: after settle, the address is still the old one.
        assertEquals(edit.getString(R.string.requiredField, edit.getString(R.string.company_name)),
                ((com.google.android.material.textfield.TextInputLayout) edit.findViewById(R.id.company_name_wrapper)).getError().toString());
        LocalBackend.settle();
        assertEquals("Str. Lapusneanu 10, Iasi", mihai.company.get("address"));
        ((EditText) edit.findViewById(R.id.company_name)).setText("Ionescu Trade SRL");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        // Once the name is filled in, the new address is saved and requireBill is stored as "1",
        // matching the switch.
        LocalBackend.waitFor(() -> "Bd. Independentei 5, Iasi".equals(mihai.company.get("address")));
        assertEquals("1", mihai.company.get("requireBill"));
    }

    /** Job: a picture picked from the gallery becomes the avatar and is uploaded (change-settings/changeProfileImage). */
    @Test
    public void avatarFromGalleryIsUploaded() throws Exception {
        State.User mihai = LocalBackend.start().state().userByEmail("mihai.ionescu@example.ro");
        // The photo starts empty, so the check at the end can only pass after an upload.
        mihai.photo = "";
        EditUserActivity edit = editMihai();
        edit.findViewById(R.id.changeImage).performClick();
        clickRow(ShadowDialog.getLatestDialog(), "Alege din galerie");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 300 by 300 RGB JPEG is written to a temp file with ImageIO, so the picked URI
        // points at an image the editor can read.
        java.io.File jpg = java.io.File.createTempFile("avatar", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // The gallery is never launched; its result comes straight back with the file URI as its
        // data.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(jpg)));
        // The upload counts as done once the stored photo URL holds the "/avatar-2-" path part.
        LocalBackend.waitFor(() -> mihai.photo.contains("/avatar-2-"));
    }

    /**
     * Searches the dialog's whole window, from its decor view down, title and buttons included.
     */
    static void clickRow(Dialog dialog, String text) {
        clickRow(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the (clickable ancestor of the) view showing the text. */
    static boolean clickRow(View view, String text) {
        // Matches only the whole text; a TextView whose text merely contains it is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            return true;
        }
        // Children are searched in order, depth first, and the search stops at the first match, so
        // with duplicate texts the earliest in the tree wins. It returns false, having clicked
        // nothing, when no text matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickRow(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
