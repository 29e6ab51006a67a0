/*
 * Static helpers that a SparkActivity hands to Init once. After that call, the package name, APK
 * path, version, and internal and persistent storage paths are cached in static fields and read
 * back by the getters. Other methods use the same activity's PackageManager to look up the signing
 * certificate digest, manifest meta-data, the OBB expansion file, and launcher and notification
 * details. The rest schedule or cancel alarm-driven local notifications and send JSON messages to
 * the Unity object SparkSDK. Every method that reads mActivity or the cached fields depends on
 * Init having run first; before that, the fields keep their defaults.
 */
package com.beldelin.spark;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.beldelin.platform.android.BeldelinUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SparkTools {
    /**
     * Shared by every method below that needs the activity as a Context; Init sets it.
     */
    public static SparkActivity mActivity;
    private static String mInternalDataPath = "";//内部空间
    private static String mPersistentDataPath = "";//外部空间
    private static String mPackageName = "";
    private static String mPackagePath = "";
    private static String mPackageVersion = "0.0.0";
    private static int mPackageVersionCode=0;
    private static Bundle mPackageMetaData;

    /**
     * Fills the cached fields in order: package name and APK path, then version name and code (the
     * defaults stay if the package lookup throws), then the storage paths.
     */
    public static void Init(SparkActivity activity) {
        mActivity = activity;
        mPackageName = mActivity.getPackageName();
        mPackagePath = mActivity.getApplicationInfo().sourceDir;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, 0);
            mPackageVersion = packageInfo.versionName;
            mPackageVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Both paths start as the internal files directory, so the persistent path stays usable
        // when external storage is unmounted or the lookup below fails.
        mPersistentDataPath=mInternalDataPath = mActivity.getFilesDir().getAbsolutePath();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                // getExternalFilesDir may return null; the resulting exception is swallowed and
                // the internal path is kept.
                mPersistentDataPath = mActivity.getExternalFilesDir(null).getAbsolutePath();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获得包的内部存储路径
     */
    public static String GetInternalDataPath() {
        return mInternalDataPath;
    }

    /**
     * 获得包的外部储存路径(外部存储不可用时为内部存储路径)
     */
    public static String GetPersistentDataPath() {
        return mPersistentDataPath;
    }

    /**
     * 获得包名
     */
    public static String GetPackageName() {
        return mPackageName;
    }

    /**
     * 获得包的版本号
     */
    public static String GetPackageVersion() {
        return mPackageVersion;
    }

    /**
     * 获得APP的路径
     */
    public static String GetPackagePath() {
        return mPackagePath;
    }

    /**
     * 获得包签名的MD5值
     */
    public static String GetPackageSignature() {
        String signature = "";
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
            // Only the first signer's certificate is digested.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] certDigest = messageDigest.digest(cert);

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < certDigest.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1,3) keeps exactly two with
                // any leading zero: byte 0x0A gives 0x10A, then "10a", then "0a"; byte -1 masks to
                // 0xFF, gives "1ff", then "ff". The 16 MD5 bytes give 32 characters.
                hexString.append(Integer.toHexString(0x0100 + (certDigest[i] & 0x00FF)).substring(1, 3));
            }
            signature = hexString.toString();
        } catch (Exception e) {
        }
        // Any failure along the way leaves the empty string.
        return signature;
    }

    /**
     * 获得package meta data.
     *
     * @param key meta data key.
     * @return metadata, if not exist or empty, return "".
     */
    public static String GetPackageMetaData(String key) {
        // The meta-data bundle is loaded once and cached; if the lookup fails it stays null and is
        // retried on the next call.
        if (mPackageMetaData == null) {
            try {
                PackageManager packageManager = mActivity.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mPackageName,PackageManager.GET_META_DATA);
                mPackageMetaData = applicationInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        String value = null;
        if (mPackageMetaData != null && mPackageMetaData.containsKey(key)) {
            // String.valueOf turns non-string values into text, so an integer entry of 5 comes
            // back as "5".
            value = String.valueOf(mPackageMetaData.get(key));
        }
        // A missing key and an empty value both give "", never null.
        if (IsNullOrEmpty(value)) {
            return "";
        }
        return value;
    }

    public static String GetObbPath(){
        String obbPath="";
        try{
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                // Builds the main expansion file name from the cached version code: version code
                // 12 gives main.12.<package>.obb under Android/obb/<package>; if Init has not run,
                // the code is 0.
                File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/obb/"+mPackageName+"/main."+mPackageVersionCode+"."+mPackageName+".obb");
                // Only an existing regular file is reported; otherwise, or when storage is
                // unmounted or an exception occurs, the result is empty.
                if(file.isFile()){
                    obbPath=file.getAbsolutePath();
                }
            }
        }catch (Exception e){}
        return obbPath;
    }

    /**
     * 设置剪贴板数据.
     *
     * @param text 填写的文本.
     */
    public static void SetClipboardData(final String text) {
        // The clipboard is set later on the UI thread; this method returns before that happens.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                BeldelinUtil.logd("SparkSDK", "SetClipboardData: " + text);
                ClipboardManager clipboard=(ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The same text serves as both the clip label and its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(text,text));
            }
        });
    }

    public static boolean IsNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Packs alternating key/value arguments and an "op" entry into a JSON object and delivers it
     * to the OnMessageReceived method of the Unity GameObject SparkSDK. For example, ("login",
     * "code", 0) gives an object holding op "login" and code 0, in no fixed key order.
     */
    public static void UnitySendMessage(String op, Object... args) {
        Map<String, Object> map = new HashMap<>();
        // args must hold an even count; an odd count makes args[i + 1] run past the end. A
        // repeated key keeps its last value.
        for (int i = 0; i < args.length; i += 2) {
            map.put(args[i].toString(), args[i + 1]);
        }
        // Put last, so "op" overrides any argument pair that uses that key.
        map.put("op", op);
        String json = new JSONObject(map).toString();
        UnityPlayer.UnitySendMessage("SparkSDK", "OnMessageReceived", json);
        BeldelinUtil.logd("SparkSDK", json);
    }

    /**
     * 通过包的启动Intent得到主Activity的名字
     */
    public static String GetMainActivityName(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // A package with no launcher entry has no launch intent, which gives the empty string.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return "";
        }
        return intent.getComponent().getClassName();
    }

    /**
     * 得到应用的Label
     */
    public static String GetDisplayName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * Prefers the smallIcon resource id from the SparkLocalNotificationReceiver manifest
     * meta-data, and falls back to the application icon when that entry is missing or zero or the
     * receiver lookup fails.
     */
    public static int GetSmallIcon(Context context) {
        int smallIcon = 0;
        try {
            ComponentName componentName = new ComponentName(context, SparkLocalNotificationReceiver.class);
            PackageManager packageManager = context.getPackageManager();
            ActivityInfo receiverInfo = packageManager.getReceiverInfo(componentName,PackageManager.GET_META_DATA);
            Bundle receiverMetaData = receiverInfo.metaData;
            if (receiverMetaData != null && receiverMetaData.containsKey("smallIcon")) {
                smallIcon = receiverMetaData.getInt("smallIcon");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (smallIcon == 0) {
            smallIcon = context.getApplicationInfo().icon;
        }
        return smallIcon;
    }

    @SuppressLint("NewApi")
    public static Notification BuildNotification(Context context, int smallIcon, String title, String content, PendingIntent pendingIntent) {
        Notification notification = null;
        // Below HONEYCOMB no notification is built and null is returned, so callers must handle
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        } else {
            // The notification clears itself when tapped and uses the default sound and vibration.
            notification = new Notification.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(smallIcon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentTitle(title)
                    .setContentText(content)
                    .getNotification();
        }
        return notification;
    }

    /**
     * Schedules a wake-up alarm that broadcasts the id and content to
     * SparkLocalNotificationReceiver.
     */
    public static void AddLocalNotification(int id, String content, long triggerSeconds, long repeatSeconds) {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, SparkLocalNotificationReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        // The id doubles as the request code, so a second call with the same id replaces the
        // earlier alarm and its extras instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtMillis = System.currentTimeMillis();
        // Seconds become milliseconds: triggerSeconds 60 fires about 60000 ms from now, and
        // repeatSeconds 3600 repeats every 3600000 ms; a zero or negative repeatSeconds schedules
        // a single shot.
        triggerAtMillis += triggerSeconds * 1000;
        if (repeatSeconds > 0) alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, repeatSeconds * 1000, pendingIntent);
        else alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    public static void RemoveLocalNotification(int id) {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // No extras are needed, because PendingIntent matching ignores extras; the component and
        // the id request code identify the alarm.
        Intent intent = new Intent(mActivity, SparkLocalNotificationReceiver.class);
        // FLAG_NO_CREATE returns null when no alarm exists for this id, so an unknown id does
        // nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_NO_CREATE);
        if(pendingIntent != null) alarmManager.cancel(pendingIntent);
    }

    /**
     * Builds an Exception whose stack elements each carry one line of the given trace as the
     * method name; a null or empty trace gives an empty stack. The log line carries only the
     * message.
     */
    public static void LogHandledException(String message, String stackTrace) {
        Exception exception = new Exception(message);
        if (stackTrace != null && stackTrace.length() > 0) {
            String[] stackTraceElementStrings = stackTrace.split("\n");
            int stackTraceElementStringSize = stackTraceElementStrings.length;
            StackTraceElement[] stackTraceElements = new StackTraceElement[stackTraceElementStringSize];
            for (int i = 0; i < stackTraceElementStringSize; i++) {
                stackTraceElements[i] = new StackTraceElement("", stackTraceElementStrings[i], "", -1);
            }
            exception.setStackTrace(stackTraceElements);
        } else {
            exception.setStackTrace(new StackTraceElement[0]);
        }
        BeldelinUtil.logd("SparkSDK", "LogHandledException: " + message);
    }
}
