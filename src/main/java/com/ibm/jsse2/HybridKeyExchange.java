package com.ibm.jsse2;

import com.ibm.security.util.BitArray;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import ibm.security.internal.interfaces.PQCKEMSecret;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLHandshakeException;

final class HybridKeyExchange implements KeyExchange {

    static final KeyExchangeCreator KEY_EXCHANGE_FACTORY = new KeyExchangeFactory();

 private final
 String
 algorithm;

 private final
 HandshakeContext
 params;

 private final
 PrivateKey
 privateKey;

 private final
 PublicKey
 publicKey;

 private final
 PrivateKey
 classicalPrivateKey;

 private final
 PQCKEMSecret
 pqcSecret;

 private final
 byte[]
 pqcEncapsulation;

 HybridKeyExchange(
  String algorithm,
  HandshakeContext params,
  PrivateKey privateKey,
  PublicKey publicKey)
 {
  this.algorithm = algorithm;
  this.params = params;
  this.privateKey = privateKey;
  this.publicKey = publicKey;
  this.classicalPrivateKey = null;
  this.pqcSecret = null;
  this.pqcEncapsulation = null;
 }

 HybridKeyExchange(
  String algorithm,
  HandshakeContext params,
  PrivateKey privateKey,
  PublicKey publicKey,
  PrivateKey classicalPrivateKey,
  PQCKEMSecret pqcSecret,
  byte[] pqcEncapsulation)
 {
  this.algorithm = algorithm;
  this.params = params;
  this.privateKey = privateKey;
  this.publicKey = publicKey;
  this.classicalPrivateKey = classicalPrivateKey;
  this.pqcSecret = pqcSecret;
  this.pqcEncapsulation = pqcEncapsulation;
 }

 @Override
 public
 SecretKey
 deriveSecret(String purpose, AlgorithmParameterSpec spec)
 throws IOException
 {
  if (params.negotiatedProtocol.useTLS13PlusSpec())
  {
   return deriveHybridSecret(purpose, spec);
  }
  else
  {
   return deriveClassicalSecret(purpose, spec);
  }
 }

 private
 SecretKey
 deriveClassicalSecret(String purpose, AlgorithmParameterSpec spec)
 throws IOException
 {
  try
  {
   KeyAgreement keyAgreement = CryptoFactory.getKeyAgreement(algorithm);
   keyAgreement.init(privateKey);

   if (SSLLogger.isOn)
   {
    if (SSLLogger.isOn(strings[11]))
    {
     SSLLogger.fine(
     strings[16] + algorithm + strings[22] + keyAgreement.getProvider());
    }
   }

   keyAgreement.doPhase(publicKey, true);
   SecretKey secretKey = keyAgreement.generateSecret(strings[3]);

   SuiteKeyDeriver derivedKeyExchange =
    SuiteKeyDeriver.forProtocol(params.negotiatedProtocol);
   if (derivedKeyExchange == null)
   {
    throw new SSLHandshakeException(strings[8] + params.negotiatedProtocol.name);
   }
   return derivedKeyExchange.createKeyDerivation(params, secretKey)
    .deriveSecret(strings[25], spec);
  }
  catch (GeneralSecurityException e)
  {
   SSLHandshakeException exception = new SSLHandshakeException(strings[9]);
   exception.initCause(e);
   throw exception;
  }
 }

 private
 SecretKey
 deriveHybridSecret(String purpose, AlgorithmParameterSpec spec)
 throws IOException
 {
  try
  {
   String classicalAlgorithm;
   String pqcAlgorithm;

   final byte[] pqcRawSecret;
   if (DHParamHolder.isHybrid(algorithm))
   {
    if (algorithm.equals(strings[24]))
    {
     classicalAlgorithm = strings[7];
     pqcAlgorithm = strings[2];
    }
    else if (algorithm.equals(strings[4]))
    {
     classicalAlgorithm = strings[23];
     pqcAlgorithm = strings[0];
    }
    else if (algorithm.equals(strings[15]))
    {
     classicalAlgorithm = strings[12];
     pqcAlgorithm = strings[5];
    }
    else
    {
     throw new RuntimeException(strings[10] + algorithm);
    }

    if (DHParamHolder.decapsulateWithKeyAgreement.isEnabled())
    {
     KeyAgreement keyAgreement = CryptoFactory.getKeyAgreement(pqcAlgorithm);
     keyAgreement.init(classicalPrivateKey);
     if (SSLLogger.isOn)
     {
      if (SSLLogger.isOn(strings[6]))
      {
       SSLLogger.fine(
        strings[21] + pqcAlgorithm + strings[20] + keyAgreement.getProvider());
      }
     }
     SecretKey secretKey = new SecretKeySpec(pqcEncapsulation, pqcAlgorithm);
     PQCKEMSecret secretInfo =
      (PQCKEMSecret) keyAgreement.doPhase(secretKey, true);
     pqcRawSecret = secretInfo.getSecret();
    }
    else
    {
     pqcRawSecret = pqcSecret.getSecret();
    }
   }
   else
   {
    classicalAlgorithm = algorithm;
    pqcRawSecret = null;
   }

   KeyAgreement keyAgreement =
    CryptoFactory.getKeyAgreement(classicalAlgorithm);
   keyAgreement.init(privateKey);

   if (SSLLogger.isOn)
   {
    if (SSLLogger.isOn(strings[11]))
    {
     SSLLogger.fine(
      strings[18] + classicalAlgorithm + strings[22] +
       keyAgreement.getProvider());
    }
   }

   keyAgreement.doPhase(publicKey, true);
   SecretKey secretKey = keyAgreement.generateSecret(strings[17]);

   SecretKey hybridSecretKey;
   if (DHParamHolder.isHybrid(algorithm))
   {
    byte[] classicalRawSecret = secretKey.getEncoded();
    byte[] hybridRawSecret =
     new byte[classicalRawSecret.length + pqcRawSecret.length];
    if (algorithm.equals(strings[19]))
    {
     System.arraycopy(pqcRawSecret, 0, hybridRawSecret, 0, pqcRawSecret.length);
     System.arraycopy(classicalRawSecret, 0, hybridRawSecret,
                      pqcRawSecret.length, classicalRawSecret.length);
    }
    else
    {
     System.arraycopy(classicalRawSecret, 0, hybridRawSecret, 0,
                      classicalRawSecret.length);
     System.arraycopy(pqcRawSecret, 0, hybridRawSecret,
                      classicalRawSecret.length, pqcRawSecret.length);
    }
    hybridSecretKey = new SecretKeySpec(hybridRawSecret, strings[26]);
   }
   else
   {
    hybridSecretKey = secretKey;
   }

   Hkdf hkdf = new Hkdf(params.negotiatedCipherSuite.hashAlg.name);
   KeyExchange derivedKeyExchange = params.handshakeDerivation;
   if (derivedKeyExchange == null)
   {
    byte[] zeroes = new byte[params.negotiatedCipherSuite.hashAlg.hashLength];
    SecretKey ginit = hkdf.extract(
     zeroes, new SecretKeySpec(zeroes, strings[1]), strings[14]);
    derivedKeyExchange = new DerivedKeyExchange(params, ginit);
   }
   SecretKey derivedSecretKey =
    derivedKeyExchange.deriveSecret(strings[27], null);
   return hkdf.extract(derivedSecretKey, hybridSecretKey, purpose);
  }
  catch (GeneralSecurityException e)
  {
   SSLHandshakeException exception = new SSLHandshakeException(strings[13]);
   exception.initCause(e);
   throw exception;
  }
 }

 private static final
 String[]
 strings;

 // Decodes the obfuscated string table from two encoded blocks.
 static
 {
  String[] decoded = new String[28];
  int count = 0;
  String encoded = "TWe@NFZ.-p\u000fMw;[yn$qz:no@\u0012`\nTWe@NFZ.-p\u0012Mw;[yn\u001axh<nyX\u0012zi-\u007f\u0011J~+[9>Ak*\u0005G@N:.-p\u000bTWe@NFZ(+z?\u0006r~1lne\u0006A)}>:2\u001fWth`nrW}~:b}j\u0003pt&+md\u00059k:d\u007fd\u0014vwh\u001fZz&ed\u007fW}~:b}nWms-+fj\u0004m~:+xn\u0014k~<\u001aLu;~{{\u0018ko-o+c\u000e{i!o+l\u0005vn81+\u0006r~1lne\u0004\\X\fC";
  int encodedLength = encoded.length();
  char chunkLength = 10;
  int position = -1;
  int key = 22;
  boolean secondBlock = false;
  while (true)
  {
   position += 1;
   String chunk = encoded.substring(position, position + chunkLength);
   char[] chars = chunk.toCharArray();
   for (int index = 0; index < chars.length; index += 1)
   {
    int mask;
    switch (index % 7)
    {
     case 0:
     {
      mask = 15;
      break;
     }
     case 1:
     {
      mask = 13;
      break;
     }
     case 2:
     {
      mask = 94;
      break;
     }
     case 3:
     {
      mask = 29;
      break;
     }
     case 4:
     {
      mask = 29;
      break;
     }
     case 5:
     {
      mask = 29;
      break;
     }
     default:
     {
      mask = 97;
      break;
     }
    }
    chars[index] = (char) (chars[index] ^ (key ^ mask));
   }
   decoded[count++] = new String(chars).intern();
   position += chunkLength;
   if (position < encodedLength)
   {
    chunkLength = encoded.charAt(position);
    continue;
   }
   if (secondBlock)
   {
    break;
   }
   encoded = "]}!bcxPzy=eziPjt*,\u007fi\u0013ly;\u000eJp<Im~\u001cgO*o~i\u0004\u0012My,\\?4Dl-\u0002@GI=/,}8\rUy6Mk~\u0015{q*bx,\u0012Jp<\\~i\u001d\u007fo;i~_\u0015}n*x\rUy6Mk~\u0015{q*bx,\u000eF.z9=5=RW\nA;:H\u000f>z=ca,\u0000ls9ehi\u0002>\u0014SPbGIAPUy6Mk~\u0015{q*bx,\u000f>z=ca,\u0000ls9ehi\u0002>\u0004[_\u000bD\u000eF.z9=5=RW\nA;:H\u000fJp<Am\u007f\u0004{n\u001cio~\u0015j\u0012Jp<\\~i\u001d\u007fo;i~_\u0015}n*x\rJp<_m`\u0004My,~ix";
   encodedLength = encoded.length();
   chunkLength = 24;
   position = -1;
   key = 17;
   secondBlock = true;
  }
  strings = decoded;
 }

    private static final class KeyExchangeFactory implements KeyExchangeCreator {

        private static final String ALERT_MESSAGE;

        // Decodes the obfuscated alert text
        static {
            char[] chars = "PDh\r\u0016r\rwOh\u000e\ni_mC)\u0017\n0\u0010x\u000b<\r\n0\f\u007fF-E\bb\u0010k[h\n\u00010\u001dq_ E\u001cy\u001b{X".toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (8 ^ mask));
                index++;
            } while (index < chars.length);
            ALERT_MESSAGE = new String(chars).intern();
        }

        @Override
        public KeyExchange createKeyExchange(HandshakeContext handshakeContext) throws IOException {

            ClientKeyExchange localKeyShare = null;
            DecodedKeyShare remoteKeyShare = null;
            PrivateKey localKemPrivateKey = null;
            PublicKey remoteKemPublicKey = null;
            DHParamHolder negotiatedGroup = null;

            for (ExchangeKey keyAgree : handshakeContext.localExchangeKeys) {
                if (keyAgree instanceof ClientKeyExchange) {
                    var localKeyShareCandidate = (ClientKeyExchange) keyAgree;
                    negotiatedGroup = localKeyShareCandidate.group;
                    for (KeyAgreementParameter remoteKeyAgree : handshakeContext.peerParameters) {
                        if (remoteKeyAgree instanceof DecodedKeyShare) {
                            var remoteKeyShareCandidate = (DecodedKeyShare) remoteKeyAgree;
                            if (negotiatedGroup.equals(remoteKeyShareCandidate.group)) {
                                remoteKeyShare = remoteKeyShareCandidate;
                                KeyAgreementParameter keyAgreement = remoteKeyShare.exchangeResult;
                                if (keyAgreement instanceof MlKemKeyShares.MlKemKeyShare) {
                                    remoteKemPublicKey = ((MlKemKeyShares.MlKemKeyShare) keyAgreement).getPublicKey();
                                } else {
                                    remoteKemPublicKey = ((EcdhKeyShares.EcdhKeyShare) keyAgreement).getPublicKey();
                                }
                                break;
                            }
                        }
                    }

                    if (remoteKeyShare != null) {
                        localKeyShare = localKeyShareCandidate ;
                        ExchangeKey localKey = localKeyShare .exchange;
                        if (localKey instanceof MlKemKeyShares.MlKemKeyExchange) {
                            localKemPrivateKey = ((MlKemKeyShares.MlKemKeyExchange) localKey).getPrivateKey();
                        } else {
                            localKemPrivateKey = ((EcdhKeyShares.EcdhKeyExchange) localKey).getPrivateKey();
                        }
                        break;
                    }
                }
            }

            if (localKeyShare == null |  remoteKeyShare == null) {
                handshakeContext.conContext.sendAlert(AlertType.HANDSHAKE_FAILURE, ALERT_MESSAGE);
            }

            return new HybridKeyExchange(negotiatedGroup.name,
                                          handshakeContext,
                                          localKemPrivateKey,
                                          remoteKemPublicKey,
                                          localKeyShare .privateKey,
                                          localKeyShare .getSecret(),
                                          remoteKeyShare.getEncapsulation());
        }
    };

    static final class DecodedKeyShare implements KeyShare {

        final PublicKey publicKey;
        final DHParamHolder group;
        KeyAgreementParameter exchangeResult;
        final byte[] encapsulation;
        final PublicKey encodedKey;
        private static final String[] STRINGS;

        // Decodes the obfuscated string table
        static {
            String[] strings = new String[14];
            int count = 0;
            String data = "\u000b~R\u0006@2Jb{A\u001e\f(F#bAG@>@%dLGJ4\\bCA\u0004|h\u0016vb\u0015*`\u0010k\u000f!\u0014U\u0018\u000b\u000f\\\t,i\u0016\u0003s \u0016S\u000e\u001a\"\u0011R\u001dbc\u000e[a*\u001bm\u0016\t1uG\u0017\u001en\u00180!\u0012\u0011uG7\u001fc\u001a0!i+g\u001ecs \u0016S\t1uG\u0017\u001fc\u001a0!\u0006:\"\u0011R\u001db\u0011\u0011uG7\u001en\u00180!i+g\u001ecu&\u001c$\f\u007fPGM5\u000e\u0007S`/i{O,t\u0004*`ve\u0007]\u0004\u000fU9\\+t\u0004\u0000^4[2\u001a\u0017~W\u0012\\+A0dA\u0003\f3W bM\u0003\f<\\-eT]\f+\u000b~R\u0006@2Jb{A\u001e\f(F#bAG@>@%dLGJ4\\bH\u0016R\u0019j\u0017\u000f\\o\"al\u0018z.\u000b~R\u0006@2Jb{A\u001e\f(F#bAG@>@%dLGJ4\\bCA\u0004|i\u001btb\u0015*`\u0010k\u000f'\u0012_";
            int dataLength = data.length();
            int segmentLength = 47;
            int key = 23;
            boolean lastBlock = false;
            int position = -1;
            while (true) {
                position++;
                strings[count++] = decode(data.substring(position, position + segmentLength), key);
                position += segmentLength;
                if (position < dataLength) {
                    segmentLength = data.charAt(position);
                } else if (!lastBlock) {
                    data = "<o:\u001fZ%0F\u0015/\n<o:\u001fZ%0F\u0015/";
                    dataLength = data.length();
                    segmentLength = 10;
                    key = 36;
                    lastBlock = true;
                    position = -1;
                } else {
                    break;
                }
            }
            STRINGS = strings;
        }

        private static String decode(String segment, int key) {
            char[] chars = segment.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            return new String(chars).intern();
        }

        DecodedKeyShare(PublicKey publicKey, PublicKey encodedKey, byte[] encapsulation, DHParamHolder group, KeyAgreementParameter exchangeResult) {
            this.encapsulation = encapsulation;
            this.group = group;
            this.publicKey = publicKey;
            this.encodedKey = encodedKey;
            this.exchangeResult = exchangeResult;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public DHParamHolder getGroup() {
            return group;
        }

        public byte[] getEncapsulation() {
            return encapsulation;
        }

        public PublicKey getEncodedKey() {
            return encodedKey;
        }

        static DecodedKeyShare decodeKeyShare(DHParamHolder group, byte[] ks) throws IOException, GeneralSecurityException {
            PublicKey encodedKey = null;
            byte[] encapsulation = null;

            // Expected lengths of the ML-KEM part and of the whole key share
            int mlKem768Length;
            int mlKem1024Length;
            int hybrid768ShortLength;
            int hybrid768LongLength;
            int hybrid1024Length;
            if (DHParamHolder.role.isClient()) {
                mlKem768Length = 1088;
                mlKem1024Length = 1568;
                hybrid768ShortLength = 1120;
                hybrid768LongLength = 1153;
                hybrid1024Length = 1665;
            } else {
                mlKem768Length = 1184;
                mlKem1024Length = 1568;
                hybrid768ShortLength = 1216;
                hybrid768LongLength = 1249;
                hybrid1024Length = 1665;
            }

            if (group.spec != DHParamHolder.NamedGroupType.NAMED_GROUP_ECDHEMLKEM) {
                throw new RuntimeException(STRINGS[8]);
            }
            if (ks == null || ks.length == 0) {
                return null;
            }

            String algorithmName;
            byte[] kem;
            KeyAgreementParameter keyShare;
            PublicKey publicKey;

            String name = group.name;
            if (name.equals(STRINGS[2])) {
                if (ks.length != hybrid768ShortLength) {
                    throw new RuntimeException(STRINGS[10]);
                }
                algorithmName = STRINGS[12];
                byte[] ecdh = new byte[hybrid768ShortLength - mlKem768Length];
                kem = new byte[mlKem768Length];
                // ML-KEM part first, then the classical part
                System.arraycopy(ks, 0, kem, 0, kem.length);
                System.arraycopy(ks, kem.length, ecdh, 0, ecdh.length);
                keyShare = EcdhKeyShares.EcdhKeyShare.decodeKeyShare(DHParamHolder.forName(STRINGS[6]), ecdh);
                publicKey = ((EcdhKeyShares.EcdhKeyShare) keyShare).getPublicKey();
            } else if (name.equals(STRINGS[4])) {
                if (ks.length != hybrid1024Length) {
                    throw new RuntimeException(STRINGS[0]);
                }
                byte[] ecdh = new byte[hybrid1024Length - mlKem1024Length];
                kem = new byte[mlKem1024Length];
                algorithmName = STRINGS[1];
                // Classical part first, then the ML-KEM part
                System.arraycopy(ks, 0, ecdh, 0, ecdh.length);
                System.arraycopy(ks, ecdh.length, kem, 0, kem.length);
                keyShare = MlKemKeyShares.MlKemKeyShare.decodeKeyShare(DHParamHolder.forName(STRINGS[5]), ecdh);
                publicKey = ((MlKemKeyShares.MlKemKeyShare) keyShare).getPublicKey();
            } else if (name.equals(STRINGS[7])) {
                if (ks.length != hybrid768LongLength) {
                    throw new RuntimeException(STRINGS[11]);
                }
                byte[] ecdh = new byte[hybrid768LongLength - mlKem768Length];
                kem = new byte[mlKem768Length];
                algorithmName = STRINGS[13];
                // Classical part first, then the ML-KEM part
                System.arraycopy(ks, 0, ecdh, 0, ecdh.length);
                System.arraycopy(ks, ecdh.length, kem, 0, kem.length);
                keyShare = MlKemKeyShares.MlKemKeyShare.decodeKeyShare(DHParamHolder.forName(STRINGS[3]), ecdh);
                publicKey = ((MlKemKeyShares.MlKemKeyShare) keyShare).getPublicKey();
            } else {
                throw new RuntimeException(STRINGS[9] + group.name);
            }

            if (DHParamHolder.role.isClient()) {
                encapsulation = kem;
            } else {
                DerOutputStream derout = new DerOutputStream();
                AlgorithmId algId = AlgorithmId.get(algorithmName);
                BitArray bitArr = new BitArray(kem.length * 8, kem);
                DerOutputStream dero = new DerOutputStream();
                algId.encode(dero);
                dero.putUnalignedBitString(bitArr);
                derout.write(DerValue.tag_Sequence, dero);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(derout.toByteArray());
                KeyFactory kf = KeyFactory.getInstance(algId.getName());
                encodedKey = kf.generatePublic(keySpec);
            }

            return new DecodedKeyShare(publicKey, encodedKey, encapsulation, group, keyShare);
        }
    }

    public static final class ClientKeyExchange implements LocalKeyShare {

        final PrivateKey privateKey;
        final PublicKey publicKey;
        final DHParamHolder group;
        final DHParamHolder keyGroup;
        final ExchangeKey exchange;
        PublicKey remotePublicKey;
        PublicKey peerKey;
        String algorithmName;
        PQCKEMSecret secret;
        private static final String[] STRINGS;

        // Decodes the obfuscated string table
        static {
            String[] strings = new String[18];
            int count = 0;
            String data = "n\u0010\u001eG\"&3OD0[Z[J\fEO#\np9P\\TS*\nCE'p9P\\TS'M\u0000\u001f{x}'V\u0010\u00047xm'S\u001a\t7p>Cx']dtorX\u001b\u001er\tN\u0010\u001eg\"&3OD\u0006V\u0010\u0004ptp";
            int dataLength = data.length();
            int segmentLength = 18;
            int key = 105;
            boolean lastBlock = false;
            int position = -1;
            while (true) {
                position++;
                strings[count++] = decode(data.substring(position, position + segmentLength), key);
                position += segmentLength;
                if (position < dataLength) {
                    segmentLength = data.charAt(position);
                } else if (!lastBlock) {
                    data = "j\u0014\u001aC'/5K@4_^_N\u000eGA\u0006ACL&$##z\u0010\u0017}zn#^\u0014\u0017vg{w\\Q\r{p:k@\u0013\u000bzq:h\\\bYctsq\nt=TXPW.\u000eGA$z\u0010\u0017}zn#\\\u001f\u001areivU\u0010\rv5nk\\Q4_8QFtQ\nvvhfM\tJ\u0014\u001ac'/5K@\u000bt=TXPW.\bAK'\u001al\u001f\nfejlK\u0005\u001cw5rz[\u0003\u0010w5}qV\u0004\t)5\u0015r\u0014\u0000Ctsq~\u0014\u0017vg{wV\u0003Yuzh#\"z\u0010\u0017}zn#I\u0010\u000b`p:wQ\u0014Y^Y7H|<Yc`xoP\u0012Yxpc\u000eaCL&$#Nu:<^\",;\u000eaCL&$#Nu:<^\",;\u000f\u0019\u0017\u000b|x:sK\u001e\u000fzq\u007fq\u0019";
                    dataLength = data.length();
                    segmentLength = 17;
                    key = 109;
                    lastBlock = true;
                    position = -1;
                } else {
                    break;
                }
            }
            STRINGS = strings;
        }

        private static String decode(String segment, int key) {
            char[] chars = segment.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            return new String(chars).intern();
        }

        ClientKeyExchange(DHParamHolder dhParamHolder2, SecureRandom secureRandom) {
            try {
                String name = dhParamHolder2.name;
                DHParamHolder params;
                if (name.equals(STRINGS[16])) {
                    algorithmName = STRINGS[8];
                    params = DHParamHolder.forName(STRINGS[6]);
                } else if (name.equals(STRINGS[5])) {
                    algorithmName = STRINGS[1];
                    params = DHParamHolder.forName(STRINGS[10]);
                } else if (name.equals(STRINGS[0])) {
                    algorithmName = STRINGS[11];
                    params = DHParamHolder.forName(STRINGS[3]);
                } else {
                    throw new RuntimeException(STRINGS[12] + dhParamHolder2.name);
                }

                keyGroup = params;

                KeyPairGenerator kpg = CryptoFactory.getKeyPairGenerator(algorithmName);
                if (SSLLogger.isOn && SSLLogger.isOn(STRINGS[4])) {
                    SSLLogger.fine(STRINGS[13] + algorithmName + STRINGS[17] + kpg.getProvider());
                }
                KeyPair kp = kpg.generateKeyPair();
                privateKey = kp.getPrivate();
                publicKey = kp.getPublic();

                if (dhParamHolder2.name.equals(STRINGS[15])) {
                    this.exchange = new EcdhKeyShares.EcdhKeyExchange(this.keyGroup, secureRandom);
                } else {
                    this.exchange = new MlKemKeyShares.MlKemKeyExchange(this.keyGroup, secureRandom);
                }

            } catch (GeneralSecurityException e) {
                throw new RuntimeException(STRINGS[7], e);
            }
            this.group = dhParamHolder2;
        }

        @Override
        public byte[] encodeKeyShare() {
            final var keyExchange = this.exchange.encodeKeyShare();

            byte[] challenge = null;
            PublicKey localKey;
            if (DHParamHolder.role.isClient()) {
                var op = this.publicKey.getEncoded();
                try (ByteArrayInputStream xin = new ByteArrayInputStream(op)) {
                    DerValue val = new DerValue(xin);
                    if (val.getTag() != DerValue.tag_Sequence) {
                        throw new RuntimeException(STRINGS[2]);
                    }
                    AlgorithmId.parse(val.data.getDerValue());
                    BitArray cipherText = val.data.getUnalignedBitString();
                    challenge = cipherText.toByteArray();

                } catch (IOException e) {
                    throw new RuntimeException(STRINGS[14]);
                }
            } else {
                try {
                    KeyAgreement keyAgreement = KeyAgreement.getInstance(algorithmName);
                    keyAgreement.init(privateKey);
                    localKey = peerKey;
                    secret = (PQCKEMSecret) keyAgreement.doPhase(localKey, true);

                    challenge = secret.getEncapsulation();
                } catch (GeneralSecurityException e) {
                    throw new RuntimeException(STRINGS[9], e);
                }
            }


            byte[] cl = new byte[challenge.length + keyExchange.length];
            if (group.name.equals(STRINGS[15])) {
                System.arraycopy(challenge, 0, cl, 0, challenge.length);
                System.arraycopy(keyExchange, 0, cl, challenge.length, keyExchange.length);
            } else {
                System.arraycopy(keyExchange, 0, cl, 0, keyExchange.length);
                System.arraycopy(challenge, 0, cl, keyExchange.length, challenge.length);
            }
            return cl;
        }

        public void setPeerKey(PublicKey peerKey) {
            this.peerKey = peerKey;
        }

        public PQCKEMSecret getSecret() {
            return secret;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public DHParamHolder getGroup() {
            return group;
        }

        @Override
        public PrivateKey getPrivateKey() {
            return privateKey;
        }

    }
}
