/*
 * Holds the signature_algorithms_cert list as raw 16-bit ids, built either from this side's
 * schemes for sending or from a received body. Ids are kept even when no known scheme matches, so
 * toString can still show them.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.StringJoiner;

import javax.net.ssl.SSLProtocolException;

// The bodies of the signature algorithm extensions.
final class SignatureAlgorithmsExtensions {
    private SignatureAlgorithmsExtensions() {
    }

    // The signature_algorithms_cert extension: the ids of the schemes a side accepts for certificates.
    static final class SignatureAlgorithmsCertSpec {
        final int[] signatureSchemes;

        /**
         * Copies the ids in list order; duplicates are kept as given.
         */
        SignatureAlgorithmsCertSpec(List<SignatureScheme> schemes) {
            signatureSchemes = new int[schemes.size()];
            for (int i = 0; i < signatureSchemes.length; i++) {
                signatureSchemes[i] = schemes.get(i).id;
            }
        }

        // A 16-bit length, then the 16-bit scheme ids.
        SignatureAlgorithmsCertSpec(ByteBuffer buffer) throws IOException {
            byte[] ids = HandshakeReader.getBytes16(buffer);
            // Rejects an empty list, an odd byte count that would split an id, and any bytes left
            // after the list.
            if (ids.length == 0 || ids.length % 2 != 0 || buffer.hasRemaining()) {
                throw new SSLProtocolException("Invalid signature_algorithms_cert: incorrect list length");
            }
            signatureSchemes = new int[ids.length / 2];
            for (int i = 0; i < signatureSchemes.length; i++) {
                // Pairs are big-endian: bytes 0x04 0x03 give 0x0403.
                signatureSchemes[i] = ((ids[2 * i] & 0xFF) << 8) | (ids[2 * i + 1] & 0xFF);
            }
        }

        @Override
        public String toString() {
            StringJoiner names = new StringJoiner(", ", "\"signature schemes\": [", "]");
            for (int id : signatureSchemes) {
                SignatureScheme ss = SignatureScheme.valueOf(id);
                names.add(ss != null ? ss.name : "unknown (0x" + Integer.toHexString(id) + ")");
            }
            return names.toString();
        }
    }
}
