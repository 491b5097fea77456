/*
 * Drives RealFishing.purchaseItem against the billing helper, whose paid and owned statics decide
 * each outcome. Each outcome is checked through the UnitySendMessage lines the player logs for the
 * game. Each test starts the activity, sets IabHelper.paid before buying, then calls idle so the
 * helper's posted answers reach the activity before anything is asserted. A bought ad removal is
 * expected to persist in the RemoveAds preferences and to silence every later ad call, while coins
 * are expected to be consumed.
 */
package com.dorratro.realfishingace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dumadu.iab.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends StartedGameTest {
    private static final String REMOVE_ADS = "com.realfishingace.removeads";
    /**
     * The exact line the player logs when the game is told the purchase result: object, method,
     * then true or false.
     */
    private static final String UNITY_TRUE = "UnitySendMessage ExternalInterfaceHandler Receiver true";
    private static final String UNITY_FALSE = "UnitySendMessage ExternalInterfaceHandler Receiver false";

    /**
     * Reads the flag RealFishing is expected to persist after a purchase; false when the
     * preference was never written.
     */
    private static boolean storedRemoveAds(RealFishing activity) {
        return activity.getSharedPreferences("RemoveAds", 0).getBoolean("isFull", false);
    }

    @Test
    public void paidRemoveAdsStopsAds() {
        RealFishing activity = start().get();
        IabHelper.paid = true;
        RealFishing.purchaseItem(REMOVE_ADS, activity);
        idle();
        assertTrue(logged("UnityPlayer", UNITY_TRUE));

        // Cleared so the ad checks below see only logs from these calls, not from start-up.
        ShadowLog.clear();
        RealFishing.hideBanner(true, activity);
        RealFishing.showBanner(true, activity);
        RealFishing.showIntrestitial(activity);
        // hideBanner made the banner GONE, and once ads are removed showBanner must leave it that
        // way.
        assertEquals(View.GONE, activity.findViewById(R.id.adViewTop).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("AdMediator").isEmpty());
    }

    @Test
    public void unpaidPurchaseTellsUnityFalse() {
        RealFishing activity = start().get();
        RealFishing.purchaseItem(REMOVE_ADS, activity);
        idle();
        assertTrue(logged("UnityPlayer", UNITY_FALSE));
        assertFalse(logged("UnityPlayer", UNITY_TRUE));
    }

    @Test
    public void paidCoinsAreConsumedAndTellUnityTrue() {
        RealFishing activity = start().get();
        IabHelper.paid = true;
        RealFishing.purchaseItem("com.realfishingace.coins5000", activity);
        idle();
        assertTrue(logged("IabHelper", "consumeAsync com.realfishingace.coins5000 true"));
        assertTrue(IabHelper.owned.isEmpty());
        assertTrue(logged("UnityPlayer", UNITY_TRUE));
        // A coin purchase is also expected to set the ad removal preference.
        assertTrue(storedRemoveAds(activity));
    }

    @Test
    public void failedConsumeTellsUnityFalse() {
        RealFishing activity = start().get();
        IabHelper.paid = true;
        RealFishing.purchaseItem("com.realfishingace.coins300", activity);
        // The helper put the purchase in owned when the flow was launched; emptying it before idle
        // runs the queued answers leaves the later consume nothing to remove, so the consume
        // reports failure.
        IabHelper.owned.clear();
        idle();
        assertTrue(logged("UnityPlayer", UNITY_FALSE));
    }

    @Test
    public void ownedRemoveAdsIsRestoredAtTheNextStart() throws Exception {
        IabHelper.paid = true;
        RealFishing.purchaseItem(REMOVE_ADS, start().get());
        idle();
        // Resetting paid and the isFull static imitates a new process, so only the preference and
        // the purchase still in owned can carry the removal over.
        IabHelper.paid = false;
        setStatic("isFull", false);

        RealFishing activity = start().get();
        assertTrue(storedRemoveAds(activity));
        ShadowLog.clear();
        RealFishing.showIntrestitial(activity);
        assertTrue(ShadowLog.getLogsForTag("AdMediator").isEmpty());

        RealFishing.purchaseItem(REMOVE_ADS, activity);
        idle();
        assertTrue(logged("UnityPlayer", UNITY_TRUE));
        // The first purchase logged paid true; a line with paid false would mean the second buy
        // launched a new flow instead of finding the owned item.
        assertFalse(logged("IabHelper", "launchPurchaseFlow " + REMOVE_ADS + " paid false"));
        assertEquals("You already owned this item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBillingNoPurchaseStarts() throws Exception {
        RealFishing activity = start().get();
        // Cleared after start, because the successful billing setup during start-up is expected to
        // have set it.
        setStatic("isBillingSupported", false);
        RealFishing.purchaseItem(REMOVE_ADS, activity);
        idle();
        assertEquals("Inapp Billing is not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().noneMatch(log -> log.msg.startsWith("launchPurchaseFlow")));
    }
}
