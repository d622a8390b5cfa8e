package com.ibm.jsse2;

import java.io.IOException;

// Builds the key exchange from the key shares a handshake context holds
interface KeyExchangeCreator {

    KeyExchange createKeyExchange(HandshakeContext context) throws IOException;
}
