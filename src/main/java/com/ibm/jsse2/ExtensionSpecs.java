package com.ibm.jsse2;

// The bodies of the extensions a handshake receives, as it keeps them.
final class ExtensionSpecs {
    private ExtensionSpecs() {
    }

    // The PSK key exchange modes (RFC 8446 4.2.9).
    enum KeyExchangeMode {
        PSK_KE((byte)0),
        PSK_DHE_KE((byte)1);

        final byte id;

        KeyExchangeMode(byte id) {
            this.id = id;
        }
    }

    // The modes a client offers, by id; ids it does not know are kept but match no mode.
    static final class PskKeyExchangeModes {
        final byte[] modes;

        PskKeyExchangeModes(byte[] modes) {
            this.modes = modes;
        }

        boolean contains(KeyExchangeMode mode) {
            for (byte m : modes) {
                if (m == mode.id) {
                    return true;
                }
            }
            return false;
        }
    }
}
