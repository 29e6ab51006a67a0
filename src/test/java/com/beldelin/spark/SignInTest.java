/*
 * Checks that all six sign-in calls answer Unity the same way, with Beldelin.signedIn deciding the
 * answer. A BeldelinEntity there yields LoginSuccess carrying its fields, and null yields
 * LoginError. signInEveryWay makes each call once and returns the six messages they sent.
 */
package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends SparkTestBase {

    /**
     * The caller must drain start-up messages first; otherwise Init is counted and the size check
     * of six fails.
     */
    private List<JSONObject> signInEveryWay() throws Exception {
        SparkSDK.Login();
        SparkSDK.SwitchAccount();
        SparkSDK.LoginWithUUID();
        SparkSDK.LoginWithPWD("ann", "pw");
        SparkSDK.Register("ann", "pw");
        SparkSDK.BindAccount("ann", "pw");
        List<JSONObject> messages = sent();
        assertEquals(6, messages.size());
        return messages;
    }

    @Test
    public void everySignInAnswersLoginSuccessWithTheUser() throws Exception {
        start();
        sent();
        // The constructor values map to klsso, klperson, userName, userId, isNew and the
        // third-party data, in that order.
        Beldelin.signedIn = new BeldelinEntity("sso", "person", "Ann", "u1", true, "third");

        for (JSONObject message : signInEveryWay()) {
            assertEquals("LoginSuccess", message.getString("op"));
            assertEquals("sso", message.getString("klsso"));
            assertEquals("person", message.getString("klperson"));
            assertEquals("Ann", message.getString("userName"));
            assertEquals("u1", message.getString("userId"));
            assertEquals("true", message.getString("isNew"));
        }
        assertEquals("third", SparkSDK.GetThirdPartyData());
    }

    @Test
    public void signInErrorsAnswerLoginErrorWithAToastOnlyWhenAsked() throws Exception {
        start();
        sent();
        // After resetStandIns, signedIn is null, so every sign-in fails with retCode 1 and "not
        // signed in".
        for (JSONObject message : signInEveryWay()) {
            assertEquals("LoginError", message.getString("op"));
            assertEquals(1, message.getInt("retCode"));
            assertEquals("not signed in", message.getString("retMsg"));
        }
        // Without the meta-data flag no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());

        start("Spark.showLoginErrorToast", "true");
        sent();
        SparkSDK.LoginWithPWD("ann", "wrong");
        assertEquals("LoginError", sentOps());
        // With Spark.showLoginErrorToast set to "true", the error's retMsg is also shown as a
        // toast.
        assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromTheGameOrFromTheSdkReachesUnity() throws Exception {
        start();
        sent();
        SparkSDK.Logout();
        // Fires the logout listener the proxy received at start-up, as the SDK side would; both
        // paths are expected to send Logout.
        proxy.logoutListener.onLogout(null);
        assertEquals("Logout,Logout", sentOps());
    }
}
