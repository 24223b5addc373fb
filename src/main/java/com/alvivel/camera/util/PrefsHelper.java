/*
 * Wraps one private SharedPreferences file in static get and put methods for booleans, strings and
 * ints. The first getInstance call opens the file and its editor from the given context; later
 * calls ignore their context. Until that call, every getter returns its default and every put does
 * nothing.
 */
package com.alvivel.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

    private static SharedPreferences prefs;

    /**
     * A single editor, created once from prefs and shared by all puts.
     */
    private static SharedPreferences.Editor editor;

    // -- singleton pattern..
    private static PrefsHelper instance;

    private PrefsHelper() {
    }

    public static PrefsHelper getInstance(Context pContext) {
        if (instance == null) {
            instance = new PrefsHelper();
            init(pContext);
        }

        return instance;
    }

    private static void init(Context pContext) {
        prefs = pContext.getSharedPreferences("SHARE_PREFS_APP_SETTING", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static boolean getBoolean(String pKey, boolean pDefaultValue) {
        return (prefs != null) ? prefs.getBoolean(pKey, pDefaultValue) : pDefaultValue;
    }

    public static void putBoolean(String pKey, boolean pValue) {
        if (editor != null) {
            editor.putBoolean(pKey, pValue);
            // Each put commits at once, writing to storage synchronously on the calling thread, so
            // the value is saved before the method returns.
            editor.commit();
        }
    }

    public static void putString(String pKey, String pValue) {
        if (editor != null) {
            editor.putString(pKey, pValue);
            editor.commit();
        }
    }

    public static String getString(String pKey, String pDefaultString) {
        return (prefs != null) ? prefs.getString(pKey, pDefaultString) : pDefaultString;
    }

    public static void putInt(String pKey, int pValue) {
        if (editor != null) {
            editor.putInt(pKey, pValue);
            editor.commit();
        }
    }

    public static int getInt(String pKey, int pDefaultInt) {
        return (prefs != null) ? prefs.getInt(pKey, pDefaultInt) : pDefaultInt;
    }
}
