/*
 * Handles a config result, from the cache or from another source using this callback: errors are
 * logged, and null results or results without a token are ignored. If the token in the result
 * differs from the app token, the cache is cleared and the config is not used. Otherwise the
 * result becomes the manager's config, debug mode is checked again, and queued lookups are
 * answered.
 */
package com.dortevia.sdk.managers;

import com.dortevia.sdk.CacheManager;
import com.dortevia.sdk.ConfigCallback;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class ConfigResponseHandler implements ConfigCallback {
    final ConfigManager manager;
    final String appToken;

    ConfigResponseHandler(ConfigManager manager, String appToken) {
        this.manager = manager;
        this.appToken = appToken;
    }

    @Override
    public void onResult(ExperimentData experiments, Exception error) {
        if (error != null) {
            Logger.error(StringCipher.decrypt(""), error);
            return;
        }

        if (experiments == null) {
            return;
        }

        JSONObject dat = experiments.getNestedObject();

        if (dat == null || !dat.has(StringCipher.decrypt(""))) {
            return;
        }
        try {
            String receivedToken = dat.getString(StringCipher.decrypt(""));
            // A stored config is dropped when its token differs from the current app token.
            if (receivedToken != null && !appToken.equals(receivedToken)) {
                CacheManager.getInstance().clearCache();
            } else {
                // The config must be set before the flush, or replayed lookups would be queued
                // again.
                manager.experimentConfig = experiments;
                manager.updateDebugMode(false, experiments);
                manager.flushPendingExperiments();
            }
        } catch (Exception ex) {
            Logger.error(StringCipher.decrypt(""), ex);
        }
    }
}
