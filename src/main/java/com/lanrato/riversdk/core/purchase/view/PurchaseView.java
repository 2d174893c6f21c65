/*
 * Base purchase screen that forwards host activity lifecycle events, back presses and activity
 * results to its presenter. It also turns the outcome of an order resupply into a result on the
 * SDK's PURCHASE callback. Subclasses set mPresenter; until they do, every forwarding method does
 * nothing. Each resupply outcome (success, failure, cancel or a contact-service request) ends by
 * finishing the activity when it is still valid.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class PurchaseView extends IView implements OnContactServiceAction<JSONObject> {

    public static final String TAG = "PurchaseView";
    /**
     * Bundle key under which this screen's PurchaseInfo is read; onResupplySuccess uses it to put
     * productId into the result map.
     */
    public static final String PURCHASEINFO = "PURCHASEINFO";
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";

    /**
     * Set by subclasses; while it is null, the lifecycle, activity-result and back-press
     * forwarding below does nothing.
     */
    protected BasePurchasePresenter mPresenter;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void onCreate(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mPresenter != null) {
            mPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPresenter != null) {
            mPresenter.onBackPressed();
        }
    }

    /**
     * Reached from the remind dialog's contact-service button in ResupplyManager. It reports the
     * same failure as a cancel, so with a null error the caller receives code 10001 and the
     * network error string.
     */
    @Override
    public void onContactService() {
        onResupplyFailure(null);
    }

    @Override
    public void onResupplySuccess(Object obj) {
        SDKCallback cb =
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        // If the bundle holds no PurchaseInfo, the map simply lacks productId.
        PurchaseInfo purchaseInfo = (PurchaseInfo) mBundle.getSerializable(PURCHASEINFO);
        Map<String, String> sdkResult = new HashMap<>();
        if (purchaseInfo != null) {
            sdkResult.put("productId", purchaseInfo.getProductId());
        }
        if (obj instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) obj;
            // optInt yields 0 when result is missing or not a number, so only an explicit result
            // of 1 reports code 1; for example {"result":2,"msg":"x"} reports code 0 with msg x.
            int result = jsonObj.optInt("result");
            sdkResult.put("msg", jsonObj.optString("msg"));
            if (result == 1) {
                cb.onResult(1, sdkResult);
            } else {
                cb.onResult(0, sdkResult);
            }
        } else {
            // A null or non-JSON payload is treated as success: code 1 with no msg, only productId
            // if present.
            cb.onResult(1, sdkResult);
        }
        if (CommonUtils.isValidActivity(mActivity)) {
            mActivity.finish();
        }
    }

    @Override
    public void onResupplyFailure(String error) {
        // An empty or null error is replaced by the localized network error string, so the cancel
        // and contact-service paths, which pass null, still send a message.
        errorCallback(10001, StringVerifyUtil.isEmpty(error)
                ? mActivity.getString(ResourceUtils.getStringId(mActivity, "r1_network_error")) : error,
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
        if (CommonUtils.isValidActivity(mActivity)) {
            mActivity.finish();
        }
    }

    @Override
    public void onResupplyCancel() {
        onResupplyFailure(null);
    }

    /**
     * Sends code with a map that holds msg only when error is non-empty; with a null callback
     * nothing is sent at all.
     */
    protected static void errorCallback(int code, String error, SDKCallback cb) {
        if (cb != null) {
            Map<String, String> result = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(error)) {
                result.put("msg", error);
            }
            cb.onResult(code, result);
        }
    }
}
