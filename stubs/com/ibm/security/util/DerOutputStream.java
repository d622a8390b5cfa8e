/*
 * Stand-in for the platform vendor's DER output stream: the JDK's
 * sun.security.util.DerOutputStream.
 */
package com.ibm.security.util;

public class DerOutputStream extends sun.security.util.DerOutputStream {
}
