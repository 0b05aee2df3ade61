/*
 * Exposes one permission name as a public string constant.
 */
package com.zalvenix.mahamurtunajay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalvenix.mahamurtunajay.permission.C2D_MESSAGE";
    }
}
