package com.ibm.jsse2;

// The client side of a handshake.
class ClientHandshakeContext extends HandshakeContext {
    ClientHandshakeContext() {
        DHParamHolder.role = DHParamHolder.Role.CLIENT;
    }
}
