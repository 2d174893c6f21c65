/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.gm99.qhjx;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.gm99.qhjx.permission.C2D_MESSAGE";
  }
}
