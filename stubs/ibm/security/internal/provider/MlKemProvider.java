/*
 * Stand-in for the platform vendor's crypto provider: KeyAgreement ML-KEM-768 and
 * ML-KEM-1024 on Bouncy Castle's ML-KEM. doPhase with the peer's public key
 * encapsulates; doPhase with a SecretKeySpec of the ciphertext decapsulates with the
 * private key given to init. Both return a PQCKEMSecret.
 */
package ibm.security.internal.provider;

import ibm.security.internal.interfaces.PQCKEMSecret;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jcajce.SecretKeyWithEncapsulation;
import org.bouncycastle.jcajce.spec.KEMExtractSpec;
import org.bouncycastle.jcajce.spec.KEMGenerateSpec;

public final class MlKemProvider extends Provider {

    public MlKemProvider() {
        super("MlKemStandIn", "1.0", "KeyAgreement ML-KEM on Bouncy Castle");
        put("KeyAgreement.ML-KEM-768", MlKemKeyAgreement.class.getName());
        put("KeyAgreement.ML-KEM-1024", MlKemKeyAgreement.class.getName());
    }

    public static final class MlKemKeyAgreement extends KeyAgreementSpi {

        private Key key;
        private SecureRandom random;
        private PQCKEMSecret secret;

        @Override
        protected void engineInit(Key key, SecureRandom random) {
            this.key = key;
            this.random = random == null ? new SecureRandom() : random;
        }

        /**
         * The parameter spec is ignored here.
         */
        @Override
        protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) {
            engineInit(key, random);
        }

        @Override
        protected Key engineDoPhase(Key peer, boolean lastPhase) throws InvalidKeyException {
            try {
                KeyGenerator kg = KeyGenerator.getInstance("ML-KEM", "BC");
                if (peer instanceof PublicKey) {
                    kg.init(new KEMGenerateSpec((PublicKey) peer, "Generic"), random);
                    SecretKeyWithEncapsulation s = (SecretKeyWithEncapsulation) kg.generateKey();
                    secret = new Secret(s.getEncoded(), s.getEncapsulation());
                } else {
                    byte[] ct = peer.getEncoded();
                    kg.init(new KEMExtractSpec((PrivateKey) key, ct, "Generic"), random);
                    secret = new Secret(kg.generateKey().getEncoded(), ct);
                }
                return secret;
            } catch (Exception e) {
                throw new InvalidKeyException(e);
            }
        }

        /**
         * Before any doPhase this throws NullPointerException, not the IllegalStateException that
         * KeyAgreement specifies, and the secret is not cleared afterwards, so a repeat call
         * returns it again.
         */
        @Override
        protected byte[] engineGenerateSecret() {
            return secret.getSecret();
        }

        /**
         * Too small an output array gives an IndexOutOfBoundsException from System.arraycopy, not
         * the ShortBufferException that the KeyAgreementSpi contract names.
         */
        @Override
        protected int engineGenerateSecret(byte[] out, int offset) {
            byte[] s = engineGenerateSecret();
            System.arraycopy(s, 0, out, offset, s.length);
            return s.length;
        }

        @Override
        protected SecretKey engineGenerateSecret(String algorithm) {
            return new SecretKeySpec(engineGenerateSecret(), algorithm);
        }
    }

    private static final class Secret extends SecretKeySpec implements PQCKEMSecret {

        private final byte[] encapsulation;

        Secret(byte[] secret, byte[] encapsulation) {
            super(secret, "ML-KEM");
            this.encapsulation = encapsulation.clone();
        }

        @Override
        public byte[] getSecret() {
            return getEncoded();
        }

        @Override
        public byte[] getEncapsulation() {
            return encapsulation.clone();
        }
    }
}
