package com.ibm.jsse2;

import java.io.IOException;

// The TLS handshake message types, with their ids.
enum HandshakeType {
    CLIENT_HELLO((byte)1),
    NEW_SESSION_TICKET((byte)4),
    CERTIFICATE((byte)11),
    SERVER_KEY_EXCHANGE((byte)12),
    CERTIFICATE_REQUEST((byte)13),
    CERTIFICATE_VERIFY((byte)15);

    final byte id;

    HandshakeType(byte id) {
        this.id = id;
    }

    // A handshake message: its type, then its body with a 24-bit length.
    abstract static class HandshakeMessage {
        final HandshakeContext handshakeContext;

        HandshakeMessage(HandshakeContext handshakeContext) {
            this.handshakeContext = handshakeContext;
        }

        abstract HandshakeType getType();

        abstract int messageLength();

        abstract void send(HandshakeOutputStream hos) throws IOException;

        void write(HandshakeOutputStream hos) throws IOException {
            hos.write(getType().id);
            hos.putInt24(messageLength());
            send(hos);
        }
    }
}
