/*
 * Stand-in for the platform vendor's Kerberos helper: finds a service ticket in
 * the caller's Subject, else asks the KDC for one with the Subject's
 * ticket-granting ticket through the JDK's sun.security.krb5.
 */
package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.jgss.GSSCaller;

import java.security.AccessControlContext;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import sun.security.krb5.Credentials;

public class Krb5Util {

    private Krb5Util() {
    }

    /**
     * Unlike the JDK's version of this method, this stub ignores the caller, never falls back to a
     * JAAS login, and does not add the newly acquired service ticket to the Subject.
     */
    public static KerberosTicket getTicketFromSubjectAndTgs(GSSCaller caller,
            String clientPrincipal, String serverPrincipal, String tgsPrincipal,
            AccessControlContext acc) throws Exception {
        @SuppressWarnings("removal")
        Subject subject = Subject.getSubject(acc);
        if (subject == null) {
            return null;
        }
        KerberosTicket tgt = null;
        for (KerberosTicket ticket : subject.getPrivateCredentials(KerberosTicket.class)) {
            if (ticket.isDestroyed() || (clientPrincipal != null
                    && !clientPrincipal.equals(ticket.getClient().getName()))) {
                continue;
            }
            String server = ticket.getServer().getName();
            if (server.equals(serverPrincipal)) {
                return ticket;
            } else if (server.equals(tgsPrincipal)) {
                tgt = ticket;
            }
        }
        if (tgt == null) {
            return null;
        }
        Credentials service = Credentials.acquireServiceCreds(serverPrincipal,
                sun.security.jgss.krb5.Krb5Util.ticketToCreds(tgt));
        return sun.security.jgss.krb5.Krb5Util.credsToTicket(service);
    }
}
