/*
 * Collects, from one or more key stores, the private-key entries whose certificate is X.509 into a
 * map sorted by alias. It answers key-type and issuer queries from that map. Every choose method
 * goes through chooseAlias, which tries key types in order and returns the first fitting alias in
 * alias order. The get methods return all fitting aliases or look one up directly, and client and
 * server queries behave alike.
 */
package com.ibm.jsse2;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.security.auth.x500.X500Principal;

/**
 * A key manager over the private keys with X.509 chains of a key store: it chooses
 * an alias whose key algorithm fits the asked key type and whose chain fits the issuers.
 */
class KeyStoreKeyManager extends X509ExtendedKeyManager {

    /** The usable key entries, by alias in alias order. */
    private final Map<String, KeyStore.PrivateKeyEntry> entries = new TreeMap<>();

    /**
     * Leaves the map empty for subclasses that fill it through addKeys.
     */
    KeyStoreKeyManager() {
    }

    KeyStoreKeyManager(KeyStore ks, char[] password)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // A null store yields a manager with no keys, so every query returns null.
        if (ks == null)
            return;
        try {
            addKeys(KeyStore.Builder.newInstance(ks, new KeyStore.PasswordProtection(password)));
        } catch (UnrecoverableEntryException e) {
            // The entry exception is narrowed to the declared UnrecoverableKeyException, keeping
            // its message.
            throw e instanceof UnrecoverableKeyException ? (UnrecoverableKeyException) e : new UnrecoverableKeyException(e.getMessage());
        }
    }

    /**
     * Adds the private keys with an X.509 chain that the builder's key store holds.
     */
    final void addKeys(KeyStore.Builder builder)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        KeyStore ks = builder.getKeyStore();
        for (String alias : Collections.list(ks.aliases())) {
            // Entries without a private key, or whose first certificate is not X.509, are skipped.
            // putIfAbsent lets the first store added keep an alias that appears more than once.
            if (ks.isKeyEntry(alias)
                    && ks.getEntry(alias, builder.getProtectionParameter(alias)) instanceof KeyStore.PrivateKeyEntry e
                    && e.getCertificate() instanceof X509Certificate)
                entries.putIfAbsent(alias, e);
        }
    }

    private String[] getAliases(String keyType, Principal[] issuers) {
        Set<X500Principal> wanted = new HashSet<>();
        // Issuers of other Principal types are rebuilt from their names as X500Principals, so set
        // lookup compares like with like.
        if (issuers != null)
            for (Principal p : issuers)
                wanted.add(p instanceof X500Principal ? (X500Principal) p : new X500Principal(p.getName()));
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, KeyStore.PrivateKeyEntry> e : entries.entrySet()) {
            String algorithm = e.getValue().getPrivateKey().getAlgorithm();
            // With no issuers every entry fits; otherwise one certificate in the chain issued by a
            // wanted name is enough. The key type EC matches an EC key, and so does EC_RSA by
            // prefix.
            boolean fits = wanted.isEmpty();
            for (Certificate c : e.getValue().getCertificateChain())
                fits |= wanted.contains(((X509Certificate) c).getIssuerX500Principal());
            // a key type is the key algorithm, or that algorithm and the issuer's, as in EC_RSA
            if (fits && (keyType.equals(algorithm) || keyType.startsWith(algorithm + "_")))
                found.add(e.getKey());
        }
        // An empty result is returned as null, not an empty array.
        return found.isEmpty() ? null : found.toArray(new String[0]);
    }

    private String chooseAlias(String[] keyTypes, Principal[] issuers) {
        // Key types are tried in the order given, so a later type is used only if no entry fits
        // any earlier one; null key types choose nothing.
        if (keyTypes != null)
            for (String keyType : keyTypes) {
                String[] aliases = getAliases(keyType, issuers);
                if (aliases != null)
                    return aliases[0];
            }
        return null;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return getAliases(keyType, issuers);
    }

    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        return chooseAlias(keyTypes, issuers);
    }

    public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
        return chooseAlias(keyTypes, issuers);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return getAliases(keyType, issuers);
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return chooseAlias(new String[] { keyType }, issuers);
    }

    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        return chooseAlias(new String[] { keyType }, issuers);
    }

    public X509Certificate[] getCertificateChain(String alias) {
        // An alias that was never added gives null.
        KeyStore.PrivateKeyEntry e = entries.get(alias);
        if (e == null)
            return null;
        Certificate[] chain = e.getCertificateChain();
        // Copies the chain into a new X509Certificate array in the order the store returns it.
        return Arrays.copyOf(chain, chain.length, X509Certificate[].class);
    }

    public PrivateKey getPrivateKey(String alias) {
        KeyStore.PrivateKeyEntry e = entries.get(alias);
        return e == null ? null : e.getPrivateKey();
    }
}
