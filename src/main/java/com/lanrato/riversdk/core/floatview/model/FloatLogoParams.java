/*
 * Plain holder with no logic: each value is set and read through its own getter and setter. Unset
 * fields keep Java's defaults, null for names and 0 for sizes.
 */
package com.lanrato.riversdk.core.floatview.model;

/**
 * What FloatLogo draws: drawable names, the logo's image address and its sizes in dp.
 */
public class FloatLogoParams {
    /**
     * Images are held as resource names (strings), not resource ids.
     */
    private String logoResName;
    private String logoImgUrl;
    /**
     * One number used for both width and height.
     */
    private int logoParams;
    private String redPointPicResName;
    private int redPointParams;
    /**
     * Int with no unit stated here; it defaults to 0 like every size.
     */
    private int redPointMargin;
    private String hideLeftLogoResName;
    private String hideRightLogoResName;

    public String getLogoResName() {
        return logoResName;
    }

    public void setLogoResName(String logoResName) {
        this.logoResName = logoResName;
    }

    /**
     * Address of the logo image; this class does not say which of it and logoResName is drawn
     * first.
     */
    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

    /**
     * The logo's width and height in dp.
     */
    public int getLogoParams() {
        return logoParams;
    }

    public void setLogoParams(int logoParams) {
        this.logoParams = logoParams;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    /**
     * The red point's width and height in dp.
     */
    public int getRedPointParams() {
        return redPointParams;
    }

    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public int getRedPointMargin() {
        return redPointMargin;
    }

    public void setRedPointMargin(int redPointMargin) {
        this.redPointMargin = redPointMargin;
    }

    public String getHideLeftLogoResName() {
        return hideLeftLogoResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        this.hideLeftLogoResName = hideLeftLogoResName;
    }

    public String getHideRightLogoResName() {
        return hideRightLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        this.hideRightLogoResName = hideRightLogoResName;
    }
}
