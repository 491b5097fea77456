/*
 * Hosts a Unity game player inside an Android activity and connects it to banner and interstitial
 * ads, analytics and Google Play in-app billing. Static methods, called by the game with an
 * activity, build message codes and pass them to a shared handler, whose cases post banner,
 * interstitial, exit and toast work onto the UI thread. The static flag isFull is loaded from the
 * "RemoveAds" preferences and set again by inventory and purchase callbacks, and it keeps ads from
 * being shown once remove-ads is owned. Billing setup starts in onCreate; when it succeeds, it
 * runs the update check and an inventory query. Purchase outcomes reach the game as "true" or
 * "false" through UnitySendMessage. The static handler, context and billing helper are assigned in
 * onCreate, so the static entry points depend on onCreate having run.
 */
package com.dorratro.realfishingace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dumadu.iab.util.IabHelper;
import com.dumadu.iab.util.IabResult;
import com.dumadu.iab.util.Inventory;
import com.dumadu.iab.util.Purchase;
import com.fungamesandapps.admediator.AdMediator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class RealFishing extends Activity { 

    /**
     * Created in onCreate. Pause, resume, quit, focus, configuration and key events are forwarded
     * to it.
     */
    protected UnityPlayer mUnityPlayer;
    private FrameLayout layout;
    /**
     * Static copies of this activity, assigned in onCreate, let the static billing listeners reach
     * preferences and hideBanner without an instance.
     */
    private static Context context;
    private static Tracker tracker;
    private static GoogleAnalytics analytics;
    private static Activity activity;
    private AdView banner;
    private InterstitialAd admob;
    private View mDecorView;
    /**
     * True once remove-ads is owned. Each ad path checks it before showing anything, and
     * purchaseSuccess persists it under key "isFull".
     */
    private static boolean isFull=false;
    private Timer timer;
    /**
     * Time in milliseconds of the last interstitial request from the SHOW_INTRESTITIAL case; 0
     * means no request yet, and onResume skips its timer block in that case.
     */
    private long resumeTime=0;
    private boolean paused=false;
    AdMediator admediator;

    /**
     * Shared by every static entry point and assigned in onCreate. Callers invoke handleMessage
     * directly, so a case runs on the caller's thread, and that is why each case wraps its work in
     * runOnUiThread.
     */
    private static Handler handler;

    /**
     * Values for msg.what. Each public static trigger builds a Message carrying one of them.
     */
    private static final int SHOW_INTRESTITIAL = 1;
    private static final int SHOW_BANNER_BOTTOM = 2;
    private static final int SHOW_BANNER_TOP = 3;
    private static final int HIDE_BANNERS = 4;
    private static final int SHOW_EXIT = 5;
    private static final int TOAST = 6;
    /**
     * Written by purchaseItem just before a TOAST message is sent. The Runnable reads it later on
     * the UI thread, so a second request made before that run replaces the text.
     */
    private static String toastMsg;

    /**
     * Request code passed to launchPurchaseFlow. The purchase result comes back through
     * onActivityResult.
     */
    private static final int RC_INAPP = 20001;

    /**
     * Stays false until the setup callback reports success. purchaseItem checks it before
     * launching a purchase.
     */
    private static boolean isBillingSupported=false;

    /**
     * This SKU is never consumed. Owning it sets isFull.
     */
    private static final String REMOVE_ADS_SKU="com.realfishingace.removeads";

    /**
     * Coin SKUs are consumed after purchase, so Play lets the same SKU be bought again.
     */
    private static final String COINS_SKU_100="com.realfishingace.coins100";
    private static final String COINS_SKU_300="com.realfishingace.coins300";
    private static final String COINS_SKU_500="com.realfishingace.coins500";
    private static final String COINS_SKU_2000="com.realfishingace.coins2000";
    private static final String COINS_SKU_5000="com.realfishingace.coins5000";

    //Declare IabHelper
    private static IabHelper billingHelper;
    /**
     * Public key string passed to IabHelper when it is built in onCreate.
     */
    private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyzb/w+5NqMO/hKRefaa9jiglSjjKN5lK2ZnpeWtGc3Finz+NVL7wFk1d7WZCK/uV8ilo7/y1G4emY8poolkvQY6V5QbFbXS2td8U950d8XggQ0dX/LIJPCbJS1W1y3LchLMQjsCubCyUSb65T2abxlT0jWXSir3SP6SxQMPOR+PQs1j2K443sX+Urmb/RrvK17RfexSoLCs6WCuZ24vx4FK43u0hBInEYAj+HK2WQ9zUbsD7TqC4A0bnzore2aBPDMtwjNIpHRZqPIjSkhtZwFp14Hc2xjsYd+5/1bwAbtfQ4nnLSiZBRCbjDyeEKBXf9hXO9W9l7wNl1uNpXrVMtQIDAQAB";


    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unity_game_screen);
        layout=findViewById(R.id.game_view);
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(getString(R.string.ga_trackingId));
        tracker.enableAutoActivityTracking(true);
        banner=findViewById(R.id.adViewTop);
        // Permits every operation on the main thread, network and disk included, for everything
        // that runs after this line.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        admediator=new AdMediator();

        try {
            // Initializes the ad networks with the package name. An IOException is only logged, so
            // the activity carries on without them.
            admediator.initAdNetworks(getClass().getPackage().getName(), this, true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // isFull is restored before the first ad call, so a stored remove-ads purchase suppresses
        // the launch interstitial.
        SharedPreferences settings= getSharedPreferences("RemoveAds", 0);
        isFull=settings.getBoolean("isFull",false);

        if(!isFull)
            admediator.showInterstitial(false);

        context=this;
        activity=this;

        mUnityPlayer = new UnityPlayer(this);
        // Reads "gles_mode" from the player settings, defaulting to 1, and initializes the player
        // before its view is added to the layout.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);
        layout.addView(mUnityPlayer.getView());
        mDecorView=getWindow().getDecorView();



        // Setup runs asynchronously. Until the listener fires, isBillingSupported stays false and
        // purchaseItem shows the not-supported toast.
        billingHelper=new IabHelper(this, base64EncodedPublicKey);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if(!result.isSuccess())
                {
                    isBillingSupported=false;
                }
                else
                {
                    isBillingSupported=true;
                    // The update check and the inventory query run only after setup succeeds; a
                    // failed setup skips both.
                    new UpdateAlertTask().execute(RealFishing.this);
                    // If the query finds an existing remove-ads purchase, the inventory listener
                    // calls purchaseSuccess and the ads are switched off.
                    billingHelper.queryInventoryAsync(inventoryFinishedListener);
                }
            }
        });



        handler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    // The bottom and top cases differ only in the vertical alignment rule. The
                    // banner gets new params centered horizontally and becomes visible, unless
                    // isFull is set.
                    case SHOW_BANNER_BOTTOM:
                        RealFishing.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                if(!isFull)
                                {
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    banner.setLayoutParams(params);
                                    banner.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                        break;
                    case SHOW_BANNER_TOP:
                        RealFishing.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                if(!isFull)
                                {
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    banner.setLayoutParams(params);
                                    banner.setVisibility(View.VISIBLE);
                                }
                                }
                        });
                        break;
                    // Hides the single banner whichever position was requested, because hideBanner
                    // does not pass its top argument on.
                    case HIDE_BANNERS:
                        RealFishing.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                if(banner.getVisibility()!=View.GONE)
                                    banner.setVisibility(View.GONE);
                            }
                        });
                        break;
                    case SHOW_INTRESTITIAL:
                        RealFishing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isFull)
                                {
                                    // Records when the interstitial was requested, for the
                                    // 30-second check in onResume.
                                    resumeTime=Calendar.getInstance().getTimeInMillis();
                                    admediator.showInterstitial(false);
                                }

                            }
                        });
                        break;
                    case SHOW_EXIT:
                        RealFishing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes true to request the exit interstitial. isFull is not
                                // checked here because showExitPopup checks it before sending
                                // SHOW_EXIT.
                                admediator.showInterstitial(true);
                            }
                        });
                        break;
                    // Shows the current toastMsg that purchaseItem set.
                    case TOAST:
                        RealFishing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    default:
                        break;
                }
            }
        };

        // The visibility listener is attached only on API 19 and up, the same check
        // onWindowFocusChanged uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            UiChangeListener();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Loads a banner ad on each start unless remove-ads is owned. Loading does not change
        // visibility; the SHOW_BANNER and HIDE_BANNERS cases set it.
        if(!isFull)
            banner.loadAd(new AdRequest.Builder().build());
        analytics.reportActivityStart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // IabHelper returns true when the result belongs to its purchase flow. Any other result
        // goes to the default handling.
        if(!billingHelper.handleActivityResult(requestCode, responseCode, intent))
        {
            super.onActivityResult(requestCode, responseCode, intent);
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        analytics.reportActivityStop(this);
    }

    /**
     * Quits the player when the activity is finishing. onDestroy calls quit as well.
     */
    @Override protected void onPause()
    {
        super.onPause();
        paused=true;
        mUnityPlayer.pause();
        if(isFinishing())
            mUnityPlayer.quit();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        // Every resume that follows an onPause requests a non-exit interstitial unless remove-ads
        // is owned.
        if(paused)
        {
            if(!isFull)
                admediator.showInterstitial(false);
            paused=false;
        }
        // Runs only when an interstitial was requested more than 30000 ms ago. For example,
        // resumeTime 10000 and curTime 45000 give 35000, which passes. The task cancels its own
        // timer 3000 ms later, and resumeTime moves to now, so the next match needs another 30
        // seconds.
        long curTime = Calendar.getInstance().getTimeInMillis();
        if((curTime-resumeTime)>30000 && resumeTime!=0)
        {
            timer=new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    RealFishing.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer.cancel();

                        }
                    });
                }
            }, 3000);
            resumeTime=curTime;
        }
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        mUnityPlayer.quit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // Re-applies the same system UI value that UiChangeListener uses each time focus returns,
        // on API 19 and up.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mDecorView.setSystemUiVisibility(5894);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key events go entirely to Unity, and its return value decides whether the event counts
        // as consumed.
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }



    /**
     * Called by the game with a SKU. If remove-ads is already owned, the game is told "true" and a
     * toast is shown without starting billing. Otherwise the flow is launched if setup succeeded,
     * and its result arrives at purchaseFinishedListener through onActivityResult.
     */
    public static void purchaseItem(String sku, Activity activity)
    {
        Log.e("Callback","inapp "+sku);
        if(isFull && sku.equals(REMOVE_ADS_SKU))
        {
            UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
            toastMsg="You already owned this item";
            Message msg=new Message();
            msg.what=TOAST;
            // Runs the TOAST case on this thread, and that case posts the toast to the UI thread.
            handler.handleMessage(msg);
        }


        else if(isBillingSupported)
            billingHelper.launchPurchaseFlow(activity, sku, RC_INAPP, purchaseFinishedListener, null);
        else
        {
            toastMsg="Inapp Billing is not supported";
            Message msg=new Message();
            msg.what=TOAST;
            handler.handleMessage(msg);

        }

    }

    public static void submitScore(String id, int score,Activity activity)
    {

    }



    public static void unlockAchievement(String id,Activity activity)
    {

    }

    public static void showLeaderBoards(Activity activity)
    {

    }

    public static void showAchievements(Activity activity)
    {

    }

    public static void restorePurchases(Activity activity) {
    }

    /**
     * Only sends the request when remove-ads is not owned. The handler case checks isFull again
     * when its Runnable runs.
     */
    public static void showIntrestitial(Activity activity)
    {
        if(!isFull)
        {
            Message msg=new Message();
            msg.what=SHOW_INTRESTITIAL;
            handler.handleMessage(msg);
        }
    }

    /**
     * top picks the top or bottom placement. Both cases do nothing once isFull is set.
     */
    public static void showBanner(boolean top,Activity activity)
    {
        if(top)
        {
            Message msg=new Message();
            msg.what=SHOW_BANNER_TOP;
            handler.handleMessage(msg);
        }
        else
        {
            Message msg=new Message();
            msg.what=SHOW_BANNER_BOTTOM;
            handler.handleMessage(msg);
        }
    }

    /**
     * Neither argument is used; one HIDE_BANNERS message hides the single banner.
     */
    public static void hideBanner(boolean top,Activity activity)
    {
        Message msg=new Message();
        msg.what=HIDE_BANNERS;
        handler.handleMessage(msg);
    }

    public static void like(Activity activity)
    {
    }

    public static void follow(Activity activity)
    {

    }

    public static void shareScreen(Activity activity)
    {

    }

    public static void shareScreen(String text,Activity activity)
    {
    }

    public static void initialize(Activity activity)
    {

    }

    /**
     * With remove-ads owned, the activity finishes at once. Otherwise the exit interstitial is
     * requested through SHOW_EXIT.
     */
    public static void showExitPopup(Activity activity)
    {
        if(!isFull)
        {
            Message msg=new Message();
            msg.what=SHOW_EXIT;
            handler.handleMessage(msg);
        }
        else
            activity.finish();

    }

    public static void rateApplication(Activity activity)
    {


    }


    /**
     * Tells the game "true", hides the banner, then commits isFull synchronously before setting
     * the static flag. It needs context and activity from onCreate.
     */
    private static void purchaseSuccess()
    {
        UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
        hideBanner(true, activity);
        SharedPreferences settings = context.getSharedPreferences("RemoveAds", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isFull", true);
        editor.commit();
        isFull=true;
    }

    /**
     * A failed query returns early and leaves isFull as it was loaded from preferences.
     */
    private static IabHelper.QueryInventoryFinishedListener inventoryFinishedListener= new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,	Inventory inv) {

            if (result.isFailure()) {
                return;
            }

            Purchase removeAdsPurchase = inv.getPurchase(REMOVE_ADS_SKU);
            if(removeAdsPurchase!=null)
            {
                // The flag is set here, then set again and persisted by purchaseSuccess.
                isFull=true;
                purchaseSuccess();

            }

        }
    };


    /**
     * A failure tells the game "false". Remove-ads sets only the in-memory flag and reports
     * "true"; the preference is written by purchaseSuccess when a later inventory query finds the
     * item.
     */
    private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener=
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isFailure()) {
                        UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "false");
                    }
                    else if (info.getSku().equals(REMOVE_ADS_SKU)) {
                        isFull=true;
                        UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");

                    }
                    else if(info.getSku().equals(COINS_SKU_100) || info.getSku().equals(COINS_SKU_300) || info.getSku().equals(COINS_SKU_500) || info.getSku().equals(COINS_SKU_2000) || info.getSku().equals(COINS_SKU_5000))
                    {
                        // Coin purchases are consumed, and the outcome is reported by
                        // consumeFinishedListener. Any other SKU gets no callback to the game.
                        billingHelper.consumeAsync(info, consumeFinishedListener);
                    }

                }
            };

    private static IabHelper.OnConsumeFinishedListener consumeFinishedListener= new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // A successful consume goes through purchaseSuccess, which reports "true"; a failure
            // reports "false".
            if(result.isSuccess())
                purchaseSuccess();
            else
                UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "false");

        }
    };


    public void UiChangeListener()
    {
        // The decor view is captured as final so the listener can reset its flags.
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // Re-apply immersive mode once the fullscreen flag is cleared
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    decorView.setSystemUiVisibility(5894);
                }
            }
        });
    }


    /**
     * Returns true whenever getActiveNetworkInfo is non-null. It does not look at the connection
     * state.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo= connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo!=null)
            return true;
        else
            return false;
    }


    /**
     * Builds a dialog that cannot be cancelled, so back or an outside touch does not close it.
     * "Yes" finishes the activity and "No" dismisses the dialog. Being a dialog, it must be called
     * on the UI thread.
     */
    public void nativeExitPopup()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder
                .setMessage("Do you want to exit ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close current activity
                        RealFishing.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }


}
