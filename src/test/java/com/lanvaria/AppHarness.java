/*
 * Base for the app's Robolectric tests: before each test it starts a Backend on a free port,
 * points FitcoApp's base and terms URLs at it, sends AsyncTask work through one counted background
 * thread, drops Picasso's singleton and initializes Firebase if needed; after each test it stops
 * the backend. Tests drive screens through openLogin, signIn, open and row, and call settle after
 * each tap so the main looper and background requests have drained before they assert. PENDING is
 * the state the AsyncTask executor and settle share: settle returns only when it is zero and the
 * looper is idle, or after 20 seconds.
 */
package com.lanvaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.backend.Backend;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app under Robolectric against the backend stand-in in stubs/backend, doing only the host's part:
 * Firebase init, the push token service ({@link ShadowFirebaseInstanceId}) and the connectivity probe's route
 * to this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseInstanceId.class)
public abstract class AppHarness {

    /** AsyncTask work runs one task at a time on a background thread, as execute() does, but counted. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /**
     * Counts AsyncTask jobs handed to WORKER and not yet finished; it is raised on the submitting
     * thread before queuing, so settle never sees zero between submission and start.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();

    /**
     * A new one is started for each test, and tests read from it what the app sent, such as
     * registered devices.
     */
    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, so each test's backend gets its own address.
        backend = Backend.start(0);
        backend.routeProbe();
        // The app's requests are built from these static fields, so setting them before any
        // activity starts sends every request to this test's backend; a test that overwrites
        // preUrl affects only itself, because the next @Before sets it again.
        FitcoApp.preUrl = backend.preUrl();
        FitcoApp.termAndConditions = backend.preUrl() + "terms-and-conditions";
        // Replaces the executor of Robolectric's paused AsyncTask shadow; the count is lowered in
        // finally, so a task that throws still reaches zero and settle does not wait out its full
        // 20 seconds.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            PENDING.incrementAndGet();
            WORKER.execute(() -> {
                try {
                    task.run();
                } finally {
                    PENDING.decrementAndGet();
                }
            });
        });
        // Picasso keeps one instance, with its own threads, for the whole JVM: each test gets a new one, so
        // that work a finished test left on them does not reach the next test.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // The guard skips initializeApp when an app is already registered for this context.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    @After
    public void stopBackend() {
        // Stopping after each test frees the backend's port and threads before the next test
        // starts its own.
        backend.stop();
    }

    /** Runs the main looper until the app's requests and what their results start are done. */
    public static void settle() {
        // Wall-clock deadline of 20 seconds; if work never ends the loop simply exits and the test
        // fails later on the missing result, not here.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the main looper so far, including results that finished
            // background tasks posted; a result may start new tasks, so the loop repeats until
            // both sides are quiet.
            shadowOf(Looper.getMainLooper()).idle();
            // Both checks are needed: a task may still be running while the looper is empty, or
            // may have just posted its result.
            if (PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                // A short pause lets the worker thread progress without a busy spin.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for the app's delayed posts, then settles. */
    public static void settle(long millis) {
        // Advances the paused looper's clock, so delayed posts fall due; for example settle(3000)
        // runs a post delayed by 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Opens the login screen, as the splash does without a stored user. */
    protected ActivityLogin openLogin() {
        // setup runs create, start and resume; settle then lets the requests those callbacks
        // started finish.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        settle();
        return login;
    }

    /** Signs in through the login form, picks the centre at that position and opens the main screen it starts. */
    protected MainActivity signIn(String email, String password, int centre) {
        ActivityLogin login = openLogin();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The submit tap starts the login request; once it settles, its result shows a dialog
        // listing centres.
        login.findViewById(R.id.startN).performClick();
        settle();
        RecyclerView centres = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerVwListBranchOffice);
        row(centres, centre).findViewById(R.id.cardVwCellItemVisita).performClick();
        settle();
        // Robolectric records the started intent instead of launching it, so the harness reads it
        // from the login activity and builds MainActivity from it.
        return open(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    protected MainActivity signIn() {
        return signIn("ana@example.com", "secret123", 0);
    }

    /** Starts the activity that an intent names, as the system would, and lets its requests finish. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once when nothing was started or another activity was, naming what came instead
        // of building the wrong screen.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lays the list out, as a shown screen does, and returns the row at that position. */
    public static View row(RecyclerView list, int position) {
        // A RecyclerView makes no rows until laid out: it is measured 1080 wide exactly and up to
        // 1920 tall, then laid out at the measured height, so only rows that fit get a view holder
        // and a row beyond them gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // The message gives the item count, or 0 when no adapter is set.
            throw new AssertionError("no row " + position + " of " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()));
        }
        return holder.itemView;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
