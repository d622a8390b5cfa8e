package com.ibm.jsse2;

import java.security.SecureRandom;

// What a new session is made with: whether it may be resumed, and its random identity (the ticket).
final class KeyDerivationParams {
    final boolean resumable;
    private final byte[] bytes = new byte[32];

    KeyDerivationParams(boolean resumable, SecureRandom random) {
        this.resumable = resumable;
        random.nextBytes(bytes);
    }

    // The same random bytes on each call.
    byte[] getBytes() {
        return bytes.clone();
    }
}
