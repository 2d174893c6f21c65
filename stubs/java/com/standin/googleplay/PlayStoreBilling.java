/*
 * Stand-in for Google Play's store side of in-app billing (the Play Store app's billing service
 * that the project's own billing code, functions.googleplay.billing.lib, talks to). It answers
 * product details computed from the product id and, by default, answers every purchase unpaid:
 * the user cancelled and nothing is bought. Only code among the tests may switch it to paid
 * (setPaid); then a purchase answers a purchase JSON computed from the request, signed with the
 * licence key the app registered for its package, or with another key a test sets (setSigningKey).
 */
package com.standin.googleplay;

import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class PlayStoreBilling {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static volatile boolean sPaid = false;
    private static volatile String sSigningKey;
    /** package name -> the licence key the Play Console keeps for that app */
    private static final Map<String, String> sAppKeys = new HashMap<>();
    /** purchase token -> package name, for bought in-app items not consumed yet */
    private static final Map<String, String> sOwned = new HashMap<>();
    private static final AtomicLong sOrderSeq = new AtomicLong();

    private PlayStoreBilling() {
    }

    /**
     * Only code among the tests calls this: true makes the user pay for every purchase, false
     * (the default) makes every purchase end cancelled with nothing bought.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Only code among the tests calls this: a key signs the purchases instead of the app's licence
     * key, as if the store had not signed them for this app; null (the default) signs with the app's.
     */
    public static void setSigningKey(String key) {
        sSigningKey = key;
    }

    /**
     * Connects an app: the key it gives is the licence key its purchases are signed with.
     */
    public static synchronized int bind(String packageName, String licenseKey) {
        if (packageName == null || licenseKey == null || licenseKey.isEmpty()) {
            return RESULT_DEVELOPER_ERROR;
        }
        sAppKeys.put(packageName, licenseKey);
        return RESULT_OK;
    }

    /**
     * Details of each product id: a price from $0.99 to $49.99 computed from the id, in USD.
     */
    public static synchronized Bundle getSkuDetails(String packageName, String type, List<String> skus) {
        Bundle answer = new Bundle();
        if (!sAppKeys.containsKey(packageName) || skus == null) {
            answer.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                if (sku == null || sku.isEmpty()) {
                    continue;
                }
                long cents = 99 + (Math.abs((long) sku.hashCode()) % 50) * 100;
                JSONObject json = new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("title", sku)
                        .put("description", sku)
                        .put("price", String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100))
                        .put("price_amount_micros", cents * 10000)
                        .put("price_currency_code", "USD");
                if ("subs".equals(type)) {
                    json.put("subscriptionPeriod", "P1M");
                }
                details.add(json.toString());
            }
        } catch (Exception e) {
            answer.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
            return answer;
        }
        answer.putInt(RESPONSE_CODE, details.isEmpty() ? RESULT_ITEM_UNAVAILABLE : RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /**
     * The purchase screen's result. Unpaid: RESULT_USER_CANCELED and nothing else. Paid: the
     * purchase JSON (orderId, packageName, productId, purchaseTime, purchaseState,
     * developerPayload, purchaseToken) and its signature.
     */
    public static synchronized Bundle buy(String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        String key = sAppKeys.get(packageName);
        if (key == null || sku == null || sku.isEmpty()) {
            answer.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
            return answer;
        }
        if (!sPaid) {
            answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
            return answer;
        }
        try {
            long seq = sOrderSeq.incrementAndGet();
            long time = System.currentTimeMillis();
            String token = hex(MessageDigest.getInstance("SHA-256").digest(
                    (packageName + "|" + sku + "|" + developerPayload + "|" + time + "|" + seq).getBytes(StandardCharsets.UTF_8)));
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", (time / 100000000) % 10000, (time / 10000) % 10000, time % 10000, seq))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", time)
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", token);
            if ("subs".equals(type)) {
                json.put("autoRenewing", true);
            } else {
                sOwned.put(token, packageName);
            }
            String data = json.toString();
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putString(INAPP_PURCHASE_DATA, data);
            answer.putString(INAPP_DATA_SIGNATURE, sign(sSigningKey == null ? key : sSigningKey, data));
        } catch (Exception e) {
            answer.clear();
            answer.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
        }
        return answer;
    }

    /**
     * Uses up a bought in-app item so it can be bought again; RESULT_ITEM_NOT_OWNED for a token
     * this app does not own.
     */
    public static synchronized int consumePurchase(String packageName, String purchaseToken) {
        if (purchaseToken == null || !packageName.equals(sOwned.get(purchaseToken))) {
            return RESULT_ITEM_NOT_OWNED;
        }
        sOwned.remove(purchaseToken);
        return RESULT_OK;
    }

    /** Base64 of the HMAC-SHA256 of data under the app's licence key. */
    private static String sign(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
