/*
 * Starts the system speech recognizer for Romanian and reads back the text it returns. First check
 * that a recognizer exists. Then start it from a fragment with a request code, and pass the result
 * intent to getSpeechText.
 */
package ro.cylavel.search.data.helper

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.fragment.app.Fragment
import ro.cylavel.App
import java.util.Locale

/**
 * Speech-to-text through the system recognizer activity.
 */
object VoiceInputHelper {

    /**
     * Returns whether any installed activity handles the recognize-speech intent. Without one,
     * startActivityForResult throws ActivityNotFoundException.
     */
    fun isVoiceRecognitionAvailable(): Boolean {
        return Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .resolveActivity(App.getAppContext().packageManager) != null
    }

    fun startSpeechInput(fragment: Fragment, requestCode: Int) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // The language is always ro-RO, whatever the device locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale("ro", "RO").toLanguageTag())
        // The result arrives in the fragment's onActivityResult under the same request code.
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * The best match of the recognizer's result, or "" when there is none.
     */
    fun getSpeechText(data: Intent?): String {
        // A null intent, a missing results list or an empty list all give "".
        return data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull() ?: ""
    }
}
