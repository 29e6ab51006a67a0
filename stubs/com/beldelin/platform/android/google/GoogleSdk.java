package com.beldelin.platform.android.google;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform SDK's Google Play games wrapper, whose service is not rebuilt. Each
 * call answers its callback at once with "not signed in" (code 1), or with 0 when a test's own
 * call sets signedIn. Every call is kept in calls, where a test can see it.
 */
public class GoogleSdk {
    public interface Callback {
        void onComplete(int retCode, String retMsg);
    }

    public static boolean signedIn = false;
    public static final List<String> calls = new ArrayList<>();

    private static void answer(String call, Callback callback) {
        calls.add(call);
        if (callback != null) {
            callback.onComplete(signedIn ? 0 : 1, signedIn ? "" : "not signed in");
        }
    }

    public static void connectGoogle(Activity activity, boolean silent, Callback callback) {
        answer("connectGoogle", callback);
    }

    public static void showAchievements(Activity activity) {
        answer("showAchievements", null);
    }

    public static void incrementAchievements(Activity activity, String achievementId, int steps, Callback callback) {
        answer("incrementAchievements " + achievementId + " " + steps, callback);
    }

    public static void unlockAchievements(Activity activity, String achievementId, Callback callback) {
        answer("unlockAchievements " + achievementId, callback);
    }

    public static void showLeaderboards(Activity activity, String leaderboardId) {
        answer("showLeaderboards " + leaderboardId, null);
    }

    public static void submitScore(Activity activity, String leaderboardId, int score, Callback callback) {
        answer("submitScore " + leaderboardId + " " + score, callback);
    }
}
