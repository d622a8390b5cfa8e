package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

final class SignatureAlgorithmsCertHandlers {
    static final HandshakeProducer chSignatureAlgorithmsCertProducer = new ChSignatureAlgorithmsCertProducer();

    static final SSLExtension.ExtensionConsumer chSignatureAlgorithmsCertConsumer = new ChSignatureAlgorithmsCertConsumer();

    static final PostHandshakeConsumer certificateRequestHandler = new CertificateRequestHandler();

    static final HandshakeProducer crSignatureAlgorithmsCertProducer = new CrSignatureAlgorithmsCertProducer();

    static final SSLExtension.ExtensionConsumer crSignatureAlgorithmsCertConsumer = new CrSignatureAlgorithmsCertConsumer();

    static final PostHandshakeConsumer crSignatureAlgorithmsCertHandler = new CrSignatureAlgorithmsCertHandler();

    static final MessageStringifier signatureAlgorithmsCertStringifier = new SignatureAlgorithmsCertStringifier();

    private static final class ChSignatureAlgorithmsCertConsumer implements SSLExtension.ExtensionConsumer {
        private static final String[] decodedStrings;

        // Decodes the encoded logging strings.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "'F\u001c\u0005\u00073^\u001bO\u0013\u001c\u0014?\u0012\u000fC\u001e\u000fU%\u0017\tO\u0013\u001e\u0000$\u001b1@\u001e\r\u001a$\u0017\u001aI\u001f\u0019*5\u001b\u001cUR\u000f\r\"\u001b\u0000R\u001b\u0005\u001b\r\u001dR\u001eF\u001d7\u0010\nR\u001a\u000b\u001e3";
            int encodedLength = encoded.length();
            char chunkLength = '6';
            int position = -1;
            while (true) {
                position++;
                char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 99;
                            break;
                        case 1:
                            mask = 44;
                            break;
                        case 2:
                            mask = 127;
                            break;
                        case 3:
                            mask = 103;
                            break;
                        case 4:
                            mask = 120;
                            break;
                        case 5:
                            mask = 91;
                            break;
                        default:
                            mask = 115;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (13 ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                } else {
                    break;
                }
            }
            decodedStrings = decoded;
        }

        @Override
        public void consume(ConnectionContext consumerContext, HandshakeType.HandshakeMessage message, ByteBuffer buffer) throws IOException {
            ServerHandshakeContext chc = (ServerHandshakeContext) consumerContext;
            if (!chc.sslConfig.isAvailable(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT)) {
                if (SSLLogger.isOn) {
                    if (SSLLogger.isOn(decodedStrings[1])) {
                        SSLLogger.fine(decodedStrings[0]);
                    }
                }
                return;
            }
            SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec certSignAlgs;
            try {
                certSignAlgs = new SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec(buffer);
            } catch (IOException ioe) {
                throw chc.conContext.fatal(AlertType.UNEXPECTED_MESSAGE, ioe);
            }
            chc.handshakeExtensions.put(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT, certSignAlgs);
        }
    }

    private static final class ChSignatureAlgorithmsCertProducer implements HandshakeProducer {
        private static final String[] decodedStrings;

        // Decodes the encoded logging strings.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "R\u00101!fm\bx\n&hxxGo\u0016\"owk\u0012n\u001a\u001a`zx\bn\u00161i{l8\u007f\u001a7u6v\t<<)hsq\u0013T\u001a)my\ro\f)-~~\tx\f-`}z";
            int encodedLength = encoded.length();
            char chunkLength = '6';
            int position = -1;
            while (true) {
                position++;
                char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 77;
                            break;
                        case 1:
                            mask = 46;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 80;
                            break;
                        case 4:
                            mask = 71;
                            break;
                        case 5:
                            mask = 78;
                            break;
                        default:
                            mask = 54;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (81 ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                } else {
                    break;
                }
            }
            decodedStrings = decoded;
        }

        @Override
        public byte[] produce(ConnectionContext context, HandshakeType.HandshakeMessage message) throws IOException {
            ClientHandshakeContext shc = (ClientHandshakeContext) context;
            if (!shc.sslConfig.isAvailable(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT)) {
                if (!SSLLogger.isOn) {
                    return null;
                }
                if (!SSLLogger.isOn(decodedStrings[1])) {
                    return null;
                }
                SSLLogger.fine(decodedStrings[0]);
                return null;
            }
            SignatureScheme.updateLocalSupportedSchemes(shc);
            int vectorLen = SignatureScheme.sizeInRecord() * shc.localSupportedSignAlgs.size();
            byte[] extData = new byte[vectorLen + 2];
            ByteBuffer m = ByteBuffer.wrap(extData);
            BufferWriter.putInt16(m, vectorLen);
            for (SignatureScheme ss : shc.localSupportedSignAlgs) {
                BufferWriter.putInt16(m, ss.id);
            }

            shc.handshakeExtensions.put(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT, new SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec(shc.localSupportedSignAlgs));
            return extData;
        }
    }

    private static final class CertificateRequestHandler implements PostHandshakeConsumer {
        @Override
        public void consume(ConnectionContext context, HandshakeType.HandshakeMessage message) throws IOException {
            ServerHandshakeContext chc = (ServerHandshakeContext) context;

            SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec certRequestSignSchemes = (SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec) chc.handshakeExtensions.get(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT);

            if (certRequestSignSchemes == null) {
                return;
            }

            List<SignatureScheme> signatureSchemes = SignatureScheme.getSupportedAlgorithms(chc.sslConfig, chc.algorithmConstraints, chc.negotiatedProtocol, certRequestSignSchemes.signatureSchemes, SignatureScheme.CERTIFICATE_SCOPE);
            chc.peerRequestedCertSignSchemes = signatureSchemes;
            chc.handshakeSession.setPeerSupportedSignatureAlgorithms(signatureSchemes);

            if (chc.isResumption) {
                return;
            }

            if (!chc.negotiatedProtocol.useTLS13PlusSpec()) {
                return;
            }

            if (chc.sslConfig.clientAuthType != ClientAuthType.CLIENT_AUTH_NONE) {
                chc.handshakeProducers.putIfAbsent(HandshakeType.CERTIFICATE_REQUEST.id, HandshakeType.CERTIFICATE_REQUEST);
            }

            chc.handshakeProducers.put(HandshakeType.CERTIFICATE.id, HandshakeType.CERTIFICATE);
            chc.handshakeProducers.putIfAbsent(HandshakeType.CERTIFICATE_VERIFY.id, HandshakeType.CERTIFICATE_VERIFY);
        }
    }

    private static final class CrSignatureAlgorithmsCertConsumer implements SSLExtension.ExtensionConsumer {
        private static final String[] decodedStrings;

        // Decodes the encoded logging strings.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "Ln.71\u0019Dpg!.\"\u0015\bdk,=c\u000f\rbg!,6\u000e\u0001Zh,?,\u000e\rqa-+\u001c\u001f\u0001w}`=;\b\u0001kz)7-\rvz,t+\u001d\naz(9(\u0019";
            int encodedLength = encoded.length();
            char chunkLength = '6';
            int position = -1;
            while (true) {
                position++;
                char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 39;
                            break;
                        case 1:
                            mask = 43;
                            break;
                        case 2:
                            mask = 98;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 97;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 70;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (34 ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                } else {
                    break;
                }
            }
            decodedStrings = decoded;
        }

        @Override
        public void consume(ConnectionContext consumerContext, HandshakeType.HandshakeMessage message, ByteBuffer buffer) throws IOException {
            ClientHandshakeContext shc = (ClientHandshakeContext) consumerContext;

            if (!shc.sslConfig.isAvailable(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT)) {
                if (SSLLogger.isOn) {
                    if (SSLLogger.isOn(decodedStrings[1])) {
                        SSLLogger.fine(decodedStrings[0]);
                    }
                }
                return;
            }

            SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec certSignAlgs;
            try {
                certSignAlgs = new SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec(buffer);
            } catch (IOException ioe) {
                throw shc.conContext.fatal(AlertType.UNEXPECTED_MESSAGE, ioe);
            }

            shc.handshakeExtensions.put(SSLExtension.CR_SIGNATURE_ALGORITHMS_CERT, certSignAlgs);
        }
    }

    private static final class CrSignatureAlgorithmsCertProducer implements HandshakeProducer {
        private static final String[] decodedStrings;

        // Decodes the encoded logging strings.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "g:\u001d/6RBH!H.:jME2R.6ADD&b?:GX\t<S|+]I\t\u0016X.+\\J@6\\(:gIX X/+\rZ&Qp7TBM&U=4P";
            int encodedLength = encoded.length();
            char chunkLength = '6';
            int position = -1;
            while (true) {
                position++;
                char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 75;
                            break;
                        case 1:
                            mask = 55;
                            break;
                        case 2:
                            mask = 95;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 61;
                            break;
                        case 5:
                            mask = 87;
                            break;
                        default:
                            mask = 78;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (98 ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                } else {
                    break;
                }
            }
            decodedStrings = decoded;
        }

        @Override
        public byte[] produce(ConnectionContext context, HandshakeType.HandshakeMessage message) throws IOException {
            ServerHandshakeContext chc = (ServerHandshakeContext) context;

            if (!chc.sslConfig.isAvailable(SSLExtension.CH_SIGNATURE_ALGORITHMS_CERT)) {
                if (!SSLLogger.isOn) {
                    return null;
                }
                if (!SSLLogger.isOn(decodedStrings[1])) {
                    return null;
                }
                SSLLogger.fine(decodedStrings[0]);
                return null;
            }
            int vectorLen = SignatureScheme.sizeInRecord() * chc.localSupportedSignAlgs.size();
            byte[] extData = new byte[vectorLen + 2];
            ByteBuffer m = ByteBuffer.wrap(extData);
            BufferWriter.putInt16(m, vectorLen);
            for (SignatureScheme ss : chc.localSupportedSignAlgs) {
                BufferWriter.putInt16(m, ss.id);
            }

            chc.handshakeExtensions.put(SSLExtension.CR_SIGNATURE_ALGORITHMS_CERT, new SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec(chc.localSupportedSignAlgs));
            return extData;
        }
    }

    private static final class CrSignatureAlgorithmsCertHandler implements PostHandshakeConsumer {
        @Override
        public void consume(ConnectionContext context, HandshakeType.HandshakeMessage message) throws IOException {
            ClientHandshakeContext shc = (ClientHandshakeContext) context;

            SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec certRequestSignSchemes = (SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec) shc.handshakeExtensions.get(SSLExtension.CR_SIGNATURE_ALGORITHMS_CERT);
            if (certRequestSignSchemes == null) {
                return;
            }

            List<SignatureScheme> signatureSchemes = SignatureScheme.getSupportedAlgorithms(shc.sslConfig, shc.algorithmConstraints, shc.negotiatedProtocol, certRequestSignSchemes.signatureSchemes, SignatureScheme.CERTIFICATE_SCOPE);
            shc.peerRequestedCertSignSchemes = signatureSchemes;
            shc.handshakeSession.setPeerSupportedSignatureAlgorithms(signatureSchemes);
        }
    }

    private static final class SignatureAlgorithmsCertStringifier implements MessageStringifier {
        @Override
        public String stringify(ByteBuffer buffer) {
            try {
                SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec spec = new SignatureAlgorithmsExtensions.SignatureAlgorithmsCertSpec(buffer);
                return spec.toString();
            } catch (IOException e) {
                return e.getMessage();
            }
        }
    }
}
