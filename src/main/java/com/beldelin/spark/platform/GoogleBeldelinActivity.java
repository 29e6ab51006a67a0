/*
 * An activity that wraps Google achievement and leaderboard calls behind a cached sign-in flag.
 * Each public action hands its work to InvokeGoogleServices, which runs it at once when the flag
 * is set. Otherwise it connects first and runs the work only if the connection reports code 0.
 * OnLogout, and any follow-up call that reports a nonzero code, clear the flag so the next action
 * connects again.
 */
package com.beldelin.spark.platform;

import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.google.GoogleSdk;

public class GoogleBeldelinActivity extends BeldelinActivity {

    /**
     * Set only after a connection reports success, and cleared by logout or by any later call that
     * reports failure; the callbacks below read and write it.
     */
    private boolean mIsAuthenticated = false;

    @Override
    public void OnLogout(){
        mIsAuthenticated = false;
        super.OnLogout();
    }

    public void ShowAchievements() {
        InvokeGoogleServices(new GoogleSdk.Callback() {
            @Override
            public void onComplete(int retCode, String retMsg) {
                // The show calls take no result callback, so a failure there leaves the flag set.
                GoogleSdk.showAchievements(mActivity);
            }
        });
    }

    public void IncrementAchievements(final String achievementId, final int steps) {
        InvokeGoogleServices(new GoogleSdk.Callback() {
            @Override
            public void onComplete(int retCode, String retMsg) {
                GoogleSdk.incrementAchievements(
                        mActivity,
                        achievementId,
                        steps,
                        new GoogleSdk.Callback() {
                            @Override
                            public void onComplete(int retCode, String retMsg) {
                                // A failed increment clears the flag, so the next action
                                // reconnects first.
                                if (retCode != 0) mIsAuthenticated = false;
                            }
                        }
                );
            }
        });
    }

    public void UnlockAchievements(final String achievementId) {
        InvokeGoogleServices(new GoogleSdk.Callback() {
            @Override
            public void onComplete(int retCode, String retMsg) {
                GoogleSdk.unlockAchievements(
                        mActivity,
                        achievementId,
                        new GoogleSdk.Callback() {
                            @Override
                            public void onComplete(int retCode, String retMsg) {
                                if (retCode != 0) mIsAuthenticated = false;
                            }
                        }
                );
            }
        });
    }

    public void ShowLeaderboards(final String leaderboardId) {
        InvokeGoogleServices(new GoogleSdk.Callback() {
            @Override
            public void onComplete(int retCode, String retMsg) {
                GoogleSdk.showLeaderboards(mActivity, leaderboardId);
            }
        });
    }

    public void SubmitScore(final String leaderboardId, final int score) {
        InvokeGoogleServices(new GoogleSdk.Callback() {
            @Override
            public void onComplete(int retCode, String retMsg) {
                GoogleSdk.submitScore(
                        mActivity,
                        leaderboardId,
                        score,
                        new GoogleSdk.Callback() {
                            @Override
                            public void onComplete(int retCode, String retMsg) {
                                // Unlike the other actions, a score submission logs its result
                                // before the flag check.
                                BeldelinUtil.logd("beldelin.googlesdk.submitScore", "retCode:" + retCode + "|retMsg:" + retMsg);
                                if (retCode != 0) mIsAuthenticated = false;
                            }
                        }
                );
            }
        });
    }

    /**
     * Both call sites pass 0 and "" to callback, so the actions ignore its arguments.
     */
    private void InvokeGoogleServices(final GoogleSdk.Callback callback) {
        if (mIsAuthenticated) {
            callback.onComplete(0, "");
        } else {
            GoogleSdk.connectGoogle(mActivity, true, new GoogleSdk.Callback() {
                @Override
                public void onComplete(int retCode, String retMsg) {
                    BeldelinUtil.logd("beldelin.googleSdk.connectGoogle", "retCode:" + retCode + "|retMsg:" + retMsg);
                    mIsAuthenticated = (retCode == 0);
                    BeldelinUtil.logd("SparkSDK", String.format("mIsAuthenticated:%s)", mIsAuthenticated));
                    // On a failed connection the callback is dropped and the requested action
                    // never runs; the failure shows only in the log.
                    if (mIsAuthenticated) callback.onComplete(0, "");
                }
            });
        }
    }
}
