/*
 * Stand-in for the platform vendor's ML-KEM secret: the shared secret of a KEM
 * together with its encapsulation (the ciphertext sent to the peer).
 */
package ibm.security.internal.interfaces;

import javax.crypto.SecretKey;

public interface PQCKEMSecret extends SecretKey {

    byte[] getSecret();

    byte[] getEncapsulation();
}
