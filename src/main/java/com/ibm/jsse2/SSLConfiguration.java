package com.ibm.jsse2;

import java.util.EnumSet;
import java.util.Set;

// The settings a handshake runs with: the extensions it may use and the client authentication it asks for.
final class SSLConfiguration {
    final Set<SSLExtension> enabledExtensions = EnumSet.allOf(SSLExtension.class);
    ClientAuthType clientAuthType = ClientAuthType.CLIENT_AUTH_NONE;

    boolean isAvailable(SSLExtension extension) {
        return enabledExtensions.contains(extension);
    }

    // The enabled extensions that the handshake message may carry.
    SSLExtension[] getEnabledExtensions(HandshakeType type) {
        return enabledExtensions.stream().filter(e -> e.handshakeType == type).toArray(SSLExtension[]::new);
    }
}
