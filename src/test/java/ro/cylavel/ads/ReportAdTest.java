/*
 * Drives the report-an-ad flow: the details screen's report button, then ReportAdActivity where a
 * reason is tapped, then SubmitReportActivity, which posts to LocalBackend so the report lands in
 * State.reports. openReport chains these screens with Browse.next, building each activity from the
 * intent its predecessor started. The tests check the fields sent, local validation and server
 * errors. restored rebuilds a screen as Android does after the process died, keeping its saved
 * state and clearing the presenter singleton through reflection. This shows the ad and reason
 * survive in the intent and bundle, not in memory.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ro.cylavel.R;
import ro.cylavel.ads.presenter.ChooseReasonPresenter;
import ro.cylavel.ads.presenter.SubmitReportPresenter;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.ads.ui.activities.ReportAdActivity;
import ro.cylavel.ads.ui.activities.SubmitReportActivity;
import ro.cylavel.backend.State;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class ReportAdTest {

    /**
     * Every call uses the "Imobiliare" list, so the title must be one of that category's ads.
     */
    private static SubmitReportActivity openReport(String title, int reasonId) {
        MainActivity main = Browse.adsList("Imobiliare");
        AdDetailsActivity details = Browse.openFromList(main, title, AdDetailsActivity.class);
        LocalBackend.waitFor(() -> Browse.page(details, title) != null);
        Browse.page(details, title).findViewById(R.id.report_button).performClick();
        // Each screen is built from the intent the previous one started, so anything the screens
        // put in those intents is exercised here.
        ReportAdActivity reasons = Browse.next(details, ReportAdActivity.class, -1);
        reasons.findViewById(reasonId).performClick();
        return Browse.next(reasons, SubmitReportActivity.class, -1);
    }

    /** Job: details "report" -> reason -> SubmitReportActivity (account email) -> report-ad -> RESULT_OK. */
    @Test
    public void reportAnAdFromItsDetails() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        // The fraud reason is what the stored report records as reason "2" below.
        SubmitReportActivity submit = openReport("Casa de inchiriat Floreasca", R.id.reason_fraud);
        // Signed in, the email is prefilled from the account, so submit works without typing.
        assertEquals("ana.popescu@example.ro", ((TextView) submit.findViewById(R.id.email)).getText().toString());
        submit.findViewById(R.id.submit).performClick();
        // The screen finishes only once the server has answered, so isFinishing serves as the
        // completion signal before the result code is read.
        LocalBackend.waitFor(submit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        // Reports are appended, so the last one is this test's; "106" is the id of the listing
        // opened above.
        Map<String, String> report = state.reports.get(state.reports.size() - 1);
        assertEquals("106", report.get("ad_id"));
        assertEquals("2", report.get("reason"));
        assertEquals("ana.popescu@example.ro", report.get("email"));
    }

    /** Both report screens rebuilt after the process was killed in the background still report their ad for its reason. */
    @Test
    public void aReportRestoredAfterTheProcessDiedKeepsItsAdAndReason() throws Exception {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        MainActivity main = Browse.adsList("Imobiliare");
        AdDetailsActivity details = Browse.openFromList(main, "Casa de inchiriat Floreasca", AdDetailsActivity.class);
        LocalBackend.waitFor(() -> Browse.page(details, "Casa de inchiriat Floreasca") != null);
        Browse.page(details, "Casa de inchiriat Floreasca").findViewById(R.id.report_button).performClick();
        // The started intent goes to restored instead of Browse, so the reason tap runs on an
        // instance whose presenter was wiped.
        ReportAdActivity reasons = restored(ReportAdActivity.class, shadowOf(details).getNextStartedActivity(), ChooseReasonPresenter.class);
        reasons.findViewById(R.id.reason_fraud).performClick();
        // The same is done for the submit screen; the report can only carry ad 106 and reason 2 if
        // both were kept in the intent or the saved state.
        SubmitReportActivity submit = restored(SubmitReportActivity.class, shadowOf(reasons).getNextStartedActivity(), SubmitReportPresenter.class);
        submit.findViewById(R.id.submit).performClick();
        LocalBackend.waitFor(submit::isFinishing);
        Map<String, String> report = state.reports.get(state.reports.size() - 1);
        assertEquals("106", report.get("ad_id"));
        assertEquals("2", report.get("reason"));
    }

    /** The screen as Android rebuilds it when it comes back after the process was killed: from its saved state, with a new presenter. */
    private static <T extends Activity> T restored(Class<T> screen, Intent intent, Class<?> presenter) throws Exception {
        // Filled by the first instance and handed to the second, as the system keeps it across
        // process death.
        Bundle saved = new Bundle();
        // The first instance runs from creation to destruction, saving its state on the way, as it
        // would when torn down in the background.
        Robolectric.buildActivity(screen, intent).setup().saveInstanceState(saved).pause().stop().destroy();
        // Clearing the static mInstance drops the presenter the first instance used, so the
        // rebuilt screen cannot read values left in it.
        Field instance = presenter.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Same intent plus the saved bundle, matching how the system re-creates the screen.
        return Robolectric.buildActivity(screen, intent).setup(saved).get();
    }

    /** Local checks (email empty / invalid, "other" needs details) and the server's per-field and general errors. */
    @Test
    public void reportChecksAndServerErrors() {
        State state = LocalBackend.start().state();
        // Signed out, the email starts empty, so the first tap hits the empty-email error.
        UserUtils.logoutUser();
        // The "other" reason requires extra details, which is why both errors appear on the first
        // tap.
        SubmitReportActivity submit = openReport("Apartament 2 camere Titan, metrou", R.id.reason_others);
        TextInputLayout email = submit.findViewById(R.id.email_wrapper);
        TextInputLayout info = submit.findViewById(R.id.additional_info_wrapper);
        int reports = state.reports.size();

        submit.findViewById(R.id.submit).performClick();
        assertEquals(submit.getString(R.string.email_validation_empty), String.valueOf(email.getError()));
        assertEquals(submit.getString(R.string.reportReason), String.valueOf(info.getError()));
        ((TextView) submit.findViewById(R.id.email)).setText("vizitator@");
        ((TextView) submit.findViewById(R.id.additional_info)).setText("Pozele sunt de la alt anunt");
        // With details now given, that error must clear while "vizitator@" is still rejected
        // locally.
        submit.findViewById(R.id.submit).performClick();
        assertEquals(submit.getString(R.string.email_validation_invalid), String.valueOf(email.getError()));
        assertNull(info.getError());

        ((TextView) submit.findViewById(R.id.email)).setText("vizitator@example.r");
        // This address passes the local check but the server refuses it, and its per-field message
        // lands on the email field.
        submit.findViewById(R.id.submit).performClick();
        // The error is set again asynchronously, so the wait matches the server's exact text
        // rather than any error.
        LocalBackend.waitFor(() -> email.getError() != null && email.getError().toString().equals("Adresa de email nu este valida."));

        // Removing the reported ad from the backend makes a valid report fail with a general error
        // shown as a toast; the ad is put back once the toast appears.
        State.Ad ad = state.ad(103);
        state.ads.remove(ad);
        ((TextView) submit.findViewById(R.id.email)).setText("vizitator@example.ro");
        submit.findViewById(R.id.submit).performClick();
        LocalBackend.waitFor(() -> "Raportarea nu a putut fi trimisa.".equals(ShadowToast.getTextOfLatestToast()));
        state.ads.add(ad);
        // None of the failing attempts stored a report, and the screen stays open so the user can
        // retry.
        assertEquals(reports, state.reports.size());
        assertTrue(!submit.isFinishing());
    }
}
