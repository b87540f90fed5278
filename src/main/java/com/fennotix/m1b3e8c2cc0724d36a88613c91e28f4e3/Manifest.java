/*
 * Holds the app-scoped C2D_MESSAGE permission name as a constant.
 */
package com.fennotix.m1b3e8c2cc0724d36a88613c91e28f4e3;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.fennotix.m1b3e8c2cc0724d36a88613c91e28f4e3.permission.C2D_MESSAGE";
    }
}
