package com.ibm.jsse2;

final class FipsSettings {
    // Whether only FIPS approved algorithms may be used, read once at class load
    static final boolean enabled = PropertyUtil.getBoolean("com.ibm.jsse2.fips", false);

    private FipsSettings() {
    }
}
