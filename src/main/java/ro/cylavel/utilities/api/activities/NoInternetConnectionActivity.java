/*
 * Full-screen offline notice that closes itself once connectivity returns. A receiver listening
 * for connectivity-change broadcasts calls finish when Utils.checkInternetConnection reports a
 * connection. It is registered in onCreate and onResume and unregistered in onPause and onDestroy,
 * with a flag keeping those calls paired. Back navigation is refused while offline, so the screen
 * goes away only after the connection is back.
 */
package ro.cylavel.utilities.api.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ro.cylavel.R;
import ro.cylavel.utilities.Utils;

public class NoInternetConnectionActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    /**
     * Each broadcast re-checks the connection rather than reading the intent, so any change that
     * restores access closes the screen.
     */
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.checkInternetConnection()) {
                finish();
            }
        }
    };

    /**
     * Tracks whether the receiver is currently registered; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean mIsNetworkStateReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_internet_connection);

        // onResume runs right after onCreate, and the flag set here stops the receiver being
        // registered a second time there.
        if (mNetworkStateReceiver != null && !mIsNetworkStateReceiverRegistered) {
            registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mIsNetworkStateReceiverRegistered = true;
        }

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // re-register the receiver in case it was previously unregistered
        if (mNetworkStateReceiver != null && !mIsNetworkStateReceiverRegistered) {
            registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mIsNetworkStateReceiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        // unregister receiver only if it is registered, to avoid exceptions
        if (mNetworkStateReceiver != null && mIsNetworkStateReceiverRegistered) {
            unregisterReceiver(mNetworkStateReceiver);
            mIsNetworkStateReceiverRegistered = false;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // unregister receiver only if it is registered, to avoid exceptions
        if (mNetworkStateReceiver != null && mIsNetworkStateReceiverRegistered) {
            unregisterReceiver(mNetworkStateReceiver);
            mIsNetworkStateReceiverRegistered = false;
        }

        super.onDestroy();
    }

    private void init() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
            mToolbar.setTitle("");

            setSupportActionBar(mToolbar);
        }
    }

    @Override
    public void onBackPressed() {
        // While offline the press is swallowed, so the user cannot leave until this check or the
        // receiver sees a connection.
        if (Utils.checkInternetConnection()) {
            super.onBackPressed();
        }
    }
}
