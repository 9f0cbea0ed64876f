package com.velrera.omi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import schedule.ScheduleService;

/** Runs the app as its users do: from the launcher intent, through the intents it sends. */
final class AppRunner {

    private static HttpServer server;

    /** Points the JVM's HTTP proxy at the stubs/ schedule service, starting it once. */
    static void serviceUp() throws IOException {
        if (server == null) {
            server = ScheduleService.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Points the proxy at a port where nothing listens: the service is unreachable. */
    static void serviceDown() throws IOException {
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
        AgregarActivity.selection = new ArrayList<>();
    }

    static void save(String key, String json) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, json).commit();
    }

    static String saved(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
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

    static Activity start(Intent intent) {
        return Robolectric.buildActivity(resolve(intent), intent).setup().get();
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

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
