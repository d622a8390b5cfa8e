package com.ibm.jsse2;

import sun.security.action.GetPropertyAction;

final class PropertyUtil {
    private PropertyUtil() {
    }

    // A boolean system property; the default when it is not set
    static boolean getBoolean(String name, boolean defaultValue) {
        String value = GetPropertyAction.privilegedGetProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
