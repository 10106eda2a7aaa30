/*
 * Small helpers: JSON text to a Bundle of strings, a Bundle lookup with a default, and a lookup of
 * the application's manifest meta-data that never throws and returns "" when nothing is found.
 */
package com.kx.androidsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class CommonUtil {
    /**
     * Each value of a JSON object becomes a string in the Bundle. Text that is no JSON object gives
     * an empty Bundle.
     */
    public static Bundle strings2Bundle(String json) {
        Bundle bundle = new Bundle();
        try {
            // Text that is not a JSON object throws JSONException here, before any key is put, so
            // the Bundle comes back empty.
            JSONObject jObject = new JSONObject(json);
            Iterator<String> keys = jObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values into text; the number 6 becomes "6" and a
                // nested object becomes its JSON text.
                bundle.putString(key, jObject.getString(key));
            }
        } catch (JSONException e) {
            Log.e("CommonUtil", "strings2Bundle: " + e.getMessage());
        }
        return bundle;
    }

    public static String getValueWithDefaultValue(Bundle bundle, String key, String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    /**
     * The application's meta-data value under name, or "" when there is none.
     */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data block and a missing name both fall through to the empty string.
            Object value = meta == null ? null : meta.get(name);
            if (value != null) {
                // A non-string value, such as a number the manifest stored as an integer, comes
                // back through String.valueOf.
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtil", "getMetaData: " + e.getMessage());
        }
        return "";
    }
}
