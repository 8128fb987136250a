/*
 * Stores the push messaging device token in the FCMSharedPref file under tagtoken. It does this
 * through a single instance that holds the application context.
 */
package com.dortevo.sundrivers.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push messaging device token.
 */
public class SharedPrefManager {

    public static final String SHARED_PREF_NAME = "FCMSharedPref";
    public static final String TAG_TOKEN = "tagtoken";
    private static SharedPrefManager mInstance;
    private final Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        // Rebuilt whenever the application context differs. Holding the application context means
        // no activity is kept.
        if (mInstance == null || mInstance.mCtx != context.getApplicationContext()) {
            mInstance = new SharedPrefManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public boolean saveDeviceToken(String token) {
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(TAG_TOKEN, token);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
