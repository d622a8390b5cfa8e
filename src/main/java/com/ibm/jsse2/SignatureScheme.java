package com.ibm.jsse2;

import java.security.AlgorithmConstraints;
import java.security.CryptoPrimitive;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The TLS signature schemes: id, name, the signature algorithm and the key algorithm it signs with.
enum SignatureScheme {
    ECDSA_SECP256R1_SHA256(0x0403, "ecdsa_secp256r1_sha256", "SHA256withECDSA", "EC", null),
    ECDSA_SECP384R1_SHA384(0x0503, "ecdsa_secp384r1_sha384", "SHA384withECDSA", "EC", null),
    ECDSA_SECP521R1_SHA512(0x0603, "ecdsa_secp521r1_sha512", "SHA512withECDSA", "EC", null),
    ED25519(0x0807, "ed25519", "Ed25519", "EdDSA", null),
    RSA_PSS_RSAE_SHA256(0x0804, "rsa_pss_rsae_sha256", "RSASSA-PSS", "RSA",
            new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1)),
    RSA_PSS_RSAE_SHA384(0x0805, "rsa_pss_rsae_sha384", "RSASSA-PSS", "RSA",
            new PSSParameterSpec("SHA-384", "MGF1", MGF1ParameterSpec.SHA384, 48, 1)),
    RSA_PSS_RSAE_SHA512(0x0806, "rsa_pss_rsae_sha512", "RSASSA-PSS", "RSA",
            new PSSParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, 64, 1)),
    RSA_PKCS1_SHA256(0x0401, "rsa_pkcs1_sha256", "SHA256withRSA", "RSA", null),
    RSA_PKCS1_SHA384(0x0501, "rsa_pkcs1_sha384", "SHA384withRSA", "RSA", null),
    RSA_PKCS1_SHA512(0x0601, "rsa_pkcs1_sha512", "SHA512withRSA", "RSA", null),
    DSA_SHA256(0x0402, "dsa_sha256", "SHA256withDSA", "DSA", null),
    ECDSA_SHA1(0x0203, "ecdsa_sha1", "SHA1withECDSA", "EC", null),
    RSA_PKCS1_SHA1(0x0201, "rsa_pkcs1_sha1", "SHA1withRSA", "RSA", null),
    DSA_SHA1(0x0202, "dsa_sha1", "SHA1withDSA", "DSA", null);

    final int id;
    final String name;
    private final String algorithm;
    private final String keyAlgorithm;
    private final AlgorithmParameterSpec params;

    SignatureScheme(int id, String name, String algorithm, String keyAlgorithm, AlgorithmParameterSpec params) {
        this.id = id;
        this.name = name;
        this.algorithm = algorithm;
        this.keyAlgorithm = keyAlgorithm;
        this.params = params;
    }

    static SignatureScheme valueOf(int id) {
        for (SignatureScheme ss : values()) {
            if (ss.id == id) {
                return ss;
            }
        }
        return null;
    }

    // The bytes of a scheme id on the wire.
    static int sizeInRecord() {
        return 2;
    }

    // A processor that signs with a private key or verifies with a public key.
    SignatureProcessor getSignatureProcessor(Key key)
            throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        SignatureProcessor sp = new SignatureProcessor(algorithm);
        if (params != null) {
            sp.setParameter(params);
        }
        if (key instanceof PublicKey) {
            sp.initVerify((PublicKey)key);
        } else {
            sp.initSign((PrivateKey)key);
        }
        return sp;
    }

    // The first scheme the peer offers that the constraints allow and that signs with the key, with its signer.
    static Map.Entry<SignatureScheme, SignatureProcessor> selectSignatureScheme(AlgorithmConstraints constraints,
            List<SignatureScheme> peerSchemes, KeyAgreementCredentials.ClientKeyCredential credential,
            ProtocolVersion protocol) {
        for (SignatureScheme ss : peerSchemes) {
            if (ss.keyAlgorithm.equals(credential.key.getAlgorithm())
                    && constraints.permits(EnumSet.of(CryptoPrimitive.SIGNATURE), ss.algorithm, null)) {
                try {
                    return new AbstractMap.SimpleImmutableEntry<>(ss, ss.getSignatureProcessor(credential.key));
                } catch (GeneralSecurityException e) {
                    // not usable with this key: try the next
                }
            }
        }
        return null;
    }

    // The scope the constraints check a certificate's signature scheme in.
    static final Set<CryptoPrimitive> CERTIFICATE_SCOPE = EnumSet.of(CryptoPrimitive.SIGNATURE);

    // Sets the side's own schemes for certificates: those its constraints and the protocol (once negotiated) allow.
    static void updateLocalSupportedSchemes(HandshakeContext context) {
        SignatureScheme[] all = values();
        int[] ids = new int[all.length];
        for (int i = 0; i < all.length; i++) {
            ids[i] = all[i].id;
        }
        context.localSupportedSignAlgs = getSupportedAlgorithms(context.sslConfig,
                context.algorithmConstraints, context.negotiatedProtocol, ids, CERTIFICATE_SCOPE);
    }

    // The known schemes the ids name that the protocol and the constraints allow, in the order of the ids.
    static List<SignatureScheme> getSupportedAlgorithms(SSLConfiguration config, AlgorithmConstraints constraints,
            ProtocolVersion protocol, int[] ids, Set<CryptoPrimitive> scope) {
        List<SignatureScheme> schemes = new ArrayList<>();
        for (int id : ids) {
            SignatureScheme ss = valueOf(id);
            if (ss != null && !schemes.contains(ss) && (protocol == null || ss.isAllowed(protocol))
                    && constraints.permits(scope, ss.algorithm, null)) {
                schemes.add(ss);
            }
        }
        return schemes;
    }

    // Schemes exist from TLS 1.2 on; TLS 1.3 has no DSA.
    private boolean isAllowed(ProtocolVersion protocol) {
        return protocol.usesNamedGroups() && !(protocol.useTLS13PlusSpec() && keyAlgorithm.equals("DSA"));
    }
}
