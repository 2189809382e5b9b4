/*
 * Robolectric tests for the LOGROS and PROGRESO pages of the Perfil tab and for the prompt that
 * guests get on every Perfil page. openPage opens the tab and clicks a sub-tab by position. The
 * achievement tests read counters after switching between the lessons, hours and membership views.
 * The progress tests read the weight chart through chart(), which returns the Y values of its
 * first line, and compare them with list(); they cover the week, month and three-month ranges,
 * recording a measure, and errors once the backend is stopped.
 */
package com.lanvaria.Layouts.Fragments.Perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvaria.AppHarness;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class PerfilLogrosProgresoTest extends AppHarness {

    /** Opens the Perfil tab and taps its sub-tab at that position (0 CUENTA, 1 LOGROS, 2 PROGRESO). */
    private static MainActivity openPage(MainActivity main, int page) {
        main.findViewById(R.id.nav_perfil).performClick();
        settle();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.myTabPerfil)).getChildAt(0)).getChildAt(page).performClick();
        settle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The measures the progress chart shows, left to right. */
    private static List<Float> chart(MainActivity main) {
        List<Float> ys = new ArrayList<>();
        // Only the first line of the chart data is read; its points come oldest first.
        for (PointValue p : ((LineChartView) main.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues()) {
            ys.add(p.getY());
        }
        return ys;
    }

    /**
     * Boxes the floats into a List<Float> so that assertEquals can compare it with chart()'s
     * result.
     */
    private static List<Float> list(float... ys) {
        List<Float> l = new ArrayList<>();
        for (float y : ys) {
            l.add(y);
        }
        return l;
    }

    @Test
    public void achievementsClassesAttended() {
        MainActivity main = openPage(signIn(), 1);
        assertEquals("3", text(main, R.id.textViewProfileAchievementsAssistedNumberLessons));
        // Three attended lessons out of four.
        assertEquals("4", text(main, R.id.txtVwProfileAchievementsTotalNumberLessons));
    }

    @Test
    public void achievementsHoursTrained() {
        MainActivity main = openPage(signIn(), 1);
        main.findViewById(R.id.btnHoras).performClick();
        settle();
        // Hours are shown with one decimal, e.g. "3.5".
        assertEquals("3.5", text(main, R.id.txtVwProfileAchievementsHoursNumberAsisted));
    }

    @Test
    public void achievementsMembershipsHeld() {
        MainActivity main = openPage(signIn(), 1);
        main.findViewById(R.id.btnMembresias).performClick();
        settle();
        assertEquals("3", text(main, R.id.textViewProfileNumberMemberships));
    }

    @Test
    public void progressChartForWeekMonthAndThreeMonths() {
        MainActivity main = openPage(signIn(), 2);
        // The unit spinner's id is read as a TextView here, and its text is "kg".
        assertEquals("kg", text(main, R.id.spinnerUnidadDeMedida));
        // The week shows one point, the month two and three months three, each ending with the
        // latest measure 71.8.
        assertEquals(list(71.8f), chart(main));
        main.findViewById(R.id.btnMes).performClick();
        settle();
        assertEquals(list(72.5f, 71.8f), chart(main));
        main.findViewById(R.id.btnTresMeses).performClick();
        settle();
        assertEquals(list(73.4f, 72.5f, 71.8f), chart(main));
    }

    @Test
    public void progressOfCentreWithoutMeasuresShowsNotice() {
        // The third signIn argument selects the centre that has no measures, which shows the
        // notice instead of the chart.
        MainActivity main = openPage(signIn("ana@example.com", "secret123", 2), 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutProfilelProgressNoCondition).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutProfilelProgress).getVisibility());
    }

    @Test
    public void recordMeasurementShowsInChart() {
        MainActivity main = openPage(signIn(), 2);
        EditText whole = main.findViewById(R.id.edtTxtNumeroEntero);
        EditText decimal = main.findViewById(R.id.edtTxtNumeroDecimal);
        // The whole part is checked before the decimal part; only when both are filled does a
        // confirmation AlertDialog appear.
        main.findViewById(R.id.imgVwSendPhyssical).performClick();
        assertEquals("Inserta tu medida", whole.getError().toString());
        whole.setText("70");
        main.findViewById(R.id.imgVwSendPhyssical).performClick();
        assertEquals("Inserta tu medida exacta", decimal.getError().toString());
        decimal.setText("9");
        main.findViewById(R.id.imgVwSendPhyssical).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("¡Las medidas se registraron correctamente!",
                ((TextView) latestDialog().findViewById(R.id.textViewInfoDialogRequest)).getText().toString());
        // A saved measure clears the whole-number field, and 70 plus 9 is added to the chart as
        // 70.9 after 71.8.
        assertEquals("", whole.getText().toString());
        assertEquals(list(71.8f, 70.9f), chart(main));
    }

    @Test
    public void progressShowsServerErrorWhenOffline() {
        // Starting on CUENTA means the progress page first loads only after the backend is
        // stopped.
        MainActivity main = openPage(signIn(), 0);
        backend.stop();
        openPage(main, 2);
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // A failed load does not show the no-measures notice.
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutProfilelProgressNoCondition).getVisibility());
        main.findViewById(R.id.btnMes).performClick();
        settle();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());

        EditText whole = main.findViewById(R.id.edtTxtNumeroEntero);
        whole.setText("70");
        ((EditText) main.findViewById(R.id.edtTxtNumeroDecimal)).setText("9");
        main.findViewById(R.id.imgVwSendPhyssical).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // When the save fails, the typed value is kept.
        assertEquals("70", whole.getText().toString());
    }

    @Test
    public void guestSeesRegisterPromptOnEachPerfilPage() {
        ActivityLogin login = openLogin();
        login.findViewById(R.id.startI).performClick();
        settle();
        // Enters as a guest by choosing the first branch card in the list that startI opens.
        row(latestDialog().findViewById(R.id.recyclerVwListBranchOffice), 0).findViewById(R.id.cardVwCellItemVisita).performClick();
        settle();
        // The activity that the login screen started is opened as MainActivity; the third page is
        // opened last so that all three pages exist.
        MainActivity main = openPage(open(MainActivity.class, shadowOf(login).getNextStartedActivity()), 2);
        assertNotNull(main.findViewById(R.id.profileUser).findViewById(R.id.buttonReg));
        assertNotNull(main.findViewById(R.id.achievementsUser).findViewById(R.id.buttonReg));
        assertNotNull(main.findViewById(R.id.progressUser).findViewById(R.id.buttonReg));
    }
}
