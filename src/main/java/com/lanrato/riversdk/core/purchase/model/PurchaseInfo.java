/*
 * Holds one purchase request: role, server, product, the game's order id, a remark and a type
 * code. The fields are set only by the constructors and have no setters. The seven-argument
 * constructor passes its arguments to the full one with IN_APP as the type.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * One purchase the game asked for: its role, server, product and the game's own order id.
 * purchaseType SUBSCRIPTION buys the product as a subscription, anything else as an in-app item.
 */
public class PurchaseInfo implements Serializable {
    /**
     * A fixed serialization id: if it changes, instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The codes for purchaseType. Nothing here restricts purchaseType to these two values.
     */
    public static final int IN_APP = 1;
    public static final int SUBSCRIPTION = 2;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId;
    private String remark;
    private int purchaseType;

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId,
                        String productId, String cpOrderId, String remark) {
        // Omitting the type means an in-app item.
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, IN_APP);
    }

    /**
     * Stores every argument as given, with no null, empty or range checks.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId,
                        String productId, String cpOrderId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = purchaseType;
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

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    @Override
    public String toString() {
        // Prints every field, role name and remark included, for log lines.
        return "PurchaseInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", remark=" + remark + ", purchaseType=" + purchaseType + "}";
    }
}
