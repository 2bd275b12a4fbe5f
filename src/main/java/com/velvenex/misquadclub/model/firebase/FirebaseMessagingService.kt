/*
 * Registers the device's Firebase token with the backend through RestHelper and turns incoming
 * push messages into system notifications that open MainActivity. Token handling runs onNewToken,
 * then shouldSendRegistrationToServer, then sendRegistrationToServer. These steps share two
 * preference entries: the last token the server accepted and a flag marking a registration as
 * pending. The stored token changes only after the server reports success, so a failed token is
 * tried again the next time it arrives. Messages go from onMessageReceived to sendNotification,
 * which creates the notification channel on Android O and later before posting.
 */
package com.velvenex.misquadclub.model.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage
import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.prefs
import com.velvenex.misquadclub.model.Ispot.IspotAddUserListener
import com.velvenex.misquadclub.model.RestHelper

private const val TAG: String = "FBMessagingService"
/**
 * Fixed id used for every notify call in this service.
 */
private const val NOTIFICATION_INFO: Int = 16515073
/**
 * Request code for the PendingIntent that opens MainActivity.
 */
private const val NOTIFICATION_INFO_REQUEST: Int = 16515074

class FirebaseMessagingService: com.google.firebase.messaging.FirebaseMessagingService() {
    /**
     * Counts failed registration attempts for this service instance; only addUserKO reads and
     * increases it.
     */
    private var iSpotRetries : Int = 0

    /**
     * A null token is dropped; any other goes through the stored-token comparison.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        token?.apply {
            shouldSendRegistrationToServer(token)
        }
    }

    /**
     * Only a token that differs from the one saved after the last successful registration is sent;
     * a repeat of the saved token does nothing.
     */
    private fun shouldSendRegistrationToServer(refreshedToken: String){
        if (refreshedToken != prefs.getString("registeredFirebaseToken", null)){
            // A token that was never registered needs sending, whatever an earlier success stored.
            prefs.edit().putBoolean("registroIspot", true).apply()
            sendRegistrationToServer(refreshedToken)
        }
    }

    private fun sendRegistrationToServer(refreshedToken: String){
        // A missing flag reads as true. Success stores false; a new token sets it back to true
        // before it gets here.
        if (prefs.getBoolean("registroIspot", true)){
            RestHelper.getInstance().addUser(object : IspotAddUserListener {
                override fun addUserOK(response: String?) {
                    // Saving the token is what lets shouldSendRegistrationToServer skip it later,
                    // and the false flag stops further sends until a different token arrives.
                    this@FirebaseMessagingService.prefs.edit().apply{
                        putBoolean("registroIspot", false)
                        putString("registeredFirebaseToken", refreshedToken)
                        apply()
                    }
                }

                override fun addUserKO(error: String?) {
                    // Retries reuse the same token, and the count is checked before it grows, so
                    // whether a retry happens depends on how many failures this instance has
                    // already seen.
                    if(iSpotRetries<3)
                        sendRegistrationToServer(refreshedToken)
                    iSpotRetries++
                }
            },
                refreshedToken)

        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Only the notification payload is read; a message without one, or without a body, posts
        // nothing.
        val msg: String? = remoteMessage.notification?.body
        val title: String? = remoteMessage.notification?.title

        msg?.let {
            // Both branches pass the title unchanged, so a null title just leaves the content
            // title unset.
            if(title!=null)
                sendNotification(msg, title)
            else
                sendNotification(msg, null)
        }
    }

    private fun sendNotification(messageBody: String, messageTitle: String?) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets the intent fire once; CLEAR_TOP above closes activities stacked over
        // an existing MainActivity instead of adding another.
        val pendingIntent = PendingIntent.getActivity(
            this,
            NOTIFICATION_INFO_REQUEST, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O; this id string must equal the one given to the
        // builder below for posts on those versions to appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "com.velvenex.misquadclubs.channelId",
                getString(R.string.notification_app_name),
                NotificationManager.IMPORTANCE_HIGH
            )

                notificationChannel.description = getString(R.string.app_notification_channel_description)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.RED
                // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
                notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                notificationChannel.enableVibration(true)

            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, "com.velvenex.misquadclubs.channelId")

        notificationBuilder.setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.misquad_blanco)
            .setColor(ConstantHelper.primaryColor)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        messageTitle?.let {
            notificationBuilder.setContentTitle(it)
        }

        // Reusing the fixed id means a newer message replaces an earlier one that is still shown.
        notificationManager.notify(NOTIFICATION_INFO, notificationBuilder.build())
    }

}
