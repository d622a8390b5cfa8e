/*
 * Builds the elliptic-curve half of a hybrid key share for one named group. MlKemKeyExchange
 * generates this side's key pair on the curve named by the group and turns its public point into
 * bytes. MlKemKeyShare goes the other way, turning the peer's bytes back into a public key on the
 * same curve. Both report the group they were made for, so a caller can pair the local and peer
 * shares.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;

// The classical key shares of the ML-KEM hybrids on NIST curves: an uncompressed point
final class MlKemKeyShares {

    static final class MlKemKeyExchange implements LocalKeyShare {
        private final DHParamHolder group;
        private final KeyPair keyPair;

        /**
         * The group's name must name a curve the EC generator knows; otherwise initialize throws
         * and no share is made.
         */
        MlKemKeyExchange(DHParamHolder group, SecureRandom random) throws GeneralSecurityException {
            KeyPairGenerator kpg = CryptoFactory.getKeyPairGenerator("EC");
            kpg.initialize(new ECGenParameterSpec(group.name), random);
            this.keyPair = kpg.generateKeyPair();
            this.group = group;
        }

        @Override
        public byte[] encodeKeyShare() {
            ECPublicKey key = (ECPublicKey) keyPair.getPublic();
            // The point is encoded on the curve taken from the key's own parameters, so it matches
            // the curve chosen at construction.
            return CryptoFactory.encodePoint(key.getW(), key.getParams().getCurve());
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

    static final class MlKemKeyShare implements KeyShare {
        private final DHParamHolder group;
        private final PublicKey publicKey;

        /**
         * Private, so decodeKeyShare is the only way in and every instance holds a key that
         * decoded.
         */
        private MlKemKeyShare(DHParamHolder group, PublicKey publicKey) {
            this.group = group;
            this.publicKey = publicKey;
        }

        static MlKemKeyShare decodeKeyShare(DHParamHolder group, byte[] encoded)
                throws IOException, GeneralSecurityException {
            ECParameterSpec spec = CryptoFactory.getNamedCurveSpec(group.name);
            // Errors from decodePoint or generatePublic propagate to the caller, and no share is
            // returned.
            ECPublicKeySpec keySpec = new ECPublicKeySpec(CryptoFactory.decodePoint(encoded, spec.getCurve()), spec);
            return new MlKemKeyShare(group, CryptoFactory.getKeyFactory("EC").generatePublic(keySpec));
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
