/*
 * Drives the selfie screen (structure description 13) on Robolectric's camera. It grants CAMERA,
 * registers a back camera 0 and a front camera 1 with orientation 270, opens the screen and checks
 * that the front camera is opened. A capture puts a 1500×2250 picture in the result view and swaps
 * camera controls for edit controls. Sharing starts an intent whose EXTRA_INTENT is an ACTION_SEND
 * carrying a MediaStore content URI. Retaking and then picking a 400×300 gallery image gives a new
 * framed bitmap of the same size.
 */
package fr.solrivo.smartguide.selfie

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.Screens
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.File

/** J23: the selfie screen of the shipped structure, on Robolectric's camera. */
@RunWith(RobolectricTestRunner::class)
class SelfieTest {
    @Test
    fun captureComposesFramedPictureToSaveAndShare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        val main = Screens.launchPastSplash<MainActivity>()
        main.replaceFragment(AppStructure.instance!!.getViewControllerDescription(13)!!)
        Screens.idle(2)
        fun visible(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
        assertEquals(listOf("Selfie"), Screens.texts(main))
        // The filter row holds two entries.
        assertEquals(2, main.findViewById<LinearLayout>(R.id.selfie_filters).childCount)
        // Camera 1 is the front-facing one, so the screen opened the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        // Before capture only the camera controls are visible; the edit controls and loader are
        // hidden.
        assertEquals(listOf(true, false, false), listOf(visible(R.id.selfie_camera_controls), visible(R.id.selfie_edit_controls), visible(R.id.selfie_loader)))

        main.findViewById<View>(R.id.selfie_capture_button).performClick()
        Screens.idle(1)
        val picture = (main.findViewById<ImageView>(R.id.selfie_result).drawable as BitmapDrawable).bitmap
        // The captured picture has the fixed frame size of 1500×2250.
        assertEquals(1500 to 2250, picture.width to picture.height)
        assertEquals(listOf(false, true, false), listOf(visible(R.id.selfie_camera_controls), visible(R.id.selfie_edit_controls), visible(R.id.selfie_loader)))

        main.findViewById<View>(R.id.selfie_share_button).performClick()
        // The started activity wraps the share intent in EXTRA_INTENT, which is unwrapped here.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/images/media/"))

        main.findViewById<View>(R.id.selfie_retake_button).performClick()
        // Clears intents left over from sharing, so the next read is the gallery pick.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.selfie_gallery_button).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.intent.let { it.action to it.type })
        val picked = File(main.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the picked file's URI back to the screen as a RESULT_OK result.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val framed = (main.findViewById<ImageView>(R.id.selfie_result).drawable as BitmapDrawable).bitmap
        // The framed result is a new bitmap, not the captured one, and has the 1500×2250 frame
        // size even though the source is 400×300.
        assertTrue(framed !== picture && framed.width == 1500 && framed.height == 2250)
        assertEquals(listOf(false, true, false), listOf(visible(R.id.selfie_camera_controls), visible(R.id.selfie_edit_controls), visible(R.id.selfie_loader)))
    }
}
