/*
 * Loads the key store named on the command line with the given password, then picks an EC server
 * alias through the KeyTrust provider's PKIX key manager. It checks that alias's chain with a
 * SimpleX509 trust manager built over the same store, so the one store supplies both the key and
 * the trust anchors.
 */
import java.io.File;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

// Usage: java --add-exports java.base/sun.security.action=ALL-UNNAMED -cp target/classes examples/Managers.java KEYSTORE PASSWORD
class Managers {
    public static void main(String[] args) throws Exception {
        Security.addProvider(new com.ibm.jsse2.KeyTrustProvider());
        KeyStore ks = KeyStore.getInstance(new File(args[0]), args[1].toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", "KeyTrust");
        kmf.init(ks, args[1].toCharArray());
        X509KeyManager km = (X509KeyManager) kmf.getKeyManagers()[0];
        // With null issuers any chain fits, so this is the alphabetically first alias with an EC
        // key, or null.
        String alias = km.chooseServerAlias("EC", null, null);
        System.out.println("chosen alias: " + alias);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SimpleX509", "KeyTrust");
        tmf.init(ks);
        X509Certificate[] chain = km.getCertificateChain(alias);
        ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, "EC");
        System.out.println("chain of " + chain[0].getSubjectX500Principal() + " trusted");
    }
}
