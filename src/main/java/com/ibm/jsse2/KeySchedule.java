package com.ibm.jsse2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

// The session state of a handshake: its suite and secrets, its ticket, and the sessions resumed from it.
class KeySchedule {
    // The signature schemes the peer accepts for certificates.
    List<SignatureScheme> peerSupportedSignAlgs;

    void setPeerSupportedSignatureAlgorithms(List<SignatureScheme> schemes) {
        peerSupportedSignAlgs = schemes;
    }

    final KeySchedule parent;
    final KeyDerivationParams params;
    final List<KeySchedule> children = new ArrayList<>();
    CipherSuite suite;
    SecretKey resumptionMasterSecret;
    SecretKey ticketKey;
    int ticketAgeAdd;
    byte[] ticket;
    private BigInteger ticketNonce = BigInteger.ONE;

    // The new, resumable session of a full handshake.
    KeySchedule() {
        this(null, new KeyDerivationParams(true, CryptoFactory.getSecureRandom()));
    }

    // A session resumed from the parent keeps the parent's suite.
    KeySchedule(KeySchedule parent, KeyDerivationParams params) {
        this.parent = parent;
        this.params = params;
        this.suite = parent == null ? null : parent.suite;
    }

    SecretKey getResumptionMasterSecret() {
        return resumptionMasterSecret;
    }

    CipherSuite getSuite() {
        return suite;
    }

    boolean isResumable() {
        return params.resumable;
    }

    void addChild(KeySchedule child) {
        children.add(child);
    }

    void setTicketKey(SecretKey ticketKey) {
        this.ticketKey = ticketKey;
    }

    void setTicketAgeAdd(int ticketAgeAdd) {
        this.ticketAgeAdd = ticketAgeAdd;
    }

    void setTicket(byte[] ticket) {
        this.ticket = ticket;
    }

    // A new nonce for each ticket of this session.
    BigInteger getTicketNonce() {
        BigInteger nonce = ticketNonce;
        ticketNonce = nonce.add(BigInteger.ONE);
        return nonce;
    }
}
