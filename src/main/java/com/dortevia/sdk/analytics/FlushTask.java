/*
 * Timer task that clears the uploader's scheduled flag, then runs its flush.
 */
package com.dortevia.sdk.analytics;

import java.util.TimerTask;

class FlushTask extends TimerTask{

    final AnalyticsUploader owner;

    FlushTask(AnalyticsUploader owner){
        this.owner = owner;
    }

    @Override
    public void run(){
        owner.scheduled = false;
        owner.flush();
    }
}
