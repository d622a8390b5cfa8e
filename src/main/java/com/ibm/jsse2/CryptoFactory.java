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
                SSLLogger.fine(strings[51] + algorithm + " requested from the platform providers");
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
            } catch (NoSuchAlgorithmException na) {
                throw new RuntimeException(strings[5] + algo + strings[72], na);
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
        String data = "\r\u0007P\u0015\fAgB\u0007P\u0010IC5\n~\u0004W&_PFD\u0016W\u0007~9xY\u001e\u0004#\u0014\u007f\"x[irW\u0002!r7\u007f\u0000EL\u0015]\u001dBV\u0011l4j[krX\u0002?V$MUqD\u001f^\u0017~\u0014Z\u0001^TGL\u001f]\u001bA\u0011tA\u0016V\u0006EE}@Q\u0011n\u0019X7DP'\u001d\\i\u001b@H$\u001eA\f\n~\u0018^\u001aME`_\u0014\u0019\rf\u0014@3I_p_\u0010M\u001b^\u0011\u0011l4j[osV\u0002?V$MUqD\u001f^\u0018`\u0014J\u0007MVpi\u0018^\u0011_E5L\u001d^\u001b^XaE\u001c\u0019\u0014i4j\u0011HT:n3z[b^EL\u0015]\u001dBV\u0003\u007f\"x\u0006^\u0002U\u0017XI\u0003\u007f2\r\u000bc>w1[XaE#j5 \r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fzpT6\\\u001aICtY\u001eKT\u0014n\u001eW\u0012EV`_\u0014]T\\Cz[\u0018]\u0011^\u0011\u001a\r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fr|]\u0019\\\u0006\f\u001e\r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fzpT7X\u0017X^gTQ\r~\u0014Z\u0001^TGL\u001f]\u001bA\u0011\u0017~\u0014Z\u0001^TGL\u001f]\u001bA\u0011tA\u0016V\u0006EE}@Q\u0014l\u001d^\u001b^XaE\u001ci\u0015^PxH\u0005\\\u0006_\u0011\u000e\r\u0007P\u0015\fAgB\u0007P\u0010IC5\u0004`\u0010ZT \r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fzpT0^\u0006ITxH\u001fMT\rc>w1[XaE4z0\u007fp\r\r\u0018W\u0007XP{Y\u0018X\u0000IU\u000b~9xE[XaE#j5'\r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fpyJ\u001eK\u001dXYx}\u0010K\u0015ATaH\u0003JT\u0002h2\u0007n\u0018I\u001cIC5 \r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fzpT6\\\u001aICtY\u001eKT\u000e\r\u001fV\u0000\fPcL\u0018U\u0015N]p\u000b~\u0004W @B$\u001f!K\u0012\u0018~\u0004W @BG^\u0010i\u0006I\\t^\u0005\\\u0006\u007fTv_\u0014M\u0003\u007f\"x\u000bf\u0014@2MRaB\u0003@T$\r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fzpT!X\u001d^vpC\u0014K\u0015X^g\r\u001e\r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fzpT7X\u0017X^gTQ\u0007~9xY\u001f\t! \r\u001fV\u0000\fPcL\u0018U\u0015N]p\r\u0017V\u0006\fzpT0^\u0006ITxH\u001fMT\u0011f\u0014@$MXgj\u0014W\u0011^PaB\u0003\u0019";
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
            data = "F<o\u0006WL\u0004P\nE\u0004\u0007F<o\u0006GZh$5'n84h[t m-veH5/n>4BHl\u0019`%fNH{,s-`f_5\rQ g*}lep%m!ug\u00115>h8|)]t;`!q}Hg:!\u001a5'n84h[t m-veH5/n>4JDe!d>4\u00175'n84h[t m-veH5/n>4DLvi\r^,x\u000bqgHg(u#f)\u000fF\u0001@~!?Z|=i\tWM~T\u0005F<o\tW\u0004Q\u001bC\u000b\u001d5'n84h[t m-veH5/n>4ZDr'`8a{H5\b5*s)u}Hq\u0004Q\u001bC\u000b\u001cv&lb}k@;#r?q;\u0003v;x<`f\u0003p'`.xlI\tE;n:}mHgi\u0003f:m\u0018X,r?unHQ f)g}\rt%f#f`Y}$!\u000b^,x\nujYz;xl\u0007V q$q{\r+^,x\u000bqgHg(u#f)Kg&ll`aH5*n\"r`J`;d(4y_z?h(q{\u00175!5'n84h[t m-veH5/n>4BHl\u000f`/`f_liS\u001fU\u000eX,r?unHQ f)g}\r\u001dG\u001a@l_lTS(b8{{T5/s#y)]g&w%pl_5\rF\u0001@~!?Z|=i\u001eGH\r^,x\rs{Hp$d\"`)\u000f5/s#y)]g&w%pl_5\u000f5/s#y)]g&w%pl_5\u000e5'n84h[t m-veH\u0006F<o\u0006WL\u000fF\u0001@\u007f,=Z|=i\tWM~T";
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
            String data = "\u0014l\"%\u0002n\u0019Yl=l_z\u0007\u0016`'n_c\u001a\u001b-&e\u0005~\u0005\u0019b#%\u0004o\u001e\u001bpa\\\u0003t\u0019\u0010S.y\u0002~\u00052{,n\u0001o\u001e\u0018m\r3j)m\u0018~?\u0012o#f\u0010u#9l;+\u0010;1>S\u001c+\u0002r\r\u0012#=n\u0017n\u0004\u0016oc+\u0003~\u0003\u001fq |\u0018u\u0010\u0006\u0004p#h\u0005c\u000b\u0019l;+\u0010w\u001b\u0018t*o\r[#*s\u0012~\u0007\u0003j eK;\r3j)m\u0018~?\u0012o#f\u0010u\u0004\u00040v;\u0006$v!A2^\u00131J\u001fXQh\u001e\rfoy\u0014}\u0002\u0004b#1Q\u0006\u0004p#h\u0005c\u0007\u0018paj\u0003x\u001f";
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
                data = "%|?{\u000eh)\u0004y5p\u0006cA*p M\u0006d\u0013&p7x\u0015l\u0015\u000egyp\u000e~\u0012\b{>\u00062`7W$H8&g6h\u0017-\u0012\bo<=\u0015h\u0007\u0014f<yGd\u000fAS\u0010M4-\f\u000eq<1Gx\u0012\b{>=\u0013e\u0004AS\u0010M4-\u0011\u0013z/t\u0003h\u001303`7i\u000e`\u0004Ap!~\u0002}\u0015\bz7=\u000ec\b\u0015|8q\u000ew\b\u000fryY/-\u0006\u0013z,mGb\u0007Af0g\u0002-";
                dataLength = data.length();
                chunkLength = '&';
                position = -1;
                key = 19;
                secondPart = true;
            }

            Map<Integer, String> map = new HashMap<>();

            Integer[] groups = {2048, 3072, 4096, 6144, 8192};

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
