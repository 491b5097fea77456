package com.dorratro.realfishingace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class RealFishingTest extends StartedGameTest {

    @Test
    public void startShowsTheGameWithAdsAnalyticsAndBilling() {
        ActivityController<RealFishing> controller = start();
        RealFishing activity = controller.get();

        FrameLayout gameView = activity.findViewById(R.id.game_view);
        assertEquals(activity.mUnityPlayer, gameView.getChildAt(0));
        assertTrue(activity.findViewById(R.id.adViewTop) instanceof AdView);
        assertTrue(logged("UnityPlayer", "init 1 false"));
        assertTrue(logged("GoogleAnalytics", "newTracker UA-00000000-0"));
        assertTrue(logged("Tracker", "enableAutoActivityTracking true"));
        assertTrue(logged("AdMediator", "initAdNetworks com.dorratro.realfishingace true"));
        assertTrue(logged("AdMediator", "showInterstitial false"));
        assertTrue(logged("IabHelper", "startSetup"));
        assertTrue(logged("AdView", "loadAd"));
        assertTrue(logged("GoogleAnalytics", "reportActivityStart RealFishing"));

        controller.stop();
        assertTrue(logged("GoogleAnalytics", "reportActivityStop RealFishing"));
    }
}
