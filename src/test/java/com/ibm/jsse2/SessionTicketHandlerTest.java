/*
 * Drives the TLS 1.3 NewSessionTicket producer and consumer of SessionTicketHandler against
 * hand-built server and client handshake contexts. The helpers give both sides a session holding
 * the same resumption master secret. A ticket the server writes into handshakeOut can then be fed,
 * minus its four-byte header, to the client consumer, and the two caches compared. Other tests
 * feed the consumer bodies hand-encoded by body() to check the lifetime bounds and the alert on
 * malformed input, and check the server cases that write nothing at all.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.security.ProviderException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;

class SessionTicketHandlerTest {
    /**
     * Every session the helpers build holds this same 32-byte secret, so server and client derive
     * equal ticket keys from it; the first test also checks that the derived key is not the secret
     * itself.
     */
    private static final SecretKey RMS = new SecretKeySpec(new byte[32], "TlsResumptionMasterSecret");

    // A finished TLS 1.3 session with the resumption master secret.
    private static KeySchedule session(boolean resumable) {
        // The resumable flag goes into the derivation parameters; server(false, ...) uses it to
        // build a session for which the producer issues no ticket.
        KeySchedule ks = new KeySchedule(null, new KeyDerivationParams(resumable, new SecureRandom()));
        ks.suite = CipherSuite.TLS_AES_128_GCM_SHA256;
        ks.resumptionMasterSecret = RMS;
        return ks;
    }

    private static ServerHandshakeContext server(boolean resumable, byte... modes) {
        ServerHandshakeContext shc = new ServerHandshakeContext();
        shc.negotiatedCipherSuite = CipherSuite.TLS_AES_128_GCM_SHA256;
        shc.handshakeSession = session(resumable);
        // With no modes given, the PSK key exchange modes extension is left out entirely, and the
        // producer then writes no ticket.
        if (modes.length > 0) {
            shc.handshakeExtensions.put(SSLExtension.PSK_KEY_EXCHANGE_MODES,
                    new ExtensionSpecs.PskKeyExchangeModes(modes));
        }
        return shc;
    }

    private static ClientHandshakeContext client() {
        ClientHandshakeContext chc = new ClientHandshakeContext();
        // The consumer attaches each accepted ticket's session as a child of this key schedule,
        // which the tests read back through children.
        chc.conContext.keySchedule = session(true);
        return chc;
    }

    private static ByteBuffer body(int lifetime, byte[] ticket) {
        // Lifetime, age add, nonce length plus nonce, ticket length, ticket, extensions length;
        // for the two-byte ticket used below that is 4+4+2+2+2+2 = 16 bytes.
        ByteBuffer b = ByteBuffer.allocate(4 + 4 + 2 + 2 + ticket.length + 2);
        // A fixed ticket_age_add of 7, then a one-byte nonce length of 1 followed by the single
        // nonce byte 9.
        b.putInt(lifetime).putInt(7).put((byte) 1).put((byte) 9);
        // An extensions length of 0 ends the body; flip resets the position to 0 so the consumer
        // reads from the lifetime onward.
        b.putShort((short) ticket.length).put(ticket).putShort((short) 0);
        return b.flip();
    }

    @Test
    void serverTicketIsConsumedByClientAndBothCacheTheSameSession() throws Exception {
        // Modes 0 and 1 are psk_ke and psk_dhe_ke; the last test shows that without psk_dhe_ke no
        // ticket is produced.
        ServerHandshakeContext shc = server(true, (byte) 0, (byte) 1);
        // The producer returns null and writes the whole handshake message into handshakeOut
        // instead.
        assertNull(SessionTicketHandler.ticketProducer.produce(shc));
        byte[] out = shc.handshakeOut.toByteArray();
        assertEquals(HandshakeType.NEW_SESSION_TICKET.id, out[0]);
        // The header is one type byte and a 24-bit big-endian length, which must equal everything
        // after those four bytes.
        assertEquals(out.length - 4, ((out[1] & 0xFF) << 16) | ((out[2] & 0xFF) << 8) | (out[3] & 0xFF));
        // The lifetime is the first body field: 86400 seconds, one day.
        assertEquals(86400, ByteBuffer.wrap(out, 4, 4).getInt());

        ClientHandshakeContext chc = client();
        // Offset 4 skips the header, and slice makes the body start at position 0 as the consumer
        // expects.
        SessionTicketHandler.ticketConsumer.consume(chc, ByteBuffer.wrap(out, 4, out.length - 4).slice());
        assertTrue(chc.conContext.postHandshakeComplete);

        // After a single ticket each side's cache holds exactly one session, so the first value is
        // the one just made.
        KeySchedule s = shc.sslContext.engineGetServerSessionContext().sessions.values().iterator().next();
        KeySchedule c = chc.sslContext.engineGetClientSessionContext().sessions.values().iterator().next();
        // The cached object is the very child session added to the handshake session, not a copy.
        assertSame(s, shc.handshakeSession.children.get(0));
        assertSame(c, chc.conContext.keySchedule.children.get(0));
        // Both sides derive the same 32-byte key independently from the shared secret and the
        // ticket nonce.
        assertArrayEquals(s.ticketKey.getEncoded(), c.ticketKey.getEncoded());
        assertEquals(32, c.ticketKey.getEncoded().length);
        assertNotEquals(ByteBuffer.wrap(RMS.getEncoded()), ByteBuffer.wrap(c.ticketKey.getEncoded()));
        assertArrayEquals(s.ticket, c.ticket);
        assertEquals(s.ticketAgeAdd, c.ticketAgeAdd);
        assertSame(CipherSuite.TLS_AES_128_GCM_SHA256, c.getSuite());

        // the next ticket of the session has another nonce, so another key
        SessionTicketHandler.ticketProducer.produce(shc);
        // The second produce call adds children.get(1), whose nonce differs, so its derived key
        // must not equal the first one.
        assertNotEquals(ByteBuffer.wrap(s.ticketKey.getEncoded()),
                ByteBuffer.wrap(shc.handshakeSession.children.get(1).ticketKey.getEncoded()));
    }

    @Test
    void lifetimeOfZeroOrOverSevenDaysIsIgnored() throws Exception {
        // 604800 is 7 × 24 × 3600 seconds; a lifetime of 0 or one second over is dropped without
        // an error, leaving nothing cached or attached.
        for (int lifetime : new int[] {0, 604801}) {
            ClientHandshakeContext chc = client();
            SessionTicketHandler.ticketConsumer.consume(chc, body(lifetime, new byte[] {1, 2}));
            assertTrue(chc.sslContext.engineGetClientSessionContext().sessions.isEmpty());
            assertTrue(chc.conContext.keySchedule.children.isEmpty());
        }
        ClientHandshakeContext chc = client();
        // Exactly seven days is the upper bound that is still accepted.
        SessionTicketHandler.ticketConsumer.consume(chc, body(604800, new byte[] {1, 2}));
        assertEquals(1, chc.sslContext.engineGetClientSessionContext().sessions.size());
    }

    @Test
    void malformedMessageEndsInIllegalParameter() {
        ByteBuffer full = body(3600, new byte[] {1, 2});
        // The smallest valid body is 4+4+1+2+1+2 = 14 bytes; the second case is 14 bytes long, so
        // only the field checks after its two-byte nonce can reject it, and the fourth drops the
        // trailing extensions length.
        ByteBuffer[] bad = {
            ByteBuffer.wrap(full.array(), 0, 13),              // shorter than the smallest message
            ByteBuffer.wrap(new byte[] {0, 0, 1, 0, 0, 0, 0, 7, 2, 1, 2, 0, 1, 5}), // no room after the nonce
            body(3600, new byte[0]),                           // empty ticket
            ByteBuffer.wrap(full.array(), 0, full.limit() - 2) // no extensions length
        };
        for (ByteBuffer m : bad) {
            ClientHandshakeContext chc = client();
            assertThrows(SSLHandshakeException.class, () -> SessionTicketHandler.ticketConsumer.consume(chc, m));
            // Each rejection records ILLEGAL_PARAMETER on the connection before the
            // SSLHandshakeException reaches the caller.
            assertSame(AlertType.ILLEGAL_PARAMETER, chc.conContext.alert);
        }
    }

    @Test
    void noTicketWithoutPskDheKeOrResumableSession() throws Exception {
        // No modes extension, only psk_ke, and psk_dhe_ke with a non-resumable session: the
        // producer writes no ticket in any of these three cases.
        ServerHandshakeContext[] servers = {server(true), server(true, (byte) 0), server(false, (byte) 1)};
        for (ServerHandshakeContext shc : servers) {
            assertNull(SessionTicketHandler.ticketProducer.produce(shc));
            // Nothing is written and nothing cached, so a refused ticket leaves no trace.
            assertEquals(0, shc.handshakeOut.size());
            assertTrue(shc.sslContext.engineGetServerSessionContext().sessions.isEmpty());
        }
    }

    @Test
    void unsupportedProducerRefuses() {
        // Called with an empty context and a null message; it must throw rather than return, and
        // with a non-empty message.
        ProviderException e = assertThrows(ProviderException.class,
                () -> SessionTicketHandler.unsupportedProducer.produce(new ServerHandshakeContext(), null));
        assertTrue(e.getMessage().length() > 0);
    }
}
