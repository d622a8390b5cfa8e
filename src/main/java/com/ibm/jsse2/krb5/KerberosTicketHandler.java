package com.ibm.jsse2.krb5;

import com.ibm.jsse2.SSLLogger;
import com.ibm.jsse2.HandshakeReader;
import com.ibm.jsse2.AuthHandler;
import com.ibm.jsse2.KrbPermissions;
import com.ibm.jsse2.BytesUtil;
import com.ibm.jsse2.HandshakeContext;
import com.ibm.jsse2.HandshakeOutputStream;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.GSSCaller;
import com.ibm.security.jgss.mech.krb5.Krb5Util;
import com.ibm.security.jgss.mech.krb5.ServiceCreds;
import com.ibm.security.krb5.EncryptedData;
import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.EncTicketPart;
import com.ibm.security.krb5.internal.Ticket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Locale;

import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.kerberos.ServicePermission;

public final class KerberosTicketHandler extends AuthHandler {

  private byte[] ticketBytes;

  private KerberosSession session;
  private KerberosPrincipal remotePrincipal;
  private KerberosPrincipal localPrincipal;

  @Override
  public void initClient(String hostname, AccessControlContext acc,
      HandshakeContext requestContext, SecureRandom random)
      throws IOException {
    KerberosTicket ticket = ticketFor(hostname, acc);
    ticketBytes = ticket.getEncoded();
    remotePrincipal = ticket.getServer();
    localPrincipal = ticket.getClient();

    EncryptionKey encSesKey = new EncryptionKey(ticket.getSessionKeyType(), ticket.getSessionKey().getEncoded());
    session = new KerberosSession(requestContext, random, encSesKey);
  }

  @Override
  public void initServer(HandshakeContext requestContext,
            HandshakeContext responseContext,
            SecureRandom random,
            ByteBuffer buffer,
            AccessControlContext acc,
            Object context) throws IOException {
    // Read ticket
    ticketBytes = HandshakeReader.getBytes16(buffer);
    if (SSLLogger.isOn && SSLLogger.isOn(strings[1])) {
        SSLLogger.fine(strings[2], new Object[] {ticketBytes});
    }

    // Parse ticket into java class
    EncryptionKey enc_ses_key = null;
    try {
      Ticket ticketObject = new Ticket(ticketBytes);
      EncryptedData ticketEncData = ticketObject.encPart;
      PrincipalName ticketSname = ticketObject.sname;
      final ServiceCreds serverCreds = (ServiceCreds) context;
      KerberosPrincipal serverPrinc =
          new KerberosPrincipal(ticketSname.toString());

      if (serverCreds.getName() == null) {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
          try {
            sm.checkPermission(KrbPermissions.servicePermission(ticketSname.toString(), strings[11]), acc);
          } catch (SecurityException e) {
            if (SSLLogger.isOn && SSLLogger.isOn(strings[7])) {
                SSLLogger.fine(strings[9]);
            }
            throw new IOException(strings[4]);
          }
        }
      }

      KerberosKey[] keys = AccessController.doPrivileged
              (new PrivilegedAction<KerberosKey[]>() {
                  @Override
                  public KerberosKey[] run() {
                      return serverCreds.getKKeys(serverPrinc);
                  }
              });

      if (keys.length == 0) {
        throw new IOException(strings[20] +
                serverPrinc +(serverCreds.getName() == null ? "" :
                              strings[26] + serverCreds.getName() + strings[12]));
      }

      int encType = ticketEncData.getEType();
      Integer kvno = ticketEncData.getKeyVersionNumber();

      KerberosKey secKey = null;
      try {
        secKey = findKey(encType, kvno, keys);
      } catch (KrbException e) {
        throw new IOException(strings[0], e);
      }

      if (secKey == null) {
        throw new IOException(strings[13] + encType);
      }

      EncryptionKey ek = new EncryptionKey(encType, secKey.getEncoded());
      // key usage 2: ticket encryption
      byte[] plainText = ticketEncData.decrypt(ek, 2);
      plainText = ticketEncData.reset(plainText, true);

      EncTicketPart encPart = new EncTicketPart(plainText);
      remotePrincipal = new KerberosPrincipal(encPart.cname.getName());
      localPrincipal = new KerberosPrincipal(ticketSname.getName());
      enc_ses_key = encPart.key;

      if (SSLLogger.isOn && SSLLogger.isOn(strings[27])) {
          SSLLogger.fine(strings[6] + ticketSname);
          SSLLogger.fine(strings[15] + encPart.cname.toString());
      }
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      if (SSLLogger.isOn && SSLLogger.isOn(strings[27])) {
          SSLLogger.fine(strings[19] + e.getMessage() + ")");
      }
      enc_ses_key = null;
    }

    // The authenticator is read and skipped.
    HandshakeReader.getBytes16(buffer);

    if (enc_ses_key != null) {
      session = new KerberosSession(requestContext, responseContext, random, buffer, enc_ses_key);
    } else {
      session = new KerberosSession(responseContext, random);
    }
  }

  @Override
  public int messageLength() {
    return 2 + ticketBytes.length + 2 + 2 + session.getEncrypted().length;
  }

  @Override
  public void send(HandshakeOutputStream bufs) throws IOException {
    bufs.putBytes16(ticketBytes);
    bufs.putBytes16(null);                   // no authenticator.
    bufs.putBytes16(session.getEncrypted());
  }

  @Override
  public String toString() {
      MessageFormat messageFormat =
           new MessageFormat(strings[10],
                                 Locale.ENGLISH);

      HexDumpEncoder encoder = new HexDumpEncoder();

      Object[] messageArguments = {
          localPrincipal.getName(),
          remotePrincipal.getName(),
          BytesUtil.indent(encoder.encodeBuffer(ticketBytes), strings[24]),
          BytesUtil.indent(encoder.encodeBuffer(session.getUnencrypted()), strings[5]),
          BytesUtil.indent(encoder.encodeBuffer(session.getEncrypted()), strings[5])
      };

      return messageFormat.format(messageArguments);
  }

  private static KerberosTicket ticketFor(
          String hostname,
          AccessControlContext acc) throws IOException {
    if (strings[17].equals(hostname) || strings[16].equals(hostname)) {
      if (SSLLogger.isOn && SSLLogger.isOn(strings[27])) {
          SSLLogger.fine(strings[21]);
      }
      String localHost = AccessController.doPrivileged(
              new PrivilegedAction<String>() {
                  private static final String[] lookupStrings;

                  // Decodes the obfuscated string table of this action.
                  static {
                      String[] decoded = new String[2];
                      int count = 0;
                      String blob = "\u001f\u001bd}oM :\u0013dw Mh9Zdrm\\ 3\u001c*gh\\ 0\u0015irl\u0019h3\t~) \u00047\bh&";
                      int blobLength = "\u001f\u001bd}oM :\u0013dw Mh9Zdrm\\ 3\u001c*gh\\ 0\u0015irl\u0019h3\t~) \u00047\bh&".length();
                      char chunkLength = '(';
                      int pos = -1;
                      while (true) {
                          pos++;
                          char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
                          int index = 0;
                          do {
                              int mask;
                              switch (index % 7) {
                                  case 0:
                                      mask = 90;
                                      break;
                                  case 1:
                                      mask = 124;
                                      break;
                                  case 2:
                                      mask = 12;
                                      break;
                                  case 3:
                                      mask = 21;
                                      break;
                                  case 4:
                                      mask = 6;
                                      break;
                                  case 5:
                                      mask = 63;
                                      break;
                                  default:
                                      mask = 6;
                                      break;
                              }
                              chars[index] = (char) (chars[index] ^ (6 ^ mask));
                              index++;
                          } while (index < chars.length);
                          decoded[count++] = new String(chars).intern();
                          if ((pos += chunkLength) < blobLength) {
                              chunkLength = blob.charAt(pos);
                              continue;
                          }
                          break;
                      }
                      lookupStrings = decoded;
                  }

                  @Override
                  public String run() {
                      try {
                          return InetAddress.getLocalHost().getHostName();
                      } catch (UnknownHostException e) {
                          if (SSLLogger.isOn && SSLLogger.isOn(lookupStrings[1])) {
                              SSLLogger.fine(lookupStrings[0] + e.getMessage());
                          }
                      }
                      return null;
                  }
              });
       if (localHost != null) {
         hostname = localHost;
       }
    }

    hostname = strings[23] + hostname;

    PrincipalName sp;
    try {
      sp = new PrincipalName(hostname, PrincipalName.KRB_NT_SRV_HST);
    } catch (SecurityException e) {
        throw e;
    } catch (Exception e) {
        IOException ioe = new IOException(strings[3] + hostname);
        ioe.initCause(e);
        throw ioe;
    }
    String realm = sp.getRealmAsString();
    String server = sp.toString();
    String tgs = strings[18] + realm + "@" + realm;

    // No explicit client principal is requested.
    String client = null;

    SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
        sm.checkPermission(
            new ServicePermission(server, strings[22]),
            acc);
    }

    try {
        KerberosTicket k = AccessController.doPrivileged(
            new PrivilegedExceptionAction<KerberosTicket>() {
                @Override
                public KerberosTicket run() throws Exception {
                    return Krb5Util.getTicketFromSubjectAndTgs(
                            GSSCaller.CALLER_SSL_CLIENT,
                            client, server, tgs, acc);
                }
            });
        if (k == null) {
            throw new IOException(strings[8] + server);
        }
        return k;
    } catch (PrivilegedActionException e) {
        IOException ioe = new IOException(strings[14] + server +
                strings[25]);
        ioe.initCause(e);
        throw ioe;
    }
  }

  @Override
  public byte[] getSecret() {
    return session.getUnencrypted();
  }

  @Override
  public KerberosPrincipal getPeerPrincipal() {
    return remotePrincipal;
  }

  @Override
  public KerberosPrincipal getLocalPrincipal() {
    return localPrincipal;
  }

  /**
   * Compares the ticket's key version with a key's version. A missing
   * version (null or 0) on either side matches any version.
   *
   * @param key the ticket's key version
   * @param ks the key's version
   * @return if they are compatible
   */
  private static boolean versionMatches(Integer key, int ks) {
      if (key == null || key == 0 || ks == 0) {
          return true;
      } else {
          return key.equals(ks);
      }
  }

  /*
   * Searches all keys for one with the ticket's encryption type. A key whose
   * version matches is returned at once; otherwise the one with the highest
   * version is returned. Returns null if no key has a usable type.
   */
  private static KerberosKey findKey(
          int ticketEType,
          Integer ticketKVNO,
          KerberosKey[] keys) throws KrbException {

      int i;
      KerberosKey search = null;
      boolean keyTabHasSameEType = false;
      int kvno = 0;

      for (i=0; i<keys.length; i++) {
          if (ticketEType == keys[i].getKeyType()) {
              keyTabHasSameEType = true;
              int version = keys[i].getVersionNumber();
              if (versionMatches(ticketKVNO, version)) {
                  return keys[i];
              }

              if (version > kvno) {
                  kvno = version;
                  search = keys[i];
              }
          }
      }

      // DES-CBC-CRC and DES-CBC-MD5 keys are used interchangeably.
      if (ticketEType == EncryptedData.ETYPE_DES_CBC_CRC ||
          ticketEType == EncryptedData.ETYPE_DES_CBC_MD5) {
          for (i=0; i<keys.length; i++) {
              int etype = keys[i].getKeyType();
              if (etype == EncryptedData.ETYPE_DES_CBC_CRC ||
                  etype == EncryptedData.ETYPE_DES_CBC_MD5) {
                  keyTabHasSameEType = true;
                  int version = keys[i].getVersionNumber();
                  if (versionMatches(ticketKVNO, version)) {
                      return new KerberosKey(
                              keys[i].getPrincipal(),
                              keys[i].getEncoded(),
                              ticketEType,
                              version);
                  }

                  if (version > kvno) {
                      kvno = version;
                      search = new KerberosKey(
                              keys[i].getPrincipal(),
                              keys[i].getEncoded(),
                              ticketEType,
                              version);
                  }
              }
          }
      }

      return keyTabHasSameEType ? search : null;
  }

    private static final String[] strings;

    // Decodes the obfuscated string table from two encoded blobs.
    static {
        String[] decoded = new String[28];
        int count = 0;
        String blob = "Vf\f/v#Ben\u0001*9#\np'\u0011$k!\u000bvbB*|.BzaB 9#\u000bvl\u00075\rft\u000emq6\fqt\n r2!^b\u0010#|%\rf'!-p2\faL\u00078\\/\u0001}f\f&|w\u0016|d\t$m(Vf\f/v#Bsh\u0010,9#\np'\u0011$k!\u000bvbB1k>\fvn\u0012 uw\ftj\u0007{9-[hB1|%\u000f|t\u0011(v9BahB4j2Bao\u0007aR2\u0010wb\u0010.jw\u0011pu\u0014(z2B~b\u001b\u00045'Ba\u001c^b\u0010#|%\rf'\u0011$k!\u000bvbB1k>\fvn\u0012 umB\u0004~u\u0000t.[hB\n|%\u0000pu\r29$\u0007gq\u000b\"|w\u0016|d\t$mw\u000b{'\u0016)|w1`e\b$z#Bsh\u0010a.Eb\u0010,p$\u0011|h\fam8Btd\u0001$i#Bsh\u0010am?\u00075t\u00073o>\u0001p'\u000b293\u0007{n\u0007%\u00ca7L\u00073{2\u0010ztB\u0002u>\u0007{s)$`\u0012\u001avo\u0003/~2@/'E:>]B5%\u000e.z6\u000e5w\u0010(w4\u000bef\u000ec#w@n7\u001fc5]B5%\u0012$|%Beu\u000b/z>\u0012tk@{9u\u0019$z@m\u0013wB7s\u000b\"r2\u00167=Bfbphn5\u001fK9wEh NK9w@eu\u0007,x$\u0016puB2|4\u0010ps@{9p\u00192\r\u0019rd]B5 \u001ff5]B5%\u0007/z%\u001bes\u0007%9'\u0010pj\u00032m2\u00105t\u0007\"k2\u00167=Bfbphn3\u001fK9wEh hfdp\u0006td\u0001$i#\u0001<%[hB2|%\u0014|d\u0007ar2\u001b5h\u0004am?\u00075s\u000b\"r2\u00162tB$m.\u0012p')Vf\f/v#Brb\u0016axw)pu\u0000$k8\u00115t\u00073o>\u0001p'\u0016(z<\u0007a'\u0004.kw\u001b^b\u0010#|%\rf'\u0001-p2\fa'\u00123p9\u0001|w\u0003-#w\t$5Uo)yR;6\tyh\u0001 u?\rfs\u0007~u\u00005~#M!Vf\f/v#Bzw\u0007/9#\np')$k5\u0007gh\u0011am>\u0001~b\u0016a1\"[hB\n|%\u0000pu\r29$\u0007gq\u000b\"|w\tp~B'v\"\fq'\u0004.kw";
        int blobLength = "Vf\f/v#Ben\u0001*9#\np'\u0011$k!\u000bvbB*|.BzaB 9#\u000bvl\u00075\rft\u000emq6\fqt\n r2!^b\u0010#|%\rf'!-p2\faL\u00078\\/\u0001}f\f&|w\u0016|d\t$m(Vf\f/v#Bsh\u0010,9#\np'\u0011$k!\u000bvbB1k>\fvn\u0012 uw\ftj\u0007{9-[hB1|%\u000f|t\u0011(v9BahB4j2Bao\u0007aR2\u0010wb\u0010.jw\u0011pu\u0014(z2B~b\u001b\u00045'Ba\u001c^b\u0010#|%\rf'\u0011$k!\u000bvbB1k>\fvn\u0012 umB\u0004~u\u0000t.[hB\n|%\u0000pu\r29$\u0007gq\u000b\"|w\u0016|d\t$mw\u000b{'\u0016)|w1`e\b$z#Bsh\u0010a.Eb\u0010,p$\u0011|h\fam8Btd\u0001$i#Bsh\u0010am?\u00075t\u00073o>\u0001p'\u000b293\u0007{n\u0007%\u00ca7L\u00073{2\u0010ztB\u0002u>\u0007{s)$`\u0012\u001avo\u0003/~2@/'E:>]B5%\u000e.z6\u000e5w\u0010(w4\u000bef\u000ec#w@n7\u001fc5]B5%\u0012$|%Beu\u000b/z>\u0012tk@{9u\u0019$z@m\u0013wB7s\u000b\"r2\u00167=Bfbphn5\u001fK9wEh NK9w@eu\u0007,x$\u0016puB2|4\u0010ps@{9p\u00192\r\u0019rd]B5 \u001ff5]B5%\u0007/z%\u001bes\u0007%9'\u0010pj\u00032m2\u00105t\u0007\"k2\u00167=Bfbphn3\u001fK9wEh hfdp\u0006td\u0001$i#\u0001<%[hB2|%\u0014|d\u0007ar2\u001b5h\u0004am?\u00075s\u000b\"r2\u00162tB$m.\u0012p')Vf\f/v#Brb\u0016axw)pu\u0000$k8\u00115t\u00073o>\u0001p'\u0016(z<\u0007a'\u0004.kw\u001b^b\u0010#|%\rf'\u0001-p2\fa'\u00123p9\u0001|w\u0003-#w\t$5Uo)yR;6\tyh\u0001 u?\rfs\u0007~u\u00005~#M!Vf\f/v#Bzw\u0007/9#\np')$k5\u0007gh\u0011am>\u0001~b\u0016a1\"[hB\n|%\u0000pu\r29$\u0007gq\u000b\"|w\tp~B'v\"\fq'\u0004.kw".length();
        char chunkLength = '\'';
        int pos = -1;
        int xorKey = 4;
        boolean secondBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "9\rrV\u0007\u000ew\u0003\u001dzT@Ft\u001f\n;V\u0001C~\b\u0005\u0010rL\tOo\t\u0005\u0004\u0011hLO\u0004L^;\u0018!L\u0018iW\r\u000eo\u0004\u001b;k\u0015Lq\t\u001do\u0018\u000f\\;\u001b\u0017oP@Go\u001f^O\u007f4\u001fLVh]\u0012Xr\u000f\u001b;[\u0012K\u007f\t\u0010oQ\u0001BhL\u001ctM\u000eJ;\u0018\u0011;\u0004\u0007\fy\r";
            blobLength = "9\rrV\u0007\u000ew\u0003\u001dzT@Ft\u001f\n;V\u0001C~\b\u0005\u0010rL\tOo\t\u0005\u0004\u0011hLO\u0004L^;\u0018!L\u0018iW\r\u000eo\u0004\u001b;k\u0015Lq\t\u001do\u0018\u000f\\;\u001b\u0017oP@Go\u001f^O\u007f4\u001fLVh]\u0012Xr\u000f\u001b;[\u0012K\u007f\t\u0010oQ\u0001BhL\u001ctM\u000eJ;\u0018\u0011;\u0004\u0007\fy\r".length();
            chunkLength = '\u0015';
            pos = -1;
            xorKey = 125;
            secondBlob = true;
        }
        strings = decoded;
    }

}
