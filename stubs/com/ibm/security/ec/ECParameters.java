/*
 * Stand-in for the platform vendor's EC parameter helpers: hands on to the JDK's
 * sun.security.util.CurveDB and sun.security.util.ECUtil.
 */
package com.ibm.security.ec;

import java.io.IOException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import sun.security.util.CurveDB;
import sun.security.util.ECUtil;
import sun.security.util.NamedCurve;

public final class ECParameters {
    private ECParameters() {
    }

    // The curve's standard name, or null when the parameters are not a named curve
    public static String getCurveName(ECParameterSpec params) {
        NamedCurve curve = CurveDB.lookup(params);
        return curve == null ? null : curve.getNameAndAliases()[0];
    }

    public static ECPoint decodePoint(byte[] bytes, EllipticCurve curve) throws IOException {
        return ECUtil.decodePoint(bytes, curve);
    }

    public static byte[] encodePoint(ECPoint point, EllipticCurve curve) {
        return ECUtil.encodePoint(point, curve);
    }
}
