/*
 * Hosts the Unity player and turns native SDK events into Unity messages: each On* callback packs
 * its arguments as name/value pairs for SparkTools.UnitySendMessage, while OnExit closes the
 * activity instead. At creation it stores a self reference, sets up full-screen display, then
 * initializes SparkTools. Full-screen handling decides once whether a navigation bar exists. If
 * one does, it hides the system bars with View flags and reapplies them on every focus change;
 * otherwise it sets the plain window full-screen flag.
 */
package com.beldelin.spark;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

public class SparkActivity extends UnityPlayerActivity {
    protected SparkActivity mActivity;
    private boolean mHasNavBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before SetFullScreen, because HasNavBar reads resources through mActivity and
        // would dereference null otherwise.
        mActivity = this;
        SetFullScreen();
        SparkTools.Init(this);
    }

    public void OnInit() {
        SparkTools.UnitySendMessage("Init");
    }

    public void OnEnterGame() {}

    public void OnCreateRole() {}

    public void OnExit() {
        finish();
    }

    /**
     * isNew is turned into the string "true" or "false" before sending; the other four values pass
     * through unchanged.
     */
    public void OnLoginSuccess(String klsso, String klperson,
                               String userName, String userId, boolean isNew) {
        SparkTools.UnitySendMessage("LoginSuccess",
            "klsso", klsso, "klperson", klperson, "userName", userName, "userId", userId, "isNew", isNew ? "true" : "false");
    }

    public void OnLoginError(int retCode, String retMsg) {
        SparkTools.UnitySendMessage("LoginError", "retCode", retCode, "retMsg", retMsg);
    }

    public void OnGetServerList(String serverList) {
        SparkTools.UnitySendMessage("GetServerList", "serverList", serverList);
    }

	public void OnInitServer(String serverId) {
        SparkTools.UnitySendMessage("InitServer", "serverId", serverId);
    }

    public void OnPurchaseComplete(String partnersOrderId) {
        SparkTools.UnitySendMessage("PurchaseComplete", "partnersOrderId", partnersOrderId);
    }

    public void OnPurchaseSuccess(String money) {
        SparkTools.UnitySendMessage("PurchaseSuccess", "money", money);
    }

    public void OnPurchaseError(int retCode, String retMsg, String partnersOrderId) {
        SparkTools.UnitySendMessage("PurchaseError",
            "retCode", retCode, "retMsg", retMsg, "partnersOrderId", partnersOrderId);
    }

    public void OnSMSPaySuccess(String itemCode, String channel) {
        SparkTools.UnitySendMessage("SMSPaySuccess", "itemCode", itemCode, "channel", channel);
    }

    public void OnSMSPayError(int retCode, String retMsg) {
        SparkTools.UnitySendMessage("SMSPayError", "retCode", retCode, "retMsg", retMsg);
    }

    public void OnSMSPayCancel() {
        SparkTools.UnitySendMessage("SMSPayCancel");
    }

	public void OnCloseWebView() {
        SparkTools.UnitySendMessage("CloseWebView");
    }

    public void OnLogout() {
        SparkTools.UnitySendMessage("Logout");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mHasNavBar) {
            HideSystemUI();
        }
    }

    /**
     * Navigation-bar hiding applies only from API 17 with HasNavBar true: from API 19 it is always
     * used, and on API 17–18 only models whose name contains "HUAWEI" qualify. For example, a
     * non-Huawei API 18 device with a soft bar falls back to FLAG_FULLSCREEN.
     */
    private void SetFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            && HasNavBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mHasNavBar = true;
            } else if (Build.MODEL.indexOf("HUAWEI") >= 0) { // 华为自带 android 4.x 也有 Nav Bar
                mHasNavBar = true;
            }
        }

        if (mHasNavBar) {
            HideSystemUI();
        } else {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper. The runnable
     * is one reused instance, and each HideSystemUI queues another delayed run without removing
     * earlier ones.
     */
    private Handler mHandler = new Handler();
    private Runnable mHandleHideNavBar = new Runnable() {
        @Override
        public void run() {
            HideNavBar();
        }
    };

    /**
     * Hides the bars at once and again 100 ms later through mHandler, so the flags are set a
     * second time after the first call.
     */
    private void HideSystemUI() {
        HideNavBar();
        mHandler.postDelayed(mHandleHideNavBar, 100);
    }

    /**
     * Prefers the framework boolean config_showNavigationBar when its identifier resolves (id >
     * 0). Otherwise it guesses from hardware keys: BACK and HOME both present means no soft bar,
     * and any other combination counts as having one.
     */
    private boolean HasNavBar() {
        Resources resources = mActivity.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {  // Check for keys
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            if (hasHomeKey && hasBackKey) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns early below API 16. From API 19, IMMERSIVE_STICKY lets a swipe reveal the bars
     * briefly, after which they hide again without the flags being cleared.
     */
    private void HideNavBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;

        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(newVis);
    }
}
