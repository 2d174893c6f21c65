/*
 * Holds one pending payment request for the resupply flow: the URL to post to, the local file name
 * it is kept under, the form fields to send, and an attempt counter. ResupplyTask bumps the
 * counter before each attempt and copies it into the fields as "retry". When retries run out, the
 * whole object is passed to PurchaseFileUtils.saveDataInFile.
 */
package com.lanrato.riversdk.core.resupply.model;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ResupplyPurchaseInfo implements Serializable {
    private static final long serialVersionUID = 138912381290382190L;
    /**
     * Counts attempts made so far. It starts at 0, so the first attempt sends retry=1.
     */
    private AtomicInteger retry = new AtomicInteger(0);
    private String url;
    private String fileName;
    /**
     * Held by reference, not copied: ResupplyTask writes the "retry" entry straight into this map,
     * so the caller's map changes too.
     */
    private Map<String, String> purchaseRequestEntity;

    public ResupplyPurchaseInfo() {
    }

    public ResupplyPurchaseInfo(String url, String fileName, Map<String, String> purchaseRequestEntity) {
        this.url = url;
        this.fileName = fileName;
        this.purchaseRequestEntity = purchaseRequestEntity;
    }

    public int getRetryTime() {
        // Falls back to 1 if the counter is missing.
        return retry == null ? 1 : retry.get();
    }

    /**
     * Adds one per call. Despite the name, it does not take a value.
     */
    public void setRetry() {
        if (retry != null) {
            retry.getAndIncrement();
        }
    }

    /**
     * Overwrites the count outright, unlike the no-argument overload, which increments it.
     */
    public void setRetry(int retry) {
        this.retry.set(retry);
    }


    /**
     * 支付请求url
     **/
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 本地存放文件名称
     **/
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Map<String, String> getPurchaseRequestEntity() {
        return purchaseRequestEntity;
    }

    public void setPurchaseRequestEntity(Map<String, String> requestEntity) {
        this.purchaseRequestEntity = requestEntity;
    }

}
