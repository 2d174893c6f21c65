package com.lanrato.riversdk.core.facebook.social.model;

/**
 * One item of the social center's list: its icon (drawable name), its name (string name), the tag
 * that tells which item it is, whether it is the chosen one and whether it shows a red point.
 */
public class SocialItemViewParams {
    private final String itemIconRes;
    private final String itemNameRes;
    private final String viewTag;
    private boolean itemCheckState;
    private boolean showRedpoint;

    public SocialItemViewParams(String itemIconRes, String itemNameRes, String viewTag, boolean showRedpoint) {
        this.itemIconRes = itemIconRes;
        this.itemNameRes = itemNameRes;
        this.viewTag = viewTag;
        this.showRedpoint = showRedpoint;
    }

    public String getItemIconRes() {
        return itemIconRes;
    }

    public String getItemNameRes() {
        return itemNameRes;
    }

    public String getViewTag() {
        return viewTag;
    }

    public boolean getItemCheckState() {
        return itemCheckState;
    }

    public void setItemCheckState(boolean itemCheckState) {
        this.itemCheckState = itemCheckState;
    }

    public boolean isShowRedpoint() {
        return showRedpoint;
    }

    public void setShowRedpoint(boolean showRedpoint) {
        this.showRedpoint = showRedpoint;
    }
}
