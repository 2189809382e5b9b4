package com.lanvaria.Inicio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvaria.AppHarness;
import com.lanvaria.Layouts.Fragments.Inicio.FragmentLogin;
import com.lanvaria.Layouts.Fragments.Perfil.FragmentPerfil;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentPrincipal;
import com.lanvaria.Layouts.Fragments.Social.FragmentSocial;
import com.lanvaria.Layouts.Fragments.Tienda.FragmentTienda;
import com.lanvaria.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHarness {

    private Intent startFromSplash() throws InterruptedException {
        splash screen = Robolectric.buildActivity(splash.class).setup().get();
        screen.splashTread.join();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void withoutStoredUserSplashOpensLogin() throws Exception {
        ActivityLogin login = open(ActivityLogin.class, startFromSplash());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.containerLogin) instanceof FragmentLogin);
    }

    @Test
    public void withStoredUserSplashOpensMainAndEachTabShowsItsPage() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class, startFromSplash());
        BottomNavigationView navigation = main.findViewById(R.id.main_nav_menu);
        int[] items = {R.id.nav_tienda, R.id.nav_social, R.id.nav_perfil, R.id.nav_reservar};
        Class<?>[] pages = {FragmentTienda.class, FragmentSocial.class, FragmentPerfil.class, FragmentPrincipal.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            settle();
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
