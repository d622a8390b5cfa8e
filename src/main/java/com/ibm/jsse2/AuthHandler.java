package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.AccessControlContext;
import java.security.Principal;
import java.security.SecureRandom;

// A client key exchange that rests on outside credentials (a Kerberos ticket):
// the client makes the message, the server opens it, and both then hold the secret.
public abstract class AuthHandler {

    public abstract void initClient(String hostname, AccessControlContext acc,
            HandshakeContext requestContext, SecureRandom random) throws IOException;

    public abstract void initServer(HandshakeContext requestContext,
            HandshakeContext responseContext, SecureRandom random, ByteBuffer buffer,
            AccessControlContext acc, Object context) throws IOException;

    public abstract int messageLength();

    public abstract void send(HandshakeOutputStream out) throws IOException;

    public abstract byte[] getSecret();

    public abstract Principal getPeerPrincipal();

    public abstract Principal getLocalPrincipal();
}
