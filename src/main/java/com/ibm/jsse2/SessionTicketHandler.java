package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Locale;

import javax.crypto.SecretKey;
import javax.net.ssl.SSLHandshakeException;

/**
 * Handling of the NewSessionTicket handshake message
 */
final class SessionTicketHandler {
    private static final int maxTicketLifetime = 604800;        // seven days in seconds
    static final HandshakeConsumer ticketConsumer;
    static final ServerHandshakeProducer ticketProducer;
    static final HandshakeProducer unsupportedProducer;
    private static final String[] stringTable;

    static {
        String[] table = new String[3];
        decodeChunks("", 16, 118, new int[]{55, 65, 109, 41, 89, 45, 56}, table, 0);
        stringTable = table;
        ticketConsumer = new NewSessionTicketConsumer();
        ticketProducer = new ServerSessionTicketProducer();
        unsupportedProducer = new UnsupportedSessionTicketProducer();
    }

    private static final class NewSessionTicketConsumer
            implements HandshakeConsumer {
        private static final String[] consumerStrings;

        static {
            String[] table = new String[6];
            int[] mask = {79, 28, 44, 38, 8, 115, 72};
            int count = decodeChunks("", 54, 117, mask, table, 0);
            decodeChunks("", 13, 71, mask, table, count);
            consumerStrings = table;
        }

        @Override
        public void consume(ConnectionContext context,
                            ByteBuffer message) throws IOException {
            final HandshakeContext tc = (HandshakeContext) context;
            //
            // validate
            //
            NewSessionTicketMessage ticketMsg = new NewSessionTicketMessage(tc, message);
            if (SSLLogger.isOn && SSLLogger.isOn(consumerStrings[5])) {
                SSLLogger.fine(consumerStrings[3], ticketMsg);
            }
            if (ticketMsg.lifetime <= 0 ||
                ticketMsg.lifetime > maxTicketLifetime) {
                if (SSLLogger.isOn && SSLLogger.isOn(consumerStrings[4])) {
                    SSLLogger.fine(consumerStrings[1] + ticketMsg.lifetime, ticketMsg);
                }
                return;
            }
            SessionCacheContext sessionCache = (SessionCacheContext) tc.sslContext.engineGetClientSessionContext();
            if (sessionCache.getSessionTimeout() > maxTicketLifetime) {
                if (SSLLogger.isOn && SSLLogger.isOn(consumerStrings[4])) {
                    SSLLogger.fine(consumerStrings[0]);
                }
                return;
            }
            KeySchedule keySchedule = tc.transport.keySchedule;
            SecretKey resumptionMasterSecret = keySchedule.getResumptionMasterSecret();
            if (resumptionMasterSecret == null) {
                if (SSLLogger.isOn && SSLLogger.isOn(consumerStrings[4])) {
                    SSLLogger.fine(consumerStrings[2]);
                }
                return;         // Cannot be resumed.
            }
            SecretKey ticketKey = deriveTicketKey(keySchedule.getSuite().hashAlg, resumptionMasterSecret, ticketMsg.nonce);
            KeyDerivationParams kdfp = new KeyDerivationParams(true, tc.sslContext.getSecureRandom());
            KeySchedule ks = new KeySchedule(keySchedule, kdfp);
            keySchedule.addChild(ks);
            ks.setTicketKey(ticketKey);
            ks.setTicketAgeAdd(ticketMsg.ageAdd);
            ks.setTicket(ticketMsg.ticket);
            sessionCache.put(ks);
            tc.transport.completePostHandshake();
        }
    }

    static final class NewSessionTicketMessage
            extends SSLHandshake.HandshakeMessage {
        final int lifetime;
        final int ageAdd;
        final byte[] nonce;
        final byte[] ticket;
        final TicketExtensions extensions;

        private static final String[] messageStrings;

        static {
            String[] table = new String[6];
            int[] mask = {50, 108, 80, 83, 68, 27, 8};
            int count = decodeChunks("", 9, 42, mask, table, 0);
            decodeChunks("", 200, 16, mask, table, count);
            messageStrings = table;
        }

        NewSessionTicketMessage(HandshakeContext hc, int lifetime, SecureRandom sr, byte[] nonce, byte[] ticket) {
            super(hc);

            this.lifetime = lifetime;
            this.ageAdd = sr.nextInt();
            this.nonce = nonce;
            this.ticket = ticket;
            this.extensions = new TicketExtensions(this);// start empty
        }

        NewSessionTicketMessage(HandshakeContext hc, ByteBuffer m) throws IOException {
            super(hc);
            //
            // struct {
            //          uint32 ticket_lifetime;
            //          uint32 ticket_age_add;
            //          opaque ticket_nonce<0..255>;
            //          opaque ticket<1..2^16-1>;
            //          TicketExtensions extensions<0..2^16-2>;
            //      } NewSessionTicket;
            if (m.remaining() < 14 /* lifetime+age_add+nonce+ticket+extensions */) {
                throw hc.transport.fatal(Alerts.ILLEGAL_PARAMETER, messageStrings[3]);
            }
            lifetime = HandshakeReader.getInt32(m);
            ageAdd = HandshakeReader.getInt32(m);
            nonce = HandshakeReader.getBytes8(m);
            if (m.remaining() < 5) {
                //  remaining lengths: 2 bytes ticket length, at least one ticket byte, 2 bytes extensions length
                throw hc.transport.fatal(Alerts.ILLEGAL_PARAMETER, messageStrings[5]);
            }
            ticket = HandshakeReader.getBytes16(m);
            if (ticket.length == 0) {
                throw hc.transport.fatal(Alerts.ILLEGAL_PARAMETER, messageStrings[1]);
            }

            if (m.remaining() < 2) {
                //  remaining lengths: 2 bytes extensions length
                throw hc.transport.fatal(Alerts.ILLEGAL_PARAMETER, messageStrings[5]);
            }
            // TicketExtensions extensions<0..2^16-2>
            SSLExtension[] suppExts = hc.supportedExtensions.getEnabledExtensions(SSLHandshake.NEW_SESSION_TICKET);
            extensions = new TicketExtensions(this, m, suppExts);
        }

        @Override
        public SSLHandshake handshakeType() {
            return SSLHandshake.NEW_SESSION_TICKET;
        }

        @Override
        public int messageLength() {
            int extLen = extensions.length();
            if (extLen == 0) {
                extLen = 2;     // no extensions present: just include the zeros that show the length.
            }
            return 8 + nonce.length + 1 + ticket.length + 2 + extLen;
        }

        @Override
        public void send(HandshakeOutputStream hos) throws IOException {
            // struct {
            //      uint32 ticket_lifetime;
            //      uint32 ticket_age_add;
            //      opaque ticket_nonce<0..255>;
            //      opaque ticket<1..2^16-1>;
            //      TicketExtensions extensions<0..2^16-2>;
            // } NewSessionTicket;
            hos.putInt32(lifetime);
            hos.putInt32(ageAdd);
            hos.putBytes8(nonce);
            hos.putBytes16(ticket);
            int extLen = extensions.length();
            if (extLen == 0) {
                hos.putInt16(0);           // no extensions, so just send a zero length
            } else {
                extensions.send(hos); // now write the real extensions
            }
        }

        @Override
        public String toString() {
            MessageFormat messageFormat = new MessageFormat(messageStrings[4], Locale.ENGLISH);
            Object[] messageFields = {
                lifetime, messageStrings[0],
                Utilities.toHexString(nonce),
                Utilities.toHexString(ticket),
                Utilities.indent(extensions.toString(), messageStrings[2])};
            return messageFormat.format(messageFields);
        }
    }

    private static final class ServerSessionTicketProducer
            implements ServerHandshakeProducer {

        private static final String[] producerStrings;

        static {
            String[] table = new String[7];
            int[] mask = {91, 38, 7, 94, 122, 66, 10};
            int count = decodeChunks("", 62, 103, mask, table, 0);
            decodeChunks("", 13, 38, mask, table, count);
            producerStrings = table;
        }

        @Override
        public byte[] produce(ConnectionContext context) throws IOException {
            ServerHandshakeContext shc = (ServerHandshakeContext) context;
            if (shc.transport.resumptionPending) {
                shc.transport.resumptionPending = false;
                shc.transport.sendingTicket = true;
            }
            //
            // Is the client capable of handling the ticket?
            //
            if (!shc.ticketState.isResumable()) {
                if (SSLLogger.isOn && SSLLogger.isOn(producerStrings[4])) {
                    SSLLogger.fine(producerStrings[1]);
                }
                return null;
            }
            ExtensionSpecs.PskKeyExchangeModes pkem =
                    (ExtensionSpecs.PskKeyExchangeModes) shc.extensionMap.get(SSLExtension.PSK_KEY_EXCHANGE_MODES);
            if (pkem == null || !pkem.contains(ExtensionSpecs.KeyExchangeMode.PSK_DHE_KE)) {
                if (SSLLogger.isOn && SSLLogger.isOn(producerStrings[5])) {
                    SSLLogger.fine(producerStrings[0]);
                }
                return null;
            }
            SessionCacheContext sessionCache = (SessionCacheContext) shc.sslContext.engineGetServerSessionContext();
            KeyDerivationParams kdfp = new KeyDerivationParams(true, shc.sslContext.getSecureRandom());
            SecretKey resumptionMasterSecret = shc.ticketState.getResumptionMasterSecret();
            if (resumptionMasterSecret == null) {
                if (SSLLogger.isOn && SSLLogger.isOn(producerStrings[5])) {
                    SSLLogger.fine(producerStrings[2]);
                }
                return null;         // Cannot be resumed.
            }
            byte[] nonce = shc.ticketState.getTicketNonce().toByteArray();
            SecretKey ticketKey = deriveTicketKey(shc.cipherSuite.hashAlg, resumptionMasterSecret, nonce);
            int sessionLifetime = sessionCache.getSessionTimeout();
            if (sessionLifetime > maxTicketLifetime) {
                if (SSLLogger.isOn && SSLLogger.isOn(producerStrings[5])) {
                    SSLLogger.fine(producerStrings[6]);
                }
                return null;
            }
            NewSessionTicketMessage ticketMsg = new NewSessionTicketMessage(shc, sessionLifetime,
                    shc.sslContext.getSecureRandom(), nonce, kdfp.getBytes());
            if (SSLLogger.isOn && SSLLogger.isOn(producerStrings[5])) {
                SSLLogger.fine(producerStrings[3], ticketMsg);
            }
            // Save the session with master secret.
            KeySchedule keySchedule = new KeySchedule(shc.ticketState, kdfp);
            shc.ticketState.addChild(keySchedule);
            keySchedule.setTicketKey(ticketKey);
            keySchedule.setTicket(kdfp.getBytes());
            keySchedule.setTicketAgeAdd(ticketMsg.ageAdd);
            sessionCache.put(keySchedule);
            //
            // send the ticket
            //
            ticketMsg.write(shc.output);
            shc.output.flush();
            if (shc.transport.sendingTicket) {
                shc.transport.sendingTicket = false;
            }
            return null;
        }
    }

    private static final class UnsupportedSessionTicketProducer implements HandshakeProducer {
        private static final String unsupportedMessage =
                decode("".toCharArray(), 68, new int[]{3, 102, 54, 22, 109, 81, 13});

        @Override
        public byte[] produce(ConnectionContext context, SSLHandshake.HandshakeMessage message) throws IOException {
            throw new ProviderException(unsupportedMessage);
        }
    }

    private static SecretKey deriveTicketKey(Digests.DigestInfo hd, SecretKey resumptionMasterSecret,
                                             byte[] nonce) throws IOException {
        try {
            // The Hash used in the session is also used in the HKDF
            String hashName = hd.name;
            Hkdf kdf = new Hkdf(hashName);
            byte[] kdfInfo = DerivedKeyExchange.createHkdfInfo(stringTable[0].getBytes(StandardCharsets.ISO_8859_1),
                    nonce, hd.hashLength);
            return kdf.expand(resumptionMasterSecret, kdfInfo, hd.hashLength, stringTable[2]);
        } catch (GeneralSecurityException gse) {
            throw (SSLHandshakeException) new SSLHandshakeException(stringTable[1]).initCause(gse);
        }
    }

    /**
     * Decodes the length-prefixed chunks of {@code data} into {@code out},
     * starting at {@code index}; the length of the first chunk is given
     * separately. Returns the next free index.
     */
    private static int decodeChunks(String data, int firstLength, int key, int[] mask, String[] out, int index) {
        int length = firstLength;
        int position = 0;
        while (true) {
            out[index++] = decode(data.substring(position, position + length).toCharArray(), key, mask);
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
    }

    /**
     * XORs every character with the key and the mask entry for its position.
     * The first character is always processed.
     */
    private static String decode(char[] chars, int key, int[] mask) {
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
