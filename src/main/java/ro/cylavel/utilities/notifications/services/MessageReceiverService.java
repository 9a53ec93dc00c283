/*
 * Firebase calls onMessageReceived for each incoming push, and the push is handed to
 * NotificationsUtils.processNotification with this service as the context. onNewToken forwards a
 * refreshed token to the API's register call, and the token is saved through UserUtils only when
 * that call succeeds.
 */
package ro.cylavel.utilities.notifications.services;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ro.cylavel.App;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.notifications.NotificationsUtils;

/**
 * Receives the push messages and the device tokens from Firebase Cloud Messaging.
 */
public class MessageReceiverService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        NotificationsUtils.processNotification(this, remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        sendRegistrationToServer(token);
    }

    /**
     * Registers the token for the current user (register-device) and stores it once the server
     * accepts it, so logout can remove it again.
     */
    public void sendRegistrationToServer(final String token) {
        // On failure the token is only logged and not stored; nothing here retries the call.
        App.mApiInstance.registerDevice(token, new GenericCallback<String>() {
            @Override
            public void success(String result) {
                UserUtils.setDeviceToken(token);
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
            }
        });
    }
}
