/*
 * Runs RealFishing's start-up update check against the local market server by publishing a JSON
 * file whose version the game compares with its own. The AsyncTask executor is swapped for a
 * PausedExecutorService before start, so the check waits until a test calls runAll; idle then
 * delivers its result on the main looper. A newer version is expected to show an upgrade dialog
 * built from the file's dialog body and to open the store page from the positive button. The same
 * version, no file, or an activity destroyed before the answer arrives are each expected to show
 * no dialog.
 */
package com.dorratro.realfishingace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import market.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UpdateNoticeTest extends StartedGameTest {
    /**
     * Folder the market server answers from; publish writes the one JSON file it serves.
     */
    private static final File PUBLISHED = new File("target/market");
    private MarketServer server;

    /** Started in each test, where the SSLContext comes from Robolectric's security provider. */
    @Before
    public void startMarket() throws Exception {
        // Created so publish can write into it.
        PUBLISHED.mkdirs();
        server = new MarketServer(PUBLISHED, new File("target/market.p12"), "changeit".toCharArray());
    }

    @After
    public void stopMarket() {
        server.stop();
    }

    /** Publishes the version and holds the update check until the returned executor runs it. */
    private static PausedExecutorService publish(String version) throws Exception {
        File json = new File(PUBLISHED, "com.dorratro.realfishingace.json");
        // Deleted first so a null version leaves nothing published, which the server answers with
        // 404.
        json.delete();
        if (version != null)
            Files.write(json.toPath(), ("{\"version\": \"" + version + "\", \"dialog\": {\"wbody\": \"Bigger fish<br/>New lakes\"}}").getBytes(StandardCharsets.UTF_8));
        PausedExecutorService tasks = new PausedExecutorService();
        // Must be replaced before start, since the check is queued during start-up.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    private static RealFishing startWithPublished(String version) throws Exception {
        PausedExecutorService tasks = publish(version);
        RealFishing activity = start().get();
        // runAll performs the fetch; idle then runs its result on the main thread, where the
        // dialog is built.
        tasks.runAll();
        idle();
        return activity;
    }

    @Test
    public void newerVersionShowsTheUpgradeNotice() throws Exception {
        RealFishing activity = startWithPublished("1.1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade Notice", shadowOf(dialog).getTitle().toString());
        // The br tag in the published body is expected to become a newline in the dialog text.
        assertEquals("Bigger fish\nNew lakes", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dorratro.realfishingace", market.getDataString());
    }

    @Test
    public void gameClosedBeforeTheAnswerShowsNoNotice() throws Exception {
        PausedExecutorService tasks = publish("1.1");
        // Destroyed before the queued check runs, so its answer arrives with no live activity.
        start().pause().stop().destroy();
        tasks.runAll();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sameVersionShowsNoNotice() throws Exception {
        // 1.0 is expected to equal the game's own version, so no upgrade is offered.
        startWithPublished("1.0");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nothingPublishedShowsNoNotice() throws Exception {
        startWithPublished(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
