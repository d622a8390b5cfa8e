package com.ibm.jsse2;

import java.security.AlgorithmConstraints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.security.util.DisabledAlgorithmConstraints;

// The state of one side of a handshake, as the handshake producers and consumers read it.
public abstract class HandshakeContext implements ConnectionContext {
    final TransportContext conContext = new TransportContext();
    final HandshakeOutputStream handshakeOut = new HandshakeOutputStream();
    final List<ExchangeKey> localExchangeKeys = new ArrayList<>();
    final List<KeyAgreementParameter> peerParameters = new ArrayList<>();

    ProtocolVersion negotiatedProtocol;
    CipherSuite negotiatedCipherSuite;
    AlgorithmConstraints algorithmConstraints = new DisabledAlgorithmConstraints("jdk.tls.disabledAlgorithms");
    RandomCookie clientRandom;
    RandomCookie serverRandom;
    // The signature schemes the peer offered, and the ones this side offers.
    List<SignatureScheme> supportedSignatureSchemes = new ArrayList<>();
    List<SignatureScheme> localSupportedSignAlgs = new ArrayList<>();

    SSLContextImpl sslContext = new SSLContextImpl();
    // The session this handshake makes, and the extensions received, by type.
    KeySchedule handshakeSession;
    final Map<SSLExtension, Object> handshakeExtensions = new HashMap<>();
    final SupportedExtensions supportedExtensions = new SupportedExtensions();
}
