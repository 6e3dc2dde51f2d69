// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served). Phone sign-in
// only: signInWithCredential succeeds when the typed code is the one PhoneAuthProvider sent for that
// verification, and fails with FirebaseAuthInvalidCredentialsException otherwise.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private String languageCode;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The language of the SMS text; the stand-in sends no real SMS, so it is only kept. */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = credential == null ? null : PhoneAuthProvider.checkCode(credential.verificationId, credential.smsCode);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        final FirebaseUser user = new FirebaseUser(phoneNumber);
        synchronized (this) {
            // The user is kept in memory only; the SDK persists the signed-in user across
            // restarts.
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
