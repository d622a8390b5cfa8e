package com.ibm.jsse2;

import java.security.KeyPair;
import java.security.PrivateKey;

import javax.crypto.interfaces.DHPublicKey;

// The DH keys of the key exchange.
final class KeyCredentials {
    private KeyCredentials() {
    }

    // This side's DH key pair.
    static final class DHPublicCredential implements ExchangeKey {
        final PrivateKey privateKey;
        final DHPublicKey publicKey;

        DHPublicCredential(KeyPair keyPair) {
            this.privateKey = keyPair.getPrivate();
            this.publicKey = (DHPublicKey)keyPair.getPublic();
        }
    }

    // The peer's DH public key and its named group (null for other parameters).
    static final class DHKeyCredential implements KeyAgreementParameter {
        final DHPublicKey publicKey;
        final DHParamHolder namedGroup;

        DHKeyCredential(DHPublicKey publicKey, DHParamHolder namedGroup) {
            this.publicKey = publicKey;
            this.namedGroup = namedGroup;
        }
    }
}
