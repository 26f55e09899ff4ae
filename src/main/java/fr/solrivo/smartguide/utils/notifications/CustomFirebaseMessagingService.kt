package fr.solrivo.smartguide.utils.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import fr.solrivo.smartguide.ui.activity.SplashActivity

import org.slf4j.LoggerFactory

/**
 * Reçoit les messages push : chacun est affiché en notification (titre et texte), qui ouvre
 * l'application.
 */
class CustomFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Un message de données porte son titre et son texte dans "title" et "body".
        val title = remoteMessage.notification?.title ?: remoteMessage.data["title"]
        val text = remoteMessage.notification?.body ?: remoteMessage.data["body"]

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, applicationInfo.loadLabel(packageManager), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val contentIntent = PendingIntent.getActivity(this, 0,
                Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(applicationInfo.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build()
        notificationManager.notify(notificationId++, notification)
    }

    override fun onNewToken(token: String) {
        LoggerFactory.getLogger(CustomFirebaseMessagingService::class.java).info("New messaging token: $token")
    }

    companion object {
        private const val CHANNEL_ID = "messages"
        private var notificationId = 1
    }
}
