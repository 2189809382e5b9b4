package com.lanvaria.Inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.lanvaria.Layouts.Fragments.Inicio.FragmentLogin;
import com.lanvaria.Layouts.Fragments.Perfil.FragmentPerfil;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentPrincipal;
import com.lanvaria.Layouts.Fragments.Social.FragmentSocial;
import com.lanvaria.Layouts.Fragments.Tienda.FragmentTienda;
import com.lanvaria.Models.User;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent startFromSplash() throws InterruptedException {
        splash screen = Robolectric.buildActivity(splash.class).setup().get();
        screen.splashTread.join();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void withoutStoredUserSplashOpensLogin() throws Exception {
        Intent next = startFromSplash();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());

        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.containerLogin) instanceof FragmentLogin);
    }

    @Test
    public void withStoredUserSplashOpensMainAndEachTabShowsItsPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context);
        User user = new User();
        user.setId("1");
        user.setName("Ana");
        new PreferencesUser(context, user);

        Intent next = startFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.main_nav_menu);
        int[] items = {R.id.nav_tienda, R.id.nav_social, R.id.nav_perfil, R.id.nav_reservar};
        Class<?>[] pages = {FragmentTienda.class, FragmentSocial.class, FragmentPerfil.class, FragmentPrincipal.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment page : main.getSupportFragmentManager().getFragments()) {
                if (page.getClass() == pages[i]) {
                    assertTrue(page.isVisible());
                } else if (page.getId() == R.id.main_container) {
                    assertFalse(page.isVisible());
                }
            }
        }
    }
}
