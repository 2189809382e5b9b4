/*
 * Checks the push path: signing in makes the main screen register the token from
 * ShadowFirebaseInstanceId with the backend under user "1", and a data message handed to
 * MyFirebaseMessagingService posts notification 1 on the "FitcoApp" channel, whose tap opens
 * MainActivity on the social tab. Both tests sign in first so a stored user and centre exist.
 */
package com.lanvaria.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvaria.AppHarness;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;
import com.lanvaria.ShadowFirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends AppHarness {

    @Test
    public void mainScreenAsksForTheTokenAndTheDeviceIsRegistered() throws Exception {
        signIn();
        // The backend records each registration it receives; a size of exactly one means the main
        // screen registered the device once during sign-in.
        List<JSONObject> devices = backend.devices();
        assertEquals(1, devices.size());
        assertEquals(ShadowFirebaseInstanceId.TOKEN, devices.get(0).getString("token"));
        assertEquals("1", devices.get(0).getString("userId"));
    }

    @Test
    public void pushIsShownAndOpensTheSocialTab() {
        signIn();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message carries only the data fields title and body, which the service turns into
        // the notification's title and text.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Aviso").addData("body", "Manana cerramos a las 14:00").build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under id 1; a different id would make getNotification return null
        // here.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Aviso", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Manana cerramos a las 14:00", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getColor(R.color.colorPrimary), manager.getNotificationChannel("FitcoApp").getLightColor());

        // The saved intent of the notification's PendingIntent is started as a tap would; open
        // fails unless it names MainActivity.
        MainActivity main = open(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        BottomNavigationView navigation = main.findViewById(R.id.main_nav_menu);
        assertEquals(R.id.nav_social, navigation.getSelectedItemId());
        assertTrue(main.findViewById(R.id.myTabSocial).isShown());
    }
}
