package com.ibm.jsse2;

// The TLS extensions, with their ids and the handshake message that carries them.
enum SSLExtension {
    PSK_KEY_EXCHANGE_MODES(0x002D, HandshakeType.CLIENT_HELLO);

    final int id;
    final HandshakeType handshakeType;

    SSLExtension(int id, HandshakeType handshakeType) {
        this.id = id;
        this.handshakeType = handshakeType;
    }
}
