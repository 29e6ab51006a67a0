/*
 * Checks SparkSDK's server and purchase calls against BeldelinProxy: what each call hands the
 * proxy (serverId, purchaseArg, roleInfo) and which ops reach Unity. proxy.payCode picks how the
 * next payment answers, and it is reset to 1 before each test. proxy.purchaseSuccessListener,
 * installed at start-up, is fired by hand to deliver payment notices.
 */
package com.beldelin.spark;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PurchaseTest extends SparkTestBase {
    /**
     * Holds both pay_amount and pay_coins; the reported money is expected to come from pay_amount,
     * i.e. "6".
     */
    private static final String NOTICE = "{\"data\":{\"pay_amount\":\"6\",\"pay_coins\":\"60\"}}";

    @Test
    public void initServerSendsOnceAndTheServerListIsTheRawJson() throws Exception {
        start();
        sent();
        SparkSDK.InitServer("s2");
        List<JSONObject> messages = sent();
        assertEquals(1, messages.size());
        assertEquals("InitServer", messages.get(0).getString("op"));
        // The message carries the serverId, and the proxy also receives it.
        assertEquals("s2", messages.get(0).getString("serverId"));
        assertEquals("s2", proxy.serverId);

        SparkSDK.InitServer("s3", "Three");
        assertEquals("InitServer", sentOps());
        assertEquals("s3", proxy.serverId);

        SparkSDK.GetServerList();
        // With serverListJson null, serverList is sent as an empty string.
        assertEquals("", sent().get(0).getString("serverList"));
        Beldelin.serverListJson = "[{\"id\":\"s3\"}]";
        SparkSDK.GetServerList();
        // Otherwise the JSON text passes through unchanged, as a string and not as parsed JSON.
        assertEquals(Beldelin.serverListJson, sent().get(0).getString("serverList"));
    }

    private String purchaseArgument(String itemKey, String key, String value) throws Exception {
        // Each case restarts with a single meta-data pair, so channel and location settings never
        // combine.
        start(key, value);
        SparkSDK.Purchase(itemKey, "Gems", 1, 600, "order-1");
        return proxy.purchaseArg;
    }

    @Test
    public void purchaseArgumentFollowsTheResourceTheChannelAndTheLocation() throws Exception {
        // Traced: channel buka gives name + "_" + key ("Gems_app_name"); another channel gives the
        // key alone; a cn location gives the name "Gems"; a world location gives the key "gem_60".
        assertEquals("Gems_app_name", purchaseArgument("app_name", "Beldelin.channel", "buka"));
        assertEquals("app_name", purchaseArgument("app_name", "Beldelin.channel", "other"));
        assertEquals("Gems", purchaseArgument("gem_60", "Beldelin.location", "cn"));
        assertEquals("gem_60", purchaseArgument("gem_60", "Beldelin.location", "world"));
    }

    @Test
    public void purchaseCompletesAndThePaymentNoticeReportsTheMoney() throws Exception {
        start();
        sent();
        // With the default payCode 1, a build without a cn location still answers PurchaseComplete
        // carrying the order id.
        SparkSDK.Purchase("gem_60", "Gems", 1, 600, "order-1");
        JSONObject complete = sent().get(0);
        assertEquals("PurchaseComplete", complete.getString("op"));
        assertEquals("order-1", complete.getString("partnersOrderId"));

        // A success code of 0 plus a notice with data is expected to report PurchaseSuccess.
        proxy.purchaseSuccessListener.onComplete(0, NOTICE);
        JSONObject success = sent().get(0);
        assertEquals("PurchaseSuccess", success.getString("op"));
        assertEquals("6", success.getString("money"));

        // pay_coins may be missing; money still comes from pay_amount.
        proxy.purchaseSuccessListener.onComplete(0, "{\"data\":{\"pay_amount\":\"7\"}}");
        assertEquals("7", sent().get(0).getString("money"));
    }

    @Test
    public void aFailedPurchaseIsAnErrorOnCnBuildsOnly() throws Exception {
        start("Beldelin.location", "cn");
        sent();
        SparkSDK.Purchase("gem_60", "Gems", 1, 600, "order-2");
        JSONObject error = sent().get(0);
        assertEquals("PurchaseError", error.getString("op"));
        // On a cn build, payCode 1 becomes PurchaseError with retCode 1, retMsg "unpaid" and the
        // order id.
        assertEquals(1, error.getInt("retCode"));
        assertEquals("unpaid", error.getString("retMsg"));
        assertEquals("order-2", error.getString("partnersOrderId"));
        proxy.payCode = 0;
        SparkSDK.Purchase("gem_60", "Gems", 1, 600, "order-3");
        assertEquals("PurchaseComplete", sentOps());

        start("Beldelin.location", "world");
        sent();
        proxy.payCode = 1;
        // The same payCode on a world build still completes.
        SparkSDK.Purchase("gem_60", "Gems", 1, 600, "order-4");
        assertEquals("PurchaseComplete", sentOps());
    }

    @Test
    public void thePaymentNoticeNeedsSuccessDataAndANonEmptyPayAmount() throws Exception {
        start();
        sent();
        // A non-zero code, an empty pay_amount and a notice without data each send nothing.
        proxy.purchaseSuccessListener.onComplete(1, NOTICE);
        proxy.purchaseSuccessListener.onComplete(0, "{\"data\":{\"pay_amount\":\"\",\"pay_coins\":\"60\"}}");
        proxy.purchaseSuccessListener.onComplete(0, "{}");
        assertEquals("", sentOps());
    }

    @Test
    public void smsPayCodesAnswerSuccessErrorCancelOrNothing() throws Exception {
        start();
        sent();
        // Codes 0, 1 and 2 answer success, error and cancel in that order; code 3 sends nothing,
        // which leaves three messages.
        for (int code = 0; code <= 3; code++) {
            proxy.payCode = code;
            SparkSDK.SMSPay("Gems", "sms-6", 6);
        }
        List<JSONObject> messages = sent();
        assertEquals(3, messages.size());
        assertEquals("SMSPaySuccess", messages.get(0).getString("op"));
        assertEquals("sms-6", messages.get(0).getString("itemCode"));
        assertEquals("SMSPayError", messages.get(1).getString("op"));
        assertEquals(1, messages.get(1).getInt("retCode"));
        assertEquals("SMSPayCancel", messages.get(2).getString("op"));
    }

    @Test
    public void roleInfoReachesTheSdkWithMapEntriesAfterTheFixedKeys() throws Exception {
        start();
        HashMap<String, String> map = new HashMap<>();
        map.put("vip", "3");
        map.put("roleId", "r9");
        // The map also carries roleId "r9", and it overrides the fixed "r1" because map entries
        // are applied after the fixed keys.
        SparkSDK.SubmitRoleInfo("levelUp", "r1", "Ann", "10", 1700000000L, map);

        Bundle role = proxy.roleInfo;
        assertEquals("levelUp", role.getString("submitType"));
        assertEquals("r9", role.getString("roleId"));
        assertEquals("Ann", role.getString("roleName"));
        assertEquals("10", role.getString("roleLevel"));
        // roleCTime is kept as a long, not converted to text.
        assertEquals(1700000000L, role.getLong("roleCTime"));
        assertEquals("3", role.getString("vip"));
    }
}
