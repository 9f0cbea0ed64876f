package com.velrera.omi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import schedule.ScheduleService;

/** Runs the app as its users do: from the launcher intent, through the intents it sends. */
final class AppRunner {

    /**
     * Started once and kept for the whole JVM; each test only points the proxy at it.
     */
    private static HttpServer server;
    /**
     * AsyncTask work queued by the overridden executor; it runs only inside waitFor.
     */
    private static final List<Runnable> backgroundWork = new ArrayList<>();

    /** Points the JVM's HTTP proxy at the stubs/ schedule service, starting it once. */
    static void serviceUp() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = ScheduleService.start(0);
        }
        // Java's HTTP client routes plain HTTP through these properties, so every request reaches
        // the local service whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Points the proxy at a port where nothing listens: the service is unreachable. */
    static void serviceDown() throws IOException {
        // The socket is closed on leaving the block, so nothing listens on that port and
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    /** The app keeps its state in statics that outlive a test; empty them as a new process would. */
    static void reset() {
        MainActivity.time = "";
        MainActivity.major = "";
        MainActivity.pensum = "";
        MainActivity.cycle = "";
        MainActivity.color = 0;
        MainActivity.blur = 0;
        MainActivity.userData.clear();
        // A new list, not clear(), because tests also replace this list with their own.
        AgregarActivity.selection = new ArrayList<>();
        // Background work waits for waitFor, as a request waits for the network while the screen
        // finishes opening.
        backgroundWork.clear();
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
    }

    static void save(String key, String json) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, json).commit();
    }

    static String saved(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /** A selected section as the add-courses screen saves it: hours and rooms in pairs. */
    static String entry(String course, String section, String... hoursAndRooms) {
        // Six hour/room slots; slots past the given pairs are empty, and only a non-empty hour
        // gets its "course (room)" text. hoursAndRooms must come in pairs: an odd count throws.
        // Example: entry("X", "1", "Lunes: 07:00-08:30", "A-101") sets firstText to "X (A-101)"
        // and leaves second to sixth empty.
        String[] ordinals = {"first", "second", "third", "fourth", "fifth", "sixth"};
        Map<String, String> entry = new HashMap<>();
        entry.put("course", course);
        entry.put("section", section);
        entry.put("professor", "");
        for (int i = 0; i < ordinals.length; i++) {
            String hour = 2 * i < hoursAndRooms.length ? hoursAndRooms[2 * i] : "";
            String room = 2 * i < hoursAndRooms.length ? hoursAndRooms[2 * i + 1] : "";
            entry.put(ordinals[i] + "Hour", hour);
            entry.put(ordinals[i] + "Room", room);
            if (!hour.isEmpty()) {
                entry.put(ordinals[i] + "Text", course + " (" + room + ")");
            }
        }
        return new Gson().toJson(entry);
    }

    static Map<String, String> fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
    }

    /** The showing dialog that holds the view, with the given text in it when one is given. */
    static Dialog dialog(int viewId, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(viewId);
            // Dialogs shown earlier may already be dismissed, so only a showing one counts. When
            // text is given, the view must be a TextView.
            if (dialog.isShowing() && view != null && (text == null || ((TextView) view).getText().toString().equals(text))) {
                return dialog;
            }
        }
        return null;
    }

    static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /** Saves a shift's user data and selection, opens its schedule from home and lets it load. */
    static ActivityController<? extends Activity> openSchedule(String time, String major, String pensum, String cycle, String... selection) {
        // Any shift other than "Matutina" uses the evening keys.
        String key = time.equals("Matutina") ? "morning" : "evening";
        // Built by concatenation, so the values must hold no quotes or backslashes.
        save(key + "Data", "{\"time\":\"" + time + "\",\"major\":\"" + major + "\",\"pensum\":\"" + pensum + "\",\"cycle\":\"" + cycle + "\"}");
        // No selection gives "[]".
        save(key + "Selection", "[" + String.join(",", selection) + "]");
        MainActivity home = launch();
        home.findViewById(time.equals("Matutina") ? R.id.buttonMatutina : R.id.buttonVespertina).performClick();
        ActivityController<? extends Activity> schedule = controller(next(home));
        settle();
        return schedule;
    }

    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (MainActivity) start(launcher);
    }

    /** The activity that the manifest resolves the intent to. */
    static Class<? extends Activity> resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        try {
            return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static ActivityController<? extends Activity> controller(Intent intent) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(resolve(intent), intent).setup();
    }

    static Activity start(Intent intent) {
        return controller(intent).get();
    }

    /** The intent that the activity started last. */
    static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Starts the activity that the given one asked for last. */
    static Activity follow(Activity from) {
        return start(next(from));
    }

    /** Lets background work run until no loading dialog shows. */
    static void settle() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Each task gets its own thread so it can block on the network while the main looper
            // keeps turning; clearing means each task runs once.
            backgroundWork.forEach(work -> new Thread(work).start());
            backgroundWork.clear();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the paused main looper, delivering results posted back from the background
            // threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last round posted before the condition held.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
