/*
 * Checks SparkTools' package queries, file paths, messages, clipboard, logging and local
 * notifications against Robolectric's package, environment, alarm and notification shadows. The
 * notification tests follow the whole path: AddLocalNotification schedules an alarm, firing it by
 * hand delivers the broadcast to SparkLocalNotificationReceiver, and the posted notification is
 * then read back by its id.
 */
package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.beldelin.spark.platform.GoogleBeldelinActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SparkToolsTest extends SparkTestBase {

    @Test
    public void packageFactsComeFromTheInstalledPackage() throws Exception {
        // Set before start so the installed package reports these signature bytes; the value
        // expected below is the one they produce.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
            .signatures = new Signature[] {new Signature("cert343".getBytes("UTF-8"))};
        start();
        // While external storage is not mounted, the persistent path falls back to the internal
        // files directory.
        assertEquals(context.getFilesDir().getAbsolutePath(), SparkTools.GetPersistentDataPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start("Beldelin.channel", "buka", "Beldelin.level", 7);

        assertEquals(context.getFilesDir().getAbsolutePath(), SparkTools.GetInternalDataPath());
        // Once storage is mounted, it moves to the external files directory.
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath(), SparkTools.GetPersistentDataPath());
        assertEquals(context.getApplicationInfo().sourceDir, SparkTools.GetPackagePath());
        assertEquals("0070ca32c0f6c130badf421550bc9d27", SparkTools.GetPackageSignature());
        assertEquals("buka", SparkTools.GetPackageMetaData("Beldelin.channel"));
        // An integer meta-data value is returned as text, and a missing key gives "".
        assertEquals("7", SparkTools.GetPackageMetaData("Beldelin.level"));
        assertEquals("", SparkTools.GetPackageMetaData("Beldelin.missing"));
    }

    @Test
    public void obbPathIsEmptyUntilTheFileExists() throws Exception {
        start();
        assertEquals("", SparkTools.GetObbPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounting storage alone is not enough; the file itself must exist.
        assertEquals("", SparkTools.GetObbPath());
        File obb = new File(Environment.getExternalStorageDirectory(),
            "Android/obb/com.beldelin.spark/main.1.com.beldelin.spark.obb");
        obb.getParentFile().mkdirs();
        assertTrue(obb.createNewFile());
        // The path is expected under Android/obb/<package>/ with the name main.1.<package>.obb.
        assertEquals(obb.getAbsolutePath(), SparkTools.GetObbPath());
    }

    @Test
    public void messagesCarryTheirOpAndPairs() throws Exception {
        start();
        sent();
        // An "op" key among the pairs does not replace the first argument, so op stays "Custom",
        // and 2 stays a number.
        SparkTools.UnitySendMessage("Custom", "op", "other", "count", 2);
        JSONObject message = sent().get(0);
        assertEquals("Custom", message.getString("op"));
        assertEquals(2, message.getInt("count"));
    }

    @Test
    public void clipboardAndHandledExceptions() throws Exception {
        start();
        SparkTools.SetClipboardData("code-42");
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        SparkTools.LogHandledException("boom", "at a\nat b");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SparkSDK");
        // Only the message is logged under SparkSDK, with the stack text not in that entry, and
        // the newest entry is checked.
        assertEquals("LogHandledException: boom", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void aFiredAlarmPostsTheNotification() throws Exception {
        start();
        long now = System.currentTimeMillis();
        // A 60-second delay means a trigger time of at least now + 60000 ms; an interval of 0
        // schedules a one-shot alarm.
        SparkTools.AddLocalNotification(7, "Come back", 60, 0);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= now + 60000);
        assertEquals(0, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        // Firing delivers the broadcast; idling lets the receiver run and post before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(7);
        // The title comes from the app's display name, the icon from the application icon, and a
        // tap opens GoogleBeldelinActivity as the main activity.
        assertEquals("Spark", shadowOf(notification).getContentTitle().toString());
        assertEquals("Come back", shadowOf(notification).getContentText().toString());
        assertEquals(context.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        assertEquals(GoogleBeldelinActivity.class.getName(),
            shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void repeatingNotificationsAreReplacedByIdAndRemoved() throws Exception {
        start();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Removing an id that was never scheduled is expected to leave the alarms untouched.
        SparkTools.RemoveLocalNotification(9);
        SparkTools.AddLocalNotification(8, "Daily", 10, 3600);
        // A repeat of 3600 seconds becomes an interval of 3600000 ms.
        assertEquals(3600000, alarms.peekNextScheduledAlarm().getIntervalMs());
        SparkTools.AddLocalNotification(8, "Later", 20, 0);
        // Adding under the same id replaces the alarm instead of adding a second one, and the
        // later content wins.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Later", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("content"));

        SparkTools.RemoveLocalNotification(8);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
