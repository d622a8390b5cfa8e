package com.ibm.jsse2;

import sun.security.action.GetPropertyAction;

final class ProviderSettings {
    // The crypto provider that serves every JCA object, read once at class load
    private static final String providerName = GetPropertyAction.privilegedGetProperty("com.ibm.jsse2.cryptoProvider");
    // Whether the key and trust stores' home folder comes from the alternate property
    private static final boolean alternate = PropertyUtil.getBoolean("com.ibm.jsse2.alternateHome", false);

    private ProviderSettings() {
    }

    static boolean isConfigured() {
        return providerName != null && !providerName.isEmpty();
    }

    static String getProviderName() {
        return providerName;
    }

    static boolean useAlternateProperties() {
        return alternate;
    }
}
