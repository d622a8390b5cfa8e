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
    static final HandshakeConsumer clientKeyExchangeConsumer = new DHClientKeyExchangeConsumer();

     static final class DHServerKeyExchangeProducer implements HandshakeProducer {
        private static final String[] STRINGS;

        // Decodes the string table of this class.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "";
            int encodedLength = ""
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
        private final NamedGroup namedGroup;
        private final byte[] signature;
        private static final String[] STRINGS;

        // Decodes the string table of this class.
        static {
            String[] decoded = new String[31];
            int count = 0;
            String[] encodedParts = {"", ""};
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

            for (ExchangeKey credential : shc.exchangeKeys) {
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

                this.prime = Utilities.toBytes(params.getP());
                this.generator = Utilities.toBytes(params.getG());
                this.publicValue = Utilities.toBytes(publicKey.getY());
                if (ecdhpubKey == null) {
                    this.signature = null;
                    this.namedGroup = null;
                    this.useNamedGroup = false;
                    return;
                }

                this.useNamedGroup = shc.negotiator.usesNamedGroups();
                SignatureProcessor signer;
                if (this.useNamedGroup) {
                    Map.Entry groupAndProcessor = NamedGroup.selectNamedGroup(shc.algorithmConstraints, shc.supportedSignatureSchemes, ecdhpubKey, shc.negotiator);
                    if (groupAndProcessor == null) {
                        throw shc.conContext.fatal(AlertType.INTERNAL_ERROR, STRINGS[4] + ecdhpubKey.key.getAlgorithm() + STRINGS[20]);
                    }

                    this.namedGroup = (NamedGroup)groupAndProcessor.getKey();
                    signer = (SignatureProcessor)groupAndProcessor.getValue();
                } else {
                    this.namedGroup = null;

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
            this.prime = HandshakeReader.readVector(input);
            this.generator = HandshakeReader.readVector(input);
            this.publicValue = HandshakeReader.readVector(input);

            try {
                KeyUtil.validate(new DHPublicKeySpec(new BigInteger(1, this.publicValue), new BigInteger(1, this.prime), new BigInteger(1, this.generator)));
            } catch (InvalidKeyException e) {
                throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[6], e);
            }

            KeyAgreementCredentials.ServerKeyCredential kaCred = null;
            for (KeyAgreementParameter parameter : chc.keyAgreementParameters) {
                if (parameter instanceof KeyAgreementCredentials.ServerKeyCredential) {
                    kaCred = (KeyAgreementCredentials.ServerKeyCredential)parameter;
                    break;
                }
            }

            if (kaCred == null) {
                if (input.hasRemaining()) {
                    throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[2]);
                } else {
                    this.namedGroup = null;
                    this.signature = null;
                    this.useNamedGroup = false;
                }
            } else {
                this.useNamedGroup = chc.negotiator.usesNamedGroups();
                if (this.useNamedGroup) {
                    int namedGroupId = HandshakeReader.readUint16(input);
                    this.namedGroup = NamedGroup.valueOf(namedGroupId);
                    if (this.namedGroup == null) {
                        throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[18] + namedGroupId + STRINGS[5]);
                    }

                    if (!chc.namedGroups.contains(this.namedGroup)) {
                        throw chc.conContext.fatal(AlertType.HANDSHAKE_FAILURE, STRINGS[28] + this.namedGroup.name + STRINGS[3]);
                    }
                } else {
                    this.namedGroup = null;
                }

                this.signature = HandshakeReader.readVector(input);

                SignatureProcessor validator;
                if (this.useNamedGroup) {
                    try {
                        validator = this.namedGroup.getSignatureProcessor(kaCred.key);
                    } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException e) {
                        throw chc.conContext.fatal(AlertType.INTERNAL_ERROR, STRINGS[21] + this.namedGroup.name, e);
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
                    sigLen += NamedGroup.getEncodedSize();
                }
            }

            return 6 + this.prime.length + this.generator.length + this.publicValue.length + sigLen;
        }

        @Override
        public void send(HandshakeOutputStream handshakeOutput) throws IOException {
            handshakeOutput.putVector(this.prime);
            handshakeOutput.putVector(this.generator);
            handshakeOutput.putVector(this.publicValue);
            if (this.signature == null) {
                return;
            }

            if (this.useNamedGroup) {
                handshakeOutput.putUint16(this.namedGroup.id);
            }

            handshakeOutput.putVector(this.signature);
        }

        @Override
        public String toString() {
            MessageFormat messageFormat;
            Object[] messageFields;
            HexDumpEncoder hexEncoder;
            if (this.signature == null) {
                messageFormat = new MessageFormat(STRINGS[15], Locale.ENGLISH);
                hexEncoder = new HexDumpEncoder();
                messageFields = new Object[]{Utilities.indent(hexEncoder.encodeBuffer(this.prime), STRINGS[17]), Utilities.indent(hexEncoder.encodeBuffer(this.generator), STRINGS[0]), Utilities.indent(hexEncoder.encodeBuffer(this.publicValue), STRINGS[0])};
            } else if (this.useNamedGroup) {
                messageFormat = new MessageFormat(STRINGS[27], Locale.ENGLISH);
                hexEncoder = new HexDumpEncoder();
                messageFields = new Object[]{Utilities.indent(hexEncoder.encodeBuffer(this.prime), STRINGS[0]), Utilities.indent(hexEncoder.encodeBuffer(this.generator), STRINGS[0]), Utilities.indent(hexEncoder.encodeBuffer(this.publicValue), STRINGS[0]), this.namedGroup.name, Utilities.indent(hexEncoder.encodeBuffer(this.signature), STRINGS[0])};
            } else {
                messageFormat = new MessageFormat(STRINGS[29], Locale.ENGLISH);
                hexEncoder = new HexDumpEncoder();
                messageFields = new Object[]{Utilities.indent(hexEncoder.encodeBuffer(this.prime), STRINGS[0]), Utilities.indent(hexEncoder.encodeBuffer(this.generator), STRINGS[0]), Utilities.indent(hexEncoder.encodeBuffer(this.publicValue), STRINGS[0]), Utilities.indent(hexEncoder.encodeBuffer(this.signature), STRINGS[23])};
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

     static final class DHClientKeyExchangeConsumer implements HandshakeConsumer {
        private static final String[] STRINGS;

        // Decodes the string table of this class.
        static {
            String[] decoded = new String[5];
            int count = 0;
            String[] encodedParts = {"", ""};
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

         private DHClientKeyExchangeConsumer() {
         }

        @Override
        public void consume(ConnectionContext context, ByteBuffer message) throws IOException {
            ClientHandshakeContext chc = (ClientHandshakeContext)context;
            DHServerKeyExchangeMessage ckem = new DHServerKeyExchangeMessage(chc, message);
            if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[1])) {
                SSLLogger.fine(STRINGS[0], ckem);
            }

            DHPublicKey publicKey;
            try {
                DHPublicKeySpec spec = new DHPublicKeySpec(new BigInteger(1, ckem.publicValue), new BigInteger(1, ckem.prime), new BigInteger(1, ckem.generator));
                publicKey = (DHPublicKey)CryptoFactory.getKeyFactoryForCurve(STRINGS[2], spec.getP().bitLength()).generatePublic(spec);
            } catch (GeneralSecurityException e) {
                throw chc.conContext.fatal(AlertType.INSUFFICIENT_SECURITY, STRINGS[3], e);
            }

            if (!chc.algorithmConstraints.permits(EnumSet.of(CryptoPrimitive.KEY_AGREEMENT), publicKey)) {
                throw chc.conContext.fatal(AlertType.INSUFFICIENT_SECURITY, STRINGS[4]);
            } else {
                DHParamHolder dhPH = DHParamHolder.fromParams(publicKey.getParams());
                chc.keyAgreementParameters.add(new KeyCredentials.DHKeyCredential(publicKey, dhPH));
            }
        }
     }
}
