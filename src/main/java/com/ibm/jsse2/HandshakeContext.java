package com.ibm.jsse2;

import java.security.AlgorithmConstraints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sun.security.util.DisabledAlgorithmConstraints;

// The state of one side of a handshake, as the handshake producers and consumers read it.
public abstract class HandshakeContext implements ConnectionContext {
    final TransportContext conContext = new TransportContext();
    final HandshakeOutputStream handshakeOut = new HandshakeOutputStream();
    final List<ExchangeKey> localExchangeKeys = new ArrayList<>();
    final List<KeyAgreementParameter> peerParameters = new ArrayList<>();

    public ProtocolVersion negotiatedProtocol;
    CipherSuite negotiatedCipherSuite;
    // The TLS 1.3 key schedule so far; null before the early secret.
    KeyExchange handshakeDerivation;
    AlgorithmConstraints algorithmConstraints = new DisabledAlgorithmConstraints("jdk.tls.disabledAlgorithms");
    RandomCookie clientRandom;
    RandomCookie serverRandom;
    // The signature schemes the peer offered, and the ones this side offers.
    List<SignatureScheme> supportedSignatureSchemes = new ArrayList<>();
    List<SignatureScheme> localSupportedSignAlgs = new ArrayList<>();

    SSLConfiguration sslConfig = new SSLConfiguration();
    KeySchedule handshakeSession;
    boolean isResumption;
    // The extensions consumed or produced, and the handshake messages to produce next by type id.
    final Map<SSLExtension, Object> handshakeExtensions = new HashMap<>();
    final Map<Byte, HandshakeType> handshakeProducers = new LinkedHashMap<>();
    // The schemes the peer accepts for certificates.
    List<SignatureScheme> peerRequestedCertSignSchemes;

    SSLContextImpl sslContext = new SSLContextImpl();
}
