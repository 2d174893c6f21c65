package com.lanrato.riversdk.gm99.floatview.listener;

import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

/**
 * A tap on a menu item: its name (the item's tag, "CLOSE" for the close item) and its entry
 * (null for the close item).
 */
public interface OnMenuItemClickListener {
    void onMenuItemClick(String keyName, MenuFunctionInfo functionInfo);
}
