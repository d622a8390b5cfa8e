package com.ibm.jsse2;

import java.security.PrivateKey;
import java.security.PublicKey;

// The keys that sign and verify the key exchange.
final class KeyAgreementCredentials {
    private KeyAgreementCredentials() {
    }

    // This side's signing key.
    static final class ClientKeyCredential implements ExchangeKey {
        final PrivateKey key;

        ClientKeyCredential(PrivateKey key) {
            this.key = key;
        }
    }

    // The peer's key that verifies its signature.
    static final class ServerKeyCredential implements KeyAgreementParameter {
        final PublicKey key;

        ServerKeyCredential(PublicKey key) {
            this.key = key;
        }
    }
}
