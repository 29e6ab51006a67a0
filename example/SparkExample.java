/*
 * Runs the plug-in from a script of calls under Robolectric. run starts the launcher activity and
 * passes each non-blank line of the calls file to call. call splits the line into a target, a
 * method name and argument texts. It looks up a public method with find, converts each text with
 * convert, invokes the method and runs the main looper. printMessages prints the UnityPlayer log
 * entries and then clears the log, both after start-up and after each call, so each block of
 * output shows only the messages that one step caused.
 */
package com.beldelin.spark.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.beldelin.spark.SparkSDK;
import com.beldelin.spark.SparkTools;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, and no more: under Robolectric it starts the manifest's launcher activity,
 * then reads calls, one a line, from the file that -Dcalls names, such as
 * "SparkSDK.Purchase|gem_60|Gems|1|600|order-1". Each names SparkSDK, SparkTools or activity and
 * a public method, then its arguments separated by |. It calls the method by name, as Unity's
 * AndroidJavaClass.CallStatic and AndroidJavaObject.Call do, and prints the return value and each
 * message that reached UnityPlayer.UnitySendMessage. It sets no stand-in answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SparkExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity. Its class is loaded by name
        // and narrowed to Activity so Robolectric can build it with that same intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity from creation through resume, so its start-up work has run
        // before the first scripted call.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + launcher.getName());
        // Shows what start-up alone sent to Unity before any call runs.
        printMessages();

        // The file path comes only from -Dcalls; without that property the path is null and
        // opening the reader throws, which fails the test.
        try (BufferedReader calls = new BufferedReader(new FileReader(System.getProperty("calls")))) {
            for (String line = calls.readLine(); line != null; line = calls.readLine()) {
                // Trimming keeps outer spaces out of the target and the last argument; blank lines
                // are skipped.
                if (!line.trim().isEmpty()) {
                    call(activity, line.trim());
                }
            }
        }
    }

    private static void call(Activity activity, String line) {
        System.out.println("> " + line);
        // The limit of -1 keeps trailing empty fields, so "SparkSDK.Exit|||||false" yields six
        // parts and five arguments, the first four of them empty strings.
        String[] parts = line.split("\\|", -1);
        // Without a dot, indexOf is -1 and Math.max turns it into 0, so target is empty; name then
        // starts at -1 + 1 = 0 and is the whole first part. An empty target matches no class and
        // is reported as no such method.
        String target = parts[0].substring(0, Math.max(parts[0].indexOf('.'), 0));
        String name = parts[0].substring(parts[0].indexOf('.') + 1);
        // Only "activity" gets a receiver. SparkSDK and SparkTools calls pass null, and that null
        // is also what tells find to look for static methods.
        Object receiver = target.equals("activity") ? activity : null;
        Class<?> type = target.equals("SparkSDK") ? SparkSDK.class
            : target.equals("SparkTools") ? SparkTools.class : receiver != null ? activity.getClass() : null;
        // The method is chosen by name and argument count alone, taking the first match in
        // getMethods order.
        Method method = find(type, name, parts.length - 1, receiver == null);
        if (method == null) {
            System.out.println("no such method: " + parts[0] + " with " + (parts.length - 1) + " arguments");
            return;
        }
        Object[] args = new Object[parts.length - 1];
        for (int i = 0; i < args.length; i++) {
            // Each argument text is converted to the declared type of its own parameter, e.g.
            // "600" for an int parameter becomes 600.
            args[i] = convert(parts[i + 1], method.getParameterTypes()[i]);
        }
        try {
            Object result = method.invoke(receiver, args);
            // Work the method posted to the main thread only runs once the looper is idled.
            // Printing before this would miss the messages that work sends.
            shadowOf(Looper.getMainLooper()).idle();
            // Void methods print no result line; a non-void method that returns null prints "=
            // null".
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            // InvocationTargetException wraps whatever the method threw, so its cause is the
            // exception worth showing. An IllegalAccessException normally has no cause and is
            // printed as it is.
            System.out.println("failed: " + (e.getCause() != null ? e.getCause() : e));
        }
        // Runs on failure as well, so messages sent before an exception still show.
        printMessages();
    }

    private static Method find(Class<?> type, String name, int count, boolean isStatic) {
        // A null type means an unknown target, and it is answered like a missing method.
        if (type == null) {
            return null;
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count
                && Modifier.isStatic(method.getModifiers()) == isStatic) {
                return method;
            }
        }
        return null;
    }

    /**
     * Types not handled here receive the raw text. Boolean.parseBoolean gives true only for "true"
     * in any case, and a non-numeric text for int or long throws NumberFormatException.
     */
    private static Object convert(String text, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == HashMap.class) {
            HashMap<String, String> map = new HashMap<>();
            // Map text is "k=v,k2=v2". Each pair splits at its first '=', so "a=b=c" gives key "a"
            // with value "b=c". Pairs without '=' are dropped, and empty text gives an empty map.
            for (String pair : text.split(",")) {
                if (pair.contains("=")) {
                    map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            return map;
        }
        return text;
    }

    private static void printMessages() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("  unity: " + item.msg);
        }
        // Clears every tag, not just Unity's, so the next print shows only entries logged after
        // this point.
        ShadowLog.clear();
    }
}
