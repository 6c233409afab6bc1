/*
 * Declares a custom permission name as a constant that other code can reference.
 */
package com.dratavia.ideallife;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.dratavia.nanxingstreet.permission.JPUSH_MESSAGE";

    }

}
