package com.dorratro.realfishingace;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dumadu.iab.util.IabHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts RealFishing as its host does. The statics of RealFishing and of the billing stand-in
 * outlive a test in Robolectric's sandbox, so each test begins from a cold start's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGameTest {

    @Before
    public void coldStart() throws Exception {
        setStatic("isFull", false);
        setStatic("isBillingSupported", false);
        IabHelper.paid = false;
        IabHelper.owned.clear();
    }

    static void setStatic(String name, boolean value) throws Exception {
        Field field = RealFishing.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    static ActivityController<RealFishing> start() {
        ActivityController<RealFishing> controller = Robolectric.buildActivity(RealFishing.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }
}
