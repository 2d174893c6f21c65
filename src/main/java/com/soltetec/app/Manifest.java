/*
 * Holds one permission name as a string constant.
 */
package com.soltetec.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gm99.qhjx.permission.C2D_MESSAGE";
    }
}
