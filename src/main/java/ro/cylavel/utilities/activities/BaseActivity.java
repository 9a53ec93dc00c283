package ro.cylavel.utilities.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.activities.NoInternetConnectionActivity;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.notifications.NotificationsUtils;

/**
 * Base Activity to be used inside the application.
 * <p>
 * Implement anything that is common between all the activities inside the application.
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Define a generic receiver that is used to stay updated with the state of the Internet connection.
	 */
	private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The check runs on every connectivity broadcast, so each drop while this activity is
			// resumed starts another NoInternetConnectionActivity.
			if (!Utils.checkInternetConnection()) {
				Intent internetActivity = new Intent(BaseActivity.this, NoInternetConnectionActivity.class);
				startActivity(internetActivity);
			}
		}
	};

	/**
	 * Broadcast receiver to be used for the push notifications messages.
	 */
	protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the in-app notification action is handled; broadcasts without extras or action
			// are ignored.
			if (context != null && intent != null && intent.getExtras() != null && intent.getAction() != null
					&& intent.getAction().equals("ro.cylavel_action_notification")) {

				RemoteMessage remoteMessage = intent.getExtras().getParcelable("remote_message");

				if (remoteMessage != null) {
					String notificationType = remoteMessage.getData().get("notification_type");

					// A push without a notification_type still reaches applyNotification, under
					// the key "unknown".
					if (notificationType == null) {
						notificationType = "unknown";
					}
					applyNotification(remoteMessage, notificationType);
				}
			}
		}
	};

	/**
	 * True if network receiver is registered.
	 */
	private boolean mIsNetworkStateReceiverRegistered = false;

	/**
	 * True if message receiver is registered.
	 */
	private boolean mIsMessageReceiverRegistered = false;

	/**
	 * @param savedInstanceState The Bundle with extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag keeps the receiver from being registered twice, since onResume repeats this
		// registration right after onCreate.
		if (mMessageReceiver != null && !mIsMessageReceiverRegistered) {
			IntentFilter filter = new IntentFilter("ro.cylavel_action_notification");
			// Not exported, so only broadcasts sent from inside this app reach the notification
			// receiver.
			ContextCompat.registerReceiver(this, mMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			mIsMessageReceiverRegistered = true;
		}
		if (mNetworkStateReceiver != null && !mIsNetworkStateReceiverRegistered) {
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetworkStateReceiver, intentFilter);
			mIsNetworkStateReceiverRegistered = true;
		}

		/*
		 * Check if activity was opened from tapping a push notification.
		 */
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getAction() != null &&
				getIntent().getAction().equals("ro.cylavel_action_notification") &&
				getIntent().getExtras().getString("notification_type") != null) {

			String notificationType = getIntent().getExtras().getString("notification_type");
			if (notificationType == null) {
				notificationType = "unknown";
			}

			// Opening the activity from a notification resets the show counter stored for that
			// notification's tag.
			String tagForSharePrefs = NotificationsUtils.generateNotificationTagForSharePrefs(notificationType, getIntent().getExtras());
			NotificationsUtils.resetNotificationShowCounterInSharePrefs(BaseActivity.this, tagForSharePrefs);

			// push_id may be absent, in which case null is reported as the notification id.
			String notificationID = getIntent().getExtras().getString("push_id");
			// Report that the notification was opened
			NotificationsUtils.callNotificationInteraction("open", notificationID);
		}
	}

	@Override
	protected void onResume() {
		// Set the active activity class name and indicate activity as visible for notifications purpose
		NotificationsUtils.VisibilityActivityUtils.setActiveActivityClassName(getClass().getName());
		// Visibility is set before the receivers are registered, so the notification code treats
		// this activity as active from this point on.
		NotificationsUtils.VisibilityActivityUtils.setAnyActivityVisible(true);

		if (mMessageReceiver != null && !mIsMessageReceiverRegistered) {
			IntentFilter filter = new IntentFilter("ro.cylavel_action_notification");
			ContextCompat.registerReceiver(this, mMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			mIsMessageReceiverRegistered = true;
		}
		if (mNetworkStateReceiver != null && !mIsNetworkStateReceiverRegistered) {
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetworkStateReceiver, intentFilter);
			mIsNetworkStateReceiverRegistered = true;
		}
		super.onResume();
	}

	/**
	 * Both receivers are unregistered while paused, so broadcasts sent in the background are not
	 * delivered to this activity.
	 */
	@Override
	protected void onPause() {
		// Reset the active activity class name and indicate activity as not visible for notifications purpose
		NotificationsUtils.VisibilityActivityUtils.setActiveActivityClassName("");
		NotificationsUtils.VisibilityActivityUtils.setAnyActivityVisible(false);

		// The flags make this safe to repeat in onDestroy; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		if (mMessageReceiver != null && mIsMessageReceiverRegistered) {
			unregisterReceiver(mMessageReceiver);
			mIsMessageReceiverRegistered = false;
		}
		if (mNetworkStateReceiver != null && mIsNetworkStateReceiverRegistered) {
			unregisterReceiver(mNetworkStateReceiver);
			mIsNetworkStateReceiverRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Usually already done in onPause; this covers a destroy that arrives while a receiver is
		// still registered.
		if (mMessageReceiver != null && mIsMessageReceiverRegistered) {
			unregisterReceiver(mMessageReceiver);
			mIsMessageReceiverRegistered = false;
		}
		if (mNetworkStateReceiver != null && mIsNetworkStateReceiverRegistered) {
			unregisterReceiver(mNetworkStateReceiver);
			mIsNetworkStateReceiverRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * Notifies all the active fragments about a notification received.
	 * Extend this method in the base activity class in order to notify the fragments
	 *
	 * @param remoteMessage   Update message received from Firebase.
	 * @param notificationKey The notification key/type as received in the push message.
	 */
	public abstract void applyNotification(RemoteMessage remoteMessage, String notificationKey);

	/**
	 * Extend this method in the base activity class in order to return each fragment of the Activity
	 *
	 * @return The active fragments that are currently visible in the activity.
	 */
	public abstract ArrayList<BaseFragment> getVisibleActivityFragments();
}
