/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity
 * with a boolean "flag" extra. onMessageReceived takes the "title" and "body" keys from the data
 * map and passes them to sendNotificaction. sendNotificaction builds the tap intent, registers the
 * channel on Android 8.0 and later, and posts the notification. New registration tokens are only
 * written to the log.
 */
package com.lanvaria.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> message = remoteMessage.getData();
        if (message != null) {
            // Map.get gives null for a key the message lacks, so that argument reaches the
            // notification as null.
            sendNotificaction(remoteMessage.getData().get("title"), message.get("body"));
        }
    }

    private void sendNotificaction(String title, String body) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("flag", true);
        // CLEAR_TOP removes activities stacked above an existing MainActivity, so a tap lands on
        // MainActivity rather than on top of other screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_ONE_SHOT);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Creating a channel again with an existing
        // id is allowed, so running this on every message keeps the channel present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel channel = new NotificationChannel("FitcoApp", "Fitcoapp", importance);
            channel.setDescription("FitcoApp");
            channel.enableLights(true);
            channel.setLightColor(getColor(R.color.colorPrimary));
            // Pattern values are milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The channel id must equal the id created above, or Android 8.0 and later will not show
        // the notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "FitcoApp");

        mBuilder.setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_launcher)
            .setTicker("FitcoApp")
            .setContentTitle(title)
            .setContentText(body)
            .setContentInfo("info")
            .setContentIntent(pendingIntent);

        // With the fixed id 1, each new message replaces the notification already on screen
        // instead of adding a second one.
        notificationManager.notify(/*notification id*/1, mBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        Log.v("BCG", "onNewToken "+token);
    }

}
