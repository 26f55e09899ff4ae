// Stand-in for the FirebaseMessagingService of firebase-messaging, which is not served: a plain
// Service whose message and token callbacks the app overrides. No push service exists on this host;
// a host (or a test) hands messages to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
