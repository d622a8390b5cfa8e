package com.ibm.jsse2;

import java.util.List;

// The session state of a handshake.
class KeySchedule {
    // The signature schemes the peer accepts for certificates.
    List<SignatureScheme> peerSupportedSignAlgs;

    void setPeerSupportedSignatureAlgorithms(List<SignatureScheme> schemes) {
        peerSupportedSignAlgs = schemes;
    }
}
