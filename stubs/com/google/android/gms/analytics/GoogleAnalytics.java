package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service: it sends nothing and logs what it is told. */
public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";

    public static GoogleAnalytics getInstance(Context context) {
        // Builds a new object on each call, unlike the library, which returns one shared instance.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "newTracker " + trackingId);
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "reportActivityStart " + activity.getLocalClassName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "reportActivityStop " + activity.getLocalClassName());
    }
}
