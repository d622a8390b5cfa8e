package com.ibm.jsse2;

import java.nio.ByteBuffer;

// Renders the body of a handshake message or extension for the debug log.
interface MessageStringifier {
    String stringify(ByteBuffer buffer);
}
