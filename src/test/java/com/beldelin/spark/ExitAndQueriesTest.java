/*
 * Checks SparkSDK's exit paths and its simple queries, each test starting the activity with only
 * the meta-data it needs. Exit is tried three ways: the proxy's own dialog, the game's own exit
 * UI, and a local AlertDialog whose empty texts fall back to built-in ones. The remaining tests
 * pin how the user center, location, language, account and SIM queries answer for given meta-data
 * and telephony states.
 */
package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitAndQueriesTest extends SparkTestBase {

    @Test
    public void theSdksOwnExitPromptFinishesTheActivity() throws Exception {
        start();
        // With exitHasDialog set, Exit is expected to finish the activity at once, without any
        // local dialog.
        proxy.exitHasDialog = true;
        SparkSDK.Exit("", "", "", "", false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGamesOwnExitUiHearsOnApplicationExit() throws Exception {
        start();
        // Drains start-up's messages so only what Exit sends is compared.
        sent();
        // A final argument of true is expected to only notify Unity and leave the activity
        // running.
        SparkSDK.Exit("", "", "", "", true);
        assertEquals("OnApplicationExit", sentOps());
        assertFalse(activity.isFinishing());
    }

    private void assertExitDialog(String title, String message, String ok, String cancel) {
        // Each Exit shows a new dialog, and only the most recent one is inspected.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(ok, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(cancel, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void theLocalExitDialogTakesGivenOrBuiltInTextsAndItsOkFinishes() throws Exception {
        start();
        SparkSDK.Exit("Quit?", "Leave the game?", "Yes", "No", false);
        assertExitDialog("Quit?", "Leave the game?", "Yes", "No");
        SparkSDK.Exit("", "", "", "", false);
        // Four empty texts give the built-in title, message and button labels.
        assertExitDialog("退出游戏", "确定退出游戏？", "确定", "取消");
        // Showing the dialog alone does not finish the activity; only the OK button does.
        assertFalse(activity.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main thread and runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlClosesTheWebView() throws Exception {
        start();
        sent();
        SparkSDK.OpenURL("https://example.org/notice");
        assertEquals("CloseWebView", sentOps());
    }

    @Test
    public void theUserCenterNeedsItsChannelALocationOrTheMetaData() throws Exception {
        start();
        assertFalse(SparkSDK.HasUserCenter());
        assertFalse(SparkSDK.ShowUserCenter());
        // Each start replaces the whole meta-data, so here the channel alone is what enables
        // ShowUserCenter.
        start("Beldelin.channel", "beldelin");
        assertTrue(SparkSDK.ShowUserCenter());
        // Upper-case "TRUE" is expected to count as set.
        start("Beldelin.useUserCenter", "TRUE");
        assertTrue(SparkSDK.HasUserCenter());
        start("Beldelin.location", "world");
        SparkSDK.SetSDKLocation("world_en");
        assertTrue(SparkSDK.HasUserCenter());
    }

    @Test
    public void locationIsSetOnWorldBuildsOnlyAndLanguageAnywhere() throws Exception {
        start("Beldelin.location", "world");
        // A world build sends nothing at start-up, not even Init.
        assertEquals("", sentOps());
        SparkSDK.SetSDKLocation("world_en");
        assertEquals("world_en", SparkSDK.GetSDKLocation());

        start();
        SparkSDK.SetSDKLocation("tw");
        // The SDK location survives the restart, and "tw" on a build without a world location
        // leaves it unchanged.
        assertEquals("world_en", SparkSDK.GetSDKLocation());
        // These values come from the default locale of the test environment.
        assertEquals("US", SparkSDK.GetSystemLocation());
        assertEquals("en", SparkSDK.GetSystemLang());
        SparkSDK.SetSDKLang("fr");
        assertEquals("fr", SparkSDK.GetSDKLang());
    }

    @Test
    public void accountAndDeviceQueries() throws Exception {
        start();
        assertFalse(SparkSDK.isCn());
        start("Beldelin.location", "cn");
        assertTrue(SparkSDK.isCn());
        assertEquals(0, SparkSDK.GetIndulgeTime());
        String uuid = SparkSDK.GetOpenUUID();
        assertFalse(uuid.isEmpty());
        // The UUID is expected to be non-empty and the same on every call.
        assertEquals(uuid, SparkSDK.GetOpenUUID());

        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // An absent SIM gives 0 from both queries and a ready SIM gives 1.
        assertEquals(0, SparkSDK.GetSimCardType());
        assertEquals(0, SparkSDK.HasSimCard());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(1, SparkSDK.GetSimCardType());
        assertEquals(1, SparkSDK.HasSimCard());
    }
}
