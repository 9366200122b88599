/*
 * Timer task that calls the tracker's flush when the delay set by scheduleFlush ends.
 */
package com.dortevia.sdk.analytics;

import java.util.TimerTask;

class EventFlushTask extends TimerTask {

    final AnalyticsTracker tracker;

    EventFlushTask(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.flush();
    }
}
