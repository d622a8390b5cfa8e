package com.ibm.jsse2;

// The TLS protocol versions.
public enum ProtocolVersion {
    TLS10(0x0301, "TLSv1"),
    TLS11(0x0302, "TLSv1.1"),
    TLS12(0x0303, "TLSv1.2"),
    TLS13(0x0304, "TLSv1.3");

    public final int id;
    final String name;

    ProtocolVersion(int id, String name) {
        this.id = id;
        this.name = name;
    }

    // From TLS 1.2 on, a signature carries its scheme.
    boolean usesNamedGroups() {
        return id >= TLS12.id;
    }

    boolean useTLS13PlusSpec() {
        return id >= TLS13.id;
    }
}
