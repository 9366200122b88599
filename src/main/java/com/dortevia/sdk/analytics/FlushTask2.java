package com.dortevia.sdk.analytics;

import java.util.TimerTask;

class FlushTask2 extends TimerTask {

    final AnalyticsTracker tracker;

    FlushTask2(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.flush();
    }
}
