/*
 * Checks that CryptoFactory returns objects from the expected platform providers and answers
 * group, curve and key size queries. It also checks that an unknown digest, or a provider setting
 * that names no installed provider, gives an error naming what was asked for. The provider setting
 * is read only once, so that case relaunches this class in a child java process with the property
 * on its command line. There, main asks for one signature and prints either the error message or
 * "no error" for the parent to read.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CryptoFactoryTest {
    // Runs in a child JVM: the provider setting is read once, when ProviderSettings loads.
    public static void main(String[] args) throws Exception {
        // The error is printed rather than thrown, so the child still exits with status 0; the
        // parent treats any other status as a crash and reads the message from the output.
        try {
            CryptoFactory.getSignature("SHA256withRSA");
            System.out.println("no error");
        } catch (RuntimeException e) {
            System.out.println(e.getMessage());
        }
    }

    @Test
    void platformServesObjectsGroupsCurvesAndKeySizes() throws Exception {
        // These names assume no provider property is set in this JVM, so each service comes from
        // the platform provider that serves that algorithm.
        assertEquals("SunRsaSign", CryptoFactory.getSignature("SHA256withRSA").getProvider().getName());
        assertEquals("SunJCE", CryptoFactory.getKeyAgreement("DiffieHellman").getProvider().getName());
        assertEquals("SunJCE", CryptoFactory.getMac("HmacSHA256").getProvider().getName());
        assertEquals("SUN", CryptoFactory.getMessageDigest("SHA-256").getProvider().getName());
        assertEquals("SUN", CryptoFactory.getSecureRandom().getProvider().getName());

        assertTrue(CryptoFactory.isSupportedGroup("ffdhe2048"));
        // A name one digit away from a known group must still be refused.
        assertFalse(CryptoFactory.isSupportedGroup("ffdhe2049"));
        assertEquals("SunJCE", CryptoFactory.getKeyFactoryForCurve("DiffieHellman", 2048).getProvider().getName());
        assertTrue(CryptoFactory.isCurveSupported("secp256r1"));
        assertFalse(CryptoFactory.isCurveSupported("secp999r1"));

        KeyPairGenerator kpg = CryptoFactory.getKeyPairGenerator("RSA");
        // getKeySize must report the modulus length the generator was set to, 1024 bits here.
        kpg.initialize(1024);
        assertEquals(1024, CryptoFactory.getKeySize(kpg.generateKeyPair().getPublic()));
    }

    @Test
    void unknownDigestOrMissingProviderGivesCodedError() throws Exception {
        RuntimeException e = assertThrows(RuntimeException.class, () -> CryptoFactory.getMessageDigest("NoSuchDigest"));
        assertTrue(e.getMessage().contains("NoSuchDigest"), e.getMessage());

        // The child uses the same java binary and class path, plus the module flags held in
        // test.exports, split on spaces.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        cmd.addAll(Arrays.asList(System.getProperty("test.exports").split(" ")));
        // The provider property names a provider that is not installed, so the signature request
        // in main must fail.
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"),
                "-Dcom.ibm.jsse2.cryptoProvider=NoSuchProv", CryptoFactoryTest.class.getName()));
        // Standard error is merged into the output, so the message is captured whichever stream it
        // is written to.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        // The message must name both the missing provider and the algorithm that was requested.
        assertTrue(out.contains("NoSuchProv") && out.contains("SHA256withRSA"), out);
    }
}
