package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the platform SDK's Beldelin. Its sign-in and game-server services are not rebuilt:
 * each call that takes a listener answers it at once, sign-in with "not signed in" (code 1) and
 * getServerList with code 1 and no servers, unless a test's own call sets signedIn or
 * serverListJson. The open UDID, the device's locale and language, the kept location and language
 * and the last signed-in user are working replacements on Android's own API.
 */
public class Beldelin {
    /** The stand-in's answers, set by a test's own call only. */
    public static BeldelinEntity signedIn = null;
    public static String serverListJson = null;

    private static final BeldelinEntity NOBODY = new BeldelinEntity("", "", "", "", false, "");
    private static BeldelinEntity mUserEntity = NOBODY;
    private static String mLocation = "";
    private static String mLang = "";

    interface EntityListener {
        void onComplete(int code, String msg, BeldelinEntity ent);
    }

    public interface LoginListener extends EntityListener {
    }

    public interface RegistListener extends EntityListener {
    }

    public interface BindListener extends EntityListener {
    }

    public interface PurchaseListener {
        void onComplete(int code, String msg);
    }

    public interface PurchaseDialogListener {
        void onComplete(int code, String msg);
    }

    public interface DialogListener {
        void onComplete(int code, String msg);
    }

    public interface GetServerListListener {
        void onComplete(int code, String msg, ArrayList<BeldelinServerListEntity> serverlist, String json);
    }

    public interface initCallback {
        void onComplete(int retCode, Object retMsg);
    }

    public interface LogoutListener {
        void onLogout(Object o);
    }

    public interface ExitCallback {
        void onComplete();

        void onNodialog();
    }

    static void answerSignIn(EntityListener listener) {
        if (signedIn != null) {
            mUserEntity = signedIn;
            listener.onComplete(0, "", signedIn);
        } else {
            listener.onComplete(1, "not signed in", null);
        }
    }

    public static void login(Activity activity, String account, String pwd, LoginListener listener) {
        answerSignIn(listener);
    }

    public static void autoRegist(Activity activity, RegistListener listener) {
        answerSignIn(listener);
    }

    public static void regist(Activity activity, String account, String pwd, RegistListener listener) {
        answerSignIn(listener);
    }

    public static void bind(Activity activity, String account, String pwd, BindListener listener) {
        answerSignIn(listener);
    }

    public static void logout(Activity activity) {
        mUserEntity = NOBODY;
    }

    public static BeldelinEntity getUserEntity() {
        return mUserEntity;
    }

    public static void getServerList(Activity activity, GetServerListListener listener, boolean refresh) {
        if (serverListJson != null) {
            listener.onComplete(0, "", new ArrayList<BeldelinServerListEntity>(), serverListJson);
        } else {
            listener.onComplete(1, "no server list", new ArrayList<BeldelinServerListEntity>(), "");
        }
    }

    public static void showUserCenter(Activity activity, DialogListener listener) {
        listener.onComplete(0, "");
    }

    public static int getIndulgeTime() {
        return 0;
    }

    /**
     * Made once, then kept in the app's preferences.
     */
    public static String getOpenUDID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("beldelin", Context.MODE_PRIVATE);
        String udid = preferences.getString("openudid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString("openudid", udid).apply();
        }
        return udid;
    }

    public static String getSystemLocation(Context context) {
        return systemLocale(context).getCountry();
    }

    public static String getSystemLang(Context context) {
        return systemLocale(context).getLanguage();
    }

    private static Locale systemLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static void setLocation(String location) {
        mLocation = location;
    }

    public static String getLocation() {
        return mLocation;
    }

    public static void setLang(String lang) {
        mLang = lang;
    }

    public static String getLang() {
        return mLang;
    }
}
