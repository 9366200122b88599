/*
 * Puts the ConfigManager and OverlayManager singletons into known states by writing their private
 * fields through reflection. install first resets, then fills in the context, token, network
 * client and event tracker, so tests can run without start. reset nulls the listed fields, clears
 * the flags, empties the pending experiments and clears the overlay state. get and set turn any
 * reflection failure into an AssertionError, which fails the test.
 */
package com.dortevia.sdk;

import android.content.Context;

import com.dortevia.sdk.analytics.AnalyticsTracker;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.OverlayManager;
import com.dortevia.sdk.network.NetworkManager;

import java.lang.reflect.Field;

/**
 * ConfigManager.start stops at its hidden permission name on a host (and DeviceInfo at its
 * hidden service names), so the tests put in place the pieces that start builds before them.
 */
public final class SdkHost {

    public static ConfigManager install(Context context, boolean initialized) {
        // Resetting first means no field from an earlier test survives into the new install.
        ConfigManager manager = reset();
        set(manager, "appContext", context);
        set(manager, "appToken", "token");
        set(manager, "networkClient", new NetworkManager(context));
        set(manager, "analyticsTracker", new AnalyticsTracker(context));
        set(manager, "initialized", initialized);
        return manager;
    }

    public static ConfigManager reset() {
        ConfigManager manager = ConfigManager.getInstance();
        // Each name must match a field declared on ConfigManager itself; a renamed field makes
        // field throw and the test fail.
        for (String name : new String[]{"appContext", "appToken", "networkClient", "dataStore", "analyticsTracker",
                "experimentConfig", "currentActivity", "primaryDialog", "secondaryDialog", "tertiaryDialog", "shakeDetector"}) {
            set(manager, name, null);
        }
        set(manager, "initialized", false);
        set(manager, "debugMode", false);
        // Enabled is restored and the pending queue is emptied, so a disabled state or a waiting
        // request from one test cannot reach the next.
        manager.setEnabled(true);
        manager.clearPendingExperiments();
        OverlayManager overlay = OverlayManager.getInstance();
        set(overlay, "container", null);
        set(overlay, "url", null);
        set(overlay, "title", null);
        overlay.setPendingShow(false);
        return manager;
    }

    public static void setConfig(ExperimentData config) {
        set(ConfigManager.getInstance(), "experimentConfig", config);
    }

    public static void setDebugMode(boolean debugMode) {
        set(ConfigManager.getInstance(), "debugMode", debugMode);
    }

    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            // A boxed value such as false is unboxed when the field has a primitive type.
            field(target, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // getDeclaredField finds private fields but not inherited ones, and setAccessible lifts
        // the private access check.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
