/*
 * Stand-in for the platform vendor's Kerberos ticket: parses with the JDK's
 * sun.security.krb5.internal.Ticket.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.krb5.EncryptedData;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.PrincipalName;

import java.io.IOException;

public class Ticket {
    /**
     * Unlike the vendor class, realm and version number are not kept here.
     */
    public final PrincipalName sname;
    public final EncryptedData encPart;

    public Ticket(byte[] encoded) throws KrbException, IOException {
        sun.security.krb5.internal.Ticket ticket;
        try {
            ticket = new sun.security.krb5.internal.Ticket(encoded);
        } catch (sun.security.krb5.KrbException e) {
            throw new KrbException(e);
        }
        sname = new PrincipalName(ticket.sname);
        encPart = new EncryptedData(ticket.encPart);
    }
}
