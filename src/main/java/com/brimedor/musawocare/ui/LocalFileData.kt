/*
 * Holds a local file's optional Uri, its loading state and a seeking flag.
 */
package com.brimedor.musawocare.ui

import android.net.Uri

data class LocalFileData(val fileUri: Uri?, val status: LoadingState, val isSeeking:Boolean = false)
