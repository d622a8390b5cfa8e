package com.ibm.jsse2;

// The cipher suites a handshake negotiates, with the hash of their key derivation
enum CipherSuite {
    TLS_AES_128_GCM_SHA256(Digests.SHA256),
    TLS_AES_256_GCM_SHA384(Digests.SHA384),
    TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256(Digests.SHA256);

    final Digests.DigestInfo hashAlg;

    CipherSuite(Digests.DigestInfo hashAlg) {
        this.hashAlg = hashAlg;
    }
}
