// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): a malformed phone
// number or a wrong code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * This skips the SDK's FirebaseAuthException parent.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
