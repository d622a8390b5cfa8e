package com.ibm.jsse2;

import java.util.EnumSet;
import java.util.Set;

// The extensions a side has enabled: all it knows unless taken out.
final class SupportedExtensions {
    final Set<SSLExtension> enabled = EnumSet.allOf(SSLExtension.class);

    // The enabled extensions that the handshake message may carry.
    SSLExtension[] getEnabledExtensions(HandshakeType type) {
        return enabled.stream().filter(e -> e.handshakeType == type).toArray(SSLExtension[]::new);
    }
}
