/*
 * Stand-in for the platform vendor's bit array: the JDK's sun.security.util.BitArray.
 */
package com.ibm.security.util;

public class BitArray extends sun.security.util.BitArray {

    public BitArray(int length, byte[] a) {
        super(length, a);
    }
}
