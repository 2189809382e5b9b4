/*
 * Checks the Social section of the main activity: notifications and the unread count in the bottom
 * bar, the news list and its links, the prompt shown to guests, and how each page acts when the
 * backend is stopped. openSocial moves to the section and one of its two tabs and returns the
 * shared container, from which each test reads that page's list. pullToRefresh runs the page's own
 * reload through the listener stored in its SwipeRefreshLayout. Every test first gets a live
 * MainActivity, by signing in or entering as a guest, because the helpers look views up in it.
 */
package com.lanvaria.Layouts.Fragments.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lanvaria.AppHarness;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class SocialTest extends AppHarness {

    @Test
    public void openingANotificationMarksItReadAndLowersTheUnreadCount() throws Exception {
        MainActivity main = signIn();
        BottomNavigationView navigation = main.findViewById(R.id.main_nav_menu);
        // Item 2 of the bottom menu is Social, and two unread notifications give "(2)". The label
        // view is checked too, so the text on screen matches the menu title and is visible.
        assertEquals("Social(2)", navigation.getMenu().getItem(2).getTitle().toString());
        TextView label = main.findViewById(R.id.nav_social).findViewById(R.id.smallLabel);
        assertEquals("Social(2)", label.getText().toString());
        assertTrue(label.isShown());

        RecyclerView list = openSocial(main, 0).findViewById(R.id.socialNotificaciones);
        View first = row(list, 0);
        assertEquals("Aviso", text(first, R.id.textViewTitulo));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgStatus).getVisibility());

        first.findViewById(R.id.itemNotificacioines).performClick();
        settle();
        // Opening the notification hides its unread mark on the same row and lowers the count to
        // 1.
        assertEquals(View.GONE, first.findViewById(R.id.imgStatus).getVisibility());
        assertEquals("Social(1)", navigation.getMenu().getItem(2).getTitle().toString());

        // The adapter is kept to prove that the refresh installs a new one. After the reload the
        // first item stays read and the second stays unread, so the read state came back from the
        // server.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        pullToRefresh(main.findViewById(R.id.refreshLayout));
        assertNotSame(shown, list.getAdapter());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imgStatus).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imgStatus).getVisibility());
    }

    @Test
    public void notificationsRefreshWithoutConnectionShowsAServerError() throws Exception {
        MainActivity main = signIn();
        RecyclerView list = openSocial(main, 0).findViewById(R.id.socialNotificaciones);
        backend.stop();
        pullToRefresh(main.findViewById(R.id.refreshLayout));
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // A failed refresh keeps the three rows already shown.
        assertEquals(3, list.getAdapter().getItemCount());

        ShadowToast.reset();
        row(list, 0).findViewById(R.id.itemNotificacioines).performClick();
        settle();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // A failed mark-read leaves the count at 2.
        assertEquals("Social(2)", ((BottomNavigationView) main.findViewById(R.id.main_nav_menu)).getMenu().getItem(2).getTitle().toString());

        ShadowToast.reset();
        RecyclerView news = openSocial(main, 1).findViewById(R.id.socialNews);
        // The cast assumes the news SwipeRefreshLayout is the list's direct parent.
        pullToRefresh((SwipeRefreshLayout) news.getParent());
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        assertEquals(2, news.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnotherNewsTextExpandsIt() {
        MainActivity main = signIn();
        RecyclerView news = openSocial(main, 1).findViewById(R.id.socialNews);
        TextView first = row(news, 0).findViewById(R.id.textDesc);
        TextView second = row(news, 1).findViewById(R.id.textDesc);
        first.performClick();
        // A max of 100 lines marks an expanded text. Tapping the second text must expand it as
        // well, even after the first was expanded.
        assertEquals(100, first.getMaxLines());
        second.performClick();
        assertEquals(100, second.getMaxLines());
    }

    @Test
    public void newsImageOpensItsLinkInTheBrowser() {
        MainActivity main = signIn();
        RecyclerView news = openSocial(main, 1).findViewById(R.id.socialNews);
        assertEquals("Horario de feriado", text(row(news, 1), R.id.textTitle));

        row(news, 1).findViewById(R.id.image).performClick();
        // The link opens as an ACTION_VIEW intent carrying the news item's address.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/horario", browser.getDataString());

        row(news, 0).findViewById(R.id.image).performClick();
        // The first item has no link, so a toast is shown instead of starting an activity.
        assertEquals("La noticia no cuenta con link de direccionamiento", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestSeesTheRegisterPromptAndReadsTheNews() {
        ActivityLogin login = openLogin();
        login.findViewById(R.id.startI).performClick();
        settle();
        row(latestDialog().findViewById(R.id.recyclerVwListBranchOffice), 0).findViewById(R.id.cardVwCellItemVisita).performClick();
        settle();
        MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());

        View notifications = openSocial(main, 0);
        assertEquals("Esta sección es solo para usuarios registrados", text(notifications, R.id.textViewSent));
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.buttonReg).getVisibility());

        RecyclerView news = openSocial(main, 1).findViewById(R.id.socialNews);
        assertEquals("Nueva sala de cine", text(row(news, 0), R.id.textTitle));

        // The register prompt belongs to the Social pages, not to the main screen's back stack: Back leaves.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Taps the Social item of the bottom bar, then the page's tab, and returns the Social screen. */
    private static View openSocial(MainActivity main, int page) {
        main.findViewById(R.id.nav_social).performClick();
        // Each tap is followed by settle so the page change completes before the next lookup.
        settle(100);
        TabLayout tabs = main.findViewById(R.id.myTabSocial);
        // Taps the tab's view, as a user would, instead of selecting the tab in code.
        tabs.getTabAt(page).view.performClick();
        settle(100);
        return main.findViewById(R.id.secundaryLayout);
    }

    /** Runs the refresh listener the page set on its SwipeRefreshLayout, as a pull-down does (the drag animation does not end here). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of SwipeRefreshLayout and is read by reflection. A missing
        // field throws NoSuchFieldException, and a page that set no listener causes a null pointer
        // on the call.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    private static String text(View view, int id) {
        // The cast assumes the view with that id is a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
