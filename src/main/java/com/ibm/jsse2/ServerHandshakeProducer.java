package com.ibm.jsse2;

import java.io.IOException;

// Writes a handshake message that the server sends on its own, not in reply to a message.
interface ServerHandshakeProducer {
    byte[] produce(ConnectionContext context) throws IOException;
}
