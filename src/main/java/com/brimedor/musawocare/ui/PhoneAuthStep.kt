/*
 * Lists the phone verification stages, each with a user-facing description; the uninitialized
 * stage has an empty one, and each stage is a class, so instances compare by identity.
 */
package com.brimedor.musawocare.ui

sealed class PhoneAuthStep(val description:String){
    class Uninitalized: PhoneAuthStep("")
    class RequestingCode: PhoneAuthStep("Requesting Code")
    class CodeSent: PhoneAuthStep("Verifying The Code")
    class CompletedSuccess: PhoneAuthStep("Phone Number verified")
    class CompletedFailure: PhoneAuthStep("Failed to verify Your phone Number")
    class CompletedTimeout: PhoneAuthStep("SMS auto retrieval Timed out")
}
