/*
 * Base for the Robolectric aging tests. It launches the main screen as the launcher would and
 * presses start. It reads and writes the stored selections and results, and polls for conditions
 * that background timers set. Subclasses inherit the cleanup after each test, which stops items
 * whose state lives in static fields.
 */
package com.example.adingtest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and waits for the timers that the tests run on. */
abstract class AgingTestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, with the camera permission that it asks for already granted. */
    static ActivityController<AdingTestMainActivity> launchMain() {
        // Granted before the activity is built, so the check it makes while being created already
        // passes.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(AdingTestMainActivity.class).setup();
    }

    static void start(Activity main) {
        main.findViewById(R.id.btn_start).performClick();
    }

    static int result(String key) {
        return SharedDataPreference.getRunData(context(), key);
    }

    static void select(String key) {
        SharedDataPreference.writeSelectData(context(), key, true);
    }

    /** Lets the real timer threads tick while the main looper and its clock go on. */
    static void waitFor(BooleanSupplier done) {
        // Gives up after 20 seconds. Each pass sleeps 20 ms of real time, then advances the main
        // looper's clock by 20 ms, so handler work posted by the timers runs roughly in step with
        // them.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static Intent nextStarted() {
        // Each call takes the next recorded start off the queue and returns null once none are
        // left.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The items keep their state in static fields, so a test leaves none running; the chains
     * that the tests start run sleep to its end.
     */
    @After
    public void stopItems() {
        Receiver.stopReceiver();
        Vibrate.stopVib();
        SharedDataPreference.CleanCompleteFlag(context());
    }
}
