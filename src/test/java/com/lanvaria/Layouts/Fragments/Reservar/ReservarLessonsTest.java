/*
 * Every test stores its signed-in activity in main, which pickDay reads to tap a day on the date
 * strip and return the lesson list. confirm taps a view, checks and accepts the confirmation
 * AlertDialog, and returns latestAnswer(), the last success or error dialog shown, or null when
 * none appears. drag sends touch events to the hour range bar, and select picks a spinner position
 * and checks the text it shows. The failure tests stop the harness backend, or call
 * backend.dropAfter with a request path to cut the connection after that request, and then check
 * that the app shows an error and not a success.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.lanvaria.AppHarness;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Reservar › RESERVAR › Clases: the lessons of a day, the filter dialog and the ways to book a lesson. */
public class ReservarLessonsTest extends AppHarness {

    /**
     * Computed once from the system clock; the Sunday and weekend adjustments below depend on
     * which weekday it falls on.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    /**
     * The format the recurrent dialog uses for its end date.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private MainActivity main;

    @Test
    public void browseTheLessonsOfADay() {
        main = signIn();
        RecyclerView list = pickDay(TOMORROW);

        // The header is the full Spanish date with its first letter capitalised, followed by the
        // hour range, which covers 00:00 to 23:00 before any filtering.
        String day = TOMORROW.format(DateTimeFormatter.ofPattern("EEEE, d 'de' MMMM 'de' yyyy", new Locale("es", "ES")));
        assertEquals(day.substring(0, 1).toUpperCase() + day.substring(1) + " de 00:00 a 23:00",
                text(main.findViewById(R.id.textViewdateHourSelected)));
        View yoga = lesson(list, "Yoga");
        assertEquals("07:00", text(yoga.findViewById(R.id.textViewHourStart)));
        assertEquals("08:00", text(yoga.findViewById(R.id.textViewHourFinish)));
        assertEquals("0/20", text(yoga.findViewById(R.id.textViewCupo)));
        // Pilates shows 1/1; it is the full lesson used by the waiting-list tests.
        assertEquals("1/1", text(lesson(list, "Pilates").findViewById(R.id.textViewCupo)));
        // Ana already booked the 07:00 Yoga of the day after; the 23:30 one starts after 23:00
        assertNull(lesson(pickDay(TOMORROW.plusDays(1)), "Yoga"));
    }

    @Test
    public void limitTheLessonsToAnHourRange() {
        main = signIn();
        pickDay(TOMORROW);
        settle(1000);
        CrystalRangeSeekbar bar = main.findViewById(R.id.rangeSeekbar1);
        // from the Yoga's own start hour: both bounds are inclusive
        drag(bar, 0, 7);
        // The second drag moves the upper thumb from hour 23 to 8, leaving the range 7 to 8.
        drag(bar, 23, 8);

        assertEquals("7:00", text(main.findViewById(R.id.textMin1)));
        assertEquals("8:00", text(main.findViewById(R.id.textMax1)));
        assertTrue(text(main.findViewById(R.id.textViewdateHourSelected)).endsWith(" de 07:00 a 08:00"));
        RecyclerView list = main.findViewById(R.id.RVLessons);
        // Only the 07:00 to 08:00 Yoga fits within the inclusive range.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(lesson(list, "Yoga"));
    }

    @Test
    public void filterTheLessonsByCentreDisciplineInstructorAndRoom() {
        main = signIn();
        pickDay(TOMORROW);
        main.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        settle();
        Dialog filter = latestDialog();
        select(filter, R.id.spinnerCenters, 2, "Lanvaria Norte");
        select(filter, R.id.spinnerDisiplina, 2, "Box");
        select(filter, R.id.spinnerInstructor, 1, "Elena Soto");
        select(filter, R.id.spinnerSalon, 1, "Sala B");
        filter.findViewById(R.id.btnVerFiltro).performClick();
        settle();

        // The filtered results open in a new dialog, which is the latest one here.
        RecyclerView results = latestDialog().findViewById(R.id.RVSearchLessons);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Box", text(row(results, 0).findViewById(R.id.textViewClase)));
        assertEquals("19:00", text(row(results, 0).findViewById(R.id.textViewHourStart)));
    }

    @Test
    public void reserveALesson() {
        main = signIn();
        Dialog answer = confirm(lesson(pickDay(TOMORROW), "Yoga"), "¿Está seguro que desea reservar esta clase?");

        assertEquals("Tu reserva se realizó satisfactoriamente", text(answer.findViewById(R.id.textViewInfoDialogRequest)));
        // A booked lesson no longer appears in that day's list.
        assertNull(lesson(pickDay(TOMORROW), "Yoga"));
    }

    @Test
    public void reservingWithoutAnActiveMembershipIsRefused() {
        main = signIn("ana@example.com", "secret123", 2);
        // Tapping this lesson opens the reservation-method dialog first, and its button leads to
        // the confirmation.
        lesson(pickDay(TOMORROW), "Zumba").performClick();
        Dialog answer = confirm(latestDialog().findViewById(R.id.btnChosenReserveMethod), "¿Está seguro que desea reservar esta clase?");

        assertEquals("No cuentas con una membresía activa para esta disciplina", text(answer.findViewById(R.id.textViewInfoDialogRequestBad)));
    }

    @Test
    public void joinTheWaitingListOfAFullLesson() {
        main = signIn();
        String question = "¿Está seguro que desea registrarse para estar en lista de espera?";
        Dialog answer = confirm(lesson(pickDay(TOMORROW), "Pilates"), question);
        assertEquals("Tu registro en lista de espera se realizó satisfactoriamente",
                text(answer.findViewById(R.id.textViewInfoDialogRequest)));

        // A second request for the same lesson is refused, and the message appears in the error
        // dialog's text.
        answer = confirm(lesson(pickDay(TOMORROW), "Pilates"), question);
        assertEquals("Ya te encuentras registrado en lista de espera", text(answer.findViewById(R.id.textViewInfoDialogRequestBad)));
    }

    @Test
    public void reserveASeatInCinemaMode() {
        main = signIn();
        // Spinning has no Sunday class; Marta holds seat 1 (column 0, row 1) of the next one
        LocalDate day = TOMORROW.getDayOfWeek() == DayOfWeek.SUNDAY ? TOMORROW.plusDays(1) : TOMORROW;
        lesson(pickDay(day), "Spinning").performClick();
        settle();
        Dialog seats = latestDialog();
        TableLayout map = seats.findViewById(R.id.modoCine);
        // The tags here read "column,row" for seats, matching the comment above: "0,1" is a taken
        // seat and cannot be tapped.
        assertFalse(map.findViewWithTag("0,1").isEnabled());
        assertEquals("D", text(map.findViewWithTag("1,0")));

        View reserve = seats.findViewById(R.id.buttonReservarLesson);
        reserve.performClick();
        // Reserving before choosing a seat gives a toast, and no settle() is needed for it.
        assertEquals("Debes seleccionar un lugar", ShadowToast.getTextOfLatestToast());
        map.findViewWithTag("2,1").performClick();
        // another free seat is not taken while one is chosen
        map.findViewWithTag("0,2").performClick();
        Dialog answer = confirm(reserve, "¿Está seguro que desea reservar este lugar?");
        assertEquals("¡Hurra!", text(answer.findViewById(R.id.textViewTitleHurra)));
        // A booking made from the seat map closes the map dialog.
        assertFalse(seats.isShowing());

        View mine = ReservarTest.rowWith(ReservarTest.upcoming(main), R.id.textViewClase, "Spinning");
        // The booked seat's number is read back from the upcoming reservations through
        // ReservarTest's helpers.
        assertEquals("3", text(mine.findViewById(R.id.placeD)));
    }

    @Test
    public void bookARecurringReservation() {
        main = signIn("ana@example.com", "secret123", 1);
        Dialog recurrent = recurrentDialog(lesson(pickDay(TOMORROW), "Box"));
        EditText end = recurrent.findViewById(R.id.edtEndDate);
        EditText sessions = recurrent.findViewById(R.id.edtSessions);
        // The end date starts as the lesson's own day.
        assertEquals(TOMORROW.format(DMY), end.getText().toString());
        // An empty or zero session count is refused and the dialog stays open.
        for (String none : new String[] {"", "0"}) {
            sessions.setText(none);
            recurrent.findViewById(R.id.btnReserve).performClick();
            assertTrue(recurrent.isShowing());
        }

        LocalDate last = TOMORROW.plusWeeks(1);
        end.performClick();
        DatePickerDialog calendar = (DatePickerDialog) latestDialog();
        // getMonthValue() is 1-based and DatePickerDialog months are 0-based, hence the - 1.
        calendar.updateDate(last.getYear(), last.getMonthValue() - 1, last.getDayOfMonth());
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(last.format(DMY), end.getText().toString());
        sessions.setText("5");
        recurrent.findViewById(R.id.btnReserve).performClick();
        settle();

        assertEquals("Tu reserva recurrente se realizó satisfactoriamente", text(latestDialog().findViewById(R.id.textViewInfoDialogRequest)));
        // Five sessions are asked for, but the end date a week later bounds the series: Box is
        // gone on that day and still free a week after it.
        assertNull(lesson(pickDay(last), "Box"));
        assertNotNull(lesson(pickDay(last.plusWeeks(1)), "Box"));
    }

    @Test
    public void reserveALessonWithoutInstructorOnceAndWeekly() {
        main = signIn("ana@example.com", "secret123", 1);
        // Funcional, at Norte from Monday to Friday, has no instructor
        LocalDate day = TOMORROW.getDayOfWeek().getValue() > 5 ? TOMORROW.with(DayOfWeek.MONDAY).plusWeeks(1) : TOMORROW;
        lesson(pickDay(day), "Funcional").performClick();
        Dialog answer = confirm(latestDialog().findViewById(R.id.btnChosenReserveMethod), "¿Está seguro que desea reservar esta clase?");
        assertEquals("Tu reserva se realizó satisfactoriamente", text(answer.findViewById(R.id.textViewInfoDialogRequest)));

        Dialog recurrent = recurrentDialog(lesson(pickDay(day.plusWeeks(1)), "Funcional"));
        ((EditText) recurrent.findViewById(R.id.edtSessions)).setText("1");
        recurrent.findViewById(R.id.btnReserve).performClick();
        settle();
        // latestAnswer() is used because the success dialog need not be the last dialog shown.
        assertEquals("Tu reserva recurrente se realizó satisfactoriamente", text(latestAnswer().findViewById(R.id.textViewInfoDialogRequest)));
    }

    @Test
    public void reserveASeatInALessonWithoutInstructor() {
        main = signIn();
        lesson(pickDay(TOMORROW), "Funcional").performClick();
        settle();
        Dialog seats = latestDialog();
        TableLayout map = seats.findViewById(R.id.modoCine);
        // Without an instructor, the cell that showed "D" in the Spinning map is empty.
        assertEquals("", text(map.findViewWithTag("1,0")));
        map.findViewWithTag("2,1").performClick();

        Dialog answer = confirm(seats.findViewById(R.id.buttonReservarLesson), "¿Está seguro que desea reservar este lugar?");
        assertEquals("¡Hurra!", text(answer.findViewById(R.id.textViewTitleHurra)));
    }

    @Test
    public void withoutConnectionTheLessonsShowAServerError() {
        main = signIn();
        RecyclerView list = pickDay(TOMORROW);
        backend.stop();

        // The list loaded before the stop is kept, so its Pilates row can still be tapped below.
        pickDay(TOMORROW.plusDays(1));
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // The toast is reset after each check so that the next assertion sees only new toasts.
        ShadowToast.reset();
        // The confirmation is accepted but no result dialog follows, so confirm returns null.
        assertNull(confirm(lesson(list, "Pilates"), "¿Está seguro que desea registrarse para estar en lista de espera?"));
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        main.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        settle();
        Dialog filter = latestDialog();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        assertNull(((Spinner) filter.findViewById(R.id.spinnerCenters)).getAdapter());
        ShadowToast.reset();
        filter.findViewById(R.id.btnVerFiltro).performClick();
        settle();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // The search dialog does not open, so the latest dialog is still the filter, which has no
        // results list.
        assertNull(latestDialog().findViewById(R.id.RVSearchLessons));
    }

    @Test
    public void withoutConnectionTheFilterListsShowAServerError() {
        // Lanvaria Sur shares no database, so its filter loads its lists at once
        main = signIn("ana@example.com", "secret123", 2);
        backend.stop();
        main.findViewById(R.id.buttonFiltrerPrincipal).performClick();
        settle();

        Dialog filter = latestDialog();
        // showedToast is used because each list that fails may show its own toast.
        assertTrue(ShadowToast.showedToast("error de servidor"));
        assertNull(((Spinner) filter.findViewById(R.id.spinnerDisiplina)).getAdapter());
        assertNull(((Spinner) filter.findViewById(R.id.spinnerSalon)).getAdapter());
        assertNull(((Spinner) filter.findViewById(R.id.spinnerInstructor)).getAdapter());
    }

    @Test
    public void aRecurringReservationWhoseConnectionDropsAfterTheRecordIsNotShownAsMade() {
        main = signIn("ana@example.com", "secret123", 1);
        Dialog recurrent = recurrentDialog(lesson(pickDay(TOMORROW), "Box"));
        ((EditText) recurrent.findViewById(R.id.edtSessions)).setText("1");
        // The request to this path still reaches the server, but the reply after it is lost, so
        // the app must report the reservation as not made.
        backend.dropAfter("lessons/lesson-record");
        recurrent.findViewById(R.id.btnReserve).performClick();
        settle();

        Dialog answer = latestAnswer();
        assertNull(answer.findViewById(R.id.textViewTitleHurra));
        assertEquals("No se pudo realizar la reserva", text(answer.findViewById(R.id.textViewInfoDialogRequestBad)));
    }

    @Test
    public void aSeatMapWhoseConnectionDropsAfterTheRecordShowsAServerError() {
        main = signIn();
        View funcional = lesson(pickDay(TOMORROW), "Funcional");
        // The drop is set before the tap, so the seat map's record request fails while it opens.
        backend.dropAfter("lessons/lesson-record");
        funcional.performClick();
        settle();

        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSeatWhoseConnectionDropsAfterTheReservationIsNotShownAsTaken() {
        main = signIn();
        lesson(pickDay(TOMORROW), "Funcional").performClick();
        settle();
        Dialog seats = latestDialog();
        ((TableLayout) seats.findViewById(R.id.modoCine)).findViewWithTag("2,1").performClick();
        // Here it is the seat reservation request whose reply is lost; no result dialog appears.
        backend.dropAfter("membership-lesson");

        assertNull(confirm(seats.findViewById(R.id.buttonReservarLesson), "¿Está seguro que desea reservar este lugar?"));
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the lesson, chooses a recurrent reservation and returns the dialog that asks for it. */
    private static Dialog recurrentDialog(View lesson) {
        lesson.performClick();
        Dialog method = latestDialog();
        // The recurrent option is chosen before the method button is clicked, and the recurrent
        // dialog is read straight after with no settle().
        method.findViewById(R.id.rdbRecurrentReserve).performClick();
        method.findViewById(R.id.btnChosenReserveMethod).performClick();
        return latestDialog();
    }

    /** Taps a day on the lessons screen's date strip and returns the list it loads. */
    private RecyclerView pickDay(LocalDate day) {
        // Each day of the strip is tagged with LocalDate.toString(), the ISO yyyy-MM-dd text, so
        // the tag matches the LocalDate given.
        HorizontalPicker picker = main.findViewById(R.id.datePicker);
        picker.findViewWithTag(day.toString()).performClick();
        settle();
        return main.findViewById(R.id.RVLessons);
    }

    private static View lesson(RecyclerView list, String discipline) {
        // Returns null when no row has that discipline, which the tests use to check that a lesson
        // is no longer offered.
        return ReservarTest.rowWith(list, R.id.textViewClase, discipline);
    }

    /** Taps the view, accepts the confirmation that asks that question and returns the last success or error dialog. */
    static Dialog confirm(View tapped, String question) {
        tapped.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Fails before accepting if the dialog asks a different question, so each test shows which
        // confirmation it expects.
        assertEquals(question, shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return latestAnswer();
    }

    /** The last success or error dialog shown; null if none. */
    static Dialog latestAnswer() {
        Dialog answer = null;
        // Goes through all the dialogs shown and keeps the last one with a success or an error
        // title, so later dialogs of other kinds do not replace it.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            boolean result = shown.findViewById(R.id.textViewTitleHurra) != null || shown.findViewById(R.id.textViewTitleBad) != null;
            answer = result ? shown : answer;
        }
        return answer;
    }

    /** Drags the range bar's thumb from one hour to another and lets it go. */
    private static void drag(CrystalRangeSeekbar bar, int from, int to) {
        // The thumb radius is taken as 10 dp; hour 0 sits at left and hour h at left + h * step,
        // over 23 steps. For example, with no padding, a width of 480 and density 1: left 10, step
        // 20, so hour 7 is at x 150.
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + radius, step = (bar.getWidth() - bar.getPaddingRight() - radius - left) / 23;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // DOWN is sent at the from hour, then MOVE and UP at the to hour, all at the same time
            // and at y 5.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], left + (i == 0 ? from : to) * step, 5, 0));
        }
        settle();
    }

    private static void select(Dialog dialog, int spinnerId, int position, String shown) {
        Spinner spinner = dialog.findViewById(spinnerId);
        spinner.setSelection(position);
        settle();
        // Checks the text of the selected view, so a wrong position fails at once with the
        // expected label.
        assertEquals(shown, text(spinner.getSelectedView()));
    }

    static String text(View view) {
        // Package-visible and static, so other test classes in this package can use it for any
        // view that is a TextView.
        return ((TextView) view).getText().toString();
    }
}
