package com.ibm.jsse2;

// The server side of a handshake.
class ServerHandshakeContext extends HandshakeContext {
    ServerHandshakeContext() {
        DHParamHolder.role = DHParamHolder.Role.SERVER;
    }
}
