package com.obnora.gotips;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnora.gotips.preferences.AppKey;
import com.obnora.gotips.preferences.SessionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Each test runs against the backend stand-in (stubs/backend), started fresh from its data file,
 * and with an empty session.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private Process backend;

    @Before
    public void startBackend() throws IOException {
        startBackend("stubs/backend/data.tsv");
        Context context = RuntimeEnvironment.getApplication();
        SessionPreferences.getInstance(context).setContext(context);
    }

    protected void startBackend(String dataFile) throws IOException {
        backend = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/backend/Backend.java", dataFile).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
        if (line == null || !line.startsWith("Backend listening")) {
            backend.destroy();
            throw new IllegalStateException("The backend stand-in did not start: " + line);
        }
    }

    @After
    public void stopBackend() throws InterruptedException {
        backend.destroy();
        backend.waitFor();
    }

    protected static SessionPreferences session() {
        return SessionPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A signed-in session of a user of the data file. */
    protected static void signIn(String email, String auth, String id) {
        session().setUserPrefs(AppKey.userLoggedEmail, email);
        session().setUserPrefs(AppKey.userLoggedAuth, auth);
        session().setUserPrefs(AppKey.userLoggedId, id);
        session().setSigned(true);
    }

    /** Starts the app and waits for the free tips, as MainActivity opens on them. */
    protected static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitForList(activity);
        return activity;
    }

    /** Taps a button of the bar; a screen with a list is waited for. */
    protected static void show(MainActivity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForList(activity);
    }

    /** The screen that MainActivity's container shows. */
    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Pulls the screen's list down, as a user does to reload it. */
    protected static void pullToRefresh(MainActivity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeLayout))).onRefresh();
    }

    protected static void waitForList(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.liste);
        if (list != null) {
            await(() -> list.getAdapter().getCount() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out the rows
        }
    }

    /** Idles the main looper, where Volley delivers its answers, until done holds (10 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("No answer from the backend stand-in in time");
        }
    }
}
