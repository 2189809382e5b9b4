/*
 * Robolectric tests of the store tab of the main screen. Each test signs in at one of three centre
 * rows, opens the tab through the bottom navigation, and drives its plan, subscription and product
 * lists, its search dialogs and its payment dialogs by clicking views and reading their text.
 * Every action is followed by settle() before anything is read. A purchase is checked against the
 * server's record: the app's own GetUserUnpaidsMemberships or GetUsersProducts request is run
 * again into a detached RecyclerView, and the result is compared with a list taken before the
 * purchase. Card approval is switched on through the backend and, for Kushki, through a static
 * flag that is reset in a finally block. Stopping the backend makes every later step end in a
 * server-error toast.
 */
package com.lanvaria.Layouts.Fragments.Tienda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.kushkipagos.android.Kushki;
import com.lanvaria.AppHarness;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.R;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.WebServices.Getters.GetUserUnpaidsMemberships;
import com.lanvaria.WebServices.Getters.GetUsersProducts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * signIn, settle, row, latestDialog, open, openLogin and the backend field are inherited from
 * AppHarness.
 */
public class TiendaTest extends AppHarness {

    /**
     * Every signed-in test uses this email and password, so signIn must accept them at each of the
     * three centre rows.
     */
    private static final String ANA = "ana@example.com", PW = "secret123";
    /**
     * These are row indexes passed to signIn to pick a centre, each named for the payment flow the
     * tests expect there. Reordering the centre rows breaks every test that uses these constants.
     */
    private static final int STRIPE = 0, KUSHKI = 1, PAYU = 2;

    /**
     * This is the current test's main screen. openTienda, the recreation test and the guest test
     * set it, and showTienda and invoices read it, so they must run after it is set.
     */
    private MainActivity main;

    /** Signs in at the centre of that row and opens the Tienda tab. */
    private View openTienda(int centre) {
        // This replaces main, so a second openTienda in the same test (as in
        // subscribeToRecurringPlan) moves all later lookups to the new screen.
        main = signIn(ANA, PW, centre);
        return showTienda();
    }

    private View showTienda() {
        main.findViewById(R.id.nav_tienda).performClick();
        settle();
        // The store fragment is looked up by the tag "2". If the tab is tagged differently,
        // findFragmentByTag returns null and getView throws a NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag("2").getView();
    }

    /**
     * The click is followed by settle, so a dialog or toast it opens can be read straight after.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    /**
     * Position 0 shows the plans and position 1 the products, as the tests use them. getTabAt
     * gives null for an out-of-range position, which would throw here.
     */
    private static void tab(View tienda, int position) {
        ((TabLayout) tienda.findViewById(R.id.myTabTienda)).getTabAt(position).select();
        settle();
    }

    /**
     * This overload takes the list's id under parent and hands the RecyclerView to the harness's
     * row.
     */
    private static View row(View parent, int list, int position) {
        return row((RecyclerView) parent.findViewById(list), position);
    }

    /**
     * This also reads buttons, since Button extends TextView. An id naming any other view type
     * throws ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The lookup goes through the last dialog's window decor view, so a dialog must already have
     * been shown.
     */
    private static String shown(int id) {
        return text(latestDialog().getWindow().getDecorView(), id);
    }

    /**
     * The same box searches plans or products, depending on the tab and the plan view selected. An
     * empty text gives the "Ingresa busqueda" toast.
     */
    private static void search(View tienda, String text) {
        ((EditText) tienda.findViewById(R.id.editTextFilter)).setText(text);
        click(tienda, R.id.buttonFiltrerMarket);
    }

    /** Fills the card form shown last and presses its pay button; returns the form. */
    private static Dialog payByCard(String holder, String number, String code) {
        // This settles first so that the form opened by the caller's last click is showing before
        // latestDialog picks it.
        settle();
        Dialog form = latestDialog();
        ((EditText) form.findViewById(R.id.edtTxtTitularTarjeta)).setText(holder);
        ((EditText) form.findViewById(R.id.edtTxtNumberTarjeta)).setText(number);
        ((EditText) form.findViewById(R.id.edtTxtCodeSeguridad)).setText(code);
        // Pressing pay with a field empty leaves the form open with an error on the first empty
        // field.
        form.findViewById(R.id.btnProcesarPago).performClick();
        settle();
        // The form is returned so callers can check whether it closed (success or a gateway
        // refusal) or stayed open (a decline or a server error).
        return form;
    }

    /** Plan names of the user's membership debts (0) or payments (1), read again through the app's request. */
    private List<String> invoices(int option) {
        // A fresh detached RecyclerView is the request's target, so reading the answer never
        // touches the screen's own lists.
        RecyclerView list = new RecyclerView(main);
        new GetUserUnpaidsMemberships(main, main.getSupportFragmentManager(), list, "1", option).execute();
        settle();
        List<String> plans = new ArrayList<>();
        // If the request set no adapter, the loop ends at once and an empty list is returned.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            plans.add(text(row(list, i), R.id.txtVwUnpaidsLessonName));
        }
        // The order follows the adapter, which is why assertOneMore expects the new plan at the
        // end.
        return plans;
    }

    /** Checks a list of two plans, one with months only and one with days only: the second's price, and each
     *  row's months and days once the two rows are bound to each other's plan, as rows reused on scrolling are. */
    @SuppressWarnings("unchecked")
    private static void assertPlanRows(RecyclerView list, String price) {
        // Only the second row's price is checked. The first row is used only for the months and
        // days.
        assertEquals(price, text(row(list, 1), R.id.textViewCosto));
        // Both rows must be bound. findViewHolderForAdapterPosition gives null for an unbound
        // position, and the bindViewHolder calls below would then throw.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0), second = list.findViewHolderForAdapterPosition(1);
        // The list is [first months, first days, second months, second days], for example
        // [VISIBLE, GONE, GONE, VISIBLE].
        List<Integer> before = monthsAndDays(first, second);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Binding each holder to the other's plan imitates recycling. A row's visibility must then
        // follow the new plan and not what the holder showed before.
        adapter.bindViewHolder(first, 1);
        adapter.bindViewHolder(second, 0);
        // Reading second before first lists the same plans in the same order as before. Equality
        // therefore means each row's visibility depends only on its plan: [VISIBLE, GONE, GONE,
        // VISIBLE] must come back unchanged.
        assertEquals(before, monthsAndDays(second, first));
    }

    /** The visibility of the months and the days of each of those rows. */
    private static List<Integer> monthsAndDays(RecyclerView.ViewHolder... rows) {
        // Each holder adds two entries, months first and then days, in the order the holders are
        // passed.
        List<Integer> shown = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows) {
            shown.add(row.itemView.findViewById(R.id.llMonths).getVisibility());
            shown.add(row.itemView.findViewById(R.id.llDays).getVisibility());
        }
        return shown;
    }

    /** Takes a step while the server is unreachable and checks that it told of a server error and showed no success. */
    private static void assertServerError(Runnable step) {
        // Toasts are counted first so that the step must add exactly one new toast, not merely
        // leave an old matching one as the latest.
        int toasts = ShadowToast.shownToastCount();
        step.run();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("error de servidor", ShadowToast.getTextOfLatestToast());
        // A success dialog is recognised by textViewTitleHurra, so getting null here means no
        // success dialog was the last one shown.
        assertNull(latestDialog().findViewById(R.id.textViewTitleHurra));
    }

    /**
     * This changes the caller's list: the server's answer must be the old list plus this plan at
     * its end, with nothing else changed.
     */
    private void assertOneMore(List<String> before, int option, String plan) {
        before.add(plan);
        assertEquals(before, invoices(option));
    }

    @Test
    public void browseOneTimeAndSubscriptionPlans() {
        // These strings come from the backend's seed for this centre, so changing the seed means
        // changing these assertions.
        View tienda = openTienda(STRIPE);
        View first = row(tienda, R.id.RVTiendaPagoUnico, 0);
        assertEquals("Mensual", text(first, R.id.textViewMembershipName));
        assertEquals("$250.00", text(first, R.id.textViewCosto));
        assertEquals("1", text(first, R.id.textViewCupo));
        assertEquals(View.GONE, first.findViewById(R.id.llDays).getVisibility());
        assertEquals("Trimestral", text(row(tienda, R.id.RVTiendaPagoUnico, 1), R.id.textViewMembershipName));

        // The subscription list is filled only after btnSuscripcion is clicked, so it is looked up
        // afterwards.
        click(tienda, R.id.btnSuscripcion);
        RecyclerView subscriptions = tienda.findViewById(R.id.RVTiendaSuscripcion);
        assertEquals(1, subscriptions.getAdapter().getItemCount());
        assertEquals("Suscripcion mensual", text(row(subscriptions, 0), R.id.textViewMembershipName));
    }

    @Test
    public void plansShowCentsAndEachRowItsMonthsAndDays() {
        // The PAYU centre is used because, as assertPlanRows needs, each of its lists has a
        // months-only plan and a days-only plan in its first two rows.
        View tienda = openTienda(PAYU);
        // "$1,500.50" checks the thousands separator and the two decimals at once.
        assertPlanRows(tienda.findViewById(R.id.RVTiendaPagoUnico), "$1,500.50");
        search(tienda, "a");
        assertPlanRows(latestDialog().findViewById(R.id.RVSearchMemberships), "$1,500.50");
        // The search dialog is closed before the next search, so latestDialog then gives the new
        // one.
        click(latestDialog().getWindow().getDecorView(), R.id.btnCloseMembreshipsDialog);

        click(tienda, R.id.btnSuscripcion);
        assertPlanRows(tienda.findViewById(R.id.RVTiendaSuscripcion), "$30.50");
        search(tienda, "sur");
        assertPlanRows(latestDialog().findViewById(R.id.RVSearchMemberships), "$30.50");
        click(latestDialog().getWindow().getDecorView(), R.id.btnCloseMembreshipsDialog);
        // A search for a plan's full name must still match that plan alone.
        search(tienda, "Semanal Sur");
        RecyclerView found = latestDialog().findViewById(R.id.RVSearchMemberships);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Semanal Sur", text(row(found, 0), R.id.textViewMembershipName));
    }

    @Test
    public void storePagesShowAfterTheMainScreenIsRecreated() {
        // signIn() is used here only for its Intent. The screen is built from that Intent through
        // an ActivityController so that recreate() can be driven.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, signIn().getIntent()).setup();
        settle();
        // recreate() replaces the activity, so main must hold the new instance before showTienda
        // looks up its fragment.
        main = screen.recreate().get();
        View tienda = showTienda();
        assertEquals("Mensual", text(row(tienda, R.id.RVTiendaPagoUnico, 0), R.id.textViewMembershipName));
    }

    @Test
    public void browseProducts() {
        View tienda = openTienda(STRIPE);
        // Tab 1 holds the product list.
        tab(tienda, 1);
        RecyclerView products = tienda.findViewById(R.id.tiendaProductos);
        assertEquals(2, products.getAdapter().getItemCount());
        View towel = row(products, 1);
        assertEquals("Toalla", text(towel, R.id.textViewProducto));
        assertEquals("Accesorios", text(towel, R.id.textViewCategoryD));
        // The buy button shows the price and the label on two lines. A whole-number price shows no
        // decimals here, unlike the plan prices above.
        assertEquals("$10\nCOMPRAR", text(towel, R.id.btnComprarProductos));
    }

    @Test
    public void searchMembershipsByText() {
        View tienda = openTienda(STRIPE);
        search(tienda, "");
        assertEquals("Ingresa busqueda", ShadowToast.getTextOfLatestToast());
        search(tienda, "tri");
        RecyclerView found = latestDialog().findViewById(R.id.RVSearchMemberships);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Trimestral", text(row(found, 0), R.id.textViewMembershipName));
        click(latestDialog().getWindow().getDecorView(), R.id.btnCloseMembreshipsDialog);

        // In the subscription view the box searches subscription plans only, so "tri", which found
        // a one-time plan above, finds nothing.
        click(tienda, R.id.btnSuscripcion);
        search(tienda, "tri");
        assertEquals("No se encontraron membresías de subscripción", ShadowToast.getTextOfLatestToast());
        search(tienda, "mens");
        // The dialog title tells which list was searched.
        assertEquals("Suscripción", shown(R.id.tvTitle));
        assertEquals("Suscripcion mensual", text(row(latestDialog().getWindow().getDecorView(), R.id.RVSearchMemberships, 0),
                R.id.textViewMembershipName));
    }

    @Test
    public void searchProductsByText() {
        View tienda = openTienda(STRIPE);
        tab(tienda, 1);
        // On tab 1 the filter searches products, and the results appear in RVSearchProducts.
        search(tienda, "toa");
        RecyclerView found = latestDialog().findViewById(R.id.RVSearchProducts);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Toalla", text(row(found, 0), R.id.textViewProducto));
        click(latestDialog().getWindow().getDecorView(), R.id.btnCloseProductsDialog);
        // A search with no match gives a toast.
        search(tienda, "zzz");
        assertEquals("No se encontraron productos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payOneTimePlanOnSiteLeavesADebt() {
        View tienda = openTienda(STRIPE);
        // Option 0 lists the membership debts. An on-site purchase records a membership that is
        // not yet paid, so it must show up there.
        List<String> debts = invoices(0);
        row(tienda, R.id.RVTiendaPagoUnico, 1).performClick();
        // Choosing physical payment and confirming it completes the purchase without any card
        // form.
        latestDialog().findViewById(R.id.rdbPhysicalPayment).performClick();
        click(latestDialog().getWindow().getDecorView(), R.id.btnChoosePaymentMethod);
        assertEquals("Tu compra se ha realizado con éxito", shown(R.id.textViewInfoDialogRequest));
        assertOneMore(debts, 0, "Trimestral");
    }

    @Test
    public void payOneTimePlanThroughKushki() {
        View tienda = openTienda(KUSHKI);
        // Option 1 lists the memberships that have a payment.
        List<String> paid = invoices(1);
        row(tienda, R.id.RVTiendaPagoUnico, 0).performClick();
        Dialog form = payByCard("Ana Perez", "4242424242424242", "123");
        // Without approval the card payment is refused: the form closes, an error dialog shows,
        // and the list of payments stays the same.
        assertFalse(form.isShowing());
        assertEquals("Card not charged: no payment gateway on this machine", shown(R.id.textViewInfoDialogRequestBad));
        assertEquals(paid, invoices(1));

        // Both the static Kushki flag and the backend must approve. The flag is reset in finally
        // so that a failing step cannot leave approval on.
        Kushki.setApproveForTests(true);
        backend.approveCardPayments(true);
        try {
            row(tienda, R.id.RVTiendaPagoUnico, 0).performClick();
            payByCard("Ana Perez", "4242424242424242", "123");
        } finally {
            Kushki.setApproveForTests(false);
        }
        assertEquals("tu compra ha sido exitosa", shown(R.id.textViewInfoDialogRequest));
        assertOneMore(paid, 1, "Mensual Norte");
    }

    @Test
    public void payOneTimePlanThroughStripeDeclinedThenApproved() {
        View tienda = openTienda(STRIPE);
        List<String> paid = invoices(1);
        row(tienda, R.id.RVTiendaPagoUnico, 0).performClick();
        // At this centre a payment-method dialog comes first. Confirming it without picking an
        // option leads to the card form.
        click(latestDialog().getWindow().getDecorView(), R.id.btnChoosePaymentMethod);
        Dialog form = payByCard("Ana Perez", "4242424242424242", "123");
        assertEquals("Tarjeta rechazada", shown(R.id.textViewInfoDialogRequestBad));
        // A decline leaves the form open with its fields filled, so the same form is submitted
        // again below.
        assertTrue(form.isShowing());

        backend.approveCardPayments(true);
        // Only the pay button is pressed again, because the fields still hold what payByCard
        // typed.
        click(form.getWindow().getDecorView(), R.id.btnProcesarPago);
        assertEquals("tu compra ha sido exitosa", shown(R.id.textViewInfoDialogRequest));
        assertFalse(form.isShowing());
        assertOneMore(paid, 1, "Mensual");
    }

    @Test
    public void payPlanAndBuyProductThroughPayU() {
        View tienda = openTienda(PAYU);
        List<String> paid = invoices(1);
        // Approval is set before the row click, so the first attempt succeeds. At this centre the
        // row click leads straight to the card form.
        backend.approveCardPayments(true);
        row(tienda, R.id.RVTiendaPagoUnico, 0).performClick();
        payByCard("Ana Perez", "4242424242424242", "123");
        assertEquals("tu compra ha sido exitosa", shown(R.id.textViewInfoDialogRequest));
        assertOneMore(paid, 1, "Pase semanal");

        tab(tienda, 1);
        // A product is bought through the same card form as a plan.
        row(tienda, R.id.tiendaProductos, 0).findViewById(R.id.btnComprarProductos).performClick();
        payByCard("Ana Perez", "4242424242424242", "123");
        assertEquals("tu compra ha sido exitosa", shown(R.id.textViewInfoDialogRequest));
        RecyclerView bought = new RecyclerView(main);
        new GetUsersProducts(main, main.getSupportFragmentManager(), bought, "1").execute();
        settle();
        // The last bought product is the one checked, so purchases already in the seed do not
        // matter.
        assertEquals("Guantes", text(row(bought, bought.getAdapter().getItemCount() - 1), R.id.textViewNameProduct));

        // From here on every request fails, so buying the same product must end in exactly one
        // server-error toast.
        backend.stop();
        row(tienda, R.id.tiendaProductos, 0).findViewById(R.id.btnComprarProductos).performClick();
        assertServerError(() -> payByCard("Ana Perez", "4242424242424242", "123"));
    }

    @Test
    public void stripeCentreTellsOfAServerErrorWhenTheServerIsUnreachable() {
        View tienda = openTienda(STRIPE);
        // The backend is stopped after the lists have loaded, so only the steps below fail.
        backend.stop();
        assertServerError(() -> search(tienda, "tri"));
        assertServerError(() -> {
            row(tienda, R.id.RVTiendaPagoUnico, 1).performClick();
            latestDialog().findViewById(R.id.rdbPhysicalPayment).performClick();
            click(latestDialog().getWindow().getDecorView(), R.id.btnChoosePaymentMethod);
        });
        // Row 0 takes the card path, while row 1 above took the on-site path.
        row(tienda, R.id.RVTiendaPagoUnico, 0).performClick();
        click(latestDialog().getWindow().getDecorView(), R.id.btnChoosePaymentMethod);
        Dialog form = latestDialog();
        assertServerError(() -> payByCard("Ana Perez", "4242424242424242", "123"));
        // After a server error the card form stays open, keeping what was typed.
        assertTrue(form.isShowing());
        tab(tienda, 1);
        assertServerError(() -> search(tienda, "toa"));
    }

    @Test
    public void payUCentreTellsOfAServerErrorWhenTheServerIsUnreachable() {
        // The backend is stopped before the tab opens, so the first load of plans and products
        // already fails.
        main = signIn(ANA, PW, PAYU);
        backend.stop();
        View tienda = showTienda();
        // A failed load must show only the server error, not the toasts meant for an empty list.
        assertTrue(ShadowToast.showedToast("error de servidor"));
        assertFalse(ShadowToast.showedToast("No se encontraron membresías normales"));
        assertFalse(ShadowToast.showedToast("No se encontraron productos disponibles"));
        // Switching to subscriptions loads again, and must fail again with one toast.
        assertServerError(() -> click(tienda, R.id.btnSuscripcion));
    }

    @Test
    public void kushkiCentreTellsOfAServerErrorWhenTheServerIsUnreachable() {
        View tienda = openTienda(KUSHKI);
        // Subscriptions are loaded while the server is still up, because the row clicked below
        // must exist.
        click(tienda, R.id.btnSuscripcion);
        // Dialogs shown so far are counted so that only those opened after the stop are checked at
        // the end.
        int opened = ShadowDialog.getShownDialogs().size();
        backend.stop();
        // Approval is on so that the failure comes from the unreachable server and not from a card
        // refusal.
        Kushki.setApproveForTests(true);
        try {
            row(tienda, R.id.RVTiendaSuscripcion, 0).performClick();
            assertServerError(() -> payByCard("Ana Perez", "4242424242424242", "123"));
            tab(tienda, 1);
            row(tienda, R.id.tiendaProductos, 0).findViewById(R.id.btnComprarProductos).performClick();
            assertServerError(() -> payByCard("Ana Perez", "4242424242424242", "123"));
        } finally {
            Kushki.setApproveForTests(false);
        }
        // Nothing, not even a progress dialog, is left blocking the screen.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(opened, dialogs.size())) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void kushkiRefusalIsShownWhateverTheLogRequestAnswers() {
        View tienda = openTienda(KUSHKI);
        FitcoApp.preUrl = backend.preUrl() + "gone/"; // the payment log request now answers 404
        // The refusal message must still be shown when the log request answers with an error.
        row(tienda, R.id.RVTiendaPagoUnico, 0).performClick();
        payByCard("Ana Perez", "4242424242424242", "123");
        assertEquals("Card not charged: no payment gateway on this machine", shown(R.id.textViewInfoDialogRequestBad));
    }

    @Test
    public void subscribeToRecurringPlan() {
        View tienda = openTienda(PAYU);
        click(tienda, R.id.btnSuscripcion);
        row(tienda, R.id.RVTiendaSuscripcion, 0).performClick();
        // The PAYU centre has no recurring payment, so clicking a subscription row only gives this
        // toast.
        assertEquals("El centro no cuenta con pago recurrente", ShadowToast.getTextOfLatestToast());

        // Signing in again at the Stripe centre replaces both main and the store view.
        tienda = openTienda(STRIPE);
        List<String> paid = invoices(1);
        click(tienda, R.id.btnSuscripcion);
        row(tienda, R.id.RVTiendaSuscripcion, 0).performClick();
        // Approval is set after the row click but before pay, since the card is approved only when
        // the payment request arrives.
        backend.approveCardPayments(true);
        payByCard("Ana Perez", "4242424242424242", "123");
        assertEquals("tu compra ha sido exitosa", shown(R.id.textViewInfoDialogRequest));
        assertOneMore(paid, 1, "Suscripcion mensual");
    }

    @Test
    public void cardFormAsksForHolderNumberAndCode() {
        View tienda = openTienda(STRIPE);
        row(tienda, R.id.RVTiendaPagoUnico, 0).performClick();
        click(latestDialog().getWindow().getDecorView(), R.id.btnChoosePaymentMethod);
        Dialog form = payByCard("", "", "");
        assertEquals("Ingresa el titular de la tarjeta", ((EditText) form.findViewById(R.id.edtTxtTitularTarjeta)).getError().toString());
        // Filling the fields one at a time moves the error to the next empty field: holder, then
        // number, then code.
        payByCard("Ana Perez", "", "");
        assertEquals("Ingresa el número de la tarjeta", ((EditText) form.findViewById(R.id.edtTxtNumberTarjeta)).getError().toString());
        payByCard("Ana Perez", "4242424242424242", "");
        assertEquals("Ingresa el código de seguridad", ((EditText) form.findViewById(R.id.edtTxtCodeSeguridad)).getError().toString());
        assertTrue(form.isShowing());
    }

    @Test
    public void guestChoosingOnlinePaymentIsAskedToRegister() {
        ActivityLogin login = openLogin();
        // startI enters without signing in. The visit card of the first branch in the branch
        // dialog then starts the main screen.
        login.findViewById(R.id.startI).performClick();
        settle();
        row(latestDialog().findViewById(R.id.recyclerVwListBranchOffice), 0).findViewById(R.id.cardVwCellItemVisita).performClick();
        settle();
        // Robolectric only records activities that are started, so the recorded Intent is opened
        // by hand.
        main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
        View tienda = showTienda();
        row(tienda, R.id.RVTiendaPagoUnico, 0).performClick();
        // Choosing online payment as a guest gives a dialog that offers to register.
        latestDialog().findViewById(R.id.rdbOnlinePayment).performClick();
        click(latestDialog().getWindow().getDecorView(), R.id.btnChoosePaymentMethod);
        assertEquals("Esta opción es solo para usuarios registrados", shown(R.id.textViewSent));

        latestDialog().findViewById(R.id.buttonReg).performClick();
        // buttonReg must start ActivityLogin from the main screen.
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
