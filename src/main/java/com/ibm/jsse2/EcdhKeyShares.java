/*
 * Makes this side's X25519 key pair and its 32-byte share, and turns a peer's share back into a
 * public key through the XDH key factory. Encoding and decoding mirror each other: byte i carries
 * bits 8i to 8i+7 of the u-coordinate.
 */
package com.ibm.jsse2;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;

// Key shares of the X25519 group: the u-coordinate, 32 bytes little-endian (RFC 7748)
final class EcdhKeyShares {

    private static final int LENGTH = 32;

    static final class EcdhKeyExchange implements LocalKeyShare {
        private final DHParamHolder group;
        private final KeyPair keyPair;

        EcdhKeyExchange(DHParamHolder group, SecureRandom random) throws GeneralSecurityException {
            // The key pair is always X25519; the group field only labels the share for getGroup.
            KeyPairGenerator kpg = CryptoFactory.getKeyPairGenerator("XDH");
            kpg.initialize(NamedParameterSpec.X25519, random);
            this.keyPair = kpg.generateKeyPair();
            this.group = group;
        }

        @Override
        public byte[] encodeKeyShare() {
            BigInteger u = ((XECPublicKey) keyPair.getPublic()).getU();
            byte[] encoded = new byte[LENGTH];
            // byteValue keeps the low 8 bits of each shift, so u = 0x0102 gives encoded[0] = 0x02
            // and encoded[1] = 0x01, with zeros after.
            for (int i = 0; i < LENGTH; i++) {
                encoded[i] = u.shiftRight(8 * i).byteValue();
            }
            return encoded;
        }

        @Override
        public PublicKey getPublicKey() {
            return keyPair.getPublic();
        }

        @Override
        public PrivateKey getPrivateKey() {
            return keyPair.getPrivate();
        }

        @Override
        public DHParamHolder getGroup() {
            return group;
        }
    }

    static final class EcdhKeyShare implements KeyShare {
        private final DHParamHolder group;
        private final PublicKey publicKey;

        private EcdhKeyShare(DHParamHolder group, PublicKey publicKey) {
            this.group = group;
            this.publicKey = publicKey;
        }

        static EcdhKeyShare decodeKeyShare(DHParamHolder group, byte[] encoded) throws GeneralSecurityException {
            BigInteger u = BigInteger.ZERO;
            // Reads from the last byte down so the first byte ends up lowest, which undoes
            // encodeKeyShare; the array's length is taken as given.
            for (int i = encoded.length - 1; i >= 0; i--) {
                u = u.shiftLeft(8).or(BigInteger.valueOf(encoded[i] & 0xff));
            }
            // Failures of the key factory reach the caller as GeneralSecurityException.
            PublicKey key = CryptoFactory.getKeyFactory("XDH")
                    .generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, u));
            return new EcdhKeyShare(group, key);
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public DHParamHolder getGroup() {
            return group;
        }
    }
}
