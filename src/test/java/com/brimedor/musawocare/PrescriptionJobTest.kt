/*
 * Exercises the prescription order form, with Robolectric standing in for the system picker and
 * camera. Each tap starts an activity for result; answer writes the photo bytes and dispatches the
 * result through the activity's result registry. The tests cover the upload with a GPS location,
 * the rationale dialog, the five-image limit and a failed upload.
 */
package com.brimedor.musawocare

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

@RunWith(AndroidJUnit4::class)
class PrescriptionJobTest : AppTest() {
    private val photo = javaClass.getResource("/backendstub/images/ors.png")!!.readBytes()

    private fun openForm() {
        logIn()
        launch()
        waitForText("Latest")
        compose.onNodeWithText("Order with Prescription").performClick()
        waitForText("Camera")
    }

    /**
     * Answers the picker or the camera that the last tap started, as the system would; with
     * recreate, the activity is recreated while the picker or camera is open.
     */
    private fun answer(fromCamera: Boolean, recreate: Boolean = false) {
        lateinit var started: ShadowActivity.IntentForResult
        // The request is read from the activity that started it, before recreate replaces that
        // activity.
        scenario.onActivity { started = shadowOf(it).nextStartedActivityForResult }
        if (recreate) scenario.recreate()
        scenario.onActivity { activity ->
            val result = if (fromCamera) {
                // The camera returns an empty Intent, and the image is written to the cache file
                // named by the EXTRA_OUTPUT Uri that the app passed.
                val target = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                File(activity.cacheDir, target.lastPathSegment!!).writeBytes(photo)
                Intent()
            } else {
                // The gallery result carries the picked file's Uri as its data.
                Intent().setData(Uri.fromFile(File.createTempFile("picked", ".png", activity.cacheDir).apply { writeBytes(photo) }))
            }
            // Dispatching with the captured request code lets the launcher of the current
            // activity, recreated or not, receive the result.
            activity.activityResultRegistry.dispatchResult(started.requestCode, Activity.RESULT_OK, result)
        }
    }

    private fun grant() = shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)

    @Test
    fun imagesFromGalleryAndCameraAreUploadedWithTheLocation() {
        grant()
        openForm()
        viewModel().updateGpsLocation(0.3163, 32.5822)
        repeat(2) {
            compose.onNodeWithText("Gallery").performClick()
            answer(fromCamera = false)
        }
        compose.onNodeWithText("Camera").performClick()
        // Recreating while the camera is open checks that the pending capture still lands, which
        // makes three images in total.
        answer(fromCamera = true, recreate = true)
        waitForText("Prescriptions Uploaded (3/5)")
        compose.onAllNodesWithContentDescription("Remove image").onFirst().performClick()
        waitForText("Prescriptions Uploaded (2/5)")
        compose.onNodeWithText("Continue").performClick()
        waitForText("Thank you for your order", timeout = 30_000)
        val sale = backend.sales.single()
        compose.onNodeWithText("Order number : ${sale.id}").assertExists()
        assertEquals(listOf("0.3163", "32.5822", "Nakasero"), listOf(sale.latitude, sale.longitude, sale.place))
        // Only two images remain after the removal, and both reach the backend with content.
        assertEquals(2, sale.images.count { it.isNotEmpty() })
    }

    @Test
    fun limitRationaleAndFailedUploadKeepTheForm() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Only the media permission is granted and a rationale is due for the camera, so the
        // Camera tap shows the permission dialog.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        openForm()
        compose.onNodeWithText("Camera").performClick()
        waitForText("Permission Required")
        compose.onNodeWithText("No, Cancel").performClick()
        // Six picks are made against a limit of five, and the sixth is refused with a message.
        repeat(6) {
            compose.onNodeWithText("Gallery").performClick()
            answer(fromCamera = false)
        }
        waitForText("You can upload at most 5 prescriptions")
        backend.stop()
        compose.onNodeWithText("Continue").performClick()
        // With the backend stopped, the upload fails, the five images stay on the form and no sale
        // is recorded.
        waitForText("Prescriptions Uploaded (5/5)", timeout = 30_000)
        assertEquals(0, backend.sales.size)
    }
}
