/*
 * Parses one product-details JSON string from the store into the product id, the price in micros
 * as text and the currency code. The raw string and the item type passed in are kept only for
 * toString.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store answers them (productId, price_amount_micros,
 * price_currency_code ...).
 */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mPriceMicros;
    private final String mCurrencyCode;
    private final String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        mItemType = itemType;
        // optString gives "" for a missing key, so getSku and getCurrencyCode never return null.
        mSku = json.optString("productId");
        // optLong falls back to 0 when the key is absent, so a missing price reads as "0".
        mPriceMicros = String.valueOf(json.optLong("price_amount_micros"));
        mCurrencyCode = json.optString("price_currency_code");
        mJson = jsonSkuDetails;
    }

    public String getSku() {
        return mSku;
    }

    /** The price in millionths of the currency unit, as text: $4.99 is "4990000". */
    public String getPriceMicros() {
        return mPriceMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails(type:" + mItemType + "):" + mJson;
    }
}
