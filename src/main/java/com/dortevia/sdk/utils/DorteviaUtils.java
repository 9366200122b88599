/*
 * Static helpers for building requests and for checks: appending URL-encoded map entries to a
 * query buffer, substring tests, Android permission checks and a membership test on a JSONArray's
 * text.
 */
package com.dortevia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class DorteviaUtils {
    public static void appendQueryParams(Map<String, Object> params, StringBuilder sb) {
        if (params == null || sb == null) {
            return;
        }
        int i = 0;
        // The first pair gets the leading separator only when the buffer does not already contain
        // the marker string tested here; every later pair gets the joining separator. Keys are
        // cast to String and values go through toString, so each value must be non-null.
        boolean hasQueryChar = DorteviaUtils.containsString(sb.toString(), StringCipher.decrypt(""));

        Iterator entries = params.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry pair = (Map.Entry) entries.next();

            if (i == 0 && !hasQueryChar) {
                sb.append(StringCipher.decrypt(""));
            } else {
                sb.append(StringCipher.decrypt(""));
            }

            sb.append(Uri.encode((String) pair.getKey()) + StringCipher.decrypt("") + Uri.encode(pair.getValue().toString()));
            ++i;
        }
    }

    public static boolean containsString(String big, String small) {
        return big.indexOf(small) >= 0;
    }

    public static boolean hasPermission(Context context, String permissionString) {
        // The check covers the caller of an incoming IPC, or this app's own process when no IPC is
        // in progress.
        int res = context.checkCallingOrSelfPermission(permissionString);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean arrayContains(JSONArray arr, String item) {
        // Matches against the array's JSON text, with item wrapped in the two decoded delimiters,
        // instead of comparing elements one by one.
        return arr.toString().contains(StringCipher.decrypt("") + item + StringCipher.decrypt(""));
    }
}
