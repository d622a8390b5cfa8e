package com.ibm.jsse2;

// A key or parameter of the peer, learned in the key exchange.
interface KeyAgreementParameter {
}
