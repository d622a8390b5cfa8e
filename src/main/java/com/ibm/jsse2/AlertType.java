package com.ibm.jsse2;

// The TLS alerts, with their ids; a handshake-only alert ends in an SSLHandshakeException.
enum AlertType {
    UNEXPECTED_MESSAGE((byte)10, false),
    HANDSHAKE_FAILURE((byte)40, true),
    ILLEGAL_PARAMETER((byte)47, true),
    INSUFFICIENT_SECURITY((byte)71, true),
    INTERNAL_ERROR((byte)80, false);

    final byte id;
    final boolean handshakeOnly;

    AlertType(byte id, boolean handshakeOnly) {
        this.id = id;
        this.handshakeOnly = handshakeOnly;
    }
}
