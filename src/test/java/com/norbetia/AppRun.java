/*
 * Starts MainActivity under Robolectric the way the launcher would, with the NFC system feature
 * switched on first. It then takes the React instance manager from the application and registers a
 * device-event listener on the current React context that collects every OTRL_NFC_EVENT payload
 * into events. Tests fetch native modules through module and block on awaitEvent, which runs
 * queued main-looper work between polls of that list.
 */
package com.norbetia;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app started as its launcher starts it, with the events it sends to the JavaScript side. */
final class AppRun {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final ReactInstanceManager host;
    /**
     * A copy-on-write list, so the listener can add payloads while awaitEvent iterates the list
     * and removes from it without a ConcurrentModificationException.
     */
    final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    AppRun() {
        // The feature is set before buildActivity, so the activity already sees NFC as present
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        host.getCurrentReactContext().setDeviceEventListener((name, data) -> {
            if (name.equals("OTRL_NFC_EVENT")) events.add((Map<String, Object>) data);
        });
    }

    @SuppressWarnings("unchecked")
    <T> T module(String name) {
        // The cast is unchecked. A wrong T surfaces as a ClassCastException at the caller's
        // assignment.
        return (T) host.getNativeModule(name);
    }

    /** Waits for the event of that name, running the main thread's work meanwhile. */
    Map<String, Object> awaitEvent(String name) throws InterruptedException {
        // Allows 500 rounds of 10 ms sleep, about five seconds plus the idle time, before giving
        // up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Map<String, Object> event : events) {
                // Matches the payload's "name" entry, not the device event name. The first match
                // in arrival order is removed, so waiting again for the same name needs a new
                // event.
                if (name.equals(event.get("name"))) {
                    events.remove(event);
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No " + name + " event; got " + events);
    }
}
