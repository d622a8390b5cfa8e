package com.ibm.jsse2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

/**
 * A key manager over the keys of one or more KeyStore.Builders; it chooses as
 * KeyStoreKeyManager does.
 */
final class BuilderKeyManager extends KeyStoreKeyManager {

    BuilderKeyManager(KeyStore.Builder builder) {
        this(List.of(builder));
    }

    BuilderKeyManager(List builders) {
        for (Object builder : builders) {
            try {
                addKeys((KeyStore.Builder) builder);
            } catch (GeneralSecurityException e) {
                throw new IllegalArgumentException(e.toString(), e);
            }
        }
    }
}
