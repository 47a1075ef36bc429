/*
 * Helpers for uploads, downloads, display formatting, phone numbers and stored credentials. A
 * picked image Uri is copied into the app cache, compressed and wrapped as a JPEG upload body,
 * while a response's content type is mapped back to a file extension through a private lookup
 * table. Phone helpers parse input with Uganda as the default region. User credentials are kept as
 * one Gson JSON string under a single key in the shared preferences DataStore, so the save and get
 * functions must agree on that key and on the UserCreds shape.
 */
package com.brimedor.musawocare

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.brimedor.musawocare.data.models.UserCreds
import com.google.gson.Gson
import id.zelory.compressor.Compressor
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.util.Locale
import java.util.UUID
import kotlin.io.copyTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody

/**
 * Keys are lowercase bare MIME types with no parameters, which matches how guessFileExtension
 * normalises the header before looking it up.
 */
private val mimeTypeToExtensionMap = mapOf(
    "video/mp4" to "mp4",
    "video/quicktime" to "mov",
    "video/webm" to "webm",
    "video/x-matroska" to "mkv",
    "video/3gpp" to "3gp",
    "video/mpeg" to "mpeg",
    "application/vnd.apple.mpegurl" to "m3u8",
    "audio/mpeg" to "mp3",
    "audio/ogg" to "ogg",
    "image/jpeg" to "jpg",
    "image/png" to "png",
    "application/pdf" to "pdf",
    "application/zip" to "zip",
    "application/json" to "json",
    "application/octet-stream" to "bin",
    "text/plain" to "txt"
)

/**
 * Both credential functions read and write through this DataStore, which is named user_prefs.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_prefs")

suspend fun Uri.toJpgRequestBody(fileNamePart: String, application: Application): RequestBody? {
    try {
        // The cache file name comes only from fileNamePart, so a second call with the same part
        // overwrites the earlier copy.
        val outImgFile = File(application.cacheDir, "${fileNamePart}.jpg")

        val inputStream = application.contentResolver.openInputStream(this) ?: return null

        val outImgFileStream = FileOutputStream(outImgFile)

        inputStream.copyTo(outImgFileStream)
        withContext(Dispatchers.IO) {
            outImgFileStream.close()
        }
        // Compress the image using id.zelory:compressor
        val compressedImgFile = Compressor.compress(application.applicationContext, outImgFile)

        withContext(Dispatchers.IO) {
            inputStream.close()
        }

        return compressedImgFile.asRequestBody("image/jpeg".toMediaType())
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

fun ResponseBody.guessFileExtension(): String {
    val mimeTypeWithParams = contentType()?.toString()
    // For example, "image/JPEG; charset=x" becomes "image/jpeg", which maps to "jpg". A missing or
    // unlisted type gives an empty string.
    val mimeType = mimeTypeWithParams?.substringBefore(';')?.trim()?.lowercase()

    if (mimeType != null) {
        return mimeTypeToExtensionMap[mimeType] ?: ""
    }

    return ""
}

/**
 * The receiver is milliseconds and leftover parts are truncated. For example, 3725000 gives 3725
 * s, 62 min and 1 h, which prints as "01:02:05". 59999 prints as "00:59".
 */
fun Long.toPrettyTime(): String {
    val totalSeconds = this / 1000
    val totalMinutes = totalSeconds / 60
    val hours = totalMinutes / 60

    val seconds = totalSeconds % 60
    val minutes = totalMinutes % 60

    if (hours >= 1) {
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    } else if (totalMinutes >= 1) {
        return String.format("%02d:%02d", minutes, seconds)
    }
    return String.format("00:%02d", seconds)
}

fun generateRandomFileName(extension: String): String {
    val uuid = UUID.randomUUID().toString()
    // ".PNG" becomes ".png". A blank extension gives a bare UUID with no dot.
    val cleanExtension = if (extension.isNotBlank()) {
        ".${extension.trimStart('.').lowercase()}"
    } else {
        ""
    }
    return uuid + cleanExtension
}

fun launchCustomChromeTab(context: Context, url: String) {
    val uri = Uri.parse(url)
    val builder = CustomTabsIntent.Builder()
    builder.setShowTitle(true)
    builder.build().launchUrl(context, uri)
}

fun String.toE164(context: Context): String? {
    val phoneUtil = PhoneNumberUtil.createInstance(context)
    return try {
        // "UG" applies only when the text has no leading + country code, so a local form such as a
        // leading 0 gets +256. The parsed number is formatted without a validity check, and any
        // parse error yields null.
        val phone = phoneUtil.parse(this, "UG")
        phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164)
    } catch (e: Exception) {
        null
    }
}

fun String.isValidUgandanPhoneNumber(context: Context): Boolean {
    val phoneUtil = PhoneNumberUtil.createInstance(context)
    try {
        val number: Phonenumber.PhoneNumber = phoneUtil.parse(this, "UG")
        val isValid = phoneUtil.isValidNumber(number)
        // This rejects numbers that are valid but carry another country's prefix.
        val isUganda = phoneUtil.getRegionCodeForNumber(number) == "UG"
        return isValid && isUganda
    } catch (e: NumberParseException) {
        System.out.println("NumberParseException was thrown: $e")
    }
    return false
}

fun String.formatCurrencyNoDecimals(): String {
    // Locale.US groups digits with commas, and zero fraction digits rounds the value. For example,
    // "1234567.6" becomes "1,234,568", and non-numeric text falls back to 0, which gives "0".
    val formatter = NumberFormat.getNumberInstance(Locale.US)
    formatter.maximumFractionDigits = 0
    return try {
        val price = this.toDoubleOrNull()
        formatter.format(price ?: 0)
    } catch (e: Exception) {
        "0"
    }
}

private val USER_CREDS_KEY = stringPreferencesKey("user_creds")

suspend fun Context.getUserCreds(): UserCreds? {
    // Only the current snapshot is read. The result is null when nothing has been saved yet.
    val prefs = dataStore.data.first()
    val json = prefs[USER_CREDS_KEY]
    return json?.let { Gson().fromJson(it, UserCreds::class.java) }
}

suspend fun Context.saveUserCreds(creds: UserCreds) {
    // The whole credentials object replaces any earlier JSON under the same key.
    dataStore.edit { prefs ->
        prefs[USER_CREDS_KEY] = Gson().toJson(creds)
    }
}
