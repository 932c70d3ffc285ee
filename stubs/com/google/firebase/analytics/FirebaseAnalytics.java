// Stand-in for Firebase Analytics, which can't be had here: sends nothing and keeps the last value
// of each user property in memory.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /** The last value set for a user property: what the real service would hold. */
    public String getUserProperty(String name) {
        return userProperties.get(name);
    }
}
