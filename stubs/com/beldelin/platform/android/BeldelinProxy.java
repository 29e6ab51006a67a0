package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform SDK's BeldelinProxy. Its sign-in, billing and exit services are not
 * rebuilt: each call that takes a listener answers it at once. Init succeeds, sign-in answers as
 * Beldelin does, purchase and SMS pay answer payCode (1, unpaid) and exit answers onNodialog,
 * unless a test's own call sets payCode or exitHasDialog. It keeps what it is handed in public
 * fields where a test can see it, and a test plays the SDK's side through the kept listeners.
 */
public class BeldelinProxy {
    private static final BeldelinProxy sInstance = new BeldelinProxy();

    /** The stand-in's answers, set by a test's own call only. */
    public int payCode = 1;
    public boolean exitHasDialog = false;

    /** What the plug-in handed in. */
    public Beldelin.LogoutListener logoutListener;
    public Beldelin.PurchaseListener purchaseSuccessListener;
    public String serverId;
    public String purchaseArg;
    public Bundle roleInfo;
    public final List<String> lifecycle = new ArrayList<>();

    public static BeldelinProxy getInstance() {
        return sInstance;
    }

    public void init(Activity activity, Beldelin.initCallback callback) {
        callback.onComplete(0, "");
    }

    public void doLogin(Activity activity, Beldelin.LoginListener listener) {
        Beldelin.answerSignIn(listener);
    }

    public void reLogin(Activity activity, Beldelin.LoginListener listener) {
        Beldelin.answerSignIn(listener);
    }

    public void setLogoutListener(Beldelin.LogoutListener listener) {
        logoutListener = listener;
    }

    public void setPurchaseSuccessListener(Beldelin.PurchaseListener listener) {
        purchaseSuccessListener = listener;
    }

    public void setBeldelinServerId(String id) {
        serverId = id;
    }

    public void submitRoleInfo(Activity activity, Bundle data) {
        roleInfo = data;
    }

    public void purchase(Activity activity, String purchaseArg, int num, int price, String partnersOrderId,
                         Beldelin.PurchaseDialogListener listener) {
        this.purchaseArg = purchaseArg;
        listener.onComplete(payCode, payCode == 0 ? "" : "unpaid");
    }

    public void smsPay(Activity activity, String itemName, String itemCode, int price,
                       Beldelin.PurchaseListener listener) {
        listener.onComplete(payCode, payCode == 0 ? itemCode : "unpaid");
    }

    public void exit(Activity activity, Beldelin.ExitCallback callback) {
        if (exitHasDialog) {
            callback.onComplete();
        } else {
            callback.onNodialog();
        }
    }

    public void showWeb(Activity activity, String url, Beldelin.DialogListener listener) {
        listener.onComplete(0, "");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        lifecycle.add("onNewIntent");
    }

    public void onStart(Activity activity) {
        lifecycle.add("onStart");
    }

    public void onResume(Activity activity) {
        lifecycle.add("onResume");
    }

    public void onPause(Activity activity) {
        lifecycle.add("onPause");
    }

    public void onStop(Activity activity) {
        lifecycle.add("onStop");
    }

    public void onRestart(Activity activity) {
        lifecycle.add("onRestart");
    }

    public void onDestroy(Activity activity) {
        lifecycle.add("onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycle.add("onActivityResult");
    }
}
