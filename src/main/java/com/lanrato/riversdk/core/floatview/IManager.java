package com.lanrato.riversdk.core.floatview;

import android.app.Activity;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * Base of the float view managers: the role the game reported, and the life of the view.
 */
public abstract class IManager {

    /**
     * The role reported by the game (sqSDKReportServerCode); null until then and after destroy.
     */
    protected RoleData mRoleData;

    public RoleData getRoleData() {
        return mRoleData;
    }

    public void setRoleData(RoleData roleData) {
        mRoleData = roleData;
    }

    public abstract void init(Activity activity);

    public abstract void show();

    public abstract void hide();

    public abstract void destroy();
}
