package com.ibm.jsse2;

import ibm.security.internal.interfaces.PQCKEMSecret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLHandshakeException;

public
class
HybridKeyExchange2
implements
KeyExchange
{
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

 HybridKeyExchange2(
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

 HybridKeyExchange2(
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
}
