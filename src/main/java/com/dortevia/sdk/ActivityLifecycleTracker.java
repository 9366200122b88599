/*
 * Tracks each Activity of the app for analytics and experiment handling once register has hooked
 * an instance into the Application's lifecycle callbacks. On start it records the activity as
 * current in ConfigManager, points OverlayManager at its root view, begins a timed event and
 * stores a start time, which onActivityStopped turns into a reported duration. On pause it fetches
 * config, turns shake listening off and starts a delayed Promise chaining an
 * ExperimentCleanupTask. On resume it cancels that Promise and turns shake listening back on, and
 * destroying the current activity also cancels it. The start-time map and the pending Promise are
 * the only state shared between callbacks.
 */
package com.dortevia.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.OverlayManager;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.promises.Promise;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {


    /**
     * Keyed by simple class name, so two live instances of one Activity class share an entry and a
     * second start overwrites the first one's time.
     */
    private Map<String, Long> activityStartTimes = new HashMap<String, Long>();
    /**
     * Starts as an unstarted Promise, so the cancel calls in onActivityResumed and
     * onActivityDestroyed have an object to act on before any pause.
     */
    private Promise<Object> pendingTask = new Promise<Object>();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void register(Context context) {
        // When either check fails nothing is registered and the config is not enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                context.getApplicationContext() instanceof Application) {


            ((Application) context.getApplicationContext())
                    .registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());


            // Enabled only after the callbacks are registered.
            ConfigManager.getInstance().setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug(StringDecoder.decrypt("") + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug(StringDecoder.decrypt("") + activity.getClass().getSimpleName());

        // Compares against the activity stored by the latest onActivityStarted; only then is the
        // delayed task cancelled and the event sent.
        if (ConfigManager.getInstance().getCurrentActivity().equals(activity)) {
            pendingTask.cancel();
            // We know our current Activity was destroyed here.
            ConfigManager.getInstance()
                    .getAnalytics()
                    .trackEvent(StringDecoder.decrypt(""));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(StringDecoder.decrypt(""));

        // Schedule the follow-up task for 800ms later; a resume cancels it.
        pendingTask = new Promise<Object>();
        // The cleanup task gets this tracker and is chained before start, so it runs when the
        // timer fires.
        pendingTask.then(new ExperimentCleanupTask(this));
        ConfigManager.getInstance().fetchConfig(null, null);
        // The Promise is replaced before it starts, so the cancel in a later resume reaches this
        // timer and not an older one.
        pendingTask.start(800);
        ConfigManager.getInstance().setShakeListening(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(StringDecoder.decrypt("") + activity.getClass().getSimpleName());

        // Cancel any timer that was set up from previous calls to onPause().
        pendingTask.cancel();
        // Shake listening is on only between a resume and the next pause.
        ConfigManager.getInstance().setShakeListening(true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(StringDecoder.decrypt(""));

        String activityName = activity.getClass().getSimpleName();

        ConfigManager.getInstance().getAnalytics().trackTimedEvent(StringDecoder.decrypt(""),
                activityName, null);

        // Read and removed again by reportDuration when this activity stops.
        activityStartTimes.put(activityName, System.currentTimeMillis());

        ConfigManager.getInstance().setCurrentActivity(activity);

        // Each start replaces the overlay container with the newest activity's root view.
        OverlayManager.getInstance().setContainer((ViewGroup) activity.findViewById(android.R.id.content).getRootView());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug(StringDecoder.decrypt(""));

        String activityName = activity.getClass().getSimpleName();

        ConfigManager.getInstance().getAnalytics().trackTimedEvent(StringDecoder.decrypt(""),
                activityName, null);

        reportDuration(activityName);
    }

    /**
     * Subtracts the stored start time from now, removes the entry and logs minutes and leftover
     * seconds; for example 125000 ms gives 2 minutes and 125 - 120 = 5 seconds. Removing the entry
     * sends a second stop without a new start to the else branch, so no duration is reported
     * twice.
     */
    private void reportDuration(String className) {
        if (activityStartTimes.containsKey(className)) {
            Long timeDiff = System.currentTimeMillis() - activityStartTimes.get(className);
            activityStartTimes.remove(className);
            Logger.debug(StringDecoder.decrypt("") + String.format(StringDecoder.decrypt(""),
                    TimeUnit.MILLISECONDS.toMinutes(timeDiff),
                    TimeUnit.MILLISECONDS.toSeconds(timeDiff) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeDiff))));
            ConfigManager.getInstance().getAnalytics().trackTimedEvent(StringDecoder.decrypt(""),
                    timeDiff, null);
        } else {
            Logger.debug(StringDecoder.decrypt(""));
        }
    }
}
