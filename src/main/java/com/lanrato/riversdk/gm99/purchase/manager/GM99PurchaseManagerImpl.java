/*
 * Runs the in-app purchase flow and the server calls around Google Play billing. purchase checks
 * login, stores the order and fires the third-party payment status query. It sends unbound guest
 * accounts through a bind check that either restarts purchase or shows an upgrade dialog.
 * Otherwise it opens the Google Play purchase screen, or a dialog to choose Google Play or web
 * recharge. Results reach the game through SDKCallback, either directly or via the inherited
 * errorCallback and setWebviewCallback. The third-party payment switch lives in the
 * GM99PurchaseDao singleton; getThirdPaymentStatus writes it and purchase reads it. getSDKOrderId
 * and requestServerDeliver post MD5-signed requests, the second built by getDeliverParams, and map
 * the JSON "result" field to ResultCallback outcomes.
 */
package com.lanrato.riversdk.gm99.purchase.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;
import com.lanrato.riversdk.gm99.utils.BusinessCallUtil;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GM99PurchaseManagerImpl extends PurchaseManager {
    public static final String TAG = "GM99PurchaseManagerImpl";

    /**
     * 进入SDK内购流程
     *
     * @param activity
     * @param purchaseInfo
     * @param callback
     */
    public static void purchase(final Activity activity, PurchaseInfo purchaseInfo, final SDKCallback callback) {
        LogHelper.i(TAG, "purchase info = " + purchaseInfo.toString());
        //判断登录状态，没登录不能购买
        if (!UserInformation.getInstance().getLoginStatus()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase error msg = not login!");
            Map<String, String> dataMap = new HashMap<>();
            String msg = activity.getString(ResourceUtils.getStringId(activity, "a1_toast_login_info"));
            dataMap.put("msg", msg);
            // Code 2 with a "msg" entry tells the game the user is not logged in, and nothing is
            // saved or queried in that case.
            callback.onResult(2, dataMap);
            return;
        }

        //保存当前购买的订单数据到本地
        savePurchaseInfo(activity,purchaseInfo);
        //判断第三方充值是否开启
        getThirdPaymentStatus(activity, purchaseInfo);

        // The DAO singleton holds both the upgrade-bill flag and the third-party payment switch
        // used below.
        PurchaseDao purchaseDao = GM99PurchaseDao.getInstance();
        //未绑定的游客账号先进入升级流程
        if ((UserInformation.getInstance().getCurUserType() == UserType.ANYNOMOUS_TYPE)
                && (!UserInformation.getInstance().isBind())) {
            LogHelper.i(TAG, "sqSDKInAppPurchase userType:" + UserInformation.getInstance().getCurUserType() + " isBind:" + UserInformation.getInstance().isBind());
            // The order is flagged as an upgrade bill before the bind check starts, whatever that
            // check returns.
            purchaseDao.setUpgradeBill(activity, true);
            // On a successful bind check, handleUserUpgrade sets isBind to true and calls purchase
            // again, so the second pass skips this branch. That pass also saves the order and
            // queries the payment switch once more.
            handleUserUpgrade(activity, purchaseInfo, callback);
            return;
        }

        // The publish platform comes from the SDK metadata bundle, and the comparison below is
        // case-sensitive.
        String publishPlatform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");
        boolean isThirdOpen = purchaseDao.getThridPaymentStatus(activity);
        //首先进入 谷歌内购页面支付
        if ("googlePlay".equals(publishPlatform) && !isThirdOpen) {
            // The Google Play screen opens directly only when the platform is exactly "googlePlay"
            // and the switch is off. For example, "googlePlay" with the switch on, or any other
            // platform, leads to the choice dialog.
            openPurchaseActivity(activity, purchaseInfo);
            return;
        }
        LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:" + publishPlatform);
        showChooseRechargeModeDialog(activity, purchaseInfo, callback);
    }

    /**
     * 弹出GM99选择充值方式的dialog
     *
     * @param activity
     * @param purchaseInfo
     * @param callback
     */
    private static void showChooseRechargeModeDialog(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        LogHelper.i(TAG, "showChooseRechargeModeDialog");
        // The dialog reports one of three choices; the Google Play choice reuses the same purchase
        // screen as the direct path.
        GM99ThirdPaymentDialog thridPaymentDialog = new GM99ThirdPaymentDialog(activity, new OnPurchaseAction() {
            @Override
            public void onGooglePlayPayment() {
                openPurchaseActivity(activity, purchaseInfo);
            }

            @Override
            public void onThridPayment() {
                String errMsg = activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close"));
                // Code 10007 with the close message is handed to setWebviewCallback before the
                // recharge web view opens.
                setWebviewCallback(10007, errMsg, callback);
                //打开第三方充值的webview
                String url = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.RECHARGE, null);
                GM99WebViewUtil.openWebView(activity, url);
            }

            @Override
            public void onCancel() {
                String errMsg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
                // Cancelling the choice reports -1 with the cancel text through errorCallback.
                errorCallback(-1, errMsg, callback);
            }
        });
        thridPaymentDialog.show();
    }

    /**
     * 获取第三方充值开关状态
     *
     * @param activity
     * @param purchaseInfo
     */
    public static void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo) {
        // The status is stored asynchronously: true only on onSuccess, and false on both server
        // failure and network error.
        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo.getServerId(), purchaseInfo.getProductId(),
                purchaseInfo.getRoleId(), purchaseInfo.getRoleName(), purchaseInfo.getRoleLevel(),
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject obj) {
                        GM99PurchaseDao.getInstance().setThridPaymentStatus(activity, true);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        GM99PurchaseDao.getInstance().setThridPaymentStatus(activity, false);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        GM99PurchaseDao.getInstance().setThridPaymentStatus(activity, false);
                    }
                });
    }

    /**
     * 判断是否进入升级流程
     */
    private static void handleUserUpgrade(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // The bind-status query decides between restarting purchase, showing the upgrade dialog or
        // reporting an error.
        BusinessCallUtil.getUserBindStatus(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject obj) {
                LogHelper.i(TAG, "sqSDKInAppPurchase bind success!");
                UserInformation.getInstance().setBind(true);
                // The bound user value from "BINDING_USER" is stored before purchase is
                // re-entered.
                UserInformation.getInstance().setBinging_user(obj.optString("BINDING_USER"));
                purchase(activity, purchaseInfo, callback);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                LogHelper.w(TAG, "sqSDKInAppPurchase bind failed!");

                // Only code 90001 is treated as "not bound" and leads to the upgrade dialog; every
                // other failure code goes straight to errorCallback.
                if (code == 90001) {
                    UserInformation.getInstance().setBind(false);
                    showUpgradeDialog(activity, callback);
                }else {
                    errorCallback(code, errMsg, callback);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LogHelper.e(TAG, "sqSDKInAppPurchase request user bind info fail! net error=" + errMsg);
                // Network errors pass the request's own error code and message to the game.
                errorCallback(errCode, errMsg, callback);
            }
        });
    }

    /**
     * 显示升级提示页面
     */
    private static void showUpgradeDialog(final Activity activity, final SDKCallback callback) {
        // The cancel text is used as the result message on both the confirm and the cancel path.
        final String cancelText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
        String comfirm = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_confirm"));
        String title = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_account"));
        String secondTitle = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_info"));
        OnBtnClickListener click = new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                // Confirming hands -1 with the cancel text to setWebviewCallback, then opens the
                // account upgrade web page.
                setWebviewCallback(-1, cancelText, callback);

                GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.UPDATE, null);
            }

            @Override
            public void onCancel() {
                errorCallback(-1, cancelText, callback);
            }
        };
        UpdateDialog upgradeDialog = new UpdateDialog.Builder()
                .setCancelText(cancelText)
                .setComfirmText(comfirm)
                .setContent(secondTitle)
                .setOnBtnClickListener(click)
                .build(activity);
        upgradeDialog.show();
    }

    private static void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        // The Google Play key is read from the SDK config map on each call.
        String googlepayKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");

        // The purchase view is named by a fully qualified class string, so renaming or moving that
        // class requires changing this literal.
        openGooglePlayPurchase(activity, googlepayKey, "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView", purchaseInfo);
    }

    /**
     * 向服务器请求SDK订单号
     *
     * @param activity
     */
    public static void getSDKOrderId(final Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final ResultCallback<String> callback) {
        LogHelper.d(TAG, "getOrderId skuDetails:" + skuDetails);
        String currencyCode = skuDetails.getCurrencyCode();
        // Price micros is the price times one million as a string, e.g. "990000" for 0.99 in the
        // local currency.
        String priceMicros = skuDetails.getPriceMicros();

        // The same timestamp goes into both the signature and "timeStamp", so the server can
        // rebuild the signed string.
        String time = CommonUtils.getSystemTimeMillis();
        String auth = UserInformation.getInstance().getUserId();

        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        //sign的参数按照顺序拼接
        String sign = secretKey + gameId + purchaseInfo.getServerId()
                + loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId()
                + priceMicros + currencyCode + time;
        // The MD5 covers secretKey, gameId, serverId, loginAccount, productId, cpOrderId,
        // priceMicros, currencyCode and time, joined in that order with no separators. Reordering
        // or altering any of them changes the signature the server has to match.
        String strSign = MD5Util.getMd5(sign);

        Bundle bundle = new Bundle();
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());

        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", auth);
        bundle.putString("localMoney", priceMicros);
        bundle.putString("localCurrency", currencyCode);
        bundle.putString("sign", strSign);
        bundle.putString("timeStamp", time);

        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("serverId", purchaseInfo.getServerId());

        RequestEntity entity = new RequestEntity(bundle);
        String orderUrl = "https://pay.example/google_play/submit";
        DoRequestUtil requestUtil = DoRequestUtil.getInstance();
        // The JSON reply is handled in callbackSuccess; a null body invokes no callback at all.
        requestUtil.doPostRequest(activity, orderUrl, entity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // Only result 1 counts as success, and it returns data.orderId with code 1.
                    // Any other value is reported as onFailure(0, msg).
                    if (result == 1) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        String orderId = dataObj.optString("orderId");
                        callback.onSuccess(1, orderId);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                // All transport errors are reported with the fixed code 10001.
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * 通知服务器发货接口
     *
     * @param purchase
     */
    public static void requestServerDeliver(Activity activity, Purchase purchase, ResultCallback<String> callback) {
        LogHelper.d(TAG, "requestServerDeliver purchase:" + purchase);
        RequestEntity entity = getDeliverParams(purchase);
        // Every delivery request from here is marked with retry "0".
        entity.put("retry", "0");
        // The target URL travels inside the entity from getDeliverParams and is removed here, so
        // it is used as the address and not posted as a form field.
        String strUrl = entity.remove("url");
        DoRequestUtil.getInstance().doPostRequest(activity, strUrl, entity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result == 1) {
                        // On success the purchased SKU, not an order id, is returned with code 1.
                        callback.onSuccess(1, purchase.getSku());
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                if(callback!=null){
                    // Transport errors map to code 10001, as in getSDKOrderId.
                    callback.onError(10001, msg);
                }
            }
        });
    }

    /**
     * 获取谷歌内购发货信息
     *
     * @param purchase
     * @return RequestEntity
     */
    public static RequestEntity getDeliverParams(Purchase purchase) {
        String time = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        //sign的参数按照顺序拼接
        String sign = secretKey + purchase.getOriginalJson() + purchase.getSignature() + purchase.getDeveloperPayload() + time;
        // The delivery signature is MD5 of secretKey, the raw purchase JSON, its billing
        // signature, the developer payload and the timestamp, joined in that order.
        String strSign = MD5Util.getMd5(sign);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("productId", purchase.getSku());
        bundle.putString("timeStamp", time);
        bundle.putString("sign", strSign);

        bundle.putString("purchaseData", purchase.getOriginalJson());
        bundle.putString("dataSignature", purchase.getSignature());
        // The "orderId" field carries the purchase's developer payload.
        bundle.putString("orderId", purchase.getDeveloperPayload());
        bundle.putString("gameCode", gameCode);
        String deliverUrl = "https://pay.example/google_play/callback";
        // The URL is stored in the entity only so that requestServerDeliver can take it out as the
        // request target.
        bundle.putString("url", deliverUrl);

        RequestEntity entity = new RequestEntity(bundle);
        return entity;
    }
}
