package com.brimedor.musawocare.data.models

/**
 * Stored as JSON under "user_creds"; webToken is the token that the backend's register answer
 * gives, sent as "Bearer <webToken>".
 */
data class UserCreds(
    val username: String,
    val phoneNumber: String,
    val password: String,
    val firebaseIdToken: String,
    val firebaseMessagingToken: String,
    val webToken: String
)
