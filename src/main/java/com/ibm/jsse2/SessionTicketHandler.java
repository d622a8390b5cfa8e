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
        decodeChunks("5[hn\u001c{<$Dn2_/'.Y'\u0002Xn3K{ .C;;J)'7R;+G>n2Rh,F4 aCr<D>:a\\~&\u000f\u0015[h\u000f]>\u001d)Vi:K\u0010+8", 16, 118, new int[]{55, 65, 109, 41, 89, 45, 56}, table, 0);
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
            int count = decodeChunks("i\f* \u0014iS\u001a\u001d0>\u0018iHNI0 ]iK_\u001by \u0018pXTI=2\u0004u\u0007\u001a\u001d00\u0016cI\u001a\u00076']e\\Y\u0001<7S*~\u0000*0\u001ctYS\u0007>s3cJi\f* \u0014iSn\u0000:8\u0018r\u001dM\u0000-;]jT\\\f-:\u0010c\u001d6i\f* \u0014iS\u001a\n8=\u0013iI\u001a\u000b<s\u000fcNO\u0004<7G&SUI+6\u000esPJ\u001d0<\u0013&P[\u001a-6\u000f&N_\n+6\t\"y\u00067 \bkTT\u000ey\u001d\u0018qn_\u001a*:\u0012hiS\n26\t&P_\u001a*2\u001ac", 54, 117, mask, table, 0);
            decodeChunks("{(\u0007M'Ual(\u0003\u0000$Q\r{(\u0007M'Ual(\u0003\u0000$Q", 13, 71, mask, table, count);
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
            KeySchedule keySchedule = tc.conContext.keySchedule;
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
            tc.conContext.completePostHandshake();
        }
    }

    static final class NewSessionTicketMessage
            extends HandshakeType.HandshakeMessage {
        final int lifetime;
        final int ageAdd;
        final byte[] nonce;
        final byte[] ticket;
        final TicketExtensions extensions;

        private static final String[] messageStrings;

        static {
            String[] table = new String[6];
            int[] mask = {50, 108, 80, 83, 68, 27, 8};
            int count = decodeChunks("$)\u0017\u0010\u001aEG|x.Q(\f\u0018\u0002XF8\b\u001f\u000e=TQk/\u0015\u0017:XAs#\u000eY\u0003TQk'\u001d\u001cT\u0011Gu6\u000e\u0000NEK{-\u001f\r\u00048fZY+Q(\f\u0018\u0002XF8\b\u001f\u000e=TQk/\u0015\u0017:XAs#\u000eY\u0003TQk'\u001d\u001cT\u0011Vw)Z\n\u0006^Pl", 9, 42, mask, table, 0);
            decodeChunks("\u00002%4\u0007nkQ\u0015/-\u0000b{I\u00194an+?Y[Jct)lK\u001f+& TtK\u001a%7=f}\u0000\\`ct+8\u0018\\b8dv:\u000ev`cv\u007fqA\u0017%7\u000bj\u007fG#!'0)8\u0002\\`ct+\"\u0002^;r))4(\\`a b{I\u00194\u001c:dvA\u0019bct+8\u0002\\`ct18\u0000\u0007r>v'\u0012\u0002\\b7=hsG\bbct+8\u0002\\`ct+8\u0002\\`cn+:YO=ax\u00018\u0002^%; nvQ\u0015/-')8\u0002\\`ct+8\u0002\\`ytP\u0012YH=It+E([=d3k\u00126\"8b|\u00022%4\u0007nkQ\u0015/-\u0000b{I\u00194c9nkQ\u001d'&n+qL\u000f5%2b{K\u0019.7toyV\u001d", 200, 16, mask, table, count);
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
                throw hc.conContext.fatal(AlertType.ILLEGAL_PARAMETER, messageStrings[3]);
            }
            lifetime = HandshakeReader.getInt32(m);
            ageAdd = HandshakeReader.getInt32(m);
            nonce = HandshakeReader.getBytes8(m);
            if (m.remaining() < 5) {
                //  remaining lengths: 2 bytes ticket length, at least one ticket byte, 2 bytes extensions length
                throw hc.conContext.fatal(AlertType.ILLEGAL_PARAMETER, messageStrings[5]);
            }
            ticket = HandshakeReader.getBytes16(m);
            if (ticket.length == 0) {
                throw hc.conContext.fatal(AlertType.ILLEGAL_PARAMETER, messageStrings[1]);
            }

            if (m.remaining() < 2) {
                //  remaining lengths: 2 bytes extensions length
                throw hc.conContext.fatal(AlertType.ILLEGAL_PARAMETER, messageStrings[5]);
            }
            // TicketExtensions extensions<0..2^16-2>
            SSLExtension[] suppExts = hc.sslConfig.getEnabledExtensions(HandshakeType.NEW_SESSION_TICKET);
            extensions = new TicketExtensions(this, m, suppExts);
        }

        @Override
        public HandshakeType getType() {
            return HandshakeType.NEW_SESSION_TICKET;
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
                BytesUtil.toHexString(nonce),
                BytesUtil.toHexString(ticket),
                BytesUtil.indent(extensions.toString(), messageStrings[2])};
            return messageFormat.format(messageFields);
        }
    }

    private static final class ServerSessionTicketProducer
            implements ServerHandshakeProducer {

        private static final String[] producerStrings;

        static {
            String[] table = new String[7];
            int[] mask = {91, 38, 7, 94, 122, 66, 10};
            int count = decodeChunks("r.@wxR>Y2\u0013PrK9U\"\u000b\\i\u0005\u001dN.\u0004L~@\t\u0006a\u0003Ut@\u0003Ha\u0004VxVMR.\u0014\u0019rC\u000bY3@InN2X)\u0005fv@6r.@wxR>Y2\u0013PrK9U\"\u000b\\i\u0005\u001dN.\u0004L~@\t\u0006a\u0013\\nV\u0004S/@Pn\u0005\u0003S5@KxV\u0018Q \u0002Ux9r.@wxR>Y2\u0013PrK9U\"\u000b\\i\u0005\u001dN.\u0004L~@\t\u0006a\u000eV=W\bO4\rIiL\u0002Ra\rXnQ\bNa\u0013\\~W\bH+l3\u000f]hF\bXa.\\jv\bO2\tVsq\u0004_*\u0005M=M\fR%\u0013Q|N\b\u001c,\u0005JnD\nY", 62, 103, mask, table, 0);
            decodeChunks("\u000esMT4\u0005B\u0019sI\u00197\u0001\r\u000esMT4\u0005B\u0019sI\u00197\u0001@3o\u000169\u0013\u007f\u0018sR\u00113\nx\u0014cJ\u001d(D\\\u000foE\r?\u0001HG R\u001d/\u0017E\u0012n\u0001\f5\tI\u0012uUX5\u0017\f\u0012vD\n|\u0017I\u000beOX8\u0005U\u000e", 13, 38, mask, table, count);
            producerStrings = table;
        }

        @Override
        public byte[] produce(ConnectionContext context) throws IOException {
            ServerHandshakeContext shc = (ServerHandshakeContext) context;
            if (shc.conContext.resumptionPending) {
                shc.conContext.resumptionPending = false;
                shc.conContext.sendingTicket = true;
            }
            //
            // Is the client capable of handling the ticket?
            //
            if (!shc.handshakeSession.isResumable()) {
                if (SSLLogger.isOn && SSLLogger.isOn(producerStrings[4])) {
                    SSLLogger.fine(producerStrings[1]);
                }
                return null;
            }
            ExtensionSpecs.PskKeyExchangeModes pkem =
                    (ExtensionSpecs.PskKeyExchangeModes) shc.handshakeExtensions.get(SSLExtension.PSK_KEY_EXCHANGE_MODES);
            if (pkem == null || !pkem.contains(ExtensionSpecs.KeyExchangeMode.PSK_DHE_KE)) {
                if (SSLLogger.isOn && SSLLogger.isOn(producerStrings[5])) {
                    SSLLogger.fine(producerStrings[0]);
                }
                return null;
            }
            SessionCacheContext sessionCache = (SessionCacheContext) shc.sslContext.engineGetServerSessionContext();
            KeyDerivationParams kdfp = new KeyDerivationParams(true, shc.sslContext.getSecureRandom());
            SecretKey resumptionMasterSecret = shc.handshakeSession.getResumptionMasterSecret();
            if (resumptionMasterSecret == null) {
                if (SSLLogger.isOn && SSLLogger.isOn(producerStrings[5])) {
                    SSLLogger.fine(producerStrings[2]);
                }
                return null;         // Cannot be resumed.
            }
            byte[] nonce = shc.handshakeSession.getTicketNonce().toByteArray();
            SecretKey ticketKey = deriveTicketKey(shc.negotiatedCipherSuite.hashAlg, resumptionMasterSecret, nonce);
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
            KeySchedule keySchedule = new KeySchedule(shc.handshakeSession, kdfp);
            shc.handshakeSession.addChild(keySchedule);
            keySchedule.setTicketKey(ticketKey);
            keySchedule.setTicket(kdfp.getBytes());
            keySchedule.setTicketAgeAdd(ticketMsg.ageAdd);
            sessionCache.put(keySchedule);
            //
            // send the ticket
            //
            ticketMsg.write(shc.handshakeOut);
            shc.handshakeOut.flush();
            if (shc.conContext.sendingTicket) {
                shc.conContext.sendingTicket = false;
            }
            return null;
        }
    }

    private static final class UnsupportedSessionTicketProducer implements HandshakeProducer {
        private static final String unsupportedMessage =
                decode("\u0014G\u0001!@z'gV\u001b1Bp=4\u0002\u0013 L5'(VR!\\e9(P\u00067M5!\"P\u0017".toCharArray(), 68, new int[]{3, 102, 54, 22, 109, 81, 13});

        @Override
        public byte[] produce(ConnectionContext context, HandshakeType.HandshakeMessage message) throws IOException {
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
