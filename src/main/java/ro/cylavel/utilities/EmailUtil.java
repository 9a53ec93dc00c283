/*
 * Opens a chooser of mail apps with a message prefilled with one recipient, a subject and a body.
 */
package ro.cylavel.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ro.cylavel.R;

public class EmailUtil {

    /**
     * Opens the user's choice of mail app with a new message to the address, subject and body given.
     */
    public static void sendEmail(Context context, String to, String subject, String body) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps, and the recipient
        // goes in EXTRA_EMAIL as an array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
    }
}
