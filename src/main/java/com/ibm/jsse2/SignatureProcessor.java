/*
 * Wraps one JCA Signature object and passes each call straight through, so callers follow the
 * usual order: set parameters, then initSign or initVerify, then update with the message, then
 * sign or verify.
 */
package com.ibm.jsse2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

// Signs or verifies a handshake message with a Signature from the crypto factory.
final class SignatureProcessor {
    private final Signature signature;

    /**
     * The crypto factory picks the provider; an unknown algorithm throws NoSuchAlgorithmException.
     */
    SignatureProcessor(String algorithm) throws NoSuchAlgorithmException {
        this.signature = CryptoFactory.getSignature(algorithm);
    }

    void setParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        signature.setParameter(params);
    }

    void initSign(PrivateKey key) throws InvalidKeyException {
        signature.initSign(key);
    }

    void initVerify(PublicKey key) throws InvalidKeyException {
        signature.initVerify(key);
    }

    void update(byte[] data) throws SignatureException {
        signature.update(data);
    }

    void update(byte b) throws SignatureException {
        signature.update(b);
    }

    /**
     * After signing, the Signature returns to its state just after initSign, so the same key can
     * sign another message.
     */
    byte[] sign() throws SignatureException {
        return signature.sign();
    }

    boolean verify(byte[] sig) throws SignatureException {
        return signature.verify(sig);
    }

    String getAlgorithm() {
        return signature.getAlgorithm();
    }
}
