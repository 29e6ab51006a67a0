/*
 * Checks what launching does. The window goes fullscreen, the proxy receives the serverId
 * meta-data and both listeners, Init is sent unless the build is world, and every lifecycle
 * callback reaches proxy.lifecycle in order.
 */
package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.beldelin.spark.platform.GoogleBeldelinActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends SparkTestBase {

    @Test
    public void launcherGoesFullscreenAndInitialisesTheSdk() throws Exception {
        start();
        assertNull(proxy.serverId);
        // Without Beldelin.serverId the proxy gets no server, and Init is the only start-up
        // message.
        assertEquals("Init", sentOps());
        start("Beldelin.serverId", "s1");

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("com.beldelin.spark", SparkTools.GetPackageName());
        assertEquals("1.0", SparkTools.GetPackageVersion());
        // The second start's meta-data supplies the server id to the proxy.
        assertEquals("s1", proxy.serverId);
        assertNotNull(proxy.logoutListener);
        assertNotNull(proxy.purchaseSuccessListener);
        assertEquals("Init", sentOps());
    }

    @Test
    public void aWorldBuildLeavesInitToTheGame() throws Exception {
        start("Beldelin.location", "world");
        assertEquals("", sentOps());
    }

    @Test
    public void everyLifecycleEventReachesTheProxy() throws Exception {
        // Keeps the controller instead of calling start so later lifecycle steps can be driven by
        // hand.
        ActivityController<GoogleBeldelinActivity> controller = build().setup();
        controller.newIntent(new Intent());
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        controller.pause().stop().restart().destroy();
        // Traced: setup gives onStart and onResume; restart gives onRestart then onStart again; no
        // onCreate entry is expected.
        assertEquals(Arrays.asList("onStart", "onResume", "onNewIntent", "onActivityResult", "onPause",
            "onStop", "onRestart", "onStart", "onDestroy"), proxy.lifecycle);
    }
}
