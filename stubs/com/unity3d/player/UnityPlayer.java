package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer. There is no Unity engine here to deliver a message to a game
 * object, so each message is logged under the tag "UnityPlayer", where a run and a test read it.
 */
public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    /**
     * Unity's version calls the named method on the named GameObject; this one reaches no object
     * and only writes an info-level logcat line.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }
}
