/*
 * Inflates activity_critical_update and gives its one button a click handler; the activity keeps
 * no other state and overrides no other callbacks.
 */
package ro.cylavel.utilities.api.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ro.cylavel.R;
import ro.cylavel.utilities.Utils;

/**
 * Forced update: this version is no longer supported, so the only way on is the store page.
 */
public class CriticalUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_critical_update);

        // getPackageName() is this installed app's own package, so every tap passes the same
        // package.
        findViewById(R.id.critical_update_button).setOnClickListener(v ->
                Utils.openLocalAdInGooglePlay(this, getPackageName()));
    }
}
