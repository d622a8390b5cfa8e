package com.ibm.jsse2;

// Whether the server asks the client for a certificate.
enum ClientAuthType {
    CLIENT_AUTH_NONE,
    CLIENT_AUTH_REQUESTED,
    CLIENT_AUTH_REQUIRED
}
