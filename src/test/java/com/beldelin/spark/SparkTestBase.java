/*
 * Shared setup for the plug-in tests. resetStandIns restores every static before each test. build
 * writes the meta-data into the installed package and prepares a GoogleBeldelinActivity, and start
 * runs it through resume. sent and sentOps read Unity's messages back from the log under
 * UnityPlayer.TAG and clear it, so each call to them returns only the messages since the previous
 * one.
 */
package com.beldelin.spark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.google.GoogleSdk;
import com.beldelin.spark.platform.GoogleBeldelinActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the launcher activity as a game does, with the game's meta-data, and reads what reaches
 * UnityPlayer.UnitySendMessage. The stand-ins and the plug-in's statics keep their state across
 * tests in one sandbox, so each test starts from their first answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SparkTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final BeldelinProxy proxy = BeldelinProxy.getInstance();
    protected GoogleBeldelinActivity activity;

    @Before
    public void resetStandIns() throws Exception {
        Beldelin.signedIn = null;
        Beldelin.serverListJson = null;
        Beldelin.setLocation("");
        // A payCode of 1 means payments do not succeed by default; tests that need a paid result
        // set it to 0.
        proxy.payCode = 1;
        proxy.exitHasDialog = false;
        proxy.serverId = null;
        proxy.logoutListener = null;
        proxy.purchaseSuccessListener = null;
        proxy.lifecycle.clear();
        GoogleSdk.signedIn = false;
        GoogleSdk.calls.clear();
        SparkSDK.useGoogleFeature = false;
        // The field is private and reached by its exact name, so renaming it in SparkSDK makes
        // every test fail with NoSuchFieldException.
        setStatic(SparkSDK.class, "isGoogleAuthencated", false);
    }

    /** Meta-data as key, value pairs; a value is a String or an Integer. */
    protected ActivityController<GoogleBeldelinActivity> build(Object... metaData) throws Exception {
        Bundle bundle = new Bundle();
        // Arguments come in key, value order: ("Beldelin.level", 7) is stored with putInt, and any
        // other value is cast to String.
        for (int i = 0; i < metaData.length; i += 2) {
            if (metaData[i + 1] instanceof Integer) {
                bundle.putInt((String) metaData[i], (Integer) metaData[i + 1]);
            } else {
                bundle.putString((String) metaData[i], (String) metaData[i + 1]);
            }
        }
        // Replaces the app's whole meta-data bundle, so calling with no pairs leaves it empty
        // instead of keeping an earlier test's values.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
            .applicationInfo.metaData = bundle;
        // Drops the bundle SparkTools holds in mPackageMetaData so that its next read sees the
        // meta-data just written.
        setStatic(SparkTools.class, "mPackageMetaData", null);
        return Robolectric.buildActivity(GoogleBeldelinActivity.class);
    }

    protected GoogleBeldelinActivity start(Object... metaData) throws Exception {
        // setup() runs create through resume. The earlier activity, if any, is not destroyed; it
        // is only replaced in the field.
        activity = build(metaData).setup().get();
        return activity;
    }

    /** The messages sent to Unity since the last call. */
    protected List<JSONObject> sent() throws Exception {
        // Idles first so messages posted to the main thread are logged before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // The JSON is the text after the first space. If there is no space, indexOf gives -1
            // and the whole text is parsed.
            messages.add(new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1)));
        }
        ShadowLog.clear();
        return messages;
    }

    /** The ops of the messages sent to Unity since the last call, joined by commas. */
    protected String sentOps() throws Exception {
        StringBuilder ops = new StringBuilder();
        for (JSONObject message : sent()) {
            // The comma goes only between ops, so no messages give "" and two give "Init,Logout".
            ops.append(ops.length() == 0 ? "" : ",").append(message.getString("op"));
        }
        return ops.toString();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField also finds private fields, but only ones declared on this exact class.
        // The null target works because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
