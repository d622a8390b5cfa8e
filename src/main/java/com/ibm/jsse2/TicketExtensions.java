/*
 * Keeps the extensions of a session ticket message as raw bodies keyed by extension, in the order
 * they were read or added. The parsing constructor fills the map from the wire; length and send
 * write it back in the same layout.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

// The extensions of a NewSessionTicket: the enabled ones are kept, the others skipped.
final class TicketExtensions {
    final HandshakeType.HandshakeMessage message;
    final Map<SSLExtension, byte[]> extensions = new LinkedHashMap<>();

    TicketExtensions(HandshakeType.HandshakeMessage message) {
        this.message = message;
    }

    TicketExtensions(HandshakeType.HandshakeMessage message, ByteBuffer m, SSLExtension[] enabled)
            throws IOException {
        this(message);
        // The whole extension block sits behind one 16-bit length; each entry is a 16-bit id, then
        // a body with a 16-bit length.
        ByteBuffer exts = ByteBuffer.wrap(HandshakeReader.getBytes16(m));
        while (exts.hasRemaining()) {
            int id = HandshakeReader.getInt16(exts);
            byte[] data = HandshakeReader.getBytes16(exts);
            // An id matching several enabled entries is stored under each; a repeated id replaces
            // the earlier body.
            for (SSLExtension e : enabled) {
                if (e.id == id) {
                    extensions.put(e, data);
                }
            }
        }
    }

    // The encoded length with its two length bytes; 0 when there is none.
    int length() {
        if (extensions.isEmpty()) {
            return 0;
        }
        int len = 2;
        for (byte[] data : extensions.values()) {
            // Each entry adds four bytes for its id and length: one 3-byte body gives 2 + 4 + 3 =
            // 9.
            len += 4 + data.length;
        }
        return len;
    }

    void send(HandshakeOutputStream hos) {
        // The list length excludes its own two bytes, so the example above writes 7.
        hos.putInt16(length() - 2);
        for (Map.Entry<SSLExtension, byte[]> e : extensions.entrySet()) {
            hos.putInt16(e.getKey().id);
            hos.putBytes16(e.getValue());
        }
    }

    @Override
    public String toString() {
        if (extensions.isEmpty()) {
            return "<no extension>";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<SSLExtension, byte[]> e : extensions.entrySet()) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(e.getKey()).append(": ").append(BytesUtil.toHexString(e.getValue()));
        }
        return builder.toString();
    }
}
