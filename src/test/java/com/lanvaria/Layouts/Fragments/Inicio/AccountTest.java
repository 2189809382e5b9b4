/*
 * Drives the login activity's three routes, sign in, guest and sign up, against the backend and
 * checks toasts, field errors, dialogs and stored preferences. The field login holds the
 * ActivityLogin the current test opened, and submit, pick and errorAfter act on it, so a test must
 * first open the screen through loginForm, guestCentres, registration or openLogin. closedPort
 * gives a base URL where connections fail; tests set FitcoApp.preUrl to it only after the screen
 * they need has loaded, so only the request under test fails.
 */
package com.lanvaria.Layouts.Fragments.Inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.AppHarness;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

public class AccountTest extends AppHarness {

    /**
     * Set by whichever helper opens the login screen; registration reuses it when a test has
     * already opened one.
     */
    private ActivityLogin login;

    @Test
    public void logInPicksCentreAndOpensMainScreen() {
        // Row 1 is the second centre; picking it should store centre id "2" with its own
        // credential key and leave guest mode.
        MainActivity main = signIn("ana@example.com", "secret123", 1);
        assertFalse(new PreferencesUser(context).isUserInvited());
        assertEquals("ana@example.com", new PreferencesUser(context).getEmail());
        assertEquals("2", new PreferencesEstablishment(context).getId());
        assertEquals("pk-kushki-2", new PreferencesEstablishment(context).getCredentialKushki());
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        View form = loginForm();
        type(form, R.id.email, "ana@example.com");
        type(form, R.id.password, "wrong");
        submit(R.id.startN);
        assertEquals("Datos incorrectos. Volver a intentar ", ShadowToast.getTextOfLatestToast());
        // Guest mode still reported after the refusal means no user was stored.
        assertTrue(new PreferencesUser(context).isUserInvited());
    }

    @Test
    public void logInWithoutConnectionShowsAServerError() throws Exception {
        View form = loginForm();
        type(form, R.id.email, "ana@example.com");
        type(form, R.id.password, "secret123");
        // The form is filled before the URL is switched, so only the login request itself fails.
        FitcoApp.preUrl = closedPort();
        submit(R.id.startN);
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // No shown dialog may hold the centre list, since the failed login must not reach the
        // centre step.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.recyclerVwListBranchOffice));
        }
    }

    @Test
    public void logInFormChecksItsFields() {
        View form = loginForm();
        // Each step fills in what the previous error named, which shows the order of checks: empty
        // email, empty password, then email format.
        assertEquals(login.getString(R.string.error_3), errorAfter(R.id.startN, form, R.id.email));
        type(form, R.id.email, "ana@example.com");
        assertEquals(login.getString(R.string.error_4), errorAfter(R.id.startN, form, R.id.password));
        type(form, R.id.email, "ana");
        type(form, R.id.password, "secret123");
        assertEquals(login.getString(R.string.error_5), errorAfter(R.id.startN, form, R.id.email));
        // No dialog at all means none of these submits got past the form's own checks.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void guestSearchesCentresAndEntersMainScreen() {
        RecyclerView centres = guestCentres();
        assertEquals(3, centres.getAdapter().getItemCount());
        ((EditText) latestDialog().findViewById(R.id.editTextFilterCenters)).setText("Lanvaria Norte");
        // The filter runs a request; after it settles the adapter holds only the matching centre.
        latestDialog().findViewById(R.id.buttonFiltrerCenters).performClick();
        settle();
        assertEquals(1, centres.getAdapter().getItemCount());
        assertEquals("Lanvaria Norte", ((TextView) row(centres, 0).findViewById(R.id.idNombre)).getText().toString());
        MainActivity main = pick(centres, 0);
        // Picking a centre as guest keeps guest mode while still storing the centre.
        assertTrue(new PreferencesUser(context).isUserInvited());
        assertEquals("2", new PreferencesEstablishment(context).getId());
        assertFalse(main.isFinishing());
    }

    @Test
    public void guestCentreSearchWithoutConnectionShowsAServerError() throws Exception {
        RecyclerView centres = guestCentres();
        // The dialog is kept before the URL changes; after the failed search its adapter still
        // holds the three centres from before.
        Dialog list = latestDialog();
        FitcoApp.preUrl = closedPort();
        list.findViewById(R.id.buttonFiltrerCenters).performClick();
        settle();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        assertEquals(3, centres.getAdapter().getItemCount());
    }

    @Test
    public void guestLeavesGuestModeFromProfile() {
        MainActivity main = pick(guestCentres(), 0);
        main.findViewById(R.id.nav_perfil).performClick();
        settle();
        // buttonReg in the guest profile leaves guest mode: it starts the login screen and clears
        // the stored centre id to an empty string.
        main.findViewById(R.id.profileUser).findViewById(R.id.buttonReg).performClick();
        settle();
        open(ActivityLogin.class, shadowOf(main).getNextStartedActivity());
        assertEquals("", new PreferencesEstablishment(context).getId());
    }

    @Test
    public void signUpThenPickCentreSignsIn() {
        View form = registration(2);
        type(form, R.id.textViewClase, "Maria");
        type(form, R.id.lastName, "Rojas");
        type(form, R.id.mail1, "maria@example.com");
        type(form, R.id.phone, "955111222");
        type(form, R.id.password1, "clave789");
        type(form, R.id.ConfirmPassword, "clave789");
        ((CheckBox) form.findViewById(R.id.checkBoxTerms)).setChecked(true);
        // A successful sign-up shows a toast and a centre dialog with one entry, the centre chosen
        // from row 2 with id "3"; picking it stores the new user's email.
        submit(R.id.reg);
        assertEquals("El registro ha sido exitoso", ShadowToast.getTextOfLatestToast());
        RecyclerView centres = latestDialog().findViewById(R.id.recyclerVwListBranchOffice);
        assertEquals(1, centres.getAdapter().getItemCount());
        assertEquals("Lanvaria Sur", ((TextView) row(centres, 0).findViewById(R.id.idNombre)).getText().toString());
        MainActivity main = pick(centres, 0);
        assertEquals("maria@example.com", new PreferencesUser(context).getEmail());
        assertEquals("3", new PreferencesEstablishment(context).getId());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signUpCentreListSearchesByName() {
        login = openLogin();
        submit(R.id.create);
        RecyclerView centres = login.findViewById(R.id.RVBranchOffice);
        assertEquals(3, centres.getAdapter().getItemCount());
        // The filter field and its button sit in the login screen's container, not in a dialog.
        type(login.findViewById(R.id.containerLogin), R.id.editTextFilter, "Lanvaria Sur");
        submit(R.id.buttonFiltrer);
        assertEquals(1, centres.getAdapter().getItemCount());
        assertEquals("Lanvaria Sur", ((TextView) row(centres, 0).findViewById(R.id.idNombre)).getText().toString());
    }

    @Test
    public void signUpWithoutConnectionShowsNoSuccess() throws Exception {
        login = openLogin();
        submit(R.id.create);
        RecyclerView centres = login.findViewById(R.id.RVBranchOffice);
        FitcoApp.preUrl = closedPort();
        // The failed search keeps all three rows, so row 2 can still be picked below.
        submit(R.id.buttonFiltrer);
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        assertEquals(3, centres.getAdapter().getItemCount());

        row(centres, 2).findViewById(R.id.cardVwCellItemVisita).performClick();
        settle();
        View form = login.findViewById(R.id.containerLogin);
        type(form, R.id.textViewClase, "Maria");
        type(form, R.id.lastName, "Rojas");
        type(form, R.id.mail1, "maria@example.com");
        type(form, R.id.password1, "clave789");
        type(form, R.id.ConfirmPassword, "clave789");
        ((CheckBox) form.findViewById(R.id.checkBoxTerms)).setChecked(true);
        // Clearing the earlier server-error toast means a null afterwards shows the submit
        // produced no toast at all, neither success nor error.
        ShadowToast.reset();
        submit(R.id.reg);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Still a guest, so the failed sign-up stored no user.
        assertTrue(new PreferencesUser(context).isUserInvited());
    }

    @Test
    public void signUpFormChecksItsFieldsAndRefusesKnownEmail() {
        View form = registration(0);
        // Sign-up checks run in order: first name, last name, email empty, password, confirmation
        // empty, then email format, which is flagged only once every field has text, as with "ana"
        // below.
        assertEquals(login.getString(R.string.error_6), errorAfter(R.id.reg, form, R.id.textViewClase));
        type(form, R.id.textViewClase, "Ana");
        assertEquals(login.getString(R.string.error_7), errorAfter(R.id.reg, form, R.id.lastName));
        type(form, R.id.lastName, "Perez");
        assertEquals(login.getString(R.string.error_3), errorAfter(R.id.reg, form, R.id.mail1));
        type(form, R.id.mail1, "ana");
        assertEquals(login.getString(R.string.error_4), errorAfter(R.id.reg, form, R.id.password1));
        type(form, R.id.password1, "secret123");
        assertEquals(login.getString(R.string.error_8), errorAfter(R.id.reg, form, R.id.ConfirmPassword));
        type(form, R.id.ConfirmPassword, "other");
        assertEquals(login.getString(R.string.error_5), errorAfter(R.id.reg, form, R.id.mail1));
        type(form, R.id.mail1, "ana@example.com");
        // With only the terms box unchecked, submit shows a dialog message instead of a field
        // error.
        submit(R.id.reg);
        assertEquals("Debe leer y aceptar los términos y condiciones",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        ((CheckBox) form.findViewById(R.id.checkBoxTerms)).setChecked(true);
        // A confirmation that differs from the password is flagged only after the terms are
        // accepted.
        assertEquals(login.getString(R.string.error_9), errorAfter(R.id.reg, form, R.id.ConfirmPassword));
        type(form, R.id.ConfirmPassword, "secret123");
        submit(R.id.reg);
        // Every local check passes here, so the refusal comes from the backend, which already
        // knows this email.
        assertEquals("El usuario ya existe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordAndTermsOpenTheBrowser() throws Exception {
        login = openLogin();
        login.findViewById(R.id.forget).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        // The forgotten-password link opens a fixed address, while the terms link below comes from
        // FitcoApp.termAndConditions, which the harness points at the backend.
        assertEquals("https://www.gym-portal.example/password/forgot_password", forgot.getDataString());
        registration(0).findViewById(R.id.terminos).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(backend.preUrl() + "terms-and-conditions", terms.getDataString());
        // Opens a real connection to the backend to confirm the terms page answers with status
        // 200.
        assertEquals(200, ((HttpURLConnection) new URL(terms.getDataString()).openConnection()).getResponseCode());
    }

    @Test
    public void logOutFromProfile() {
        MainActivity main = signIn();
        main.findViewById(R.id.nav_perfil).performClick();
        settle();
        main.findViewById(R.id.textViewCerrarSesion).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Está seguro que desea cerrar sesión?", shadowOf(confirm).getMessage().toString());
        // Logging out asks for confirmation first; only the positive button goes ahead.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming starts the login screen and shows the success toast, and afterwards no user
        // is stored.
        open(ActivityLogin.class, shadowOf(main).getNextStartedActivity());
        assertEquals("La sesión se cerró correctamente.", ShadowToast.getTextOfLatestToast());
        assertTrue(new PreferencesUser(context).isUserInvited());
    }

    /** Opens the login screen, enters as a guest and returns the list of centres it shows. */
    private RecyclerView guestCentres() {
        login = openLogin();
        submit(R.id.startI);
        return latestDialog().findViewById(R.id.recyclerVwListBranchOffice);
    }

    /** Picks a centre row of a list started from the login screen and opens the main screen. */
    private MainActivity pick(RecyclerView centres, int position) {
        row(centres, position).findViewById(R.id.cardVwCellItemVisita).performClick();
        settle();
        // Each centre list, dialog or not, is opened from the login activity, so the started
        // intent is read from it.
        return open(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** From the login screen (opened if none is), taps "create an account" and picks the centre at that row; returns the form. */
    private View registration(int centre) {
        // Reusing the open screen keeps a test on the activity it already acted on, as the
        // forgotten-password test does when it reads both intents from one login.
        if (login == null) {
            login = openLogin();
        }
        submit(R.id.create);
        // During sign-up the centre list RVBranchOffice is shown inside the login screen, not in a
        // dialog.
        row(login.findViewById(R.id.RVBranchOffice), centre).findViewById(R.id.cardVwCellItemVisita).performClick();
        settle();
        return login.findViewById(R.id.containerLogin);
    }

    /** A localhost address where nothing listens, so a request there fails to connect. */
    private static String closedPort() throws IOException {
        // Port 0 binds a free port, and try-with-resources closes the socket on return, so nothing
        // listens there and a later connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/";
        }
    }

    private View loginForm() {
        login = openLogin();
        return login.findViewById(R.id.containerLogin);
    }

    private void submit(int button) {
        // Every tap settles, so toasts, dialogs and started intents exist when the test checks
        // them.
        login.findViewById(button).performClick();
        settle();
    }

    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /** Taps the button and returns the error the form then marks on that field. */
    private String errorAfter(int button, View form, int field) {
        submit(button);
        // Null when the field carries no error, which makes a test that expects an error fail on
        // the comparison.
        CharSequence error = ((EditText) form.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }
}
