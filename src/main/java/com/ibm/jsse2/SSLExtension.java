package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;

// The TLS extensions, with their ids; one entry for each handshake message that carries one.
enum SSLExtension {
    CH_SIGNATURE_ALGORITHMS_CERT(0x0032, HandshakeType.CLIENT_HELLO),
    CR_SIGNATURE_ALGORITHMS_CERT(0x0032, HandshakeType.CERTIFICATE_REQUEST),
    PSK_KEY_EXCHANGE_MODES(0x002D, HandshakeType.CLIENT_HELLO);

    final int id;
    final HandshakeType handshakeType;

    SSLExtension(int id, HandshakeType handshakeType) {
        this.id = id;
        this.handshakeType = handshakeType;
    }

    // Reads the body of an extension of a handshake message on its side's context.
    interface ExtensionConsumer {
        void consume(ConnectionContext context, HandshakeType.HandshakeMessage message, ByteBuffer buffer) throws IOException;
    }
}
