/*
 * Stand-in for the platform vendor's named curve table: hands on to the JDK's
 * sun.security.util.CurveDB.
 */
package com.ibm.security.ec;

import java.security.spec.ECParameterSpec;

import sun.security.util.CurveDB;

public final class NamedCurve {
    private NamedCurve() {
    }

    // Takes a curve name or object identifier; null when the curve is not known
    public static ECParameterSpec getECParameterSpec(String name) {
        return CurveDB.lookup(name);
    }
}
