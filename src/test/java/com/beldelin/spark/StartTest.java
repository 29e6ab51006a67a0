package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends SparkTestBase {

    @Test
    public void launcherGoesFullscreenAndInitialisesTheSdk() throws Exception {
        start("Beldelin.serverId", "s1");

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("com.beldelin.spark", SparkTools.GetPackageName());
        assertEquals("1.0", SparkTools.GetPackageVersion());
        assertEquals("s1", proxy.serverId);
        assertNotNull(proxy.logoutListener);
        assertNotNull(proxy.purchaseSuccessListener);
        assertEquals("Init", sentOps());
    }
}
