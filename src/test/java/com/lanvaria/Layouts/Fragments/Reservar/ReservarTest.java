/*
 * Drives the reservation screens of a signed-in or guest main activity under Robolectric. Each
 * test opens a list through one of the private helpers, finds a row by the text it shows, taps it
 * and checks the dialog, toast or list that follows. The helpers services, slotsOn, upcoming and
 * past each tap a button, tab or day and call settle before returning the list they fill, so the
 * returned list holds loaded rows. rowWith and goldStars read rows back. The two backend-stop
 * tests capture views while the server still answers, then check that each action on them toasts a
 * server error.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import static com.lanvaria.Layouts.Fragments.Reservar.ReservarLessonsTest.confirm;
import static com.lanvaria.Layouts.Fragments.Reservar.ReservarLessonsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvaria.AppHarness;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Reservar: services and their time slots, my upcoming reservations, my past attendances and my QR code. */
public class ReservarTest extends AppHarness {

    /**
     * Set at the start of every test; services and past read it, so calling them before it is
     * assigned fails with a null pointer.
     */
    private MainActivity main;

    @Test
    public void browseServices() {
        main = signIn();
        RecyclerView services = services();

        assertEquals(2, services.getAdapter().getItemCount());
        assertEquals("Fisioterapia", text(row(services, 0).findViewById(R.id.textViewServices)));
        assertEquals("Sesion individual", text(row(services, 0).findViewById(R.id.textViewDescriptionServices)));
        assertEquals("Nutricion", text(row(services, 1).findViewById(R.id.textViewServices)));
    }

    @Test
    public void seeAServicesFreeSlotsOfADay() {
        main = signIn();
        row(services(), 0).performClick();
        // Tomorrow's slot is found by its start text instead of its position, so the checks do not
        // depend on the order of the list.
        View slot = rowWith(slotsOn(LocalDate.now().plusDays(1)), R.id.textViewStart, "16:00:00");

        assertEquals("Fisioterapia", text(slot.findViewById(R.id.textViewName)));
        assertEquals("Luis Gomez", text(slot.findViewById(R.id.textViewInstructor)));
        assertEquals("Box 1", text(slot.findViewById(R.id.textViewRoom)));
        assertEquals("17:00:00", text(slot.findViewById(R.id.textViewEnd)));
    }

    @Test
    public void reserveAServiceSlot() {
        main = signIn();
        row(services(), 0).performClick();
        // Kept before confirm opens a newer dialog, since latestDialog would return that answer
        // dialog afterwards.
        Dialog slots = latestDialog();
        View slot = rowWith(slotsOn(LocalDate.now().plusDays(1)), R.id.textViewStart, "16:00:00");
        Dialog answer = confirm(slot, "¿Está seguro que desea reservar este servicio?");

        assertEquals("¡Hurra!", text(answer.findViewById(R.id.textViewTitleHurra)));
        // The booked slot must be gone from the same dialog's list, so the list reloads after a
        // booking; rowWith gives null when no row matches.
        assertNull(rowWith(slots.findViewById(R.id.RVServicesInfo), R.id.textViewStart, "16:00:00"));
    }

    @Test
    public void guestWhoTapsASlotIsAskedToRegister() {
        ActivityLogin login = openLogin();
        login.findViewById(R.id.startI).performClick();
        settle();
        // The first branch office in the dialog that startI opens is picked, which leaves the
        // login screen without credentials.
        row(latestDialog().findViewById(R.id.recyclerVwListBranchOffice), 0).findViewById(R.id.cardVwCellItemVisita).performClick();
        settle();
        // The intent the login screen fired is replayed by hand, because Robolectric records a
        // started activity but does not launch it.
        main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
        row(services(), 0).performClick();
        rowWith(slotsOn(LocalDate.now().plusDays(1)), R.id.textViewStart, "16:00:00").performClick();

        Dialog invited = latestDialog();
        assertEquals("Esta opción es solo para usuarios registrados", text(invited.findViewById(R.id.textViewSent)));
        invited.findViewById(R.id.buttonReg).performClick();
        // The register button must lead back to the login activity.
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchServicesByText() {
        main = signIn();
        services();
        // The search box belongs to the fragment tagged "1", which has a view only after
        // services() has shown it.
        EditText search = main.getSupportFragmentManager().findFragmentByTag("1").requireView().findViewById(R.id.editTextFilter);
        View go = main.findViewById(R.id.buttonFiltrerPrincipal);
        // An empty query toasts straight away, with no settle needed before the check.
        go.performClick();
        assertEquals("Ingresa busqueda", ShadowToast.getTextOfLatestToast());
        search.setText("yoga");
        go.performClick();
        settle();
        assertEquals("No se encontraron resultados", ShadowToast.getTextOfLatestToast());

        search.setText("fisio");
        go.performClick();
        settle();
        // Matches come in their own dialog. Tapping the single result opens the same slot dialog
        // as tapping the service row, which is why tomorrow's 16:00 slot is then found.
        RecyclerView found = latestDialog().findViewById(R.id.RVSearchServices);
        assertEquals(1, found.getAdapter().getItemCount());
        row(found, 0).performClick();
        assertNotNull(rowWith(slotsOn(LocalDate.now().plusDays(1)), R.id.textViewStart, "16:00:00"));
    }

    @Test
    public void seeMyUpcomingReservations() {
        main = signIn();
        View yoga = rowWith(upcoming(main), R.id.textViewClase, "Yoga");

        // The upcoming class is dated two days ahead. Class rows hide the room layout that service
        // rows use.
        assertEquals(LocalDate.now().plusDays(2).toString(), text(yoga.findViewById(R.id.textViewDate)));
        assertEquals("Clase", text(yoga.findViewById(R.id.textViewSC)));
        assertEquals(View.GONE, yoga.findViewById(R.id.layoutRoom).getVisibility());
        yoga.performClick();
        Dialog details = latestDialog();
        assertEquals("Carla Ruiz", text(details.findViewById(R.id.textViewInstructor)));
        assertEquals("07:00 hrs.", text(details.findViewById(R.id.textViewStart)));
        // In an upcoming reservation's dialog this button is shown, and
        // cancelAnUpcomingReservation uses it to cancel.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnQualificationAsisstance).getVisibility());
    }

    @Test
    public void cancelAnUpcomingReservation() {
        main = signIn();
        RecyclerView list = upcoming(main);
        rowWith(list, R.id.textViewClase, "Yoga").performClick();
        confirm(latestDialog().findViewById(R.id.btnQualificationAsisstance),
                "¿Está seguro de cancelar la reservación?, una vez cancelada ya no estará disponible.");

        assertTrue(ShadowToast.showedToast("La reservación fue cancelada"));
        // The same list object loses the row, so the cancellation reloads the list in place.
        assertNull(rowWith(list, R.id.textViewClase, "Yoga"));
        ((TabLayout) main.findViewById(R.id.myTabReservas)).getTabAt(0).select();
        // Tab 0 brings back the lessons view. Picking the day two ahead then loads that day's
        // classes, where the cancelled class must show a cupo of 0/20.
        settle();
        ((HorizontalPicker) main.findViewById(R.id.datePicker)).findViewWithTag(LocalDate.now().plusDays(2).toString()).performClick();
        settle();
        View yoga = rowWith(main.findViewById(R.id.RVLessons), R.id.textViewClase, "Yoga");
        assertEquals("0/20", text(yoga.findViewById(R.id.textViewCupo)));
    }

    @Test
    public void seeMyPastAttendances() {
        main = signIn();
        RecyclerView past = past();

        // Three past attendances are expected.
        assertEquals(3, past.getAdapter().getItemCount());
        View spinning = rowWith(past, R.id.textViewClase, "Spinning");
        assertEquals("2", text(spinning.findViewById(R.id.placeD)));
        // The row for an already rated class shows its rating as four gold stars. The same count
        // must appear in the details dialog.
        assertEquals(4, goldStars(spinning));
        spinning.performClick();
        Dialog details = latestDialog();
        assertEquals(4, goldStars(details.findViewById(R.id.lLCalification)));
        assertEquals("18:00 hrs.", text(details.findViewById(R.id.textViewStart)));
        // For a rated class, the tappable first star and the action button are both hidden.
        assertEquals(View.GONE, details.findViewById(R.id.imageViewQualificationAsisstanceStarOne).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btnQualificationAsisstance).getVisibility());
    }

    @Test
    public void rateAPastClass() {
        main = signIn();
        rowWith(past(), R.id.textViewClase, "Yoga").performClick();
        // The third star asks to confirm a rating of exactly 3.
        Dialog answer = confirm(latestDialog().findViewById(R.id.imageViewQualificationAsisstanceStarThree),
                "¿Está seguro que desea calificar la clase con 3 estrellas?");
        assertEquals("¡Tu información ha sido actualizada con exito!.", text(answer.findViewById(R.id.textViewInfoDialogRequest)));
        answer.findViewById(R.id.textViewCloseDialogRequest).performClick();
        // Closing the answer dialog and settling lets the past list reload; its Yoga row must then
        // show three gold stars.
        settle();

        assertEquals(3, goldStars(rowWith(main.findViewById(R.id.RVReserves), R.id.textViewClase, "Yoga")));
    }

    @Test
    public void showMyQrCode() throws Exception {
        main = signIn();
        main.findViewById(R.id.imageViewPrincipalQR).performClick();

        ImageView qr = latestDialog().findViewById(R.id.imageQR);
        // The cast assumes the QR image was set as a BitmapDrawable; any other drawable throws
        // here.
        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // Copies every ARGB pixel row by row, with a stride of one image width, into the int array
        // that RGBLuminanceSource takes.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // ZXing binarizes and decodes the image; the encoded text must be "1".
        assertEquals("1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void theReservarTabsComeBackWhenTheScreenTurns() {
        // Builds a second activity from the signed-in intent so its controller can recreate it, as
        // a screen turn does.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, signIn().getIntent()).setup();
        settle();
        turned.recreate();
        settle();

        int screens = 0;
        for (Fragment shown : turned.get().getSupportFragmentManager().getFragments()) {
            // Every FragmentPrincipal left after recreation must still have both buttons, and at
            // least one must exist.
            if (shown instanceof FragmentPrincipal) {
                screens++;
                assertNotNull(shown.requireView().findViewById(R.id.btnServicios));
                assertNotNull(shown.requireView().findViewById(R.id.btnProximas));
            }
        }
        assertTrue(screens > 0);
    }

    @Test
    public void withoutConnectionTheServicesShowAServerError() {
        main = signIn();
        row(services(), 0).performClick();
        View slot = rowWith(slotsOn(LocalDate.now().plusDays(1)), R.id.textViewStart, "16:00:00");
        // The slot view was captured while the server answered; from here on every request fails.
        backend.stop();

        ((HorizontalPicker) slot.getRootView().findViewById(R.id.datePickerServices)).findViewWithTag(LocalDate.now().plusDays(2).toString()).performClick();
        settle();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // Cleared between steps so each assertion sees only its own step's toast and not the one
        // before it.
        ShadowToast.reset();
        // confirm gives null when no answer dialog appears, which is expected when the request
        // fails.
        assertNull(confirm(slot, "¿Está seguro que desea reservar este servicio?"));
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        EditText search = main.getSupportFragmentManager().findFragmentByTag("1").requireView().findViewById(R.id.editTextFilter);
        search.setText("fisio");
        main.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        settle();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Reopening the services list also fails and must toast the same text.
        services();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutConnectionTheAttendancesShowAServerError() {
        main = signIn();
        rowWith(upcoming(main), R.id.textViewClase, "Yoga").performClick();
        // Both dialogs' views are captured before the stop, so the later taps reach the stopped
        // backend.
        View cancel = latestDialog().findViewById(R.id.btnQualificationAsisstance);
        rowWith(past(), R.id.textViewClase, "Yoga").performClick();
        View star = latestDialog().findViewById(R.id.imageViewQualificationAsisstanceStarThree);
        backend.stop();

        // The rating is tried first and must produce no answer dialog.
        assertNull(confirm(star, "¿Está seguro que desea calificar la clase con 3 estrellas?"));
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        confirm(cancel, "¿Está seguro de cancelar la reservación?, una vez cancelada ya no estará disponible.");
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Reloading the upcoming list must also toast the error.
        upcoming(main);
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
    }

    /** Opens RESERVAR › Servicios and returns its list. */
    private RecyclerView services() {
        main.findViewById(R.id.btnServicios).performClick();
        settle();
        // The list is looked up from the activity, so it is found wherever the shown fragment
        // places it.
        return main.findViewById(R.id.RVServices);
    }

    /** Taps a day in the open service dialog and returns the free slots it loads. */
    private static RecyclerView slotsOn(LocalDate day) {
        // Static, so it relies on latestDialog instead of main. Settling first makes sure the
        // dialog opened by the preceding tap exists; day views are tagged with LocalDate.toString
        // text.
        settle();
        Dialog dialog = latestDialog();
        ((HorizontalPicker) dialog.findViewById(R.id.datePickerServices)).findViewWithTag(day.toString()).performClick();
        settle();
        return dialog.findViewById(R.id.RVServicesInfo);
    }

    /** Opens ASISTENCIAS › Próximas and returns its list. */
    static RecyclerView upcoming(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.myTabReservas)).getTabAt(1).select();
        main.findViewById(R.id.btnProximas).performClick();
        settle();
        return main.findViewById(R.id.RVReservesProx);
    }

    /** Opens ASISTENCIAS › Pasadas and returns its list. */
    private RecyclerView past() {
        ((TabLayout) main.findViewById(R.id.myTabReservas)).getTabAt(1).select();
        // Same tab as upcoming, but a different button and list.
        main.findViewById(R.id.btnPasadas).performClick();
        settle();
        return main.findViewById(R.id.RVReserves);
    }

    /** The row of the list whose view with that id shows that text; null if none. */
    static View rowWith(RecyclerView list, int id, String shown) {
        // A list whose adapter is not set yet counts as empty, so the loop is skipped and null is
        // returned instead of throwing.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View row = row(list, i);
            // The first matching row wins; a later row with the same text is never reached.
            if (text(row.findViewById(id)).equals(shown)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Counts how many of the five star ImageViews under the given view have their drawable created
     * from estrella_dorada. A four-star rating gives 4, and every other star adds 0. The stars
     * must have been set from a resource, or no star matches.
     */
    private static int goldStars(View stars) {
        int gold = 0;
        for (int id : new int[] {R.id.imageViewAsisstanceStarOne, R.id.imageViewAsisstanceStarTwo, R.id.imageViewAsisstanceStarThree,
                R.id.imageViewAsisstanceStarFour, R.id.imageViewAsisstanceStarFive}) {
            ImageView star = stars.findViewById(id);
            gold += shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.estrella_dorada ? 1 : 0;
        }
        return gold;
    }
}
