/*
 * Exercises the signature_algorithms_cert extension handlers of SignatureAlgorithmsCertHandlers on
 * both the ClientHello and the CertificateRequest path. Bytes from one side's producer go to the
 * other side's consumer, and then the matching handler runs. That handler copies the parsed
 * schemes into the handshake session and, for a TLS 1.3 server, queues the CertificateRequest,
 * Certificate and CertificateVerify producers according to client auth and resumption. Further
 * tests cover filtering by protocol version, malformed encodings that must raise an
 * UNEXPECTED_MESSAGE alert, and an extension removed from the enabled set.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.Test;

class SignatureAlgorithmsCertHandlersTest {
    /**
     * A fresh KeySchedule serves as the handshake session that receives peerSupportedSignAlgs from
     * the handler.
     */
    private static ServerHandshakeContext server(ProtocolVersion pv, ClientAuthType auth) {
        ServerHandshakeContext shc = new ServerHandshakeContext();
        shc.negotiatedProtocol = pv;
        shc.sslConfig.clientAuthType = auth;
        shc.handshakeSession = new KeySchedule();
        return shc;
    }

    // The server consumes the ClientHello extension, then runs the post-handshake consumer.
    private static void serverConsumes(ServerHandshakeContext shc, byte[] ext) throws Exception {
        // The handler works from what the consumer stored, so the consumer must run first; the
        // null message argument is not read on this path.
        SignatureAlgorithmsCertHandlers.chSignatureAlgorithmsCertConsumer.consume(shc, null, ByteBuffer.wrap(ext));
        SignatureAlgorithmsCertHandlers.certificateRequestHandler.consume(shc, null);
    }

    @Test
    void clientHelloRoundTripQueuesTls13Producers() throws Exception {
        ClientHandshakeContext chc = new ClientHandshakeContext();
        // Besides returning the encoded list, the producer records the extension in
        // handshakeExtensions and fills localSupportedSignAlgs.
        byte[] ext = SignatureAlgorithmsCertHandlers.chSignatureAlgorithmsCertProducer.produce(chc, null);
        assertTrue(chc.localSupportedSignAlgs.contains(SignatureScheme.DSA_SHA256));
        // A two-byte list length and then two bytes per scheme: ten schemes would give 22 bytes.
        assertEquals(2 + 2 * chc.localSupportedSignAlgs.size(), ext.length);
        assertTrue(chc.handshakeExtensions.containsKey(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT));

        ServerHandshakeContext shc = server(ProtocolVersion.TLS13, ClientAuthType.CLIENT_AUTH_REQUIRED);
        serverConsumes(shc, ext);
        List<SignatureScheme> expected = new ArrayList<>(chc.localSupportedSignAlgs);
        // A TLS 1.3 server drops both DSA schemes from the received list but keeps the order of
        // the rest.
        expected.removeAll(List.of(SignatureScheme.DSA_SHA256, SignatureScheme.DSA_SHA1));
        assertEquals(expected, shc.peerRequestedCertSignSchemes);
        // The session holds the very same list object, not a copy.
        assertSame(shc.peerRequestedCertSignSchemes, shc.handshakeSession.peerSupportedSignAlgs);
        // The test checks that, with client auth required, exactly these three producers are
        // queued, in this order.
        assertEquals(List.of(HandshakeType.CERTIFICATE_REQUEST.id, HandshakeType.CERTIFICATE.id,
                HandshakeType.CERTIFICATE_VERIFY.id), new ArrayList<>(shc.handshakeProducers.keySet()));
    }

    @Test
    void protocolAndClientAuthDecideSchemesAndProducers() throws Exception {
        // ed25519, an unknown id, dsa_sha256
        byte[] ext = { 0, 6, 0x08, 0x07, 0x0a, 0x0a, 0x04, 0x02 };
        ServerHandshakeContext tls12 = server(ProtocolVersion.TLS12, ClientAuthType.CLIENT_AUTH_REQUIRED);
        serverConsumes(tls12, ext);
        // Under TLS 1.2 DSA is kept and only the unknown id is dropped, and no producers are
        // queued.
        assertEquals(List.of(SignatureScheme.ED25519, SignatureScheme.DSA_SHA256), tls12.peerRequestedCertSignSchemes);
        assertTrue(tls12.handshakeProducers.isEmpty());

        ServerHandshakeContext noAuth = server(ProtocolVersion.TLS13, ClientAuthType.CLIENT_AUTH_NONE);
        serverConsumes(noAuth, ext);
        // Without client auth the TLS 1.3 server skips the CertificateRequest producer but still
        // queues Certificate and CertificateVerify.
        assertEquals(List.of(SignatureScheme.ED25519), noAuth.peerRequestedCertSignSchemes);
        assertEquals(List.of(HandshakeType.CERTIFICATE.id, HandshakeType.CERTIFICATE_VERIFY.id),
                new ArrayList<>(noAuth.handshakeProducers.keySet()));

        ServerHandshakeContext resumed = server(ProtocolVersion.TLS13, ClientAuthType.CLIENT_AUTH_REQUIRED);
        // On resumption the filtered schemes still reach the session, but no producer is queued.
        resumed.isResumption = true;
        serverConsumes(resumed, ext);
        assertEquals(List.of(SignatureScheme.ED25519), resumed.handshakeSession.peerSupportedSignAlgs);
        assertTrue(resumed.handshakeProducers.isEmpty());
    }

    @Test
    void certificateRequestRoundTripAndStringifier() throws Exception {
        ServerHandshakeContext shc = server(ProtocolVersion.TLS13, ClientAuthType.CLIENT_AUTH_REQUIRED);
        // The TLS 1.3 server's own list must be filled before the CertificateRequest producer can
        // encode it, and it has no DSA scheme.
        SignatureScheme.updateLocalSupportedSchemes(shc);
        assertFalse(shc.localSupportedSignAlgs.contains(SignatureScheme.DSA_SHA256));
        byte[] ext = SignatureAlgorithmsCertHandlers.crSignatureAlgorithmsCertProducer.produce(shc, null);
        assertTrue(shc.handshakeExtensions.containsKey(SSLExtension.CR_SIGNATURE_ALGORITHMS_CERT));

        ClientHandshakeContext chc = new ClientHandshakeContext();
        chc.negotiatedProtocol = ProtocolVersion.TLS13;
        chc.handshakeSession = new KeySchedule();
        // The client runs the same consumer-then-handler order as the server does for ClientHello.
        SignatureAlgorithmsCertHandlers.crSignatureAlgorithmsCertConsumer.consume(chc, null, ByteBuffer.wrap(ext));
        SignatureAlgorithmsCertHandlers.crSignatureAlgorithmsCertHandler.consume(chc, null);
        // The server's list arrives on the client unchanged and in the same order.
        assertEquals(shc.localSupportedSignAlgs, chc.peerRequestedCertSignSchemes);
        assertEquals(shc.localSupportedSignAlgs, chc.handshakeSession.peerSupportedSignAlgs);

        // The stringifier decodes the raw extension into scheme names separated by ", ".
        String text = SignatureAlgorithmsCertHandlers.signatureAlgorithmsCertStringifier.stringify(ByteBuffer.wrap(ext));
        assertTrue(text.contains("ecdsa_secp256r1_sha256, "), text);
        assertTrue(text.contains("rsa_pss_rsae_sha256"), text);
    }

    @Test
    void malformedExtensionIsFatal() {
        // A declared length of 4 with only 2 bytes, an odd length of 3, an empty list, and one
        // byte too short to hold the length field.
        for (byte[] ext : new byte[][] { { 0, 4, 0x04, 0x03 }, { 0, 3, 0x04, 0x03, 0x08 }, { 0, 0 }, { 0 } }) {
            ServerHandshakeContext shc = server(ProtocolVersion.TLS13, ClientAuthType.CLIENT_AUTH_NONE);
            assertThrows(SSLException.class, () -> serverConsumes(shc, ext));
            // The consumer throws before the handler runs, with the alert set on the connection.
            assertSame(AlertType.UNEXPECTED_MESSAGE, shc.conContext.alert);
            // A rejected extension is never recorded, so later handlers see nothing.
            assertTrue(shc.handshakeExtensions.isEmpty());
        }
    }

    @Test
    void unavailableExtensionIsNeitherProducedNorConsumed() throws Exception {
        ClientHandshakeContext chc = new ClientHandshakeContext();
        // Once the extension is removed from the enabled set, the producer returns null and
        // records nothing.
        chc.sslConfig.enabledExtensions.remove(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT);
        assertNull(SignatureAlgorithmsCertHandlers.chSignatureAlgorithmsCertProducer.produce(chc, null));
        assertTrue(chc.handshakeExtensions.isEmpty());

        ServerHandshakeContext shc = server(ProtocolVersion.TLS13, ClientAuthType.CLIENT_AUTH_REQUIRED);
        shc.sslConfig.enabledExtensions.remove(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT);
        // Even this well-formed one-scheme list is ignored, so no schemes are stored and no
        // producers queued.
        serverConsumes(shc, new byte[] { 0, 2, 0x04, 0x03 });
        assertNull(shc.peerRequestedCertSignSchemes);
        assertTrue(shc.handshakeProducers.isEmpty());
    }
}
