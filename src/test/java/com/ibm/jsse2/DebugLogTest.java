/*
 * Checks debug logging driven by javax.net.debug, each case in a child JVM because SSLLogger reads
 * the property only once, when it loads. run starts the child with the given setting and arguments
 * and returns its output. In the child, main prints isOn for each filter argument after the first,
 * logs one record with a certificate and bytes when a key store path is given, and then prints the
 * overall isOn flag. keyStore makes a self-signed EC certificate with keytool and reuses the file
 * for the rest of the class.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugLogTest {
    @TempDir
    static Path dir;

    // Runs in a child JVM: the debug property is read once, when SSLLogger loads.
    public static void main(String[] args) throws Exception {
        // args[0] is the key store path or an empty string, so the filter names start at index 1.
        for (int i = 1; i < args.length; i++) {
            System.out.println("isOn(" + args[i] + ")=" + SSLLogger.isOn(args[i]));
        }
        // An empty path skips the log call, leaving output that holds only isOn lines for exact
        // comparison.
        if (!args[0].isEmpty()) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(args[0])) {
                ks.load(in, "changeit".toCharArray());
            }
            // A certificate and a byte array are passed to check how each is rendered in the
            // record.
            SSLLogger.fine("record message", ks.getCertificate("leaf"), new byte[] { 1, 2, 3 });
        }
        System.out.println("isOn=" + SSLLogger.isOn);
    }

    static String run(String debug, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        cmd.addAll(Arrays.asList(System.getProperty("test.exports").split(" ")));
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path")));
        // A null setting leaves the property out altogether, which is different from setting it
        // empty.
        if (debug != null) {
            cmd.add("-Djavax.net.debug=" + debug);
        }
        cmd.add(DebugLogTest.class.getName());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // Any exit status other than 0 fails the test and shows what the child printed.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    static String keyStore() throws Exception {
        Path ks = dir.resolve("leaf.p12");
        // The temporary folder is static, so the file made by the first test is reused by later
        // ones.
        if (!Files.exists(ks)) {
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "leaf", "-keyalg", "EC", "-dname", "CN=Leaf", "-ext", "KeyUsage=digitalSignature",
                    "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            assertEquals(0, p.waitFor());
        }
        return ks.toString();
    }

    @Test
    void allPrintsRecordWithCallerCertificateAndHexDump() throws Exception {
        String out = run("all", keyStore());
        assertTrue(out.contains("javax.net.ssl|FINE|"), out);
        // The record must name the caller's source file and line, not a logger class.
        assertTrue(out.matches("(?s).*\\|DebugLogTest.java:\\d+\\|record message.*"), out);
        assertTrue(out.contains("subject: CN=Leaf") && out.contains("issuer: CN=Leaf"), out);
        assertTrue(out.contains("KeyUsage"), out);
        // The bytes are dumped as an offset followed by two-digit hex values.
        assertTrue(out.contains("0000: 01 02 03"), out);
    }

    @Test
    void helpPrintsUsageAndExits() throws Exception {
        String out = run("help", keyStore());
        assertTrue(out.contains("keymanager") && out.contains("trustmanager") && out.contains("plaintext"), out);
        // With help, the child must print usage and stop before main logs, so the record text is
        // absent; exit status 0 is still required.
        assertFalse(out.contains("record message"), out);
    }

    @Test
    void unsetPrintsNothing() throws Exception {
        // When the property is unset, nothing may be printed besides main's own lines, and both
        // checks are false.
        assertEquals("isOn(ssl)=false\nisOn=false\n", run(null, keyStore(), "ssl"));
    }

    @Test
    void tokenListObeysFilter() throws Exception {
        // Under ssl, handshake is on but data is not, and a comma list is on only when each of its
        // tokens is, so handshake,data is off.
        String out = run("ssl", "", "handshake", "ssl,handshake", "data", "handshake,data");
        assertEquals("isOn(handshake)=true\nisOn(ssl,handshake)=true\nisOn(data)=false\nisOn(handshake,data)=false\nisOn=true\n", out);
        // Under sslctx,keymanager only the listed names are on, so handshake is off while both of
        // them, alone or together, are on.
        out = run("sslctx,keymanager", "", "sslctx", "keymanager", "handshake", "sslctx,keymanager");
        assertEquals("isOn(sslctx)=true\nisOn(keymanager)=true\nisOn(handshake)=false\nisOn(sslctx,keymanager)=true\nisOn=true\n", out);
    }
}
