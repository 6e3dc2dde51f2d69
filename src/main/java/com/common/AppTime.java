/*
 * Exposes a seconds offset, fixed once at class load, and a shared static counter.
 */
package com.common;

public class AppTime {

    public static int epochOffset = ((int) (System.currentTimeMillis() / 1000)) - 1394583259;
    public static int counter;
}
