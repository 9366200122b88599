package com.dortevia.sdk;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.promises.AsyncPromise;

class ExperimentCleanupTask extends AsyncPromise<Object> {

    final com.dortevia.sdk.ActivityLifecycleTracker owner;

    ExperimentCleanupTask(com.dortevia.sdk.ActivityLifecycleTracker owner) {
        this.owner = owner;
    }

    @Override
    public void complete() {
        ConfigManager.getInstance().getSessionManager().resetSession(CacheWriteTask.DorteviaCodeExperimentListener.decrypt(""));
        ConfigManager.getInstance().getSessionManager().clearSession();
        ConfigManager.getInstance().getSessionManager().getEventManager().flush();
        Logger.debug(CacheWriteTask.DorteviaCodeExperimentListener.decrypt(""));
        super.complete();
    }

}
