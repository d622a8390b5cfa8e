/*
 * Stand-in for the platform vendor's algorithm identifier: wraps the JDK's
 * sun.security.x509.AlgorithmId.
 */
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class AlgorithmId {
    private final sun.security.x509.AlgorithmId id;

    private AlgorithmId(sun.security.x509.AlgorithmId id) {
        this.id = id;
    }

    public static AlgorithmId get(String algorithm) throws NoSuchAlgorithmException {
        return new AlgorithmId(sun.security.x509.AlgorithmId.get(algorithm));
    }

    public static AlgorithmId parse(DerValue value) throws IOException {
        return new AlgorithmId(sun.security.x509.AlgorithmId.parse(
                new sun.security.util.DerValue(value.toByteArray())));
    }

    public void encode(DerOutputStream out) throws IOException {
        id.encode(out);
    }

    public String getName() {
        return id.getName();
    }
}
