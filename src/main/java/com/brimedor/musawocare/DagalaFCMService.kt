/*
 * Turns incoming Firebase Cloud Messaging pushes into Android notifications that open MainActivity
 * on a fixed sales-offers URI, and sends a refreshed messaging token to the backend. onNewToken
 * stores the token in the saved user credentials, then sendTokensToServer gets a fresh Firebase ID
 * token through getFirebaseIdToken and uploads both tokens as plain-text parts. A companion
 * AtomicInteger, shared by every instance, hands out notification IDs. Network and storage work
 * runs in new IO coroutine scopes.
 */
package com.brimedor.musawocare

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import com.brimedor.musawocare.data.ApiClient
import com.brimedor.musawocare.data.models.UserCreds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class DagalaFCMService : FirebaseMessagingService() {
    companion object {
        /**
         * Seeded from the low 32 bits of the clock, so IDs usually differ across process restarts;
         * the seed may be negative and incrementAndGet wraps past Int.MAX_VALUE, and both still
         * give usable IDs.
         */
        private val notificationIds = AtomicInteger(System.currentTimeMillis().toInt())
    }

    /**
     * A message carrying both a notification and data posts two notifications: first one without
     * extras, then one with the data map attached.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        message.notification?.let {
            sendNotification(it.title, it.body, null)
        }

        // For data-only messages the title and body fall back to fixed strings.
        if (message.data.isNotEmpty()) {
            sendNotification(
                message.notification?.title ?: "Server Notification", message.notification?.body ?: "New Messages May Be available on the server",
                message.data
            )
        }
    }
    private fun sendTokensToServer(userCreds: UserCreds) {


        CoroutineScope(Dispatchers.IO).launch {
            try {
                // With no signed-in user or a failed token fetch, the upload is skipped without
                // logging.
                val firebaseIdToken = getFirebaseIdToken() ?: return@launch

                // Wrap both tokens as plain-text request bodies
                val idTokenPart = firebaseIdToken.toRequestBody("text/plain".toMediaType())
                val fcmTokenPart = userCreds.firebaseMessagingToken.toRequestBody("text/plain".toMediaType())

                ApiClient.dagalaWebService.updateTokens(
                    idTokenPart,
                    fcmTokenPart
                )

            } catch (e: Exception) {
                Log.e("FCM", "Failed to update token", e)
            }
        }
    }

    /**
     * getIdToken(true) forces a refresh rather than reusing a cached token; each resume passes a
     * cancellation handler that does nothing.
     */
    suspend fun getFirebaseIdToken(): String? = suspendCancellableCoroutine { cont ->
        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
            ?.addOnSuccessListener { result ->
                cont.resume(result.token) { cause, _, _ -> }
            }
            ?.addOnFailureListener {
                cont.resume(null) { cause, _, _ -> }
            }
            // No signed-in user: finish with no token instead of suspending forever
            ?: cont.resume(null) { cause, _, _ -> }
    }
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        CoroutineScope(Dispatchers.IO).launch {
            // If no credentials are saved, the new token is dropped: it is neither stored nor
            // sent.
            applicationContext.getUserCreds()?.let { userCreds->
                val updatedUserCreds = userCreds.copy(firebaseMessagingToken = token)
                applicationContext.saveUserCreds(updatedUserCreds)
                // sendTokensToServer starts its own coroutine, so this returns before the upload
                // finishes.
                sendTokensToServer(updatedUserCreds)
            }
        }
    }

    private fun sendNotification(messageTitle: String?, messageBody: String?, customData: Map<String,String>?) {
        val intent = Intent(Intent.ACTION_VIEW,"https://app.example/salesoffers".toUri(), this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // A null customData is serialized by Gson as the string "null", so the extra is always
            // present.
            putExtra("extra_data",Gson().toJson(customData))
        }

        // Each post takes the next ID, also as the request code, so two posts in the same
        // millisecond stay separate and each keeps its own extra_data.
        val notificationId = notificationIds.incrementAndGet()
        // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE stops the receiver from
        // changing it.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelId = "fcm_default_channel"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26; calling this on each post keeps any
        // existing channel with this ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Vendor Notifications",

                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // Posting with the same number used as the request code ties this notification to its own
        // PendingIntent.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

}
