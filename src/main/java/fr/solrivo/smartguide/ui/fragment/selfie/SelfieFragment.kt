/*
 * Takes a framed selfie. Once the screen is built, onResume opens the camera (front-facing if
 * there is one) whenever there is no result yet. The preview starts once both the camera and the
 * surface exist. capture() passes the JPEG to onPictureTaken, which rotates and mirrors it and
 * then hands it to showPicture. showPicture combines it with the selected filter, stores it in
 * result and switches the controls to edit mode; a gallery pick also ends in showPicture. While
 * result is non-null the camera is not reopened, and retake() clears result and returns to camera
 * mode.
 */
package fr.solrivo.smartguide.ui.fragment.selfie

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment
import fr.solrivo.smartguide.utils.Image

/**
 * Selfie with a frame: the camera preview (front camera when there is one) under the chosen
 * filter, capture, the photo and the filter assembled by [SelfiePresenter] into a 1500x2250
 * picture, then save to the gallery or share; the gallery button picks a picture that takes
 * the photo's place.
 * The filters are the images the view controller lists under "filters".
 */
@Suppress("DEPRECATION")
class SelfieFragment : BaseFragment(), SelfiePresenter.PresenterInterface, SurfaceHolder.Callback {

    /**
     * One presenter per fragment. It is bound in initContentViews and unbound in onDestroyView.
     */
    private val presenter = SelfiePresenter()
    private var currentView: View? = null
    private var viewController: ViewControllerDescription? = null
    private var preview: SurfaceView? = null
    private var filterOverlay: ImageView? = null
    private var resultImage: ImageView? = null
    private var filtersContainer: LinearLayout? = null
    private var cameraControls: View? = null
    private var editControls: View? = null
    private var loader: View? = null

    private var camera: Camera? = null
    /**
     * Stays -1 until openCamera chooses an index. onPictureTaken reads the sensor orientation of
     * this camera.
     */
    private var cameraId = -1
    /**
     * The preview can start only when the camera is open and this is true. Whichever happens
     * second, openCamera or surfaceCreated, starts it.
     */
    private var surfaceReady = false
    private val filters = ArrayList<Bitmap>()
    private var selectedFilter: Bitmap? = null
    /**
     * Non-null means a finished picture is shown (edit mode). onResume and retake() read it.
     */
    private var result: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentView = inflater.inflate(R.layout.fragment_selfie, container, false)
        initContentViews()
        return currentView
    }

    override fun initContentViews() {
        viewController = arguments?.getSerializable("extra_view_controller") as ViewControllerDescription?
        val root = currentView ?: return
        preview = root.findViewById(R.id.selfie_preview)
        filterOverlay = root.findViewById(R.id.selfie_filter_overlay)
        resultImage = root.findViewById(R.id.selfie_result)
        filtersContainer = root.findViewById(R.id.selfie_filters)
        cameraControls = root.findViewById(R.id.selfie_camera_controls)
        editControls = root.findViewById(R.id.selfie_edit_controls)
        loader = root.findViewById(R.id.selfie_loader)

        // The surface callbacks drive surfaceReady and start or stop the preview.
        preview?.holder?.addCallback(this)
        root.findViewById<View>(R.id.selfie_capture_button).setOnClickListener { capture() }
        root.findViewById<View>(R.id.selfie_gallery_button).setOnClickListener { presenter.loadImageFromGallery() }
        root.findViewById<View>(R.id.selfie_retake_button).setOnClickListener { retake() }
        root.findViewById<View>(R.id.selfie_save_button).setOnClickListener { save() }
        root.findViewById<View>(R.id.selfie_share_button).setOnClickListener { share() }

        // The presenter is bound before init() runs. After that the screen starts in camera mode,
        // with the first filter selected.
        presenter.bind(this)
        showLoader()
        presenter.init()
        hideEditControls()
        showCameraControls()
        showFilters()
    }

    /**
     * No style of its own.
     */
    override fun initDesign(tag: String) {
    }

    override fun onResume() {
        super.onResume()
        // While a picture is shown, the camera stays closed; retake() reopens it.
        if (result == null) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                // The answer arrives in onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The camera is released on every pause and reopened by onResume or retake().
        releaseCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.unbind()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults means the request was cancelled. If the fragment is no longer
        // resumed, the camera is left to the next onResume.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed) {
            openCamera()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != GALLERY_REQUEST_CODE || resultCode != Activity.RESULT_OK || uri == null) return
        // The stream is closed by use(). If the stream cannot be opened or the picture cannot be
        // decoded, nothing changes.
        showPicture(requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return)
    }

    /**
     * Opens the front camera, or the first one when there is no front camera.
     */
    private fun openCamera() {
        // This does nothing if a camera is already open or the device has none.
        if (camera != null || Camera.getNumberOfCameras() == 0) return
        // The first front-facing index wins; otherwise 0 is used. For example, with a back camera
        // at 0 and a front camera at 1, cameraId becomes 1.
        cameraId = 0
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i
                break
            }
        }
        try {
            camera = Camera.open(cameraId)
            // The preview is always turned 90 degrees for a portrait screen.
            camera?.setDisplayOrientation(90)
            if (surfaceReady) startPreview()
        } catch (e: RuntimeException) {
            e.printStackTrace()
            camera = null
        }
    }

    private fun startPreview() {
        try {
            // If camera is null, both calls are skipped, and failures are only printed.
            camera?.setPreviewDisplay(preview?.holder)
            camera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // Only the preview stops; the camera stays open until onPause.
        camera?.stopPreview()
    }

    private fun capture() {
        val cam = camera ?: return
        showLoader()
        // This is the JPEG callback of takePicture(shutter, raw, jpeg). Taking a picture stops the
        // preview, which is why retake() restarts it.
        cam.takePicture(null, null) { data, _ -> onPictureTaken(data) }
    }

    /**
     * The photo is turned upright (and mirrored for the front camera, as the preview shows it),
     * then assembled with the chosen filter.
     */
    private fun onPictureTaken(data: ByteArray?) {
        // If there is no data or it cannot be decoded, the loader is hidden and the screen stays
        // in camera mode.
        val decoded = if (data != null) BitmapFactory.decodeByteArray(data, 0, data.size) else null
        if (decoded == null) {
            hideLoader()
            return
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val matrix = Matrix()
        // The photo is rotated by the sensor's orientation and then flipped horizontally for the
        // front camera. For example, a front sensor at 270 degrees gives a 270-degree turn
        // followed by a mirror, matching the preview.
        matrix.postRotate(info.orientation.toFloat())
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) matrix.postScale(-1f, 1f)
        showPicture(Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true))
        hideLoader()
    }

    /**
     * Assembles the photo with the chosen filter and shows it with the edit controls.
     */
    private fun showPicture(photo: Bitmap) {
        val filter = selectedFilter
        // Without a filter, the photo is only scaled and cropped to 1500x2250.
        val picture = if (filter != null) presenter.assemblePictureAndFilter(photo, filter) else Image.scaleCropToFit(photo, 1500, 2250)
        // Setting result puts the screen in edit mode, which onResume checks.
        result = picture
        loadImage(picture)
        hideCameraControls()
        showEditControls()
    }

    private fun retake() {
        result = null
        resultImage?.visibility = View.GONE
        hideEditControls()
        showCameraControls()
        // If the camera was released while the picture was shown, it is reopened; otherwise the
        // preview stopped by takePicture is restarted.
        if (camera == null) openCamera() else camera?.startPreview()
    }

    /**
     * Writes the picture to the gallery and returns its content URI, or null.
     */
    private fun save(): Uri? {
        val picture = result ?: return null
        val title = viewController?.getTitle(context) ?: ""
        // insertImage returns a URI string, or null on failure. The title is the view controller's
        // title, or empty. The save button ignores the returned value.
        return MediaStore.Images.Media.insertImage(requireActivity().contentResolver, picture, title, null)?.let { Uri.parse(it) }
    }

    private fun share() {
        // Every share first saves a new copy to the gallery. If saving fails, nothing is shared.
        val uri = save() ?: return
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "image/*"
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(sharingIntent, null))
    }

    /**
     * PresenterInterface
     */

    override fun showCameraControls() {
        preview?.visibility = View.VISIBLE
        filterOverlay?.visibility = View.VISIBLE
        cameraControls?.visibility = View.VISIBLE
        currentView?.findViewById<View>(R.id.selfie_filters_scroll)?.visibility = View.VISIBLE
    }

    override fun hideCameraControls() {
        filterOverlay?.visibility = View.GONE
        cameraControls?.visibility = View.GONE
        currentView?.findViewById<View>(R.id.selfie_filters_scroll)?.visibility = View.GONE
    }

    override fun showEditControls() {
        editControls?.visibility = View.VISIBLE
    }

    override fun hideEditControls() {
        editControls?.visibility = View.GONE
    }

    /**
     * One thumbnail per filter; a tap lays that filter over the preview. The first filter is
     * chosen at start.
     */
    override fun showFilters() {
        val container = filtersContainer ?: return
        container.removeAllViews()
        // The thumbnails and filter list are rebuilt from scratch, so calling this again creates
        // no duplicates. Names whose drawable cannot be loaded are skipped.
        filters.clear()
        (viewController?.getDescription("filters") as List<*>?)?.forEach { name ->
            assetManager.getDrawable(name as String?)?.bitmap?.let { filters.add(it) }
        }
        // Thumbnails are 64dp square with a gap of one eighth of that. At density 2.0 this gives
        // 128 px thumbnails with a 16 px gap.
        val size = (64 * resources.displayMetrics.density).toInt()
        for (filter in filters) {
            val thumbnail = ImageView(requireContext())
            thumbnail.layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 8 }
            thumbnail.scaleType = ImageView.ScaleType.FIT_CENTER
            thumbnail.setImageBitmap(filter)
            thumbnail.setOnClickListener { selectFilter(filter) }
            container.addView(thumbnail)
        }
        // With no filters, null is selected: the overlay is cleared and showPicture falls back to
        // scale and crop.
        selectFilter(filters.firstOrNull())
    }

    private fun selectFilter(filter: Bitmap?) {
        selectedFilter = filter
        filterOverlay?.setImageBitmap(filter)
    }

    override fun loadImage(image: Bitmap) {
        resultImage?.setImageBitmap(image)
        resultImage?.visibility = View.VISIBLE
    }

    override fun showLoader() {
        loader?.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loader?.visibility = View.GONE
    }

    companion object {
        private const val CAMERA_PERMISSION_REQUEST_CODE = 42
        /**
         * The gallery result is matched against this code in onActivityResult.
         */
        const val GALLERY_REQUEST_CODE = 43
    }
}
