package com.ibm.jsse2;

import java.security.PublicKey;

// A key share of a named group, as the peer sent it
interface KeyShare extends KeyAgreementParameter {

    PublicKey getPublicKey();

    DHParamHolder getGroup();
}
