/*
 * Runs the DH ServerKeyExchange message through its producer on a server context and its consumer
 * on a client context. All tests share one FFDHE 2048 key pair and one RSA 2048 signing key, made
 * once. produce fills in the two randoms and the offered schemes, writes the message and strips
 * its four-byte header. client copies the protocol and the same randoms, so the signature can
 * verify, and gives the server's RSA public key. The tests cover scheme choice in TLS 1.2, TLS 1.1
 * with no scheme field, and two fatal cases: a damaged signature and a scheme the client never
 * offered.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DHKeyExchangeTest {
    private static KeyPair rsa;
    private static KeyPair dh;

    @BeforeAll
    static void keys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        rsa = kpg.generateKeyPair();
        kpg = KeyPairGenerator.getInstance("DH");
        // The DH pair is made on the FFDHE_2048 parameters, so assertServerKey can expect that
        // named group back from the consumer.
        kpg.initialize(DHParamHolder.FFDHE_2048.getParameterSpec());
        dh = kpg.generateKeyPair();
    }

    // The server, with its DH key pair and RSA signing key, produces the message; returns its body.
    private static ByteBuffer produce(ServerHandshakeContext shc, ProtocolVersion pv, SignatureScheme... offered)
            throws Exception {
        shc.negotiatedProtocol = pv;
        shc.clientRandom = new RandomCookie(new SecureRandom());
        shc.serverRandom = new RandomCookie(new SecureRandom());
        shc.supportedSignatureSchemes = List.of(offered);
        // The DH pair supplies the server's public value Ys, and the RSA private key signs the
        // parameters.
        shc.localExchangeKeys.add(new KeyCredentials.DHPublicCredential(dh));
        shc.localExchangeKeys.add(new KeyAgreementCredentials.ClientKeyCredential(rsa.getPrivate()));
        DHKeyExchange.serverKeyExchangeProducer.produce(shc, null);
        byte[] out = shc.handshakeOut.toByteArray();
        // The header is one type byte and a three-byte big-endian length of what follows. A
        // 1100-byte message, for example, must carry 1096 there.
        assertEquals(HandshakeType.SERVER_KEY_EXCHANGE.id, out[0]);
        assertEquals(out.length - 4, ((out[1] & 0xFF) << 16) | ((out[2] & 0xFF) << 8) | (out[3] & 0xFF));
        // The slice starts at offset 0 on the first body byte, so the offsets in the tests count
        // from there.
        return ByteBuffer.wrap(out, 4, out.length - 4).slice();
    }

    // A client that knows the server's RSA public key and offered the schemes.
    private static ClientHandshakeContext client(ServerHandshakeContext shc, SignatureScheme... offered) {
        ClientHandshakeContext chc = new ClientHandshakeContext();
        chc.negotiatedProtocol = shc.negotiatedProtocol;
        chc.clientRandom = shc.clientRandom;
        chc.serverRandom = shc.serverRandom;
        chc.localSupportedSignAlgs = List.of(offered);
        // This RSA key takes index 0 of peerParameters, so the consumer's decoded DH credential is
        // expected at index 1.
        chc.peerParameters.add(new KeyAgreementCredentials.ServerKeyCredential(rsa.getPublic()));
        return chc;
    }

    private static void assertServerKey(ClientHandshakeContext chc) {
        KeyCredentials.DHKeyCredential cred = (KeyCredentials.DHKeyCredential)chc.peerParameters.get(1);
        // The client must recover the server's exact Ys and the named group of the parameters.
        assertEquals(((javax.crypto.interfaces.DHPublicKey)dh.getPublic()).getY(), cred.publicKey.getY());
        assertSame(DHParamHolder.FFDHE_2048, cred.namedGroup);
    }

    @Test
    void tls12SignsWithTheFirstOfferedSchemeThatFitsAndClientVerifies() throws Exception {
        ServerHandshakeContext shc = new ServerHandshakeContext();
        // ECDSA is offered first but cannot be made with an RSA key, so the first scheme that fits
        // is RSA-PSS. Its id is read as an unsigned short at offset 2+256+2+1+2+256 = 519.
        ByteBuffer body = produce(shc, ProtocolVersion.TLS12,
                SignatureScheme.ECDSA_SECP256R1_SHA256, SignatureScheme.RSA_PSS_RSAE_SHA256);
        // p (256 bytes), g (1), Ys (256), then the scheme id
        assertEquals(SignatureScheme.RSA_PSS_RSAE_SHA256.id, body.getShort(2 + 256 + 2 + 1 + 2 + 256) & 0xFFFF);
        ClientHandshakeContext chc = client(shc, SignatureScheme.RSA_PSS_RSAE_SHA256);
        DHKeyExchange.serverKeyExchangeConsumer.consume(chc, body);
        assertServerKey(chc);
    }

    @Test
    void tls11SendsNoSchemeAndClientVerifies() throws Exception {
        ServerHandshakeContext shc = new ServerHandshakeContext();
        // With no scheme field, the body is the 519 bytes of p, g and Ys plus a 2-byte length and
        // a 256-byte RSA signature: 777 bytes.
        ByteBuffer body = produce(shc, ProtocolVersion.TLS11, SignatureScheme.RSA_PKCS1_SHA256);
        // p, g, Ys, then the 256-byte signature vector
        assertEquals(2 + 256 + 2 + 1 + 2 + 256 + 2 + 256, body.remaining());
        // The client offers no schemes, since TLS 1.1 carries none to check.
        ClientHandshakeContext chc = client(shc);
        DHKeyExchange.serverKeyExchangeConsumer.consume(chc, body);
        assertServerKey(chc);
    }

    @Test
    void badSignatureOrSchemeNotOfferedIsFatal() throws Exception {
        ServerHandshakeContext shc = new ServerHandshakeContext();
        ByteBuffer body = produce(shc, ProtocolVersion.TLS12, SignatureScheme.RSA_PKCS1_SHA256);

        ClientHandshakeContext chc = client(shc, SignatureScheme.RSA_PKCS1_SHA256);
        // The body is copied, so the untouched original can still be used in the second case
        // below.
        ByteBuffer flipped = ByteBuffer.allocate(body.remaining()).put(body.duplicate()).flip();
        // This flips the lowest bit of the last byte, which lies inside the signature.
        flipped.put(flipped.limit() - 1, (byte)(flipped.get(flipped.limit() - 1) ^ 1));
        SSLHandshakeException e = assertThrows(SSLHandshakeException.class,
                () -> DHKeyExchange.serverKeyExchangeConsumer.consume(chc, flipped));
        assertEquals(AlertType.HANDSHAKE_FAILURE, chc.conContext.alert);
        assertEquals("Invalid DH ServerKeyExchange: signature does not verify", e.getMessage());

        // Same unmodified body, but this client offered only RSA-PSS while the server signed with
        // PKCS#1.
        ClientHandshakeContext other = client(shc, SignatureScheme.RSA_PSS_RSAE_SHA256);
        e = assertThrows(SSLHandshakeException.class,
                () -> DHKeyExchange.serverKeyExchangeConsumer.consume(other, body));
        assertEquals(AlertType.HANDSHAKE_FAILURE, other.conContext.alert);
        assertEquals("DH ServerKeyExchange signed with scheme rsa_pkcs1_sha256, which the client did not offer",
                e.getMessage());
    }
}
