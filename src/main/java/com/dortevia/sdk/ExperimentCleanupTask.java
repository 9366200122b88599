/*
 * Completing this promise also ends the session: it resets and then clears the ConfigManager
 * session, flushes analytics, logs, and only after all of that runs AsyncPromise's own completion.
 */
package com.dortevia.sdk;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.promises.AsyncPromise;

class ExperimentCleanupTask extends AsyncPromise<Object> {

    final ActivityLifecycleTracker owner;

    ExperimentCleanupTask(ActivityLifecycleTracker owner) {
        this.owner = owner;
    }

    @Override
    public void complete() {
        ConfigManager.getInstance().resetSession(StringDecoder.decrypt(""));
        ConfigManager.getInstance().clearSession();
        ConfigManager.getInstance().getAnalytics().flush();
        Logger.debug(StringDecoder.decrypt(""));
        super.complete();
    }

}
