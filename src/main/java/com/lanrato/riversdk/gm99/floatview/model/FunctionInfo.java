/*
 * Plain data holder for the float-view entry, filled by Gson from a JSON object whose keys match
 * the snake_case field names: entry URL, device, on/off state, logo icon and the list of menu
 * items; it applies no checks or defaults, so any field may be null when the JSON lacks it.
 */
package com.lanrato.riversdk.gm99.floatview.model;

import java.util.List;

/**
 * 浮层功能入口数据
 *
 */

public class FunctionInfo {
    //浮层入口地址
    private String sdk_url;

    private String device;

    /**
     * 浮层功能的开启、关闭状态
     */
    private String sdk_state;

    /**
     * 浮层入口图标，作为浮层图标的logo显示
     */
    private String sdk_icon;

    //浮层功能列表数据
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_url() {
        return sdk_url;
    }

    public void setSdk_url(String sdk_url) {
        this.sdk_url = sdk_url;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSdk_state() {
        return sdk_state;
    }

    public void setSdk_state(String sdk_state) {
        this.sdk_state = sdk_state;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public void setSdk_icon(String sdk_icon) {
        this.sdk_icon = sdk_icon;
    }

    /**
     * Returns the stored list itself, so FloatViewPresenter.handleFunctionInfo trimming it with
     * subList().clear() changes this object's contents.
     */
    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    public void setFunction_lists(List<MenuFunctionInfo> function_lists) {
        this.function_lists = function_lists;
    }

    @Override
    public String toString() {
        // Prints only the size of function_lists, or "null" when absent, rather than every menu
        // item.
        return "FunctionInfo{" +
                "device='" + device + '\'' +
                ", sdk_url='" + sdk_url + '\'' +
                ", sdk_state='" + sdk_state + '\'' +
                ", sdk_icon='" + sdk_icon + '\'' +
                ", function_lists=" + (function_lists == null ? "null" : function_lists.size()) +
                '}';
    }
}
