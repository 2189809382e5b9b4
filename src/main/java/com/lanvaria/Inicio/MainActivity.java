/*
 * Hosts the four main tabs of the app under a bottom navigation bar. On creation it starts the
 * unread-notification fetch and device registration for users who are not invited, adds the four
 * tab fragments to one container with only the first shown, and creates the notification channel
 * on Android O and later. Tapping a tab hides the fragment held in active and shows the chosen
 * one, so active must always point at the visible fragment. Results from started activities are
 * passed on to every fragment the manager holds.
 */
package com.lanvaria.Inicio;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lanvaria.Layouts.Fragments.Perfil.FragmentPerfil;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentPrincipal;
import com.lanvaria.Layouts.Fragments.Social.FragmentSocial;
import com.lanvaria.Layouts.Fragments.Tienda.FragmentTienda;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesFilter;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Getters.GetNotificationsUnread;
import com.lanvaria.WebServices.Setters.SetDeviceUser;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity-Log";
    /**
     * Holds this activity for the inner listener and callbacks that pass it to the web-service
     * helpers.
     */
    Activity activity;
    Fragment fragmentPrincipal = new FragmentPrincipal();
    Fragment fragmentTienda = new FragmentTienda();
    Fragment fragmentSocial = new FragmentSocial();
    Fragment fragmentPerfil = new FragmentPerfil();

    /**
     * Taken once when the object is built; all tab transactions, the notification fetch and
     * onActivityResult share this manager.
     */
    final FragmentManager fm = getSupportFragmentManager();
    /**
     * The tab listener hides this fragment before showing another, so it must name the visible one
     * or two tabs end up shown at once.
     */
    Fragment active = fragmentPrincipal;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every attached fragment gets the result, hidden or not, so each must ignore request
        // codes it did not start.
        for (Fragment fragment : fm.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.main_nav_menu);
        activity = this;

        Context mContext = activity.getApplicationContext();
        PreferencesUser userData = new PreferencesUser(mContext);
        // Invited users skip both the unread-notification fetch and the device token upload.
        if (!userData.isUserInvited()){
            new GetNotificationsUnread(activity, fm).execute();
            saveDeviceUser();
        }

        Log.v("BCG", "MainActivity - onCreate - Begin");
        // The new PreferencesFilter is not kept; any effect comes from its constructor, here with
        // the VIEW_RESERVE_LESSONS view.
        new PreferencesFilter(mContext, PreferencesFilter.VIEW_RESERVE_LESSONS);
        Log.v("BCG", "MainActivity - onCreate - End");

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Tabs are added with tags "4" down to "1" and all but fragmentPrincipal are hidden. It
        // stays visible at start, which matches the initial value of active. When the activity is
        // recreated, the manager has already restored them: the fields and active take those.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.main_container, fragmentPerfil, "4").hide(fragmentPerfil).commit();
            fm.beginTransaction().add(R.id.main_container, fragmentSocial, "3").hide(fragmentSocial).commit();
            fm.beginTransaction().add(R.id.main_container, fragmentTienda, "2").hide(fragmentTienda).commit();
            fm.beginTransaction().add(R.id.main_container, fragmentPrincipal, "1").commit();
        } else {
            fragmentPerfil = fm.findFragmentByTag("4");
            fragmentSocial = fm.findFragmentByTag("3");
            fragmentTienda = fm.findFragmentByTag("2");
            fragmentPrincipal = fm.findFragmentByTag("1");
            // If more than one fragment is not hidden, the last one in this order wins, so
            // fragmentPrincipal takes precedence. Every tag must be found, as isHidden is called
            // on each result.
            for (Fragment fragment : new Fragment[]{fragmentPerfil, fragmentSocial, fragmentTienda, fragmentPrincipal}) {
                if (!fragment.isHidden()) active = fragment;
            }
        }

        // Channels exist only from API 26; IMPORTANCE_LOW posts its notifications without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // A true flag extra opens on the Social tab; setSelectedItemId fires the listener below,
        // so the swap runs as if the user tapped it.
        boolean flag = getIntent().getBooleanExtra("flag", false);
        if (flag) {
            navView.setSelectedItemId(R.id.nav_social);
        }
    }

    /**
     * Fetches the Firebase instance ID token without blocking and, once it arrives, sends it with
     * the stored user id, name, last name and email through SetDeviceUser.
     */
    private void saveDeviceUser() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // On failure only a warning is logged and no device record is sent.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // A successful task without a result throws here instead of sending a null token.
                String deviceId = Objects.requireNonNull(task.getResult()).getToken();

                final PreferencesUser userData = new PreferencesUser(getApplicationContext());
                final String idUser = userData.getId();
                final String name = userData.getName();
                final String lastname = userData.getLastName();
                final String email = userData.getEmail();

                // Set device user
                new SetDeviceUser(activity, idUser, name, lastname, email, deviceId).execute();
            }
        });
    }

    /**
     * Each branch hides active, shows the target and then updates active. Example: with Principal
     * shown, tapping Tienda hides Principal, shows Tienda and sets active to Tienda, so the next
     * tap hides Tienda.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case R.id.nav_reservar:
                    fm.beginTransaction().hide(active).show(fragmentPrincipal).commit();
                    active = fragmentPrincipal;
                    return true;
                case R.id.nav_tienda:
                    fm.beginTransaction().hide(active).show(fragmentTienda).commit();
                    active = fragmentTienda;
                    return true;
                case R.id.nav_social:
                    fm.beginTransaction().hide(active).show(fragmentSocial).commit();
                    active = fragmentSocial;
                    return true;
                case R.id.nav_perfil:
                    fm.beginTransaction().hide(active).show(fragmentPerfil).commit();
                    active = fragmentPerfil;
                    return true;
            }
            // Unknown item ids return false, so the bar keeps its current selection.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }



}
