/*
 * Stand-in for the platform vendor's decrypted ticket part: parses with the
 * JDK's sun.security.krb5.internal.EncTicketPart.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.PrincipalName;

import java.io.IOException;

public class EncTicketPart {
    /**
     * Unlike the vendor class, only name and key are kept here, not flags.
     */
    public final PrincipalName cname;
    public final EncryptionKey key;

    public EncTicketPart(byte[] encoded) throws KrbException, IOException {
        sun.security.krb5.internal.EncTicketPart part;
        try {
            part = new sun.security.krb5.internal.EncTicketPart(encoded);
        } catch (sun.security.krb5.KrbException e) {
            throw new KrbException(e);
        }
        cname = new PrincipalName(part.cname);
        key = new EncryptionKey(part.key);
    }
}
