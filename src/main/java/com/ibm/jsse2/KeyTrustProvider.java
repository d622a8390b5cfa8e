package com.ibm.jsse2;

import java.security.Provider;

/**
 * The provider of the key and trust manager factories: "SimpleX509" takes a key store,
 * "PKIX" also takes ManagerFactoryParameters.
 */
public final class KeyTrustProvider extends Provider {

    public KeyTrustProvider() {
        super("KeyTrust", "1.0", "key and trust manager factories");
        put("KeyManagerFactory.SimpleX509", "com.ibm.jsse2.BaseKeyManagerFactory$KeyStoreKeyManagerFactory");
        put("KeyManagerFactory.PKIX", "com.ibm.jsse2.BaseKeyManagerFactory$KeyStoreBuilderKeyManagerFactory");
        put("TrustManagerFactory.SimpleX509", "com.ibm.jsse2.TrustManagerFactoryBase$KeyStoreTrustManagerFactory");
        put("TrustManagerFactory.PKIX", "com.ibm.jsse2.TrustManagerFactoryBase$PkixTrustManagerFactory");
    }
}
