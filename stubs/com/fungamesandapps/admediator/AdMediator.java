package com.fungamesandapps.admediator;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

/**
 * Stand-in for the ad mediator: it reaches no ad network and logs each request. No interstitial
 * is ever shown, so an exit interstitial closes at once and finishes the activity, as a closed
 * one would.
 */
public class AdMediator {
    private static final String TAG = "AdMediator";
    private Activity activity;

    public void initAdNetworks(String packageName, Activity activity, boolean flag) throws IOException {
        this.activity = activity;
        Log.i(TAG, "initAdNetworks " + packageName + " " + flag);
    }

    public void showInterstitial(boolean exit) {
        Log.i(TAG, "showInterstitial " + exit);
        if (exit)
            activity.finish();
    }
}
