package com.ibm.jsse2;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

// A key exchange of the handshake: derives the secret it is asked for
interface KeyExchange {

    SecretKey deriveSecret(String algorithm, AlgorithmParameterSpec spec) throws IOException;
}
