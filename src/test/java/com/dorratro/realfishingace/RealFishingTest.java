/*
 * Checks RealFishing's start-up wiring, its forwarding of lifecycle, key and focus events to the
 * Unity player, and its banner and interstitial calls. It also covers its exit paths and its
 * network check, mostly by matching the messages each library class logs for a call.
 * ShadowLog.clear before a step makes the checks after it see only what that step caused. One test
 * writes the RemoveAds preference before start to check that an owned ad removal turns off every
 * ad path, including the interstitial on exit.
 */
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
        // The Unity player view is expected to be the first child of the game frame.
        assertEquals(activity.mUnityPlayer, gameView.getChildAt(0));
        assertTrue(activity.findViewById(R.id.adViewTop) instanceof AdView);
        assertTrue(logged("UnityPlayer", "init 1 false"));
        assertTrue(logged("GoogleAnalytics", "newTracker UA-00000000-0"));
        assertTrue(logged("Tracker", "enableAutoActivityTracking true"));
        assertTrue(logged("AdMediator", "initAdNetworks com.dorratro.realfishingace true"));
        // false marks a regular interstitial, as opposed to the exit one, requested during
        // start-up.
        assertTrue(logged("AdMediator", "showInterstitial false"));
        assertTrue(logged("IabHelper", "startSetup"));
        assertTrue(logged("AdView", "loadAd"));
        assertTrue(logged("GoogleAnalytics", "reportActivityStart RealFishing"));

        // Stopping the activity must report the stop to analytics.
        controller.stop();
        assertTrue(logged("GoogleAnalytics", "reportActivityStop RealFishing"));
    }

    @Test
    public void unityPlayerFollowsTheLifecycle() {
        ActivityController<RealFishing> controller = start();
        RealFishing activity = controller.get();
        ShadowLog.clear();

        controller.pause().resume();
        assertTrue(logged("UnityPlayer", "pause") && logged("UnityPlayer", "resume"));
        // Resuming is expected to request a regular interstitial again.
        assertTrue(logged("AdMediator", "showInterstitial false"));
        activity.onConfigurationChanged(new Configuration());
        // A default Configuration has orientation 0, which is the value the player logs.
        assertTrue(logged("UnityPlayer", "configurationChanged 0"));
        // The back key is expected to reach the player without the activity consuming it, so
        // onKeyDown returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(logged("UnityPlayer", "onKeyDown 4") && logged("UnityPlayer", "onKeyUp 4"));

        View decor = activity.getWindow().getDecorView();
        // Flags are cleared first so the check shows that gaining focus sets them.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertTrue(logged("UnityPlayer", "windowFocusChanged true"));
        // 5894 is the flag set the activity is expected to apply whenever focus returns.
        assertEquals(5894, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // A change to FULLSCREEN alone is left as it is; only a change to 0, when the bars come
        // back, makes the activity restore the full set.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(5894, decor.getSystemUiVisibility());

        activity.finish();
        // Pausing while finishing is expected to quit the player, not just pause it.
        controller.pause();
        assertTrue(logged("UnityPlayer", "quit"));
    }

    @Test
    public void bannerShowsAtTopOrBottomAndHides() {
        RealFishing activity = start().get();
        AdView banner = activity.findViewById(R.id.adViewTop);

        RealFishing.hideBanner(true, activity);
        assertEquals(View.GONE, banner.getVisibility());
        RealFishing.showBanner(true, activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Top and bottom placement are read from the RelativeLayout rules on the banner's layout
        // params.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        RealFishing.showBanner(false, activity);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void interstitialIsRequested() {
        RealFishing activity = start().get();
        ShadowLog.clear();
        RealFishing.showIntrestitial(activity);
        assertTrue(logged("AdMediator", "showInterstitial false"));
    }

    @Test
    public void exitShowsTheExitInterstitialThenFinishes() {
        RealFishing activity = start().get();
        // The ad mediator finishes the activity for an exit interstitial, so isFinishing shows the
        // exit went through it.
        RealFishing.showExitPopup(activity);
        assertTrue(logged("AdMediator", "showInterstitial true"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withRemoveAdsOwnedNoAdIsShownAndExitIsAtOnce() {
        // Written to the application's preferences before start, so the activity reads the removal
        // during start-up.
        RuntimeEnvironment.getApplication().getSharedPreferences("RemoveAds", 0).edit().putBoolean("isFull", true).commit();
        ActivityController<RealFishing> controller = start();
        RealFishing activity = controller.get();
        AdView banner = activity.findViewById(R.id.adViewTop);
        // Neither the banner load nor the start-up interstitial may happen.
        assertFalse(logged("AdView", "loadAd") || logged("AdMediator", "showInterstitial false"));
        ShadowLog.clear();

        // Covers the resume path, which otherwise requests an interstitial.
        controller.pause().resume();

        RealFishing.hideBanner(true, activity);
        RealFishing.showBanner(true, activity);
        assertEquals(View.GONE, banner.getVisibility());
        RealFishing.showIntrestitial(activity);
        RealFishing.showExitPopup(activity);
        assertTrue(ShadowLog.getLogsForTag("AdMediator").isEmpty());
        // With no mediator log at all, the finish here comes from the activity itself rather than
        // from an exit interstitial.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeExitPopupAsksBeforeFinishing() {
        RealFishing activity = start().get();
        activity.nativeExitPopup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("RealFishing", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to exit ?", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // The negative button only dismisses the dialog; the positive button below finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        activity.nativeExitPopup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkIsAvailableOnlyWithAnActiveNetwork() {
        RealFishing activity = start().get();
        assertTrue(activity.isNetworkAvailable());
        // Robolectric reports a connected network by default; clearing it makes the check return
        // false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(activity.isNetworkAvailable());
    }
}
