package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.util.KeyUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.CryptoPrimitive;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

final class DHKeyExchange {
    static final HandshakeProducer serverKeyExchangeProducer = new DHServerKeyExchangeProducer();
    static final HandshakeConsumer serverKeyExchangeConsumer = new DHServerKeyExchangeConsumer();

     static final class DHServerKeyExchangeProducer implements HandshakeProducer {
        private static final String[] STRINGS;

        // Decodes the string table of this class.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "*\u000e\u000b3&EX=\u000e\u000f~%A/\t\u000f\b{;GS=]#WnwS+\u000b\u0002m\u0005AO\u001c\u0005\u0004w/JQ<]\u000f~ @E1\u001c\fznIS*\u000e\u0006x+";
            int encodedLength = "*\u000e\u000b3&EX=\u000e\u000f~%A/\t\u000f\b{;GS=]#WnwS+\u000b\u0002m\u0005AO\u001c\u0005\u0004w/JQ<]\u000f~ @E1\u001c\fznIS*\u000e\u0006x+"
                    .length();
            int chunkLength = '\r';
            int[] mask = {47, 11, 17, 105, 56, 82, 64};
            int start = 0;
            while (true) {
                char[] chars = encoded.substring(start, start + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (118 ^ mask[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                start += chunkLength;
                if (start >= encodedLength) {
                    break;
                }
                chunkLength = encoded.charAt(start);
                start++;
            }
            STRINGS = decoded;
        }

        private DHServerKeyExchangeProducer() {
        }

        @Override
        public byte[] produce(ConnectionContext context, HandshakeType.HandshakeMessage clientHello) throws IOException {
            ServerHandshakeContext shc = (ServerHandshakeContext)context;
            DHServerKeyExchangeMessage skem = new DHServerKeyExchangeMessage(shc);
            if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[0])) {
                SSLLogger.fine(STRINGS[1], skem);
            }
            skem.write(shc.handshakeOut);
            shc.handshakeOut.flush();
            return null;
        }
     }

     private static final class DHServerKeyExchangeMessage extends HandshakeType.HandshakeMessage {
        private final byte[] prime;
        private final byte[] generator;
        private final byte[] publicValue;
        private final boolean useNamedGroup;
        private final SignatureScheme signatureScheme;
        private final byte[] signature;
        private static final String[] STRINGS;

        // Decodes the string table of this class.
        static {
            String[] decoded = new String[31];
            int count = 0;
            String[] encodedParts = {",&a\u000f\u0003I%Yh2ZS\u0019\u0019~r$K\u0003\u001a\u001fkh [V\u001b\u0013,m$V\u0003\b\u001aki3FW\u0001\u001b6&GEh7NO\u0000\u0012,B\t\u000fp\f\u0004zc3dF\u00103te)NM\u000e\u00136&$WW\u001b\u0017,b [BI\u0017bbaALI\u0005it7JQI\u001di\u007fa[LI\u0000it(IZI\u001fx  &6GJ\n\u001e,r)J\u0003\n\u001aec/[\u0003\r\u001fh&/@WI\u0019j`$]0Bia\\J\u000e\u0018mr4]FI\u0005on$BFI\u0002dcaLO\u0000\u0013bra@E\u000f\u0013~c%\u000fE\u0000\u0002\u007f&5GFI\u0018,o/\u000fg!V_c3YF\u001b=i\u007f\u0004W@\u0001\u0017ba$/Eh7NO\u0000\u0012,B\t\u000fp\f\u0004zc3dF\u00103te)NM\u000e\u00136&#NGI2D&1ZA\u0005\u001fo&*JZ\u0014_o&AB\u001d\u0003~ca_Q\u0006\u0015iu2@QI\u000f,p$]J\u000f\u001fiuaXJ\u001d\u001e,\u0011ABtNM\r%DGpXJ\u001d\u001e^U\u0000+BiakkI\u001di\u007fa_B\u0000\u0004,`.]\u0003\u001d\u001ei&\u0005g\u0003:\u0013~p$]h\f\u000fI~\"GB\u0007\u0011i\u0003^U\u00007Eh7NO\u0000\u0012,B\t\u000fp\f\u0004zc3dF\u00103te)NM\u000e\u00136&2FD\u0007\u0017xs3J\u0003\r\u0019iuaAL\u001dVzc3FE\u0010<Jg(CF\rVxia\\J\u000e\u0018,B\t\u000fp\f\u0004zc3dF\u00103te)NM\u000e\u0013,q([KI\u0017,m$V\u0003\u0006\u0010,g-HL\u001b\u001fxn,\u000f\u000b_N\u0000\u001eT\u0000\u0002dB\u0012n\u0091.B\t\u000fp\f\u0004zc3dF\u00103te)NM\u000e\u0013.<a\bXN|,&c_B\u001b\u0017ac5JQ\u001aT6&fT\u0004cV,&a\rG\u0001)|${\u000f\u0004\u0012Q\u0006}qR)IV,&fR\u0004E|,&a\u000f\u0001\r\u001eSac\u0015\u0003N\r+\f:\u001e^cV,&a\b^NZ\u0006&a\u000f\u0003K\u0012dY\u0018\\\u0001SV+}f%X[\u000b\u0006&a\u000f\u0003N\u000b+*K\u000f\u0003N\u000b+\ffR\u0004\u0003HU\u0000\u0006,&a\u000f\u0003I\u0019Yh*AL\u001e\u0018,u(HM\b\u0002yt$\u000fP\n\u001eik$\u000f\tdg/KP\u0001\u0017gc\u0004,m$V2Og/AL\u001dVzc3FE\u0010VHNa|F\u001b\u0000it\nJZ,\u000eon AD\fV\u007fo&AB\u001d\u0003~caXJ\u001d\u001e,9Og/AL\u001dV\u007fo&A\u0003->,U$]U\f\u0004Gc8j[\n\u001emh&J\u0003\u001e\u001fxnaN\u0003\u0002\u0013u&.I\u0003\b\u001aki3FW\u0001\u001b,\u0006,&a\u000f\u0003I\f,u(HM\u001aV{o5G\u0003\u0014_o&AB\u001d\u0003~ca_Q\u0006\u0015iu2@QI\tdg/KP\u0001\u0017gc\u00cc.B\t\u000fp\f\u0004zc3dF\u00103te)NM\u000e\u0013.<a\bXN|,&c_B\u001b\u0017ac5JQ\u001aT6&fT\u0004cV,&a\rG\u0001)|${\u000f\u0004\u0012Q\u0006}qR)IV,&fR\u0004E|,&a\u000f\u0001\r\u001eSac\u0015\u0003N\r+\f:\u001e^cV,&a\b^NZ\u0006&a\u000f\u0003K\u0012dY\u0018\\\u0001SV+}f%X[\u000b\u0006&a\u000f\u0003N\u000b+*K\u000f\u0003N\u000b+*K\u000f\u0003K\u0005ea/NW\u001c\u0004i&2LK\f\u001bi${\u000f\u0001\u0012Eq$m%\u0003IT\u007fo&AB\u001d\u0003~cc\u0015\u0003N\r+\f:\u001b^cV,!<\b)N\u000b+(HNa|F\u001b\u0000it\nJZ,\u000eon AD\fV\u007fo&AF\rV{o5G\u0003\u001a\u0015dc,J\u0003", "(D\u000f\tv\n\u0002|e5b@\u00165rc/HK\b\u0015(:g\u000e^Hz* eYD\u001d\u0011ge3LW\u001cR0 `R\u0002eP* g\u000bA\u0007/z\"}\t\u0002\u0014W\u0000{wT/OP* `T\u0002Cz* g\t\u0007\u000b\u0018Uge\u0013\u0005H\u000b-\n<\u0018XeP* g\u000eXH\\\u0000 g\t\u0005M\u0014b_\u001eZ\u0007UP-{`#^]\r\u0000 g\t\u0005H\r-,M\t\u0005H\r-,M\t\u0005M\u0003cg)HQ\u001a\u0002o\"}\t\u0002\u0014W\u0000{tT/OP-}`#\u0002\u0012W,Ia)GJ\u001bP|e5@C\u0016PNHgz@\u001d\u0006or\fL\\*\bih&GB\nPyi GD\u001b\u0005xe"};
            int[] firstLengths = {'\u0006', '\u00af'};
            int[] partKeys = {92, 90};
            int[] mask = {80, 90, 29, 115, 127, 53, 42};
            for (int part = 0; part < encodedParts.length; part++) {
                String encoded = encodedParts[part];
                int chunkLength = firstLengths[part];
                int start = 0;
                while (true) {
                    char[] chars = encoded.substring(start, start + chunkLength).toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        chars[j] = (char) (chars[j] ^ (partKeys[part] ^ mask[j % 7]));
                    }
                    decoded[count++] = new String(chars).intern();
                    start += chunkLength;
                    if (start >= encoded.length()) {
                        break;
                    }
                    chunkLength = encoded.charAt(start);
                    start++;
                }
            }
            STRINGS = decoded;
        }

        DHServerKeyExchangeMessage(HandshakeContext handshakeContext) throws IOException {
            super(handshakeContext);
            ServerHandshakeContext shc = (ServerHandshakeContext)handshakeContext;
            KeyCredentials.DHPublicCredential dhpubKey = null;
            KeyAgreementCredentials.ClientKeyCredential ecdhpubKey = null;

            for (ExchangeKey credential : shc.localExchangeKeys) {
                if (credential instanceof KeyCredentials.DHPublicCredential) {
                    dhpubKey = (KeyCredentials.DHPublicCredential)credential;
                    if (ecdhpubKey != null) {
                        break;
                    }
                } else if (credential instanceof KeyAgreementCredentials.ClientKeyCredential) {
                    ecdhpubKey = (KeyAgreementCredentials.ClientKeyCredential)credential;
                    if (dhpubKey != null) {
                        break;
                    }
                }
            }

            if (dhpubKey == null) {
                throw shc.conContext.fatal(AlertType.ILLEGAL_PARAMETER, STRINGS[10]);
            } else {
                DHPublicKey publicKey = dhpubKey.publicKey;
                DHParameterSpec params = publicKey.getParams();

                this.prime = BytesUtil.toBytes(params.getP());
                this.generator = BytesUtil.toBytes(params.getG());
                this.publicValue = BytesUtil.toBytes(publicKey.getY());
                if (ecdhpubKey == null) {
                    this.signature = null;
                    this.signatureScheme = null;
                    this.useNamedGroup = false;
                    return;
                }

                this.useNamedGroup = shc.negotiatedProtocol.usesNamedGroups();
                SignatureProcessor signer;
                if (this.useNamedGroup) {
                    Map.Entry<SignatureScheme, SignatureProcessor> schemeAndSigner = SignatureScheme.selectSignatureScheme(shc.algorithmConstraints, shc.supportedSignatureSchemes, ecdhpubKey, shc.negotiatedProtocol);
                    if (schemeAndSigner == null) {
                        throw shc.conContext.fatal(AlertType.INTERNAL_ERROR, STRINGS[4] + ecdhpubKey.key.getAlgorithm() + STRINGS[20]);
                    }

                    this.signatureScheme = schemeAndSigner.getKey();
                    signer = schemeAndSigner.getValue();
                } else {
                    this.signatureScheme = null;

                    try {
                        signer = createSignature(ecdhpubKey.key.getAlgorithm(), ecdhpubKey.key);
                    } catch (InvalidKeyException | NoSuchAlgorithmException e) {
                        throw shc.conContext.fatal(AlertType.INTERNAL_ERROR, STRINGS[22] + ecdhpubKey.key.getAlgorithm(), e);
                    }
                }

                try {
                    updateSignature(signer, shc.clientRandom.randomBytes, shc.serverRandom.randomBytes);
                    this.signature = signer.sign();
                } catch (SignatureException e) {
                    throw shc.conContext.fatal(AlertType.INTERNAL_ERROR, STRINGS[13] + ecdhpubKey.key.getAlgorithm(), e);
                }
            }
        }

        DHServerKeyExchangeMessage(HandshakeContext context, ByteBuffer input) throws IOException {
            super(context);
            ClientHandshakeContext chc = (ClientHandshakeContext)context;
            this.prime = HandshakeReader.getBytes16(input);
            this.generator = HandshakeReader.getBytes16(input);
            this.publicValue = HandshakeReader.getBytes16(input);

            try {
                KeyUtil.validate(new DHPublicKeySpec(new BigInteger(1, this.publicValue), new BigInteger(1, this.prime), new BigInteger(1, this.generator)));
            } catch (InvalidKeyException e) {
                throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[6], e);
            }

            KeyAgreementCredentials.ServerKeyCredential kaCred = null;
            for (KeyAgreementParameter parameter : chc.peerParameters) {
                if (parameter instanceof KeyAgreementCredentials.ServerKeyCredential) {
                    kaCred = (KeyAgreementCredentials.ServerKeyCredential)parameter;
                    break;
                }
            }

            if (kaCred == null) {
                if (input.hasRemaining()) {
                    throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[2]);
                } else {
                    this.signatureScheme = null;
                    this.signature = null;
                    this.useNamedGroup = false;
                }
            } else {
                this.useNamedGroup = chc.negotiatedProtocol.usesNamedGroups();
                if (this.useNamedGroup) {
                    int schemeId = HandshakeReader.getInt16(input);
                    this.signatureScheme = SignatureScheme.valueOf(schemeId);
                    if (this.signatureScheme == null) {
                        throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[18] + schemeId + STRINGS[5]);
                    }

                    if (!chc.localSupportedSignAlgs.contains(this.signatureScheme)) {
                        throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[28] + this.signatureScheme.name + STRINGS[3]);
                    }
                } else {
                    this.signatureScheme = null;
                }

                this.signature = HandshakeReader.getBytes16(input);

                SignatureProcessor validator;
                if (this.useNamedGroup) {
                    try {
                        validator = this.signatureScheme.getSignatureProcessor(kaCred.key);
                    } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException e) {
                        throw chc.conContext.fatal(AlertType.INTERNAL_ERROR, STRINGS[21] + this.signatureScheme.name, e);
                    }
                } else {
                    try {
                        validator = createSignature(kaCred.key.getAlgorithm(), kaCred.key);
                    } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                        throw chc.conContext.fatal(AlertType.INTERNAL_ERROR, STRINGS[21] + kaCred.key.getAlgorithm(), e);
                    }
                }

                try {
                    updateSignature(validator, chc.clientRandom.randomBytes, chc.serverRandom.randomBytes);
                    if (!validator.verify(this.signature)) {
                        throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[12]);
                    }
                } catch (SignatureException e) {
                    throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[30], e);
                }

            }
        }

        @Override
        public HandshakeType getType() {
            return HandshakeType.SERVER_KEY_EXCHANGE;
        }

        @Override
        public int messageLength() {
            int sigLen = 0;
            if (this.signature != null) {
                sigLen = 2 + this.signature.length;
                if (this.useNamedGroup) {
                    sigLen += SignatureScheme.sizeInRecord();
                }
            }

            return 6 + this.prime.length + this.generator.length + this.publicValue.length + sigLen;
        }

        @Override
        public void send(HandshakeOutputStream handshakeOutput) throws IOException {
            handshakeOutput.putBytes16(this.prime);
            handshakeOutput.putBytes16(this.generator);
            handshakeOutput.putBytes16(this.publicValue);
            if (this.signature == null) {
                return;
            }

            if (this.useNamedGroup) {
                handshakeOutput.putInt16(this.signatureScheme.id);
            }

            handshakeOutput.putBytes16(this.signature);
        }

        @Override
        public String toString() {
            MessageFormat messageFormat;
            Object[] messageFields;
            HexDumpEncoder hexEncoder;
            if (this.signature == null) {
                messageFormat = new MessageFormat(STRINGS[15], Locale.ENGLISH);
                hexEncoder = new HexDumpEncoder();
                messageFields = new Object[]{BytesUtil.indent(hexEncoder.encodeBuffer(this.prime), STRINGS[17]), BytesUtil.indent(hexEncoder.encodeBuffer(this.generator), STRINGS[0]), BytesUtil.indent(hexEncoder.encodeBuffer(this.publicValue), STRINGS[0])};
            } else if (this.useNamedGroup) {
                messageFormat = new MessageFormat(STRINGS[27], Locale.ENGLISH);
                hexEncoder = new HexDumpEncoder();
                messageFields = new Object[]{BytesUtil.indent(hexEncoder.encodeBuffer(this.prime), STRINGS[0]), BytesUtil.indent(hexEncoder.encodeBuffer(this.generator), STRINGS[0]), BytesUtil.indent(hexEncoder.encodeBuffer(this.publicValue), STRINGS[0]), this.signatureScheme.name, BytesUtil.indent(hexEncoder.encodeBuffer(this.signature), STRINGS[0])};
            } else {
                messageFormat = new MessageFormat(STRINGS[29], Locale.ENGLISH);
                hexEncoder = new HexDumpEncoder();
                messageFields = new Object[]{BytesUtil.indent(hexEncoder.encodeBuffer(this.prime), STRINGS[0]), BytesUtil.indent(hexEncoder.encodeBuffer(this.generator), STRINGS[0]), BytesUtil.indent(hexEncoder.encodeBuffer(this.publicValue), STRINGS[0]), BytesUtil.indent(hexEncoder.encodeBuffer(this.signature), STRINGS[23])};
            }

            return messageFormat.format(messageFields);
        }

        private static SignatureProcessor createSignature(String keyAlgorithm, Key key) throws NoSuchAlgorithmException, InvalidKeyException {
            SignatureProcessor signer;
            if (keyAlgorithm.equals(STRINGS[11])) {
                signer = new SignatureProcessor(STRINGS[9]);
            } else if (keyAlgorithm.equals(STRINGS[16])) {
                signer = new SignatureProcessor(STRINGS[14]);
            } else {
                throw new NoSuchAlgorithmException(STRINGS[1] + keyAlgorithm);
            }

            if (signer != null) {
                // A public key sets the processor up for verifying, a private key for signing.
                if (key instanceof PublicKey) {
                    signer.initVerify((PublicKey)key);
                    if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[19])) {
                        SSLLogger.fine(STRINGS[7] + signer + STRINGS[8] + signer.getAlgorithm());
                    }
                } else {
                    signer.initSign((PrivateKey)key);
                    if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[26])) {
                        SSLLogger.fine(STRINGS[25] + signer + STRINGS[24] + signer.getAlgorithm());
                    }
                }
            }

            return signer;
        }

        private void updateSignature(SignatureProcessor sp, byte[] clientRandom, byte[] serverRandom) throws SignatureException {
            sp.update(clientRandom);
            sp.update(serverRandom);
            sp.update((byte)(this.prime.length >> 8));
            sp.update((byte)(this.prime.length & 255));
            sp.update(this.prime);
            sp.update((byte)(this.generator.length >> 8));
            sp.update((byte)(this.generator.length & 255));
            sp.update(this.generator);
            sp.update((byte)(this.publicValue.length >> 8));
            sp.update((byte)(this.publicValue.length & 255));
            sp.update(this.publicValue);
        }
     }

     static final class DHServerKeyExchangeConsumer implements HandshakeConsumer {
        private static final String[] STRINGS;

        // Decodes the string table of this class.
        static {
            String[] decoded = new String[5];
            int count = 0;
            String[] encodedParts = {"r w\u001f\u001ceyUo]$,(OT=o\t\u001bCyH\na\u000f\u0001irV*9\u0004\bfxB'x\u0007\f(qT<j\r\u000em\rB<u@\u0001irU<q\r\u0002m\u0002u\u0007", "\u0010B\u000eboJ\u0010<Y[in\u0004\u001b!L\u000fk+.6\u0003X\u0019bb\t56TC\u0017e[]n\u0018\b6_0kr/\u00060E\u001a`l\u000f^7B\u001e}+\u0004\u0011'\r\u0018af\u001a\u0012*\r\fg\u007f\u0002^'E\u001e.j\u0006\u0019<_\u0012zc\u0007^0B\u0015}\u007f\u0018\u001f:C\u000f}"};
            int[] firstLengths = {'0', '\u001e'};
            int[] partKeys = {40, 74};
            int[] mask = {25, 103, 49, 68, 65, 32, 52};
            for (int part = 0; part < encodedParts.length; part++) {
                String encoded = encodedParts[part];
                int chunkLength = firstLengths[part];
                int start = 0;
                while (true) {
                    char[] chars = encoded.substring(start, start + chunkLength).toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        chars[j] = (char) (chars[j] ^ (partKeys[part] ^ mask[j % 7]));
                    }
                    decoded[count++] = new String(chars).intern();
                    start += chunkLength;
                    if (start >= encoded.length()) {
                        break;
                    }
                    chunkLength = encoded.charAt(start);
                    start++;
                }
            }
            STRINGS = decoded;
        }

         private DHServerKeyExchangeConsumer() {
         }

        @Override
        public void consume(ConnectionContext context, ByteBuffer message) throws IOException {
            ClientHandshakeContext chc = (ClientHandshakeContext)context;
            DHServerKeyExchangeMessage skem = new DHServerKeyExchangeMessage(chc, message);
            if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[1])) {
                SSLLogger.fine(STRINGS[0], skem);
            }

            DHPublicKey publicKey;
            try {
                DHPublicKeySpec spec = new DHPublicKeySpec(new BigInteger(1, skem.publicValue), new BigInteger(1, skem.prime), new BigInteger(1, skem.generator));
                publicKey = (DHPublicKey)CryptoFactory.getKeyFactoryForCurve(STRINGS[2], spec.getP().bitLength()).generatePublic(spec);
            } catch (GeneralSecurityException e) {
                throw chc.conContext.fatal(AlertType.INSUFFICIENT_SECURITY, STRINGS[3], e);
            }

            if (!chc.algorithmConstraints.permits(EnumSet.of(CryptoPrimitive.KEY_AGREEMENT), publicKey)) {
                throw chc.conContext.fatal(AlertType.INSUFFICIENT_SECURITY, STRINGS[4]);
            } else {
                DHParamHolder dhPH = DHParamHolder.fromParams(publicKey.getParams());
                chc.peerParameters.add(new KeyCredentials.DHKeyCredential(publicKey, dhPH));
            }
        }
     }
}
