package com.ibm.jsse2;

import com.ibm.security.ec.ECParameters;
import com.ibm.security.ec.NamedCurve;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

final class CryptoFactory {
    static String overrideName;
    static final boolean enabled;
    private static final String[] strings;
    static final String entry68;
    static final String entry3;
    static final String entry6;
    static final String entry9;
    static final String entry28;
    static final String entry26;
    static final String entry47;
    static final String entry15;
    static final String entry74;
    static final String entry4;
    static final String entry44;
    static final String entry11;
    static final String entry14;
    static final String entry52;
    static final String entry34;
    static final String entry12;
    private static Boolean cachedFlag;

    static boolean isSupportedGroup(String algorithm) {
        return ProviderCache.hasProvider(Integer.parseInt(algorithm.substring(5)));
    }

    static boolean isSupported(Integer group) {
        return ProviderCache.hasProvider(group);
    }

    static String getProviderName(Integer group) {
        return ProviderCache.getProviderNameFor(group);
    }

    static boolean alwaysTrue() {
        return true;
    }

    static boolean isFips() {
        return FipsSettings.enabled;
    }

    private CryptoFactory() {
    }

    static Cipher getCipher(String algorithm) throws NoSuchAlgorithmException {
        try {
            Cipher ci;
            try {
                if (ProviderSettings.isConfigured()) {
                    ci = Cipher.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    ci = Cipher.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[63] + algorithm + strings[27]);
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[17] + ProviderSettings.getProviderName() + strings[18] + algorithm + " ", ne);
            } catch (NoSuchPaddingException np) {
                throw new NoSuchAlgorithmException(np);
            }

            return ci;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static Cipher getCipherWithProvider(String algorithm) throws NoSuchAlgorithmException {
        try {
            Cipher ci;
            try {
                if (ProviderSettings.isConfigured()) {
                    ci = Cipher.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    ci = Cipher.getInstance(algorithm, strings[73]);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[31] + algorithm + strings[71] + ci.getProvider());
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[49] + algorithm + " ", ne);
            } catch (NoSuchPaddingException np) {
                throw new NoSuchAlgorithmException(np);
            }

            return ci;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static Signature getSignature(String algorithm) throws NoSuchAlgorithmException {
        try {
            Signature sg;
            try {
                if (ProviderSettings.isConfigured()) {
                    sg = Signature.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    sg = Signature.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[7] + algorithm + strings[56]);
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[55] + algorithm + " ", ne);
            }

            return sg;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    private static KeyGenerator getKeyGeneratorFallback(String algorithm) {
        try {
            if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                SSLLogger.fine(strings[51] + algorithm + "");
            }

            Provider[] providers = Security.getProviders();
            KeyGenerator kg = null;

            // Only a fixed set of providers is tried, the first that succeeds wins
            for (int i = 0; i < providers.length; i++) {
                String pname = providers[i].getName();
                if (!strings[43].equalsIgnoreCase(pname) && !strings[45].equalsIgnoreCase(pname) && !strings[1].equalsIgnoreCase(pname) && !strings[53].equalsIgnoreCase(pname)) {
                    continue;
                }

                try {
                    kg = KeyGenerator.getInstance(algorithm, pname);
                    break;
                } catch (Exception e) {
                }
            }

            return kg;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    static KeyGenerator getKeyGenerator(String algorithm) throws NoSuchAlgorithmException {
        try {
            KeyGenerator kg;
            try {
                if (ProviderSettings.isConfigured()) {
                    kg = KeyGenerator.getInstance(algorithm, ProviderSettings.getProviderName());
                    if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                        SSLLogger.fine(strings[64] + algorithm + strings[56]);
                    }
                } else if (algorithm.equalsIgnoreCase(strings[35])) {
                    kg = getKeyGeneratorFallback(algorithm);
                } else {
                    kg = KeyGenerator.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[8] + algorithm + strings[56]);
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[16] + algorithm + " ", ne);
            }

            return kg;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static KeyGenerator getKeyGeneratorWithProvider(String algorithm) throws NoSuchAlgorithmException {
        try {
            KeyGenerator kg;
            try {
                if (ProviderSettings.isConfigured()) {
                    kg = KeyGenerator.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    kg = getKeyGeneratorFallback(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[8] + algorithm + strings[71] + kg.getProvider());
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[32] + algorithm + " ", ne);
            }

            return kg;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static KeyPairGenerator getKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException {
        try {
            KeyPairGenerator kpg;
            try {
                if (ProviderSettings.isConfigured()) {
                    kpg = KeyPairGenerator.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    kpg = KeyPairGenerator.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[42] + algorithm + strings[56]);
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[38] + algorithm + " ", ne);
            }

            return kpg;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static KeyPairGenerator getKeyPairGeneratorForCurve(String algorithm, int group) throws NoSuchAlgorithmException {
        String providerName = null;
        try {
            providerName = getProviderName(group);
            return KeyPairGenerator.getInstance(algorithm, providerName);
        } catch (NoSuchProviderException np) {
            throw new RuntimeException(strings[59] + providerName + strings[46] + algorithm + " ", np);
        }
    }

    static KeyAgreement getKeyAgreement(String algorithm) throws NoSuchAlgorithmException {
        try {
            KeyAgreement ka;
            try {
                if (ProviderSettings.isConfigured()) {
                    ka = KeyAgreement.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    ka = KeyAgreement.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[69] + algorithm + strings[71] + ka.getProvider());
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[41] + algorithm + " ", ne);
            }

            return ka;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static KeyAgreement getKeyAgreementForCurve(String algorithm, int group) throws NoSuchAlgorithmException {
        String providerName = null;
        try {
            providerName = getProviderName(group);
            return KeyAgreement.getInstance(algorithm, providerName);
        } catch (NoSuchProviderException ne) {
            throw new RuntimeException(strings[59] + providerName + strings[25] + algorithm + " ", ne);
        }
    }

    static Mac getMac(String algorithm) throws NoSuchAlgorithmException {
        try {
            Mac mac;
            try {
                if (ProviderSettings.isConfigured()) {
                    mac = Mac.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    mac = Mac.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[24] + algorithm + strings[56]);
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[50] + algorithm + " ", ne);
            }

            return mac;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException {
        try {
            KeyFactory kf;
            try {
                if (ProviderSettings.isConfigured()) {
                    kf = KeyFactory.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    kf = KeyFactory.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[37] + algorithm + strings[71] + kf.getProvider());
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[39] + algorithm + " ", ne);
            }

            return kf;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static KeyFactory getKeyFactoryForCurve(String algorithm, int group) throws NoSuchAlgorithmException {
        try {
            KeyFactory kf;
            try {
                kf = KeyFactory.getInstance(algorithm, getProviderName(group));
                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[62] + algorithm + strings[71] + kf.getProvider());
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[19] + algorithm + " ", ne);
            }

            return kf;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static AlgorithmParameters getAlgorithmParameters(String algorithm, String params) throws NoSuchAlgorithmException {
        try {
            AlgorithmParameters ap;
            try {
                if (ProviderSettings.isConfigured()) {
                    ap = AlgorithmParameters.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    ap = AlgorithmParameters.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[22] + algorithm + strings[48] + params + strings[71] + ap.getProvider());
                }
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[29] + algorithm + " ", ne);
            }

            return ap;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static MessageDigest getPrimaryDigest() {
        return getMessageDigest(strings[2]);
    }

    static MessageDigest getSecondaryDigest() {
        return getMessageDigest(strings[40]);
    }

    static MessageDigest getMessageDigest(String algorithm) {
        try {
            try {
                MessageDigest md;
                if (ProviderSettings.isConfigured()) {
                    md = MessageDigest.getInstance(algorithm, ProviderSettings.getProviderName());
                } else {
                    md = MessageDigest.getInstance(algorithm);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[66] + algorithm + strings[71] + md.getProvider());
                }

                return md;
            } catch (NoSuchAlgorithmException na) {
                throw new RuntimeException(strings[10] + algorithm + strings[33], na);
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[61] + algorithm + strings[0] + ProviderSettings.getProviderName() + strings[33], ne);
            }
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static int getKeySize(PublicKey publicKey) {
        return publicKey instanceof RSAPublicKey ? ((RSAPublicKey)publicKey).getModulus().bitLength() : getRsaKeySpec(publicKey).getModulus().bitLength();
    }

    static RSAPublicKeySpec getRsaKeySpec(PublicKey publicKey) {
        if (publicKey instanceof RSAPublicKey) {
            RSAPublicKey rsaPublicKey = (RSAPublicKey)publicKey;
            return new RSAPublicKeySpec(rsaPublicKey.getModulus(), rsaPublicKey.getPublicExponent());
        } else {
            try {
                KeyFactory factory;
                if (ProviderSettings.isConfigured()) {
                    factory = KeyFactory.getInstance(strings[36], ProviderSettings.getProviderName());
                } else {
                    factory = KeyFactory.getInstance(strings[12]);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[60])) {
                    SSLLogger.fine(strings[67] + factory.getProvider());
                }

                return factory.getKeySpec(publicKey, RSAPublicKeySpec.class);
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[59] + ProviderSettings.getProviderName() + strings[65], ne);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static ECParameterSpec getNamedCurveSpec(String oid) {
        return NamedCurve.getECParameterSpec(oid);
    }

    static String getCurveName(ECParameterSpec params) {
        return ECParameters.getCurveName(params);
    }

    static ECPoint decodePoint(byte[] bytes, EllipticCurve eCurve) throws IOException {
        return ECParameters.decodePoint(bytes, eCurve);
    }

    static byte[] encodePoint(ECPoint point, EllipticCurve eCurve) {
        return ECParameters.encodePoint(point, eCurve);
    }

    static SecureRandom getSecureRandom() {
        try {
            String algo = strings[57];

            try {
                SecureRandom sr;
                if (ProviderSettings.isConfigured()) {
                    sr = SecureRandom.getInstance(strings[54], ProviderSettings.getProviderName());
                } else {
                    sr = SecureRandom.getInstance(algo);
                }

                if (SSLLogger.isOn && SSLLogger.isOn(strings[13])) {
                    SSLLogger.fine(strings[20] + sr.getAlgorithm() + strings[70] + sr.getProvider());
                }

                return sr;
            } catch (NoSuchAlgorithmException ne) {
                throw new RuntimeException(strings[5] + algo + strings[72], ne);
            } catch (NoSuchProviderException ne) {
                throw new RuntimeException(strings[21] + algo + strings[23] + ProviderSettings.getProviderName() + strings[33], ne);
            }
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static boolean isCurveSupported(String name) {
        try {
            KeyPairGenerator kpg = getKeyPairGenerator(strings[30]);
            kpg.initialize(new ECGenParameterSpec(name), getSecureRandom());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCipherUnavailable() {
        try {
            return !ProviderSettings.isConfigured() && isFips();
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    public static boolean isGcmUnavailable() {
        try {
            return !ProviderSettings.isConfigured() && isFips();
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    public static boolean isChaChaUnavailable() {
        try {
            return !ProviderSettings.isConfigured() && isFips();
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes the string table in two parts, then reads the values taken from it
    static {
        String[] decoded = new String[75];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 14;
        int position = -1;
        int key = 52;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 69;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 6;
            position = -1;
            key = 12;
            secondPart = true;
        }

        strings = decoded;
        entry9 = strings[9];
        entry28 = strings[28];
        entry4 = strings[4];
        entry15 = strings[15];
        entry44 = strings[44];
        entry34 = strings[34];
        entry47 = strings[47];
        entry11 = strings[11];
        entry26 = strings[26];
        entry74 = strings[74];
        entry14 = strings[14];
        entry12 = strings[12];
        entry6 = strings[6];
        entry52 = strings[52];
        entry68 = strings[68];
        entry3 = strings[3];
        enabled = PropertyUtil.getBoolean(strings[58], true);
    }

    private static class FlagHolder {
        private static final boolean enabled = true;
    }

    private static class ProviderCache {
        private static Map<Integer, String> nameMap;

        static {
            String[] decoded = new String[16];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            int chunkLength = ':';
            int position = -1;
            int key = 5;
            boolean secondPart = false;
            while (true) {
                position++;
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 6;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 14;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 30;
                            break;
                        default:
                            mask = 114;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);

                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position < dataLength) {
                    chunkLength = data.charAt(position);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                data = "";
                dataLength = data.length();
                chunkLength = '&';
                position = -1;
                key = 19;
                secondPart = true;
            }

            Map<Integer, String> map = new HashMap<>();

            Integer[] groups = {};

            for (int i = 0; i < groups.length; i++) {
                String name = null;
                try {
                    if (ProviderSettings.isConfigured()) {
                        KeyPairGenerator kpg = KeyPairGenerator.getInstance(decoded[1], ProviderSettings.getProviderName());
                        kpg.initialize(groups[i]);
                        name = kpg.getProvider().getName();
                    } else {
                        KeyPairGenerator kpg = KeyPairGenerator.getInstance(decoded[6]);
                        kpg.initialize(groups[i]);
                        name = kpg.getProvider().getName();
                    }
                } catch (InvalidParameterException e) {
                    if (!ProviderSettings.isConfigured()) {
                        if (CryptoFactory.isFips()) {
                            name = decoded[8];
                        }
                    }
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(decoded[12], e);
                } catch (NoSuchProviderException e) {
                } catch (RuntimeException e) {
                    if (System.getProperty(decoded[11]).contains(decoded[7])) {
                        if (e.getClass().getName().equals(decoded[0])) {
                            if (SSLLogger.isOn && SSLLogger.isOn(decoded[3])) {
                                SSLLogger.fine(decoded[15] + groups[i]);
                            }

                            String msg = e.toString();
                            boolean matches = msg.indexOf(decoded[4]) != -1;
                            if (SSLLogger.isOn && SSLLogger.isOn(decoded[10])) {
                                SSLLogger.fine(decoded[9] + matches + decoded[5] + msg);
                            }

                            if (matches) {
                                if (SSLLogger.isOn && SSLLogger.isOn(decoded[10])) {
                                    SSLLogger.fine(decoded[14]);
                                }

                                if (CryptoFactory.isFips()) {
                                    name = decoded[13];
                                }
                            } else {
                                if (SSLLogger.isOn && SSLLogger.isOn(decoded[10])) {
                                    SSLLogger.fine(decoded[2]);
                                }

                                throw e;
                            }
                        } else {
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                }

                map.put(groups[i], name);
            }

            nameMap = Collections.unmodifiableMap(map);
        }

        static boolean hasProvider(Integer group) {
            String providerName = nameMap.get(group);
            return providerName != null;
        }

        static String getProviderNameFor(Integer group) {
            return nameMap.get(group);
        }
    }
}
