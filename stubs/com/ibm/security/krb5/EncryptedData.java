/*
 * Stand-in for the platform vendor's Kerberos EncryptedData: hands on to the
 * JDK's sun.security.krb5.EncryptedData.
 */
package com.ibm.security.krb5;

import java.io.IOException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

public class EncryptedData {
    public static final int ETYPE_DES_CBC_CRC = sun.security.krb5.EncryptedData.ETYPE_DES_CBC_CRC;
    public static final int ETYPE_DES_CBC_MD5 = sun.security.krb5.EncryptedData.ETYPE_DES_CBC_MD5;

    private final sun.security.krb5.EncryptedData data;

    public EncryptedData(sun.security.krb5.EncryptedData data) {
        this.data = data;
    }

    // Encrypts the plain text with the key for the given key usage.
    public EncryptedData(EncryptionKey key, byte[] plainText, int usage) throws KrbException {
        try {
            data = new sun.security.krb5.EncryptedData(key.key, plainText, usage);
        } catch (sun.security.krb5.KrbException e) {
            throw new KrbException(e);
        }
    }

    // Parses the DER encoding written by asn1Encode().
    public EncryptedData(byte[] encoded) throws KrbException, IOException {
        DerOutputStream tagged = new DerOutputStream();
        tagged.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), encoded);
        try {
            data = sun.security.krb5.EncryptedData.parse(
                    new DerInputStream(tagged.toByteArray()), (byte) 0, false);
        } catch (sun.security.krb5.KrbException e) {
            throw new KrbException(e);
        }
    }

    public byte[] asn1Encode() throws KrbException, IOException {
        try {
            return data.asn1Encode();
        } catch (sun.security.krb5.KrbException e) {
            throw new KrbException(e);
        }
    }

    public byte[] decrypt(EncryptionKey key, int usage) throws KrbException {
        try {
            return data.decrypt(key.key, usage);
        } catch (sun.security.krb5.KrbException e) {
            throw new KrbException(e);
        }
    }

    // Drops the padding after the DER value that the decrypted text holds.
    public byte[] reset(byte[] plainText, boolean encoded) {
        return data.reset(plainText);
    }

    public int getEType() {
        return data.getEType();
    }

    public Integer getKeyVersionNumber() {
        return data.getKeyVersionNumber();
    }
}
