// Stand-in for Firebase Authentication's phone sign-in (com.google.firebase:firebase-auth is not
// served here). Only the members that the app calls. "Sending" a code writes a fresh 6-digit code
// to the log under the tag FirebaseAuthStub instead of an SMS; signing in succeeds only with that
// code. A signed-in user's ID token is an opaque string, the same each time for the same number.
package com.google.firebase.auth

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class FirebaseAuth private constructor() {
    private val sentCodes = mutableMapOf<String, Pair<String, String>>()

    var currentUser: FirebaseUser? = null
        private set

    internal fun sendCode(phoneNumber: String): String {
        val code = "%06d".format(random.nextInt(1_000_000))
        val verificationId = UUID.randomUUID().toString()
        synchronized(sentCodes) { sentCodes[verificationId] = phoneNumber to code }
        Log.i(TAG, "SMS code for $phoneNumber: $code")
        return verificationId
    }

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val sent = synchronized(sentCodes) { sentCodes[credential.verificationId] }
        if (sent == null || sent.second != credential.smsCode) {
            return Tasks.forException(FirebaseException("The SMS code is not valid for this verification."))
        }
        synchronized(sentCodes) { sentCodes.remove(credential.verificationId) }
        val user = FirebaseUser(sent.first)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        const val TAG = "FirebaseAuthStub"
        private val random = SecureRandom()
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult(val user: FirebaseUser?)

class GetTokenResult(val token: String?)

class FirebaseUser(val phoneNumber: String) {
    val uid: String = digest("uid:$phoneNumber").take(28)

    /**
     * forceRefresh is ignored in this stub, and every call gives the same hex digest of the
     * number. Firebase instead returns a signed JWT that expires and is renewed.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult(digest("id-token:$phoneNumber")))
}

private fun digest(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

class PhoneAuthCredential(val verificationId: String, val smsCode: String)

class PhoneAuthOptions private constructor(
    val auth: FirebaseAuth,
    val phoneNumber: String,
    val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
) {
    class Builder(private val auth: FirebaseAuth) {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        /**
         * The activity and the timeout are both ignored in this stub, so
         * onCodeAutoRetrievalTimeOut is never called. Firebase calls it once the timeout for
         * automatic code retrieval runs out.
         */
        fun setActivity(activity: Activity) = this
        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) =
            apply { this.callbacks = callbacks }

        fun build() = PhoneAuthOptions(
            auth,
            requireNotNull(phoneNumber) { "A phone number is required" },
            requireNotNull(callbacks) { "Callbacks are required" }
        )
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder(auth)
    }
}

class PhoneAuthProvider private constructor() {
    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val verificationId = options.auth.sendCode(options.phoneNumber)
            options.callbacks.onCodeSent(verificationId, ForceResendingToken())
        }

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
    }
}
