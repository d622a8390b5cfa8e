package com.ibm.jsse2;

import java.util.LinkedHashMap;
import java.util.Map;

// The sessions one side may resume, by their identity.
final class SessionCacheContext {
    final Map<String, KeySchedule> sessions = new LinkedHashMap<>();
    int sessionTimeout = 86400;         // one day in seconds

    int getSessionTimeout() {
        return sessionTimeout;
    }

    void put(KeySchedule session) {
        sessions.put(BytesUtil.toHexString(session.params.getBytes()), session);
    }
}
