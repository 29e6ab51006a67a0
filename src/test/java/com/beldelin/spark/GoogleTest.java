/*
 * Checks when Google calls reach GoogleSdk. Nothing is recorded unless SparkSDK.useGoogleFeature
 * is set before start-up. GoogleSdk.calls records every call in order, and GoogleSdk.signedIn
 * decides whether a connect succeeds. Toggling signedIn between calls therefore controls which
 * calls have to connect first, in both the static SparkSDK path and the activity's own methods.
 */
package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldelin.platform.android.google.GoogleSdk;

import java.util.Arrays;

import org.junit.Test;

public class GoogleTest extends SparkTestBase {

    @Test
    public void nothingHappensWithoutTheGoogleFeature() throws Exception {
        start();
        SparkSDK.ForceGoogleConnect();
        SparkSDK.ShowAchievements();
        assertTrue(GoogleSdk.calls.isEmpty());
    }

    @Test
    public void staticCallsConnectWhenNeededAndReportFailures() throws Exception {
        // Set before start so start-up already sees the feature.
        SparkSDK.useGoogleFeature = true;
        start();
        SparkSDK.ForceGoogleConnect();
        SparkSDK.ShowLeaderboards("board");
        // No drain happens before these calls, so start-up's failed connect and its Init lead the
        // ops, followed by the failures of the two calls.
        assertEquals("OnGoogleConnectFail,Init,OnForceGoogleConnectFail,ConnectGooglePlay Error", sentOps());

        GoogleSdk.signedIn = true;
        SparkSDK.IncrementAchievements("a1", 2);
        SparkSDK.ShowAchievements();
        GoogleSdk.signedIn = false;
        SparkSDK.UnlockAchievements("a2");
        GoogleSdk.signedIn = true;
        SparkSDK.SubmitScore("board", 10);
        // The list interleaves connect attempts with the recorded calls, so it pins exactly which
        // calls connected first while signedIn changed.
        assertEquals(Arrays.asList("connectGoogle", "connectGoogle", "connectGoogle",
            "connectGoogle", "incrementAchievements a1 2", "showAchievements", "unlockAchievements a2",
            "connectGoogle", "submitScore board 10"), GoogleSdk.calls);
    }

    @Test
    public void theActivityKeepsItsOwnConnectionFlag() throws Exception {
        start();
        sent();
        activity.ShowAchievements();
        GoogleSdk.signedIn = true;
        activity.UnlockAchievements("a1");
        activity.SubmitScore("board", 5);
        GoogleSdk.signedIn = false;
        activity.IncrementAchievements("a2", 1);
        GoogleSdk.signedIn = true;
        activity.ShowLeaderboards("board");
        activity.OnLogout();
        activity.ShowAchievements();
        // OnLogout is the only step here that sends anything to Unity.
        assertEquals("Logout", sentOps());
        // The connect just before the final showAchievements shows that OnLogout clears the
        // activity's own connection flag.
        assertEquals(Arrays.asList("connectGoogle", "connectGoogle", "unlockAchievements a1",
            "submitScore board 5", "incrementAchievements a2 1", "connectGoogle", "showLeaderboards board",
            "connectGoogle", "showAchievements"), GoogleSdk.calls);
    }
}
