/*
 * Tests the Kerberos handshake exchange with a service ticket built locally and encrypted under a
 * random AES key, so no KDC is contacted. makeTicket sets the realm, encodes a ticket for a host
 * principal and wraps it with its session key as a KerberosTicket. client runs initClient inside a
 * Subject holding that ticket and writes the message; server feeds those bytes to initServer with
 * a Subject holding one service key. The tests compare both sides' secrets and principals. They
 * then replay the same message to a server with a wrong key and to one with a key of another type,
 * and try a client whose Subject holds no ticket.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jsse2.krb5.KerberosTicketHandler;
import com.ibm.security.jgss.mech.krb5.ServiceCreds;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sun.security.krb5.Config;
import sun.security.krb5.EncryptedData;
import sun.security.krb5.EncryptionKey;
import sun.security.krb5.PrincipalName;
import sun.security.krb5.internal.EncTicketPart;
import sun.security.krb5.internal.KerberosTime;
import sun.security.krb5.internal.Ticket;
import sun.security.krb5.internal.TicketFlags;
import sun.security.krb5.internal.TransitedEncoding;

// A service ticket made here with a known AES key, no KDC.
class KerberosKeyExchangeTest {
    static final int AES = EncryptedData.ETYPE_AES128_CTS_HMAC_SHA1_96;
    static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The service key encrypts the ticket; a server given this key can open it, and any other key
     * cannot.
     */
    static final byte[] SERVICE_KEY = bytes(16);
    static KerberosTicket ticket;
    static KerberosPrincipal service;

    @BeforeAll
    static void makeTicket() throws Exception {
        System.setProperty("java.security.krb5.realm", "EXAMPLE.TEST");
        System.setProperty("java.security.krb5.kdc", "localhost");
        // The config is refreshed after the properties are set, so the principal names below take
        // this realm.
        Config.refresh();
        // "localhost" is swapped for the machine's own name.
        PrincipalName sname = new PrincipalName("host/" + InetAddress.getLocalHost().getHostName(),
                PrincipalName.KRB_NT_SRV_HST);
        PrincipalName cname = new PrincipalName("alice");
        byte[] sessionKey = bytes(16);
        KerberosTime now = KerberosTime.now();
        // The ticket is valid for one hour from now.
        KerberosTime end = new KerberosTime(now.getTime() + 3600_000);
        // The session key inside the encrypted part is the same one the KerberosTicket below
        // carries, so both sides hold one key.
        EncTicketPart part = new EncTicketPart(new TicketFlags(), new EncryptionKey(AES, sessionKey), cname,
                new TransitedEncoding(1, new byte[0]), now, now, end, null, null, null);
        // Key usage 2 is the number Kerberos assigns to ticket encryption, which a server must use
        // to decrypt it.
        Ticket t = new Ticket(sname, new EncryptedData(new EncryptionKey(AES, SERVICE_KEY), part.asn1Encode(), 2));
        service = new KerberosPrincipal(sname.toString());
        ticket = new KerberosTicket(t.asn1Encode(), new KerberosPrincipal(cname.toString()), service,
                sessionKey, AES, null, now.toDate(), now.toDate(), end.toDate(), null, null);
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static HandshakeContext context(HandshakeContext c) {
        c.negotiatedProtocol = ProtocolVersion.TLS12;
        return c;
    }

    static KerberosTicketHandler client(Subject subject, HandshakeOutputStream out) throws Exception {
        KerberosTicketHandler handler = new KerberosTicketHandler();
        try {
            // initClient runs inside doAs, so the ticket is found through the access control
            // context passed to it.
            Subject.doAs(subject, (PrivilegedExceptionAction<Void>) () -> {
                handler.initClient("localhost", AccessController.getContext(),
                        context(new ClientHandshakeContext()), RANDOM);
                return null;
            });
        } catch (PrivilegedActionException e) {
            throw e.getException();
        }
        handler.send(out);
        // messageLength must equal the number of bytes actually written.
        assertEquals(handler.messageLength(), out.size());
        return handler;
    }

    static KerberosTicketHandler server(byte[] message, KerberosKey key) throws IOException {
        Subject subject = new Subject();
        // The service key is the Subject's only private credential, so each server case is decided
        // by that one key.
        subject.getPrivateCredentials().add(key);
        KerberosTicketHandler handler = new KerberosTicketHandler();
        HandshakeContext context = context(new ServerHandshakeContext());
        handler.initServer(context, context, RANDOM, ByteBuffer.wrap(message), null,
                ServiceCreds.getInstance(subject, null));
        return handler;
    }

    @Test
    void clientAndServerShareTheSecret() throws Exception {
        Subject subject = new Subject();
        subject.getPrivateCredentials().add(ticket);
        HandshakeOutputStream out = new HandshakeOutputStream();
        KerberosTicketHandler client = client(subject, out);
        KerberosTicketHandler server = server(out.toByteArray(), new KerberosKey(service, SERVICE_KEY, AES, 1));

        // The secret is a 48-byte premaster whose first two bytes are the TLS 1.2 version, 3 and
        // 3.
        assertEquals(48, client.getSecret().length);
        assertEquals(0x03, client.getSecret()[0]);
        assertEquals(0x03, client.getSecret()[1]);
        assertArrayEquals(client.getSecret(), server.getSecret());
        assertEquals(service, client.getPeerPrincipal());
        assertEquals(service, server.getLocalPrincipal());
        // Each side's local principal must be the other side's peer.
        assertEquals(client.getLocalPrincipal(), server.getPeerPrincipal());
        assertTrue(client.toString().contains(service.getName()), client.toString());
        assertTrue(server.toString().contains(client.getLocalPrincipal().getName()), server.toString());

        // A server whose key does not open the ticket gets a random secret.
        KerberosTicketHandler wrong = server(out.toByteArray(), new KerberosKey(service, bytes(16), AES, 1));
        // The random secret keeps the 48-byte length, so the failure shows only as a secret that
        // differs from the client's.
        assertEquals(48, wrong.getSecret().length);
        assertFalse(Arrays.equals(client.getSecret(), wrong.getSecret()));

        // A server with no key of the ticket's type cannot go on.
        KerberosKey des3 = new KerberosKey(service, bytes(24), EncryptedData.ETYPE_DES3_CBC_HMAC_SHA1_KD, 1);
        // The ticket uses AES, so the error must end with a space and that encryption type number.
        IOException e = assertThrows(IOException.class, () -> server(out.toByteArray(), des3));
        assertTrue(e.getMessage().endsWith(" " + AES), e.getMessage());
    }

    @Test
    void subjectWithoutTicketIsRefused() {
        IOException e = assertThrows(IOException.class,
                () -> client(new Subject(), new HandshakeOutputStream()));
        // The refusal names the service principal the client asked a ticket for.
        assertTrue(e.getMessage().contains(service.getName()), e.getMessage());
    }
}
