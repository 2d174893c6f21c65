package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.functions.googleplay.billing.lib.BillingHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.Map;

/**
 * The Google Play purchase screen's steps, started by the view's onCreate: the product's details
 * from billing, the SDK's order (requestOrderId), the purchase with that order as developer
 * payload (an in-app item is then consumed, a subscription kept), then delivery (requestDeliver).
 * Delivered: the view's onResupplySuccess answers the game. Delivery refused or unreachable: the
 * ResupplyManager dialog takes over with the view as its action. Details, order or purchase
 * failing or cancelled: the PURCHASE callback gets the code and message, and the screen closes.
 * The channel supplies the server calls.
 */
public abstract class BasePurchasePresenter {
    public static final String TAG = "BasePurchasePresenter";

    protected PurchaseView mView;
    protected Activity mActivity;
    protected PurchaseInfo mPurchaseInfo;
    protected String mGoogleKey;
    protected BillingHelper mBillingHelper;
    /**
     * Set once the store is asked to buy: from then on the flow ends by itself and Back waits.
     */
    private boolean mPurchaseLaunched;
    /** Set by Back before the purchase was launched: the order's answer then launches nothing. */
    private boolean mCancelled;

    public BasePurchasePresenter(PurchaseView view, Bundle bundle) {
        mView = view;
        mPurchaseInfo = (PurchaseInfo) bundle.getSerializable(PurchaseView.PURCHASEINFO);
        mGoogleKey = bundle.getString(PurchaseView.GOOGLE_API_KEY);
    }

    /**
     * The SDK server's order id for this purchase.
     */
    protected abstract void requestOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails,
                                           ResultCallback<String> callback);

    /**
     * Asks the server to deliver a bought purchase.
     */
    protected abstract void requestDeliver(Activity activity, Purchase purchase, ResultCallback<String> callback);

    /**
     * A new delivery request for the purchase, its address under "url".
     */
    protected abstract Map<String, String> getDeliverParams(Purchase purchase);

    public void onCreate(Activity activity) {
        mActivity = activity;
        if (mPurchaseInfo == null) {
            // The screen was opened without a purchase: the one saved when the game asked.
            mPurchaseInfo = new PurchaseDao().getPurchaseInfo(activity);
        }
        mBillingHelper = new BillingHelper(activity, mGoogleKey);
        if (mPurchaseInfo == null) {
            finishWithError(BillingHelper.RESULT_ITEM_UNAVAILABLE,
                    activity.getString(ResourceUtils.getStringId(activity, "r1_billing_item_unavailable")));
            return;
        }
        LogHelper.i(TAG, "onCreate " + mPurchaseInfo);
        final String itemType = mPurchaseInfo.getPurchaseType() == PurchaseInfo.SUBSCRIPTION
                ? BillingHelper.ITEM_TYPE_SUBS : BillingHelper.ITEM_TYPE_INAPP;
        mBillingHelper.querySkuDetails(itemType, mPurchaseInfo.getProductId(), new BillingHelper.OnSkuDetailsListener() {
            @Override
            public void onSkuDetailsResult(int code, String msg, SkuDetails details) {
                if (code != BillingHelper.RESULT_OK) {
                    finishWithError(code, msg);
                    return;
                }
                requestOrder(itemType, details);
            }
        });
    }

    private void requestOrder(final String itemType, SkuDetails details) {
        requestOrderId(mActivity, mPurchaseInfo, details, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String orderId) {
                launchPurchase(itemType, orderId);
            }

            @Override
            public void onFailure(int code, String msg) {
                finishWithError(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                finishWithError(code, msg);
            }
        });
    }

    private void launchPurchase(String itemType, String orderId) {
        if (mCancelled) {
            return;
        }
        mPurchaseLaunched = true;
        mBillingHelper.launchPurchaseFlow(mPurchaseInfo.getProductId(), itemType, orderId,
                new BillingHelper.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(int code, String msg, Purchase purchase) {
                        if (code != BillingHelper.RESULT_OK) {
                            finishWithError(code, msg);
                            return;
                        }
                        if (BillingHelper.ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                            // The delivery request holds the receipt (and resupply keeps it), so
                            // the item can be bought again at once.
                            mBillingHelper.consume(purchase, new BillingHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(int code, String msg, Purchase purchase) {
                                    LogHelper.i(TAG, "consumed " + purchase.getSku() + " code = " + code + " " + msg);
                                }
                            });
                        }
                        deliver(purchase);
                    }
                });
    }

    private void deliver(final Purchase purchase) {
        requestDeliver(mActivity, purchase, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String sku) {
                LogHelper.i(TAG, "delivered " + sku);
                mView.onResupplySuccess(sku);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "delivery refused: " + msg);
                resupply(purchase);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "delivery unreachable: " + msg);
                resupply(purchase);
            }
        });
    }

    /**
     * Saves the delivery (file named by the SDK order) and lets the user retry it.
     */
    private void resupply(Purchase purchase) {
        Map<String, String> params = getDeliverParams(purchase);
        String url = params.remove("url");
        ResupplyPurchaseInfo info = new ResupplyPurchaseInfo(url, "purchase_" + purchase.getDeveloperPayload(), params);
        mView.hide();
        ResupplyManager.getInstance().showPurchaseResupplyDialog(mActivity, info, mView);
    }

    private void finishWithError(int code, String msg) {
        LogHelper.w(TAG, "purchase failed code = " + code + " msg = " + msg);
        PurchaseManager.errorCallback(code, msg,
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
        if (CommonUtils.isValidActivity(mActivity)) {
            mActivity.finish();
        }
    }

    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart");
    }

    /**
     * Answers still on their way are dropped with the screen.
     */
    public void onDestroy(Activity activity) {
        if (mBillingHelper != null) {
            mBillingHelper.dispose();
        }
    }

    /**
     * Billing answers through its listeners, so no result of another screen concerns this one.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
    }

    /**
     * Back cancels until the purchase is launched; after that the purchase must be delivered or
     * saved, so Back waits.
     */
    public void onBackPressed() {
        if (mPurchaseLaunched) {
            LogHelper.w(TAG, "onBackPressed ignored: the purchase is under way");
            return;
        }
        mCancelled = true;
        if (mBillingHelper != null) {
            mBillingHelper.dispose();
        }
        finishWithError(-1, mActivity.getString(ResourceUtils.getStringId(mActivity, "a1_sdk_cancel_text")));
    }
}
