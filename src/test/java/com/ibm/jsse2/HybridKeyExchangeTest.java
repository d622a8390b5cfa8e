/*
 * Exercises HybridKeyExchange both for TLS 1.3 hybrid groups and for a plain TLS 1.2 ECDH
 * exchange. The parameterized test plays a full key share round trip for each group: client share,
 * server decode and encapsulating reply, then client decode. Each side then derives the handshake
 * secret, and the two are compared. The other tests check the alert when no peer share matches,
 * and that the TLS 1.2 master secret equals one computed directly with the platform's ECDH
 * KeyAgreement and master secret generator. DHParamHolder.role is static and is switched before
 * each derivation, so its value at each call matters.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import sun.security.internal.spec.TlsMasterSecretParameterSpec;

class HybridKeyExchangeTest {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Only the protocol and suite are set. The suite's hash sets the length of derived secrets:
     * SHA-384 gives the 48-byte handshake secret checked below.
     */
    private static <T extends HandshakeContext> T context(T context, ProtocolVersion protocol, CipherSuite suite) {
        context.negotiatedProtocol = protocol;
        context.negotiatedCipherSuite = suite;
        return context;
    }

    // Client share, server decode and encapsulating reply, client decode, same handshake secret.
    @ParameterizedTest
    @CsvSource({"X25519MLKEM768, 1216, 1120", "SecP256r1MLKEM768, 1249, 1153", "SecP384r1MLKEM1024, 1665, 1665"})
    void bothSidesDeriveTheSameHandshakeSecret(String name, int clientLength, int serverLength) throws Exception {
        // Each length is the ML-KEM part plus the classical point. X25519MLKEM768 is 1184+32 and
        // 1088+32, SecP256r1MLKEM768 is 1184+65 and 1088+65, and SecP384r1MLKEM1024 is 1568+97
        // both ways, because its key and ciphertext are the same size.
        DHParamHolder group = DHParamHolder.forName(name);
        HandshakeContext chc = context(new ClientHandshakeContext(), ProtocolVersion.TLS13, CipherSuite.TLS_AES_256_GCM_SHA384);
        HybridKeyExchange.ClientKeyExchange clientShare = new HybridKeyExchange.ClientKeyExchange(group, RANDOM);
        byte[] clientHello = clientShare.encodeKeyShare();
        assertEquals(clientLength, clientHello.length);
        chc.localExchangeKeys.add(clientShare);

        HandshakeContext shc = context(new ServerHandshakeContext(), ProtocolVersion.TLS13, CipherSuite.TLS_AES_256_GCM_SHA384);
        HybridKeyExchange.DecodedKeyShare fromClient = HybridKeyExchange.DecodedKeyShare.decodeKeyShare(group, clientHello);
        // The server uses the same share class. Giving it the client's key first makes
        // encodeKeyShare return the encapsulating reply, which is why the server length differs
        // from the client's.
        HybridKeyExchange.ClientKeyExchange serverShare = new HybridKeyExchange.ClientKeyExchange(group, RANDOM);
        serverShare.setPeerKey(fromClient.getEncodedKey());
        byte[] serverHello = serverShare.encodeKeyShare();
        assertEquals(serverLength, serverHello.length);
        shc.localExchangeKeys.add(serverShare);
        // The server's peer list gets the client's decoded share, which createKeyExchange pairs
        // with its own share of the same group.
        shc.peerParameters.add(fromClient);
        // A share of the wrong length is refused.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> HybridKeyExchange.DecodedKeyShare.decodeKeyShare(group, Arrays.copyOf(clientHello, clientLength - 1)));
        // The refusal must name the group whose length did not match.
        assertTrue(e.getMessage().contains(name), e.getMessage());

        // The role is a static setting, so it must be set right before each side derives.
        DHParamHolder.role = DHParamHolder.Role.CLIENT;
        chc.peerParameters.add(HybridKeyExchange.DecodedKeyShare.decodeKeyShare(group, serverHello));
        SecretKey clientSecret = HybridKeyExchange.KEY_EXCHANGE_FACTORY.createKeyExchange(chc)
                .deriveSecret("TlsHandshakeSecret", null);
        DHParamHolder.role = DHParamHolder.Role.SERVER;
        SecretKey serverSecret = HybridKeyExchange.KEY_EXCHANGE_FACTORY.createKeyExchange(shc)
                .deriveSecret("TlsHandshakeSecret", null);
        // 48 bytes is the SHA-384 output length of the negotiated suite.
        assertEquals(48, clientSecret.getEncoded().length);
        assertArrayEquals(clientSecret.getEncoded(), serverSecret.getEncoded());
    }

    // No peer share of the local share's group: the handshake fails with the coded alert.
    @Test
    void noMatchingShareIsAHandshakeFailure() throws Exception {
        // The peer list is left empty, so no share can match the local X25519MLKEM768 share.
        HandshakeContext chc = context(new ClientHandshakeContext(), ProtocolVersion.TLS13, CipherSuite.TLS_AES_128_GCM_SHA256);
        chc.localExchangeKeys.add(new HybridKeyExchange.ClientKeyExchange(DHParamHolder.forName("X25519MLKEM768"), RANDOM));
        assertThrows(SSLHandshakeException.class, () -> HybridKeyExchange.KEY_EXCHANGE_FACTORY.createKeyExchange(chc));
        assertEquals(AlertType.HANDSHAKE_FAILURE, chc.conContext.alert);
    }

    // An ECDH key pair on each side, TLS 1.2: the same master secret, as the platform's own PRF makes it.
    @Test
    void classicalSecretIsTheTls12MasterSecret() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(256);
        KeyPair client = kpg.generateKeyPair();
        KeyPair server = kpg.generateKeyPair();
        HandshakeContext chc = context(new ClientHandshakeContext(), ProtocolVersion.TLS12, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256);
        HandshakeContext shc = context(new ServerHandshakeContext(), ProtocolVersion.TLS12, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256);
        // Both sides get the same random objects because the master secret mixes in both randoms.
        chc.clientRandom = shc.clientRandom = new RandomCookie(RANDOM);
        chc.serverRandom = shc.serverRandom = new RandomCookie(RANDOM);

        // Each side gives its own private key and the other side's public key, so the ECDH
        // premaster values are equal.
        byte[] clientMaster = new HybridKeyExchange("ECDH", chc, client.getPrivate(), server.getPublic())
                .deriveSecret("TlsMasterSecret", null).getEncoded();
        byte[] serverMaster = new HybridKeyExchange("ECDH", shc, server.getPrivate(), client.getPublic())
                .deriveSecret("TlsMasterSecret", null).getEncoded();
        assertArrayEquals(clientMaster, serverMaster);

        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(client.getPrivate());
        ka.doPhase(server.getPublic(), true);
        KeyGenerator kg = KeyGenerator.getInstance("SunTls12MasterSecret");
        // Here 3, 3 is the TLS 1.2 version pair, and SHA-256, with its 32-byte output and 64-byte
        // block, is the PRF hash of this suite.
        kg.init(new TlsMasterSecretParameterSpec(ka.generateSecret("TlsPremasterSecret"), 3, 3,
                chc.clientRandom.randomBytes, chc.serverRandom.randomBytes, "SHA-256", 32, 64));
        assertArrayEquals(kg.generateKey().getEncoded(), clientMaster);

        // A protocol with no master secret derivation is refused.
        chc.negotiatedProtocol = ProtocolVersion.TLS11;
        // The same keys under TLS 1.1 must be refused when a master secret is asked for.
        assertThrows(SSLHandshakeException.class,
                () -> new HybridKeyExchange("ECDH", chc, client.getPrivate(), server.getPublic()).deriveSecret("TlsMasterSecret", null));
    }
}
