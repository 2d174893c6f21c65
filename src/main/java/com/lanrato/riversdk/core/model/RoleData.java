/*
 * Holds the server id, role id and role name given at construction; roleLevel starts as "" and no
 * member of this class sets it.
 */
package com.lanrato.riversdk.core.model;

/**
 * The role the player entered the game with.
 */
public class RoleData {
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * Getter returns "" here, never null, since nothing reassigns it.
     */
    private String roleLevel = "";

    public RoleData(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
