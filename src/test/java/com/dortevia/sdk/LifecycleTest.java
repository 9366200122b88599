/*
 * Robolectric tests of ActivityLifecycleTracker, which setUp registers on the application. One
 * test drives an Activity through its lifecycle and counts the queued analytics events. Another
 * checks that the shake detector is registered only while an activity is resumed. The last checks
 * that a resume soon after a pause cancels the delayed post-pause work.
 */
package com.dortevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;

import com.dortevia.sdk.analytics.AnalyticsTracker;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.ShakeDetector;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigManager manager;
    private List<?> events;

    @Before
    public void setUp() {
        manager = SdkHost.install(app, false);
        // The pending list object is read once by reflection, so later sizes include events added
        // after setUp.
        events = (List<?>) SdkHost.get(manager.getAnalytics(), "pendingEvents");
        ActivityLifecycleTracker.register(app);
    }

    @After
    public void tearDown() {
        SdkHost.reset();
    }

    @Test
    public void activitiesAreTrackedAndTheSessionIsResetAfterAPause() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), manager.getCurrentActivity());
        // setup runs create, start and resume, and by then one event is queued.
        assertEquals(1, events.size());

        controller.pause();
        // Pausing alone adds no event; advancing the main looper 800 ms runs the delayed work
        // posted on pause, which queues the second event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(2, events.size());

        controller.stop();
        // Stop adds two events, making four, and destroy adds one more, making five.
        assertEquals(4, events.size());
        controller.destroy();
        assertEquals(5, events.size());
    }

    @Test
    public void shakesAreListenedToOnlyWhileAnActivityIsResumed() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShakeDetector detector = new ShakeDetector();
        SdkHost.set(detector, "sensorManager", sensors); // init asks for it by a hidden name
        SdkHost.set(manager, "shakeDetector", detector);
        detector.registerListener();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The detector is registered as a sensor listener on resume, removed on pause, and
        // registered again on resume.
        assertTrue(shadowOf(sensors).hasListener(detector));
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(detector));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(detector));
    }

    @Test
    public void aResumeCancelsTheCleanup() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        controller.pause();
        // 500 ms is short of the delay that the first test needed 800 ms to pass. The resume
        // cancels the delayed work, so two more seconds of idling still leave a single event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, events.size());
    }
}
