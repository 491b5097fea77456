package com.google.android.gms.analytics;

import android.util.Log;

/** Stand-in for the analytics service's tracker: it logs its settings. */
public class Tracker {

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i("Tracker", "enableAutoActivityTracking " + enabled);
    }
}
