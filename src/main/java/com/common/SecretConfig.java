/*
 * Holds a passphrase string in a public, mutable static field.
 */
package com.common;

@SuppressWarnings("ALL")
public class SecretConfig {
    public static String passPhrase = "YOUR_PASS_PHRASE";
}
