package com.lanrato.riversdk.gm99.floatview.model;

/**
 * One menu entry of the function list (function_lists), as Gson reads it from the server's JSON.
 */
public class MenuFunctionInfo {
    //功能名称，也是菜单项的tag
    private String FUNCTION_NAME;
    //功能类型：fb_share、fb_social 或其它页面
    private String FUNCTION_TYPE;
    //打开方式：browser / webview
    private String FUNCTION_OPEN;
    //跳转地址
    private String FORWARD_LINK;
    //图标地址
    private String FUNCTION_ICON;
    //"1" 有红点
    private String HAS_RED_POINT;
    //配置id，清除红点时上报
    private String FUNCTION_CONFIG_ID;

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }
}
