/*
 * Wraps Google Play billing for the SDK's payment flow. The constructor binds to the store once
 * and keeps the bind code. Each of the three request methods hands its store call to
 * SDKExecutorService, turns the store's Bundle into one result code, a message and an object, and
 * routes the answer through answer(), which posts it to the main thread. A Purchase from
 * launchPurchaseFlow carries the token that consume needs, so consume follows a successful
 * purchase. getMessage maps each code to a string resource.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.standin.googleplay.PlayStoreBilling;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to Google Play's billing service: product details, the purchase (the SDK's order id goes
 * as developer payload) and consuming a bought item. Every call runs off the main thread and
 * answers on it; after dispose() no answer is delivered. A purchase is accepted only when it is
 * the product and order asked for and its signature checks against the licence key (Base64 of
 * the HMAC-SHA256 of the purchase data); the signature also goes to the game server with the delivery.
 * Result codes: 0 is OK, the store's codes 2..8 pass on as they are, and the helper's own codes
 * are negative (a cancelled purchase is RESULT_USER_CANCELLED, never the store's 1).
 */
public class BillingHelper {
    public static final String TAG = "BillingHelper";

    /**
     * Item types handed to the store and kept in each SkuDetails and Purchase.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public static final int RESULT_OK = 0;
    /**
     * Also set by querySkuDetails itself when the store answers OK but no entry has the requested
     * product id.
     */
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_BAD_RESPONSE = -1002;
    public static final int RESULT_VERIFICATION_FAILED = -1003;
    public static final int RESULT_USER_CANCELLED = -1005;

    public interface OnSkuDetailsListener {
        void onSkuDetailsResult(int code, String msg, SkuDetails details);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(int code, String msg, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(int code, String msg, Purchase purchase);
    }

    /**
     * Application context, so the helper keeps no activity alive; used for the package name and
     * the string resources.
     */
    private final Context mContext;
    private final String mLicenseKey;
    /**
     * querySkuDetails returns this code unchanged, without asking the store, whenever it is not
     * RESULT_OK.
     */
    private final int mBindCode;
    /**
     * Written by dispose() from any thread and read on the main thread inside answer(); volatile
     * makes the write visible there.
     */
    private volatile boolean mDisposed;

    public BillingHelper(Context context, String licenseKey) {
        mContext = context.getApplicationContext();
        mLicenseKey = licenseKey;
        mBindCode = PlayStoreBilling.bind(mContext.getPackageName(), licenseKey);
    }

    public void querySkuDetails(final String itemType, final String sku, final OnSkuDetailsListener listener) {
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int code = mBindCode;
                SkuDetails details = null;
                if (code == RESULT_OK) {
                    Bundle answer = PlayStoreBilling.getSkuDetails(mContext.getPackageName(), itemType,
                            Collections.singletonList(sku));
                    // A Bundle without a response code counts as RESULT_BAD_RESPONSE.
                    code = answer.getInt(PlayStoreBilling.RESPONSE_CODE, RESULT_BAD_RESPONSE);
                    ArrayList<String> list = answer.getStringArrayList(PlayStoreBilling.DETAILS_LIST);
                    if (code == RESULT_OK) {
                        // Starts as unavailable, so an empty or missing list ends as 4; only a
                        // matching entry turns it back to OK. Example: asking for "gem_10" when
                        // the list holds only "gem_5" gives 4 and null details.
                        code = RESULT_ITEM_UNAVAILABLE;
                        for (String json : list == null ? new ArrayList<String>() : list) {
                            try {
                                SkuDetails item = new SkuDetails(itemType, json);
                                if (sku.equals(item.getSku())) {
                                    details = item;
                                    code = RESULT_OK;
                                }
                            } catch (Exception e) {
                                // An entry that is not valid JSON sets RESULT_BAD_RESPONSE, and
                                // the loop goes on to the next entry.
                                code = RESULT_BAD_RESPONSE;
                            }
                        }
                    }
                }
                LogHelper.d(TAG, "querySkuDetails " + sku + " code = " + code);
                // Final copies are needed because the answer Runnable captures them, and code and
                // details were reassigned above.
                final int result = code;
                final SkuDetails found = details;
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsResult(result, getMessage(result), found);
                    }
                });
            }
        });
    }

    public void launchPurchaseFlow(final String sku, final String itemType, final String developerPayload,
                                   final OnPurchaseFinishedListener listener) {
        LogHelper.i(TAG, "launchPurchaseFlow sku = " + sku + " type = " + itemType + " payload = " + developerPayload);
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bundle answer = PlayStoreBilling.buy(mContext.getPackageName(), sku, itemType, developerPayload);
                int code = answer.getInt(PlayStoreBilling.RESPONSE_CODE, RESULT_BAD_RESPONSE);
                Purchase purchase = null;
                // Only OK and the store's cancel code are rewritten here; any other store code
                // reaches the listener unchanged, with a null purchase.
                if (code == PlayStoreBilling.RESULT_USER_CANCELED) {
                    code = RESULT_USER_CANCELLED;
                } else if (code == RESULT_OK) {
                    String data = answer.getString(PlayStoreBilling.INAPP_PURCHASE_DATA);
                    String signature = answer.getString(PlayStoreBilling.INAPP_DATA_SIGNATURE);
                    try {
                        purchase = new Purchase(itemType, data, signature);
                        // All three checks must pass: the same product id, the same payload and a
                        // matching signature. String.valueOf turns a null payload into the text
                        // "null", so this comparison does not throw on it; a failed check clears
                        // the purchase, so the listener never receives an unverified one.
                        if (!sku.equals(purchase.getSku())
                                || !String.valueOf(developerPayload).equals(purchase.getDeveloperPayload())
                                || !isSignedWithLicenseKey(data, signature)) {
                            LogHelper.e(TAG, "launchPurchaseFlow purchase does not check: " + data);
                            purchase = null;
                            code = RESULT_VERIFICATION_FAILED;
                        }
                    } catch (Exception e) {
                        // Any exception, from parsing the purchase JSON or from computing the
                        // HMAC, ends as RESULT_BAD_RESPONSE with no purchase.
                        purchase = null;
                        code = RESULT_BAD_RESPONSE;
                    }
                }
                LogHelper.i(TAG, "launchPurchaseFlow code = " + code + " purchase = " + purchase);
                final int result = code;
                final Purchase bought = purchase;
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseFinished(result, getMessage(result), bought);
                    }
                });
            }
        });
    }

    public void consume(final Purchase purchase, final OnConsumeFinishedListener listener) {
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The store's consume code reaches the listener unchanged, and the same purchase
                // is handed back whatever the result.
                final int result = PlayStoreBilling.consumePurchase(mContext.getPackageName(), purchase.getToken());
                LogHelper.i(TAG, "consume " + purchase.getSku() + " code = " + result);
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(result, getMessage(result), purchase);
                    }
                });
            }
        });
    }

    /**
     * Recomputes the expected signature: HMAC-SHA256 keyed with the licence key's UTF-8 bytes over
     * the purchase data's UTF-8 bytes, Base64 without line breaks, then compared byte for byte
     * with the signature's UTF-8 bytes. A null signature gives false; errors from the Mac are
     * thrown to launchPurchaseFlow, which reports RESULT_BAD_RESPONSE.
     */
    private boolean isSignedWithLicenseKey(String data, String signature) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mLicenseKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = Base64.encode(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        // MessageDigest.isEqual compares the whole arrays, so its time does not depend on where
        // they first differ.
        return signature != null && MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Drops the answers still on their way; the screen that asked is gone.
     */
    public void dispose() {
        // The flag is never reset: a disposed helper stays silent for later calls too, although
        // their store requests still run.
        mDisposed = true;
    }

    /**
     * The flag is read when the posted task runs on the main thread, not when it is posted, so a
     * later dispose() still drops an answer that is already queued.
     */
    private void answer(final Runnable runnable) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Maps a result code to user-facing text from string resources looked up by name.
     */
    private String getMessage(int code) {
        String name;
        switch (code) {
            case RESULT_OK:
                return "OK";
            case RESULT_USER_CANCELLED:
                name = "r1_billing_cancelled";
                break;
            case RESULT_ITEM_UNAVAILABLE:
                name = "r1_billing_item_unavailable";
                break;
            case RESULT_VERIFICATION_FAILED:
                name = "r1_billing_verify_failed";
                break;
            // Every other code, store codes and RESULT_BAD_RESPONSE alike, uses r1_billing_error
            // with the code as its format argument; a store answer of 7, for example, gives that
            // text filled in with 7.
            default:
                return mContext.getString(ResourceUtils.getStringId(mContext, "r1_billing_error"), code);
        }
        return mContext.getString(ResourceUtils.getStringId(mContext, name));
    }
}
