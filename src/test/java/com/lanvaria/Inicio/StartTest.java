/*
 * Checks where the splash leads and how MainActivity's bottom bar switches pages. startFromSplash
 * builds the splash, joins its thread and returns the intent it asked for, which open then accepts
 * only if it names the expected activity. A stored user comes from signIn, whose saved preferences
 * remain after its activities within the test. eachTabShowsItsPage is run on both a freshly opened
 * and a recreated main screen.
 */
package com.lanvaria.Inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppHarness {

    private Intent startFromSplash() throws InterruptedException {
        splash screen = Robolectric.buildActivity(splash.class).setup().get();
        screen.splashTread.join();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void withoutStoredUserSplashOpensLogin() throws Exception {
        ActivityLogin login = open(ActivityLogin.class, startFromSplash());
        // Without a stored user the login screen comes up showing FragmentLogin in its container.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.containerLogin) instanceof FragmentLogin);
    }

    @Test
    public void withStoredUserSplashOpensMainAndEachTabShowsItsPage() throws Exception {
        signIn();
        // signIn has stored a user, so a new splash now leads to MainActivity.
        eachTabShowsItsPage(open(MainActivity.class, startFromSplash()));
    }

    @Test
    public void backOnTheSplashOpensNothing() throws Exception {
        ActivityController<splash> controller = Robolectric.buildActivity(splash.class).setup();
        // Back is pressed, then the activity is torn down, and only then is the thread joined, so
        // whatever the thread does on finishing happens with the activity gone; a null intent
        // means nothing was started.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        controller.get().splashTread.join();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void recreatedMainScreenKeepsOneSetOfTabs() {
        signIn();
        // A separate MainActivity is built from an empty intent; the one signIn returned is left
        // unused.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Switching to the shop tab before recreating makes the restored selection differ from the
        // default.
        controller.get().<BottomNavigationView>findViewById(R.id.main_nav_menu).setSelectedItemId(R.id.nav_tienda);
        settle();
        controller.recreate();
        settle();
        // Counts only fragments hosted in main_container; four means recreation restored the pages
        // without adding a second set on top, which would give eight.
        int pages = 0;
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            pages += page.getId() == R.id.main_container ? 1 : 0;
        }
        assertEquals(4, pages);
        eachTabShowsItsPage(controller.get());
    }

    /** Taps each item of the bottom bar and checks that only its page is visible. */
    private static void eachTabShowsItsPage(MainActivity main) {
        BottomNavigationView navigation = main.findViewById(R.id.main_nav_menu);
        // items and pages are parallel: selecting items[i] must show pages[i].
        int[] items = {R.id.nav_tienda, R.id.nav_social, R.id.nav_perfil, R.id.nav_reservar};
        Class<?>[] pages = {FragmentTienda.class, FragmentSocial.class, FragmentPerfil.class, FragmentPrincipal.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            settle();
            // Fragments with another container id are ignored; the selected page must be visible
            // and every other page in main_container hidden.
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
