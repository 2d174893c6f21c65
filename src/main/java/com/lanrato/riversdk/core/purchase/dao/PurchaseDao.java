package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

/**
 * Stored purchase data: the purchase in progress, whether it waits for a guest account's upgrade,
 * and the server's last answer on third-party payment.
 */
public class PurchaseDao {
    protected static final String PREFS = "river_sdk_purchase";

    private static final String UPGRADE_BILL = "UPGRADE_BILL";
    private static final String THRID_PAYMENT_STATUS = "THRID_PAYMENT_STATUS";
    private static final String PURCHASE_INFO = "PURCHASE_INFO";

    protected SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * true while a purchase waits for the guest account to be bound.
     */
    public void setUpgradeBill(Context context, boolean upgradeBill) {
        getPrefs(context).edit().putBoolean(UPGRADE_BILL, upgradeBill).apply();
    }

    /**
     * Whether third-party payment was open at the last query; closed until the server says so.
     */
    public boolean getThridPaymentStatus(Context context) {
        return getPrefs(context).getBoolean(THRID_PAYMENT_STATUS, false);
    }

    public void setThridPaymentStatus(Context context, boolean open) {
        getPrefs(context).edit().putBoolean(THRID_PAYMENT_STATUS, open).apply();
    }

    public void savePurchaseInfo(Context context, PurchaseInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("roleId", info.getRoleId()).put("roleName", info.getRoleName())
                    .put("roleLevel", info.getRoleLevel()).put("serverId", info.getServerId())
                    .put("productId", info.getProductId()).put("cpOrderId", info.getCpOrderId())
                    .put("remark", info.getRemark()).put("purchaseType", info.getPurchaseType());
        } catch (Exception e) {
            return;
        }
        getPrefs(context).edit().putString(PURCHASE_INFO, json.toString()).apply();
    }

    /**
     * The purchase saved last; null when there is none.
     */
    public PurchaseInfo getPurchaseInfo(Context context) {
        String saved = getPrefs(context).getString(PURCHASE_INFO, "");
        if (StringVerifyUtil.isEmpty(saved)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            return new PurchaseInfo(json.optString("roleId"), json.optString("roleName"), json.optString("roleLevel"),
                    json.optString("serverId"), json.optString("productId"), json.optString("cpOrderId"),
                    json.optString("remark"), json.optInt("purchaseType", PurchaseInfo.IN_APP));
        } catch (Exception e) {
            return null;
        }
    }
}
