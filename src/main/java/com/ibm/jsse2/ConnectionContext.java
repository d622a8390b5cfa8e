package com.ibm.jsse2;

// What the handshake producers and consumers receive: the side's handshake context.
interface ConnectionContext {
}
