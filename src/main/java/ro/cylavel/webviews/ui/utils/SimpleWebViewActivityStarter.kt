/*
 * Builds an intent for SimpleWebViewActivity carrying the url and the authorization flag. It uses
 * the extra names that screen passes to its fragment, then starts it.
 */
package ro.cylavel.webviews.ui.utils

import android.content.Context
import android.content.Intent
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity

/**
 * Opens a url in SimpleWebViewActivity, with or without the site's Basic authorization.
 */
class SimpleWebViewActivityStarter private constructor() {

    companion object {
        fun build(): SimpleWebViewActivityStarter = SimpleWebViewActivityStarter()
    }

    fun startSimpleWebViewActivity(context: Context, url: String, shouldAddAuthorization: Boolean) {
        val intent = Intent(context, SimpleWebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("is_should_add_authorization", shouldAddAuthorization)
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
        context.startActivity(intent)
    }
}
