/*
 * Gathers facts about the running app and device and turns them into a flat map of request
 * parameters. The constructor reads the app label, process name and version once and snapshots the
 * default display's metrics. getDeviceInfo combines those cached fields with values read fresh on
 * each call: build properties, the default locale, telephony data, a device identifier, the
 * connection type, and fields from the ConfigManager singleton and its experiment config.
 * appendDeviceInfo passes that map to DorteviaUtils.appendQueryParams to extend a URL builder.
 * Keys and many constant values come from StringDecryptor.decrypt.
 */
package com.dortevia.sdk.datatypes;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.DorteviaUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private final Context context;
    private final DisplayMetrics displayMetrics;
    private final String appName;
    private final String processName;
    private final String versionName;
    /**
     * Integer rather than int, so a failed package lookup can leave it null and getDeviceInfo then
     * omits the version code key.
     */
    private final Integer versionCode;

    public DeviceInfo(final Context context) {
        this.context = context;


        // Locals start null so that if the package lookup throws NameNotFoundException, each final
        // field is still assigned exactly once, with null, and the matching keys are left out
        // later.
        String appName = null;
        String processName = null;
        String versionName = null;
        Integer versionCode = null;

        final PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The application info is looked up by the process name of the context's own
            // application, not by the package name used on the line above.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().processName, 0);
            appName = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : applicationInfo.processName);
            processName = applicationInfo.processName;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged as a warning and construction goes on with null app
            // fields.
            Log.w(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")+e.toString());
        }

        this.appName = appName;
        this.processName = processName;
        this.versionName = versionName;
        this.versionCode = versionCode;

        // Display metrics are captured only here, so later rotation or display changes are not
        // reflected in the density, height and width parameters.
        this.displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(StringDecryptor.decrypt(""));
        // getMetrics fills the DisplayMetrics object in place rather than returning a new one.
        wm.getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    /**
     * Mutates the caller's builder; each call rebuilds the whole map, so telephony, connectivity
     * and config are queried again every time.
     */
    public void appendDeviceInfo(final StringBuilder url) {
        DorteviaUtils.appendQueryParams(getDeviceInfo(), url);
    }

    /**
     * Returns a new HashMap on every call, so key order is not defined. Optional values (user id,
     * app name, version, carrier, phone type, identifiers, experiment fields) are put only when
     * non-null.
     */
    public Map<String, Object> getDeviceInfo() {
        final Map<String, Object> params = new HashMap<String, Object>();
        ConfigManager m = ConfigManager.getInstance();
        // The value is one of two constant strings, chosen by whether ConfigManager reports itself
        // enabled.
        params.put(StringDecryptor.decrypt(""), (m.isEnabled() ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("")));
        if (m.getUserId() != null) {
            // The null check and the stored value come from two separate getUserId calls on the
            // same singleton.
            params.put(StringDecryptor.decrypt(""), ConfigManager.getInstance().getUserId());
        }
        if (appName != null) {
            params.put(StringDecryptor.decrypt(""), appName);
        }
        if (versionName != null) {
            params.put(StringDecryptor.decrypt(""), versionName);
        }
        if (versionCode != null) {
            params.put(StringDecryptor.decrypt(""), versionCode);
        }

        params.put(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
        params.put(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
        // Each build field falls back to a constant string when null, so these keys are always
        // put.
        params.put(StringDecryptor.decrypt(""), Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : StringDecryptor.decrypt(""));
        params.put(StringDecryptor.decrypt(""), Build.MANUFACTURER == null ? StringDecryptor.decrypt("") : Build.MANUFACTURER);
        params.put(StringDecryptor.decrypt(""), Build.BRAND == null ? StringDecryptor.decrypt("") : Build.BRAND);
        params.put(StringDecryptor.decrypt(""), Build.MODEL == null ? StringDecryptor.decrypt("") : Build.MODEL);

        // Both two-letter and three-letter forms of language and country are sent; getISO3Language
        // and getISO3Country throw MissingResourceException when the default locale has no
        // three-letter code.
        params.put(StringDecryptor.decrypt(""), Locale.getDefault().getLanguage());
        params.put(StringDecryptor.decrypt(""), Locale.getDefault().getISO3Language());
        params.put(StringDecryptor.decrypt(""), Locale.getDefault().getCountry());
        params.put(StringDecryptor.decrypt(""), Locale.getDefault().getISO3Country());

        // These are the ints cached at construction, boxed into the map.
        params.put(StringDecryptor.decrypt(""), displayMetrics.densityDpi);
        params.put(StringDecryptor.decrypt(""), displayMetrics.heightPixels);
        params.put(StringDecryptor.decrypt(""), displayMetrics.widthPixels);

        String carrier = getNetworkOperatorName();
        if (carrier != null) {
            params.put(StringDecryptor.decrypt(""), carrier);
        }
        String telephoneType = getPhoneTypeName();
        if (telephoneType != null) {
            params.put(StringDecryptor.decrypt(""), telephoneType);
        }

        // When no identifier source yields a value the result is null and both identifier keys are
        // left out; otherwise two entries are copied from it under their own keys.
        Map<String, String> ids = getDeviceIdentifiers();
        if (ids != null) {
            params.put(StringDecryptor.decrypt(""), ids.get(StringDecryptor.decrypt("")));
            params.put(StringDecryptor.decrypt(""), ids.get(StringDecryptor.decrypt("")));
        }

        // Put unconditionally; getConnectionType falls back to a default label instead of
        // skipping.
        params.put(StringDecryptor.decrypt(""), getConnectionType());

        // A nested object, a metadata object and a version string are read from the experiment
        // config; a JSON value is copied only when its key exists, and a JSONException is logged
        // rather than aborting the map.
        ExperimentData tapData = m.getExperimentConfig();
        if (tapData != null) {
            JSONObject vars = tapData.getNestedObject();
            JSONObject overrides = tapData.getMetadata();
            String experimentId = tapData.getVersion();

            if (vars != null && vars.has(StringDecryptor.decrypt("")))
                try {
                    params.put(StringDecryptor.decrypt(""), vars.getString(StringDecryptor.decrypt("")));
                } catch (JSONException e) {
                    Logger.error(StringDecryptor.decrypt(""), e);
                }
            if (overrides != null && overrides.has(StringDecryptor.decrypt("")))
                try {
                    params.put(StringDecryptor.decrypt(""), overrides.getString(StringDecryptor.decrypt("")));
                } catch (JSONException e) {
                    Logger.error(StringDecryptor.decrypt(""), e);
                }
            if(experimentId != null){
                params.put(StringDecryptor.decrypt(""), experimentId);
            }
        }

        return params;
    }


    /**
     * Picks one identifier by priority: the telephony device ID if the permission check passes,
     * then Build.SERIAL on Gingerbread and later unless it matches a rejected constant, then a
     * Settings.Secure value. Returns a two-entry map of the id and its type label, or null when
     * the last source also yields null.
     */
    public Map<String, String> getDeviceIdentifiers() {
        final Map<String, String> ids = new HashMap<String, String>();

        String deviceId = null;
        String deviceIdType = null;

        if (DorteviaUtils.hasPermission(context, StringDecryptor.decrypt(""))) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(StringDecryptor.decrypt(""));
            deviceId = telManager.getDeviceId();
            // The type label is set together with the id so the caller can tell which source won;
            // each later fallback overwrites both.
            deviceIdType = StringDecryptor.decrypt("");
        }

        // Fall back to the device's built in serial number.
        if (deviceId == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            deviceId = getSerial();
            deviceIdType = StringDecryptor.decrypt("");
            if (deviceId.equalsIgnoreCase(StringDecryptor.decrypt(""))) {
                deviceId = null;
            }
        }

        // If that doesn't exist or was rejected, fall back to the secure settings value.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), StringDecryptor.decrypt(""));
            deviceIdType = StringDecryptor.decrypt("");
        }

        // If any of those were successful, return the device id and its type.
        if (deviceId != null) {
            ids.put(StringDecryptor.decrypt(""), deviceId);
            ids.put(StringDecryptor.decrypt(""), deviceIdType);
            return ids;
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Maps the TelephonyManager phone type constant to a label; returns null when no
     * TelephonyManager is available or the type is unrecognized, which getDeviceInfo treats as
     * omit the key.
     */
    public String getPhoneTypeName() {
        String phoneTypeName = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecryptor.decrypt(""));
        if (null != tm) {
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneTypeName = StringDecryptor.decrypt("");
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneTypeName = StringDecryptor.decrypt("");
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneTypeName = StringDecryptor.decrypt("");
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneTypeName = StringDecryptor.decrypt("");
                    break;
                default:
                    phoneTypeName = null;
            }
        }
        return phoneTypeName;
    }

    public String getNetworkOperatorName() {
        String networkOperatorName = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecryptor.decrypt(""));
        if (null != tm) {
            // An empty operator name is not null, so getDeviceInfo still puts it.
            networkOperatorName = tm.getNetworkOperatorName();
        }
        return networkOperatorName;
    }

    public String getConnectionType() {
        // This default label is kept when the permission is missing, nothing is connected, or the
        // active network is neither Wi-Fi nor mobile, for example Ethernet; only TYPE_WIFI and
        // TYPE_MOBILE pick other labels.
        String connectionType = StringDecryptor.decrypt("");
        if (DorteviaUtils.hasPermission(context, StringDecryptor.decrypt(""))) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(StringDecryptor.decrypt(""));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // isConnectedOrConnecting counts a network that is still coming up, so a mobile link
            // mid-handshake already reports as mobile.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectionType = StringDecryptor.decrypt("");
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connectionType = StringDecryptor.decrypt("");
                }
            }
        } else {
            // Without the permission the default is still returned; this error log is the only
            // signal.
            Log.e(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
        }
        return connectionType;
    }
}
