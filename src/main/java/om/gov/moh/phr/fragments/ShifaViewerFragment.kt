/*
 * Shows one health document inside a PDF viewer: either an uploaded file or a sick leave
 * certificate, chosen by which factory method built the fragment. onCreate reads the argument,
 * onCreateView binds the views and starts one authenticated download, and the callback decodes the
 * base64 payload into a PDF under filesDir/DIR_PDF_FILES, which pdfView then displays. A PDF
 * payload is written as-is; an image is drawn onto a single-page PDF first. The shared fields
 * pdfFile and previewBitmap carry the result to the close, print and delete actions. The publish
 * switch and the delete button stay disabled until that load succeeds, and each publish or delete
 * action goes through a confirmation dialog and an API call.
 */
package om.gov.moh.phr.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.print.PrintHelper
import interfaces.FragmentNavigator
import interfaces.NavigationHost
import app.network.ApiUtils
import app.resources.ColorRes
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.StringRes
import app.resources.StyleRes
import app.resources.ViewIds
import app.util.AppUtils
import app.util.BottomSheetDialogs
import com.google.android.material.snackbar.Snackbar
import com.rajat.pdfviewer.PdfEngine
import com.rajat.pdfviewer.PdfQuality
import com.rajat.pdfviewer.PdfRendererView
import com.wang.avi.AVLoadingIndicatorView
import okhttp3.ResponseBody
import om.gov.moh.phr.apimodels.ApiUploadsDocsHolder
import om.gov.moh.phr.network.ApiService
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShifaViewerFragment : Fragment() {
    private lateinit var alertTextView: TextView
    private lateinit var mContext: Context
    private lateinit var indicatorView: AVLoadingIndicatorView
    private var apiService: ApiService? = null
    private lateinit var toolbarCallback: NavigationHost
    private lateinit var mediatorCallback: FragmentNavigator
    private lateinit var switchPublish: SwitchCompat
    /**
     * Set only for an uploaded document. Its presence switches the screen into document mode, with
     * the publish switch and delete actions.
     */
    private var docInfo: ApiUploadsDocsHolder.ApiUploadDocInfo? = null
    private lateinit var deleteButton: ImageButton
    /**
     * First page of the certificate rendered as a bitmap. Only saveBase64Pdf fills it, and
     * shareDocument prints it.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Set only for a sick leave certificate. If both this and docInfo are set, the leave title
     * wins and both loads start.
     */
    private var sickLeaveId: String? = null
    /**
     * Bundle keys live on the instance, so the factory methods read them from the new fragment
     * before its arguments are set. Their values are the same for every instance.
     */
    private var uploadedDocKey = "PARAM_API_UPLOADED_DOC_ITEM"
    private var sickLeaveKey = "PARAM_API_SICK_LEAVE"
    private val imageStringKey = "imageString"
    private lateinit var pdfView: PdfRendererView
    /**
     * Last PDF written by either writer. deleteLocalPdf removes it when the viewer is closed.
     */
    private var pdfFile: File? = null
    private var pdfEngine: PdfEngine = PdfEngine.INTERNAL

    companion object {
        @JvmStatic
        fun newInstanceForPath(sickLeaveId: String): ShifaViewerFragment {
            val fragment = ShifaViewerFragment()
            val bundle = Bundle()
            bundle.putString(fragment.sickLeaveKey, sickLeaveId)
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstanceForDoc(docInfo: ApiUploadsDocsHolder.ApiUploadDocInfo): ShifaViewerFragment {
            val fragment = ShifaViewerFragment()
            val bundle = Bundle()
            bundle.putSerializable(fragment.uploadedDocKey, docInfo)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Must run after switchPublish and deleteButton are bound. In certificate mode the same button
     * shows a print icon, and onCreateView gives it the print action.
     */
    private fun updateViewState() {
        if (docInfo != null) {
            // Uploaded file
            switchPublish.visibility = View.VISIBLE
        } else {
            // Sick leave
            switchPublish.visibility = View.GONE
            deleteButton.setImageResource(DrawableRes.printIcon)
        }
        deleteButton.visibility = View.VISIBLE
        // Both controls stay inactive until a download has produced a displayed PDF.
        setDeleteEnabled(false)
    }


    private fun isPdfFile(resourceName: String?): Boolean {
        // Only the last three characters are compared, ignoring case: "scan.PDF" and "report.pdf"
        // give true, and a name of three characters or fewer is never treated as a PDF.
        if (resourceName != null && resourceName.length > 3) {
            val extension = resourceName.substring(resourceName.length - 3)
            return extension.equals("pdf", ignoreCase = true)
        }
        return false
    }

    /**
     * Downloads an uploaded document and hands its base64 content to one of the two PDF writers.
     * The fragment must be attached and pdfView bound before calling this.
     */
    private fun loadUploadedFile(docId: String) {
        indicatorView.show()
        val token = ApiUtils.bearerHeader(mediatorCallback.getAuthResponse().getAccessToken())
        val call = apiService?.getUploadedFile(token, docId)
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // The response can arrive after the fragment has left its activity, so the
                // callbacks stop here rather than touching mContext or the views.
                if (!isAdded()) return
                BottomSheetDialogs.showStringDialog(mContext)
                indicatorView.hide()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (!isAdded()) return
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                val responseObj = JSONObject(response.body()!!.string())
                                // Success needs both HTTP 200 and a JSON "code" of 0. For another
                                // code the reason is shown inline in alertTextView.
                                if (responseObj.getInt("code") == 0) {
                                    val base64 = responseObj.getJSONObject("result").getString(imageStringKey)
                                    // The choice rests on the stored file name, not on the
                                    // payload. For example, "scan.pdf" bytes are written directly,
                                    // while "photo.jpg" is drawn onto a generated page. The saved
                                    // name takes the form <civilId>-<docId>.pdf.
                                    if (isPdfFile(docInfo?.fileName)) {
                                        saveBase64Pdf(mContext, base64, "${mediatorCallback.getUserInfo().civilId}-$docId")
                                    } else {
                                        createPdfFromBitmap(mContext, base64, "${mediatorCallback.getUserInfo().civilId}-$docId")
                                    }
                                } else {
                                    showAlert(mContext.resources.getString(StringRes.loadFailed))
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            BottomSheetDialogs.showStringDialog(mContext)
                        }
                    }
                } else {
                    // On an auth rejection the user is logged out and the error dialog is still
                    // shown. Any other unsuccessful status only shows the dialog.
                    if (response.code() == 401 || response.code() == 403) AppUtils.logout(mContext)
                    BottomSheetDialogs.showLayoutDialog(mContext)
                }
                // Reached for every attached response, including a 2xx other than 200 or a null
                // body, which leave the screen blank but not loading.
                indicatorView.hide()
            }
        })
    }

    /**
     * Fetches a sick leave certificate for the user's civil id, which is trimmed and parsed as a
     * Long. A non-numeric id throws NumberFormatException before any request is made.
     */
    private fun loadLeaveCertificate(sickLeaveId: String) {
        indicatorView.show()
        val token = ApiUtils.bearerHeader(mediatorCallback.getAuthResponse().getAccessToken())
        val call = apiService?.getLeaveCertificate(token, mediatorCallback.getUserInfo().civilId.trim().toLong(), sickLeaveId)
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (!isAdded()) return
                BottomSheetDialogs.showStringDialog(mContext)
                indicatorView.hide()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (!isAdded()) return
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                val responseObj = JSONObject(response.body()!!.string())
                                // Code 0 carries the certificate as PDF base64. Code 3 shows an
                                // informational notice instead of an error, and any other code
                                // shows the load-failed text inline.
                                if (responseObj.getInt("code") == 0) {
                                    val resultObj = responseObj.getJSONObject("result")
                                    val base64 = resultObj.getString("imageString")
                                    // The file name is the localized sick-leave label plus the id,
                                    // so the certificate always goes through saveBase64Pdf and
                                    // never through the image path.
                                    saveBase64Pdf(mContext, base64, "${mContext.resources.getString(StringRes.sickLeave)}-$sickLeaveId")
                                } else if (responseObj.getInt("code") == 3) {
                                    BottomSheetDialogs.showInfoDialog(mContext, mContext.resources.getString(StringRes.leaveNoticeTitle), mContext.resources.getString(StringRes.leaveNoticeMessage), mContext.resources.getString(StringRes.ok), DrawableRes.alertIcon)
                                } else {
                                    showAlert(mContext.resources.getString(StringRes.loadFailed))
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            BottomSheetDialogs.showStringDialog(mContext)
                        }
                    }
                } else {
                    if (response.code() == 401 || response.code() == 403) AppUtils.logout(mContext)
                    BottomSheetDialogs.showLayoutDialog(mContext)
                }
                indicatorView.hide()
            }
        })
    }

    /**
     * Drives the delete or print button and the publish switch together. The button is dimmed to
     * 30% opacity while disabled, so its state is visible even though the switch has no such fade.
     */
    private fun setDeleteEnabled(enabled: Boolean) {
        deleteButton.isClickable = enabled
        deleteButton.isEnabled = enabled
        switchPublish.isClickable = enabled
        switchPublish.isEnabled = enabled
        if (enabled) deleteButton.alpha = 1f else deleteButton.alpha = 0.3f
    }

    /**
     * Takes base64 image data, draws it to a pdf document and displays it.
     *
     * @param context   the context.
     * @param base64    image in base 64 format.
     * @param filename  name of the resulting pdf file.
     */
    private fun createPdfFromBitmap(context: Context, base64: String, filename: String) {
        // If the bytes are not a decodable image, decodeByteArray returns null and the drawBitmap
        // call below fails.
        val decodedData = Base64.decode(base64.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.size)
        val pdfDocument = PdfDocument()
        val paint = Paint()
        // Before layout the viewer height is 0, so a 2000-point page is used instead. The width is
        // taken from pdfView as it is.
        val viewHeight = when {
            pdfView.height > 0 -> pdfView.height
            else -> 2000
        }
        val pageInfo = PdfDocument.PageInfo.Builder(pdfView.width, viewHeight, 1).create()
        val page = pdfDocument.startPage(pageInfo)
        val canvas = page.canvas
        // Centres the image on the page. For example, an 800x600 bitmap on a 1080x2000 page is
        // drawn at 140, 700; a bitmap larger than the page gets negative offsets and its edges are
        // cut off.
        canvas.drawBitmap(bitmap, ((canvas.width - bitmap.width) / 2.0).toFloat(), ((canvas.height - bitmap.height) / 2.0).toFloat(), paint)
        pdfDocument.finishPage(page)

        val directory = context.filesDir
        val pdfPath = File(directory, "DIR_PDF_FILES")
        if (!pdfPath.exists()) pdfPath.mkdirs()
        pdfFile = File(pdfPath, "$filename.pdf")
        try {
            // The PDF is written and then shown from disk. The success toast and enabling the
            // controls only happen if writing did not throw.
            FileOutputStream(pdfFile!!).use { pdfDocument.writeTo(it) }
            pdfView.initWithFile(pdfFile!!, PdfQuality.NORMAL)
            Toast.makeText(context, context.resources.getString(StringRes.documentLoaded), Toast.LENGTH_SHORT).show()
            setDeleteEnabled(true)
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        // Closed on both the success and the IOException path, after the page has been written
        // out.
        pdfDocument.close()
    }

    /**
     * Writes already-encoded PDF bytes straight to disk, shows them, and renders the first page
     * for printing. An IOException only logs, so the controls stay disabled.
     */
    fun saveBase64Pdf(mContext: Context, base64: String, fileName: String) {
        try {
            // Base64 input that is not valid throws IllegalArgumentException, which the
            // IOException catch below does not handle.
            val fileData = Base64.decode(base64, Base64.DEFAULT)
            val pdfPath = File(mContext.filesDir, "DIR_PDF_FILES")
            pdfPath.mkdirs()
            pdfFile = File(pdfPath, "$fileName.pdf")
            FileOutputStream(pdfFile!!).use { it.write(fileData) }
            pdfView.initWithFile(pdfFile!!, PdfQuality.NORMAL)
            // All pages are rendered but only the first is kept. An empty list from a failed
            // render leaves previewBitmap null, so printing does nothing.
            previewBitmap = extractPageBitmaps(pdfFile!!).firstOrNull()
            setDeleteEnabled(true)
        } catch (e: IOException) {
            Log.e("TAG", "Failed to generate pdf from base64: " + e.localizedMessage)
        }
    }

    /**
     * The host activity must implement both FragmentNavigator and NavigationHost; otherwise the
     * casts throw ClassCastException. The host toolbar is hidden while this viewer is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        mediatorCallback = context as FragmentNavigator
        toolbarCallback = context as NavigationHost
        toolbarCallback.setToolbarVisibility(View.GONE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // Each argument is copied only when present, so a fragment built by one factory leaves
            // the other mode's field null.
            if (bundle.getSerializable(uploadedDocKey) != null) {
                docInfo = bundle.getSerializable(uploadedDocKey) as ApiUploadsDocsHolder.ApiUploadDocInfo
            }
            if (bundle.getString(sickLeaveKey) != null) {
                sickLeaveId = bundle.getString(sickLeaveKey)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(LayoutRes.fragmentShifaViewer, container, false)
        alertTextView = fragmentView.findViewById(ViewIds.alertText)
        indicatorView = fragmentView.findViewById(ViewIds.loadingIndicator)
        indicatorView.smoothToHide()

        // A new Retrofit service is created each time the view is created. Every request method
        // here reaches the API through this field.
        apiService = ApiUtils.retrofit("https://health-records.example/api/", context).create(ApiService::class.java)
        val viewerBack = fragmentView.findViewById<ImageButton>(ViewIds.closeButton)
        val title = fragmentView.findViewById<TextView>(ViewIds.titleText)
        var docTitle: String? = null
        if (docInfo != null) {
            // Any language other than "en" uses the NLS type name.
            docTitle = if (AppUtils.getSelectedLanguage(mContext) == "en") {
                docInfo!!.docTypeName
            } else {
                docInfo!!.docTypeNameNls
            }
        }
        if (docTitle != null) title.text = docTitle
        var leaveTitle: String? = null
        if (sickLeaveId != null) {
            leaveTitle = mContext.resources.getString(StringRes.sickLeave)
        }
        // Assigned after the document title, so in certificate mode the leave label overrides it.
        if (leaveTitle != null) title.text = leaveTitle

        title.setOnClickListener { toolbarCallback.navigateBack() }
        // Closing removes the local PDF before leaving the screen, whereas tapping the title only
        // navigates back.
        viewerBack.setOnClickListener { deleteLocalPdf(mContext) }

        switchPublish = fragmentView.findViewById(ViewIds.publishSwitch)
        deleteButton = fragmentView.findViewById(ViewIds.deleteButton)
        updateViewState()
        // The switch reflects status "P" before the listener below is attached, so this initial
        // check does not open the publish dialog. With no docInfo, the nullable equals gives
        // false.
        if (docInfo?.status.equals("P")) switchPublish.isChecked = true

        // Every user toggle asks for confirmation. Confirming sends the request, and cancelling
        // leaves the screen rather than restoring the switch.
        switchPublish.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) showPublishDialog()
            if (!isChecked) showUnpublishDialog()
        }

        pdfEngine = PdfEngine.INTERNAL
        // Bound before any load starts, because the download callbacks write into pdfView.
        pdfView = fragmentView.findViewById(ViewIds.pdfView)

        // Without a network connection nothing is requested and the button keeps no click
        // listener, so it stays disabled.
        if (mediatorCallback.isNetworkAvailable()) {
            if (docInfo != null) {
                loadUploadedFile("" + docInfo!!.docId)
                deleteButton.setOnClickListener { showDeleteDialog() }
            }
            if (sickLeaveId != null) {
                loadLeaveCertificate(sickLeaveId!!)
                deleteButton.setOnClickListener { shareDocument() }
            }
        } else {
            BottomSheetDialogs.showInfoDialog(mContext, mContext.resources.getString(StringRes.noConnectionTitle), mContext.resources.getString(StringRes.noConnectionMessage), mContext.resources.getString(StringRes.ok), DrawableRes.alertIcon)
        }

        // When a login id is stored in these preferences, both actions are hidden after everything
        // else is set up. INVISIBLE keeps their layout space.
        val preferences = mContext.applicationContext.getSharedPreferences("api_auth_token", Context.MODE_PRIVATE)
        val loginId = preferences.getString("PARAM_LOGIN_ID", null)
        if (loginId != null) {
            switchPublish.setVisibility(View.INVISIBLE)
            deleteButton.setVisibility(View.INVISIBLE)
        }
        return fragmentView
    }

    /**
     * Positive-button handler of the delete dialog. The id is passed as text.
     */
    private fun confirmDelete(dialog: DialogInterface, which: Int) {
        deleteFile("${docInfo?.docId}")
    }

    /**
     * Deletes the uploaded document on the server. On success it shows a snackbar and leaves the
     * screen; other outcomes use the same reporting as the loads.
     */
    private fun deleteFile(docId: String) {
        indicatorView.show()
        val token = ApiUtils.bearerHeader(mediatorCallback.getAuthResponse().getAccessToken())
        val call = apiService?.deleteFile(token, docId)
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (!isAdded()) return
                BottomSheetDialogs.showStringDialog(mContext)
                indicatorView.hide()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (!isAdded()) return
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                val responseObj = JSONObject(response.body()!!.string())
                                if (responseObj.getInt("code") == 0) {
                                    // The snackbar is anchored to pdfView and shown just before
                                    // navigating back.
                                    Snackbar.make(pdfView, mContext.resources.getString(StringRes.fileDeleted), Snackbar.LENGTH_SHORT).setBackgroundTint(resources.getColor(ColorRes.primary)).show()
                                    toolbarCallback.navigateBack()
                                } else {
                                    showAlert(mContext.resources.getString(StringRes.requestFailed))
                                }
                            }
                        } catch (e: JSONException) {
                            // Unlike the loads, a malformed body here only logs and shows nothing
                            // to the user.
                            e.printStackTrace()
                        }
                    }
                } else {
                    if (response.code() == 401 || response.code() == 403) AppUtils.logout(mContext)
                    BottomSheetDialogs.showLayoutDialog(mContext)
                }
                indicatorView.hide()
            }
        })
    }

    private fun cancelDelete(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Confirming the publish dialog sends the publish request through submitCall, with its own
     * success message.
     */
    private fun publishFile(dialog: DialogInterface, which: Int) {
        val token = ApiUtils.bearerHeader(mediatorCallback.getAuthResponse().getAccessToken())
        val call = apiService?.publishFile(token, "${docInfo?.docId}")
        if (call != null) submitCall(call, mContext.resources.getString(StringRes.filePublished))
    }

    /**
     * Declining shows a cancellation snackbar and leaves the screen, so the switch's changed
     * position is never sent to the server.
     */
    private fun cancelPublish(dialog: DialogInterface, which: Int) {
        Snackbar.make(switchPublish, mContext.resources.getString(StringRes.actionCancelled), Snackbar.LENGTH_SHORT).setBackgroundTint(resources.getColor(ColorRes.primary)).show()
        toolbarCallback.navigateBack()
        dialog.dismiss()
    }

    /**
     * Mirror of publishFile for the unpublish request and message.
     */
    private fun unpublishFile(dialog: DialogInterface, which: Int) {
        val token = ApiUtils.bearerHeader(mediatorCallback.getAuthResponse().getAccessToken())
        val call = apiService?.unPublishFile(token, "${docInfo?.docId}")
        if (call != null) submitCall(call, mContext.resources.getString(StringRes.fileUnpublished))
    }

    private fun cancelUnpublish(dialog: DialogInterface, which: Int) {
        Snackbar.make(switchPublish, mContext.resources.getString(StringRes.actionCancelled), Snackbar.LENGTH_SHORT).setBackgroundTint(resources.getColor(ColorRes.primary)).show()
        toolbarCallback.navigateBack()
        dialog.dismiss()
    }

    /**
     * Shows the server-side failure text in the inline alert area. Nothing here hides it again.
     */
    fun showAlert(msg: String) {
        alertTextView.visibility = View.VISIBLE
        alertTextView.text = msg
    }

    /**
     * Shared runner for publish and unpublish. Connectivity is checked again because time may have
     * passed since the view was created, and the spinner is only shown once the call is actually
     * enqueued.
     */
    private fun submitCall(call: Call<ResponseBody>, message: String) {
        if (!mediatorCallback.isNetworkAvailable()) {
            BottomSheetDialogs.showInfoDialog(mContext, mContext.resources.getString(StringRes.noConnectionTitle), mContext.resources.getString(StringRes.noConnectionMessage), mContext.resources.getString(StringRes.ok), DrawableRes.alertIcon)
            return
        }
        indicatorView.show()
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (!isAdded()) return
                BottomSheetDialogs.showStringDialog(mContext)
                indicatorView.hide()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (!isAdded()) return
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                val responseObj = JSONObject(response.body()!!.string())
                                // Same success test as the loads: HTTP 200 plus JSON code 0. The
                                // snackbar then shows the caller's message and the screen closes.
                                if (responseObj.getInt("code") == 0) {
                                    Snackbar.make(switchPublish, message, Snackbar.LENGTH_SHORT).setBackgroundTint(resources.getColor(ColorRes.primary)).show()
                                    toolbarCallback.navigateBack()
                                } else {
                                    showAlert(mContext.resources.getString(StringRes.requestFailed))
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    if (response.code() == 401 || response.code() == 403) AppUtils.logout(mContext)
                    BottomSheetDialogs.showLayoutDialog(mContext)
                }
                indicatorView.hide()
            }
        })
    }

    private fun showPublishDialog() {
        // The builder theme follows the app's dark mode setting.
        val alertDialog = if (AppUtils.isDarkMode(mContext)) {
            AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        } else {
            AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        }
        alertDialog.setMessage(mContext.resources.getString(StringRes.publishConfirmation))
        // Not cancelable, so the user must choose yes or no; dismissing by back or an outside tap
        // cannot leave the switch unconfirmed.
        alertDialog.setCancelable(false)
        var dialog: AlertDialog? = null
        alertDialog.setPositiveButton(mContext.resources?.getString(StringRes.yes)) { dialogInterface, which -> publishFile(dialogInterface!!, which) }
        alertDialog.setNegativeButton(mContext.resources?.getString(StringRes.no)) { dialogInterface, which -> cancelPublish(dialogInterface!!, which) }
        dialog = alertDialog.create()
        dialog.show()
        // The dialog buttons only exist once the dialog is shown, so they are styled after show().
        val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTextColor(ContextCompat.getColor(mContext, ColorRes.primary))
        positiveButton.setTextAppearance(mContext, StyleRes.dialogButtonText)
        val negativeButton: Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextAppearance(mContext, StyleRes.dialogButtonText)
        negativeButton.setTextColor(ContextCompat.getColor(mContext, ColorRes.secondary))
    }

    fun showDeleteDialog() {
        // Uses the AppCompat builder with the framework theme ids. Its buttons keep the default
        // styling, unlike the publish dialogs.
        val builder = if (AppUtils.isDarkMode(mContext)) androidx.appcompat.app.AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK) else androidx.appcompat.app.AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        builder.setMessage(mContext.resources.getString(StringRes.deleteConfirmation))
        builder.setCancelable(false)
        builder.setPositiveButton(mContext.resources?.getString(StringRes.yes)) { dialog, which -> confirmDelete(dialog, which) }
        builder.setNegativeButton(mContext.resources?.getString(StringRes.no)) { dialog, which -> cancelDelete(dialog, which) }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * Removes the PDF file written by this screen and then its folder, only when a file was
     * written. After that it goes back and opens the "initiate2" destination.
     */
    private fun deleteLocalPdf(context: Context) {
        if (pdfFile != null) {
            val fileDir = File(context.filesDir.toString() + "/" + "DIR_PDF_FILES")
            if (fileDir.exists()) {
                if (pdfFile!!.exists()) pdfFile!!.delete()
                fileDir.delete()
            }
        }
        toolbarCallback.navigateBack()
        toolbarCallback.navigateTo("initiate2")
    }

    /**
     * Prints rather than shares: the first certificate page is sent to the system print flow,
     * scaled to fit, under the job name "<sick leave label> | <id>". With no preview bitmap the
     * tap does nothing.
     */
    private fun shareDocument() {
        val builder = PrintHelper(mediatorCallback.getActivityContext())
        builder.setScaleMode(PrintHelper.SCALE_MODE_FIT)
        if (previewBitmap != null) {
            builder.printBitmap(mContext.resources.getString(StringRes.sickLeave) + " | " + sickLeaveId, previewBitmap!!)
        }
    }

    /**
     * Mirror of showPublishDialog for unpublishing. It uses the same non-cancelable confirmation
     * and button styling.
     */
    private fun showUnpublishDialog() {
        val alertDialog = if (AppUtils.isDarkMode(mContext)) {
            AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        } else {
            AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        }
        alertDialog.setMessage(mContext.resources.getString(StringRes.unpublishConfirmation))
        alertDialog.setCancelable(false)
        var dialog: AlertDialog? = null
        alertDialog.setPositiveButton(mContext.resources?.getString(StringRes.yes)) { dialogInterface, which -> unpublishFile(dialogInterface, which) }
        alertDialog.setNegativeButton(mContext.resources?.getString(StringRes.no)) { dialogInterface, which -> cancelUnpublish(dialogInterface!!, which) }
        dialog = alertDialog.create()
        dialog.show()
        val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTextColor(ContextCompat.getColor(mContext, ColorRes.primary))
        positiveButton.setTextAppearance(mContext, StyleRes.dialogButtonText)
        val negativeButton: Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextAppearance(mContext, StyleRes.dialogButtonText)
        negativeButton.setTextColor(ContextCompat.getColor(mContext, ColorRes.secondary))
    }

    /**
     * Renders every page of a PDF file into a full-colour bitmap. Any exception stops the loop and
     * returns the pages rendered so far, possibly none.
     */
    private fun extractPageBitmaps(pdfFile: File): ArrayList<Bitmap> {
        val bitmaps = ArrayList<Bitmap>()
        try {
            ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                val renderer = PdfRenderer(descriptor)
                try {
                    for (i in 0 until renderer.pageCount) {
                        val page = renderer.openPage(i)
                        try {
                            // Integer division is applied first. For example, densityDpi 440 gives
                            // 440 / 72 = 6, so a 612-point-wide page becomes 3672 pixels wide.
                            val width = resources.displayMetrics.densityDpi / 72 * page.width
                            val height = resources.displayMetrics.densityDpi / 72 * page.height
                            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            bitmaps.add(bitmap)
                        } finally {
                            // Each page must be closed before the renderer opens the next one, so
                            // closing sits in finally. The renderer and the descriptor are closed
                            // after the loop the same way.
                            page.close()
                        }
                    }
                } finally {
                    renderer.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmaps
    }
}
