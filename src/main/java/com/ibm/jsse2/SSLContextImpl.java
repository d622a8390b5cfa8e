package com.ibm.jsse2;

import java.security.SecureRandom;

// What the connections of one context share: the client and server session caches and the random source.
final class SSLContextImpl {
    private final SessionCacheContext clientCache = new SessionCacheContext();
    private final SessionCacheContext serverCache = new SessionCacheContext();
    private final SecureRandom secureRandom = CryptoFactory.getSecureRandom();

    SessionCacheContext engineGetClientSessionContext() {
        return clientCache;
    }

    SessionCacheContext engineGetServerSessionContext() {
        return serverCache;
    }

    SecureRandom getSecureRandom() {
        return secureRandom;
    }
}
