package com.ibm.jsse2;

// A key this side holds for the key exchange.
interface ExchangeKey {
    // The bytes of this key that go to the peer, where it has any
    default byte[] encodeKeyShare() {
        return new byte[0];
    }
}
