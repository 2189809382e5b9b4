/*
 * Shows a splash screen full screen, runs a fade on the layout and a zoom on the image, then waits
 * about two seconds on a background thread. After the wait it opens the login screen, clearing
 * stored data first, for invited users, or the main screen for everyone else, and closes itself.
 */
package com.lanvaria.Inicio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;

public class splash extends AppCompatActivity {
    /**
     * Created in StartAnimations from onCreate; onDestroy interrupts it.
     */
    Thread splashTread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StartAnimations(this);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the wait ends (Back) stops the thread, so it opens nothing.
        splashTread.interrupt();
        super.onDestroy();
    }

    private void StartAnimations(Activity activity) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        // reset rewinds each loaded animation to its start before it is attached.
        anim.reset();

        RelativeLayout l = findViewById(R.id.RltvLytSplash);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.zoom);
        anim.reset();
        ImageView iv = findViewById(R.id.ImgSplash);
        iv.clearAnimation();
        iv.startAnimation(anim);

        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // Twenty sleeps of 100 ms give the 2000 ms wait; each sleep is a point where
                    // an interrupt ends the wait early.
                    int waited = 0;
                    while (waited < 2000) {
                        sleep(100);
                        waited += 100;
                    }

                    PreferencesUser userData = new PreferencesUser(getApplicationContext());
                    Intent intent;
                    if (userData.isUserInvited()) {
                        Functions functions = new Functions(activity);
                        functions.clearData();
                        intent = new Intent(splash.this, ActivityLogin.class);
                        // NEW_TASK with CLEAR_TASK starts the next screen in a fresh task, so Back
                        // cannot return to the splash.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    } else {
                        intent = new Intent(splash.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                } finally {
                    // finish runs on every exit path, including after an interrupt.
                    finish();
                }
            }
        };
        splashTread.start();
    }
}
