package com.ibm.jsse2;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

// The connection a handshake runs on: records the alert that ends it.
final class TransportContext {
    AlertType alert;

    SSLException fatal(AlertType alert, String message) {
        return fatal(alert, message, null);
    }

    // Records the fatal alert and returns the exception for the caller to throw.
    SSLException fatal(AlertType alert, String message, Throwable cause) {
        this.alert = alert;
        SSLException e = alert.handshakeOnly ? new SSLHandshakeException(message) : new SSLException(message);
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    SSLException fatal(AlertType alert, Throwable cause) {
        return fatal(alert, cause.getMessage(), cause);
    }

    // Sends a fatal alert: the handshake ends in the exception.
    void sendAlert(AlertType alert, String message) throws SSLException {
        throw fatal(alert, message);
    }

    // The session of the connection; a ticket is pending or being sent; post-handshake messages are done.
    KeySchedule keySchedule;
    boolean resumptionPending;
    boolean sendingTicket;
    boolean postHandshakeComplete;

    void completePostHandshake() {
        postHandshakeComplete = true;
    }
}
