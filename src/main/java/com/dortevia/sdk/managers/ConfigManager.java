/*
 * Keeps one shared SDK state per process: start builds the device, network and analytics helpers,
 * reads the startup options, picks the request environment, then loads the cached config and asks
 * the network for a fresh one. ConfigResponseHandler later sets experimentConfig, and
 * getExperimentVariation uses it to choose a variation for an experiment key and report the choice
 * through a listener and an analytics event. Lookups made before any config arrives wait in
 * pendingExperiments and run again once a config is set. In debug mode a shake posts the debugger
 * dialog to the main thread, unless a dialog is already open.
 */
package com.dortevia.sdk.managers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dortevia.sdk.ActivityLifecycleTracker;
import com.dortevia.sdk.CacheManager;
import com.dortevia.sdk.DorteviaCodeExperimentListener;
import com.dortevia.sdk.analytics.AnalyticsTracker;
import com.dortevia.sdk.datatypes.DeviceInfo;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.datatypes.SafeJsonObject;
import com.dortevia.sdk.network.NetworkManager;
import com.dortevia.sdk.network.RequestType;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.DorteviaUtils;
import com.dortevia.sdk.utils.UiUtils;
import com.dortevia.sdk.utils.promises.Promise;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConfigManager implements ShakeListener {
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance returns
     * this one object on every call.
     */
    private static final ConfigManager instance = new ConfigManager();

    // Promised pieces that may not be available
    // until they've been initialized.
    private NetworkManager networkClient = null;
    private DeviceInfo dataStore = null;
    private AnalyticsTracker analyticsTracker = null;
    private String appToken = null;
    /**
     * Package-private and read through isDebugMode; updateDebugMode sets it from the app's
     * debuggable flag unless a startup option has set it.
     */
    boolean debugMode = false;
    private boolean lifecycleHooksDisabled = false;

    /**
     * Becomes true after the first start that gets past the argument and permission checks, so the
     * flag-based debug setup runs only once.
     */
    private boolean initialized = false;
    private boolean enabled = true;
    /**
     * Set from a startup option; while it is true, onShake never opens the debugger dialog.
     */
    private boolean forceRefresh = false;

    // Everything else that we store.
    private boolean debugOverridden = false;
    private Date lastUpdate = null;
    /**
     * Package-private so ConfigResponseHandler can set it; while it is null, lookups without
     * callbackNow are queued rather than answered.
     */
    ExperimentData experimentConfig = null;

    /**
     * Created only at the end of a start that is enabled; until then setShakeListening does
     * nothing.
     */
    private ShakeDetector shakeDetector;

    public static ConfigManager getInstance() {
        return instance;
    }

    public String getAppToken() {
        return appToken;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setLifecycleHooksDisabled(boolean disabled) {
        lifecycleHooksDisabled = disabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ExperimentData getExperimentConfig() {
        return experimentConfig;
    }

    public NetworkManager getNetworkClient() {
        return networkClient;
    }

    public DeviceInfo getDataStore() {
        return dataStore;
    }

    public AnalyticsTracker getAnalytics() {
        return analyticsTracker;
    }

    private Context appContext = null;
    public Context getContext() {
        return appContext;
    }

    Activity currentActivity = null;
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity newActivity) {
        if (newActivity != currentActivity) {
            currentActivity = newActivity;
        }
    }

    private FragmentManager fragmentManager = null;

    private String userId = null;
    public String getUserId() {
        return userId;
    }

    /**
     * Hands the current session's page to the debug overlay.
     */
    public void setCurrentSession(String url, String title) {
        OverlayManager.getInstance().updatePage(url, title);
    }

    public void clearSession() {
        setCurrentSession(null, null);
    }

    /**
     * Uses analyticsTracker, which is null until start has created it.
     */
    public void resetSession(String name) {
        analyticsTracker.trackEvent(name);
    }

    private ConfigManager() {
    }

    /**
     * This is what starts up all of our built-in handlers and does it's best
     * attempt to collect variables to make calls.
     *
     * @param applicationContext Current application context.
     * @param appToken           The app token.
     * @param configuration      Any startup configurations.
     */
    public void start(Context applicationContext, final String appToken, Map<String, Object> configuration) {
        Log.d(StringCipher.decrypt(""), StringCipher.decrypt(""));
        // Both arguments are required; without them nothing is stored and the instance stays
        // uninitialized.
        if (applicationContext == null || appToken == null) {
            Log.d(StringCipher.decrypt(""), StringCipher.decrypt(""));
            return;
        }

        RequestType environment = RequestType.DEFAULT;

        // Permissions check.
        if (!DorteviaUtils.hasPermission(applicationContext, StringCipher.decrypt(""))) {
            // Without the checked permission, start returns before storing the token or building
            // any helper, so getNetworkClient and the other getters keep returning null.
            Log.w(StringCipher.decrypt(""), StringCipher.decrypt(""));
            return;
        }

        Logger.debug(StringCipher.decrypt("") + appToken);

        this.appToken = appToken;
        // The context must be stored before updateDebugMode runs below, because that method reads
        // the application info from appContext.
        appContext = applicationContext;

        // Configure the data store.
        dataStore = new DeviceInfo(applicationContext);

        // Configure the network client.
        networkClient = new NetworkManager(applicationContext);

        // Configure the Analytics tracker.
        analyticsTracker = new AnalyticsTracker(applicationContext);

        // Lifecycle hooks are registered only on API 14 and up and only if
        // setLifecycleHooksDisabled(true) was not called before start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !lifecycleHooksDisabled) {
            ActivityLifecycleTracker.register(applicationContext);
        }

        if (!initialized) {
            // Passing true sets debugMode from the debuggable flag without sending a fetch here;
            // the options below can still replace that value.
            updateDebugMode(true, null);

            initialized = true;
        }


        // Handle the configuration options.
        if (configuration != null) {
            Object logging = configuration.get(StringCipher.decrypt(""));
            Object debug = configuration.get(StringCipher.decrypt(""));
            Object lastUpdateOption = configuration.get(StringCipher.decrypt(""));
            Object refresh = configuration.get(StringCipher.decrypt(""));
            Object requestType = configuration.get(StringCipher.decrypt(""));
            Object userIdOption = configuration.get(StringCipher.decrypt(""));

            // Each option is used only when it has the expected type; a value of the wrong type is
            // ignored and the field keeps its value.
            if (debug != null && debug instanceof Boolean) {
                debugMode = (Boolean) debug;
                debugOverridden = true;
            }
            if (logging != null && logging instanceof Boolean) {
                Logger.getInstance().setEnabled((Boolean) logging);
            }
            if (lastUpdateOption != null && lastUpdateOption instanceof Date) {
                lastUpdate = (Date) lastUpdateOption;
            }
            if (refresh != null && refresh instanceof Boolean) {
                forceRefresh = (Boolean) refresh;
            }
            if (userIdOption != null && userIdOption instanceof String) {
                userId = (String) userIdOption;
            }
            if (requestType != null && requestType instanceof String) {
                String request = (String) requestType;

                // If the string matches either of two values, the environment is FALLBACK;
                // otherwise one value gives PRIMARY, another gives SECONDARY, and anything else
                // keeps DEFAULT.
                if (!request.equals(StringCipher.decrypt("")) && !requestType.equals(StringCipher.decrypt(""))) {
                    if (request.equals(StringCipher.decrypt(""))) {
                        environment = RequestType.PRIMARY;
                    } else if (request.equals(StringCipher.decrypt(""))) {
                        environment = RequestType.SECONDARY;
                    }
                } else {
                    environment = RequestType.FALLBACK;
                }
            }
        }


        // A disabled instance has still stored the token and built its helpers, but it sets no
        // environment, starts no analytics, loads no config and does not listen for shakes.
        if (!enabled) {
            return;
        }

        networkClient.setEnvironment(environment);

        analyticsTracker.start();

        // The cached config goes through the same handler as later results, so a cached config
        // with a matching token can answer queued lookups before the network replies.
        CacheManager.getInstance().loadConfig(new ConfigResponseHandler(this, appToken));
        // Sends a request with no extra data and no promise.
        fetchConfig(null, null);

        // This is all of our initial events and stuff.
        getAnalytics().trackEvent(StringCipher.decrypt(""));
        // The detector is built only after the enabled check, so it exists only when the SDK is
        // enabled.
        shakeDetector = new ShakeDetector();
        shakeDetector.setListener(this);
        shakeDetector.init(applicationContext);
    }

    /**
     * Requests the configuration data for the current device.
     *
     * @param callback Any specific callbacks that need to be called once returned.
     */
    public void fetchConfig(Map<String, Object> data, Promise<?> callback) {
        // While disabled, no request goes out and any promise passed in is never used.
        if (!enabled) {
            return;
        }

        // Needs networkClient from a start that got past the argument and permission checks.
        networkClient.postEvents(data, new NetworkResponseHandler(this, callback));
    }

    /**
     * Updates the debugMode from the app's debuggable flag and refreshes the config if the value has changed.
     *
     * @param forceNotRefresh Whether to skip the refresh if the debugMode value has changed.
     * @param configResponse  The variable configResponse, may be null based on the context.
     */
    public void updateDebugMode(boolean forceNotRefresh, ExperimentData configResponse) {
        boolean allowDebug = false;
        // Any nonzero result of the mask means the app is built debuggable.
        if (0 != (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            allowDebug = true;
        }

        if (!debugOverridden) {

            // For example, if debugMode is false and the app is debuggable, changed is true, and a
            // fetch follows unless forceNotRefresh is true.
            boolean changed = debugMode != allowDebug;
            debugMode = allowDebug;

            if (changed && !forceNotRefresh) {
                fetchConfig(null, null);
            }
        }


    }

    public void clearPendingExperiments() {
        pendingExperiments.clear();
    }

    /**
     * Each entry holds a key path and its listener under two fixed keys, added in call order.
     */
    List<Map<String, Object>> pendingExperiments = new ArrayList<>();

    /**
     * Runs any remaining pendingExperiments and clears the queue.
     */
    final void flushPendingExperiments() {
        if (pendingExperiments.size() > 0) {
            // Each replay passes callbackNow false; ConfigResponseHandler sets experimentConfig
            // before calling this method, so a replay answers at once and adds nothing to the list
            // while it is being iterated.
            for (Map<String, Object> experiment : pendingExperiments) {
                getExperimentVariation((String) experiment.get(StringCipher.decrypt("")), false,
                        (DorteviaCodeExperimentListener) experiment.get(StringCipher.decrypt("")));
            }
            pendingExperiments.clear();
        }
    }

    /**
     * Requests the variation data for a specific experiment key.
     *
     * @param keyPath      The key to return.
     * @param callbackNow  Should the callback be ran now if the config hasn't returned?
     * @param listener The callback data.
     */
    public void getExperimentVariation(String keyPath, boolean callbackNow, DorteviaCodeExperimentListener listener) {
        // A disabled instance always answers with the baseline and no variables.
        if (!enabled) {
            if (listener != null) {
                listener.baselineVariation(null);
            }
            return;
        }

        if (keyPath == null) {
            Logger.error(StringCipher.decrypt(""));
            if (listener != null) {
                listener.baselineVariation(null);
            }
            return;
        }

        // Without a listener no answer can be given, so the call only logs and returns.
        if (listener == null) {
            Logger.error(StringCipher.decrypt(""));
            return;
        }

        // Config hasn't been returned yet, lets put this task in the pendingExperiments queue.
        if (experimentConfig == null && !callbackNow) {
            // Queued calls are answered later by flushPendingExperiments; with callbackNow true
            // the code goes on and, with no config, ends in the baseline branch.
            Map<String, Object> experimentData = new HashMap<>();
            experimentData.put(StringCipher.decrypt(""), keyPath);
            experimentData.put(StringCipher.decrypt(""), listener);
            pendingExperiments.add(experimentData);
            return;
        }

        boolean calledCallback = false;
        String analyticsStoreKey = null;
        // Starts with a default label, so a baseline answer can still send a labeled event when
        // the experiment gives an analytics key.
        String analyticsLabelKey = StringCipher.decrypt("");
        JSONArray paramsArray = null;
        Map<String, Object> prevUserVars = null;
        SafeJsonObject currentExperiment = null;
        SafeJsonObject userVariation = null;

        try {
            if (experimentConfig != null && experimentConfig.getDetail() != null) {
                // The experiment is looked up by keyPath in the config's detail object; if it is
                // missing, every later step is skipped and the listener gets the baseline with
                // null.
                currentExperiment = experimentConfig.getDetail().hasValue(keyPath) ? experimentConfig.getDetail().getNestedJsonObject(keyPath) : null;
            }

            // Variation choice needs both the experiment and the device's entry list; with no
            // entry list only a debug line is logged.
            if (currentExperiment != null && experimentConfig.getEntries() != null) {
                analyticsStoreKey = currentExperiment.getString(StringCipher.decrypt(""));

                if (currentExperiment.has(StringCipher.decrypt(""))) {
                    paramsArray = currentExperiment.getJSONArray(StringCipher.decrypt(""));
                }

                // The previous variation's variables, mapped through the parameter list, become
                // the values handed to the baseline listener if no variation is chosen.
                SafeJsonObject previousVariation = currentExperiment.getNestedJsonObject(StringCipher.decrypt(""));
                if (previousVariation != null) {
                    if (previousVariation.hasValue(StringCipher.decrypt(""))) {
                        prevUserVars = buildVariationMap(previousVariation.getJSONObject(StringCipher.decrypt("")), paramsArray);
                    }
                }

                JSONArray variations = currentExperiment.hasValue(StringCipher.decrypt("")) ? currentExperiment.getJSONArray(StringCipher.decrypt("")) : null;

                if (variations != null) {
                    for (int i = 0; i < variations.length(); i++) {
                        SafeJsonObject currentVariation = new SafeJsonObject(variations.getJSONObject(i));

                        if (currentVariation != null && currentVariation.hasValue(StringCipher.decrypt(""))) {
                            String variationKey = currentVariation.getString(StringCipher.decrypt(""));

                            // The first variation whose key is in the entries wins; for example,
                            // with variations A and B and entries holding only B, B is chosen and
                            // its label replaces the default.
                            if (DorteviaUtils.arrayContains(experimentConfig.getEntries(), variationKey)) {
                                userVariation = currentVariation;
                                analyticsLabelKey = userVariation.getString(StringCipher.decrypt(""));
                                break;
                            }
                        }
                    }
                }

            } else if (currentExperiment != null) {
                Logger.debug(StringCipher.decrypt("") + keyPath + StringCipher.decrypt(""));
            }

            if (userVariation != null) {
                SafeJsonObject variationVariables = null;
                if (userVariation.hasValue(StringCipher.decrypt(""))) {
                    variationVariables = userVariation.getNestedJsonObject(StringCipher.decrypt(""));
                }

                String newLabelKey = userVariation.getString(StringCipher.decrypt(""));

                // A chosen variation with no label string gets no variation callback and falls
                // through to the baseline in finally.
                if (newLabelKey != null) {
                    Logger.debug(StringCipher.decrypt("") + newLabelKey + StringCipher.decrypt("") + keyPath);
                    listener.experimentVariation(newLabelKey, buildVariationMap(variationVariables, paramsArray));
                    calledCallback = true;

                    // The labeled event is sent only once per lookup, because finally tracks only
                    // when calledCallback is still false.
                    if (analyticsStoreKey != null && analyticsLabelKey != null) {
                        analyticsTracker.trackLabeledEvent(analyticsStoreKey, analyticsLabelKey);
                    }

                }
            }

        } catch (JSONException e) {
            // A malformed config is only logged; finally still answers the listener with the
            // baseline.
            Logger.error(StringCipher.decrypt(""), e);
        } finally {
            if (!calledCallback) {
                Logger.debug(StringCipher.decrypt("") + keyPath);
                // prevUserVars is null unless a previous variation with variables was read before
                // any failure.
                listener.baselineVariation(prevUserVars);

                if (analyticsStoreKey != null && analyticsLabelKey != null) {
                    analyticsTracker.trackLabeledEvent(analyticsStoreKey, analyticsLabelKey);
                }
            }
        }
    }

    /**
     * Renames values by a parameter list: each parameter names a server key and a client key, and
     * the value under the server key in json is stored under the client key.
     */
    private Map<String, Object> buildVariationMap(JSONObject json, JSONArray jsonArray) throws JSONException {
        Map<String, Object> convertedMap = new HashMap<>();

        // A null array gives an empty map; for example, a parameter mapping s1 to color, with json
        // holding s1 as red, yields color set to red.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

            SafeJsonObject param = new SafeJsonObject(jsonArray.getJSONObject(i));

            String serverKey = param.hasValue(StringCipher.decrypt("")) ? param.getString(StringCipher.decrypt("")) : null;
            String clientKey = param.hasValue(StringCipher.decrypt("")) ? param.getString(StringCipher.decrypt("")) : null;

            // Parameters missing either name, or whose server key is not in json, add nothing; a
            // later parameter with the same client key replaces an earlier one.
            if (serverKey != null && clientKey != null) {
                if (json != null && json.has(serverKey)) {
                    convertedMap.put(clientKey, json.get(serverKey));
                }
            }
        }

        return convertedMap;
    }

    /**
     * Fetches the configuration with two extra values and runs a PageUpdateTask once it resolves.
     *
     * @param type   First value sent with the request.
     * @param number Second value sent with the request.
     * @param key    Passed on to the page update.
     * @param label  Passed on to the page update.
     */
    public void sendIdentifiedEvent(String type, String number, String key, String label) {
        Map<String, Object> data = new HashMap<>();
        data.put(StringCipher.decrypt(""), type);
        data.put(StringCipher.decrypt(""), number);

        // The page update runs only if this promise is settled by the network handler; while
        // disabled the fetch returns early and the task never runs.
        Promise<?> promise = new Promise<>();
        promise.then(new PageUpdateTask(this, key, label));
        ConfigManager.getInstance().fetchConfig(data, promise);
    }

    @Override
    @SuppressLint("NewApi")
    public void onShake() {
        Logger.debug(StringCipher.decrypt(""));
        // The dialog opens only in debug mode, when forceRefresh is off and none of the three
        // dialogs is showing, so repeated shakes do not stack dialogs.
        if (!hasDialogShowing() && !forceRefresh && isDebugMode()) {
            showDialogOnMainThread();
        }
    }

    /**
     * Listens for shakes only while an activity of the app is resumed.
     */
    public void setShakeListening(boolean listening) {
        // Does nothing before an enabled start has created the detector.
        if (shakeDetector == null) return;
        if (listening) {
            shakeDetector.registerListener();
        } else {
            shakeDetector.unregisterListener();
        }
    }

    /**
     * Shows the dialog box for debugger mode.
     */
    public void showDialogOnMainThread() {
        // Android UI must be built on the main thread, so the dialog work is posted to the main
        // looper whatever thread this is called from.
        new Handler(Looper.getMainLooper()).post(new ShowDialogRunnable(this));
    }

    /**
     * Package-private; dismissDialogs and hasDialogShowing check all three, and each may be null
     * until it has been shown.
     */
    AlertDialog primaryDialog;
    AlertDialog secondaryDialog;
    AlertDialog tertiaryDialog;

    /**
     * Dismisses all the dialogs at once.
     */
    public void dismissDialogs() {
        if (primaryDialog != null && primaryDialog.isShowing()) {
            primaryDialog.dismiss();
        }

        if (secondaryDialog != null && secondaryDialog.isShowing()) {
            secondaryDialog.dismiss();
        }

        if (tertiaryDialog != null && tertiaryDialog.isShowing()) {
            tertiaryDialog.dismiss();
        }
    }

    /**
     * @return True if a dialog is currently being shown.
     */
    private boolean hasDialogShowing() {
        return UiUtils.isDialogShowing(primaryDialog) || UiUtils.isDialogShowing(secondaryDialog) || UiUtils.isDialogShowing(tertiaryDialog);
    }

}
