package com.ibm.jsse2;

import java.security.PrivateKey;

// This side's key share: its key pair and the bytes it sends
interface LocalKeyShare extends KeyShare, ExchangeKey {

    byte[] encodeKeyShare();

    PrivateKey getPrivateKey();
}
