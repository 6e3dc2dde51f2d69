// Stand-in for Firebase Authentication's phone sign-in (com.google.firebase:firebase-auth, which no
// Maven repository serves). It issues a random 6-digit code for a phone number, keeps it here as the
// "SMS" that was sent, and FirebaseAuth.signInWithCredential checks a typed code against it. The code
// cannot be read back automatically (no SMS auto-retrieval), so the timeout callback always follows.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    /** E.164: a plus sign, then 8 to 15 digits not starting with 0. */
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{7,14}");

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Codes waiting to be checked, by verification id. */
    private static final Map<String, Verification> PENDING = new HashMap<>();
    /** The last code sent to each phone number: what the phone's SMS inbox would show. */
    private static final Map<String, String> SENT = new HashMap<>();

    private static final class Verification {
        final String phoneNumber;
        final String code;

        Verification(String phoneNumber, String code) {
            this.phoneNumber = phoneNumber;
            this.code = code;
        }
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * Sends a new code to phoneNumber. With a resending token of the same number the verification id
     * stays the same and only the code changes.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) {
            deliver(activity, 0, () -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        final String verificationId;
        synchronized (PhoneAuthProvider.class) {
            String id = null;
            if (forceResendingToken != null) {
                Verification previous = PENDING.get(forceResendingToken.verificationId);
                if (previous != null && previous.phoneNumber.equals(phoneNumber)) {
                    id = forceResendingToken.verificationId;
                }
            }
            verificationId = id != null ? id : UUID.randomUUID().toString();
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            // Codes never expire here, whereas the SDK rejects an expired code with
            // ERROR_SESSION_EXPIRED.
            PENDING.put(verificationId, new Verification(phoneNumber, code));
            SENT.put(phoneNumber, code);
        }
        final ForceResendingToken token = new ForceResendingToken(verificationId);
        // onVerificationCompleted is never called here, though the SDK calls it on instant
        // verification or auto-retrieval.
        deliver(activity, 0, () -> callbacks.onCodeSent(verificationId, token));
        deliver(activity, unit.toMillis(timeout), () -> callbacks.onCodeAutoRetrievalTimeOut(verificationId));
    }

    /**
     * The last code "sent by SMS" to phoneNumber (E.164, e.g. "+84901234567"), or null. Only a test
     * reads it, as a user would read the SMS.
     */
    public static synchronized String getSentCode(String phoneNumber) {
        return SENT.get(phoneNumber);
    }

    /** Checks a code; on success the verification is used up and its phone number is returned. */
    static synchronized String checkCode(String verificationId, String code) {
        Verification verification = verificationId == null ? null : PENDING.get(verificationId);
        if (verification == null || code == null || !verification.code.equals(code.trim())) {
            return null;
        }
        PENDING.remove(verificationId);
        return verification.phoneNumber;
    }

    /** Callbacks come on the main thread, and not after the calling screen is gone. */
    private static void deliver(Activity activity, long delayMillis, Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                return;
            }
            callback.run();
        }, delayMillis);
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    /** Lets a later verifyPhoneNumber call send a new code for the same verification. */
    public static class ForceResendingToken implements Serializable {
        final String verificationId;

        ForceResendingToken(String verificationId) {
            this.verificationId = verificationId;
        }
    }
}
