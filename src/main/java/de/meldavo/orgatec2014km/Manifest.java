/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package de.meldavo.orgatec2014km;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.meldavo.orgatec2014km.permission.C2D_MESSAGE";
    }
}
