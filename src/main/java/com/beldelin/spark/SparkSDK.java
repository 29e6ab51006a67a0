/*
 * Exposes static entry points that forward requests to the Beldelin platform SDK and, for Google
 * Play games features, to GoogleSdk. Results come back through SDK listeners and are routed into
 * SparkActivity's On* methods, which relay them to Unity. InitSDK's completion callback does the
 * startup work in a fixed order: the optional initOverCallback, Google connection, the logout and
 * purchase-success listeners, an optional packaged server id, and finally OnInit. Shared static
 * state is the activity, two lazily cached login listeners, the useGoogleFeature switch and the
 * isGoogleAuthencated flag that the Google helpers read and update.
 */
package com.beldelin.spark;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinServerListEntity;
import com.beldelin.platform.android.BeldelinSmsProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.google.GoogleSdk;
import com.beldelin.platform.widget.BeldelinDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Unity and the Beldelin SDK. Every method uses mActivity, so Init must run
 * before any other call.
 */
public class SparkSDK {
    /**
     * Set only by Init and dereferenced without a null check by almost every method here.
     */
    private static SparkActivity mActivity;

    /**
     * The activity must be stored before InitSDK, which passes mActivity to the SDK and uses it in
     * every init callback.
     */
    public static void Init(SparkActivity activity) {
        mActivity = activity;
        InitSDK();
    }

    /**
     * Login, SwitchAccount and LoginWithPWD share the single cached login listener, so every
     * result ends in OnLoginComplete.
     */
    public static void Login() {
        BeldelinProxy.getInstance().doLogin(mActivity, GetLoginListener());
    }

    /**
     * Registration results also go through OnLoginComplete, so on success Unity receives the same
     * LoginSuccess message as a normal login.
     */
    public static void LoginWithUUID() {
        Beldelin.autoRegist(mActivity, GetRegistListener());
    }

    public static void SwitchAccount() {
        BeldelinProxy.getInstance().reLogin(mActivity, GetLoginListener());
    }

    public static void LoginWithPWD(String account, String pwd) {
        Beldelin.login(mActivity, account, pwd, GetLoginListener());
    }

    public static void Register(String account, String pwd) {
        Beldelin.regist(mActivity, account, pwd, GetRegistListener());
    }

    public static void BindAccount(String account, String pwd) {
        // Uses a fresh listener per call, but the result is reported exactly like a login.
        Beldelin.bind(mActivity, account, pwd, new Beldelin.BindListener() {
            @Override
            public void onComplete(int code, String msg, BeldelinEntity ent) {
                OnLoginComplete(code, msg, ent);
            }
        });
    }

    /**
     * Clearing isGoogleAuthencated makes the next GoogleFeature call reconnect before running its
     * action.
     */
    public static void Logout() {
        Beldelin.logout(mActivity);
        mActivity.OnLogout();
        isGoogleAuthencated = false;
    }

    @Deprecated
    public static void InitServer(String server_id) {
        InitServer(server_id, "");
    }

    /**
     * Stores the id in the SDK first, then tells Unity which server was applied; server_name is
     * not forwarded anywhere.
     */
    public static void InitServer(String server_id, String server_name) {
        SetServerId(server_id);
        mActivity.OnInitServer(server_id);
    }

    /**
     * Compares with the constant first, so a missing meta-data value yields false instead of
     * throwing.
     */
    public static boolean isCn() {
        String location = SparkTools.GetPackageMetaData("Beldelin.location");
        return "cn".equals(location);
    }

    /**
     * Chooses the purchase argument: when a string resource named itemKey exists, the "buka"
     * channel gets itemName_itemKey and other channels get itemKey; with no such resource, the
     * "cn" location gets itemName and all others itemKey. Example: itemName "Gems", itemKey
     * "gem_60", resource present, channel "buka" gives "Gems_gem_60".
     */
    public static void Purchase(String itemKey, String itemName,
                                int num, int price, final String partnersOrderId) {
        String extraInfo = itemKey;
        String key_str = BeldelinUtil.getResourcesString(mActivity, itemKey);
        if (!SparkTools.IsNullOrEmpty(key_str)) {
            // 获取付费通道
            String channel = SparkTools.GetPackageMetaData("Beldelin.channel");
            // 布卡渠道添加item前缀注释
            if (channel.equals("buka")){
                extraInfo = itemName + "_" + itemKey;
            } else {
                extraInfo = itemKey;
            }
        } else if (isCn()) {
            extraInfo = itemName;
        }

        BeldelinUtil.logd("SparkSDK", String.format("Purchase (itemName:%s, price:%d, appRate:%d, partnersOrderId:%s), purchaseArg:%s", itemName, num, price, partnersOrderId, extraInfo));
        BeldelinProxy.getInstance().purchase(
            mActivity, extraInfo, num, price, partnersOrderId,
            new Beldelin.PurchaseDialogListener() {
                // Errors reach Unity only on the "cn" location. A non-zero errorCode elsewhere,
                // for example 3 with location "world", still produces PurchaseComplete.
                @Override
                public void onComplete(int errorCode, String msg) {
                    String location = SparkTools.GetPackageMetaData("Beldelin.location");
                    if (errorCode != 0 && location.equals("cn")) {
                        mActivity.OnPurchaseError(errorCode, msg, partnersOrderId);
                    } else {
                        mActivity.OnPurchaseComplete(partnersOrderId);
                    }
                }
            }
		);
    }

    /**
     * Codes 0, 1 and 2 map to success, error and cancel; on success msg is passed as the item code
     * together with the current SMS channel. Any other code sends nothing to Unity.
     */
    public static void SMSPay(String itemName, String itemCode, int price) {
        BeldelinUtil.logd("SparkSDK", String.format("SMSPay (itemName:%s, itemCode:%s, price:%d)", itemName, itemCode, price));

        BeldelinProxy.getInstance().smsPay(
            mActivity, itemName, itemCode, price, new Beldelin.PurchaseListener() {
                @Override
                public void onComplete(int code, String msg) {
                    if (code == 0) {
                        mActivity.OnSMSPaySuccess(msg, BeldelinSmsProxy.getChannel());
                    } else if (code == 1) {
                        mActivity.OnSMSPayError(code, msg);
                    } else if (code == 2) {
                        mActivity.OnSMSPayCancel();
                    }
                }
		    }
        );
    }

    /**
     * The fixed fields are stored under the keys roleLevel and roleCTime, not under the parameter
     * names. Map entries are added afterwards, so a map key such as "roleId" replaces the fixed
     * value; a null or empty map adds nothing.
     */
    public static void SubmitRoleInfo(
        String submitType, String roleId, String roleName,
        String roleLevelName, long roleLevelTime, HashMap<String, String> map
	) {
        Bundle data = new Bundle();
        data.putString("submitType", submitType);
        data.putString("roleId", roleId);
        data.putString("roleName", roleName);
        data.putString("roleLevel", roleLevelName);
        data.putLong("roleCTime", roleLevelTime);
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                data.putString(entry.getKey(), entry.getValue());
            }
        }

        BeldelinProxy.getInstance().submitRoleInfo(mActivity, data);
    }

    private static void SetServerId(String server_id) {
        BeldelinProxy.getInstance().setBeldelinServerId(server_id);
    }

    /**
     * When the SDK shows its own exit flow, onComplete closes the activity. When it has no dialog,
     * Unity either handles the exit itself through OnApplicationExit, or a native dialog is shown
     * in which each empty string is replaced by a built-in Chinese default and only the positive
     * button finishes the activity.
     */
    public static void Exit(
        final String title, final String msg, final String txtOk, final String txtCancel,
        final boolean useCustomExitUI) {
        BeldelinProxy.getInstance().exit(mActivity, new Beldelin.ExitCallback() {
            @Override
            public void onComplete() {
                mActivity.OnExit();
            }

            @Override
            public void onNodialog() {
                if (useCustomExitUI) {
                    SparkTools.UnitySendMessage("OnApplicationExit");
                } else {
                    BeldelinDialog dialog = new BeldelinDialog(mActivity);
                    dialog.setTitle(title.isEmpty() ? "退出游戏" : title);
                    dialog.setMessage(msg.isEmpty() ? "确定退出游戏？" : msg);
                    dialog.setNegativeButton(txtCancel.isEmpty() ? "取消" : txtCancel, null);
                    dialog.setPositiveButton(txtOk.isEmpty() ? "确定" : txtOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            mActivity.OnExit();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Unity is told the web view closed whatever code the SDK returns.
     */
    public static void OpenURL(String url) {
        BeldelinProxy.getInstance().showWeb(mActivity, url, new Beldelin.DialogListener() {
            @Override
            public void onComplete(int code, String msg) {
                mActivity.OnCloseWebView();
            }
        });
    }

    /**
     * Only the raw JSON string is forwarded, whatever the result code; the parsed server list is
     * ignored.
     */
    public static void GetServerList() {
        Beldelin.getServerList(mActivity, new Beldelin.GetServerListListener() {
            @Override
            public void onComplete(
                int code, String msg,
                ArrayList<BeldelinServerListEntity> serverlist, String json) {
                BeldelinUtil.logd("SparkSDK", String.format("GetServerList (list:%s)", json));
                mActivity.OnGetServerList(json);
            }
        }, true);
    }

    public static int GetIndulgeTime() {
        return Beldelin.getIndulgeTime();
    }

    public static String GetOpenUUID() {
        return Beldelin.getOpenUDID(mActivity);
    }

    public static int GetSimCardType() {
        return BeldelinUtil.getSimType(mActivity);
    }

    public static void SetRemoteMessageEnabled(boolean apnsEnabled) {
        BeldelinUtil.logd("SparkSDK", "setIsReceiverMsg：" + apnsEnabled);
    }

    /**
     * Maps getSimType to 1 when it is non-zero and to 0 otherwise, giving Unity an int instead of
     * a boolean.
     */
    public static int HasSimCard() {
        boolean hasSimCard = BeldelinUtil.getSimType(mActivity) != 0;
        return hasSimCard ? 1 : 0;
    }

    public static boolean HasUserCenter() {
        String channel = SparkTools.GetPackageMetaData("Beldelin.channel");
        String useUserCenter = SparkTools.GetPackageMetaData("Beldelin.useUserCenter");
        Log.d("SparkSDK", "HasUserCenter:" + useUserCenter);
        // A user center exists on channel "beldelin", on any location containing "world", or when
        // meta-data Beldelin.useUserCenter is "true" in any case.
        return channel.equals("beldelin")
            || Beldelin.getLocation().contains("world")
            || (!useUserCenter.isEmpty() && useUserCenter.equalsIgnoreCase("true"));
    }

    /**
     * Returns true as soon as the UI-thread task is posted, before the user center appears; the
     * dialog's result code is only logged. When no user center exists, nothing is shown and the
     * channel name is logged.
     */
    public static boolean ShowUserCenter() {
        if (HasUserCenter()) {
            BeldelinUtil.logd("SparkSDK", "ShowUserCenter");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Beldelin.showUserCenter(mActivity, new Beldelin.DialogListener() {
                        @Override
                        public void onComplete(int errorCode, String msg) {
                            BeldelinUtil.logd(
                                "SparkSDK", String.format("ShowUserCenter (code:%d, msg:%s)", errorCode, msg)
                            );
                        }
                    });
                }
            });
            return true;
        } else {
            BeldelinUtil.logd(
                "SparkSDK",
                String.format(
                    "渠道 (%s) 没有客服中心功能，请屏蔽该入口",
                    SparkTools.GetPackageMetaData("Beldelin.channel")
                )
            );
            return false;
        }
    }

    //登录监听器
    public static Beldelin.LoginListener GetLoginListener() {
        if (mLoginListener == null) {
            mLoginListener = new Beldelin.LoginListener() {
                @Override
                public void onComplete(int errorCode, String msg, BeldelinEntity ent) {
                    OnLoginComplete(errorCode, msg, ent);
                }
            };
        }
        return mLoginListener;
    }
    private static Beldelin.LoginListener mLoginListener = null;

    //注册监听器
    public static Beldelin.RegistListener GetRegistListener() {
        if (mRegistListener == null) {
            mRegistListener = new Beldelin.RegistListener() {
                @Override
                public void onComplete(int errorCode, String msg, BeldelinEntity ent) {
                    OnLoginComplete(errorCode, msg, ent);
                }
            };
        }
        return mRegistListener;
    }
    private static Beldelin.RegistListener mRegistListener = null;

    /**
     * Success reads the user fields from ent. On failure, a toast appears only when meta-data
     * Spark.showLoginErrorToast parses as true (Boolean.valueOf ignores case and treats null as
     * false), and Unity receives the error either way.
     */
    public static void OnLoginComplete(int errorCode, String msg, BeldelinEntity ent) {
        if (errorCode == 0) {
            mActivity.OnLoginSuccess(
                ent.getKLSSO(), ent.getKLPERSON(),
                ent.getUname(), ent.getUserId(), ent.getIsNewUser()
			);
        } else {
            if (Boolean.valueOf(SparkTools.GetPackageMetaData("Spark.showLoginErrorToast"))) {
                BeldelinToastUtil.showMessage(mActivity, msg);
            }
            mActivity.OnLoginError(errorCode, msg);
        }
    }

    public static String GetSystemLocation() {
        return Beldelin.getSystemLocation(mActivity);
    }

    /**
     * Only a package built with location "world" accepts a runtime location; for any other
     * packaged location the call is ignored.
     */
    public static void SetSDKLocation(String location) {
        String sdkLocation = SparkTools.GetPackageMetaData("Beldelin.location");
        if (sdkLocation.equals("world")) {
            Beldelin.setLocation(location); // 设置地区
        }
    }

    public static String GetSDKLocation() {
        return Beldelin.getLocation();
    }

    public static String GetSystemLang() {
        return Beldelin.getSystemLang(mActivity);
    }

    public static void SetSDKLang(String lang) {
        Beldelin.setLang(lang); // 设置语言
    }

    public static String GetSDKLang() {
        return Beldelin.getLang();
    }

	/**
	 * The completion steps run whatever retCode the SDK reports, and initOverCallback is called
	 * first, so a hook set before init sees the result before Unity does.
	 */
	public static void InitSDK() {
        // Do init
        BeldelinProxy.getInstance().init(mActivity, new Beldelin.initCallback() {
            @Override
            public void onComplete(int retCode, Object retMsg) {
                if (initOverCallback != null) {
                    initOverCallback.onComplete(retCode, retMsg);
                }

                // google init
                GoogleConnect();

                BeldelinProxy.getInstance()
                    .setLogoutListener(new Beldelin.LogoutListener() {
                        @Override
                        public void onLogout(Object o) {
                            mActivity.OnLogout();
                        }
                    });

                BeldelinProxy.getInstance()
                    .setPurchaseSuccessListener(new Beldelin.PurchaseListener() {
                        @Override
                        public void onComplete(int errorCode, String msg) {
                            // Only a non-empty pay_amount reaches Unity. A reply without data or
                            // pay_amount throws JSONException and is dropped with no message;
                            // pay_coins is only logged.
                            if (errorCode == 0){
                                try {
                                    JSONObject jsonObject = BeldelinUtil.parseJson(msg);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String payAmount = data.getString("pay_amount");
                                    String payCoins = data.optString("pay_coins");
                                    if (!SparkTools.IsNullOrEmpty (payAmount)){
                                        mActivity.OnPurchaseSuccess(payAmount);
                                    }
                                    BeldelinUtil.logd("PurchaseSuccess", jsonObject + "|" + data + "|" + payAmount + "|" + payCoins);
                                } catch (JSONException e) {

                                }
                            }
                        }
                    });

                String serverId = SparkTools.GetPackageMetaData ("Beldelin.serverId");
                // A server id in meta-data Beldelin.serverId is applied before Unity hears OnInit.
                // Without one, Unity must call InitServer itself.
                if (!SparkTools.IsNullOrEmpty (serverId)){
                    SetServerId(serverId);
                }
                mActivity.OnInit();
            }
        });
	}

//-------------------------
// Google Service
//-------------------------
    public static void GoogleConnect() {
        if (useGoogleFeature) {
            GoogleSdk.connectGoogle(mActivity, true, new GoogleSdk.Callback() {
                @Override
                public void onComplete(int retCode, String retMsg) {
                    BeldelinUtil.logd("beldelin.googleSdk.connectGoogle", "retCode:" + retCode + "|retMsg:" + retMsg);

                    if (retCode == 0) {
                        isGoogleAuthencated = true;
                    } else {
                        SparkTools.UnitySendMessage("OnGoogleConnectFail", "retCode", retCode, "retMsg", retMsg);
                    }
                }
            });
        }
    }

    /**
     * Identical to GoogleConnect except that it passes false to connectGoogle and reports failure
     * as OnForceGoogleConnectFail.
     */
    public static void ForceGoogleConnect() {
        if (useGoogleFeature) {
            GoogleSdk.connectGoogle(mActivity, false, new GoogleSdk.Callback() {
                @Override
                public void onComplete(int retCode, String retMsg) {
                    BeldelinUtil.logd("beldelin.googleSdk.connectGoogle", "retCode:" + retCode + "|retMsg:" + retMsg);

                    if (retCode == 0) {
                        isGoogleAuthencated = true;
                    } else {
                        SparkTools.UnitySendMessage(
                            "OnForceGoogleConnectFail", "retCode", retCode, "retMsg", retMsg
                        );
                    }
                }
            });
        }
    }

    /**
     * Shared by the achievement and score calls: a failure clears the authenticated flag so the
     * next GoogleFeature reconnects first, while success changes nothing.
     */
    static GoogleSdk.Callback defaultCallback = new GoogleSdk.Callback() {
        @Override
        public void onComplete(int retCode, String retMsg) {
            if (retCode != 0) {
                isGoogleAuthencated = false;
            }
        }
    };

    /**
     * 扩展Google方法回调接口
     */
    interface GoogleFeatureAdapter {
        void googleFeature();
    }

    /**
     * With Google features off, nothing runs. When already authenticated, the action runs at once;
     * otherwise it runs only after a successful connection. A failed connection is reported under
     * the message name "ConnectGooglePlay Error" only when a callback was given.
     */
    public static void GoogleFeature(final GoogleFeatureAdapter callBack) {
        if (useGoogleFeature) {
            if (isGoogleAuthencated) {
                if (callBack != null) {
                    callBack.googleFeature();
                }
            } else {
                GoogleSdk.connectGoogle(mActivity, false, new GoogleSdk.Callback() {
                    @Override
                    public void onComplete(int retCode, String retMsg) {
                        BeldelinUtil.logd("beldelin.googleSdk.connectGoogle", "retCode:" + retCode + "|retMsg:" + retMsg);
                        if (retCode == 0) {
                            isGoogleAuthencated = true;

                            if (callBack != null) {
                                callBack.googleFeature();
                            }
                        } else {
                            if (callBack != null) {
                                SparkTools.UnitySendMessage("ConnectGooglePlay Error", "ret", retCode, "retMsg", retMsg);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * This and the following Google helpers wrap their GoogleSdk call in GoogleFeature, so each
     * one may first trigger a connection and is skipped when useGoogleFeature is false.
     */
    public static void ShowAchievements() {
        GoogleFeature(new GoogleFeatureAdapter() {
            @Override
            public void googleFeature() {
                GoogleSdk.showAchievements(mActivity);
            }
        });
    }

    public static void IncrementAchievements(final String id, final int count) {
        GoogleFeature(new GoogleFeatureAdapter() {
            @Override
            public void googleFeature() {
                GoogleSdk.incrementAchievements(mActivity, id, count, defaultCallback);
            }
        });
    }

    public static void UnlockAchievements(final String id) {
        GoogleFeature(new GoogleFeatureAdapter() {
            @Override
            public void googleFeature() {
                GoogleSdk.unlockAchievements(mActivity, id, defaultCallback);
            }
        });
    }

    public static void ShowLeaderboards(final String leaderboardId) {
        GoogleFeature(new GoogleFeatureAdapter() {
            @Override
            public void googleFeature() {
                GoogleSdk.showLeaderboards(mActivity, leaderboardId);
            }
        });
    }

    public static void SubmitScore(final String leaderboardId, final int score) {
        GoogleFeature(new GoogleFeatureAdapter() {
            @Override
            public void googleFeature() {
                GoogleSdk.submitScore(mActivity, leaderboardId, score, defaultCallback);
            }
        });
    }

    public static String GetThirdPartyData() {
        return Beldelin.getUserEntity().getThirdPartyData();
    }

	/**
	 * Optional hook that receives the SDK init result before Google connection and OnInit; it must
	 * be assigned before init completes to be called.
	 */
	public static Beldelin.initCallback initOverCallback = null;

    /**
     * Defaults to false, which makes every Google helper a no-op; the value is read when init
     * completes, so it must be set before then for the startup connection to happen.
     */
    public static boolean useGoogleFeature = false;
    // state
    private static boolean isGoogleAuthencated = false;
}
