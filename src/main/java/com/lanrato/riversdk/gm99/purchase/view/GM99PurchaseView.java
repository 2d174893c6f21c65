/*
 * A PurchaseView that inflates the purchase layout into itself and installs a
 * BasePurchasePresenter. The presenter's three network steps are sent to static methods of
 * GM99PurchaseManagerImpl: fetching the SDK order id for a product and its SkuDetails, asking the
 * server to deliver a finished Purchase, and building the delivery parameters. The presenter gets
 * this view and mBundle from the parent class, so it is created only after super(...) has run.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.gm99.purchase.manager.GM99PurchaseManagerImpl;

import java.util.Map;

/**
 * GM99's Google Play purchase screen (opened by name from GM99PurchaseManagerImpl): a waiting
 * screen while its presenter buys the product, with GM99's order and delivery requests.
 */
public class GM99PurchaseView extends PurchaseView {

    public GM99PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // attachToRoot true makes the layout's views children of this view, so nothing else has to
        // add them.
        LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_purchase_view"), this, true);
        mPresenter = new BasePurchasePresenter(this, mBundle) {
            @Override
            protected void requestOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails,
                                          ResultCallback<String> callback) {
                GM99PurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, callback);
            }

            @Override
            protected void requestDeliver(Activity activity, Purchase purchase, ResultCallback<String> callback) {
                GM99PurchaseManagerImpl.requestServerDeliver(activity, purchase, callback);
            }

            @Override
            protected Map<String, String> getDeliverParams(Purchase purchase) {
                return GM99PurchaseManagerImpl.getDeliverParams(purchase);
            }
        };
    }
}
