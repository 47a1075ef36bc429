/*
 * Holds a mutable list of image URIs, empty by default.
 */
package com.brimedor.musawocare.ui

import android.net.Uri

data class ImagePrescriptionToUpload (
    var imageUris: List<Uri> = emptyList()
)
