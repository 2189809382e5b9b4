/*
 * Robolectric tests that drive the CUENTA page of MainActivity's Perfil tab through clicks. They
 * cover the profile summary, the edit form and its checks, photo upload and removal, the account
 * list dialogs, and how each behaves once the harness backend is stopped. Each test signs in,
 * opens the tab with openPerfil, then opens a dialog with tap and asserts only after settle() has
 * run. The photo helpers chain: pickFromGallery registers bytes for a Uri on the shadow resolver,
 * photoOption picks an item of the photo dialog, and the chooser started for a result is answered
 * with that Uri. Results are read back from the views, from toasts and from PreferencesUser, which
 * holds the saved user data between steps.
 */
package com.lanvaria.Layouts.Fragments.Perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.AppHarness;
import com.lanvaria.Constants.Info;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PerfilCuentaTest extends AppHarness {

    /**
     * Static so the recreation test can apply it to a second activity instance; settle() runs
     * after the click so that later lookups see the page's views.
     */
    private static MainActivity openPerfil(MainActivity main) {
        main.findViewById(R.id.nav_perfil).performClick();
        settle();
        return main;
    }

    /** Taps a CUENTA menu row and returns the dialog it opens, its lists loaded. */
    private Dialog tap(MainActivity main, int row) {
        // The dialog is read only after settle(), so the one returned is the dialog this click
        // opened and not one shown earlier.
        main.findViewById(row).performClick();
        settle();
        return latestDialog();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * A list whose adapter is not set yet counts as 0 rows, so an unloaded list fails the
     * row-count assertion instead of throwing a NullPointerException.
     */
    private static int rows(Dialog dialog, int list) {
        RecyclerView rv = dialog.findViewById(list);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * Builds a 40x30 ARGB bitmap and compresses it as JPEG at quality 90, so the upload paths
     * receive decodable image bytes; each call returns a new array.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Taps the profile photo and picks an option of its dialog. */
    private void photoOption(MainActivity main, int option) {
        main.findViewById(R.id.imageViewProfile).performClick();
        // The option is the item position in the latest AlertDialog: the tests use 0 for the
        // camera (its intent is ACTION_IMAGE_CAPTURE), 1 for the gallery and 2 for deletion.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        settle();
    }

    private void pickFromGallery(MainActivity main) {
        // The content Uri resolves only through the shadow resolver; the supplier makes a new
        // stream on each call, so the image can be opened more than once.
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg()));
        // The two-argument overload below does the tapping and the result delivery.
        pickFromGallery(main, picked);
    }

    /**
     * Also takes a Uri with no registered stream, which
     * galleryImageThatCannotBeOpenedChangesNothing uses to reach the failure path.
     */
    private void pickFromGallery(MainActivity main, Uri picked) {
        photoOption(main, 1);
        // The intent started for a result is read back and answered with that same intent, so the
        // result reaches the request that started it; the data Uri is the picked image.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
    }

    @Test
    public void profileSummaryShowsNameEmailAndCentre() {
        MainActivity main = openPerfil(signIn());
        assertEquals("Ana", text(main.findViewById(R.id.textViewNamePrincipal)));
        assertEquals("ana@example.com", text(main.findViewById(R.id.textViewNameSecundary)));
        assertEquals("Lanvaria Centro", text(main.findViewById(R.id.nameEstablishment)));
    }

    @Test
    public void editPersonalDataIsSavedAndShownAgain() {
        MainActivity main = openPerfil(signIn());
        Dialog form = tap(main, R.id.buttonEditPerfil);
        ((EditText) form.findViewById(R.id.edtTextNameUserUpDate)).setText("Anita");
        ((EditText) form.findViewById(R.id.edtTextLastNameUserUpDate)).setText("Rojas");
        ((EditText) form.findViewById(R.id.edtTextPhoneNumber)).setText("955111222");
        ((Spinner) form.findViewById(R.id.spinnerSexo)).setSelection(2);
        form.findViewById(R.id.edtTxtBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months are zero-based, so 5 is June: 1991, 5, 7 is shown as "07-06-1991" in
        // day-month-year order.
        picker.updateDate(1991, 5, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("07-06-1991", text(form.findViewById(R.id.edtTxtBirthDate)));
        // The form's save button has the same id as the menu row, but here it is looked up inside
        // the dialog, so the form's button is clicked.
        form.findViewById(R.id.buttonEditPerfil).performClick();
        settle();

        assertEquals("¡Tu información ha sido actualizada con exito!.", text(latestDialog().findViewById(R.id.textViewInfoDialogRequest)));
        assertEquals("Anita", text(main.findViewById(R.id.textViewNamePrincipal)));
        // Reopening the form checks that every field, the date and the spinner included, is filled
        // again from the saved data.
        Dialog again = tap(main, R.id.buttonEditPerfil);
        assertEquals("Rojas", text(again.findViewById(R.id.edtTextLastNameUserUpDate)));
        assertEquals("955111222", text(again.findViewById(R.id.edtTextPhoneNumber)));
        assertEquals("07-06-1991", text(again.findViewById(R.id.edtTxtBirthDate)));
        assertEquals("Femenino", ((Spinner) again.findViewById(R.id.spinnerSexo)).getSelectedItem());
    }

    /**
     * With name, last name and phone all empty, only the last name is flagged first; fixing one at
     * a time shows the order last name, phone, name, and then the sex spinner.
     */
    @Test
    public void editFormChecksEachFieldInTurn() {
        MainActivity main = openPerfil(signIn());
        Dialog form = tap(main, R.id.buttonEditPerfil);
        EditText name = form.findViewById(R.id.edtTextNameUserUpDate);
        EditText lastName = form.findViewById(R.id.edtTextLastNameUserUpDate);
        EditText phone = form.findViewById(R.id.edtTextPhoneNumber);
        name.setText("");
        lastName.setText("");
        phone.setText("");
        // No settle() before these assertions, so the field errors are set during the click
        // itself.
        form.findViewById(R.id.buttonEditPerfil).performClick();
        assertEquals("Ingresa tu apellido", lastName.getError().toString());
        lastName.setText("Perez");
        form.findViewById(R.id.buttonEditPerfil).performClick();
        assertEquals("Ingresa tu celular", phone.getError().toString());
        phone.setText("987654321");
        form.findViewById(R.id.buttonEditPerfil).performClick();
        assertEquals("Ingresa tu nombre", name.getError().toString());
        name.setText("Ana");
        ((Spinner) form.findViewById(R.id.spinnerSexo)).setSelection(0);
        settle();
        form.findViewById(R.id.buttonEditPerfil).performClick();
        settle();
        assertEquals("Selecciona tu sexo", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        MainActivity main = openPerfil(signIn());
        // Option 0 starts the camera; the test then writes the JPEG where the fragment will look
        // for it.
        photoOption(main, 0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file name is the last path segment of the EXTRA_OUTPUT Uri, placed under
        // MyPictureApp/PictureApp in external storage.
        File shot = new File(Environment.getExternalStorageDirectory(), "MyPictureApp/PictureApp/" + output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(jpeg());
        }
        // The result carries no data intent, so the photo can only be read from the file written
        // above.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        settle();

        assertEquals("Felicidades foto actualizada", ShadowToast.getTextOfLatestToast());
        // Only the prefix is checked, so whatever follows the backend's users/1.jpg path does not
        // matter.
        assertTrue(new PreferencesUser(context).getPhoto().startsWith(backend.preUrl() + "static/users/1.jpg"));
    }

    @Test
    public void galleryPhotoIsUploaded() {
        MainActivity main = openPerfil(signIn());
        pickFromGallery(main);
        assertEquals("Felicidades foto actualizada", ShadowToast.getTextOfLatestToast());
        assertTrue(new PreferencesUser(context).getPhoto().startsWith(backend.preUrl() + "static/users/1.jpg"));
    }

    @Test
    public void deletePhotoClearsIt() {
        MainActivity main = openPerfil(signIn());
        // A photo is uploaded first so that deleting it has something to clear in both the
        // ImageView and the preferences.
        pickFromGallery(main);
        photoOption(main, 2);
        assertEquals("Foto fue eliminada", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) main.findViewById(R.id.imageViewProfile)).getDrawable());
        assertEquals("", new PreferencesUser(context).getPhoto());
    }

    @Test
    public void myMembershipsActiveAndInactive() {
        MainActivity main = openPerfil(signIn());
        Dialog dialog = tap(main, R.id.textViewMembresias);
        RecyclerView active = dialog.findViewById(R.id.recyclerViewProfileMyMembershipsActive);
        // The active tab is filled as soon as the dialog opens; the inactive list needs its tab
        // click and a settle().
        assertEquals(2, rows(dialog, R.id.recyclerViewProfileMyMembershipsActive));
        assertEquals("Mensual", text(row(active, 0).findViewById(R.id.txtVwNameMemberships)));
        assertEquals("$250.00", text(row(active, 0).findViewById(R.id.textViewPriceMembership)));
        assertEquals("Mensual Norte", text(row(active, 1).findViewById(R.id.txtVwNameMemberships)));
        dialog.findViewById(R.id.btnProfileMyMembershipsInactive).performClick();
        settle();
        RecyclerView inactive = dialog.findViewById(R.id.recyclerViewProfileMyMembershipsInactive);
        assertEquals(1, rows(dialog, R.id.recyclerViewProfileMyMembershipsInactive));
        assertEquals("Mensual", text(row(inactive, 0).findViewById(R.id.txtVwNameMemberships)));
    }

    @Test
    public void myReservationsUpcomingAndPast() {
        MainActivity main = openPerfil(signIn());
        Dialog dialog = tap(main, R.id.textViewReservas);
        RecyclerView next = dialog.findViewById(R.id.recyclerViewNextMyReservations);
        assertEquals(1, rows(dialog, R.id.recyclerViewNextMyReservations));
        assertEquals("Yoga", text(row(next, 0).findViewById(R.id.textViewClase)));
        // No settle() follows this tab switch, so the past list must already hold its rows when
        // the tab is shown.
        dialog.findViewById(R.id.btnPastMyReservations).performClick();
        RecyclerView past = dialog.findViewById(R.id.recyclerViewPastMyReservations);
        assertEquals(3, rows(dialog, R.id.recyclerViewPastMyReservations));
        assertEquals("Box", text(row(past, 0).findViewById(R.id.textViewClase)));
    }

    @Test
    public void myProductsAndSingleLessons() {
        MainActivity main = openPerfil(signIn());
        Dialog products = tap(main, R.id.textViewProductos);
        RecyclerView list = products.findViewById(R.id.recyclerViewProfileMyProducts);
        assertEquals(1, rows(products, R.id.recyclerViewProfileMyProducts));
        assertEquals("Agua", text(row(list, 0).findViewById(R.id.textViewNameProduct)));
        assertEquals("1", text(row(list, 0).findViewById(R.id.textViewQuantityD)));
        // The products dialog is closed so that the following tap's latestDialog() is the lessons
        // dialog.
        products.findViewById(R.id.btnCloseDialogMyProducts).performClick();

        Dialog lessons = tap(main, R.id.textViewClasesS);
        RecyclerView bought = lessons.findViewById(R.id.recyclerViewProfileMyLooseLessons);
        assertEquals(2, rows(lessons, R.id.recyclerViewProfileMyLooseLessons));
        assertEquals("Yoga", text(row(bought, 0).findViewById(R.id.txtVwMyUnpaidLessonsName)));
        assertEquals("Pilates", text(row(bought, 1).findViewById(R.id.txtVwMyUnpaidLessonsName)));
    }

    /** Opens the debts or payments dialog and returns the first row's name, paid and owed amounts of each tab. */
    private String[] firstRows(MainActivity main, int menuRow, int[] tabs, int[] lists) {
        Dialog dialog = tap(main, menuRow);
        // tabs and lists are paired by index, so both arrays must have the same length; one joined
        // string is kept per tab.
        String[] seen = new String[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            dialog.findViewById(tabs[i]).performClick();
            settle();
            View first = row(dialog.findViewById(lists[i]), 0);
            // The name, paid and owed texts are joined with single spaces, e.g. "Trimestral $200
            // $400".
            seen[i] = text(first.findViewById(R.id.txtVwUnpaidsLessonName)) + " " + text(first.findViewById(R.id.txtVwUnpaidsPaid)) + " " + text(first.findViewById(R.id.txtVwMyUnpaidsAmount));
        }
        return seen;
    }

    @Test
    public void myDebtsForMembershipsLessonsAndProducts() {
        // This account is the one with debts; the other tests use the default signIn().
        MainActivity main = openPerfil(signIn("eva@example.com", "secret789", 0));
        String[] seen = firstRows(main, R.id.textViewDeudas,
                new int[]{R.id.btnProfileMyDeudasMemberships, R.id.btnProfileMyDeudasLessons, R.id.btnProfileMyDeudasProducts},
                new int[]{R.id.recyclerViewMyDeudasMemberships, R.id.recyclerViewMyDeudasLessons, R.id.recyclerViewMyDeudasProducts});
        assertEquals("Trimestral $200 $400", seen[0]);
        assertEquals("Yoga $5 $10", seen[1]);
        assertEquals("Toalla $5 $15", seen[2]);
    }

    @Test
    public void myPaymentsForMembershipsLessonsAndProducts() {
        MainActivity main = openPerfil(signIn());
        String[] seen = firstRows(main, R.id.textViewPayments,
                new int[]{R.id.btnProfileMyPaymentsMemberships, R.id.btnProfileMyPaymentsLessons, R.id.btnProfileMyPaymentsProducts},
                new int[]{R.id.recyclerViewMyPaymentsMemberships, R.id.recyclerViewMyPaymentsLessons, R.id.recyclerViewMyPaymentsProducts});
        assertEquals("Mensual $250 $0", seen[0]);
        assertEquals("Yoga $15 $0", seen[1]);
        assertEquals("Agua $2.5 $0", seen[2]);
    }

    @Test
    public void perfilPagesShowAfterTheScreenIsRecreated() {
        signIn();
        // A separate controller is built so the test can call recreate() on it; signIn() is still
        // needed first for the stored session.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        openPerfil(screen.get());
        screen.recreate();
        settle();
        MainActivity main = openPerfil(screen.get());
        // Every FragmentPerfil the manager holds after recreation must have its page views, or the
        // assertion names the missing pages.
        for (Fragment perfil : main.getSupportFragmentManager().getFragments()) {
            if (perfil instanceof FragmentPerfil) {
                TextView centre = perfil.getView().findViewById(R.id.nameEstablishment);
                assertNotNull("a Perfil tab without its pages", centre);
                assertEquals("Lanvaria Centro", text(centre));
            }
        }
    }

    @Test
    public void membershipPriceWithCents() {
        MainActivity main = openPerfil(signIn("marta@example.com", "secret789", 0));
        Dialog dialog = tap(main, R.id.textViewMembresias);
        RecyclerView active = dialog.findViewById(R.id.recyclerViewProfileMyMembershipsActive);
        // Checks that a price with cents keeps both decimals.
        assertEquals("$99.99", text(row(active, 0).findViewById(R.id.textViewPriceMembership)));
    }

    @Test
    public void phoneWithPlusSignIsSavedAsTyped() {
        MainActivity main = openPerfil(signIn());
        Dialog form = tap(main, R.id.buttonEditPerfil);
        ((EditText) form.findViewById(R.id.edtTextPhoneNumber)).setText("+51955111222");
        ((Spinner) form.findViewById(R.id.spinnerSexo)).setSelection(2);
        form.findViewById(R.id.buttonEditPerfil).performClick();
        settle();
        assertEquals("¡Tu información ha sido actualizada con exito!.", text(latestDialog().findViewById(R.id.textViewInfoDialogRequest)));

        // Signing in again and reopening the form shows the phone as the server returned it, "+"
        // included, not what the old form still held.
        main = openPerfil(signIn());
        assertEquals("+51955111222", text(tap(main, R.id.buttonEditPerfil).findViewById(R.id.edtTextPhoneNumber)));
    }

    @Test
    public void galleryImageThatCannotBeOpenedChangesNothing() {
        MainActivity main = openPerfil(signIn());
        // The cache file is never written, so opening the Uri fails and the stored photo must stay
        // "".
        pickFromGallery(main, Uri.fromFile(new File(context.getCacheDir(), "gone.jpg")));
        assertEquals("", new PreferencesUser(context).getPhoto());
    }

    @Test
    public void debtsAndPaymentsTabsLoadAgainAfterBack() {
        MainActivity main = openPerfil(signIn("eva@example.com", "secret789", 0));
        for (int[] menu : new int[][]{{R.id.textViewDeudas, R.id.btnProfileMyDeudasLessons, R.id.recyclerViewMyDeudasLessons},
                {R.id.textViewPayments, R.id.btnProfileMyPaymentsProducts, R.id.recyclerViewMyPaymentsProducts}}) {
            Dialog dialog = tap(main, menu[0]);
            dialog.findViewById(menu[1]).performClick();
            settle();
            // Each menu is closed with back and opened again; the chosen tab must still load its
            // single row the second time.
            dialog.onBackPressed();
            dialog = tap(main, menu[0]);
            dialog.findViewById(menu[1]).performClick();
            settle();
            assertEquals(1, rows(dialog, menu[2]));
        }
    }

    @Test
    public void accountListsShowServerErrorWhenOffline() {
        MainActivity main = openPerfil(signIn());
        // Every request after this point fails, so each list dialog must report it with a toast.
        backend.stop();
        for (int menu : new int[]{R.id.textViewMembresias, R.id.textViewProductos, R.id.textViewClasesS}) {
            tap(main, menu).onBackPressed();
            assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        }
        tap(main, R.id.textViewReservas).onBackPressed();
        // A failed reservations load must not be reported as having no upcoming reservations.
        assertFalse(ShadowToast.showedToast("No se encontraron asistencias próximas"));
        Dialog debts = tap(main, R.id.textViewDeudas);
        // The debts dialog reports the error on opening and again on each tab that loads its own
        // list.
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        for (int tab : new int[]{R.id.btnProfileMyDeudasLessons, R.id.btnProfileMyDeudasProducts}) {
            debts.findViewById(tab).performClick();
            settle();
            assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void profileChangesShowServerErrorWhenOffline() {
        MainActivity main = openPerfil(signIn());
        pickFromGallery(main);
        // The photo uploaded while online is kept, so the offline steps can be checked against it.
        String photo = new PreferencesUser(context).getPhoto();
        backend.stop();

        Dialog form = tap(main, R.id.buttonEditPerfil);
        ((EditText) form.findViewById(R.id.edtTextNameUserUpDate)).setText("Anita");
        ((Spinner) form.findViewById(R.id.spinnerSexo)).setSelection(2);
        form.findViewById(R.id.buttonEditPerfil).performClick();
        settle();
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // A failed save leaves both the stored name and the header at "Ana".
        assertEquals("Ana", new PreferencesUser(context).getName());
        assertEquals("Ana", text(main.findViewById(R.id.textViewNamePrincipal)));

        pickFromGallery(main);
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        photoOption(main, 2);
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // Neither the failed upload nor the failed delete changes the stored photo.
        assertEquals(photo, new PreferencesUser(context).getPhoto());
    }

    @Test
    public void aboutTheApp() {
        MainActivity main = openPerfil(signIn());
        main.findViewById(R.id.textViewAcerca).performClick();
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Acerca de FITCO", about.getTitle().toString());
        // The dialog message is Info.ABOUT_APP after a leading newline.
        assertEquals("\n" + Info.ABOUT_APP, about.getMessage().toString());
    }
}
