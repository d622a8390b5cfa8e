/*
 * Tests the SimpleX509 and PKIX key and trust manager factories of KeyTrustProvider against PKCS12
 * stores made with keytool. makeStores builds a CA and several end entries and copies the CA
 * certificate alone into a trust store file. It then removes the CA from the key store, so the CA
 * is trusted only through the trust store. The tests check alias choice by key type and issuer,
 * chain acceptance and rejection, the init parameters each factory refuses, and the default stores
 * taken from javax.net.ssl properties. clearProperties removes those properties after each test,
 * so no setting carries over to the next.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyStoreBuilderParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyAndTrustManagerTest {
    @TempDir
    static Path dir;
    static final char[] PWD = "changeit".toCharArray();
    static final Provider PROVIDER = new KeyTrustProvider();
    static final Principal[] CA = { new X500Principal("CN=CA") };
    /**
     * Both paths are set in makeStores and stay under the shared temporary folder for the whole
     * class.
     */
    static Path keyFile, trustFile;
    static KeyStore keys, trust;

    /**
     * Each call adds one generated key pair to keyFile, with the caller's options after
     * -genkeypair.
     */
    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-keystore", keyFile.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-genkeypair"));
        cmd.addAll(Arrays.asList(args));
        // Keytool's output is discarded, and only a zero exit status is checked.
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    @BeforeAll
    static void makeStores() throws Exception {
        keyFile = dir.resolve("keys.p12");
        trustFile = dir.resolve("trust.p12");
        // bc:c marks the certificate as a CA, so it can sign the entries below.
        keytool("-alias", "ca", "-keyalg", "RSA", "-dname", "CN=CA", "-ext", "bc:c");
        keytool("-alias", "rsa", "-keyalg", "RSA", "-dname", "CN=Rsa", "-signer", "ca");
        keytool("-alias", "ec", "-keyalg", "EC", "-dname", "CN=Ec", "-signer", "ca");
        // This certificate starts two years back and is valid for one day, so it has already
        // expired.
        keytool("-alias", "old", "-keyalg", "EC", "-dname", "CN=Old", "-signer", "ca", "-startdate", "-2y", "-validity", "1");
        // This entry is self-signed and is not issued by the trusted CA.
        keytool("-alias", "alien", "-keyalg", "EC", "-dname", "CN=Alien");
        // This certificate also has the name CN=CA but a different key, so the chain signed by it
        // names the trusted CA as issuer but does not verify against it.
        keytool("-alias", "fake", "-keyalg", "EC", "-dname", "CN=CA", "-ext", "bc:c");
        keytool("-alias", "forged", "-keyalg", "EC", "-dname", "CN=Forged", "-signer", "fake");
        // The store is read from the file after all keytool runs have written to it.
        keys = KeyStore.getInstance(keyFile.toFile(), PWD);
        trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", keys.getCertificate("ca"));
        try (OutputStream out = Files.newOutputStream(trustFile)) {
            trust.store(out, PWD);
        }
        // The CA is removed only after it has been copied into the trust store.
        keys.deleteEntry("ca");
    }

    @AfterEach
    void clearProperties() {
        for (String p : List.of("keyStore", "keyStoreType", "keyStorePassword", "keyStoreProvider", "trustStore", "trustStorePassword"))
            System.clearProperty("javax.net.ssl." + p);
    }

    static X509Certificate[] chain(String alias) throws Exception {
        // The chain is copied into an X509Certificate array, as the trust manager checks require.
        return Arrays.asList(keys.getCertificateChain(alias)).toArray(new X509Certificate[0]);
    }

    static X509KeyManager keyManager(String algorithm, KeyStore ks) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm, PROVIDER);
        kmf.init(ks, PWD);
        return (X509KeyManager) kmf.getKeyManagers()[0];
    }

    static X509TrustManager trustManager(String algorithm, KeyStore ks) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm, PROVIDER);
        tmf.init(ks);
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

    static KeyStoreBuilderParameters builders() {
        // A KeyStore.Builder over the in-memory key store, for the PKIX key manager's parameter
        // form.
        return new KeyStoreBuilderParameters(KeyStore.Builder.newInstance(keys, new KeyStore.PasswordProtection(PWD)));
    }

    static void assertChoices(X509KeyManager km) throws Exception {
        assertEquals("alien", km.chooseServerAlias("EC", null, null));
        // When CN=CA is given as issuer, the EC choice must be ec.
        assertEquals("ec", km.chooseServerAlias("EC", CA, null));
        // Key types are tried in the order given; with no DSA entry, the RSA entry is chosen.
        assertEquals("rsa", km.chooseClientAlias(new String[] { "DSA", "RSA" }, CA, null));
        // No entry is issued by CN=Nobody, so no alias is returned.
        assertNull(km.chooseServerAlias("RSA", new Principal[] { new X500Principal("CN=Nobody") }, null));
        assertEquals("RSA", km.getPrivateKey("rsa").getAlgorithm());
        assertEquals(Arrays.asList(chain("rsa")), Arrays.asList(km.getCertificateChain("rsa")));
    }

    @Test
    void keyManagersChooseAliasByKeyTypeAndIssuer() throws Exception {
        // All three setups must make the same choices: SimpleX509 with a store, PKIX with a store,
        // and PKIX with builder parameters.
        assertChoices(keyManager("SimpleX509", keys));
        assertChoices(keyManager("PKIX", keys));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", PROVIDER);
        kmf.init(builders());
        assertChoices((X509KeyManager) kmf.getKeyManagers()[0]);
    }

    @Test
    void trustManagersAcceptTrustedChainAndRejectOthers() throws Exception {
        PKIXBuilderParameters params = new PKIXBuilderParameters(trust, new X509CertSelector());
        // Revocation checking is turned off, so the result depends only on the chains and the
        // trust anchor.
        params.setRevocationEnabled(false);
        TrustManagerFactory pkix = TrustManagerFactory.getInstance("PKIX", PROVIDER);
        pkix.init(new CertPathTrustManagerParameters(params));
        // The same checks run on the SimpleX509 and PKIX managers built from a store, and on PKIX
        // built from cert path parameters.
        for (X509TrustManager tm : List.of(trustManager("SimpleX509", trust), trustManager("PKIX", trust),
                (X509TrustManager) pkix.getTrustManagers()[0])) {
            tm.checkServerTrusted(chain("rsa"), "RSA");
            tm.checkClientTrusted(chain("ec"), "EC");
            // These chains are refused for three different reasons: not issued by the trusted CA,
            // expired, and a signature that does not verify.
            assertThrows(CertificateException.class, () -> tm.checkServerTrusted(chain("alien"), "EC"));
            assertThrows(CertificateException.class, () -> tm.checkClientTrusted(chain("old"), "EC"));
            assertThrows(CertificateException.class, () -> tm.checkServerTrusted(chain("forged"), "EC"));
            // An empty chain is a caller error, IllegalArgumentException, rather than an untrusted
            // chain.
            assertThrows(IllegalArgumentException.class, () -> tm.checkServerTrusted(new X509Certificate[0], "RSA"));
            assertThrows(IllegalArgumentException.class, () -> tm.checkClientTrusted(new X509Certificate[0], "RSA"));
        }
    }

    @Test
    void factoriesRefuseOtherParameters() throws Exception {
        KeyStoreBuilderParameters builders = builders();
        CertPathTrustManagerParameters plain = new CertPathTrustManagerParameters(new PKIXParameters(trust));
        // Only PKIX key managers take builder parameters, and PKIX trust managers accept only
        // PKIXBuilderParameters, as used in the trust test above. Plain PKIXParameters and key
        // store builders are refused, and SimpleX509 takes neither form.
        assertThrows(InvalidAlgorithmParameterException.class, () -> KeyManagerFactory.getInstance("SimpleX509", PROVIDER).init(builders));
        assertThrows(InvalidAlgorithmParameterException.class, () -> KeyManagerFactory.getInstance("PKIX", PROVIDER).init(plain));
        assertThrows(InvalidAlgorithmParameterException.class, () -> TrustManagerFactory.getInstance("SimpleX509", PROVIDER).init(plain));
        assertThrows(InvalidAlgorithmParameterException.class, () -> TrustManagerFactory.getInstance("PKIX", PROVIDER).init(plain));
        assertThrows(InvalidAlgorithmParameterException.class, () -> TrustManagerFactory.getInstance("PKIX", PROVIDER).init(builders));
    }

    @Test
    void defaultStoresFollowProperties() throws Exception {
        // Passing a null store to init makes the factories read the stores named by these
        // properties.
        System.setProperty("javax.net.ssl.keyStore", keyFile.toString());
        System.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        for (String algorithm : List.of("SimpleX509", "PKIX")) {
            assertEquals("ec", keyManager(algorithm, null).chooseServerAlias("EC", CA, null));
            trustManager(algorithm, null).checkServerTrusted(chain("rsa"), "RSA");
        }
        // createKeyManagers must read the same properties and load the ec private key.
        assertNotNull(((X509KeyManager) BaseKeyManagerFactory.createKeyManagers()[0]).getPrivateKey("ec"));

        // NONE means no store: the key manager finds no alias, and the trust manager has no
        // anchor, so the rsa chain is refused.
        System.setProperty("javax.net.ssl.keyStore", "NONE");
        System.setProperty("javax.net.ssl.trustStore", "NONE");
        assertNull(keyManager("PKIX", null).chooseServerAlias("EC", null, null));
        assertThrows(CertificateException.class, () -> trustManager("SimpleX509", null).checkServerTrusted(chain("rsa"), "RSA"));

        // A key store provider that is not installed must make init fail with KeyStoreException.
        System.setProperty("javax.net.ssl.keyStoreProvider", "NoSuchProvider");
        assertThrows(KeyStoreException.class, () -> keyManager("SimpleX509", null));
    }

    @Test
    void missingStoresGiveCodedErrors() throws Exception {
        System.setProperty("javax.net.ssl.keyStore", dir.resolve("missing.p12").toString());
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("missing.p12").toString());
        // Each error must name the file it could not load.
        assertTrue(assertThrows(KeyStoreException.class, () -> keyManager("PKIX", null)).getMessage().contains("missing.p12"));
        assertTrue(assertThrows(KeyStoreException.class, () -> trustManager("PKIX", null)).getMessage().contains("missing.p12"));

        // with no path, the default files under the home folder are tried: the platform has a trust store there
        System.clearProperty("javax.net.ssl.keyStore");
        System.clearProperty("javax.net.ssl.trustStore");
        // With no key store path set, the error must name the one tried under java.home,
        // lib/security/keystore.
        assertTrue(assertThrows(KeyStoreException.class, () -> keyManager("SimpleX509", null)).getMessage()
                .contains(Path.of(System.getProperty("java.home"), "lib", "security", "keystore").toString()));
        // The trust manager instead falls back on the platform's trust store, so it has accepted
        // issuers.
        assertTrue(trustManager("SimpleX509", null).getAcceptedIssuers().length > 0);
    }
}
